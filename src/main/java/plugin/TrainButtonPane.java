/*
 * A compact button form of a train's panel that forwards clicks and every clipboard action to its
 * TrainPane. The background shows the warning level: red when high, yellow otherwise, and a
 * lighter tint while the mouse is over it. A right click or the platform popup trigger opens the
 * inherited menu. Other clicks copy to the clipboard when Alt is held, and otherwise run
 * leftclick.
 */
package plugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.border.CompoundBorder;

public class TrainButtonPane extends ButtonPane {
	private TrainPane train;
	private Train zug;
	private static final long serialVersionUID = 1L;

	public TrainButtonPane(Train zug, TrainPane train){  
		super();
		this.train = train;
		
		this.zug = zug;
		setBorder(BorderFactory.createRaisedBevelBorder());
		
		initPopup();
	}
	@Override
	public Train getZug() {
		return this.zug;
	}
	@Override
	public void setWarningLevelHigh(boolean levelHigh){
		this.levelHigh = levelHigh;
		// These are the same base colours that the flashing animations start from.
		setBackground((levelHigh) ? new Color(255,115,115): new Color(255,240,84));
	}
	@Override
	public void leftclick() {
		train.leftclick();
	}
	@Override
	public void copyToClipboard() {
		train.copyToClipboard();
		
	}
	@Override
	public void copyToClipboardAll() {
		train.copyToClipboardAll();
	}
	
	@Override
	public void copyToClipboardGWB() {
		train.copyToClipboardGWB();
	}
	
	@Override
	protected void copyToClipboard_einfahrt(){
		this.train.copyToClipboard_einfahrt();
	}
	@Override
	protected void copyToClipboard_stoerungEnde(boolean einfahrt){
		this.train.copyToClipboard_stoerungEnde(einfahrt);
	}
	@Override
	protected void copyToClipboard_stoerung(boolean einfahrt){
		this.train.copyToClipboard_stoerung(einfahrt);
	}
	@Override
	public void showPopUpMenu(int x, int y, Component t, Train zug) {
		// set name of train correctly
		JMenuItem zugname = (JMenuItem) this.menu.getComponent(2);
		// Assumes the menu's third component is a JMenuItem; the name shown comes from the
		// TrainPane's train, not from the zug argument.
		zugname.setText(" Folgende Daten von " + train.getZug().name + " kopieren");
		this.menu.show(t,x,y);
	}
	@Override
	protected void addMouseListeners() {
		this.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseEntered(MouseEvent evt) {
				setBackground((train.isWarningLevelHigh()) ? new Color(255,145,145): new Color(255,244,128));
				setBorder(new CompoundBorder(BorderFactory.createLoweredBevelBorder(),BorderFactory.createEmptyBorder(0,5,0,5)));
			}
			@Override
			public void mouseExited(MouseEvent evt) {
				setBackground((train.isWarningLevelHigh())? new Color(255,115,115): new Color(255,240,84));
				setBorder(new CompoundBorder(BorderFactory.createRaisedBevelBorder(),BorderFactory.createEmptyBorder(0,5,0,5)));		
			}
			
			@Override
			public void mousePressed(MouseEvent evt) {
				checkPopup(evt);
			}
			
			@Override
			public void mouseClicked(MouseEvent evt){
				checkPopup(evt);
			}
			
			@Override
			public void mouseReleased(MouseEvent evt) {
				checkPopup(evt);
			}
			// checkPopup is ButtonPane's: it is called from press, click and release because,
			// depending on the platform, isPopupTrigger is true on a different one of these
			// events.
		});
	}
	public void startFlashing() {
		// Checks each link of the chain for null before asking the object returned by the train
		// panel's getGridpane to flash this button.
		if(this.getZug() != null && this.getZug().getTrainPanel() != null && this.getZug().getTrainPanel().getGridPane() != null){
			this.getZug().getTrainPanel().getGridpane().startFlashing(this);	
		}
	}
}
