/*
 * Shows a read-only, word-wrapped changelog in a fixed-size scroll pane and can pop up the entry
 * for one version. The constructor builds the widgets and then runs an XMLHandler that is given
 * this panel. Entries come in through addUpdate, which both stores a ChangelogSingleUpdate and
 * appends its text to the view. showNewPopup later searches that stored list by version.
 */
package plugin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

public class ChangeLogPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private JScrollPane scrollPane;
	private JTextArea editorPane;
	/**
	 * Kept next to the displayed text so showNewPopup can find an entry by version; it holds
	 * entries in the order addUpdate was called.
	 */
	private List<ChangelogSingleUpdate> updatelist = new LinkedList<ChangelogSingleUpdate>();
	
	/**
	 * The Constructor
	 */

	protected ChangeLogPanel() {		
		this.setLayout(new GridLayout(1, 1, 0, 0));
		
		scrollPane = new JScrollPane();
		scrollPane.setAutoscrolls(false);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		this.add(scrollPane);
		
		editorPane = new JTextArea();
		editorPane.setAutoscrolls(false);
		editorPane.setEditable(false);
		editorPane.setLineWrap(true);
		editorPane.setWrapStyleWord(true);
		editorPane.setText("");
		scrollPane.setViewportView(editorPane);
	
		// Preferred, minimum and maximum sizes are all 600 by 350, so the pane keeps this size
		// inside the single-cell GridLayout.
		scrollPane.setPreferredSize(new Dimension(600, 350));
		scrollPane.setMinimumSize(new Dimension(600, 350));
		scrollPane.setMaximumSize(new Dimension(600, 350));
		
		// Queued on the event thread so the scroll back to the top runs after the layout work
		// already waiting there.
		SwingUtilities.invokeLater(new Runnable() { 
		public void run() { 
			scrollPane.getVerticalScrollBar().setValue(0);
		} 
		});

		// The handler gets this panel, so it can call addUpdate while the constructor is still
		// running.
		XMLHandler handler = new XMLHandler(this);
		handler.convertFromChangelogXML();	
	}

	/**
	 * Adds a new update to the changelog
	 */
	
	public void addUpdate(String version, String date, String[] upgrades, String[] fixed) {
		ChangelogSingleUpdate new_update = new ChangelogSingleUpdate(version, date, upgrades, fixed);
		updatelist.add(new_update);
		editorPane.setText(editorPane.getText() + new_update.toString());
		// Moving the caret to 0 keeps the view at the start of the text instead of following the
		// appended end.
		editorPane.setCaretPosition(0);
	}

	/**
	 * Shows an info popup with the changelog text of the given version
	 * @param frame parent component of the dialog
	 * @param version version whose update text is shown
	 */
	
	public void showNewPopup(Component frame, String version) {
		// Each entry whose version is equal gets its own dialog, so duplicate versions show
		// several dialogs, a version with no match shows none, and an entry with a null version
		// throws here.
		for(ChangelogSingleUpdate update: updatelist) {
			if(update.version.equals(version)) {
				String updatetext = update.toString();
				updatetext = updatetext + "Dieses Fenster wird je Update einmalig angezeigt.\r\n";
				
				JOptionPane.showMessageDialog(frame, updatetext, "Neues Update verfügbar!", JOptionPane.INFORMATION_MESSAGE);
			}
		}
	}
}
