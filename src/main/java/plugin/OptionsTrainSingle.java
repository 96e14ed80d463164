/*
 * Builds one settings row for a single train abbreviation: a label, a priority checkbox, a hide
 * checkbox and a color combo box in the four columns of a TableLayout. Each control writes its
 * changes straight back into the shared OptionsManager under the abbreviation, so the row keeps no
 * setting of its own beyond the values it starts with. The combo box lists MarkerColors by
 * ordinal, and its renderer both paints the entries and watches the box for selection changes.
 * Rows sort with active trains before inactive ones, then by abbreviation.
 */
package plugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

public class OptionsTrainSingle extends JPanel implements Comparable<OptionsTrainSingle>{
	private OptionsManager options;
	private JCheckBox vorrang_checkbox;
	private Boolean active;
	private String kürzel;
	private JCheckBox ausblenden_checkbox;

	public OptionsTrainSingle(String kürzel, Boolean active, OptionsManager options){

		this.options = options;
		this.kürzel = kürzel;
		this.active = active;
		// tbSize is declared below the constructor, but instance field initializers run before the
		// constructor body, so it is already set here.
		setLayout(new TableLayout(tbSize));


		// Starts selected when the train is active; every later change goes to
		// options.setTrainEnabled for this abbreviation.
		vorrang_checkbox = new JCheckBox(new ImageIcon("./src/plugin/images/zug_vorrang.png"),active);
		vorrang_checkbox.setFont(new Font("Dialog", Font.BOLD, 10));
		vorrang_checkbox.setSelectedIcon(new ImageIcon("./src/plugin/images/zug_vorrang_selected.png"));
		// A button ChangeListener also fires on press, arm and rollover, not only on selection, so
		// the same value can be written to the options several times.
		vorrang_checkbox.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				OptionsTrainSingle.this.options.setTrainEnabled(kürzel, vorrang_checkbox.isSelected());
			}
		});



		// Unlike the priority box, the initial state comes from the options, not from a
		// constructor argument.
		ausblenden_checkbox = new JCheckBox(new ImageIcon("./src/plugin/images/zug_ausblenden.png"),options.isTrainInvisible(kürzel));
		ausblenden_checkbox.setSelectedIcon(new ImageIcon("./src/plugin/images/zug_ausblenden_selected.png"));
		ausblenden_checkbox.setFont(new Font("Dialog", Font.BOLD, 10));
		ausblenden_checkbox.addChangeListener(new ChangeListener() {

			@Override
			public void stateChanged(ChangeEvent e) {
				OptionsTrainSingle.this.options.setTrainInvisible(kürzel, ausblenden_checkbox.isSelected());
			}
		});


		// Height is held at 18 px, while the maximum width of 500 lets a stretching parent widen
		// the row without making it taller.
		setPreferredSize(new Dimension(90, 18));
		setMaximumSize(new Dimension(500, 18));


		add(new JLabel(kürzel),"0,0");
		add(vorrang_checkbox,"1,0");
		add(ausblenden_checkbox,"2,0");
		add(getColorChooser(),"3,0");
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 5));

	}

	/**
	 * The label and color columns share the spare width, the two checkbox columns take their
	 * preferred width, and the single row fills the height.
	 */
	private double[][] tbSize = { { TableLayout.FILL,TableLayout.PREFERRED, TableLayout.PREFERRED ,TableLayout.FILL }, { TableLayout.FILL } };


	/**
	 * Paints each combo entry from the Integer it holds, which is an ordinal into
	 * ButtonPane.MarkerColors.
	 */
	protected class ComboBoxRenderer extends JLabel implements ListCellRenderer{
		/**
		 * The last selected index that was written to the options; it starts at the box's
		 * selection, the colour stored for this train.
		 */
		private int oldvalue;

		private static final long serialVersionUID = 1L;

		public ComboBoxRenderer(JComboBox box, String kürzel) {

			setOpaque(true);
			setHorizontalAlignment(SwingConstants.CENTER);
			setVerticalAlignment(SwingConstants.CENTER);
			oldvalue = box.getSelectedIndex();
			box.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent arg0) {						
					
					// Each selection on the box runs this check, and only a selected
					// index different from the last one seen recolors the box and stores the index
					// for this train.
					if(oldvalue!=box.getSelectedIndex()){
						
						oldvalue = box.getSelectedIndex();
						box.setBackground(ButtonPane.MarkerColors.values()[box.getSelectedIndex()].getBackground());
						options.setTrainColor(kürzel, box.getSelectedIndex());						
						
					}
				}
			});
		}	    


		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {


			int selectedIndex = (Integer)value;


			list.setSelectionBackground(ButtonPane.MarkerColors.values()[selectedIndex].getBackground());
			

			// The entry named "keine" shows the text "farblos"; every other entry shows blank
			// spaces, so only its background color is visible.
			setText(ButtonPane.MarkerColors.values()[selectedIndex].getColorName().equals("keine") ? "farblos" : "    ");
			setBackground(ButtonPane.MarkerColors.values()[selectedIndex].getBackground());

			setForeground(ButtonPane.MarkerColors.values()[selectedIndex].getBackground());
			setFont(list.getFont());

			return this;

		}
	}

	/**
	 * Fills items so that position i holds Integer i, one per MarkerColors constant; with five
	 * colors that gives {0,1,2,3,4}.
	 */
	private JComboBox getColorChooser() {

		Integer[] items = new Integer[ButtonPane.MarkerColors.values().length];
		for (ButtonPane.MarkerColors farbe : ButtonPane.MarkerColors.values()){
			items[farbe.ordinal()] = farbe.ordinal();
		}


		JComboBox box = new JComboBox(items);
		// Selects the color stored for this train before the renderer starts listening; the
		// stored value must be a valid index into the items.
		box.setSelectedIndex(options.getTrainColor(kürzel));
		ComboBoxRenderer renderer = new ComboBoxRenderer(box,kürzel);


		box.setRenderer(renderer);
		box.setMaximumRowCount(ButtonPane.MarkerColors.values().length);
		box.setForeground(Color.GRAY);
		box.setBackground(ButtonPane.MarkerColors.values()[box.getSelectedIndex()].getBackground());


		return box;
	}


	private static final long serialVersionUID = 1L;


	/**
	 * Equal abbreviations count as equal whatever their active state; otherwise an active row
	 * sorts first, because false.compareTo(true) is negative, and ties are broken by abbreviation.
	 */
	@Override
	public int compareTo(OptionsTrainSingle arg0) {
		if (kürzel.equals(arg0.kürzel)) return 0;
		if (active != arg0.active) return arg0.active.compareTo(active);
		return kürzel.compareTo(arg0.kürzel);

	}
}
