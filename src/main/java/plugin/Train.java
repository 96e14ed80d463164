/*
 * Holds one train's state, copied from PluginClient.ZugDetails, and keeps up to three optional
 * display panels in step with it. update takes each new snapshot, counts delay changes through
 * TabbedPluginPane, pushes differences to the attached panels and then copies the new values. A
 * one-shot 70-second timer started in the constructor decides when delay changes start to count.
 * delPanels stamps the exit time, waits six seconds in a background worker and detaches the
 * panels. compareTo orders trains by expected arrival and route, and archived ones by their real
 * timestamps.
 */
package plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.SwingWorker;
import javax.swing.Timer;

import js.java.stspluginlib.PluginClient;

/**
 * Diese Klasse beinhaltet die Daten zum Zug und verwaltet die zugehörigen Anzeige-Panels.
 */
public class Train implements Comparable<Train> {
	
	protected boolean amgleis;
	/**
	 * eigeneVerspaetung rises by one per counted delay rise and falls with delay drops, never
	 * below 0; eigeneVerspaetungFix only ever rises.
	 */
	protected int eigeneVerspaetung = 0;
	protected int eigeneVerspaetungFix = 0;
	protected String gleis;
	public final String nach;
	protected final String name;
	private String notiz = "";
	/**
	 * Stays null until set elsewhere; while either train's plan is null, compareTo falls back to
	 * comparing von.
	 */
	protected DecryptedTimeTable plan = null;
	protected String plangleis;

	protected boolean sichtbar;

	protected boolean steht;

	private TrainPaneOutside train_outside_pane;
	private TrainPaneGreen trainPaneGreen;
	private TrainPane trainPanel = null;
	
	private final TabbedPluginPane ui;
	
	protected int verspaetung;
	public final String von;
	protected final int zid;
	private Timer archivetimer;
	/**
	 * Set by the delPanels worker; from then on compareTo orders this train by real_exit and
	 * real_arrival.
	 */
	protected boolean archived = false;
	
	protected String tmpGleis = "";
	protected boolean deleted = false;
	
	/**
	 * These are clock times from MainUI and stay 0 until arrival or exit is stamped.
	 */
	protected long real_arrival = 0;
	protected long real_exit = 0;
	
	/**
	 * Ensures delPanels starts at most one removal worker per train.
	 */
	private boolean isRemoving = false;
	
	
	protected ButtonPane.MarkerColors marker_color;
	
	protected Train(PluginClient.ZugDetails start_data, TabbedPluginPane ui) {
		zid = start_data.zid;
		name = start_data.name;
		verspaetung = start_data.verspaetung;
		gleis = start_data.gleis;
		plangleis = start_data.plangleis;
		von = start_data.von;
		nach = start_data.nach;
		sichtbar = start_data.sichtbar;
		amgleis = start_data.amgleis;
		
		this.ui = ui;
		startArchiveTimer();
	}

	@Override
	public int compareTo(Train o) {
		int result = 0;
		// Trains with the same zid compare equal whatever their other fields hold.
		if(this.zid == o.zid)
			return 0;
		// Archived trains are ordered by their timestamps as soon as either side is archived.
		if(!this.archived && !o.archived && !this.sichtbar) {
			if(this.plan != null && o.plan != null) {
				// The ETA difference is cast to int, and ties are broken by von, then nach, then
				// name. For example, ETAs 100 and 40 give 60, so this train sorts after the other.
				result = (int) (this.plan.eta-o.plan.eta);
				if(result == 0) {
					result = this.von.compareTo(o.von);
					if(result == 0) {
						result = this.nach.compareTo(o.nach);
						if(result == 0) {
							if(this.name.compareTo(o.name) == 0) {
								return 0;
							} else {
								return this.name.compareTo(o.name);
							}
						}
					}
				}
			} else {
				// Without both plans only von is compared, so two trains from the same origin
				// compare as 0.
				result = this.von.compareTo(o.von);
			}
		} else if(!this.archived && !o.archived && this.sichtbar) {
			if(this.plan != null && o.plan != null) {
				result = (int) (this.plan.eta-o.plan.eta);
				if(result == 0) {	//Zeiten gleich
					result = this.von.compareTo(o.von);
					if(result == 0) {	//gleiche Herkunft
						result = this.nach.compareTo(o.nach);
						if(result == 0) { //gleiches Ziel
							if(this.name.compareTo(o.name) == 0) {
								return 0;
							} else {
								return this.name.compareTo(o.name);
							}
						}
					}

				}
			} else {
				result = this.von.compareTo(o.von);
			}
		} else {
			// Uses the exit difference when the exits differ, otherwise the arrival difference. For
			// example, exits 500 and 300 give 200 and exits 300 and 500 give -200, while equal
			// exits fall through to the arrival difference.
			result = (int) (this.real_exit-o.real_exit != 0 ? this.real_exit-o.real_exit : this.real_arrival-o.real_arrival);
		}
		return result;
	}
	
	/**
	 * Kann von Aussen die Gleislisten erneuern und alle nachgeordneten Listen triggern
	 */
	public void forceGleisUpdate() {
		if(trainPanel!=null) {
			trainPanel.createGleisB(true);
		}
		if(trainPaneGreen!=null) {
			trainPaneGreen.createGleisB(true);
		}
		if(train_outside_pane!=null) {
			train_outside_pane.createGleisB(true);
		}
	}
	
	/**
	 * Schaltet den Alarm im Panel für bald eintreffende Züge
	 * @param e
	 */
	public void setAlarmEnabled(boolean e) {
		if(train_outside_pane!=null) {
			train_outside_pane.setAlarmEnabled(e);
		}
	}
	
	/**
	 * Ändert die Notizfarbe in allen Panels dieses Zuges
	 * @param color
	 */
	public void setNotecolorEverywhere(ButtonPane.MarkerColors color) {
		marker_color = color;
		if(train_outside_pane != null) {
			train_outside_pane.notizB.setBackground(color.getBackground());
			train_outside_pane.notizB.setForeground(color.getForeground());
		}
		if(trainPaneGreen != null) {
			trainPaneGreen.notizB.setBackground(color.getBackground());
			trainPaneGreen.notizB.setForeground(color.getForeground());
		}
		if(trainPanel != null) {
			trainPanel.notizB.setBackground(color.getBackground());
			trainPanel.notizB.setForeground(color.getForeground());
		}
	}
	
	/**
	 * Aktualisiert den angezeigten Namen in allen Panels
	 */
	public void updateName() {
		if(train_outside_pane != null) {
			train_outside_pane.updateName();
		}
		if(trainPaneGreen != null) {
			trainPaneGreen.updateName();
		}
		if(trainPanel != null) {
			trainPanel.updateName();
		}
	}	
	
	
	public void setTrainPanelOutside(TrainPaneOutside trainPaneOutside) {
		this.train_outside_pane = trainPaneOutside;
	}
	
	protected void abwinken() {
		steht = false;
	}

	protected void delPanels() {
		// Marked deleted at once, before the six-second delay.
		deleted = true;
		if(!isRemoving()) {
			isRemoving = true;
			SwingWorker<Boolean, Boolean> worker = new SwingWorker<Boolean, Boolean>() {
				@Override
				protected Boolean doInBackground() {
					// Runs on the worker thread; the exit time and archived flag are set before
					// the wait.
					real_exit = ui.getMainUI().getClock().getTime();
					archived = true;	
					
					try {
						// Panels stay visible for six seconds before they are taken down.
						Thread.sleep(6000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return true;
				}
				
				@Override
				protected void done() {
					// done runs on the event dispatch thread after the background work. It takes
					// the panels down there and then clears the references so later calls skip
					// these panels.
					if(trainPanel != null) {
						getTrainPanel().abwinken2();
					}
					if(trainPanel != null) {
						getTrainPanel().mainPanel.remove(getTrainPanel());
					}
					if(trainPaneGreen != null) {
						trainPaneGreen.abwinken2();
					}
					if(train_outside_pane != null) {
						train_outside_pane.abwinken2();
					}
					train_outside_pane = null;
					trainPaneGreen = null;
					trainPanel = null;
				}
			};
			
			worker.execute();
		}
	}
	
	
	protected String getNote() {
		return notiz;
	}
	
	protected TrainPane getTrainPanel() {
		return trainPanel;
	}
	
	protected TrainPaneGreen getTrainPanelGreen() {
		return trainPaneGreen;
	}

	protected TrainPaneOutside getTrainPanelOutside() {
		return train_outside_pane;
	}

	protected TabbedPluginPane getUi() {
		return ui;
	}
	
	protected boolean isForArchive() {
		if(archivetimer == null)
			return true;
		else
			return false;
	}
	
	protected boolean isSichtbar() {
		return sichtbar;
	}
	
	/**
	 * Entfernt den Zug aus der Liste der bald eintreffenden Züge und merkt sich die Ankunftszeit.
	 */
	protected void removeFromOutsideList() {	//Arrival
		if(train_outside_pane != null) {
			train_outside_pane.abwinken2();
		}
		if(trainPaneGreen != null) {
			trainPaneGreen.setTrainArrivedNow(von.equals(""));
		}
		// Stamps the arrival with the MainUI clock; compareTo uses it for archived trains.
		real_arrival = ui.getMainUI().getClock().getTime();
	}

	protected void setAnimationsEnabled(boolean b) {
		if(trainPanel != null) {
			trainPanel.setAnimationsEnabled(b);
		}
		if(trainPaneGreen != null) {
			trainPaneGreen.setAnimationsEnabled(b);
		}
		if(train_outside_pane != null) {
			train_outside_pane.setAnimationsEnabled(b);
		}
	}
	
	public void refreshVerspaetungHardMode() {
		if(trainPanel != null) {
			trainPanel.updateAnzeigeHardMode();
		}
		if(trainPaneGreen != null) {
			trainPaneGreen.updateAnzeigeHardMode();
		}
		if(train_outside_pane != null) {
			train_outside_pane.updateAnzeigeHardMode();
		}
	}
	
	protected void setNewMaxStops() {
		forceGleisUpdate();
	}	
	
	protected void setNote(String note) {
		notiz=note;
		if(trainPaneGreen != null) {
			trainPaneGreen.fireNote(note);
		}
		if(trainPanel != null) {
			trainPanel.fireNote(note);
		}
	}
	
	protected void setSichtbar(boolean sichtbarNew) {
		// The checks read the old sichtbar value, which is overwritten only afterwards. Becoming
		// visible without a panel from ui.getAllpanel() adds one and counts as an arrival, and
		// becoming invisible while that panel exists removes the train from the all list.
		if(!sichtbar && sichtbarNew && trainPaneGreen == null) {
			ui.getAllpanel().addPanelToTrain(this);
			removeFromOutsideList();
		} else if(sichtbar && !sichtbarNew && trainPaneGreen != null) {
			ui.getAllpanel().removeTrain(zid, this);
		}		
		sichtbar = sichtbarNew;
	}

	protected void setTrainPanel(TrainPane t) {
		trainPanel = t;
	}

	protected void setTrainPanelGreen(TrainPaneGreen trainPane) {
		trainPaneGreen = trainPane;
	}

	protected boolean update(PluginClient.ZugDetails other) {
		boolean ret = false;
		// A snapshot with gleis null is ignored: nothing is copied and the result is false.
		if(other.gleis == null)
			return ret;
		tmpGleis = other.gleis;
		
		if(plangleis != null && other.plangleis != null) {
			// The result is true only when both planned tracks are known and differ.
			ret = !plangleis.equals(other.plangleis);
		}
		
		// Delay bookkeeping happens only while the train is visible in both the old and new data,
		// and only after the 70-second timer has run out.
		if(sichtbar && other.sichtbar) {
			if(verspaetung != other.verspaetung) {
				if(isForArchive()) {
					steht = true;
					if(other.verspaetung > 0) {
						if(other.verspaetung < this.verspaetung) {
							//neue Verspätung ist niedriger als Alte
							if(eigeneVerspaetung != 0) {
								// For example, with own delay 3 and a delay falling from 5 to 3,
								// plusminus is -2, -2 is reported and own delay becomes 1. With a
								// fall from 5 to 1, -4 is reported and own delay clamps from -1 to
								// 0.
								int plusminus = other.verspaetung - verspaetung;
								ui.korrigiereVerspaetung(plusminus);
								eigeneVerspaetung += plusminus;
								if(eigeneVerspaetung < 0) eigeneVerspaetung = 0;
							}
						} else {
							// Any rise counts as exactly one, whatever its size: a delay going
							// from 2 to 7 adds 1.
							ui.meldeVerspaetung();
							eigeneVerspaetung++;
							eigeneVerspaetungFix++;
						}
					}
				}
			}
		}
		
		if(gleis != null && other.gleis != null && !gleis.equals(other.gleis)) {
			// A track change clears steht, which any counted delay change sets.
			steht = false;
		}
		
		//Update in case of Changes
		if(this.trainPaneGreen != null && (this.amgleis != other.amgleis || this.verspaetung != other.verspaetung || this.sichtbar != other.sichtbar || !Objects.equals(this.gleis, other.gleis) || !Objects.equals(this.plangleis, other.plangleis))) {
			this.trainPaneGreen.update(other.verspaetung,other.gleis,other.plangleis,other.sichtbar,eigeneVerspaetung,eigeneVerspaetungFix,other.amgleis);
		}
		
		if(this.trainPanel!=null && (this.amgleis != other.amgleis || this.verspaetung != other.verspaetung || this.sichtbar != other.sichtbar || !Objects.equals(this.gleis, other.gleis) || !Objects.equals(this.plangleis, other.plangleis))) {
			this.trainPanel.update(other.verspaetung,other.gleis,other.plangleis,other.sichtbar,eigeneVerspaetung,eigeneVerspaetungFix,other.amgleis);
		}
		if(this.train_outside_pane != null && (this.verspaetung != other.verspaetung || this.sichtbar != other.sichtbar || !Objects.equals(this.gleis, other.gleis) || !Objects.equals(this.plangleis, other.plangleis))) {
			this.train_outside_pane.update(other.verspaetung,other.gleis,other.plangleis,other.sichtbar,eigeneVerspaetung,eigeneVerspaetungFix,other.amgleis);
		}
		
		//crossupdate of changeble variables
		this.amgleis = other.amgleis;
		this.verspaetung = other.verspaetung;
		// Goes through setSichtbar so that visibility transitions also add or remove panels.
		this.setSichtbar(other.sichtbar);
		this.gleis = other.gleis;
		this.plangleis = other.plangleis;
		
		return ret;
	}

	private boolean isRemoving() {
		return isRemoving;
	}
	
	/**
	 * Stellt Archive time ein, welche bei 70 Sekunden liegt.
	 */
	private void startArchiveTimer() {
		// The timer fires once after 70 s; stopping it and nulling archivetimer is what makes
		// isForArchive return true.
		archivetimer = new Timer(70000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				archivetimer.stop();
				archivetimer = null;
			}
		});		
		archivetimer.start();
	}
	
	@Override
	public int hashCode() {
		// Built from mutable fields, so the value changes whenever update, setNote or the delay
		// counters change them.
		final int prime = 31;
		int result = 1;
		result = prime * result + (amgleis ? 1231 : 1237);
		result = prime * result + eigeneVerspaetung;
		result = prime * result + ((gleis == null) ? 0 : gleis.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((notiz == null) ? 0 : notiz.hashCode());
		result = prime * result + ((plan == null) ? 0 : plan.hashCode());
		result = prime * result + ((plangleis == null) ? 0 : plangleis.hashCode());
		result = prime * result + (sichtbar ? 1231 : 1237);
		result = prime * result + (steht ? 1231 : 1237);
		result = prime * result + verspaetung;
		result = prime * result + zid;
		result = prime * result + zid;
		return result;
	}
	
}
