/*
 * Builds the right-click popup that lets the user pick an alarm for one stop of the train shown in
 * a TrainPane. An inert header comes first, then one submenu per entry of the train's plan, then
 * an inert trailing entry. Each submenu offers an arrival or passthrough item and a departure
 * item, depending on the kind of stop. Choosing either calls trainPane.setAlarm with the event
 * name, the stop's track and a passthrough flag.
 */
package plugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class AlarmChoice extends JPopupMenu {
	private static final long serialVersionUID = 1L;

	private TrainPane trainPane;
	
	public AlarmChoice(TrainPane trainPane) {
		this.trainPane = trainPane;
		initPopup();
	}

	public void show(Component invoker, int x, int y) {
		super.show(invoker, x, y);
	}
	
	
	private void initPopup() {
		JMenuItem description = new JMenuItem(" Alarm-Auswahl ");
		description.setIcon(TrainPane.ICON_DISARMED);
		description.setFont(new Font("Dialog", Font.BOLD, 12));
		// header entry only, so it must not react to the mouse
		for (MouseListener m : description.getMouseListeners()) {
			description.removeMouseListener(m);
		}
		add(description);
		addSeparator();
		
		// One-based stop counter, so that only the first stop can be treated as the train's start.
		int i = 1;
		for (DecryptedTimeTableSingle einzelplan : trainPane.getZug().plan) {
			// The padded label text doubles as a kind marker: createItemOf compares against the
			// exact string "Durchfahrt:", so changing it changes which alarm items appear.
			String description2 = (einzelplan.wirdDurchfahren()) ? "Durchfahrt:" : "Halt:      ";
			String optionalDescription = "";
			// Later checks overwrite earlier ones, so only the last matching flag is shown; a stop
			// that both couples and reverses shows "(Richtungswechsel)".
			if (einzelplan.wirdBeiBedarfHalten()) optionalDescription = "(Bedarfshalt)";
			if (einzelplan.wirdFluegeln()) optionalDescription = "(Flügelt)";
			if (einzelplan.wirdKuppeln()) optionalDescription = "(Kuppelt)";
			if (einzelplan.wirdLokGewechselt()) optionalDescription = "(Lokwechsel)";
			if (einzelplan.wirdLokUmgesetzt()) optionalDescription = "(Lok-Umsetzung)";
			if (einzelplan.wirdUmdrehen()) optionalDescription = "(Richtungswechsel)";

			// A coupling or renamed stop counts as a destination, which hides its departure item.
			// The first stop counts as the start only when the train has no origin ("von" is
			// empty), which hides its arrival item.
			add(createItemOf(einzelplan.gleis, description2, optionalDescription, einzelplan.getSymbol(trainPane.animations), (einzelplan.wirdKuppeln() || einzelplan.wirdUmbenannt()), (i == 1 && trainPane.getZug().von.equals(""))));
			i++;
		}
		addSeparator();
		
		
		// Made unresponsive the same way as the header, so it only labels the end of the menu.
		JMenuItem versp_item = new JMenuItem(" Bei neuer Verspätung ");
		versp_item.setFont(new Font("Courier", Font.BOLD, 12));
		versp_item.setForeground(Color.LIGHT_GRAY);
		for (MouseListener m : versp_item.getMouseListeners()) versp_item.removeMouseListener(m);
		add(versp_item);
	}

	
	/**
	 * Builds one stop's submenu: a grey, mouse-insensitive track title, then an arrival item
	 * unless isStart, then a departure item unless it is a passthrough or isDestination. For
	 * example, an ordinary halt on track 3 that is neither first nor coupling gets both ANKUNFT
	 * and ABFAHRT.
	 */
	private JMenu createItemOf(final String gleis, final String description, String optionalDescription, ImageIcon icon, final boolean isDestination, final boolean isStart) {
		JMenu item = new JMenu(" Gleis: " + gleis + " " + optionalDescription);
		
		JMenuItem description_item = new JMenuItem(" Gleis " + gleis + " ");
		description_item.setFont(new Font("Courier", Font.BOLD, 12));
		description_item.setForeground(Color.GRAY);
		for (MouseListener m : description_item.getMouseListeners()) description_item.removeMouseListener(m);
		item.add(description_item);
		
		item.addSeparator();

		if (!isStart) {
			// For a passthrough the item reads "DURCHFAHRT <gleis>" and still sends the "ankunft"
			// event, with the passthrough flag telling the two apart.
			JMenuItem item_child = new JMenuItem(new AbstractAction(" " + ((description.equals("Durchfahrt:")) ? "DURCHFAHRT " + gleis : "ANKUNFT") + "  " ) {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					trainPane.setAlarm("ankunft", gleis, description.equals("Durchfahrt:"));
				}
			});
			item_child.setFont((description.equals("Durchfahrt:")) ? new Font("Courier", Font.BOLD, 12) : new Font("Courier", Font.BOLD, 12));
			item.add(item_child);
		}
		
		// Departure alarms make sense only where the train actually stops and leaves again.
		if (!description.equals("Durchfahrt:") && !isDestination) {
			JMenuItem item_child2 = new JMenuItem(new AbstractAction(" ABFAHRT  ") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					trainPane.setAlarm("abfahrt", gleis, false);
				}
			});
			item.add(item_child2);
			item_child2.setFont(new Font("Courier", Font.BOLD, 12));
		}
		
		item.setIcon(icon);
		item.setFont(description.equals("Durchfahrt:") ? new Font("Courier", Font.BOLD, 12) : new Font("Courier", Font.BOLD, 12));
		// Passthrough entries are dimmed so they stand out from real stops.
		if (description.equals("Durchfahrt:")) item.setForeground(new Color(100, 100, 100));
		return item;
	}
	
}
