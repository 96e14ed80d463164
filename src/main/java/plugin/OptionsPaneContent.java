/*
 * Builds a settings panel whose controls take their starting state from an OptionsManager and
 * write changes straight back into it. The constructor lays out two panels side by side. The
 * fixed-width left panel holds paired an/aus or leicht/normal radio buttons, two bounded spinners
 * and a button that opens system information. The right panel lists one row per train category
 * from the manager's priority map inside a scroll pane. The manager passed to the constructor is
 * the only shared state: listeners write to it, and refresh() reads its category map again to
 * rebuild the sorted rows.
 */
package plugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

/**
 * Swing panel for the options controls. There is no separate save step, because each listener
 * writes its control's value into the manager directly.
 */
public class OptionsPaneContent extends javax.swing.JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Each group makes its an/aus pair exclusive. Only the "an" button has a listener, and it
	 * writes isSelected(), so the "aus" button matters only as the inverse selection the group
	 * enforces.
	 */
	private final ButtonGroup animationen = new ButtonGroup();
	private final ButtonGroup sound = new ButtonGroup();
	/**
	 * Shared settings store. The constructor reads it for initial values, the listeners write to
	 * it, and refresh() reads its category map again.
	 */
	private OptionsManager options;

	private JSpinner zwischenhalt_spinner;
	private JSpinner minuten_spinner;
	private JRadioButton sound_enabled;
	private JRadioButton animations_enabled;
	/**
	 * Map from category code to flag, as last read from the manager; each entry becomes one
	 * OptionsTrainSingle row.
	 */
	private HashMap<String, Boolean> gattungen_vorrang;
	/**
	 * Sizes for the right panel's TableLayout: one FILL column and four rows. Row 2, which holds
	 * the scrolled list, is the only FILL row, so it takes all leftover height; rows 0, 1 and 3
	 * hold the header, the separator and the legend.
	 */
	private double tbSize2[][] = {{TableLayout.FILL},{TableLayout.MINIMUM, TableLayout.MINIMUM, TableLayout.FILL, TableLayout.MINIMUM}}; 
	/**
	 * Kept as a field, together with scrollPane, so refresh() can empty and refill the list and
	 * restore the scroll position.
	 */
	private JPanel gattungen_pane;
	private JScrollPane scrollPane;

	private JRadioButton wecker_an;
	private final ButtonGroup wecker = new ButtonGroup();
	private final ButtonGroup verspaetungGroup = new ButtonGroup();
	/**
	 * Kept as a field because its own listener reads it and stores the inverse of its selection as
	 * hard mode.
	 */
	private JRadioButton rdbtnLeicht;

		

	/**
	 * Reads every initial value from the manager, builds both panels and attaches listeners.
	 * Construction fails if a spinner's starting value lies outside its range.
	 */
	protected OptionsPaneContent(OptionsManager options) {
		this.options = options;
		
		// In the outer grid, column 0 has a 384-pixel minimum width and weight 0, while column 1
		// has weight 1, so any extra width goes to the category list on the right.
		GridBagLayout gridBagLayout = new GridBagLayout();
		gridBagLayout.columnWidths = new int[]{384, 0, 0};
		gridBagLayout.rowHeights = new int[]{322, 0};
		gridBagLayout.columnWeights = new double[]{0.0, 1.0, Double.MIN_VALUE};
		gridBagLayout.rowWeights = new double[]{0.0, Double.MIN_VALUE};
		setLayout(gridBagLayout);
		JPanel toppanel = new JPanel();
		// The outer empty border spaces the two panels apart, the 2-pixel black line frames this
		// panel, and the inner empty border pads the controls inside the frame.
		toppanel.setBorder(new CompoundBorder(new EmptyBorder(2, 5, 2, 5), new CompoundBorder(new LineBorder(new Color(0, 0, 0), 2),new EmptyBorder(5, 10, 5, 5))));
		GridBagConstraints gbc_toppanel = new GridBagConstraints();
		// With NORTH anchor and HORIZONTAL fill, the panel keeps its preferred height at the top
		// of the cell while stretching to the column width.
		gbc_toppanel.anchor = GridBagConstraints.NORTH;
		gbc_toppanel.insets = new Insets(0, 0, 0, 5);
		gbc_toppanel.fill = GridBagConstraints.HORIZONTAL;
		gbc_toppanel.gridx = 0;
		gbc_toppanel.gridy = 0;
		add(toppanel, gbc_toppanel);
		GridBagLayout gbl_toppanel = new GridBagLayout();
		gbl_toppanel.columnWidths = new int[]{222, 0, 0, 0};
		gbl_toppanel.rowHeights = new int[]{21, 31, -8, 0, 26, 15, 28, 120, 0};
		gbl_toppanel.columnWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_toppanel.rowWeights = new double[]{0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		toppanel.setLayout(gbl_toppanel);
		
		JLabel lblNewLabel = new JLabel("Animationen");
		lblNewLabel.setHorizontalAlignment(SwingConstants.LEFT);
		GridBagConstraints gbc_lblNewLabel = new GridBagConstraints();
		gbc_lblNewLabel.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel.gridx = 0;
		gbc_lblNewLabel.gridy = 0;
		toppanel.add(lblNewLabel, gbc_lblNewLabel);
				
			animations_enabled = new JRadioButton("an");
			animationen.add(animations_enabled);
			animations_enabled.setFocusPainted(false);
			// The initial selection is set before the listener is attached, so this call does not
			// write to the manager.
			animations_enabled.setSelected(options.isAnimationEnabled());
			GridBagConstraints gbc_rdbtnAn = new GridBagConstraints();
			gbc_rdbtnAn.anchor = GridBagConstraints.WEST;
			gbc_rdbtnAn.insets = new Insets(0, 0, 5, 5);
			gbc_rdbtnAn.gridx = 1;
			gbc_rdbtnAn.gridy = 0;
			toppanel.add(animations_enabled, gbc_rdbtnAn);
			animations_enabled.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Reads the button's current selection, so any change of the button's state that
					// triggers it stores the present state.
					OptionsPaneContent.this.options.setAnimationEnabled(animations_enabled.isSelected());
				}});
				
	
			JRadioButton rdbtnAus = new JRadioButton("aus");
			// The aus button only mirrors the inverse of the manager's flag and has no listener of
			// its own.
			rdbtnAus.setSelected(!options.isAnimationEnabled());
			animationen.add(rdbtnAus);
			rdbtnAus.setFocusPainted(false);
			GridBagConstraints gbc_rdbtnAus = new GridBagConstraints();
			gbc_rdbtnAus.anchor = GridBagConstraints.WEST;
			gbc_rdbtnAus.insets = new Insets(0, 0, 5, 0);
			gbc_rdbtnAus.gridx = 2;
			gbc_rdbtnAus.gridy = 0;
			toppanel.add(rdbtnAus, gbc_rdbtnAus);
				
		JLabel lblSound = new JLabel("Sound");
		lblSound.setHorizontalAlignment(SwingConstants.LEFT);
		
		GridBagConstraints gbc_lblSound = new GridBagConstraints();
		gbc_lblSound.insets = new Insets(0, 0, 5, 5);
		gbc_lblSound.anchor = GridBagConstraints.WEST;
		gbc_lblSound.gridx = 0;
		gbc_lblSound.gridy = 1;
		toppanel.add(lblSound, gbc_lblSound);
				
			sound_enabled = new JRadioButton("an");
			sound.add(sound_enabled);
			sound_enabled.setFocusPainted(false);
			sound_enabled.setSelected(options.isSoundEnabled());
			GridBagConstraints gbc_sound_enabled = new GridBagConstraints();
			gbc_sound_enabled.anchor = GridBagConstraints.WEST;
			gbc_sound_enabled.insets = new Insets(0, 0, 5, 5);
			gbc_sound_enabled.gridx = 1;
			gbc_sound_enabled.gridy = 1;
			toppanel.add(sound_enabled, gbc_sound_enabled);
			sound_enabled.addChangeListener(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					OptionsPaneContent.this.options.setSoundEnabled(sound_enabled.isSelected());
				}});

			JRadioButton rdbtnSoundAus = new JRadioButton("aus");
			sound.add(rdbtnSoundAus);
			rdbtnSoundAus.setSelected(!options.isSoundEnabled());
			rdbtnSoundAus.setFocusPainted(false);
			GridBagConstraints gbc_rdbtnSoundAus = new GridBagConstraints();
			gbc_rdbtnSoundAus.anchor = GridBagConstraints.WEST;
			gbc_rdbtnSoundAus.insets = new Insets(0, 0, 5, 0);
			gbc_rdbtnSoundAus.gridx = 2;
			gbc_rdbtnSoundAus.gridy = 1;
			toppanel.add(rdbtnSoundAus, gbc_rdbtnSoundAus);
		JSeparator separator = new JSeparator();
		GridBagConstraints gbc_separator = new GridBagConstraints();
		gbc_separator.insets = new Insets(0, 0, 5, 5);
		gbc_separator.gridx = 0;
		gbc_separator.gridy = 2;
		toppanel.add(separator, gbc_separator);
		JLabel lblAnzahlDerSichtbaren = new JLabel("Anzahl der sichtbaren Zwischenhalte");
		GridBagConstraints gbc_lblAnzahlDerSichtbaren = new GridBagConstraints();
		gbc_lblAnzahlDerSichtbaren.anchor = GridBagConstraints.WEST;
		gbc_lblAnzahlDerSichtbaren.insets = new Insets(0, 0, 5, 5);
		gbc_lblAnzahlDerSichtbaren.gridx = 0;
		gbc_lblAnzahlDerSichtbaren.gridy = 3;
		toppanel.add(lblAnzahlDerSichtbaren, gbc_lblAnzahlDerSichtbaren);
		
		zwischenhalt_spinner = new JSpinner();
		// The listener is attached before setModel; installing the model fires no change, so only
		// later value changes reach setMaxStops.
		zwischenhalt_spinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// The cast holds because a SpinnerNumberModel built from int arguments stores
				// Integer values.
				OptionsPaneContent.this.options.setMaxStops((Integer)zwischenhalt_spinner.getValue());
			}
		});
		// SpinnerNumberModel throws IllegalArgumentException unless 3 <= getMaxStops() <= 7. A
		// stored 5 starts the spinner at 5 and steps by 1 between 3 and 7.
		zwischenhalt_spinner.setModel(new SpinnerNumberModel(options.getMaxStops(), 3, 7, 1));
		GridBagConstraints gbc_zwischenhalt_spinner = new GridBagConstraints();
		gbc_zwischenhalt_spinner.fill = GridBagConstraints.HORIZONTAL;
		gbc_zwischenhalt_spinner.insets = new Insets(0, 0, 5, 5);
		gbc_zwischenhalt_spinner.gridx = 1;
		gbc_zwischenhalt_spinner.gridy = 3;
		toppanel.add(zwischenhalt_spinner, gbc_zwischenhalt_spinner);
		JLabel lblZwischenhalte = new JLabel("Zwischenhalte");
		GridBagConstraints gbc_lblZwischenhalte = new GridBagConstraints();
		gbc_lblZwischenhalte.anchor = GridBagConstraints.WEST;
		gbc_lblZwischenhalte.insets = new Insets(0, 0, 5, 0);
		gbc_lblZwischenhalte.gridx = 2;
		gbc_lblZwischenhalte.gridy = 3;
		toppanel.add(lblZwischenhalte, gbc_lblZwischenhalte);
		
		JLabel lblNurZgeIn = new JLabel("Züge erscheinen vor Einfahrt");
		GridBagConstraints gbc_lblNurZgeIn = new GridBagConstraints();
		gbc_lblNurZgeIn.anchor = GridBagConstraints.WEST;
		gbc_lblNurZgeIn.insets = new Insets(0, 0, 5, 5);
		gbc_lblNurZgeIn.gridx = 0;
		gbc_lblNurZgeIn.gridy = 4;
		toppanel.add(lblNurZgeIn, gbc_lblNurZgeIn);
		minuten_spinner = new JSpinner();
		// The same rule applies here: getMaxMinutes() must lie within 10..60, or construction
		// fails.
		minuten_spinner.setModel(new SpinnerNumberModel(options.getMaxMinutes(), 10, 60, 1));
		GridBagConstraints gbc_minuten_spinner = new GridBagConstraints();
		gbc_minuten_spinner.fill = GridBagConstraints.HORIZONTAL;
		gbc_minuten_spinner.insets = new Insets(0, 0, 5, 5);
		gbc_minuten_spinner.gridx = 1;
		gbc_minuten_spinner.gridy = 4;
		toppanel.add(minuten_spinner, gbc_minuten_spinner);
		// As with the stop spinner, no write happens during construction.
		minuten_spinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				OptionsPaneContent.this.options.setMaxMinutes((Integer)minuten_spinner.getValue());
			}
		});
		JLabel lblMinuten = new JLabel("Minuten");
		GridBagConstraints gbc_lblMinuten = new GridBagConstraints();
		gbc_lblMinuten.insets = new Insets(0, 0, 5, 0);
		gbc_lblMinuten.anchor = GridBagConstraints.WEST;
		gbc_lblMinuten.gridx = 2;
		gbc_lblMinuten.gridy = 4;
		toppanel.add(lblMinuten, gbc_lblMinuten);
		JLabel lblVersptungsbewertung = new JLabel("Verspätungsbewertung");
		GridBagConstraints gbc_lblVersptungsbewertung = new GridBagConstraints();
		gbc_lblVersptungsbewertung.anchor = GridBagConstraints.WEST;
		gbc_lblVersptungsbewertung.insets = new Insets(0, 0, 5, 5);
		gbc_lblVersptungsbewertung.gridx = 0;
		gbc_lblVersptungsbewertung.gridy = 5;
		toppanel.add(lblVersptungsbewertung, gbc_lblVersptungsbewertung);
		
		// The two-argument constructor sets the initial selection: leicht is selected when hard
		// mode is off, and normal is selected when it is on.
		rdbtnLeicht = new JRadioButton("leicht", !this.options.isHardModeEnabled());
		verspaetungGroup.add(rdbtnLeicht);
		GridBagConstraints gbc_rdbtnLeicht = new GridBagConstraints();
		gbc_rdbtnLeicht.anchor = GridBagConstraints.WEST;
		gbc_rdbtnLeicht.insets = new Insets(0, 0, 5, 5);
		gbc_rdbtnLeicht.gridx = 1;
		gbc_rdbtnLeicht.gridy = 5;
		toppanel.add(rdbtnLeicht, gbc_rdbtnLeicht);
		rdbtnLeicht.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// "leicht" selected means hard mode is off
				OptionsPaneContent.this.options.sethardModeEnabled(rdbtnLeicht.isSelected());
			}});
		
		
		// No listener here, because the group makes normal the inverse of leicht, whose listener
		// stores the mode.
		JRadioButton rdbtnNormal = new JRadioButton("normal", this.options.isHardModeEnabled());
		verspaetungGroup.add(rdbtnNormal);
		GridBagConstraints gbc_rdbtnNormal = new GridBagConstraints();
		gbc_rdbtnNormal.anchor = GridBagConstraints.WEST;
		gbc_rdbtnNormal.insets = new Insets(0, 0, 5, 0);
		gbc_rdbtnNormal.gridx = 2;
		gbc_rdbtnNormal.gridy = 5;
		toppanel.add(rdbtnNormal, gbc_rdbtnNormal);
		
		JLabel lblNewLabel_1 = new JLabel("Alarm bei Zugeinfahrt (Standard)");
		GridBagConstraints gbc_lblNewLabel_1 = new GridBagConstraints();
		gbc_lblNewLabel_1.anchor = GridBagConstraints.WEST;
		gbc_lblNewLabel_1.insets = new Insets(0, 0, 5, 5);
		gbc_lblNewLabel_1.gridx = 0;
		gbc_lblNewLabel_1.gridy = 6;
		toppanel.add(lblNewLabel_1, gbc_lblNewLabel_1);

		wecker_an = new JRadioButton("an");
		wecker.add(wecker_an);
		wecker_an.setToolTipText("An: PopUp erscheint bei allen Zügen standardmäßig bei Zugeinfahrt");
		GridBagConstraints gbc_wecker_standard_an = new GridBagConstraints();
		gbc_wecker_standard_an.anchor = GridBagConstraints.WEST;
		gbc_wecker_standard_an.insets = new Insets(0, 0, 5, 5);
		gbc_wecker_standard_an.gridx = 1;
		gbc_wecker_standard_an.gridy = 6;
		toppanel.add(wecker_an, gbc_wecker_standard_an);
		// The selection is set after the button joins the group but before its listener is
		// attached.
		wecker_an.setSelected(options.isAlarmEnabled());
		wecker_an.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				OptionsPaneContent.this.options.setAlarmEnabled(wecker_an.isSelected());
			}});
		JRadioButton wecker_aus = new JRadioButton("aus");
		wecker.add(wecker_aus);
		wecker_aus.setToolTipText("Aus: popUp erscheint bei Einfahrt nur, wenn Wecker-Knopf gedrückt wird");
		wecker_aus.setSelected(!options.isAlarmEnabled());
		GridBagConstraints gbc_wecker_aus = new GridBagConstraints();
		gbc_wecker_aus.anchor = GridBagConstraints.WEST;
		gbc_wecker_aus.insets = new Insets(0, 0, 5, 0);
		gbc_wecker_aus.gridx = 2;
		gbc_wecker_aus.gridy = 6;
		toppanel.add(wecker_aus, gbc_wecker_aus);
	
		JButton btnNewButton = new JButton("System-Infos");
		btnNewButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click constructs a new SystemInfo with the shared manager; this panel keeps
				// no reference to it.
				new SystemInfo(OptionsPaneContent.this.options);
			}
		});
		GridBagConstraints gbc_btnNewButton = new GridBagConstraints();
		gbc_btnNewButton.anchor = GridBagConstraints.WEST;
		gbc_btnNewButton.insets = new Insets(0, 0, 0, 5);
		gbc_btnNewButton.gridx = 0;
		gbc_btnNewButton.gridy = 7;
		toppanel.add(btnNewButton, gbc_btnNewButton);
		
		JPanel bottompanel = new JPanel();
		// Same framing as the left panel but without inner padding, so the header, list and legend
		// reach the frame.
		bottompanel.setBorder(new CompoundBorder(new EmptyBorder(2, 5, 2, 5), new CompoundBorder(new LineBorder(new Color(0, 0, 0), 2),new EmptyBorder(0, 0, 0, 0))));
		GridBagConstraints gbc_bottompanel = new GridBagConstraints();
		// BOTH fill, together with column 1's weight of 1, lets this panel take all remaining
		// width and the full row height.
		gbc_bottompanel.fill = GridBagConstraints.BOTH;
		gbc_bottompanel.gridx = 1;
		gbc_bottompanel.gridy = 0;
		add(bottompanel, gbc_bottompanel);
		bottompanel.setLayout(new TableLayout(tbSize2));
			
			gattungen_pane = new JPanel();
			gattungen_pane.setLayout(new BoxLayout(gattungen_pane, BoxLayout.PAGE_AXIS));
			// Erzeugung der Liste alle Züge:
			gattungen_vorrang =  this.options.getZugVorrangConfig();
			// HashMap key order is unspecified, so the rows are collected and sorted before being
			// added. Collections.sort uses OptionsTrainSingle's natural ordering, which that class
			// must provide by being Comparable.
			List<OptionsTrainSingle> train_option_list = new LinkedList<OptionsTrainSingle>();
			for(String kürzel : gattungen_vorrang.keySet()) {
				// Each row receives its category code, its stored flag and the manager, so the row
				// can write its own changes.
				train_option_list.add(new OptionsTrainSingle(kürzel, gattungen_vorrang.get(kürzel), this.options));
			}
			Collections.sort(train_option_list);
			// The PAGE_AXIS BoxLayout stacks the rows from top to bottom in the sorted order.
			for ( OptionsTrainSingle optionsTrainSingle : train_option_list) {
				gattungen_pane.add(optionsTrainSingle);           
			}
			
			scrollPane = new JScrollPane(gattungen_pane);
			// Because the vertical bar is always shown, its width stays reserved even when the
			// list is short; horizontal scrolling is never offered as a bar.
			scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
			scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));

			DoubleLabelPane überschrift = new DoubleLabelPane("Zuggattungen", "(Vorrang, Ausblenden, Standardfarbe)", SwingConstants.CENTER, new Font("Sans Serif", Font.BOLD, 12), new Font("Sans Serif", Font.BOLD, 10));
			überschrift.setBackground(new Color(225,225,225));
			überschrift.setOpaque(true);

			// Each constraint string names a "column,row" cell of tbSize2, placing the header,
			// separator and list in rows 0 to 2.
			bottompanel.add(überschrift, "0,0");
			bottompanel.add(new JSeparator(SwingConstants.HORIZONTAL), "0,1");
			bottompanel.add(scrollPane, "0,2");

			JPanel legende = new JPanel();
			legende.setLayout(new BoxLayout(legende, BoxLayout.LINE_AXIS));
			// Glue before, between and after the two entries spreads them evenly across the width.
			legende.add(Box.createHorizontalGlue());
			legende.add(
					new JLabel(new ImageIcon("./src/plugin/images/zug_vorrang_selected.png"))
			);
			legende.add(new JLabel(" Vorrang"));
			legende.add(Box.createHorizontalGlue());
			legende.add(new JLabel(new ImageIcon("./src/plugin/images/zug_ausblenden_selected.png")));
			legende.add(new JLabel(" Ausblenden"));
			legende.add(Box.createHorizontalGlue());
			legende.setBorder(new CompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.GRAY), 
					BorderFactory.createEmptyBorder(4, 0, 4, 0)));
			legende.setMinimumSize(new Dimension(10,24));
			
			// Uses the same gray as the header, so the list sits between two gray bands.
			legende.setBackground(new Color(225,225,225));
			
			
			bottompanel.add(legende,"0,3");
			
	}
	
	
	/**
	 * Rebuilds the category rows from the manager's current map. The new rows are built and sorted
	 * first; the old rows are then removed and the new ones added. The horizontal scroll value is
	 * saved before the rebuild and set again afterwards.
	 */
	public void refresh() {
		this.gattungen_vorrang =  this.options.getZugVorrangConfig();
		// Den Horizontalen Scroll wert merken
		int tmpscrollvalue = scrollPane.getHorizontalScrollBar().getValue();
		
		List<OptionsTrainSingle> train_option_list = new LinkedList<OptionsTrainSingle>();
		for(String kürzel : gattungen_vorrang.keySet()) {
			train_option_list.add(new OptionsTrainSingle(kürzel, gattungen_vorrang.get(kürzel), this.options));
		}
		Collections.sort(train_option_list);
		// The old OptionsTrainSingle rows are discarded; the replacements are new objects built
		// from the map just read.
		this.gattungen_pane.removeAll();
		for ( OptionsTrainSingle optionsTrainSingle : train_option_list) {
			gattungen_pane.add(optionsTrainSingle);           
			
		}
		// Überarbeitung des Panes erzwingen
		gattungen_pane.revalidate();
		gattungen_pane.repaint();
		// The scroll pane is revalidated as well, so its viewport picks up the list's new
		// preferred size.
		scrollPane.revalidate();
		scrollPane.repaint();
		// Restores the value saved before the rebuild, so a refresh leaves the horizontal position
		// where it was.
		scrollPane.getHorizontalScrollBar().setValue(tmpscrollvalue);
		
		
	}
}
