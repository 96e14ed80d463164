/*
 * Builds the plugin's top-level tab strip with a delay tab, an all-in-signalbox list, an
 * arriving-soon list, an options tab and a centred changelog tab. push hands each new train map to
 * the first three panels. A one-second Swing timer calls refresh, which blinks the delay tab's
 * title between black and a warning colour. setWarning raises the colour level and increments
 * counter, and refresh compares counter with counterTmp so that blinking stops once the delay tab
 * has been selected or nothing new has arrived. The remaining methods forward delay reports, the
 * signal box name and single-train additions or removals to MainUI or to the list panels.
 */
package plugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.Timer;

import info.clearthought.layout.TableLayout;

/**
 * Dieses TabbedPane dient als Basis-Panel für alles im Plugin.
 * Hier werden die Zugdaten an die einzelnen Tabs verteilt und die Warnungsanzeige
 * für den Verspätungstab gesteuert.
 */
public class TabbedPluginPane extends JTabbedPane {
	public static final boolean DEBUG = true;
	private static final long serialVersionUID = 1L;
	
	private MainUI mainUI;
	private Timer refreshTimer;
	/**
	 * Holds the warning level: 0 is none, 1 is orange and 2 is red. Every refresh that decides no
	 * blinking is needed resets it to 0.
	 */
	private int warningstatus;
	
	/**
	 * Toggled on every tick, so the warning colour shows only on every second tick, which gives a
	 * two-second blink cycle.
	 */
	private boolean flashed;
	
	/**
	 * counter counts setWarning calls, and counterTmp is the last count that was acknowledged.
	 * While the two differ there is an unseen warning.
	 */
	private int counter = 0;
	private int counterTmp;
	
	private ChangeLogPanel changelog;
	private TabbedTrainDelayPane trainpane;
	private TrainAllPane all_inside_panel;
	private TrainAllOutsidePane all_outside_panel;
	
	protected TabbedPluginPane(MainUI ui) {
		trainpane = new TabbedTrainDelayPane(ui);
		all_inside_panel = new TrainAllPane(ui);
		all_outside_panel = new TrainAllOutsidePane(ui);
		
		addTab(" Verspätung ", trainpane);
		addTab(" Alle im Stellwerk ", all_inside_panel);
		addTab(" Bald eintreffend ", all_outside_panel);
		
		OptionsPane optionenpanel = new OptionsPane(ui);
		ui.getOptions().setOptionsPane(optionenpanel.getContentPane());
		
		addTab(" Optionen ",optionenpanel);
		
		JPanel changelogpanel = new JPanel();
		// The FILL columns and rows around a MINIMUM centre cell keep the changelog at its minimum
		// size in the middle of cell 1,1.
		changelogpanel.setLayout(new TableLayout(new double[][]{ 
				{TableLayout.FILL,TableLayout.MINIMUM,TableLayout.FILL },
				{TableLayout.FILL,TableLayout.MINIMUM,TableLayout.FILL} }));
		changelog = new ChangeLogPanel();
		changelogpanel.add(changelog,"1,1");
		
		addTab(" Versionsinfos ",changelogpanel);
		
		mainUI = ui;
		// The timer starts last, so refresh never runs before the panels it reads exist.
		addAutoRefresh();
	}

	/**
	 * Hintergrundtimer, welcher jede Sekunde die refresh Methode zum Updaten
	 * der Oberfläche triggert.
	 * Er wird im Konstruktor aktiviert!
	 */
	private void addAutoRefresh() {
		// A javax.swing.Timer fires on the event dispatch thread, so refresh can change tab
		// colours directly.
		refreshTimer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		refreshTimer.start();
	}

	protected void addToAllList(Integer zid, Train train) {
		all_inside_panel.push(zid, train);
	}

	protected void addToOutsideList(int zid, Train train) {
		all_outside_panel.push(zid, train);
	}

	protected TrainAllPane getAllpanel() {
		return all_inside_panel;
	}

	protected MainUI getMainUI() {
		return mainUI;
	}
	
	/**
	 * Meldet eine neue Verspätung
	 */
	protected void meldeVerspaetung() {
		mainUI.meldeVerspaetung();
	}
	
	/**
	 * Korrigiert Minutenzahl an momentaner persönlicher Verspätung über +/- in INT
	 * @param plusminus
	 */
	protected void korrigiereVerspaetung(int plusminus) {
		mainUI.korrigiereVerspaetung(plusminus);
	}
	
	/**
	 * Übergibt eine neue Zugliste an die diversen Panels im Tabbedpane
	 * @param zuglist
	 */
	protected void push(HashMap<Integer, Train> zuglist) {
		trainpane.push(zuglist);
		all_inside_panel.push(zuglist);
		all_outside_panel.push(zuglist);
	}
	
	/**
	 * Refresh für die diversen Meldeebenen
	 */
	protected void refresh() {
		flashed = !flashed;
		 if(getSelectedIndex() == 0 || counterTmp == counter || !trainpane.trainDelayPane.hasElements()) {
			 /*
			  * Kein blinken nötig wenn:
			  * 1. Verspätungstab selektiert
			  * 2. bei counterTemp = counter sich nichts an den Verspätungen seit der letzten Anzeige getan hat
			  * 3. Verspätungsliste nicht gefüllt
			  */
			if(counterTmp != counter) {
				// This acknowledges the pending warnings. For example, with counter 5 and
				// counterTmp 3, selecting tab 0 sets counterTmp to 5, and later ticks stay black
				// until setWarning raises counter to 6.
				counterTmp = counter;
			}
			// Resetting the level here means the next warning after an acknowledgement is not
			// stuck at red, so a later setWarning(1) can show orange.
			warningstatus = 0;
			setForegroundAt(0, Color.BLACK); 
		} else {
			if(!flashed) {
				try {
					// For example, with warningstatus 2 the title is red on ticks where flashed is
					// false and black on the others.
					setForegroundAt(0, warningstatus == 1 ? Color.ORANGE : warningstatus == 2 ? Color.RED : Color.BLACK);
				} catch (NullPointerException e) {
					System.err.println("Caught in TabbedPluginPane.refresh() - "+e);
				}
			} else {
				try {
					setForegroundAt(0, Color.BLACK);
				} catch (NullPointerException e) {
					System.err.println("Caught in TabbedPluginPane.refresh() - "+e);
				}
			}
			
			//Hard Refresh of the Components
			revalidate();
			repaint();
			for(Component c : getComponents()) {
				c.validate();
				c.repaint();
			}
		}
	}

	/**
	 * Entfernt einen Zug aus der Liste aller Züge im Stellwerk
	 * @param zid Zugid
	 * @param train Zug an sich für Eigenschaftsabgleich mit Liste
	 */
	protected void removeFromAllList(int zid, Train train) {
		all_inside_panel.removeTrain(zid, train);
	}

	/**
	 * Gibt den Stellwerksnamen an das mainUI weiter
	 * @param name
	 */
	protected void setStellwerk(String name) {
		mainUI.setStellwerk(name);
	}

	/**
	 * Setzt den Warnstatus für den Verspätungstab:
	 * - 2 -> rot
	 * - 1 -> orange (überschreibt einen Status 2 nicht)
	 * - 0 -> Standard Textfarbe
	 * @param i
	 */		
	protected void setWarning(int i) {
		// Every call counts as a new unseen warning, even with i = 0. Trace: at level 2,
		// setWarning(1) keeps 2, while setWarning(0) drops the level to 0.
		counter++;
		if(warningstatus == 2) {
			if(i!=1) {
				warningstatus = i;
			}
		}else{
			warningstatus = i;
		}
	}
	
	public ChangeLogPanel getChangelog() {
		return changelog;
	}

}
