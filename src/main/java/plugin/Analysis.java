/*
 * Builds a summary window of dispatched trains from values read off the MainUI and the passed
 * archive. The report is assembled once in the constructor into contentText, shown in a read-only
 * monospaced text area, and copied by a button to the system clipboard. The hard-mode option
 * decides everywhere whether the Fix delay fields or the plain delay fields are used. The archive
 * is scanned for the largest own delay, then sorted, and one fixed-width line is appended per
 * train.
 */
package plugin;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.CompoundBorder;

import info.clearthought.layout.TableLayout;

/**
 * Ein kleines Fenster mit einer Zusammenfassung der abgefertigten Zuege im Stellwerk.
 * 
 */
public class Analysis extends JFrame {

	private static final long serialVersionUID = 1L;
	
	private String windowtitle;
	private String stellwerkname, startzeit, endzeit, gesamtzeit;
	private String echt_startzeit, echt_endzeit;
	private String gesamtverspaetung;
	
	/**
	 * The path is resolved against the process working directory, so the icon only appears when
	 * the program starts from the folder that contains src.
	 */
	private Image appicon = Toolkit.getDefaultToolkit().createImage("./src/plugin/images/train_icon.png");
	
	/**
	 * Holds the complete report text; the copy button reads it on each click, which is after the
	 * constructor has filled it.
	 */
	private String contentText;
	
	/**
	 * Der Kontruktor
	 * @param ui - das MainUI
	 * @param zugarchiv - das Archiv von Zuegen (abgefertigt)
	 */
	protected Analysis(final MainUI ui, final LinkedList<Train> zugarchiv) {
		super();
		
		windowtitle = "STS Analyse: Auswertung";
		
		this.setIconImage(appicon);

		stellwerkname = ui.getConnection().getName();
		startzeit = ui.getClock().getStartTime();
		endzeit = ui.getClock().getEndTime();
		gesamtzeit = ui.getClock().getTotalTime();
		echt_startzeit = ui.getClock().getRealStartTime();
		echt_endzeit = ui.getClock().getRealCurrentTime();
		// Hard mode picks the Fix total over the plain one, and convertMinutesToTime drops any
		// minus sign, so a total of -75 shows as "01:15".
		gesamtverspaetung = convertMinutesToTime(ui.getOptions().isHardModeEnabled() ? ui.eigeneVerspaetungenFix : ui.eigeneVerspaetungen);
		
		final JTextArea editor = new JTextArea();
		
		JPanel pane = new JPanel();
		// One column and two rows; it is applied to outer_pane further down, where the button
		// takes cell 0,0 and the scroller takes 0,1.
		double[][] tbSize = { { TableLayout.FILL }, { TableLayout.MINIMUM, TableLayout.FILL } };
				
		// GridLayout ignores the constraint string, so the editor simply fills the single cell.
		pane.setLayout(new GridLayout(1, 1));
		pane.add(editor, "0,1");
		
		final JButton copyButton = new JButton("KOPIEREN");
		
		copyButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				try {
					// A HeadlessException arises when no display or clipboard is available; the
					// click then only prints a message.
					final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
					StringSelection stringSelection = new StringSelection(contentText);
					clipboard.setContents(stringSelection, null);
				} catch (HeadlessException ex) {
					System.err.println("Konnte nicht kopiert werden");
				}
			}
		});
		
		copyButton.setOpaque(false);
		copyButton.setFocusPainted(false);
		copyButton.setDoubleBuffered(true);
		copyButton.setFocusCycleRoot(false);
		copyButton.setMaximumSize(new Dimension(200, 200));
		copyButton.setMinimumSize(new Dimension(200, 70));
		copyButton.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
		
		// A Swing component has one parent, so adding copyButton to outer_pane later moves it out
		// of this panel, leaving only the editor here.
		pane.add(copyButton, "0,0");
		
		JScrollPane scroller = new JScrollPane(pane, 
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		
		scroller.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10), BorderFactory.createEtchedBorder()));
		
		// Lines end in \r\n throughout, so the copied text keeps its line breaks when pasted into
		// Windows programs.
		contentText = "";
		
		contentText += "Datum: " + getDateString() + "\r\n";
		contentText += "Stellwerk: " + stellwerkname + "\r\n";
		contentText += "\r\n";
		contentText += "Spielzeit: " + startzeit + " bis " + endzeit + " (Dauer: " + gesamtzeit + ")" + "\r\n";
		contentText += "Echtzeit: " + echt_startzeit + " bis " + echt_endzeit + "\r\n";
		contentText += "\r\n";
		contentText += "Anzahl abgefertigter Züge: " + zugarchiv.size() + "\r\n";
		contentText += "Eigene Verspätung aller Züge: " + gesamtverspaetung + "\r\n";
		
		// The maximum starts at 0, so only a positive delay is ever recorded. The strict
		// comparison keeps the first of equal delays in the archive's order from before the sort
		// below.
		String max_versp_name = "";
		int max_verspaetung = 0;
		
		for (Train zug : zugarchiv)
			
			if ((ui.getOptions().isHardModeEnabled() ? zug.eigeneVerspaetungFix : zug.eigeneVerspaetung) > max_verspaetung) {
				
				max_verspaetung = ui.getOptions().isHardModeEnabled() ? zug.eigeneVerspaetungFix : zug.eigeneVerspaetung;
				max_versp_name = zug.name + " (von " + zug.von + " nach " + zug.nach + ")";
			}
		
		// A zero maximum means no train had a positive own delay, so "Keine" is printed instead of
		// a time.
		if (max_verspaetung != 0)
			contentText += "Maximale Verspätung: " + convertMinutesToTime(max_verspaetung) + " (durch " + max_versp_name + ")" + "\r\n";
		else
			contentText += "Maximale Verspätung: Keine" + "\r\n";
		
		contentText += "\r\n";
				
		if (ui.getAllList().maxTrains > 0) {
			
			// A count of 1 uses the singular "Zug"; any larger count uses "Züge".
			contentText += "Anzahl der meisten Züge im Stellwerk: " + ui.getAllList().maxTrains + " " + (ui.getAllList().maxTrains == 1 ? "Zug" : "Züge") + " um " + ui.getAllList().maxTrainsTime + " (" + ui.getAllList().maxTrainsRealTime + " Echtzeit)" + "\r\n";
		} else
			contentText +=  "Anzahl der meisten Züge im Stellwerk: 0" + "\r\n";
		
		contentText += "\r\n\r\n==========| Liste abgefertigter Züge |==========" + "\r\n";
		// Sorts the caller's list in place by Train's natural ordering, so the archive order also
		// changes for the caller.
		Collections.sort(zugarchiv);
		
		for (Train zug : zugarchiv) {
			String string = null;
					
			// A positive total delay prints the delay wording; zero or less prints the reserve
			// wording, where a -3 still shows as "00:03" because the sign is dropped.
			if (zug.verspaetung > 0)
				string = String.format("%-13s von %22s nach %-22s | Meine Versp.: %5s (von %5s Gesamtversp.) | STW verlassen um %5s\r\n", 
						zug.name,
						zug.von,
						zug.nach,
						convertMinutesToTime(ui.getOptions().isHardModeEnabled() ? zug.eigeneVerspaetungFix : zug.eigeneVerspaetung),
						convertMinutesToTime(zug.verspaetung),
						convertMinutesToTime((int) (zug.real_exit / 60))
				);
			else
				string = String.format("%-13s von %22s nach %-22s | Meine Versp.: %5s (%5s Fahrzeitreserve)  | STW verlassen um %5s\r\n", 
						zug.name,
						zug.von,
						zug.nach,
						convertMinutesToTime(ui.getOptions().isHardModeEnabled() ? zug.eigeneVerspaetungFix : zug.eigeneVerspaetung),
						convertMinutesToTime(zug.verspaetung),
						convertMinutesToTime((int) (zug.real_exit / 60))
				);
			
			contentText += string;

		}
		
		if (zugarchiv.size() == 0)
			contentText += "\r\nKein Zug hat das Stellwerk verlassen!";
		
		editor.setText(contentText);
		editor.setEditable(false);
		editor.setFont(new Font("Courier", Font.PLAIN, 12));
		this.setPreferredSize(new Dimension(800, 600));
		editor.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		JPanel outer_pane = new JPanel();
		outer_pane.setLayout(new TableLayout(tbSize));
		outer_pane.add(copyButton, "0,0");
		outer_pane.add(scroller, "0,1");
		
		setContentPane(outer_pane);
		
		this.pack();
		
		this.setLocationRelativeTo(ui);
		this.setTitle(windowtitle);
		this.setVisible(true);
		// EXIT_ON_CLOSE ends the whole JVM when this window is closed, not only this frame.
		this.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		
	}

	/**
	 * Generiert einen Datumstext in der Form DD.MM.YYYY
	 */
	private String getDateString() {
		
		// Calendar.MONTH counts from 0, hence the +1. Day and month are padded to two digits, and
		// the year is used as is.
		Calendar zeit = Calendar.getInstance();
		zeit.setTimeInMillis(System.currentTimeMillis());
		
		String result = "";
		String tag = getFormattedString(zeit.get(Calendar.DAY_OF_MONTH));
		String monat = getFormattedString(zeit.get(Calendar.MONTH) + 1);
		String jahr = "" + zeit.get(Calendar.YEAR);
		
		result = tag + "." + monat + "." + jahr;
		
		return result;
	}
	
	/**
	 * Stellt sicher, dass einstellige Werte
	 * zweistellig ausgegeben werden.
	 * Beispiel: '3' wird zu '03'
	 * @param value Wert
	 */
	private String getFormattedString(int value) {
		
		// Only a one-character result is padded: 3 becomes "03", while 12 and -3 stay unchanged.
		String result = "" + value;
		
		if (result.length() == 1)
			//Eine 0 voranstellen
			result = "0" + result;
		
		return result;
	}
	
	/**
	 * Rechnet eine Anzahl von Minuten in eine
	 * Zeitangabe um. Beispiel:
	 * 90 -> 01:30
	 * @param minutes Minuten
	 */
	private String convertMinutesToTime(int minutes) {
		
		// The sign is removed first, so negative and positive inputs format the same. Hours are
		// not capped: 90 gives "01:30", 1500 gives "25:00" and 6000 gives "100:00".
		if (minutes < 0)
			//remove "-" char
			minutes = 0 - minutes;
		
		String stunden, minuten;
		
		stunden = "" + (minutes / 60);
		minuten = "" + (minutes % 60);
		
		if (stunden.length() == 1)
			//add another '0'
			stunden = "0" + stunden;
		
		if (minuten.length() == 1)
			//add another '0'
			minuten = "0" + minuten;
		
		return "" + stunden + ":" + minuten;
	}
	
}
