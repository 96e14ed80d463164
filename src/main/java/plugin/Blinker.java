/*
 * Makes a component flash by switching its foreground or background between a blink color and the
 * color it had at construction. A Swing Timer drives the switching, and constructing the object
 * starts it at once. After four flashes the original color is restored, the timer stops and the
 * component reference is released.
 */
package plugin;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Der Blinker ist in der Lage ein bestimmtes Element
 * zum blinken zu bekommen. Er benutzt dazu einen Timer
 * und setzt nur nach jedem durchlauf einen Wert.
 * Es wechselt entweder die Hintergrund- oder die Vordergrundfarbe
 * zwischen der Blinkfarbe und der normalen Farbe.
 */
public class Blinker {
	
	/**
	 * Starts at 1, so the first tick raises it to 2, an even value, and shows the blink color
	 * immediately.
	 */
	protected int rounds = 1;
	private JComponent c;
	private Timer blinktimer;
	private Color color, normalcolor;
	private boolean foreground_mode;
	
	protected Blinker(final JComponent c) {
		// Defaults to a light green background blink.
		this(c, new Color(186, 255, 186), false);
	}
	
	protected Blinker(final JComponent c, Color blinkColor, boolean foreground) {
		this.c = c;
		this.foreground_mode = foreground;
		// The color to restore is captured now, so any later change made to the component by other
		// code is overwritten by the blinking.
		this.normalcolor = foreground ? c.getForeground() : c.getBackground();
		this.color = blinkColor;
		
		this.blinktimer = new Timer(800, new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent evt) {
				fireAction();
			}
		});
		
		// With no initial delay, round 2 fires at 0 ms and each later round follows 800 ms after
		// the previous one.
		this.blinktimer.setInitialDelay(0);
		this.blinktimer.start();
	}
	
	protected void fireAction() {
		
		this.rounds++;
		
		if (foreground_mode)
			c.setForeground(rounds % 2 == 0 ? color : normalcolor);
		else
			c.setBackground(rounds % 2 == 0 ? color : normalcolor);
		
		// Rounds 2, 4, 6 and 8 show the blink color and odd rounds restore the normal one, so
		// round 9, at about 5600 ms, ends on the normal color and stops.
		if (rounds == 9) {
			
			blinktimer.stop();
			blinktimer = null;
			c = null;
		}
	}

}
