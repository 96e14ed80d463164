/*
 * Builds the fixed header row that labels the columns of the train lists, with heading labels and
 * transparent spacer panels placed in one row of a ten-column TableLayout inside an inner panel.
 * All of the work happens once, in the constructor. The result of isVatertag is read when the
 * fields are initialised, and it decides both the type of inner panel and the styling branch: a
 * 150-pixel row with white text pushed down by a 100-pixel top margin, or a plain 45-pixel row.
 */
package plugin;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;

import info.clearthought.layout.TableLayout;

/**
 * Kopfzeile mit den Spaltenbeschriftungen der Zuglisten.
 *
 */
public class TrainDescriptionsPane extends JPanel {
	

	private static final long serialVersionUID = 1L;
	/**
	 * One entry per column index used in the add(..., "col,0") calls. MINIMUM columns take their
	 * child's minimum width, and the two 0.2 columns (5 and 8) each get a fifth of the space left
	 * over. The FILL columns (3 "Von" and 7 "Nach") share the rest, and the single row fills the
	 * height.
	 */
	private double[][] tbSize = {{TableLayout.MINIMUM,TableLayout.MINIMUM,TableLayout.MINIMUM,TableLayout.FILL,TableLayout.MINIMUM,0.2,TableLayout.MINIMUM,TableLayout.FILL,0.2,TableLayout.MINIMUM},{TableLayout.FILL}};
	private DoubleLabelPane name;
	private JLabel von;
	private JLabel nach;
	private JLabel gleis;
	private JLabel versp;
	private JLabel versp2;
	private JLabel versp_label;
	/**
	 * Field initialisers run in textual order, so this must stay above mainpane, whose choice of
	 * panel reads it.
	 */
	private boolean vatertag =  isVatertag();
	private JPanel mainpane = vatertag?new BackgroundImagePanel("./src/plugin/images/event/V_1_gray.gif"):new JPanel();
	private static final boolean DEBUG = false;
	
	/**
	 * Diese Methode erzeugt eine Instanz der Klasse TrainDescriptionsPane.
	 */
	public TrainDescriptionsPane() {
		mainpane.setLayout(new TableLayout(tbSize));
		mainpane.setBorder(new CompoundBorder(BorderFactory.createRaisedBevelBorder(),BorderFactory.createEmptyBorder(0, 5, 0, 5)));
		mainpane.setBackground(Color.LIGHT_GRAY);
		
		name = new DoubleLabelPane("Zug","Bezeichnung");
		// Column 1 is MINIMUM, so this 125-pixel width is the width the name heading gets.
		name.setMinimumSize(new Dimension(125,1));
		mainpane.add(name,"1,0");
		
		von = new JLabel("Von",SwingConstants.RIGHT);
		von.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		
		// The empty panels only reserve the minimum widths set below in their MINIMUM columns, and
		// are made transparent so the background shows through.
		JPanel emptypane = new JPanel();
		emptypane.setMinimumSize(new Dimension(27,18));
		
		JPanel emptypane2 = new JPanel();
		emptypane2.setMinimumSize(new Dimension(35,24));
		
		JPanel emptypane3 = new JPanel();
		emptypane3.setMinimumSize(new Dimension(32,24));
		
		JPanel emptypane4 = new JPanel();
		emptypane4.setMinimumSize(new Dimension(45,20));
		
		JPanel emptypane5 = new JPanel();
		emptypane5.setMinimumSize(new Dimension(31,20));
		
		JPanel emptypane6 = new JPanel();
		emptypane6.setMinimumSize(new Dimension(10,20));
		
		
		emptypane.setOpaque(false);
		emptypane2.setOpaque(false);
		emptypane3.setOpaque(false);
		emptypane4.setOpaque(false);
		emptypane5.setOpaque(false);
		emptypane6.setOpaque(false);
		
		
		
		nach = new JLabel("Nach");
		gleis = new JLabel("Über",SwingConstants.CENTER);
		mainpane.add(emptypane6,"0,0");
		mainpane.add(emptypane,"2,0");
		mainpane.add(von,"3,0");
		mainpane.add(emptypane2,"4,0");
		// This inner layout lets the "Über" heading fill the 0.2 share while a 31-pixel spacer
		// keeps its right edge clear.
		double[][] über_size = {{TableLayout.FILL,TableLayout.MINIMUM},{TableLayout.FILL}};
		JPanel zwischenhalt_panel = new JPanel();
		zwischenhalt_panel.setLayout(new TableLayout(über_size));
		zwischenhalt_panel.add(gleis,"0,0");
		zwischenhalt_panel.add(emptypane5,"1,0");
		zwischenhalt_panel.setOpaque(false);
		mainpane.add(zwischenhalt_panel,"5,0");
		mainpane.add(emptypane3,"6,0");
		mainpane.add(nach,"7,0");
		nach.setOpaque(false);
		
		// A two-row grid with "Verspätung" on top and, below it, a one-by-two grid holding
		// "gesamt" and "eigene".
		JPanel doublepanel = new JPanel();
		JPanel doublepanelx = new JPanel();
		doublepanel.setLayout(new GridLayout(2,1));
		doublepanelx.setLayout(new GridLayout(1,2));
		versp_label = new JLabel("Verspätung", SwingConstants.CENTER);
		versp = new JLabel("gesamt", SwingConstants.CENTER);
		versp2 = new JLabel("eigene", SwingConstants.CENTER);
		doublepanelx.add(versp);
		doublepanelx.add(versp2);
		doublepanel.add(versp_label);
		doublepanel.add(doublepanelx);
		
		doublepanel.setOpaque(false);
		doublepanelx.setOpaque(false);
		versp.setOpaque(false);
		versp2.setOpaque(false);
		von.setOpaque(false);
		
		mainpane.add(doublepanel,"8,0");
		mainpane.add(emptypane4,"9,0");
		Font font = new Font("Sans Serif",Font.BOLD,12);
		name.setFont(font);
		von.setFont(font);
		nach.setFont(font);
		gleis.setFont(font);
		versp.setFont(font);
		versp2.setFont(font);
		versp_label.setFont(font);

		// The 100-pixel top borders move the text below the upper part of the 150-pixel row. In
		// both branches the width may range from 700 to 2000 pixels.
		if(vatertag){
			doublepanel.setBorder(BorderFactory.createEmptyBorder(100, 0, 0, 0));
			name.setBorder(BorderFactory.createEmptyBorder(100, 0, 0, 0));
			nach.setForeground(Color.WHITE);
			gleis.setForeground(Color.WHITE);
			von.setForeground(Color.WHITE);
			versp.setForeground(Color.WHITE);
			versp2.setForeground(Color.WHITE);
			versp_label.setForeground(Color.WHITE);
			name.setForeground(Color.WHITE);
			nach.setBorder(BorderFactory.createEmptyBorder(100, 0, 0, 0));
			gleis.setBorder(BorderFactory.createEmptyBorder(100, 0, 0, 0));
			von.setBorder(BorderFactory.createEmptyBorder(100, 0, 0, 0));
			setPreferredSize(new Dimension(700,150));
			setMinimumSize(new Dimension(700,150));
			setMaximumSize(new Dimension(2000,150));
		}else{
			setPreferredSize(new Dimension(700,45));
			setMinimumSize(new Dimension(700,45));
			setMaximumSize(new Dimension(2000,45));
		}
		add(mainpane);
		// GridLayout(1,1) stretches the single child, mainpane, over the whole panel at the next
		// layout pass, even though it was added first.
		setLayout(new GridLayout(1,1));
	}
	/**
	 * Formats today as day, month and year joined by dots, without zero padding, and compares the
	 * result with one fixed string. Calendar.MONTH counts from zero, so day 5 of month index 2
	 * gives a string starting "5.3.".
	 */
	private boolean isVatertag(){
		Calendar zeit = Calendar.getInstance();
		zeit.setTimeInMillis(System.currentTimeMillis());
		int tag = zeit.get(Calendar.DAY_OF_MONTH);
		int monat = zeit.get(Calendar.MONTH)+1;
		int jahr = zeit.get(Calendar.YEAR);
		String result = ""+tag+"."+monat+"."+jahr;
		return result.equals("17.5.2012");
	}

}
