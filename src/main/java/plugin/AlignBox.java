/*
 * Wraps one component in a horizontal BoxLayout panel and adds glue before it, after it, or on
 * both sides, so it sits right-, left- or centre-aligned within the available width.
 */
package plugin;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AlignBox extends JPanel {
	private static final long serialVersionUID = 1L;


	/**
	 * The text is wrapped in a label and centred like any other component.
	 */
	protected AlignBox(String text) {
		this(new JLabel(text));
	}


	protected AlignBox(JComponent input) {
		this(input, SwingConstants.CENTER, false); 
	}
	

	protected AlignBox(JComponent input, boolean opaque) {
		this(input, SwingConstants.CENTER, opaque); 
	}

	
	/**
	 * CENTER adds glue on both sides, RIGHT only before the component and LEFT only after it; any
	 * other value adds no glue.
	 */
	protected AlignBox(JComponent input, int alignment, boolean opaque) {
		setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		if (alignment == SwingConstants.CENTER || alignment == SwingConstants.RIGHT)
			add(Box.createHorizontalGlue());
		add(input);
		if (alignment == SwingConstants.CENTER || alignment == SwingConstants.LEFT)
			add(Box.createHorizontalGlue());
		this.setOpaque(opaque);
	}


	

}
