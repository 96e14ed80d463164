/*
 * Reuses the AlarmWindow layout to show a train's details instead of an alarm. It sets the title,
 * the name and a route line, then shows the window without the alarm sound.
 */
package plugin;

import java.awt.Color;

public class InfoWindow extends AlarmWindow{

	private static final long serialVersionUID = 1L;

	protected InfoWindow(TrainPane trainpane) {
		super(trainpane);
		this.setTitle("Zuginfo: "+trainpane.getZug().name);
		// In schweiz_mode the name is mapped through schweiz_xml, and otherwise the raw name is
		// shown.
		this.name_label.setText((trainpane.getMain().schweiz_mode) ? 
				trainpane.getMain().schweiz_xml.getNameOf(this.trainpane.getZug().name) : this.trainpane.getZug().name);
		// An empty destination falls back to plan.nextVon, which only coupling or renaming entries
		// fill. An empty origin falls back to the platform.
		if (this.trainpane.getZug().nach.equals("")) {
			this.plan_label.setText((!this.trainpane.getZug().von.equals("")) ? "Von " + this.trainpane.getZug().von + " nach " + this.trainpane.getZug().plan.nextVon : 
				"Von " + this.trainpane.getZug().gleis + " nach " + this.trainpane.getZug().plan.nextVon);
		} else {
			this.plan_label.setText((!this.trainpane.getZug().von.equals("")) ? "Von " + this.trainpane.getZug().von + " nach " + this.trainpane.getZug().nach : 
				"Von " + this.trainpane.getZug().gleis + " nach " + this.trainpane.getZug().nach);
		}
		this.labelTop.setText("Zug-Informationen");
		this.labelTopBox.setBackground(Color.GREEN);
		this.setBorderColor(Color.BLACK);
		this.showWithoutBeep();
	}
}
