/*
 * Turns a train's raw timetable lines into decoded entries, one per line and in plan order. It
 * also holds next-train fields that entries with coupling or renaming flags write while they are
 * built. It stores the train's expected arrival in seconds.
 */
package plugin;

import java.util.LinkedList;

import js.java.stspluginlib.PluginClient;

public class DecryptedTimeTable extends LinkedList<DecryptedTimeTableSingle> {

	private static final long serialVersionUID = 1L;

	protected String nextName = "";

	protected String nextAb = "";
	protected String nextNach = "";
	protected String nextVon = "";
	protected long eta = 0;
	
	private MainUI main;
	
	DecryptedTimeTable(LinkedList<PluginClient.ZugFahrplanZeile> plan, ConnectionManager cManager, Train train) {
		// Must be set before the loop, because each entry's decoding calls getMain to reach the
		// clock.
		main = train.getUi().getMainUI();
		
		for (PluginClient.ZugFahrplanZeile zeile: plan) {
			this.add(new DecryptedTimeTableSingle(this, zeile, cManager));
		}
		// getFirst throws NoSuchElementException when the plan is empty.
		long an = this.getFirst().an;
		int verspaetung = train.verspaetung;
		// Milliseconds become seconds and delay minutes become seconds. For example, an = 36000000
		// with verspaetung 3 gives 36000 + 180 = 36180.
		eta = an/1000 + verspaetung * 60;
	}

	protected MainUI getMain() {
		return main;
	}
	
	protected boolean hasStopEntry(String platform) {
		boolean result = false;
		
		// Scans the whole list without stopping early. A null gleis on any entry throws.
		for (DecryptedTimeTableSingle single_plan : this) {
			if (single_plan.gleis.equals(platform)) {
				result = true;
			}			
		}
		return result;
	}
	
	protected DecryptedTimeTableSingle getStopEntry(String platform) {
		DecryptedTimeTableSingle result = null;
		
		// With several matches the last one wins, and null means no entry uses that platform.
		for (DecryptedTimeTableSingle single_plan : this) {
			if (single_plan.gleis.equals(platform)) {
				result = single_plan;
			}			
		}
		return result;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		for (DecryptedTimeTableSingle table : this) {
			result = prime * result + ((main == null) ? 0 : table.hashCode());
		}
		return result;
	}
	
}
