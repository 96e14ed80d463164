/*
 * Builds a Swing tile for one train, filled from a Train object. The tile shows the name, a
 * priority symbol, origin, the list of stops, destination, the delays, an editable note and an
 * alarm button, and it also builds a compact TrainButtonPane twin for the grid view. The
 * constructor creates the labels, addComponents places them in TableLayout cells and builds the
 * twin, setComponentsLayout sets fonts, and registerPanel hands the tile to the train so that
 * update, createGleisB and pushEvent can be driven from outside. update refreshes the delay texts,
 * the symbols and the stop list, and it starts removal when the train leaves view or changes
 * track. The alarm state is kept in the alarm button's name, "aktiviert" or "deaktiviert", which
 * switchAlarm, showAlarm, pushEvent and setAnimationsEnabled compare against.
 */
package plugin;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import js.java.stspluginlib.PluginClient;

import info.clearthought.layout.TableLayout;

/**
 * Grafik-Darstellung eines Zuges mit wichtigen Infos (im Kacheln-Stil)
 *
 */
public class TrainPane extends ButtonPane {

	/**
	 * Icons are loaded from file paths relative to the working directory of the running process.
	 * Each animated icon has an X_ counterpart that is used instead when animations are switched
	 * off.
	 */
	private static final ImageIcon ARROW = new ImageIcon("./src/plugin/images/arrow_right_small.png");
	private static final ImageIcon ICON_HALT = new ImageIcon("./src/plugin/images/halt_small.gif");
	private static final ImageIcon ICON_HALT_ROT = new ImageIcon("./src/plugin/images/halt_small_go_anim.gif");
	private static final long serialVersionUID = 1L;
	private static final ImageIcon VORRANG = new ImageIcon("./src/plugin/images/warning.gif");
	private static final ImageIcon X_ICON_HALT = new ImageIcon("./src/plugin/images/x_halt_small.gif");
	private static final ImageIcon X_ICON_HALT_ROT = new ImageIcon("./src/plugin/images/x_halt_small_go_anim.gif");
	private static final ImageIcon X_VORRANG = new ImageIcon("./src/plugin/images/x_warning.gif");


	/**
	 * Its name doubles as the alarm state: "deaktiviert" while disarmed and "aktiviert" once an
	 * alarm is set.
	 */
	protected JButton alarm_button;
	/**
	 * Seconds counted by the arrival timer; set back to 0 each time startArrivedTimer starts a
	 * timer.
	 */
	protected int eingetroffen_vor_sekunden = 0;
	protected TrainDelayPane mainPanel;
	/**
	 * Set by abwinken2 and read through isRemoving.
	 */
	protected boolean removes = false;
	private JLabel reserve_icon;
	/**
	 * Created when the alarm is armed and kept after disarming; pushEvent and fire read its event
	 * name, track and pass-through flag.
	 */
	protected AlarmWindow alarm_window = null;
	private JPanel alternativeBoxPane;
	protected boolean animations;
	private Timer arrivedTimer;
	/**
	 * Switches hält_panel between the "HALT" and "WEITER" cards.
	 */
	private CardLayout cards;
	protected static final ImageIcon CLOCK = new ImageIcon("./src/plugin/images/clock.png");
	private VerticalLabel eingetroffen_label;
	private JLabel gleisA;
	private GridPane gridpane;
	private TrainButtonPane gridTrainPane;
	private JLabel hält;
	private JPanel hält_panel;
	private JPanel symbol_panel;
	private JLabel hält_warning;
	private JTextField hiddenField;
	protected static final ImageIcon ICON_ARMED = new ImageIcon("./src/plugin/images/alarm_armed.gif");
	protected static final ImageIcon ICON_DISABLED = new ImageIcon("./src/plugin/images/alarm_disabled.gif");
	protected static final ImageIcon ICON_DISARMED = new ImageIcon("./src/plugin/images/alarm_unarmed.gif");
	/**
	 * Card keys of symbol_panel; setSymbol maps any other name to LEER.
	 */
	private static final String WARNING = "WARNING";
	private static final String RESERVE = "RESERVE";
	private static final String LEER = "LEER";
	private JLabel nachA;
	private JLabel nachB;
	private JLabel nameA;
	private JPanel nameB;
	protected JTextField notizB;
	private JPanel pane;
	private JPanel paneHorizontal;
	private JLabel spacer;
	private JLabel spacer6;
	/**
	 * Outer columns: the arrival label, the main content and the alarm button.
	 */
	private final double[][] tbHorizontal = {
								{TableLayout.MINIMUM,   TableLayout.FILL,   TableLayout.PREFERRED},
								{TableLayout.FILL}};
	/**
	 * Columns of the main row by the cell index used in addComponents: 0 spacer, 1 name, 2 symbol,
	 * 3 origin, 4 arrow, 5 stop list, 6 arrow, 7 destination, 8 delay, 9 own delay. In
	 * TableLayout, values between 0 and 1 are fractions of the width, so the stop list gets 20%
	 * and each delay column gets 10%.
	 */
	private final double[][] tbSize = {
								{TableLayout.MINIMUM,   TableLayout.MINIMUM,   TableLayout.MINIMUM,   TableLayout.FILL,   TableLayout.MINIMUM,   0.2,   TableLayout.MINIMUM,   TableLayout.FILL,	0.1, 0.1},
								{TableLayout.FILL}};
	/**
	 * Each stop row: the stop text fills the width and the symbol column takes its minimum width.
	 */
	private final double[][] tbSize_zwischenhalt = {
															{TableLayout.FILL, TableLayout.MINIMUM},
															{TableLayout.FILL}};
	/**
	 * Row 0 holds the main row and row 1 holds the note field beneath it.
	 */
	private final double[][] tbVertical = {
															{TableLayout.FILL},
															{TableLayout.FILL, TableLayout.PREFERRED}};
	private final JPanel textFieldPane;
	/**
	 * The tiny first column holds hiddenField, so that field takes almost no width next to the
	 * note field.
	 */
	private final double[][] textFieldSize = {
															{0.000001,	TableLayout.FILL,  TableLayout.PREFERRED},
															{TableLayout.FILL}};
	private JLabel verspA;
	private JLabel verspB;
	private JLabel verspEigeneA;
	private JLabel verspEigeneB;
	private JLabel verspEigeneBfix;
	private JLabel vonA;

	private JLabel vonB;
	private JLabel warning_icon;
	protected final ImageIcon X_ICON_ARMED = new ImageIcon("./src/plugin/images/x_alarm_armed.gif");

	private final ImageIcon X_ICON_DISABLED = new ImageIcon("./src/plugin/images/alarm_disabled.gif");
	protected final ImageIcon X_ICON_DISARMED = new ImageIcon("./src/plugin/images/alarm_unarmed.gif");
	private Train zug;
	private String zugShort;
	/**
	 * Together with zwischenhalt_size_cache, remembers the plan size and current track of the last
	 * stop-list build so createGleisB can skip rebuilds when nothing changed.
	 */
	private String zwischenhalt_firstname_cache = "";
	private JPanel zwischenhalt_panel;
	private int zwischenhalt_size_cache = 0;
	/**
	 * Switches symbol_panel between the RESERVE, WARNING and LEER cards.
	 */
	private CardLayout cards_symbols;
	private JLabel emptypane;
	protected JLabel nameB_label;
	/**
	 * Shows either the normal own delay or the hard-mode own delay, under the keys "NORMAL" and
	 * "HART".
	 */
	private CardLayout versp_eigene_card;
	private JPanel versp_eigene_panel;


	/**
	 * Konstruktor für die grafische Darstellung des Zuges, evtl. abhängig von
	 * einem {@link GridPane}
	 *
	 * @param zug
	 * @param trainDelayPane  Haupt-Tafel
	 * @param gridpane        Gridpane (Schienen-Plan)
	 */
	protected TrainPane(final Train zug,final TrainDelayPane trainDelayPane, final GridPane gridpane) {
		// The order of steps matters. The labels must exist before addComponents places them, and
		// addComponents creates the grid twin that setComponentsLayout and the warning-level call
		// then use. registerPanel comes last so the train only pushes updates into a fully built
		// tile.
		this.zug        = zug;
		this.mainPanel  = trainDelayPane;
		this.gridpane   = gridpane;
		// The animation option is read once here; later changes arrive through
		// setAnimationsEnabled.
		this.animations = mainPanel.mainUI.getOptions().isAnimationEnabled();

		alternativeBoxPane = new JPanel();
		pane               = new JPanel();
		pane.setLayout(new TableLayout(tbSize));
		pane.setOpaque(false);
		
		textFieldPane  = new JPanel();
		paneHorizontal = new JPanel();
		textFieldPane.setLayout(new TableLayout(textFieldSize));
		paneHorizontal.setLayout(new TableLayout(tbVertical));
		paneHorizontal.setOpaque(false);
		setLayout(new TableLayout(tbHorizontal));
		alternativeBoxPane.setLayout(new GridLayout(1, 5));
		notizB = new JTextField(this.zug.getNote(), 100);
		notizB.setHorizontalAlignment(SwingConstants.CENTER);
		notizB.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
		notizB.setBackground(new Color(215, 215, 215));
		notizB.setFocusCycleRoot(false);
		// Enter stores the note on the train and moves focus to vonB. Losing focus stores it as
		// well, so the note is saved whichever way editing ends.
		notizB.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				final int key = e.getKeyCode();
				if(key == KeyEvent.VK_ENTER) {
					vonB.requestFocus();
					getZug().setNote(notizB.getText());
					notizB.setForeground(Color.BLACK);
				}
			}});
		notizB.addFocusListener(new FocusListener() {
			public void focusGained(FocusEvent e) {
				// While the field is being edited, it uses the active foreground of the train's
				// marker color.
				notizB.setForeground(getZug().marker_color.getForegroundActive());
			}

			public void focusLost(FocusEvent e) {
				vonB.requestFocus();
				getZug().setNote(notizB.getText());
				notizB.setForeground(getZug().marker_color.getForeground());
			}
		});
		
		notizB.setFont(new Font("Verdana", Font.BOLD, 10));
		notizB.setPreferredSize(new Dimension(3000, 20));
		notizB.setMaximumSize(new Dimension(3000, 20));
		notizB.setMinimumSize(new Dimension(1, 20));
		hiddenField = new JTextField();
		nameB = new JPanel();
		final double[][] nameSize = {
													{TableLayout.PREFERRED, TableLayout.MINIMUM, TableLayout.FILL},
													{TableLayout.FILL}};
		nameB.setLayout(new TableLayout(nameSize));
		nameB_label = new JLabel(getTrainName());
		nameB_label.setFont(new Font("Sans Serif", Font.BOLD, 14));
		nameB_label.setPreferredSize(new Dimension(110, 1));
		hält_panel = new JPanel();
		hält_panel.setOpaque(false);
		symbol_panel = new JPanel();
		symbol_panel.setOpaque(false);
		cards = new CardLayout();
		cards_symbols = new CardLayout();
		hält_panel.setLayout(cards);
		symbol_panel.setLayout(cards_symbols);

		hält = new JLabel(animations ? ICON_HALT : X_ICON_HALT, SwingConstants.RIGHT);

		reserve_icon = new JLabel(CLOCK, SwingConstants.RIGHT);
		warning_icon = new JLabel(animations ? VORRANG : X_VORRANG);
		emptypane = new JLabel("", SwingConstants.RIGHT);
		emptypane.setMinimumSize(new Dimension(22, 22));
		emptypane.setMaximumSize(new Dimension(22, 22));
		emptypane.setPreferredSize(new Dimension(22, 22));
		symbol_panel.add(reserve_icon, RESERVE);
		symbol_panel.add(warning_icon, WARNING);
		symbol_panel.add(emptypane, LEER);
		reserve_icon.setToolTipText("Schnellzug (möglichst Vorrang!)");

		hält_warning = new JLabel(animations ? ICON_HALT_ROT : X_ICON_HALT_ROT, SwingConstants.RIGHT);
		nameB.add(nameB_label,"0,0");
		nameB.add(hält_panel,"1,0");
		hält_panel.add(hält,"HALT");
		hält_panel.add(hält_warning,"WEITER");
		hält_panel.setVisible(false);
		hält.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
		hält_warning.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 20));
		// The delay labels go through setters so that update and the getters work on the same
		// instances.
		setVerspB(new JLabel(this.zug.verspaetung + "", SwingConstants.CENTER));

		// When no origin or destination is given, the track is shown in its place.
		vonB = this.zug.von.equals("") ? new JLabel(this.zug.gleis, SwingConstants.RIGHT) :  new JLabel(this.zug.von, SwingConstants.RIGHT);
		nachB = this.zug.nach.equals("") ? new JLabel(this.zug.gleis) : new JLabel(this.zug.nach);

		setVerspEigeneB(new JLabel(this.zug.eigeneVerspaetung + "", SwingConstants.CENTER));
		setVerspEigeneBFix(new JLabel(this.zug.eigeneVerspaetungFix + "", SwingConstants.CENTER));
		setVerspEigeneA(new JLabel("Eigene Verspätung: " + getZeit(this.zug.eigeneVerspaetung),SwingConstants.CENTER));
		nameA = new JLabel(this.zug.name, SwingConstants.CENTER);
		setVerspA(new JLabel("Verspätung: " + getZeit(this.zug.verspaetung),SwingConstants.CENTER));
		vonA = new JLabel(this.zug.von, SwingConstants.RIGHT);
		nachA = new JLabel(this.zug.nach, SwingConstants.LEFT);
		setGleisA(new JLabel(this.zug.gleis,SwingConstants.CENTER));
		// The first space-separated part of the name, for example "RE" from "RE 1234", is the key
		// the options use for visibility, the warning symbol and the note color.
		zugShort = this.zug.name.split(" ")[0];
		spacer = new JLabel(ARROW, SwingConstants.CENTER);
		spacer.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));
		spacer6 = new JLabel(ARROW, SwingConstants.CENTER);
		spacer6.setBorder(BorderFactory.createEmptyBorder(0, 7, 0, 7));
		alarm_button = new JButton(animations ? ICON_DISARMED : X_ICON_DISARMED);
		alarm_button.setDisabledIcon(animations ? ICON_DISABLED : X_ICON_DISABLED);
		alarm_button.setPreferredSize(new Dimension(30, 20));
		alarm_button.setFocusPainted(false);
		// Starts in the disarmed state; setAlarm or switchAlarm change it.
		alarm_button.setName("deaktiviert");
		alarm_button.setOpaque(false);
		alarm_button.addActionListener(new ActionListener() {			
			public void actionPerformed(ActionEvent e) {
				switchAlarm();
			}
		});
		addComponents();
		setComponentsLayout();
		registerPanel();
		// A negative delay lowers the warning level on both this tile and its grid twin; update
		// sets the level again on every call.
		if(zug.verspaetung < 0) {
			setWarningLevelHigh(false);
			getGridTrainPane().setWarningLevelHigh(false);
		}

		// A train hidden in the options is still built but stays invisible; createGleisB
		// re-applies this check on every build.
		if(mainPanel.mainUI.getOptions().isTrainInvisible(zugShort)) {
			setVisible(false);
		}
	}

	protected String getTrainName() {
		// In Swiss mode the displayed name is looked up through schweiz_xml; otherwise the train's
		// own name is used.
		return getMain().schweiz_mode ? getMain().schweiz_xml.getNameOf(getZug().name) : getZug().name;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof TrainPane))
			return false;
		final TrainPane other = (TrainPane) obj;
		if (zug == null) {
			if (other.getZug() != null)
				return false;
		} else if (!zug.equals(other.getZug()))
			return false;
		return true;
	}

	/**
	 * Setze manuelle Benachrichtigung für eingestellten zug-event
	 *
	 * @param eventname
	 * @param gleis
	 * @param durchfahrt
	 */
	public void setAlarm(final String eventname,final String gleis, final boolean durchfahrt) {
		// Arms the alarm. The button name and icon change, and a new AlarmWindowExtended carries
		// the event, track and pass-through flag that pushEvent compares later.
		alarm_button.setName("aktiviert");
		alarm_button.setIcon(animations ? ICON_ARMED : X_ICON_ARMED);
		alarm_window = new AlarmWindowExtended(this);
		alarm_window.setEventname(eventname);
		alarm_window.setDurchfahrt(durchfahrt);
		alarm_window.setGleis(gleis);
	}

	@Override
	public void setForeground(final Color fg) {
		// Only the direct child components are recolored; the panel's own foreground is left as it
		// is.
		for(final Component c : getComponents()) {
			c.setForeground(fg);
		}
	}

	/**
	 * Löschvorgang für Zug
	 */
	protected void abwinken2() {
		// Marks the tile as removing and tells the train, then starts removal on both the main
		// board and the grid, repainting each. Any exception is only reported on standard error.
		try{
			removes = true;
			zug.abwinken();
			mainPanel.startRemoving(this);
			mainPanel.repaint();
			gridpane.startRemoving(getGridTrainPane());
			gridpane.repaint();
		} catch(final Exception e) {
			System.err.println("catched trainpane abwinken2");
		}
	}

	/**
	 * Kopiere Zugnummer  in Zwischenablage
	 */
	@Override
	protected void copyToClipboard() {
		try{
			// Copies everything after the first word of the name, joined by single spaces: "RE
			// 1234" gives "1234", and a one-word name gives an empty string.
			final String[] tmp = zug.name.split(" ");
			String tmpString = "";
			for(int i = 1;i<tmp.length;i++) {
				if(i > 1) {tmpString += " ";}
				tmpString += tmp[i];
			}
			copy(tmpString);
		}catch(final ArrayIndexOutOfBoundsException e) {copy("Fehler bei Zugnummernermittlung");}	
	}

	/**
	 * Kopiere Zugblockade in Zwischenablage
	 */
	@Override
	protected void copyToClipboard_einfahrt() {
		copy("Zugeinfahrt blockiert! (meine Ausfahrt: " + zug.nach + "), Bitte um Räumung für " + zug.name);	
	}

	/**
	 * Kopiere Zugeinfahrt-Störung Zwischenablage
	 * @param einfahrt
	 */
	@Override
	protected void copyToClipboard_stoerung(final boolean einfahrt) {
		// Picks the text by direction: an entry fault names the origin, an exit fault names the
		// destination.
		copy(einfahrt ? ("Durch eine Störung kann ich keine Züge aus Richtung " + zug.von + " annehmen. Bitte um Geduld!") 
				: ("Durch eine Störung kann ich keine Züge in Richtung " + zug.nach + " weiterleiten. Bitte um Geduld!"));
	}

	/*
	 * Kopiere Zugeinfahrt-Störung-Ende in Zwischenablage
	 * @param einfahrt
	 */
	@Override
	protected void copyToClipboard_stoerungEnde(final boolean einfahrt) {
		// The direction flag does not change the text.
		copy("Störung behoben! Zuglauf wieder möglich.");	
	}

	/**
	 * Kopiere Alle Zugdaten in Zwischenablage
	 */
	@Override
	protected void copyToClipboardAll() {
		copy(zug.name + ", Von [" + zug.von + "] " + "nach [" + zug.nach + "]" + ", Verspätung " + zug.verspaetung + " Min.");
	}

	/**
	 * Kopiere Informationen zu fehlgeschlagener GWB-Weiche in Zwischenablage
	 */
	@Override
	protected void copyToClipboardGWB() {
		copy("Erbitte Linksfahrt für Zug: " + zug.name + " (meine Ausfahrt: " + zug.nach +")");
	}

	/**
	 * Schnittstelle für Zwischenhalt-Update
	 */
	protected void createGleisB() {
		// Builds the stop list without forcing, so it returns early when the cached plan size and
		// track are unchanged.
		createGleisB(false);
	}

	/**
	 * Generiere Anzeige für Zwischenhalt-Plan
	 * 
	 * @param override  Ansicht auch ohne Änderung neu aufbauen
	 */
	protected void createGleisB(final boolean override) {
		try{
			// With no plan yet, a background worker shows a wait icon and calls this method again
			// once the plan arrives.
			if(zug.plan == null) {
				startCreateGleisB_timer();
				return;
			}
			
			// Skips the rebuild when the plan size and current track match the last build; a
			// forced call rebuilds anyway.
			if(!override && zwischenhalt_size_cache == zug.plan.size() && zwischenhalt_firstname_cache.equals(zug.tmpGleis)) {
				return;
			}
			final int maxrows = getMain().getOptions().getMaxStops();
			boolean more = false;
			boolean next_stop = false;
			// A changed plan size means the train has moved on, so the first row shows the planned
			// stop rather than the current track.
			if(zwischenhalt_size_cache != zug.plan.size() ) {
				// Beim nächsten Halt den Zwischenhalt nicht mehr überschreiben
				next_stop  = true;
			}
			zwischenhalt_size_cache = zug.plan.size();
			zwischenhalt_firstname_cache = zug.tmpGleis;
			zwischenhalt_panel.removeAll();
			// Row count: the plan size if it lies between 1 and maxrows, one row for an empty
			// plan, and otherwise maxrows rows with the last one used as a summary.
			if((zug.plan.size() < maxrows  + 1) && (zug.plan.size() > 0)) {
				zwischenhalt_panel.setLayout(new GridLayout(zug.plan.size(), 1));
			} else if(zug.plan.size() == 0) {
				zwischenhalt_panel.setLayout(new GridLayout(1, 1));
			} else {
				zwischenhalt_panel.setLayout(new GridLayout(maxrows,1));
				more = true;
			}

			// Tile height grows with the stop count. Fewer than 3 stops give 47 px and exactly 3
			// give 60 px. After that each extra stop adds 15 px up to maxrows, for example 5 stops
			// give 60 + 2 * 15 = 90 px. Beyond maxrows the height stays at the maxrows value.
			if(zug.plan.size() < 3) {
				setPreferredSize(new Dimension(50, 47));
				setMaximumSize(new Dimension(2000, 47));
				setMinimumSize(new Dimension(2000, 47));
			} else if(zug.plan.size() == 3) {
				setPreferredSize(new Dimension(50, 60));
				setMaximumSize(new Dimension(2000, 60));
				setMinimumSize(new Dimension(2000, 60));
			} else if(zug.plan.size() <= maxrows) {
				setPreferredSize(new Dimension(50, 60 + (zug.plan.size() - 3) * 15));
				setMaximumSize(new Dimension(2000, 60 + (zug.plan.size() - 3) * 15));
				setMinimumSize(new Dimension(2000, 60 + (zug.plan.size() - 3) * 15));
			} else if(zug.plan.size() > maxrows) {
				setPreferredSize(new Dimension(50, 60 + (maxrows - 3) * 15));
				setMaximumSize(new Dimension(2000, 60 + (maxrows - 3) * 15));
				setMinimumSize(new Dimension(2000, 60 + (maxrows - 3) * 15));
			}
			zwischenhalt_panel.setOpaque(false);
			int i = 0;
			String tooltip = "<html><B>";
			for(final DecryptedTimeTableSingle plan : zug.plan) {
				// When the list overflows, the row at position maxrows becomes a summary and later
				// stops are left out. With 8 stops and maxrows 5, rows 1 to 4 show stops and row 5
				// reads "(4 weitere)", covering stops 5 to 8.
				if(++i >= maxrows && more) {
					if(more && i == (maxrows)) {
						final JPanel tmp = new JPanel();
						tmp.setLayout(new TableLayout(tbSize_zwischenhalt));
						final JLabel moreLabel = new JLabel("(" + (zug.plan.size() - maxrows + 1) + " weitere)", SwingConstants.CENTER);
						moreLabel.setFont(new Font("Sans Serif", Font.BOLD, 12));
						tmp.add(moreLabel,"0,0");
						final JLabel spacer_symbol = new JLabel(new ImageIcon("./src/plugin/images/icon_spacer.gif"), SwingConstants.RIGHT);
						spacer_symbol.setPreferredSize(new Dimension(30, 13));
						tmp.add(spacer_symbol,"1,0");
						tmp.setOpaque(false);
						zwischenhalt_panel.add(tmp);
					}
				} else {
					final JPanel tmp = new JPanel();
					tmp.setLayout(new TableLayout(tbSize_zwischenhalt));
					JLabel tmpLabel = null;
					try{
						if(zug.tmpGleis != null) {
							// Only the first row can differ, and only when the current track is
							// non-empty and the plan size is unchanged. It then shows the planned
							// stop if that equals the current track, and otherwise the current
							// track with the planned stop struck through. Every other row shows
							// plan.plan.
							tmpLabel = plan
									.plan
									.equals(!zug.tmpGleis.equals("") && i <= 1 && !next_stop ? zug.tmpGleis : plan.gleis
											) ? new JLabel(plan.plan,
													SwingConstants.CENTER)
													: !zug.tmpGleis.equals("")
													&& i <= 1 && !next_stop ? new JLabel(
													"<html>"
															+ zug.tmpGleis
															+ " (<s>"
															+ plan.plan + "</s>)</html>",

															SwingConstants.CENTER)
															: new JLabel(plan.plan,
																	SwingConstants.CENTER);
						}
						else {
							// A null current track gives a grey placeholder row with no symbol and
							// no border.
							tmpLabel = new JLabel("Keine weiteren Stationen",
									SwingConstants.CENTER);
							tmpLabel.setForeground(Color.LIGHT_GRAY);
						}
						tmpLabel.setMaximumSize(new Dimension(2000, 13));
						final JPanel tmpLabelBox = new JPanel();
						tmpLabelBox.setLayout(new BoxLayout(tmpLabelBox, BoxLayout.LINE_AXIS));

						final JPanel tmpLabelBox2 = new JPanel();
						tmpLabelBox2.setLayout(new BoxLayout(tmpLabelBox2, BoxLayout.PAGE_AXIS));
						tmpLabelBox2.add(tmpLabel);
						tmpLabelBox2.setOpaque(false);
						// A single stop gets one extra pixel of top padding.
						tmpLabelBox2.setBorder(BorderFactory.createEmptyBorder(zug.plan.size() == 1 ? 2 : 1, 0, 0, 0));
						tmpLabelBox.add(tmpLabelBox2);
						tmpLabelBox.setOpaque(false);
						tmp.add(tmpLabelBox,"0,0");
						if(zug.tmpGleis != null) {
							final JLabel symbol = new JLabel(plan.getSymbol(animations), SwingConstants.RIGHT);
							symbol.setPreferredSize(new Dimension(30, 13));
							tmp.add(symbol,"1,0");
						}
						zwischenhalt_panel.add(tmp);
						tmp.setOpaque(false);

						tmpLabel.setFont(i == 1 ? new Font("Sans Serif", Font.BOLD, 12) : new Font("Sans Serif", Font.BOLD, 12));
						if(zug.tmpGleis != null) {
							tmpLabel.setBorder(BorderFactory.createMatteBorder(1, 1, 1, 0, Color.BLACK));
						}
						tmpLabel.setBackground(Color.WHITE);
						tmpLabel.setOpaque(zug.tmpGleis != null);
						tmpLabel.setMaximumSize(new Dimension(2000, 13));
						tmpLabel.setMinimumSize(new Dimension(1, 13));
					} catch(final NullPointerException e){
						e.printStackTrace();
					}
				}
				// The tooltip lists every stop, including those left out of the rows, and shows
				// the track plus "*" where it differs from the plan. It is attached only when the
				// list overflows.
				tooltip += "<p>";
				tooltip += (plan.plan.equals(plan.gleis) ? plan.plan : (plan.gleis + "*"));
				tooltip += "</p>";
				tooltip += "\n\r";
			}
			tooltip += "</B></html>";
			// Without overflow the tooltip is cleared, so an earlier one does not linger.
			zwischenhalt_panel.setToolTipText(more ? tooltip : null);
		} catch(final Exception e) {
			// Errors are printed and the method goes on, so the panel is still revalidated and the
			// visibility check still runs.
			if(zug == null) {
				System.err.println("Zug nicht mehr vorhanden, TrainPane Gleisupdate");
			}
			e.printStackTrace();
		}
		zwischenhalt_panel.revalidate();
		zwischenhalt_panel.repaint();

		// Re-applies the per-train visibility option after every build.
		setVisible(!mainPanel.mainUI.getOptions().isTrainInvisible(zugShort));
	}

	/**
	 * Setze Notiztext
	 *
	 * @param note
	 */
	protected void fireNote(final String note) {
		notizB.setText(note);
	}

	protected Component getAlternativePane() {
		return getGridTrainPane();
	}

	/**
	 * Getter für Alternativanzeige
	 */
	protected JLabel getGleisA() {
		return gleisA;
	}

	protected GridPane getGridpane() {
		return gridpane;
	}

	/**
	 * Another name for getGridTrainPane, as is getAlternativePane.
	 */
	protected TrainButtonPane getGridPane() {
		return getGridTrainPane();
	}

	protected TrainButtonPane getGridTrainPane() {
		return gridTrainPane;
	}

	protected MainUI getMain() {
		return mainPanel.mainUI;
	}

	/**
	 * Getter für Zugnamen groß
	 */
	protected JPanel getNameB() {
		return nameB;
	}

	/**
	 * Getter für Verspätung groß
	 */
	protected JLabel getVerspA() {
		return verspA;
	}

	/**
	 * Getter für Verspätung klein
	 */
	protected JLabel getVerspB() {
		return verspB;
	}

	protected JLabel getVerspEigeneA() {
		return verspEigeneA;
	}

	protected JLabel getVerspEigeneB() {
		return verspEigeneB;
	}
	protected JLabel getVerspEigeneBFix() {
		return verspEigeneBfix;
	}
	/**
	 * Formatiere Verspätung (Minuten) als Stunden:Minuten für Alternativanzeige
	 */
	protected String getZeit(final int verspaetung) {
		// Formats minutes as hours:minutes: 75 gives "01:15", 0 gives "(00:00)" and -75 gives
		// "-(01:15)".
		return verspaetung <= 0 ?  (verspaetung < 0) ? 
				("-(" + stunden(verspaetung) + ":" + minuten(verspaetung) + ")") 
				: ("(" + stunden(verspaetung) + ":" + minuten(verspaetung) + ")") 
		: stunden(verspaetung) + ":" + minuten(verspaetung);
	}

	@Override
	protected Train getZug() {
		return zug;
	}

	protected boolean isRemoving() {
		return removes;
	}

	@Override
	protected void leftclick() {
		// The info window opens only once the train's plan has arrived.
		if(getZug().plan != null) {
			new InfoWindow(this);	
		}
	}

	/**
	 * Registriere Panel-Instanz für Update
	 */
	protected void registerPanel() {
		zug.setTrainPanel(this);
	}

	@Override
	protected void removeFromAll() {
		System.err.println("Zug " + getZug().name + " manuell überall gelöscht");
		// Removes the train from the panel returned by getAllpanel of the train's UI, beyond this
		// board.
		getZug().getUi().getAllpanel().remove(getZug());
	}

	/**
	 * Wann soll der Zug gegebenenfalls entfernt werden
	 * 
	 * @param eventName
	 */
	protected boolean removesOnEvent(final String eventName) {
		// Every event name yields true here.
		return true;
	}

	protected void setAnimationsEnabled(final boolean b) {
		// Swaps every icon to its animated or X variant, keeping the alarm icon in step with the
		// armed state.
		animations = b;
		if(alarm_button.getName().equals("aktiviert")) {
			alarm_button.setIcon(animations ? ICON_ARMED : X_ICON_ARMED);
		} else if(alarm_button.getName().equals("deaktiviert")) {
			alarm_button.setIcon(animations ? ICON_DISARMED : X_ICON_DISARMED);
		}

		hält.setIcon(animations ? ICON_HALT : X_ICON_HALT);
		hält_warning.setIcon(animations ? ICON_HALT_ROT : X_ICON_HALT_ROT);

		if(warning_icon != null)warning_icon.setIcon(animations ? VORRANG : X_VORRANG);

		// A forced rebuild gives the stop list symbols from plan.getSymbol for the new setting,
		// and keeps the size cache so the first row still shows the current track.
		createGleisB(true);
	}

	protected void setGleisA(final JLabel gleisA) {
		this.gleisA = gleisA;
	}
	protected void setGridTrainPane(final TrainButtonPane gridTrainPane) {
		this.gridTrainPane = gridTrainPane;
	}

	protected void setSymbol(String symbolName) {
		// Unknown names fall back to the empty card.
		if(!symbolName.equals(LEER) && !symbolName.equals(RESERVE) && !symbolName.equals(WARNING)) {
			symbolName = LEER;
		}
		cards_symbols.show(symbol_panel, symbolName);
	}

	protected void setNameB(final JPanel content) {
		// Replaces the first child of nameB, which is the name label unless it was replaced
		// before, with the given content in cell 0,0.
		nameB.remove(0); 
		nameB.add(content,"0,0");
		nameB.revalidate();
		nameB.repaint();
	}

	protected void setTrainArrivedNow() {
		setTrainArrivedNow(true);
	}

	/**
	 * Zug eingetroffen, Anzeige im Panel aktualisieren
	 */
	protected void setTrainArrivedNow(final boolean with_timer) {
		// With the timer, the label turns light red and counts seconds from "0". Without it, the
		// label turns full red and stays empty until the timer clears it.
		eingetroffen_label.setText("");
		eingetroffen_label.setOpaque(true);
		eingetroffen_label.setForeground(new Color(100, 100, 100));
		eingetroffen_label.setBackground(with_timer ? new Color(252, 162, 162) : Color.RED);
		if(with_timer) {
			eingetroffen_label.setText("0");
			startArrivedTimer(true);
		} else {
			startArrivedTimer(false);
		}
	}

	protected void setVerspA(final JLabel verspA) {
		this.verspA = verspA;
	}

	protected void setVerspB(final JLabel verspB) {
		this.verspB = verspB;
	}

	protected void setVerspEigeneA(final JLabel verspEigeneA) {
		this.verspEigeneA = verspEigeneA;
	}

	protected void setVerspEigeneB(final JLabel verspEigeneB) {
		this.verspEigeneB = verspEigeneB;
	}

	protected void setVerspEigeneBFix(final JLabel verspEigeneBfix) {
		this.verspEigeneBfix = verspEigeneBfix;
	}

	protected void showAlarm() {
		// Fires only while the alarm is armed.
		if(alarm_button.getName().equals("aktiviert")) {
			fire();
		}
	}

	/**
	 * Anzeige des Hält-Symbols toggeln
	 *
	 * @param b
	 */
	protected void showHalt(final boolean b) {
		hält_panel.setVisible(b);	
		nameB.revalidate();
		nameB.repaint();
	}

	/**
	 * Anzeige im Hält-Symbol "Weiter" oder "Halt"
	 * 
	 * @param b
	 */
	protected void setHältRed(final boolean b) {
		// false shows the HALT card and true shows the WEITER card.
		if(b == false) { //Zug hält!
			cards.show(hält_panel, "HALT");
		} else {
			cards.show(hält_panel, "WEITER");
		}
	}

	@Override
	protected void showPopUpMenu(final int x, final int y, final Component t, final Train zug) {
		// The third item of the popup menu is retitled with the train's name before the menu is
		// shown.
		final JMenuItem zugname = (JMenuItem) menu.getComponent(2);
		zugname.setText(" Folgende Daten von " + zug.name +" kopieren");
		menu.show(t, x, y);
	}

	/**
	 * Logik für Benachrichtigung
	 */
	protected void switchAlarm() {
		final AlarmChoice alarm_choice_window;
		// Disarmed and not yet visible: arms the alarm with a plain AlarmWindow. Disarmed and
		// visible: opens an AlarmChoice at the button's position, queued on the event thread.
		// Armed: disarms and keeps alarm_window.
		if(alarm_button.getName().equals("deaktiviert") && !getZug().sichtbar) { //Zug steht im Plan aber nicht auf dem Gleis
			alarm_button.setName("aktiviert");
			alarm_button.setIcon(animations ? ICON_ARMED : X_ICON_ARMED);
			alarm_window = new AlarmWindow(this);

		} else if(alarm_button.getName().equals("deaktiviert") && getZug().sichtbar) { //Zug steht auf dem Gleis
			alarm_choice_window = new AlarmChoice(this);

			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					alarm_choice_window.show(TrainPane.this, alarm_button.getLocation().x, alarm_button.getLocation().y);
				}
			});
		} else if(alarm_button.getName().equals("aktiviert")) { //Aktiviert -> deaktivieren
			alarm_button.setName("deaktiviert");
			alarm_button.setIcon(animations ? ICON_DISARMED : X_ICON_DISARMED);
		}
	}

	/**
	 * Symbol und Notizfarbe anhand Verspätung und Optionen setzen
	 *
	 * @param verspaetung
	 */
	protected void checkSymbolsAndColor(final int verspaetung) {
		// A negative delay shows the reserve clock. Otherwise the warning symbol appears when the
		// options enable it for the train's prefix, and no symbol appears when they don't.
		if(verspaetung < 0) {
			setSymbol(RESERVE);
		} else if(getMain().getOptions().isTrainEnabled(zugShort)) {
			setSymbol(WARNING);
		} else {
			setSymbol(LEER);
		}
		// The color index from the options is looked up in MarkerColors. It is applied only when
		// the train has no marker color, or when it still has MarkerColors.Keine and that
		// one differs, so a color set by hand is kept.
		final int optionscolor = getMain().getOptions().getTrainColor(zugShort);
		if(getZug() != null && getZug().marker_color != null && optionscolor != getZug().marker_color.ordinal()
				&& getZug().marker_color == MarkerColors.Keine) {
			getZug().setNotecolorEverywhere(MarkerColors.values()[optionscolor]);
		} else if(getZug() != null && getZug().marker_color == null) {
			getZug().setNotecolorEverywhere(MarkerColors.values()[optionscolor]);
		}
	}

	/**
	 * Aktualisiere Information in Anzeige
	 * 
	 * @param verspaetung  Verspätung
	 * @param gleis        Gleis
	 * @param plangleis    Schienennummer laut Fahrplan
	 * @param sichtbar     Sichtbarkeit des Zuges (auf der Strecke)
	 * @param eigeneVerspaetung  berechnete Verspätung
	 * @param eigeneVerspaetungFix  berechnete Verspätung (harter Modus)
	 * @param amgleis
	 */
	protected void update(final int verspaetung, final String gleis, final String plangleis, final boolean sichtbar
			, final int eigeneVerspaetung, final int eigeneVerspaetungFix, final boolean amgleis) {
		// The train is removed when it is no longer visible or when the reported track differs
		// from the one shown so far; the labels below are still updated in the same call.
		if(!sichtbar || (gleis!= null && (!gleis.equals(getGleisA().getText())))) {
			abwinken2();
		}
		getVerspA().setText("Verspätung: " + getZeit(verspaetung));
		checkSymbolsAndColor(verspaetung);
		getVerspB().setText("" + verspaetung);
		getVerspEigeneB().setText("" + eigeneVerspaetung);
		getVerspEigeneBFix().setText("" + eigeneVerspaetungFix);
		getVerspEigeneA().setText("Eigene Verspätung:" + getZeit(eigeneVerspaetung));
		getGleisA().setText(gleis);
		createGleisB();
		// A delay of zero or more raises the warning level on both tiles, and a negative delay
		// lowers it.
		setWarningLevelHigh(verspaetung >= 0);
		getGridTrainPane().setWarningLevelHigh(verspaetung >= 0);
		if(sichtbar) {
			// Once the train is on the line the alarm button is disabled, and nothing in this
			// class enables it again.
			alarm_button.setEnabled(false) ;
		}
		revalidate();
		repaint();
	}

	protected void updateName() {
		// Always looks the name up through schweiz_xml, whereas getTrainName checks the mode
		// first.
		nameB_label.setText(getMain().schweiz_xml.getNameOf(getZug().name));
	}

	/**
	 * Standard-Layout und Komponenten des Zugpanels
	 */
	private void addComponents() {
		final JLabel spacer1 = new JLabel(ARROW, SwingConstants.CENTER);
		final JLabel spacer2 = new JLabel(ARROW, SwingConstants.CENTER);
		// Needs symbol_panel and its cards, which the constructor creates before calling this
		// method.
		checkSymbolsAndColor(getZug().verspaetung);
		pane.add(nameB,"1,0");
		pane.add(symbol_panel,"2,0");
		pane.add(getVerspB(),"8,0");

		pane.add(vonB,"3,0");
		pane.add(spacer,"4,0");
		pane.add(nachB,"7,0");
		pane.add(spacer6,"6,0");
		final JLabel spacer = new JLabel("");
		spacer.setOpaque(false);
		spacer.setMinimumSize(new Dimension(5, 10));
		spacer.setPreferredSize(new Dimension(5, 10));
		spacer.setMaximumSize(new Dimension(5, 2000));
		pane.add(spacer,"0,0");
		// Narrow vertical label in column 0 of the tile, used by the arrival display and its
		// timer.
		eingetroffen_label = new VerticalLabel("", VerticalLabel.BELOW);
		eingetroffen_label.setOpaque(false);
		eingetroffen_label.setMinimumSize(new Dimension(10, 10));
		eingetroffen_label.setPreferredSize(new Dimension(10, 10));
		eingetroffen_label.setMaximumSize(new Dimension(10, 2000));
		add(eingetroffen_label,"0,0");
		zwischenhalt_panel = new JPanel();
		// zwischenhalt_panel must exist before createGleisB fills it.
		createGleisB();
		pane.add(zwischenhalt_panel,"5,0");
		JPanel verspEigeneBstretcher = new JPanel();
		verspEigeneBstretcher.setLayout(new BoxLayout(verspEigeneBstretcher, BoxLayout.LINE_AXIS));
		verspEigeneBstretcher.add(Box.createHorizontalGlue());
		versp_eigene_panel = new JPanel();
		versp_eigene_card = new CardLayout();
		versp_eigene_panel.setLayout(versp_eigene_card);
		versp_eigene_panel.setOpaque(false);
		versp_eigene_panel.add(getVerspEigeneB(), "NORMAL");
		versp_eigene_panel.add(getVerspEigeneBFix(), "HART");

		// Shows the hard-mode own delay when that option is on; updateAnzeigeHardMode repeats this
		// after the option changes.
		versp_eigene_card.show(versp_eigene_panel, getMain().getOptions().isHardModeEnabled() ? "HART" : "NORMAL");


		verspEigeneBstretcher.add(versp_eigene_panel);
		verspEigeneBstretcher.add(Box.createHorizontalGlue());
		verspEigeneBstretcher.setOpaque(false);
		pane.add(verspEigeneBstretcher,"9,0");
		
		// Name and delay are each inserted at index 0 of the grid twin, so the delay ends up above
		// the name, with the origin, track and destination row below them.
		setGridTrainPane(new TrainButtonPane(zug, this));
		getGridTrainPane().setLayout(new GridLayout(4, 1));
		getGridTrainPane().add(nameA,0);
		getGridTrainPane().add(getVerspA(),0);
		alternativeBoxPane.setOpaque(false);
		alternativeBoxPane.add(vonA);
		alternativeBoxPane.add(spacer1);
		alternativeBoxPane.add(getGleisA());
		alternativeBoxPane.add(spacer2);
		alternativeBoxPane.add(nachA);
		getGridTrainPane().add(alternativeBoxPane);
		textFieldPane.add(hiddenField,"0,0");
		textFieldPane.add(notizB,"1,0");
		textFieldPane.setOpaque(false);
		paneHorizontal.add(pane,"0,0");
		paneHorizontal.add(textFieldPane, "0,1");
		textFieldPane.setPreferredSize(new Dimension(3000, 14));
		add(paneHorizontal,"1,0");
		add(alarm_button,"2,0");

		// A train that is already visible when the tile is built gets its alarm disabled.
		if(zug.sichtbar) {
			alarm_button.setEnabled(false);
		}
	}

	@Override
	protected void setNoteColor(final MarkerColors color) {
		getZug().setNotecolorEverywhere(color);
	}
	
	protected void updateAnzeigeHardMode() {
		versp_eigene_card.show(versp_eigene_panel, getMain().getOptions().isHardModeEnabled() ? "HART" : "NORMAL");
	}

	/**
	 * Generische Methode für Kopiervorgang in Zwischenablage
	 * @param string
	 */
	private void copy(final String string) {
		try{                        
			// Without a display the clipboard is unavailable, and the HeadlessException is
			// reported instead.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(string), null);
		} catch (final HeadlessException e) {
			System.err.println("Konnte nicht kopiert werden");
		}
	}

	/**
	 *  Auslöser für Benachrichtigung in einem neuen Fenster
	 */
	private void fire() {
		// Shows the alarm window on the event thread; because the button is armed, the following
		// switchAlarm then disarms it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				alarm_window.showNow();
			}
		});
		switchAlarm();
	}

	/**
	 * Berechne den Minutenanteil der Verspätung
	 * 
	 * @param zeit   Verspätung
	 * @return       Minuten (modulo 60), zweistellig
	 */
	private String minuten(final int zeit) {
		// Minutes of the absolute delay, padded to two digits: 125 gives "05".
		String tmp = zeit < 0 ? ((0-zeit)%60)+"" : zeit%60+"" ;
		if(tmp.length() == 1) {
			tmp = "0" + tmp;
		}
		return tmp;
	}

	/**
	 * Komponenten-Layout (Farbe, Border)
	 */
	private void setComponentsLayout() {
		final Font font = new Font("Sans Serif", Font.BOLD, 14);
		final Font bigfont = new Font("Sans Serif", Font.BOLD, 14);
		nameA.setFont(bigfont);
		getVerspA().setFont(font);
		vonA.setFont(font);
		nachA.setFont(font);
		getGleisA().setFont(font);
		nachB.setFont(bigfont);		
		nameB.setOpaque(false);
		nameB.getComponents()[0].setFont(font);
		getVerspB().setFont(font);
		vonB.setFont(font);
		getVerspEigeneB().setFont(font);
		getVerspEigeneBFix().setFont(font);
		getGridTrainPane().setPreferredSize(new Dimension(50, 20));
		getGridTrainPane().setMaximumSize(new Dimension(2000, 20));
		// A missing marker color is set to Keine before its background is read.
		if(getZug().marker_color == null) {
			getZug().marker_color = MarkerColors.Keine;
		}
		notizB.setBackground(getZug().marker_color.getBackground());
	}

	private void startArrivedTimer(final boolean showlabel) {
		// Any running timer is stopped first so that two timers never count at once.
		if(arrivedTimer != null) {
			arrivedTimer.stop();
		}
		arrivedTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(final ActionEvent evt) {
				eingetroffen_vor_sekunden++;
				// With the label, the seconds are shown up to the option's limit, and then the
				// label is cleared and the timer stops. A limit of 30 shows 1 to 30 and clears on
				// the 31st tick. Without the label nothing is shown until the limit is passed, and
				// then the label is cleared in the same way.
				if(eingetroffen_vor_sekunden <= mainPanel.mainUI.getOptions().getEingetroffenSek() && showlabel) {
					eingetroffen_label.setText(eingetroffen_vor_sekunden+"");
				}
				else if(eingetroffen_vor_sekunden > mainPanel.mainUI.getOptions().getEingetroffenSek() || showlabel) {
					eingetroffen_label.setText("");
					eingetroffen_label.setOpaque(false);
					arrivedTimer.stop();
					arrivedTimer = null;	
				}
			}
		});
		eingetroffen_vor_sekunden = 0;
		arrivedTimer.start();
	}

	private void startCreateGleisB_timer() {
		final SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean, Void>() {
			@Override
			protected Boolean doInBackground() {
				try{
					// The wait icon is put in place on the event thread; only the waiting runs here.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							zwischenhalt_panel.removeAll();
							zwischenhalt_panel.setLayout(new GridLayout(1, 1));
							final JLabel loading = new JLabel(new ImageIcon("./src/plugin/images/wait.gif"));
							zwischenhalt_panel.add(loading);
							zwischenhalt_panel.revalidate();
							zwischenhalt_panel.repaint();
						}
					});
					while(zug.plan == null) {Thread.sleep(2000);}
				} catch (final InterruptedException e) {
					e.printStackTrace();
				}
				return true;
			}
			@Override
			protected void done() {
				createGleisB();
			}
		};
		worker.execute();
	}

	@Override
	public void repaint() {
		super.repaint();
	}
	/**
	 * Verspätung in Stunden, gefiltert als String
	 */
	private String stunden(final int zeit) {
		// Whole hours of the absolute delay, padded to two digits when single-digit: 125 gives
		// "02" and 600 gives "10".
		String tmp = (Math.abs(zeit)/60) + "";
		if(((Math.abs(zeit)/60)+"").length() == 1) {
			tmp = "0" + tmp;
		}
		return tmp;
	}

	/**
	 * Prüfe Zug-Event auf eingestellte Benachrichtigung
	 *
	 * @param eventName  Name
	 * @param zd    Zug
	 */
	public void pushEvent(final String eventName, final PluginClient.ZugDetails zd) {
		final Train temptrain = getZug();
		// An armed alarm fires only for a visible train whose event name matches the alarm's, and
		// only when the alarm's track matches the current track. On arrival both values of the
		// pass-through flag lead to the same steps: disarm first, then show the window on the
		// event thread.
		if(eventName.equals("ankunft") && alarm_button.getName().equals("aktiviert") && temptrain.sichtbar && (alarm_window.getEventname().equals(eventName))) { //Ankunft
			if(alarm_window.getAlarmGleis().equals(temptrain.tmpGleis) && !alarm_window.isDurchfahrt()) { //Stop and notify
				switchAlarm();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						alarm_window.showNow();
					}
				});
			} else if(alarm_window.getAlarmGleis().equals(temptrain.tmpGleis) && alarm_window.isDurchfahrt()) { //Stop and notify			
				switchAlarm();
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						alarm_window.showNow();
					}
				});
			}
		} else if(eventName.equals("abfahrt")  && alarm_button.getName().equals("aktiviert") && temptrain.sichtbar && (alarm_window.getEventname().equals(eventName))
				&& alarm_window.getAlarmGleis().equals(temptrain.tmpGleis )) { //Stop and notify
			switchAlarm();
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					alarm_window.showNow();
				}
			});
		}
	}
}
