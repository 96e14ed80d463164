/*
 * A two-tab holder for a list view and a grid view, both supplied by one TrainDelayPane; train
 * maps passed to push go only to that pane.
 */
package plugin;

import java.util.HashMap;

import javax.swing.JTabbedPane;

/**
 * Tabs für die Listen- und Grid-Ansicht der Verspätungen.
 */
public class TabbedTrainDelayPane extends JTabbedPane {
	private static final long serialVersionUID = 1L;
	
	/**
	 * TabbedPluginPane.refresh reads this field directly to check whether any delays are listed.
	 */
	protected TrainDelayPane trainDelayPane;
	
	private MainUI mainUI;

	protected TabbedTrainDelayPane(MainUI ui) {
		mainUI = ui;
		
		addTab(" Listen-Ansicht ", trainDelayPane = new TrainDelayPane(mainUI));
		addTab(" Grid-Ansicht ", trainDelayPane.getGridPane());
		
		//Grid-Ansicht ist deaktiviert
		setEnabledAt(1, false);
	}

	protected void push(HashMap<Integer, Train> zuglist) {
		trainDelayPane.push(zuglist);
	}

}
