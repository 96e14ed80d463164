/*
 * Shows a modal, undecorated dialog for one train. From top to bottom it holds a coloured header,
 * the train name, its route, a horizontally scrolling strip with one cell per plan stop, the
 * train's note and a close button. Callers may record the alarm's track, event name and
 * passthrough flag through the setters, then open the dialog with showNow or showWithoutBeep.
 * While it is open, the main frame's title is replaced by the dialog's title; exit restores the
 * saved title and disposes the dialog. The constructor also switches the whole application to the
 * system look and feel.
 */
package plugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;

import info.clearthought.layout.TableLayout;

public class AlarmWindow extends JDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Shared by the route label and the close button.
	 */
	private Font font = new Font("Dialog", Font.BOLD, 14);
	
	private JPanel pane;

	protected TrainPane trainpane;

	/**
	 * Main frame title saved by showNow so that exit can put it back.
	 */
	private String title_old;
	
	
	/**
	 * One column and six rows, matching the components placed at "0,0" to "0,5". Row 3, the stop
	 * strip, is the only FILL row, so it takes the spare height.
	 */
	private double[][] mainpanelSize =
			{{ TableLayout.FILL }, 
			{TableLayout.MINIMUM, TableLayout.MINIMUM, TableLayout.MINIMUM, TableLayout.FILL ,TableLayout.MINIMUM , TableLayout.MINIMUM }};
	
	/**
	 * Three rows per stop cell: stop name, times, and descriptions.
	 */
	private double[][] zwischenhalt_box_size =
			{{ TableLayout.FILL }, 
			{TableLayout.MINIMUM, TableLayout.MINIMUM, TableLayout.MINIMUM }};
	
	private JPanel zugdetailplan;

	protected JLabel name_label;

	protected JLabel plan_label;

	protected JLabel labelTop;
	
	protected JPanel labelTopBox;
	
	
	private Train zug;
	

	private JButton button;

	/**
	 * Alarm details stored for subclasses; this class itself only stores and returns them.
	 */
	private boolean durchfahrt = false;

	private String gleis = "";

	private String eventname;
	
	
	
	
	
	/**
	 * Uses the main frame as the owner, so the dialog is centred on it and tied to it.
	 */
	protected AlarmWindow(TrainPane trainpane) {
		this(trainpane, trainpane.getMain());
    }
	
	
	
	protected AlarmWindow(TrainPane trainpane, Frame owner) {
		super(owner, "Einfahrt " + trainpane.getZug().name);
		durchfahrt = false;
		try {
			// Applies to the whole application, not only this dialog; a failure is only printed
			// and the current look stays.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		zug = trainpane.getZug();
		// Because the dialog is modal, the setVisible call in showNow does not return until the
		// dialog is disposed.
		super.setModal(true);
		// Without decorations there is no title bar close box, so the button below is the only way
		// to close the dialog.
		setUndecorated(true);
		this.trainpane = trainpane;
		
		pane = new JPanel();
		pane.setLayout(new TableLayout(mainpanelSize));
		
		labelTop = new JLabel("Zug-Einfahrt", SwingConstants.CENTER);
		labelTopBox = new JPanel();
		labelTopBox.setBackground(Color.RED);
		// The outer line border uses the dialog's own background colour, leaving a gap around the
		// etched frame.
		labelTopBox.setBorder(new CompoundBorder(BorderFactory.createLineBorder(getBackground(), 5), BorderFactory.createEtchedBorder()));
		labelTop.setFont(new Font("Dialog", Font.BOLD, 14));
		labelTopBox.add(labelTop);
		labelTopBox.setLayout(new GridLayout(1, 1));
		pane.add(labelTopBox, "0,0");
		
		// An empty origin means the train starts here, so the label shows a departure from its
		// track instead of an arrival; in Swiss mode the displayed name is mapped through
		// schweiz_xml in both cases.
		name_label = (zug.von.equals(""))?
				new JLabel((trainpane.getMain().schweiz_mode ? trainpane.getMain().schweiz_xml.getNameOf(zug.name) : zug.name) + ": Abfahrt von " + zug.gleis, SwingConstants.CENTER)
				:
				new JLabel((trainpane.getMain().schweiz_mode ? trainpane.getMain().schweiz_xml.getNameOf(zug.name) : zug.name) + ": Einfahrt von " + zug.von, SwingConstants.CENTER);
		name_label.setFont(new Font("Dialog", Font.BOLD, 16));
		pane.add(name_label, "0,1");
		// When no destination is set, the plan's next origin stands in for it.
		plan_label =
				(zug.nach.equals("")?
				new JLabel("(Nach "+zug.plan.nextVon+", über " + zug.plangleis + ")", SwingConstants.CENTER)
				:
				new JLabel("(Nach "+zug.nach+", über " + zug.plangleis + ")", SwingConstants.CENTER)
				);
		plan_label.setFont(font);
		plan_label.setForeground(new Color(50, 50, 50));
		pane.add(plan_label, "0,2");
		
		zugdetailplan = new JPanel();
		zugdetailplan.setLayout(new BoxLayout(zugdetailplan, BoxLayout.LINE_AXIS));
		zugdetailplan.add(Box.createHorizontalGlue());
		// Glue on both sides of the cells keeps them centred when they are narrower than the
		// viewport.
		for (DecryptedTimeTableSingle einzelplan : zug.plan) {
			addEinzelplanPanel(einzelplan);
		}
		addNachPanel();
		zugdetailplan.add(Box.createHorizontalGlue());
		JScrollPane scroll_zugdetailplan = new JScrollPane(zugdetailplan, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		pane.add(scroll_zugdetailplan, "0,3");

		// With an empty note the label shows "Keine Notiz" in black with a plain icon; otherwise
		// the note text is shown in red with a blinking icon. Both icon paths are relative to the
		// working directory.
		JLabel notiz_label = this.trainpane.getZug().getNote().length()==0 ? new JLabel("Keine Notiz", new ImageIcon("./src/plugin/images/infobutton_small.gif"), SwingConstants.CENTER) : new JLabel(this.trainpane.getZug().getNote(), new ImageIcon("./src/plugin/images/infobutton_small_blink.gif"), SwingConstants.CENTER);
		notiz_label.setForeground(this.trainpane.getZug().getNote().length()==0 ? Color.BLACK : Color.RED);
		notiz_label.setBorder(BorderFactory.createLineBorder(getBackground(), 2));
		AlignBox notiz_box = new AlignBox(notiz_label);
		notiz_label.setFont(new Font("Courier", Font.BOLD, 14));
		pane.add(notiz_box, "0,4");
		
		button = new JButton("Schließen");
		button.setContentAreaFilled(false);
		button.setOpaque(true);
		button.setForeground(Color.WHITE);
		button.setBackground(Color.BLACK);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exit();
			} });
		// Hover feedback: the button turns grey while the mouse is over it and back to black when
		// it leaves.
		button.addMouseListener(new MouseAdapter() {
			public void mouseEntered(MouseEvent evt) {
				button.setBackground(Color.GRAY);
			}
			public void mouseExited(MouseEvent evt) {
				button.setBackground(Color.BLACK);
			}
		} );
		button.setBorder(BorderFactory.createEtchedBorder());
		JPanel button_pane = new JPanel();
		button_pane.setLayout(new GridLayout(1, 1));
		button_pane.add(button);
		button_pane.setBackground(Color.BLACK);
		pane.add(button_pane, "0,5");
		button.setFont(font);
		button.setFocusPainted(false);
		// Black is the default; subclasses recolour the frame through setBorderColor.
		setBorderColor(Color.BLACK);
		setContentPane(pane);
	}
	
	

	protected void setBorderColor(Color bordercolor) {
		pane.setBorder(BorderFactory.createLineBorder(bordercolor, 5));
	}



	private void addNachPanel() {
	}

	
	
	
	

	/**
	 * Builds one stop cell, held at 250 pixels wide by equal minimum, preferred and maximum
	 * widths, and appends it to the strip. The string "00:00" marks a missing time. A passthrough
	 * shows its departure time. Otherwise, with a known departure the cell shows either that time
	 * alone or "an bis ab". With no departure but a known arrival, it falls back to the next
	 * train's departure plus "*", for example "10:12 bis 10:20*". With neither time it shows
	 * "unbekannte Zeit".
	 */
	private void addEinzelplanPanel(DecryptedTimeTableSingle einzelplan) {
		JPanel zelleAussen = new JPanel();
		JPanel zelleInnen = new JPanel();
		JLabel halt_name_label = new JLabel(einzelplan.plan, SwingConstants.CENTER);
		halt_name_label.setBorder(new CompoundBorder(BorderFactory.createLineBorder(getBackground(), 2), BorderFactory.createEtchedBorder()));
		halt_name_label.setFont(new Font("Dialog", Font.BOLD, 12));

		
		JPanel halt_name_labelbox = new JPanel();
		halt_name_labelbox.setLayout(new GridLayout(1, 1));
		halt_name_labelbox.setBackground(new Color(200, 200, 200));
		halt_name_labelbox.add(halt_name_label);
		
		
		
		zelleAussen.setLayout(new TableLayout(zwischenhalt_box_size));
		// The large heights let the strip stretch cells vertically while the width stays fixed.
		zelleAussen.setPreferredSize(new Dimension(250, 2000));
		zelleAussen.setMinimumSize(new Dimension(250, 1));
		zelleAussen.setMaximumSize(new Dimension(250, 2000));
		zelleAussen.add(halt_name_labelbox, "0,0");
		
		JPanel zeitpanel = new JPanel();
		zeitpanel.setLayout(new GridLayout(2, 1));
		zeitpanel.setMaximumSize(new Dimension(2000, 200));
		zeitpanel.setPreferredSize(new Dimension(2000, 200));
		
		zelleInnen.setMinimumSize(new Dimension(1, 200));
		if (einzelplan.wirdDurchfahren()) {
			zeitpanel.add(new JLabel(einzelplan.getFormattedAb(), SwingConstants.CENTER));
			zeitpanel.add(new JLabel("(Durchfahrt)", SwingConstants.CENTER));
			zelleInnen.setLayout(new GridLayout(1, 1));
			zelleInnen.add(new JLabel(""));
		} else {
			if (einzelplan.getDescriptions().size() != 0) {
				if (!einzelplan.getFormattedAb().equals("00:00"))
					zeitpanel.add((einzelplan.getFormattedAn().equals("00:00"))? new JLabel(einzelplan.getFormattedAb(), SwingConstants.CENTER) : new JLabel(einzelplan.getFormattedAn() + " bis " + einzelplan.getFormattedAb(), SwingConstants.CENTER));
				else {
					zeitpanel.add((einzelplan.getFormattedAn().equals("00:00"))? new JLabel("unbekannte Zeit", SwingConstants.CENTER) : new JLabel(einzelplan.getFormattedAn() + " bis " + (einzelplan.getFormattedAbNextTrain()) + "*", SwingConstants.CENTER ));
					}
					// More than one minute uses the plural and exactly one the singular, while 0
					// reads "Kurzhalt". A negative stop time adds no second line.
					if (einzelplan.getStopTime() > 1) {
						zeitpanel.add(new JLabel("Hält "+einzelplan.getStopTime()+" Minuten", SwingConstants.CENTER));
                    } else if (einzelplan.getStopTime() == 1) {
                    	zeitpanel.add(new JLabel("Hält "+einzelplan.getStopTime()+" Minute", SwingConstants.CENTER));
                    } else if (einzelplan.getStopTime() == 0) {
                    	zeitpanel.add(new JLabel("Kurzhalt", SwingConstants.CENTER));
                    } 
					// Stop descriptions are stacked top to bottom; the else branch below uses the
					// same time logic but gives an empty placeholder instead.
					zelleInnen.setLayout(new BoxLayout(zelleInnen, BoxLayout.PAGE_AXIS));
					
					for (String halt_beschreibung : einzelplan.getDescriptions()) {
						JLabel beschreibung = new JLabel(halt_beschreibung, SwingConstants.CENTER);
						zelleInnen.add(beschreibung);
					}
			} else {
				if (!einzelplan.getFormattedAb().equals("00:00"))
					zeitpanel.add((einzelplan.getFormattedAn().equals("00:00"))? new JLabel(einzelplan.getFormattedAb(), SwingConstants.CENTER) : new JLabel(einzelplan.getFormattedAn() + " bis " + einzelplan.getFormattedAb(), SwingConstants.CENTER));
				else {
					zeitpanel.add((einzelplan.getFormattedAn().equals("00:00"))? new JLabel("unbekannte Zeit", SwingConstants.CENTER) : new JLabel(einzelplan.getFormattedAn() + " bis " + (einzelplan.getFormattedAbNextTrain()) + "*", SwingConstants.CENTER ));
					}
					if (einzelplan.getStopTime() > 1) {
						zeitpanel.add(new JLabel("Hält "+einzelplan.getStopTime()+" Minuten", SwingConstants.CENTER));
                    } else if (einzelplan.getStopTime() == 1) {
                    	zeitpanel.add(new JLabel("Hält "+einzelplan.getStopTime()+" Minute", SwingConstants.CENTER));
                    } else if (einzelplan.getStopTime() == 0) {
                    	zeitpanel.add(new JLabel("Kurzhalt", SwingConstants.CENTER));
                    } 
					zelleInnen.setLayout(new GridLayout(1, 1));
					zelleInnen.add(new JLabel(""));
			}
		} 
		zelleInnen.setBorder(new CompoundBorder(BorderFactory.createLineBorder(getBackground(), 2), new CompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createLineBorder(getBackground(), 3))));
		zeitpanel.setBorder(new CompoundBorder(BorderFactory.createLineBorder(getBackground(), 2), BorderFactory.createEtchedBorder()));
		// Vertical glue pushes the stacked descriptions to the top of the cell.
		zelleInnen.add(Box.createVerticalGlue());
		zelleAussen.add(zeitpanel, "0,1");
		zelleAussen.add(zelleInnen, "0,2");
		zugdetailplan.add(zelleAussen);
	}
    
	
	
    /**
     * title_old is set only by showNow, so the title restored here is the one captured when the
     * dialog was last shown.
     */
    protected void exit() {
        trainpane.getMain().setTitle(title_old);
        this.dispose();
    }

	protected void showNow() {
		showNow(true);
	}
    
	private void showNow(boolean beep) {
		title_old = trainpane.getMain().getTitle();
        int w = trainpane.getMain().getSize().width;
        int h = trainpane.getMain().getSize().height;
        // The dialog is 20 pixels narrower than the main frame, and its height is the frame height
        // minus 60, capped at 410. For example, a 1000x800 frame gives 980x410 and a 1000x400
        // frame gives 980x340.
        setPreferredSize(new Dimension(w-20, (h-60 > 410) ? 410 : h-60));
		setMaximumSize(new Dimension(3000, 600));
		pack();
        setLocationRelativeTo(trainpane.getMain());
        repaint();
        // The beep is queued on the event thread, so it can still run while the modal setVisible
        // call below blocks.
        if (beep && zug.getUi().getMainUI().getOptions().isSoundEnabled()) SwingUtilities.invokeLater(new Runnable() { public void run() { Toolkit.getDefaultToolkit().beep(); } });
        // The main frame shows the dialog's title until exit restores the saved one.
        trainpane.getMain().setTitle(getTitle());
        setVisible(true);
	}



	protected void showWithoutBeep() {
		showNow(false);
	}



	protected void setDurchfahrt(boolean b) {
		this.durchfahrt = b;
	}



	protected void setGleis(String gleis) {
		this.gleis = gleis;
	}



	protected void setEventname(String eventname) {
		this.eventname  = eventname;
	}



	protected String getAlarmGleis() {
		return gleis;
	}



	protected boolean isDurchfahrt() {
		return durchfahrt;
	}



	protected String getEventname() {
		return eventname;
	}


	
}
