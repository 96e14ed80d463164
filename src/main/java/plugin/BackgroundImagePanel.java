/*
 * A panel that paints the image at the given path, stretched to its size, behind its children.
 */
package plugin;

import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

public class BackgroundImagePanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private final Image image;

	protected BackgroundImagePanel(String path) {
		image = new ImageIcon(path).getImage();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(image, 0, 0, getWidth(), getHeight(), this);
	}
}
