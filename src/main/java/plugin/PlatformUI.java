/*
 * Shows a signal box's platform timetables in a second window, docked beside the main window, in
 * one, two or three columns. The constructor builds three column panes, each with a header and a
 * scroller, plus a menu bar. A timer then polls until every platform reports ready. At that point
 * initFromOptions either restores the saved column order and visibility, or calls aufteilen to
 * spread the platforms evenly when the station has no saved layout. The shift methods move a
 * platform between or within columns on the Swing event thread, and handle_buttons then re-enables
 * the arrow buttons. While docked, listeners keep this window's height, position and minimised
 * state tied to the main window, and save writes the layout after changes.
 */
package plugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;

import info.clearthought.layout.TableLayout;

/**
 * setBahnsteige must run before the init timer's first tick, because checkInit iterates the
 * platform map.
 */
public class PlatformUI extends JFrame {

	private static final long serialVersionUID = 1L;
	private MainUI mainUI;
	/**
	 * Platforms keyed by name. Panel children are looked up here by their toString(), so each
	 * PlatformTimeTable's toString must equal its key.
	 */
	private TreeMap<String, PlatformTimeTable> bahnsteige;
	/**
	 * Train id to Train. push replaces the whole map, and setTrainArrived reads a train's tmpGleis
	 * from it.
	 */
	private HashMap<Integer, Train> zuglist;

	/**
	 * Mirrors the Andocken checkbox. While true, the component and window listeners keep both
	 * windows the same height and side by side.
	 */
	protected boolean docked = true;
	private JMenuBar menu;
	private JCheckBox dock_checkbox;
	private JMenu bahnsteig_menu;
	private JPanel leftpane;
	private JScrollPane leftscroller;
	private JPanel leftmainpane;
	/**
	 * Flipped on each focus gain while the main window's own flag is false. It decides whether
	 * focus is bounced between the two windows.
	 */
	protected boolean focustemp = false;
	/**
	 * One column that fills the width, and two rows: the header row, then the scroller row, which
	 * takes the remaining height.
	 */
	private final double[][] main_tbSize = { { TableLayout.FILL }, { TableLayout.MINIMUM, TableLayout.FILL } };
	/**
	 * Column counts. They also serve as column_owner values, where 1, 2 and 3 mean the left,
	 * middle and right panes.
	 */
	private final int ONE = 1, TWO = 2, THREE = 3;
	private PlatformControl control;
	/**
	 * One header per column, in left, middle, right order. The divider of header 0's split pane is
	 * the one copied to all platforms and headers.
	 */
	private PlatformUiHeader[] headers = new PlatformUiHeader[3];
	private Timer initTimer;
	private JMenu ansicht_menu;
	private JRadioButton ansicht_one, ansicht_two, ansicht_three;
	private ButtonGroup ansicht_group;
	/**
	 * columns is the current count and columns_old the previous one. Their ratio rescales the
	 * width, for example 700 px at two columns becomes 700/2*3 = 1050 px at three.
	 */
	private int columns, columns_old;
	private JPanel middlepane;
	private JScrollPane middlescroller;
	private JPanel mainpane;
	private JPanel middlemainpane;
	/**
	 * Last window size recorded by componentResized. The deferred width rescale in aufteilen and
	 * initFromOptions reads it.
	 */
	protected Dimension size;
	private JPanel rightpane;
	private JPanel rightmainpane;
	private JButton optionsbutton;
	/**
	 * Toggled by the Bearbeiten button and passed to every platform's edit.
	 */
	private boolean edit_mode = false;
	/**
	 * Passed as the first argument of PlatformOptions in save.
	 */
	private String name_registry;

	// wandelt einen Namen in eine registry-taugliche Form um
	public String convertName(String name){
		// The character class is the union of a space and every character outside the listed set,
		// so spaces and symbols become "_" while umlauts, "&" and "." survive for the later steps.
		// Java's \w matches ASCII only, which is why the umlauts are listed explicitly. Example:
		// "Bad Ölsen & Co." becomes "Bad_Ölsen_&_Co.", then "Bad_Oelsen_und_Co", then
		// "bad_oelsen_und_co". A ß would become "_".
		String result = name.replaceAll("[ [^\\w\\d\\-äüöÄÜÖ&\\._]]", "_");
		result = result.replaceAll("[ä]", "ae");
		result = result.replaceAll("[ü]", "ue");
		result = result.replaceAll("[ö]", "oe");
		result = result.replaceAll("[Ö]", "Oe");
		result = result.replaceAll("[Ä]", "Ae");
		result = result.replaceAll("[Ü]", "Ue");
		result = result.replaceAll("[&]", "und");
		result = result.replaceAll("[.]", "");
		return result.toLowerCase();
	}
	
	/**
	 * Builds the three column panes, the menus and the listeners. No platforms exist yet:
	 * setBahnsteige adds them later, and the init timer started at the end waits for them.
	 */
	@SuppressWarnings("serial")
	public PlatformUI(final MainUI mainUI) {

		setMainUI(mainUI);
		setTitle("Bahnsteige (STS Analyse Plugin)");
		// A plain file path, resolved against the process working directory.
		setIconImage(new ImageIcon("./src/plugin/images/train_icon.png").getImage());
			// Each column is a vertical BoxLayout panel inside a scroller, so platforms stack top
			// to bottom. The vertical bar is always shown and the horizontal bar never.
			leftpane = new JPanel();
			leftpane.setLayout(new BoxLayout(leftpane, BoxLayout.PAGE_AXIS));
			leftscroller = new JScrollPane(leftpane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			middlepane = new JPanel();
			middlepane.setLayout(new BoxLayout(middlepane, BoxLayout.PAGE_AXIS));
			middlescroller = new JScrollPane(middlepane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

			rightpane = new JPanel();
			rightpane.setLayout(new BoxLayout(rightpane, BoxLayout.PAGE_AXIS));
			JScrollPane rightscroller = new JScrollPane(rightpane, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
	
		// Both fields start at the saved mode, so the first width rescale has a factor of 1.
		columns = getMainUI().getOptions().getPlatformOptions().getMode();
		columns_old = getMainUI().getOptions().getPlatformOptions().getMode();
		
		// 500, 700 or 900 px wide for one, two or three columns. Any other mode value also gets
		// 900.
		setSize(new Dimension(columns == this.ONE ? 500 : columns == this.TWO ? 700 : 900, 700));
			leftmainpane = new JPanel();
			// Header goes in row 0, and the scrolling platform list in row 1.
			leftmainpane.setLayout(new TableLayout(main_tbSize));
			headers[0] = new PlatformUiHeader(this);
			leftmainpane.add(headers[0], "0,0");
			leftmainpane.add(leftscroller, "0,1");
	
			middlemainpane = new JPanel();
			middlemainpane.setLayout(new TableLayout(main_tbSize));
			headers[1] = new PlatformUiHeader(this);
			middlemainpane.add(headers[1], "0,0");
			middlemainpane.add(middlescroller, "0,1");
	
			rightmainpane = new JPanel();
			rightmainpane.setLayout(new TableLayout(main_tbSize));
			headers[2] = new PlatformUiHeader(this);
			rightmainpane.add(headers[2], "0,0");
			rightmainpane.add(rightscroller, "0,1");

		// One row with a 10 px horizontal gap. Only the left column is added here. aufteilen or
		// initFromOptions adds the middle and right columns, in that order, because GridLayout
		// places children in the order they are added.
		mainpane = new JPanel(new GridLayout(1,3,10,0));
		mainpane.add(leftmainpane);
		setContentPane(mainpane);
		
		//Menu-Leiste
		menu = new JMenuBar(); 
		menu.add(bahnsteig_menu = new JMenu(" Bahnsteig-Auswahl ")); 
		bahnsteig_menu.setFont(new Font("Sans Serif", Font.BOLD, 10)); 
		menu.add(ansicht_menu = new JMenu(" Ansicht ")); 
		ansicht_menu.setFont(new Font("Sans Serif", Font.BOLD, 10)); 
		
		// The glue pushes the Bearbeiten button and the dock checkbox to the right end of the menu
		// bar.
		menu.add(Box.createHorizontalGlue());
		optionsbutton = new JButton(" Bearbeiten ");
		optionsbutton.setFont(new Font("Sans Serif", Font.BOLD, 10));
		optionsbutton.setFocusPainted(false);
		optionsbutton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                edit_mode();
            }
        });
		// Hidden in single-column mode. aufteilen and initFromOptions show it again when two or
		// three columns are active.
		optionsbutton.setVisible(!getMainUI().getOptions().getPlatformOptions().isMode(ONE));
		
		menu.add(optionsbutton);
		
		// Starts checked, to match docked = true.
		menu.add(dock_checkbox = new JCheckBox("Andocken", true)); 
		dock_checkbox.setFont(new Font("Sans Serif", Font.BOLD, 10)); 
		// On checking, snaps this window to the main window's right edge and copies this window's
		// extended state to the main window. Unchecking only clears docked.
		dock_checkbox.addChangeListener(new ChangeListener() { 
			public void stateChanged(javax.swing.event.ChangeEvent event) { 
				PlatformUI.this.docked = dock_checkbox.isSelected(); 
				if (dock_checkbox.isSelected()) { 
					setSizeAndPos(PlatformUI.this.mainUI.getSize(), PlatformUI.this.mainUI.getLocation()); 
					if (Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.NORMAL) 
							&& Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.ICONIFIED)) { 
						if (PlatformUI.this.docked) { 
							PlatformUI.this.mainUI.setExtendedState(getExtendedState()); 
						} 
					} 
				} 
			} 
		}); 
		dock_checkbox.setOpaque(false); 
		dock_checkbox.setFocusPainted(false);
		
		// Ansichten Menüpunkte 1,2,3 Spalten
		ansicht_one = new JRadioButton("1 Spalte", getMainUI().getOptions().getPlatformOptions().isMode(ONE));
		ansicht_two = new JRadioButton("2 Spalten", getMainUI().getOptions().getPlatformOptions().isMode(TWO));
		ansicht_three = new JRadioButton("3 Spalten", getMainUI().getOptions().getPlatformOptions().isMode(THREE));
		// The group makes the three choices exclusive. A switch fires change events on both the
		// old and the new button, so each listener's columns != guard makes only the newly
		// selected one act. columns_old is saved before aufteilen, which needs it for the width
		// rescale.
		ansicht_group = new ButtonGroup();
		ansicht_group.add(ansicht_one);
		ansicht_group.add(ansicht_two);
		ansicht_group.add(ansicht_three);
		ansicht_menu.add(ansicht_one);
		ansicht_menu.add(ansicht_two);
		ansicht_menu.add(ansicht_three);
		
		ansicht_one.addChangeListener(new ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent event){
				if (ansicht_one.isSelected() && columns != ONE) {
					columns_old = columns;
					columns = ONE;
					aufteilen();
				}
            }
        });
		
		ansicht_two.addChangeListener(new ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent event){
				if (ansicht_two.isSelected() && columns != TWO) {
					columns_old = columns;
					columns = TWO;
					aufteilen();
				}
            }
        });
		
		ansicht_three.addChangeListener(new ChangeListener() {
            public void stateChanged(javax.swing.event.ChangeEvent event){
				if (ansicht_three.isSelected() && columns != THREE) {
					columns_old = columns;
					columns = THREE;
					aufteilen();
				}
            }
        });
		
		setJMenuBar(menu);
		// Menüleiste fertig
		control = new PlatformControl(this);
		addComponentListener();
		// Started last, once every field the timer callback touches has been set.
		addinitTimer();
	}

	//Bearbeiten der Plattformanzeige
	protected void edit_mode() {
		// Pushes the new state to every platform, turns the button label red while editing, then
		// saves.
		edit_mode = !edit_mode;
		for (PlatformTimeTable platform : bahnsteige.values()) {
			platform.edit(edit_mode);
		}
		optionsbutton.setText(edit_mode ? "Bearbeitung beenden" : "Bearbeiten");
		optionsbutton.setForeground(edit_mode ? Color.RED : Color.BLACK);
		save();
	}

	/**
	 * Sorts all platforms by their natural order and fills the columns left to right. It first
	 * works out how many platforms go in each column, so that the left column takes any remainder
	 * first.
	 */
	protected void aufteilen() {
		int links = 0, rechts = 0, mitte = 0;
		// Two columns: each side starts at size/2, and an odd platform goes left. For example, 5
		// platforms give 2 and 2, the sum 4 is not 5, so left becomes 3 and right stays 2.
		if (columns == TWO) {
			links = bahnsteige.size() / 2;
			rechts = bahnsteige.size() / 2;

			if (!(links == rechts && links + rechts == bahnsteige.size())) {
				if (links == rechts && !(links + rechts == bahnsteige.size())) {
					links++;
				} else if (!(links == rechts) && !(links + rechts == bahnsteige.size())) {
					rechts++;
				}
			}
		} else if (columns == THREE) {
			// Three columns: each starts at size/3. The remainder goes to the left column first,
			// then the middle. For example, 8 platforms give 2,2,2, then left becomes 3 (sum 7),
			// then middle becomes 3 (sum 8). With 7 platforms the result is 3,2,2.
			links = bahnsteige.size() / 3;
			mitte = bahnsteige.size() / 3;
			rechts = bahnsteige.size() / 3;

			if (!(links == rechts && rechts == links && links + rechts + mitte == bahnsteige.size())) {
				if (links == rechts && rechts == links && !(links + rechts + mitte == bahnsteige.size())) {
					links++;
					if (!(links + rechts + mitte == bahnsteige.size())) {
						mitte++;
						if (!(links + rechts + mitte == bahnsteige.size())) {
							System.err.println("FEHLBERECHNUNG SPALTENINHALTE");
						}
					}
				} else if (links > mitte && !(links + rechts + mitte == bahnsteige.size())) {
					mitte++;
					if (!(links + rechts + mitte == bahnsteige.size())) {
						rechts++;
						if (!(links + rechts + mitte == bahnsteige.size())) {
							System.err.println("FEHLBERECHNUNG SPALTENINHALTE");
						}
					}
				} else if (links > mitte && !(links + rechts + mitte == bahnsteige.size())) {
					rechts++;
					if (!(links + rechts + mitte == bahnsteige.size())) {
						System.err.println("FEHLBERECHNUNG SPALTENINHALTE");
					}
				}
			}
		}

		// A sorted copy, so Collections.sort uses PlatformTimeTable's natural order without
		// touching the map.
		List<PlatformTimeTable> sortedlist = new LinkedList<PlatformTimeTable>(); // Hilfsliste
		sortedlist.addAll(bahnsteige.values());
		Collections.sort(sortedlist);

		JPanel target_pane = null;
		int count = 1;
		// count is the 1-based position in sorted order. Positions 1..links go left, the next
		// mitte go to the middle, the rest go right. With 8 platforms at 3,3,2: 1–3 left, 4–6
		// middle, 7–8 right. Left is disabled in the first column, and right is disabled in the
		// last column.
		for (PlatformTimeTable platform : sortedlist) {
			if (columns == ONE) {
				target_pane = leftpane;
				platform.leftbutton.setEnabled(false);
				platform.rightbutton.setEnabled(false);
				platform.column_owner = ONE;
			} else if (columns == TWO) {
				target_pane = count > links ? middlepane : leftpane;
				platform.leftbutton.setEnabled(count > links ? true : false);
				platform.rightbutton.setEnabled(count <= links ? true : false);
				platform.column_owner = count > links ? TWO : ONE;
			} else if (columns == THREE) {
				target_pane = count > links ? count > links + mitte ? rightpane : middlepane : leftpane;
				platform.leftbutton.setEnabled(count > links ? true : false);
				platform.rightbutton.setEnabled(count <= links + mitte ? true : false);
				platform.column_owner = count > links ? count > links + mitte ? THREE : TWO : ONE;
			}
			// Swing's add first removes a component from its current parent, so this also moves a
			// platform out of whatever column held it before.
			target_pane.add(platform);
			// Every platform except the last in sorted order gets a 2 px gray bottom separator.
			if (sortedlist.indexOf(platform) != sortedlist.size() - 1) {
				platform.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.GRAY));
			}
			count++;
		}

		// Removing a pane that is not a child does nothing. Re-adding middle before right keeps
		// the GridLayout order.
		mainpane.remove(middlemainpane);
		mainpane.remove(rightmainpane);
		optionsbutton.setVisible(false);
		if (columns == TWO || columns == THREE) {
			mainpane.add(middlemainpane);
			optionsbutton.setVisible(true);
			if (columns == THREE) {
				mainpane.add(rightmainpane);
			}
		}

		// Up is enabled except on the first entry of each pane, and down except on the last.
		// Unlike handle_buttons, this ignores hidden platforms.
		Component[] components = leftpane.getComponents();
		for (int i = 0; i < leftpane.getComponentCount(); i++) {
			bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0);
			bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != leftpane.getComponentCount() - 1);
		}
		components = middlepane.getComponents();
		for (int i = 0; i < middlepane.getComponentCount(); i++) {
			bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0);
			bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != middlepane.getComponentCount() - 1);
		}
		components = rightpane.getComponents();
		for (int i = 0; i < rightpane.getComponentCount(); i++) {
			bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0);
			bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != rightpane.getComponentCount() - 1);
		}
		// Deferred until after pack. The width is scaled by columns/columns_old from the last
		// recorded size. For example, 900 px at three columns becomes 900/3*1 = 300 px at one
		// column.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Breite neu setzen, bei umstellen von mehr oder weniger Spalten
				setSize(((PlatformUI.this.size.width / PlatformUI.this.columns_old) * PlatformUI.this.columns), PlatformUI.this.size.height);
			}
		});
		// pack first, then copy header 0's divider to every platform and header, then persist.
		pack();
		setDivider(headers[0].splitPane.getDividerLocation());
		save();
	}

	protected void initFromOptions() {
		// No saved layout exists for this station's converted connection name, so the platforms
		// are spread evenly instead.
		if (!getMainUI().getOptions().hasPlatformDataOf(
				getMainUI().getOptions().convertName(mainUI.getConnection().getName()))) { // neues Stellwerk
			System.out.println("neues stellwerk saved: "
					+ getMainUI().getOptions().convertName(mainUI.getConnection().getName()	));
			aufteilen();
			return;
		}

		// Options store name to position. Inverting into a TreeMap makes iteration ascending by
		// position, so {A=1, B=0} becomes {0=B, 1=A} and adds B, then A. If two names share a
		// position, only the one put last is kept.
		TreeMap<Integer, String> original_map = new TreeMap<Integer, String>();
		HashMap<String, Integer> swapped_map = getMainUI().getOptions().getPlatformOptions().getLeftList();
		for (String platform_name : swapped_map.keySet()) {
			original_map.put(swapped_map.get(platform_name), platform_name);
		}
		for (Integer position : original_map.keySet()) {
			// Restores the left column: saved visibility, owner 1, left disabled, and right
			// enabled only when more than one column is shown.
			leftpane.add(bahnsteige.get(original_map.get(position)));
			bahnsteige.get(original_map.get(position)).setVisible(
					getMainUI().getOptions().getPlatformOptions().isPlatformVisible(original_map.get(position)));
			bahnsteige.get(original_map.get(position)).column_owner = ONE;
			bahnsteige.get(original_map.get(position)).leftbutton.setEnabled(false);
			bahnsteige.get(original_map.get(position)).rightbutton.setEnabled(columns > ONE);

		}
		// Same inversion for the middle column. Left is always enabled here, and right only with
		// three columns.
		swapped_map = getMainUI().getOptions().getPlatformOptions().getMiddleList();
		original_map = new TreeMap<Integer, String>();
		for (String platform_name : swapped_map.keySet()) {
			original_map.put(swapped_map.get(platform_name), platform_name);
		}

		for (Integer position : original_map.keySet()) {
			middlepane.add(bahnsteige.get(original_map.get(position)));
			bahnsteige.get(original_map.get(position)).setVisible(
					getMainUI().getOptions().getPlatformOptions().isPlatformVisible(original_map.get(position)));
			bahnsteige.get(original_map.get(position)).column_owner = TWO;
			bahnsteige.get(original_map.get(position)).leftbutton.setEnabled(true);
			bahnsteige.get(original_map.get(position)).rightbutton.setEnabled(columns > TWO);

		}
		// Same for the right column. Right is disabled, since no column lies further right.
		swapped_map = getMainUI().getOptions().getPlatformOptions().getRightList();
		original_map = new TreeMap<Integer, String>();
		for (String platform_name : swapped_map.keySet()) {
			original_map.put(swapped_map.get(platform_name), platform_name);
		}

		for (Integer position : original_map.keySet()) {
			rightpane.add(bahnsteige.get(original_map.get(position)));
			bahnsteige.get(original_map.get(position)).setVisible(
					getMainUI().getOptions().getPlatformOptions().isPlatformVisible(original_map.get(position)));
			bahnsteige.get(original_map.get(position)).column_owner = THREE;
			bahnsteige.get(original_map.get(position)).leftbutton.setEnabled(true);
			bahnsteige.get(original_map.get(position)).rightbutton.setEnabled(false);

		}

		// Same column-pane rebuild, button pass, deferred rescale and divider sync as at the end
		// of aufteilen.
		mainpane.remove(middlemainpane);
		mainpane.remove(rightmainpane);
		optionsbutton.setVisible(false);
		if (columns == TWO || columns == THREE) {
			mainpane.add(middlemainpane);
			optionsbutton.setVisible(true);
			if (columns == THREE) {
				mainpane.add(rightmainpane);
			}
		}

		Component[] components = leftpane.getComponents();
		for (int i = 0; i < leftpane.getComponentCount(); i++) {
			bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0);
			bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != leftpane.getComponentCount() - 1);
		}
		components = middlepane.getComponents();
		for (int i = 0; i < middlepane.getComponentCount(); i++) {
			bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0);
			bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != middlepane.getComponentCount() - 1);
		}
		components = rightpane.getComponents();
		for (int i = 0; i < rightpane.getComponentCount(); i++) {
			bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0);
			bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != rightpane.getComponentCount() - 1);
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Breite neu setzen, bei umstellen von mehr oder weniger Spalten
				setSize(((PlatformUI.this.size.width / PlatformUI.this.columns_old) * PlatformUI.this.columns), PlatformUI.this.size.height);
			}
		});
		pack();
		setDivider(headers[0].splitPane.getDividerLocation());
		save();
	}

	private void addinitTimer() {
		// Polls once a second after an initial 500 ms, until checkInit stops it.
		initTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				checkInit();
			}
		});
		initTimer.setInitialDelay(500);
		initTimer.start();
	}

	protected void checkInit() {
		// ANDs the ready flag of every platform. With an empty map the result stays true, so
		// initialisation proceeds at once.
		boolean result = true;
		for (PlatformTimeTable platform : bahnsteige.values()) {
			result &= platform.ready;
		}
		if (result) {
			initTimer.stop();
			System.out.println("Bahnsteig-Fenster: Einstellungen aus Registry geladen.");
			initFromOptions();
			// The main window's platform button is enabled only after initFromOptions. Because
			// save returns early while that button is disabled, the save calls made during
			// restoration write nothing, and saving starts with the first change afterwards.
			new Blinker(mainUI.platform_button, Color.RED, true);
			mainUI.platform_button.setEnabled(true);
		}
	}

	private void addComponentListener() {
		// Each move, resize and show does the same docking steps while docked. The main window
		// takes this window's height, this window then takes the main window's height back, and
		// the main window moves so its right edge meets this window's left edge. For example, this
		// window at x=800 with a 600 px main window places the main window at x=200.
		addComponentListener(new java.awt.event.ComponentListener() {
			public void componentMoved(java.awt.event.ComponentEvent e) {
				if (docked) {
					PlatformUI.this.mainUI.setSize(PlatformUI.this.mainUI.getSize().width, getSize().height);
				}
				if (docked) {
					setSize(getSize().width, PlatformUI.this.mainUI.getSize().height);
				}
				if (docked) {
					PlatformUI.this.mainUI.setLocation(new Point(getLocation().x - PlatformUI.this.mainUI.getSize().width, getLocation().y));
				}
				save();
			}

			public void componentResized(java.awt.event.ComponentEvent e) {

				if (docked) {
					PlatformUI.this.mainUI.setSize(PlatformUI.this.mainUI.getSize().width, getSize().height);
				}
				if (docked) {
					setSize(getSize().width, PlatformUI.this.mainUI.getSize().height);
				}
				if (docked) {
					PlatformUI.this.mainUI.setLocation(new Point(getLocation().x - PlatformUI.this.mainUI.getSize().width, getLocation().y));
				}
				// A resize also re-syncs the column divider and records the size that the width
				// rescale reads.
				if (headers != null) {
					if (headers[0].splitPane != null) {
						setDivider(headers[0].splitPane.getDividerLocation());
					}
				}
				size = getSize();
				save();
			}

			public void componentShown(java.awt.event.ComponentEvent e) {

				if (docked) {
					PlatformUI.this.mainUI.setSize(PlatformUI.this.mainUI.getSize().width, getSize().height);
				}
				if (docked) {
					setSize(getSize().width, PlatformUI.this.mainUI.getSize().height);
				}
				if (docked) {
					PlatformUI.this.mainUI.setLocation(new Point(getLocation().x - PlatformUI.this.mainUI.getSize().width, getLocation().y));
				}
				save();
			}

			public void componentHidden(java.awt.event.ComponentEvent e) {}
		});

		// Copies this window's extended state, such as minimised, to the main window while docked,
		// when the toolkit supports normal and iconified states.
		addWindowStateListener(new WindowStateListener() {
			public void windowStateChanged(WindowEvent event) {

				if (Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.NORMAL)
						&& Toolkit.getDefaultToolkit().isFrameStateSupported(JFrame.ICONIFIED)) {
					if (docked) {
						PlatformUI.this.mainUI.setExtendedState(getExtendedState()); // Minimieren bei Andocken
					}
					save();
				}
			}
		});
		addWindowFocusListener(new WindowFocusListener() {
			public void windowLostFocus(WindowEvent e) {}

			// focustemp flips on each focus gain while the main window's flag is false. On the
			// gains where it becomes true, and only when docked, focus is requested first for the
			// main window and then for this one.
			public void windowGainedFocus(WindowEvent e) {

				if (!PlatformUI.this.mainUI.focustemp) {
					focustemp = !focustemp;
				}
				if (docked && (focustemp && !PlatformUI.this.mainUI.focustemp)) {
					PlatformUI.this.mainUI.requestFocus();
				}
				if (docked && (focustemp && !PlatformUI.this.mainUI.focustemp)) {
					requestFocus();
				}
				save();
			}
		});

	}

	// #getter & setter

	public MainUI getMainUI() {
		return mainUI;
	}

	public void setMainUI(MainUI mainUI) {
		this.mainUI = mainUI;
	}

	public void push(HashMap<Integer, Train> zuglist) {

		setZuglist(zuglist);
	}

	public HashMap<Integer, Train> getZuglist() {
		return zuglist;
	}

	public void setZuglist(HashMap<Integer, Train> zuglist) {
		this.zuglist = zuglist;
	}

	public TreeMap<String, PlatformTimeTable> getBahnsteige() {
		return bahnsteige;
	}

	// leitet Sensordaten an den jeweiligen Bahnsteig.
	public void setTrainArrived(int zid, String gleis) {
		// Routes the arrival to the platform named by the train's tmpGleis. Any failure, such as
		// an unknown train or platform, is caught and printed with diagnostics, so the caller
		// never sees an exception.
		try {
			bahnsteige.get(zuglist.get(zid).tmpGleis).setTrainArrived(zid);
		} catch (Exception e) {
			System.out.println("zuglist==null -> " + (zuglist == null));
			System.out.println("zid==null -> " + (zid == 0));
			System.out.println(zuglist.get(zid) == null);
			System.out.println(zuglist.get(zid) == null ? "-" : "" + (bahnsteige.get(zuglist.get(zid).tmpGleis) == null));
			e.printStackTrace();
		}
	}

	// essentiell
	// Initialisation des Bahnsteigfensters
	public synchronized void setBahnsteige(TreeMap<String, PlatformTimeTable> bahnsteige) {
		// Stores the map, then for each platform in sorted order: links it back to this window,
		// adds a menu checkbox for its visibility, appends it to the left column, and gives every
		// platform except the last the gray separator. Synchronized on this window, like
		// setDivider.
		this.bahnsteige = bahnsteige;
		List<PlatformTimeTable> sortedlist = new LinkedList<PlatformTimeTable>(); // Hilfsliste
		sortedlist.addAll(bahnsteige.values());
		Collections.sort(sortedlist);
		for (final PlatformTimeTable platform : sortedlist) {
			platform.setPlatformUI(this);
			final JCheckBox platform_menu = new JCheckBox(platform.platform_name, mainUI.getOptions().getPlatformOptions()
					.isPlatformVisible(platform.platform_name));
			platform_menu.addChangeListener(new ChangeListener() {
				public void stateChanged(javax.swing.event.ChangeEvent event) {
					// Looks the platform up by name again, so toggling acts on whatever map is
					// current at that time.
					PlatformUI.this.bahnsteige.get(platform.platform_name).setVisible(platform_menu.isSelected());
				}
			});
			bahnsteig_menu.add(platform_menu);
			platform_menu.setFocusPainted(false);
			leftpane.add(platform);
			platform.column_owner = ONE;

			if (sortedlist.indexOf(platform) != sortedlist.size() - 1) {
				platform.setBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, Color.GRAY));
			}
		}

		// Sets each pane's up and down buttons by position only. Left is disabled in the left
		// pane, and right is disabled in the right pane.
		Component[] components = leftpane.getComponents();
		for (int i = 0; i < leftpane.getComponentCount(); i++) {
			bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0);
			bahnsteige.get(components[i].toString()).leftbutton.setEnabled(false);
			bahnsteige.get(components[i].toString()).rightbutton.setEnabled(true);
			bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != leftpane.getComponentCount() - 1);
		}
		components = middlepane.getComponents();
		for (int i = 0; i < middlepane.getComponentCount(); i++) {
			bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0);
			bahnsteige.get(components[i].toString()).leftbutton.setEnabled(true);
			bahnsteige.get(components[i].toString()).rightbutton.setEnabled(true);
			bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != middlepane.getComponentCount() - 1);
		}
		components = rightpane.getComponents();
		for (int i = 0; i < rightpane.getComponentCount(); i++) {
			bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0);
			bahnsteige.get(components[i].toString()).leftbutton.setEnabled(true);
			bahnsteige.get(components[i].toString()).rightbutton.setEnabled(false);
			bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != rightpane.getComponentCount() - 1);
		}

		pack();
		save();
		// The control receives the map only after the panes are filled and packed.
		control.setPlatform_timetable(bahnsteige);
	}

	public void setSizeAndPos(Dimension size, Point location) {

		// Modifies the Dimension and Point passed in. This window goes at the main window's right
		// edge, with the main window's height and its own current width, or 300 if not yet sized.
		// For example, main at x=100, 600×700, gives location x=700 and size 300×700. Nothing is
		// applied when undocked.
		location.x += size.width;
		size.width = getSize().width == 0 ? 300 : getSize().width;
		if (docked) {
			setSize(size);
			setPreferredSize(size);
			setLocation(location);
			pack();
		}
	}

	// #end getter & setter

	public PlatformControl getControl() {
		return control;
	}

	public synchronized void setDivider(int dividerLocation) {
		// Does nothing until the platform map has been set. After that it gives every platform and
		// all three headers the same divider location.
		if (bahnsteige != null) {
			for (PlatformTimeTable bahnsteig : bahnsteige.values()) {
				bahnsteig.setDividerLoc(dividerLocation);
			}
			for (PlatformUiHeader header : headers) {
				header.setDivider(dividerLocation);
			}
		}
	}

	public void shiftLeft(final PlatformTimeTable platform) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// column_owner is updated at once on the event thread, and the move itself goes to
				// a nested runnable. The handle_buttons runnables are queued after that nested
				// runnable, so button states are computed on the moved layout. A platform in the
				// left column is left unchanged.
				if (platform.column_owner == TWO) {
					platform.column_owner = ONE;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							middlepane.remove(platform);
							// The moved platform is appended at the bottom of the target column,
							// so down is disabled and up enabled.
							leftpane.add(platform);
							platform.leftbutton.setEnabled(false);
							platform.rightbutton.setEnabled(true);
							platform.upbutton.setEnabled(true);
							platform.downbutton.setEnabled(false);
							mainpane.revalidate();
							mainpane.repaint();
						}
					});
				} else if (platform.column_owner == THREE) {
					platform.column_owner = TWO;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							rightpane.remove(platform);
							middlepane.add(platform);
							platform.leftbutton.setEnabled(true);
							platform.rightbutton.setEnabled(true);
							platform.upbutton.setEnabled(true);
							platform.downbutton.setEnabled(false);
							mainpane.revalidate();
							mainpane.repaint();
						}
					});
				}

				handle_buttons(middlepane);
				handle_buttons(rightpane);
				handle_buttons(leftpane);
				save();
			}
		});
	}

	public void shiftRight(final PlatformTimeTable platform) {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				// Mirror of shiftLeft. A platform in the right column is left unchanged. Landing
				// in the middle keeps right enabled only when three columns are shown.
				if (platform.column_owner == ONE) {
					platform.column_owner = TWO;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							leftpane.remove(platform);
							middlepane.add(platform);
							platform.leftbutton.setEnabled(true);
							platform.rightbutton.setEnabled(columns == THREE);
							mainpane.revalidate();
							mainpane.repaint();
						}
					});
				} else if (platform.column_owner == TWO) {
					platform.column_owner = THREE;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							middlepane.remove(platform);
							rightpane.add(platform);
							platform.leftbutton.setEnabled(true);
							platform.rightbutton.setEnabled(false);
							mainpane.revalidate();
							mainpane.repaint();
						}
					});
				}

				handle_buttons(middlepane);
				handle_buttons(rightpane);
				handle_buttons(leftpane);
				save();
			}
		});
	}

	// aktiviert Hoch/Runter nur, wenn in der Richtung ein sichtbarer Bahnsteig liegt
	private void handle_buttons(final JPanel target_pane) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The first pass runs top-down: up is enabled only if some visible platform lies
				// above. The second pass runs bottom-up for down. For [A visible, B hidden, C
				// visible], up is false, true, true and down is true, true, false.
				Component[] components = target_pane.getComponents();
				boolean visible_found = false;
				for (int i = 0; i < target_pane.getComponentCount(); i++) {
					bahnsteige.get(components[i].toString()).upbutton.setEnabled(i != 0 && visible_found);
					if (components[i].isVisible()) {
						visible_found = true;
					}
				}
				visible_found = false;
				for (int i = target_pane.getComponentCount() - 1; i > -1; i--) {
					bahnsteige.get(components[i].toString()).downbutton.setEnabled(i != target_pane.getComponentCount() - 1
							&& visible_found);
					if (components[i].isVisible()) {
						visible_found = true;
					}
				}

			}
		});
	}

	public void shiftUp(final PlatformTimeTable platform) {
		// Finds the platform's index in its column pane, using 0 if it is not there. Button states
		// stop at index 0, so up is only offered below the top.
		final JPanel target_pane = platform.column_owner == ONE ? leftpane : platform.column_owner == TWO ? middlepane
				: rightpane;
		Component[] components = target_pane.getComponents();
		int oldpos_tmp = 0;
		for (int i = 0; i < target_pane.getComponentCount(); i++) {
			if (components[i].equals(platform)) {
				oldpos_tmp = i;
			}
		}
		final int oldpos = oldpos_tmp;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Walks upward from the slot above, skipping hidden platforms, until it reaches a
				// visible one or index 0. For [A, B hidden, C], shifting C tries 1 (hidden), then
				// 0, and gives [C, A, B]. newpos is below oldpos, so removing first leaves newpos
				// valid.
				int newpos = oldpos - 1;
				boolean found = false;
				// unsichtbare Bahnsteige überspringen
				do {
					try {
						if (target_pane.getComponents()[newpos].isVisible() || newpos == 0) {
							found = true;
						} else {
							newpos--;
						}
					} catch (Exception e) {
						System.err.println("newpos: " + newpos + " - oldpos: " + oldpos + " - platform.column_owner: "
								+ platform.column_owner);
						e.printStackTrace();
					}
				} while (!found && newpos != 0);
				target_pane.remove(platform);
				target_pane.add(platform, newpos);
				mainpane.revalidate();
				mainpane.repaint();
				// Disabled immediately at the top; handle_buttons recomputes all buttons
				// afterwards.
				if (newpos == 0) {
					platform.upbutton.setEnabled(false);
				}

				handle_buttons(target_pane);
				save();
			}

		});
	}

	public void shiftDown(final PlatformTimeTable platform) {
		final JPanel target_pane = platform.column_owner == ONE ? leftpane : platform.column_owner == TWO ? middlepane
				: rightpane;
		Component[] components = target_pane.getComponents();
		int oldpos_tmp = 0;
		for (int i = 0; i < target_pane.getComponentCount(); i++) {
			if (components[i].equals(platform)) {
				oldpos_tmp = i;
			}
		}
		final int oldpos = oldpos_tmp;

		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Walks downward, skipping hidden platforms, until it reaches a visible one or the
				// last index. Removing first shifts the later entries up by one, so inserting at
				// newpos lands just after the found platform. For [A, B hidden, C], shifting A
				// finds 2, removal gives [B, C], and insertion gives [B, C, A].
				int newpos = oldpos + 1;
				boolean found = false;
				// unsichtbare Bahnsteige überspringen
				do {
					if (target_pane.getComponents()[newpos].isVisible() ||

					newpos == target_pane.getComponentCount() - 1) {
						found = true;
					} else {
						newpos++;
					}
				} while (!found && newpos != target_pane.getComponentCount());

				target_pane.remove(platform);
				target_pane.add(platform, newpos);
				mainpane.revalidate();
				mainpane.repaint();

				handle_buttons(target_pane);
				save();
			}
		});
	}

	private void save() {
		// Skipped until checkInit has enabled the main window's platform button, so the layout
		// restored from the registry is not overwritten first.
		if (!mainUI.platform_button.isEnabled()) {
			return;
		}

		// For each pane, records name to top-down index and name to visibility. These are the maps
		// initFromOptions inverts on the next start. Every child is cast to PlatformTimeTable, so
		// the panes must hold only platforms.
		HashMap<String, Integer> links_liste = new HashMap<String, Integer>();
		HashMap<String, Integer> mitte_liste = new HashMap<String, Integer>();
		HashMap<String, Integer> rechts_liste = new HashMap<String, Integer>();
		int tmp;

		tmp = 0;
		for (Component platform_component : leftpane.getComponents()) {
			PlatformTimeTable platform = (PlatformTimeTable) platform_component;
			links_liste.put(platform.platform_name, (tmp++));
		}

		tmp = 0;
		for (Component platform_component : middlepane.getComponents()) {
			PlatformTimeTable platform = (PlatformTimeTable) platform_component;
			mitte_liste.put(platform.platform_name, (tmp++));
		}
		tmp = 0;
		for (Component platform_component : rightpane.getComponents()) {
			PlatformTimeTable platform = (PlatformTimeTable) platform_component;
			rechts_liste.put(platform.platform_name, (tmp++));
		}

		HashMap<String, Boolean> links_visibles = new HashMap<String, Boolean>();
		HashMap<String, Boolean> mitte_visibles = new HashMap<String, Boolean>();
		HashMap<String, Boolean> rechts_visibles = new HashMap<String, Boolean>();

		for (Component platform_component : leftpane.getComponents()) {
			PlatformTimeTable platform = (PlatformTimeTable) platform_component;
			links_visibles.put(platform.platform_name, platform_component.isVisible());
		}
		for (Component platform_component : middlepane.getComponents()) {
			PlatformTimeTable platform = (PlatformTimeTable) platform_component;
			mitte_visibles.put(platform.platform_name, platform_component.isVisible());
		}
		for (Component platform_component : rightpane.getComponents()) {
			PlatformTimeTable platform = (PlatformTimeTable) platform_component;
			rechts_visibles.put(platform.platform_name, platform_component.isVisible());
		}
		
		// The current column mode is passed as the three radio button states, together with the
		// docked flag.
		getMainUI().getOptions().savePlatformOptions(
				new PlatformOptions(this.name_registry, docked, ansicht_one.isSelected(), ansicht_two.isSelected(), ansicht_three
						.isSelected(), links_liste, mitte_liste, rechts_liste, links_visibles, mitte_visibles, rechts_visibles, false));
	}

}
