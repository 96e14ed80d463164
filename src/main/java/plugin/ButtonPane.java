/*
 * Provides a clickable train tile whose background shows one of two warning levels and lightens
 * while the mouse is over it. A right-click opens a popup of clipboard actions, color markers and
 * a delete entry. Every mouse event goes through one checkPopup routine to showPopUpMenu,
 * copyToClipboard or leftclick. These hooks, the other clipboard methods, setNoteColor,
 * removeFromAll, getZug and isTrainDel_Enabled do nothing or return fixed defaults in this class,
 * so train-specific behavior has to come from overriding them. The popup is built once during
 * construction.
 */
package plugin;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;

/**
 * Das ButtonPane ist ein Element (Button), das einen Zug darstellt
 * und je nach Warnlevel gefaerbt wird.
 */

public class ButtonPane extends JPanel {

	private static final long serialVersionUID = 1L;
	protected boolean levelHigh;
	protected JPopupMenu menu;
	
	/**
	 * Only Keine carries a label text; the others have an empty name, so their radio items show
	 * only spaces on a colored background. The two-argument constructor defaults to a black
	 * foreground and a red active foreground.
	 */
	protected enum MarkerColors {
		
		Keine("keine", new Color(215, 215, 215)),
		Violett("", Color.MAGENTA, Color.WHITE, Color.GREEN),
		Rot("", Color.RED, Color.BLACK, Color.YELLOW),
		Orange("", Color.ORANGE),
		Gelb("", Color.YELLOW),
		Hellgelb("", new Color(255, 255, 195)),
		Grün("", Color.GREEN),
		Türkis("", Color.CYAN),
		Blau("", Color.BLUE, Color.WHITE, Color.ORANGE);
		
		private String name;
		private Color color, foreground, foreground_active;

		private MarkerColors(String name, Color color) {
			this(name, color, Color.BLACK, Color.RED);
		}

		private MarkerColors(String name, Color background, Color foreground, Color foreground_active) {
			this.color = background;
			this.name = name;
			this.foreground = foreground;
			this.foreground_active = foreground_active;
		}
		
		public String getColorName() {
			return name;
		}
		
		public Color getBackground() {
			return color;
		}

		public Color getForeground() {
			return foreground;
		}

		public Color getForegroundActive() {
			return foreground_active;
		}
	}
	
	/**
	 * Standardkonstruktor
	 */
	protected ButtonPane() {
		this(true);
	}
	
	/**
	 * Konstruktor
	 * @param warninglevelHigh true = Hoher Level
	 * false = niedriger Level
	 */
	protected ButtonPane(boolean warninglevelHigh) {
		
		// The tile starts in the colour of its level: red when high, yellow otherwise.
		this.setBackground(warninglevelHigh ? new Color(255, 115, 115) : new Color(255, 240, 84));
		// The inner empty border adds 5 px on the right, and each state change rebuilds the same
		// padding so the content does not shift.
		this.setBorder(new CompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
		
		this.levelHigh = warninglevelHigh;
		
		addMouseListeners();
		
		initPopup();
		
	}
	
	protected void addMouseListeners() {
		
		this.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseEntered(MouseEvent evt) {
				// The hover shades are lighter versions of the level colors: red (255,115,115)
				// becomes (255,145,145), and yellow (255,240,84) becomes (255,244,128).
				setBackground(isWarningLevelHigh() ? new Color(255, 145, 145) : new Color(255, 244, 128));
				setBorder(new CompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));
			}
			
			@Override
			public void mouseExited(MouseEvent evt) {
				setBackground(isWarningLevelHigh() ? new Color(255, 115, 115) : new Color(255, 240, 84));			
				setBorder(new CompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(0, 0, 0, 5)));				
			}

			@Override
			public void mousePressed(MouseEvent evt) {
				checkPopup(evt);
			}

			@Override
			public void mouseClicked(MouseEvent evt) {
				checkPopup(evt);
			}
			
			@Override
			public void mouseReleased(MouseEvent evt) {
				checkPopup(evt);
			}
		});
		
	}

	// Press, release and click all pass through here, also from the mouse listeners of
	// TrainButtonPane and TrainPaneOutside. Any right-button event opens the popup unless it is
	// already open; otherwise only the click acts: Alt or the middle button copies, and anything
	// else runs leftclick once.
	protected void checkPopup(MouseEvent evt) {
		// Popup-Menü anzeigen
		if (evt.isPopupTrigger() || SwingUtilities.isRightMouseButton(evt)) {
			if (!menu.isVisible())
				showPopUpMenu(evt.getX(), evt.getY(), this, getZug());
		} else if (evt.getID() == MouseEvent.MOUSE_CLICKED) {
			if (evt.isAltDown() || evt.getButton() == MouseEvent.BUTTON2)
				copyToClipboard();
			else
				leftclick();
		}
	}
	
	protected void showPopUpMenu(int x, int y, Component t, Train zug) {
		
	}
	
	/**
	 * Setzt den Level des Warnlevels (2 Arten)
	 * @param levelHigh true = Hoher Level
	 * false = niedriger Level
	 */
	protected void setWarningLevelHigh(boolean levelHigh) {		
		// The level color is applied immediately, so a tile under the mouse loses its hover shade
		// until the next exit or enter.
		this.levelHigh = levelHigh;
		this.setBackground(this.isWarningLevelHigh() ? new Color(255, 115, 115) : new Color(255, 240, 84));
	}
	
	/**
	 * Ueberprueft ob der Level hoch ist.
	 * @return true = Hoher Level
	 */
	protected boolean isWarningLevelHigh() {
		return levelHigh;
	}
	
	/**
	 * Eine Funktion, die beim Linksklick
	 * ausgefuehrt wird
	 */
	protected void leftclick() {
		
	}
	
	/**
	 * Extra function for making a copy of zug.name in clipboard 
	 */
	protected void copyToClipboard() {
		
	}
	
	/**
	 * Extra function for making a copy of complete train data in clipboard 
	 */
	protected void copyToClipboardAll() {
		
	}
	
	/**
	 * Kopiert Text fuer eine Linksfahrten Bitte in die Zwischenablage
	 */
	protected void copyToClipboardGWB() {
		
	}
	
	/**
	 * Kopiert Text fuer eine Einfahrtraeumung-Bitte in die Zwischenablage
	 */
	protected void copyToClipboard_einfahrt() {
		
	}
	
	/**
	 * Kopiert einen Text fuer das Ende einer Stoerung
	 */
	protected void copyToClipboard_stoerungEnde(boolean einfahrt) {
		
	}
	
	/**
	 * Kopiert einen Text fuer eine Stoerungsansage
	 */
	protected void copyToClipboard_stoerung(boolean einfahrt) {
		
	}
	
	/**
	 * Initialisiert das Popupmenu
	 */
	protected void initPopup() {
		
		// Called from the constructor, so overrides of getZug and isTrainDel_Enabled run before a
		// subclass's own fields are assigned. The title's train name and the delete item's enabled
		// state are fixed at that moment.
		menu = new JPopupMenu();
		
		JMenuItem item = new JMenuItem(new AbstractAction(" Zug-Nummer (auch via Mouse3) ") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				copyToClipboard();
			}
		});
		
		item.setIcon(new ImageIcon("./src/plugin/images/number.png"));
		
		JMenuItem item2 = new JMenuItem(new AbstractAction(" Zug-Daten ") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				copyToClipboardAll();
			}
		});
		
		item2.setIcon(new ImageIcon("./src/plugin/images/data.png"));
		
		JMenuItem item3_1 = new JMenuItem(new AbstractAction(" Zug: Linksfahrt anfragen ") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				copyToClipboardGWB();
			}
		});
		
		
		item3_1.setIcon(new ImageIcon("./src/plugin/images/change_left.png"));
		
		JMenuItem item3_2 = new JMenuItem(new AbstractAction(" Zug: Um Einfahrträumung bitten ") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				copyToClipboard_einfahrt();
			}
		});
		
		item3_2.setIcon(new ImageIcon("./src/plugin/images/broom.png"));
		
		JMenu item3 = new JMenu(" Störungstext");
		
		JMenuItem item3_3 = new JMenuItem(new AbstractAction(" [EINFAHRT] Aktuell keine Einfahrt möglich") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				copyToClipboard_stoerung(true);
			}
		});
		
		item3.setIcon(new ImageIcon("./src/plugin/images/repair.png"));
		
		JMenuItem item3_4 = new JMenuItem(new AbstractAction(" [EINFAHRT] Einfahrt wieder möglich, Störung behoben") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				copyToClipboard_stoerungEnde(true);
			}
		});
		
		JMenuItem item3_5 = new JMenuItem(new AbstractAction(" [AUSFAHRT] Aktuell keine Ausfahrt möglich") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				copyToClipboard_stoerung(false);
			}
		});
		
		JMenuItem item3_6 = new JMenuItem(new AbstractAction(" [AUSFAHRT] Ausfahrt wieder möglich, Störung behoben") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				copyToClipboard_stoerungEnde(false);
			}
		});
		
		/**
		 * Menuetitel
		 */

		JMenuItem description_copy = new JMenuItem(" Kopieren in Zwischenablage " + (getZug() != null ? "(" + getZug().name + ")" : ""));
		description_copy.setFont(new Font(Font.DIALOG, Font.BOLD, 12));

		// Removing the item's mouse listeners makes this row act as a static title instead of a
		// clickable entry.
		for (MouseListener listener : description_copy.getMouseListeners())
			description_copy.removeMouseListener(listener);

		description_copy.setBackground(Color.LIGHT_GRAY);
		description_copy.setOpaque(true);
		description_copy.setBorder(BorderFactory.createRaisedBevelBorder());
		
		/**
		 * Markierung
		 */

		JMenuItem item_color = new JMenu(" Farbmarkierung ");
		item_color.setFont(new Font(Font.DIALOG, Font.BOLD, 12));
		item_color.setIcon(new ImageIcon("./src/plugin/images/color_fill.png"));
		item_color.setBorder(BorderFactory.createLineBorder(Color.BLACK));

		/**
		 * Ganz unterstes Item
		 */
		
		AbstractAction abstractAction = new AbstractAction(" Zug aus allen Ansichten entfernen!") {

			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {

				String question = "Diesen Zug wirklich löschen?";

				int result = JOptionPane.showConfirmDialog(ButtonPane.this, question, "Bestätigung", JOptionPane.YES_NO_OPTION);

				// Only an explicit "yes" removes the train.
				if (result == JOptionPane.YES_OPTION)
					removeFromAll();

			}
		};
		
		JMenuItem item_delete = new JMenuItem(abstractAction);
		item_delete.setIcon(new ImageIcon("./src/plugin/images/delete.png"));
		
		ButtonGroup colors = new ButtonGroup();
		
		/**
		 * Farbauswahl fuer das Popup-Menu
		 */
		
		
		final JRadioButtonMenuItem[] items = new JRadioButtonMenuItem[MarkerColors.values().length];

		for (final MarkerColors color : MarkerColors.values()) {

			items[color.ordinal()] = new JRadioButtonMenuItem(new AbstractAction(" " + color.getColorName() + " ") {

				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {

					ButtonPane.this.setNoteColor(color);

				}

			});
			
			items[color.ordinal()].setBackground(color.getBackground());
			items[color.ordinal()].setForeground(color.getForeground());
			// Keine is left non-opaque, so its gray background is not painted and it looks like a
			// plain menu entry.
			items[color.ordinal()].setOpaque(color == MarkerColors.Keine ? false : true);
			items[color.ordinal()].setFont(new Font(Font.DIALOG, Font.BOLD, 12));

			item_color.add(items[color.ordinal()]);
			// The ButtonGroup keeps exactly one color selected, starting with Keine. The selection
			// only changes the menu; the tile itself reacts through setNoteColor.
			colors.add(items[color.ordinal()]);

			if (color == MarkerColors.Keine)
				items[color.ordinal()].setSelected(true);

		}
		
		item3_3.setIcon(new ImageIcon("./src/plugin/images/stop.png"));
		item3_4.setIcon(new ImageIcon("./src/plugin/images/done.png"));
		item3_5.setIcon(new ImageIcon("./src/plugin/images/stop.png"));
		item3_6.setIcon(new ImageIcon("./src/plugin/images/done.png"));
		
		// The submenu order is: entry blocked, entry cleared, separator, exit blocked, exit
		// cleared.
		item3.add(item3_3);
		item3.add(item3_4);
		item3.addSeparator();
		item3.add(item3_5);
		item3.add(item3_6);
		
		menu.add(item_color);
		menu.addSeparator();
		menu.add(description_copy);
		menu.add(item);
		menu.add(item2);
		
		menu.addSeparator();
		
		menu.add(item3_1);
		menu.add(item3_2);
		menu.add(item3);
		menu.addSeparator();
		menu.add(item_delete);
		
		
		// The delete entry stays visible but greyed out unless isTrainDel_Enabled returns true,
		// which it never does in this class.
		if (!isTrainDel_Enabled())
			item_delete.setEnabled(false);
		
	}
	
	protected void setNoteColor(MarkerColors c) {
		
	}
	
	protected void removeFromAll() {
		
	}
	
	protected Train getZug() {
		// Returning null here leaves the popup title without a train name.
		return null;
	}
	
	protected boolean isTrainDel_Enabled() {
		return false;
	}
}
