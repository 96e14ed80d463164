/*
 * Shows a borderless 500 by 100 window while the plugin connects, with a status label above a
 * cancel button. The constructor builds and displays the window at once, and waitForSim only swaps
 * the label text. Pressing the button or closing the window ends the whole process.
 */
package plugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class ConnectionWindow extends JFrame {

	private static final long serialVersionUID = 1L;

	private JPanel pane;
	private Font font = new Font("Dialog", Font.BOLD, 12);
	/**
	 * The relative path is resolved against the process working directory, not the classpath.
	 */
	private Image appicon = Toolkit.getDefaultToolkit().createImage("./src/plugin/images/train_icon.png");
	private JLabel label;
	
	protected ConnectionWindow() {
		// Must come before pack and setVisible, because Swing refuses to change decoration once
		// the frame is displayable.
		this.setUndecorated(true);
		this.pane = new JPanel();
		// Two equal rows: the label on top and the button below.
		pane.setLayout(new GridLayout(2,1));
		
		label = new JLabel("Verbinde mit Stellwerk-Simulator");
		label.setFont(font);
		pane.add(label);
		
		pane.setBorder(BorderFactory.createLineBorder(Color.GRAY, 5));
		label.setIcon(new ImageIcon("./src/plugin/images/wait.gif"));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		
		JButton button = new JButton("Abbrechen!");
		button.addActionListener(new ActionListener() {			
			@Override
			public void actionPerformed(ActionEvent e) {
				System.out.println("Verbindungsversuch abgebrochen, Plugin beendet");
				// System.exit ends the whole JVM, not just this window.
				System.exit(0);
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.out.println("Verbindungsversuch abgebrochen, Plugin beendet");
				System.exit(0);
			}
		});
		pane.add(button);
		button.setFont(font);
		button.setFocusPainted(false);
		this.setContentPane(pane);
		
		this.setPreferredSize(new Dimension(500, 100));
		// pack uses the preferred size set just above, so the frame becomes 500 by 100.
		this.pack();
		// Passing null centres the frame on the screen.
		this.setLocationRelativeTo(null);
		this.setVisible(true);

		this.setTitle("STS Analyse Plugin: Verbinden");
		this.setIconImage(appicon);
		this.repaint();	
	}
	
	protected void waitForSim() {
		// Only the text changes, so the waiting animation set in the constructor stays.
		label.setText("Warte auf Start des Stellwerk-Simulators");
	}

}
