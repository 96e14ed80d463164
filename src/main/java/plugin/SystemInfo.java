/*
 * Collects a plain-text report of the Java runtime, the OS, JVM memory, the local and online
 * plugin build, two fixed status lines and the simulation clock, then shows it in a new read-only
 * window with a button that copies the same text to the system clipboard. An online version of 0
 * reads "unbekannt", and an update note appears only when the online build is greater than the
 * local one. All the work happens in the constructor, and the object keeps only the text.
 */
package plugin;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SystemInfo {
	/**
	 * Built up line by line with CRLF line ends, then shown and copied unchanged.
	 */
	private String infos = "";

	public SystemInfo(final OptionsManager options) {
		
		//JAVA INFOS
		this.infos +=  "Java "+System.getProperties() .getProperty("java.runtime.version")+" "+System.getProperties().getProperty("sun.arch.data.model")+" Bit\r\n";
		this.infos +=  "Java VM "+System.getProperties() .getProperty("java.vm.version")+" ("+System.getProperties().getProperty("java.vm.vendor")+")          ";
		this.infos += "\r\n";
		this.infos += "OS: " + System.getProperties().getProperty("os.name")+", " + System.getProperties().getProperty("sun.os.patch.level") +"\r\n\r\n";
		
		//Speicher-Auslastung
		Runtime rt = Runtime.getRuntime();
		// Byte counts are divided by 1024*1024 with integer division, so 1.9 MB shows as 1; used
		// memory is total minus free, for example 256 MB total with 100 MB free shows 156.
		this.infos += "VM-Arbeitsspeicher\r\nMax total:   "+(rt.maxMemory()/(1024*1024))+" MB\r\nMax aktuell: "+(rt.totalMemory() /(1024*1024))+" MB\r\n"
				+ "Verbraucht:  "+((rt.totalMemory() - rt.freeMemory())/(1024*1024))+" MB\r\nFrei:        "+(rt.freeMemory()/(1024*1024))+" MB    \r\n\r\n";
		
		//Plugin-Version(en)
		this.infos += "STS Plugin Version\r\nLokal:  "+options.mainUI.build+"\r\nOnline: "+(options.mainUI.onlineversion==0 ?  "unbekannt" : options.mainUI.onlineversion)+(options.mainUI.onlineversion>options.mainUI.build ? " (Update verfügbar)" : "")+"\r\n\r\n";
		
		//Debug und Event-Modus
		this.infos += "Plugin, Debug-Modus: "+(MainUI.DEBUG ? " AKTIV" : "nicht aktiv")+"\r\n";
		// MainUI.DEBUG is false, so the first line reads "nicht aktiv"; the second condition is the
		// constant false, so it always reads "aktiv".
		this.infos += "Plugin, Events:      "+(false ? " AKTIV" : "aktiv")+"\r\n\r\n";
		
		
		
		this.infos += "Session:\r\n";
		// The clock is read once, so the window shows a snapshot that does not refresh.
		this.infos += "Sim-Zeit: "+options.mainUI.getClock().getTimeString()+"\r\n";
		this.infos += "Echtzeit: "+options.mainUI.getClock().getRealCurrentTime()+"\r\n";
		this.infos += "Dauer:    "+options.mainUI.getClock().getTotalTime()+"\r\n";
		
		
		
		// ----------------------------------------------------- GUI ----------------------------------------------------------
		
		final JTextArea tf = new JTextArea(this.infos);
		tf.setEditable(false);
		
		

		JPanel pane = new JPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
		
		JButton copybutton = new JButton("Kopieren");
		copybutton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(final ActionEvent e) {
				
				try{
					// Copies the stored text, which matches the area's contents because the area
					// cannot be edited; only a HeadlessException is caught.
					Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(SystemInfo.this.infos), null);
				}catch (HeadlessException headless){System.err.println("Konnte nicht kopiert werden");}
				
			}
		});
		
		JScrollPane tf_scroller = new JScrollPane(tf);
		tf.setFont(new Font("Monospaced", Font.BOLD, 12));
		copybutton.setFont(new Font("Dialog", Font.BOLD, 14));
		
		// A fixed height of 50 with a width of up to 2000 lets the BoxLayout widen the button
		// while the text area takes the remaining height.
		JPanel stretchpane = new JPanel(new GridLayout(1, 1));
		stretchpane.setPreferredSize(new Dimension(200, 50));
		stretchpane.setMinimumSize(new Dimension(200, 50));
		stretchpane.setMaximumSize(new Dimension(2000, 50));
		stretchpane.add(copybutton);
		pane.add(tf_scroller);
		pane.add(stretchpane);
		
		// Each SystemInfo opens a new frame, which is disposed when it is closed.
		JFrame frame = new JFrame("System-Informationen (STS Analyse-Plugin)");
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		frame.setIconImage( new ImageIcon("./src/plugin/images/info.png").getImage());
		frame.add(pane);
		frame.pack();
		// Centers the window over the main UI.
		frame.setLocationRelativeTo(options.mainUI);
		frame.setVisible(true);		
		
	}

}
