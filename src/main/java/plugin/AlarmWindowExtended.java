/*
 * Reuses the alarm dialog as a train information and alarm window. The constructor swaps in a
 * title, a plain train name, a "Von … nach …" route and a yellow header. showNow then rewrites the
 * title and header for the recorded alarm before opening the dialog with a beep.
 */
package plugin;

import java.awt.Color;

public class AlarmWindowExtended extends AlarmWindow {
	private static final long serialVersionUID = 1L;

	protected AlarmWindowExtended(TrainPane trainpane) {
		super(trainpane);
		setTitle("Zuginfo: " + trainpane.getZug().name);
		name_label.setText(trainpane.getMain().schweiz_mode ? trainpane.getMain().schweiz_xml.getNameOf(trainpane.getZug().name) : trainpane.getZug().name);
		// A missing destination falls back to the plan's next origin, and a missing origin falls
		// back to the train's track.
		if (trainpane.getZug().nach.equals("")) {
			plan_label.setText(!trainpane.getZug().von.equals("") ? "Von " + trainpane.getZug().von + " nach " + trainpane.getZug().plan.nextVon : "Von " + trainpane.getZug().gleis + " nach " + trainpane.getZug().plan.nextVon);
		} else {
			plan_label.setText(!trainpane.getZug().von.equals("") ? "Von " + trainpane.getZug().von + " nach " + trainpane.getZug().nach : "Von " + trainpane.getZug().gleis + " nach " + trainpane.getZug().nach);
		}
		labelTop.setText("Zug-Informationen");
		labelTopBox.setBackground(Color.YELLOW);
		setBorderColor(Color.BLACK);
	}

	
	
	@Override
	protected void showNow() {
		// A passthrough takes priority over the event name. If it is not set, setEventname must
		// have been called first, because the name is compared here; any other name keeps the
		// constructor's texts.
		if (isDurchfahrt()) {
			setTitle("Zugdurchfahrt: " + (this.trainpane.getMain().schweiz_mode ? this.trainpane.getMain().schweiz_xml.getNameOf(this.trainpane.getZug().name) : this.trainpane.getZug().name));
			labelTop.setText("ALARM ZUGDURCHFAHRT: Gleis " + getAlarmGleis());
		} else if (getEventname().equals("ankunft")) {
			setTitle("ANKUNFT: " + (this.trainpane.getMain().schweiz_mode ? this.trainpane.getMain().schweiz_xml.getNameOf(this.trainpane.getZug().name) : this.trainpane.getZug().name));
			labelTop.setText(" ALARM ZUG-ANKUNFT: Gleis " + getAlarmGleis());
		} else if (getEventname().equals("abfahrt")) {
			setTitle("ABFAHRT: " + (this.trainpane.getMain().schweiz_mode ? this.trainpane.getMain().schweiz_xml.getNameOf(this.trainpane.getZug().name) : this.trainpane.getZug().name));
			labelTop.setText(" ALARM ZUG-ABFAHRT: Gleis " + getAlarmGleis());
		}
		super.showNow();
	}

	
}
