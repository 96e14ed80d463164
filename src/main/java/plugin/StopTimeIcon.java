/*
 * Draws the timetable's stop symbols: a small box with the stop's minutes on it. A regular stop is
 * dark, a stop where the train turns round carries a turning arrow, a stop on demand is only
 * outlined, and a stop with early departure allowed is green.
 */
package plugin;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class StopTimeIcon {

	private static final int WIDTH = 28, HEIGHT = 13;

	protected ImageIcon getStopImage(int minutes) {
		return draw(minutes, Color.DARK_GRAY, Color.WHITE, false);
	}

	protected ImageIcon getStopReverseImage(int minutes) {
		return draw(minutes, Color.DARK_GRAY, Color.WHITE, true);
	}

	protected ImageIcon getStopIfNeededImage(int minutes) {
		return draw(minutes, null, Color.DARK_GRAY, false);
	}

	protected ImageIcon getStopForceImage(int minutes) {
		return draw(minutes, new Color(0, 140, 0), Color.WHITE, false);
	}

	/**
	 * A null fill gives an outlined box. The turning arrow takes the left part of the box and the
	 * minutes move to the right.
	 */
	private ImageIcon draw(int minutes, Color fill, Color text, boolean reverse) {
		BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		if (fill != null) {
			g.setColor(fill);
			g.fillRoundRect(0, 0, WIDTH - 1, HEIGHT - 1, 6, 6);
		} else {
			g.setColor(text);
			g.drawRoundRect(0, 0, WIDTH - 1, HEIGHT - 1, 6, 6);
		}
		g.setColor(text);
		int left = 0;
		if (reverse) {
			g.drawArc(3, 3, 6, 6, 90, 180);
			g.fillPolygon(new int[] {6, 10, 6}, new int[] {1, 3, 5}, 3);
			left = 9;
		}
		g.setFont(new Font("Dialog", Font.BOLD, 10));
		String label = "" + minutes;
		int x = left + (WIDTH - left - g.getFontMetrics().stringWidth(label)) / 2;
		g.drawString(label, x, HEIGHT - 3);
		g.dispose();
		return new ImageIcon(image);
	}
}
