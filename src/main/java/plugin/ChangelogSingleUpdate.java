/*
 * Holds one changelog entry and formats it once, in the constructor, into the text that toString
 * returns.
 */
package plugin;

public class ChangelogSingleUpdate {
	protected String[] fixed;
	protected String[] upgrades;
	protected String date;
	protected String version;
	protected String updatestring;
	
	/**
	 * Constructor for a ChangelogSingleUpdate
	 * 
	 * @param version Update version
	 * @param date Update date
	 * @param upgrades List of upgrades
	 * @param fixed List of fixes
	 */
	
	public ChangelogSingleUpdate(String version, String date, String[] upgrades, String[] fixed) {
		this.version = version;
		this.date = date;
		this.upgrades = upgrades;
		this.fixed = fixed;
		// The text is built only here, so later changes to the arrays or fields never reach
		// toString.
		makeText();
	}
	
	/**
	 * Generates a text output as a <code>String</code>.
	 */
	
	private void makeText() {
		String text = "";
		
		text += "Version " + version + " - " + date + "\r\n\r\n";
		
		text += "Fehler behoben:\r\n";
		// Fixes are listed before upgrades, and a null array throws here. For example, version
		// "1.2" with one fix "X" starts with "Version 1.2 - " plus the date, a blank line, "Fehler
		// behoben:" and "- X".
		for(String fix : fixed) {
			text += "- " + fix + "\r\n";
		}

		text += "\r\nVerbesserungen:\r\n";
		for(String upgrade : upgrades) {
			text += "- " + upgrade + "\r\n";
		}
		
		text += "\r\n========================================================================\r\n\r\n";

		updatestring = text;
	}

	@Override
	public String toString() {
		return updatestring;
	}
}
