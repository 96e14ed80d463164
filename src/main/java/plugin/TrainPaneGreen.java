/*
 * Shows a departed train as a TrainPane row in a constant light grey. The constructor registers
 * the panel on its Train and sets the stop marker from the first timetable entry. update refreshes
 * the delay and platform fields, and calls abwinken2 to drop the row from the main list once a
 * train that was seen visible turns invisible. Mouse events open the popup menu, copy to the
 * clipboard or run the left-click action.
 */
package plugin;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

/**
 * Für bereits abgefahrene Züge. Dementsprechend farbuniversell.
 *
 */
public class TrainPaneGreen extends TrainPane {

	private static final long serialVersionUID = 1L;
	
	private TrainAllPane pane;
	protected TrainPaneGreen(Train zug, TrainAllPane trainAllPane,
			GridPane gridpane) {
		super(zug, trainAllPane, gridpane);
		this.pane = trainAllPane;
		getZug().setTrainPanelGreen(this);
		alarm_button.setEnabled(false);
		super.setBackground(new Color(240, 240, 240));
		alarm_button.setEnabled(true);
		
		// The stop marker shows only while the train is at the platform and its first timetable
		// entry has a non-zero ab.
		showHalt(getZug().amgleis && getZug().plan.getFirst().ab != 0);
		try{
		// ab is divided by 1000 and the delay in minutes is multiplied by 60, so both terms are
		// seconds: ab 3600000 with a 2-minute delay asks whether 3720 is reached. Any exception is
		// dropped, so construction still completes.
		setHältRed(mainPanel.mainUI.getClock().isReached(getZug().plan.getFirst().ab / 1000 + getZug().verspaetung * 60));
		}catch(Exception e){};
	}

	public boolean isAlarmTrigger(String eventName) {
		return true;
	}

	@Override
	protected void abwinken2() {
		removes = true;
		setBackground(new Color(240,240,240));
		getMain().getAllList().remove(this);
		revalidate();
		repaint();
	}
	@Override
	protected void addMouseListeners() {
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				checkPopup(evt);
			}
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
			public void mouseReleased(MouseEvent evt) {
				checkPopup(evt);
			}
			// This is called on press, release and click because platforms report the popup
			// trigger on either press or release. Otherwise only the click acts: Alt or the
			// middle button copies, and any other button but the right counts as a left click.
			private void checkPopup(MouseEvent evt){
				if (evt.isPopupTrigger())
					showPopUpMenu(evt.getX(), evt.getY(),TrainPaneGreen.this,getZug());
				else if (evt.getID() == MouseEvent.MOUSE_CLICKED && !SwingUtilities.isRightMouseButton(evt))
					if ((evt.isAltDown()) || (evt.getButton() == MouseEvent.BUTTON2))
					copyToClipboard();
				else
					leftclick();

			}

		});

	}

	@Override
	protected boolean isTrainDel_Enabled() {
		return true;
	}

	protected void refresh() {

	}

	@Override
	protected void registerPanel() {

	}

	@Override
	protected boolean removesOnEvent(String eventName) {
		return eventName.equals("ausfahrt");
	}

	@Override
	protected void setWarningLevelHigh(boolean levelHigh) {

	}

	/**
	 * Moves the panel into the all-list pane, then takes the train off the outside list.
	 */
	protected void showInAllList() {
		pane.addFromSinglePanel(this);
		getZug().removeFromOutsideList();

	}
	/**
	 * Becomes true at the first update that reports sichtbar; after that, each update reporting it
	 * false calls abwinken2.
	 */
	private boolean sichtbarCache = false;

	@Override
	protected void update(int verspaetung, String gleis, String plangleis,
			boolean sichtbar, int eigeneVerspaetung, int eigeneVerspaetungFix,
			boolean amgleis) {
		if (sichtbarCache && !sichtbar) {
			abwinken2();

		}
		if (!sichtbarCache && sichtbar) {
			sichtbarCache = sichtbar;
		}
		
		getVerspA().setText("Verspätung: " + getZeit(verspaetung));
		getVerspB().setText(verspaetung + "");
		checkSymbolsAndColor(verspaetung);
		getVerspEigeneB().setText(eigeneVerspaetung + "");
		getVerspEigeneBFix().setText(eigeneVerspaetungFix + "");

		getVerspEigeneA().setText(
				"Eigene Verspätung:" + getZeit(eigeneVerspaetung));

		// A positive own delay is shown in red with a 2-pixel red frame plus padding. Zero or a
		// negative delay resets the text to black with no border, and the fixed value below
		// follows the same rule.
		if (eigeneVerspaetung > 0) {
			getVerspEigeneB().setForeground(new Color(196, 0, 0));
			getVerspEigeneB().setBorder(
					new CompoundBorder(BorderFactory.createLineBorder(
							new Color(196, 0, 0), 2), BorderFactory
							.createEmptyBorder(2, 5, 2, 5)));
		} else {
			getVerspEigeneB().setForeground(Color.BLACK);
			getVerspEigeneB().setBorder(null);
		}

		if (eigeneVerspaetungFix > 0) {
			getVerspEigeneBFix().setForeground(new Color(196, 0, 0));
			getVerspEigeneBFix().setBorder(
					new CompoundBorder(BorderFactory.createLineBorder(
							new Color(196, 0, 0), 2), BorderFactory
							.createEmptyBorder(2, 5, 2, 5)));
		} else {
			getVerspEigeneBFix().setForeground(Color.BLACK);
			getVerspEigeneBFix().setBorder(null);
		}
		
		getGleisA().setText(gleis);
		createGleisB();
		// Any delay of zero or more counts as a high warning level, so a punctual train qualifies
		// too.
		setWarningLevelHigh(verspaetung >= 0);
		getGridTrainPane().setWarningLevelHigh(verspaetung >= 0);
		revalidate();
		repaint();
		showHalt(amgleis && getZug().plan.getFirst().ab != 0);
		setHältRed(mainPanel.mainUI.getClock().isReached(getZug().plan.getFirst().ab / 1000 + verspaetung * 60));
	}
	

}
