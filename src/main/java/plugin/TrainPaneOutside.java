/*
 * Shows a train that has not yet arrived as a row in the outside list, with a countdown under its
 * name. The panel stays hidden until the clock passes the planned arrival minus the configured
 * lead time; the constructor checks this once and otherwise polls each second. A second timer
 * refreshes the countdown every five seconds and resorts the list when the text changes. compareTo
 * orders panels by arrival, update removes the panel once the train turns visible, and
 * setAlarmEnabled acts only while the train is not yet visible.
 */
package plugin;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.CompoundBorder;

/**
 * Zeigt Panels für "externe" Züge (= noch nicht ankommende).
 * 
 * @see TrainPane
 *
 */
public class TrainPaneOutside extends TrainPane implements Comparable<TrainPaneOutside> {

	private static final long serialVersionUID = 1L;
	private TrainAllOutsidePane pane;
	private boolean sichtbarCache = false;
	private Timer activationTimer;
	private JLabel countdown_label;
	private Timer refreshTimer;
	protected String oldText = "";
	protected TrainPaneOutside(Train zug, TrainAllOutsidePane trainAllOutsidePane,
			GridPane gridpane) {
		super(zug, trainAllOutsidePane, gridpane);
		this.pane = trainAllOutsidePane;
		getZug().setTrainPanelOutside(this);
		setVisible(false);
		try {
			// getMaxMinutes is turned into seconds before the subtraction: with eta 36000 and 30
			// minutes, the panel appears once 34200 is reached. A NullPointerException, for
			// example before a clock exists, falls back to polling.
			if (zug.getUi().getMainUI().getClock()
					.isReached(zug.plan.eta - zug.getUi().getMainUI().getOptions().getMaxMinutes() * 60))
				setVisible(true);
			else
				addActivationTimer();
		} catch (NullPointerException e) {
			addActivationTimer();

		}
		JPanel namePane = new JPanel();
		JLabel name = new JLabel(getTrainName(), SwingConstants.CENTER);
		namePane.setLayout(new GridLayout(2, 1));
		namePane.add(name);
		try {
			// Less than one minute left gives "(unverzüglich)", and otherwise the minute count is
			// shown. With no clock yet, a waiting text appears until the refresh timer replaces
			// it.
			countdown_label = (zug.getUi().getMainUI().getClock()
					.getMinutesToTime(zug.plan.eta) < 1) ? new JLabel(
					"(unverzüglich)", SwingConstants.CENTER) : new JLabel(
					"(in ca."
							+ zug.getUi().getMainUI().getClock()
									.getMinutesToTime(zug.plan.eta) + " Min.)",
					SwingConstants.CENTER);
		} catch (NullPointerException e) {
			countdown_label = new JLabel("(Warte auf Uhrzeit)",
					SwingConstants.CENTER);
		}
		name.setFont(new Font("Sans Serif", Font.BOLD, 14));
		namePane.add(countdown_label);
		namePane.setOpaque(false);
		setNameB(namePane);
		addTimeRefreshTimer();
		// A train with an empty von gets a disabled alarm button.
		if(getZug().von.equals(""))
			alarm_button.setEnabled(false);
		if(getMain().getOptions().isAlarmEnabled())
			switchAlarm();
	}

	@Override
	protected void registerPanel() {

	}

	

	@Override
	protected void addMouseListeners() {
		addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				setBackground(Color.LIGHT_GRAY);
				setBorder(new CompoundBorder(BorderFactory
						.createLoweredBevelBorder(), BorderFactory
						.createEmptyBorder(0, 0, 0, 5)));
			}

			public void mouseExited(MouseEvent evt) {
				setBackground(new Color(240, 240, 240));
				setBorder(new CompoundBorder(BorderFactory
						.createRaisedBevelBorder(), BorderFactory
						.createEmptyBorder(0, 0, 0, 5)));
			}

			public void mousePressed(MouseEvent evt) {
				checkPopup(evt);
			}
			public void mouseClicked(MouseEvent evt) {
				checkPopup(evt);
			}
			
			public void mouseReleased(MouseEvent evt) {
				checkPopup(evt);
			}
			// checkPopup is ButtonPane's: a right-button event opens the popup unless it is
			// already open, and otherwise only the click acts.

		});

	}

	

	@Override
	protected void setWarningLevelHigh(boolean levelHigh) {

	}

	@Override
	protected void abwinken2() {
		// The panel leaves the outside list for good, so its countdown timer stops with it.
		refreshTimer.stop();
		pane.remove(this);
		pane.revalidate();
		pane.repaint();
		revalidate();
		repaint();
	}

	@Override
	protected boolean removesOnEvent(String eventName) {
		return eventName.equals("ausfahrt");
	}

	private void addActivationTimer() {
		// Checks each second. Once the lead time is reached it shows the panel, refreshes the
		// pane, then stops and drops itself.
		activationTimer = new Timer(1000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				if (getZug() != null
						&& getZug().plan != null
						&& getZug().getUi().getMainUI().getClock()
								.isReached(
										getZug().plan.eta
												- getZug().getUi().getMainUI()
														.getOptions()
														.getMaxMinutes() * 60)) {
					setVisible(true);
					revalidate();
					repaint();
					pane.refresh();
					if (activationTimer != null)
						activationTimer.stop();
					activationTimer = null;
				}
			}
		});
		activationTimer.start();
	}

	private void addTimeRefreshTimer() {
		// Recomputes the countdown text every five seconds, and updates the label and resorts only
		// when the text changed. Because oldText starts empty, the first tick always does both.
		refreshTimer = new Timer(5000, new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				String newText = (getZug().getUi().getMainUI().getClock()
						.getMinutesToTime(getZug().plan.eta) < 1) ? "(unverzüglich)"
						: "(in ca."
								+ getZug().getUi().getMainUI().getClock()
										.getMinutesToTime(getZug().plan.eta)
								+ " Min.)";
				if (!oldText.equals(newText)) {
					countdown_label.setText(newText);
					oldText = newText;
					pane.resort();
				}
			}
		});
		refreshTimer.start();
	}

	@Override
	protected void update(int verspaetung, String gleis, String plangleis,
			boolean sichtbar, int eigeneVerspaetung, int eigeneVerspaetungFix,
			boolean amgleis) {
		// A change of sichtbar from false to true means the train has arrived, so the panel leaves
		// the outside list. isRemoving prevents a second removal, and sichtbarCache follows every
		// call.
		if (!sichtbarCache && sichtbar && !isRemoving()) {
			abwinken2();
		}
		if(getZug().von.equals(""))
			alarm_button.setEnabled(false);
		sichtbarCache = sichtbar;
		getVerspA().setText("Verspätung: " + getZeit(verspaetung));
		getVerspEigeneB().setText(eigeneVerspaetung + "");
		getVerspEigeneBFix().setText(eigeneVerspaetungFix + "");
		checkSymbolsAndColor(verspaetung);
		getVerspEigeneB().setText(eigeneVerspaetung + "");

		getVerspEigeneA().setText(
				"Eigene Verspätung:" + getZeit(eigeneVerspaetung));

		getGleisA().setText(gleis);
		createGleisB();
		setWarningLevelHigh(verspaetung >= 0);
		getGridTrainPane().setWarningLevelHigh(verspaetung >= 0);
		revalidate();
		repaint();
		getZug().getUi().getMainUI().validate();
		getZug().getUi().getMainUI().repaint();
	}

	@Override
	public int compareTo(TrainPaneOutside other) {
		// Uses the eta difference, so sorting puts earlier arrivals first: eta 100 against 160
		// gives -60.
		return (int) (getZug().plan.eta - other.getZug().plan.eta);
	}

	public void setAlarmEnabled(boolean e){
		// Arming needs an enabled button and a not yet visible train, and creates a new
		// AlarmWindow; disarming clears it. Once the train is visible, neither branch runs.
		if(e && !getZug().sichtbar && alarm_button.isEnabled()){
			alarm_button.setName("aktiviert");
			alarm_button.setIcon(animations?TrainPane.ICON_ARMED:X_ICON_ARMED);
			alarm_window = new AlarmWindow(this);
		}
		else if(!e && !getZug().sichtbar){
			alarm_button.setName("deaktiviert");
			alarm_button.setIcon(animations?TrainPane.ICON_DISARMED:X_ICON_DISARMED);
			alarm_window=null;
		}
	}
}
