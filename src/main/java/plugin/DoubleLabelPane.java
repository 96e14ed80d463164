/*
 * Transparent panel stacking two labels in two equal rows. The shorter constructors pass left
 * alignment and null fonts on to the full one. Font and colour changes on the panel are forwarded
 * to both labels.
 */
package plugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class DoubleLabelPane extends JPanel {

	private static final long serialVersionUID = 1L;

	protected DoubleLabelPane(String top, String bottom) {
		this(top, bottom, SwingConstants.LEFT);
	}
	
	protected DoubleLabelPane(String top, String bottom, int align) {
		this(top, bottom, align, null, null);
	}
	
	protected DoubleLabelPane(String top, String bottom, int align, Font font_top, Font font_bottom) {
		this.setLayout(new GridLayout(2,1));
		
		JLabel label_top = new JLabel(top, align);
		// A null font leaves the look-and-feel default in place.
		if (font_top != null) {
			label_top.setFont(font_top);
		}
		this.add(label_top);
		
		JLabel label_bottom = new JLabel(bottom, align); 
		if (font_bottom != null) {
			label_bottom.setFont(font_bottom);
		}
		this.add(label_bottom);
		
		// Not opaque, so the parent's background shows through.
		this.setOpaque(false);
	}
	
	@Override
	public void setFont(Font font) {
		// Does not call super, so only the children change. When JPanel setup calls this before
		// any label is added, the loop finds nothing to do.
		Component [] components = this.getComponents();
		for (Component c : components) {
			c.setFont(font);
		}
	}
	
	@Override
	public void setForeground(Color color) {
		Component [] components = this.getComponents();
		for (Component c : components) {
			c.setForeground(color);
		}
	}
}
