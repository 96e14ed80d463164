/*
 * Shows one platform's trains in a Swing panel with three rows: the train that just left (last),
 * the train standing at the platform (current) and the next train to arrive. A second card holds
 * four shift buttons that pass this table to a PlatformUI. Callers change the train set through
 * register, deregister and setTrainArrived, and each of these queues rebuild_entries on the event
 * thread, which sorts the trains with PlatformComparator and refills the rows. Most components are
 * built in a deferred event-thread task, and `ready` turns true only after that task runs.
 * compareTo orders tables by the letter prefix and number that convertNameAndNumber takes from the
 * platform name.
 */
package plugin;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.ToolTipManager;

import info.clearthought.layout.TableLayout;

public class PlatformTimeTable extends JPanel implements Comparable<PlatformTimeTable>{
	private static final long serialVersionUID = 1L;
	protected String platform_name;
	
	/**
	 * Trains shown on this platform, keyed by their train's zid.
	 */
	private HashMap<Integer,PlatformTrain> timetable = new HashMap<Integer, PlatformTrain>();
	/**
	 * Filled once by convertNameAndNumber: name is the leading non-digit part of platform_name and
	 * number is the parsed digits, or 0 if there are none; compareTo uses both.
	 */
	private String name = "";
	private int number;
	/**
	 * Turns true only at the end of the deferred UI build in the constructor.
	 */
	protected boolean ready = false;
	protected int column_owner = 1;
	
	/**
	 * TableLayout size arrays are {column sizes, row sizes}; 0.5 gives the train name half the
	 * width and FILL lets the time column fill the rest.
	 */
	private final double[][] trainSize = {{0.5,TableLayout.FILL},{TableLayout.FILL}};
	/**
	 * MINIMUM sizes the description icon column to its minimum size, and FILL lets the
	 * time label fill the remaining width.
	 */
	private final double[][] timeSize = {{TableLayout.MINIMUM,TableLayout.FILL},{TableLayout.FILL}};
	private JPanel timetable_pane;
	private JLabel name_label;
	private JPanel nextstop_pane;
	private JLabel nextstop_namelabel;
	private JLabel nextstop_timelabel;
	private JLabel currentstop_namelabel;
	private JLabel currentstop_timelabel;
	private JSplitPane splitPane;
	private JPanel currentstop_pane;
	private JPanel nextstop_timepanel;
	private JLabel nextstop_timedescription;
	private JLabel currentstop_timedescription;
	private JPanel currentstop_timepanel;
	private OptionsManager options;
	private JPanel laststop_pane;
	private JPanel laststop_timepanel;
	private JLabel laststop_timedescription;
	private JLabel laststop_namelabel;
	private JLabel laststop_timelabel;
	/**
	 * At most one countdown runs at a time; a new one stops the old timer before it replaces it.
	 */
	private Timer laststop_timer;
	/**
	 * Seconds since the last-stop row was filled, shown as "Ns" and reset to 0 when the row
	 * clears.
	 */
	private int laststop_timer_count;
	private JPanel mainpane;
	protected JButton rightbutton;
	protected JButton leftbutton;
	/**
	 * Switches mainpane between the "TIMETABLE" and "CONFIG" cards; see edit.
	 */
	private CardLayout mainpane_cards;
	protected PlatformUI platformUI;
	protected JButton upbutton;
	protected JButton downbutton;
	
	/**
	 * Until this is called, the shift buttons do nothing, because their listeners check for null.
	 */
	protected void setPlatformUI(PlatformUI platformUI) {
		this.platformUI = platformUI;
	}

	@Override
	public void setBackground(Color bg) {
		// The null check is needed because the split pane does not exist until the deferred build
		// runs.
		super.setBackground(bg);
		if (splitPane != null)
			splitPane.setBackground(bg);
	}
	
	@Override
	public void setOpaque(boolean isOpaque) {
		// Once the split pane exists, opacity goes to it only and this panel's own opacity stays
		// as it was.
		if (splitPane != null)
			splitPane.setOpaque(isOpaque);
		else
			super.setOpaque(isOpaque);
	}
	
	protected void blink(final JPanel sel) {
		// The Blinker is created for the given pane and no reference to it is kept here.
		new Blinker(sel);
	}
	
	public PlatformTimeTable(String platform_name, OptionsManager options) {
		try{
			this.options = options;
			this.platform_name = platform_name;
			// Runs first so name and number are ready for compareTo before any UI work starts.
			convertNameAndNumber();
			setLayout(new GridLayout(1,1));
	
	
	
			name_label = new JLabel(this.platform_name,JLabel.CENTER);
			name_label.setBorder(BorderFactory.createMatteBorder(0, 1, 0, 1, Color.GRAY));
			name_label.setFont(new Font("Sans Serif", Font.BOLD, 12));
			name_label.setMinimumSize(new Dimension(80, 50));
			name_label.setMaximumSize(new Dimension(2000, 50));
			
			// The rest of the UI is built later on the event thread. Until this task runs, most
			// component fields are null, so setDividerLoc, edit and rebuild_entries must not run
			// before it. Rebuilds that register queues later come after it on the same event
			// queue.
			SwingUtilities.invokeLater(new Runnable(){
	
	
				public void run() {
					mainpane = new JPanel();
					mainpane_cards = new CardLayout();
					mainpane.setLayout(mainpane_cards);
	
					timetable_pane = new JPanel();
					timetable_pane.setLayout(new GridLayout(3,1));
	
					// Loads the animated or the static icon depending on the option. All icons are
					// loaded from paths relative to the working directory.
					currentstop_namelabel=new JLabel("",new ImageIcon(PlatformTimeTable.this.options.isAnimationEnabled()?"./src/plugin/images/platform_now.gif":"./src/plugin/images/platform_now.png"),JLabel.LEFT);
					currentstop_namelabel.setDisabledIcon(new ImageIcon("./src/plugin/images/platform_now_disabled.png"));
					// Starts disabled, which shows the disabled icon, until a train is found
					// holding at the platform.
					currentstop_namelabel.setEnabled(false);
					currentstop_timelabel = new JLabel("",JLabel.RIGHT);
					nextstop_namelabel=new JLabel("",new ImageIcon("./src/plugin/images/platform_next.png"),JLabel.LEFT);
					nextstop_namelabel.setDisabledIcon(new ImageIcon("./src/plugin/images/platform_next_disabled.png"));
					nextstop_namelabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
					nextstop_timelabel = new JLabel("",JLabel.RIGHT);
					nextstop_timedescription = new JLabel(new ImageIcon("./src/plugin/images/platform_icon_an.png"),JLabel.LEFT);
					nextstop_timedescription.setVisible(false);
					
	
					nextstop_timedescription.setFont(new Font("Monospaced", Font.BOLD, 12));
					nextstop_timedescription.setOpaque(false);
					
					nextstop_timepanel = new JPanel(new TableLayout(timeSize));
					nextstop_timepanel.add(nextstop_timedescription,"0,0");
					nextstop_timepanel.add(nextstop_timelabel,"1,0");
					nextstop_timepanel.setOpaque(false);
					
					nextstop_pane = new JPanel();
					nextstop_pane.setLayout(new TableLayout(trainSize));
					nextstop_pane.add(nextstop_namelabel,"0,0");
					nextstop_pane.add(nextstop_timepanel,"1,0");
					nextstop_pane.setBackground(Color.LIGHT_GRAY);
					nextstop_pane.setOpaque(true);
	
					nextstop_namelabel.setFont(new Font("Monospaced", Font.BOLD, 12));
					nextstop_timelabel.setFont(new Font("Monospaced", Font.BOLD, 12));
					mainpane.add(timetable_pane,"TIMETABLE");
					
					JPanel shiftpane = new JPanel();
					shiftpane.setLayout(new GridLayout(1,3));

					leftbutton = new JButton(new ImageIcon("./src/plugin/images/shift_left.png"));
					rightbutton = new JButton(new ImageIcon("./src/plugin/images/shift_right.png"));
					upbutton = new JButton(new ImageIcon("./src/plugin/images/shift_up.png"));
					downbutton = new JButton(new ImageIcon("./src/plugin/images/shift_down.png"));
					leftbutton.setDisabledIcon(new ImageIcon("./src/plugin/images/shift_left_disabled.png"));
					rightbutton.setDisabledIcon(new ImageIcon("./src/plugin/images/shift_right_disabled.png"));
					upbutton.setDisabledIcon(new ImageIcon("./src/plugin/images/shift_up_disabled.png"));
					downbutton.setDisabledIcon(new ImageIcon("./src/plugin/images/shift_down_disabled.png"));
					rightbutton.setFocusPainted(false);
					leftbutton.setFocusPainted(false);
					upbutton.setFocusPainted(false);
					downbutton.setFocusPainted(false);
					// Initial state: only the down button is enabled.
					rightbutton.setEnabled(false);
					leftbutton.setEnabled(false);
					upbutton.setEnabled(false);
					downbutton.setEnabled(true);
					// Each button hands this table to platformUI. Clicks made before setPlatformUI
					// are ignored.
					rightbutton.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
							if (platformUI != null)
								platformUI.shiftRight(PlatformTimeTable.this);
						}
						
					});
					leftbutton.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
							if (platformUI != null)
								platformUI.shiftLeft(PlatformTimeTable.this);
						}
						
					});
					upbutton.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
							if (platformUI != null)
								platformUI.shiftUp(PlatformTimeTable.this);
						}
						
					});
					downbutton.addActionListener(new ActionListener(){

						public void actionPerformed(ActionEvent e) {
							if (platformUI != null)
								platformUI.shiftDown(PlatformTimeTable.this);
						}
						
					});
					
					JPanel up_down_pane = new JPanel();
					up_down_pane.setLayout(new GridLayout(2,1));
					up_down_pane.add(upbutton);
					up_down_pane.add(downbutton);
					
					shiftpane.add(leftbutton);
					shiftpane.add(up_down_pane);
					shiftpane.add(rightbutton);
					
					mainpane.add(shiftpane,"CONFIG");
					
					// The platform name sits on the left and the card panel (timetable or config)
					// on the right.
					splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, name_label, mainpane);
					add(splitPane);
					
					currentstop_pane = new JPanel();
					currentstop_pane.setLayout(new TableLayout(trainSize));
					currentstop_pane.add(currentstop_namelabel,"0,0");
					currentstop_pane.setBackground(Color.LIGHT_GRAY);
					currentstop_pane.setOpaque(true);
	
					currentstop_namelabel.setFont(new Font("Monospaced", Font.BOLD, 12));
					currentstop_timelabel.setFont(new Font("Monospaced", Font.BOLD, 12));
	
					currentstop_timedescription = new JLabel(new ImageIcon("./src/plugin/images/platform_icon_ab.png"),JLabel.LEFT);
					currentstop_timedescription.setVisible(false);
					
	
					currentstop_timedescription.setFont(new Font("Monospaced", Font.BOLD, 12));
					currentstop_timedescription.setOpaque(false);
					
	
					currentstop_timepanel = new JPanel(new TableLayout(timeSize));
					currentstop_timepanel.add(currentstop_timedescription,"0,0");
					currentstop_timepanel.add(currentstop_timelabel,"1,0");
					currentstop_timepanel.setOpaque(false);
	
	
					currentstop_pane.add(currentstop_timepanel,"1,0");
	
	
					laststop_namelabel=new JLabel("",new ImageIcon("./src/plugin/images/platform_last.png"),JLabel.LEFT);
					laststop_namelabel.setEnabled(false);
					laststop_timelabel = new JLabel("",JLabel.RIGHT);
	
					laststop_namelabel.setFont(new Font("Monospaced", Font.BOLD, 12));
					laststop_timelabel.setFont(new Font("Monospaced", Font.BOLD, 12));
	
					laststop_timedescription = new JLabel(new ImageIcon("./src/plugin/images/platform_icon_vor.png"),JLabel.LEFT);
					laststop_timedescription.setVisible(false);
	
					laststop_timedescription.setFont(new Font("Monospaced", Font.BOLD, 12));
					laststop_timedescription.setOpaque(false);
	
					laststop_timepanel = new JPanel(new TableLayout(timeSize));
					laststop_timepanel.add(laststop_timedescription,"0,0");
					laststop_timepanel.add(laststop_timelabel,"1,0");
					laststop_timepanel.setOpaque(false);
	
	
					laststop_namelabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
	
					laststop_pane = new JPanel();
					laststop_pane.setLayout(new TableLayout(trainSize));
					laststop_pane.add(laststop_namelabel,"0,0");
					laststop_pane.setBackground(Color.LIGHT_GRAY);
					laststop_pane.setOpaque(true);
	
					laststop_pane.add(laststop_timepanel,"1,0");
	
					laststop_pane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
					currentstop_pane.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
	
					// GridLayout(3,1) stacks the rows in add order: last, current, next.
					timetable_pane.add(laststop_pane);
					timetable_pane.add(currentstop_pane);
					timetable_pane.add(nextstop_pane);
	
					laststop_namelabel.setForeground(Color.GRAY);
					laststop_timelabel.setForeground(Color.GRAY);
					laststop_timedescription.setForeground(Color.GRAY);	
					currentstop_namelabel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));

					// Disabled so the user cannot drag the divider; its position is set only
					// through setDividerLoc.
					splitPane.setEnabled(false);

	
					// Shows any trains that were registered before the deferred build finished.
					rebuild_entries();
					ready = true;
	
				}
			
			});
			setMinimumSize(new Dimension(10,10));
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return platform_name;
	}
		
	/**
	 * Looks a train up by value, while the int overload below looks it up by zid key.
	 */
	protected boolean hasElement(PlatformTrain train) {
		return timetable.containsValue(train);
	}

	public boolean hasElement(int zid) {
		return timetable.containsKey(zid);
	}

	/**
	 * Skips a train already stored as a value; otherwise it stores the train under its zid,
	 * replacing any entry with that key. The refresh runs later on the event thread.
	 */
	public synchronized void register(PlatformTrain zug) {
		if (!timetable.containsValue(zug)){
			timetable.put(zug.getTrain().zid,zug);

			SwingUtilities.invokeLater(new Runnable() {

				public void run() {
					rebuild_entries();

				}

			});
		}
	}

	/**
	 * Refills the three rows from the timetable. Trains whose train has a null gleis are left out.
	 * If none remain, only the next row is cleared and the last and current rows keep their
	 * content. Otherwise the trains are sorted for this platform, a holding train is sought among
	 * the first two, and the rows, colours and blinking are updated.
	 */
	protected void rebuild_entries(){
		LinkedList<PlatformTrain> trains = new LinkedList<PlatformTrain>();
		trains.addAll(timetable.values());
		
		// Loops over the map's values and removes from the copy, so the loop never changes the
		// collection it walks.
		for (PlatformTrain train : timetable.values()){
			if (train.getTrain().gleis == null)
				trains.remove(train);
		}
		
		
		if (trains.size()>0) {
			String[] oldlabel = {laststop_namelabel.getText(), currentstop_namelabel.getText(), nextstop_namelabel.getText()};
			
			Collections.sort(trains,new PlatformComparator(platform_name)); 
			// Integer.MIN_VALUE marks "no time computed" and is shown as an empty time label.
			int minuten = Integer.MIN_VALUE;
			boolean has_train_holding = false;
			
			// A train counts as holding when it is amgleis and the first entry of its plan is this
			// platform. Only the first two sorted trains are checked.
			if ((trains.getFirst().getTrain().amgleis && trains.getFirst().getTrain().plan.getFirst().gleis.equals(platform_name)) ||
					(trains.size()>1 && trains.get(1).getTrain().amgleis && trains.get(1).getTrain().plan.getFirst().gleis.equals(platform_name))) {
				has_train_holding = true;
				// Whichever of the first two trains holds goes to the current row, and the other
				// one, if it exists, goes to the next row.
				PlatformTrain holding_train = trains.getFirst().getTrain().amgleis && trains.getFirst().getTrain().plan.getFirst().gleis.equals(platform_name)?trains.getFirst():trains.get(1);
				PlatformTrain next_train = trains.getFirst().getTrain().amgleis && trains.getFirst().getTrain().plan.getFirst().gleis.equals(platform_name)?(trains.size()>1?trains.get(1):null):trains.getFirst();
				
				
				// Minutes until the holding train departs (ab), minus one. For example, if the
				// clock returns 3 the label reads "2 Min.", and if it returns 1 it reads "jetzt".
				minuten = holding_train.getTrain().getUi().getMainUI().getClock().getMinutesToTime(holding_train.getTrain().plan.getStopEntry(platform_name).ab/1000 );
				minuten--;

				// In schweiz_mode the displayed name is looked up through schweiz_xml; otherwise
				// the raw train name is shown.
				currentstop_namelabel.setText(options.mainUI.schweiz_mode?options.mainUI.schweiz_xml.getNameOf(holding_train.getTrain().name):holding_train.getTrain().name);
				currentstop_namelabel.setEnabled(true);

				// Values of 0 or less read "jetzt" and values above 0 read "N Min."; the MIN_VALUE
				// sentinel gives an empty label.
				currentstop_timelabel.setText(minuten<=0?(minuten==Integer.MIN_VALUE?"":"jetzt"):(minuten + " Min."));
				currentstop_timedescription.setVisible(true);
				
				if (trains.size()>1) {
					// For the next train, the delay is added to the minutes until arrival (an).
					// For example, 5 minutes plus verspaetung 2 shows "7 Min.".
					minuten = next_train.getTrain().getUi().getMainUI().getClock().getMinutesToTime(next_train.getTrain().plan.getStopEntry(platform_name).an/1000 );
					minuten+=next_train.getTrain().verspaetung;
					nextstop_namelabel.setText(options.mainUI.schweiz_mode?options.mainUI.schweiz_xml.getNameOf(next_train.getTrain().name):next_train.getTrain().name);
					nextstop_timedescription.setIcon(next_train.getTrain().plan.getStopEntry(platform_name).getSymbol(true));
					nextstop_timelabel.setText(minuten<=0?(minuten==Integer.MIN_VALUE?"":"jetzt"):(minuten + " Min."));
					nextstop_timedescription.setVisible(true);
				} else {
					// Only the holding train exists, so the next row is emptied and greyed.
					nextstop_namelabel.setText("");
					nextstop_timelabel.setText("");
					nextstop_pane.setToolTipText("");
					nextstop_namelabel.setEnabled(false);
					nextstop_timedescription.setVisible(false);
					nextstop_pane.setBackground(Color.LIGHT_GRAY);
					nextstop_pane.setOpaque(true);
				}
			} else {
				// No train is holding, so the first sorted train fills the next row, with its
				// delay added as above.
				minuten = trains.getFirst().getTrain().getUi().getMainUI().getClock().getMinutesToTime(trains.getFirst().getTrain().plan.getStopEntry(platform_name).an/1000 );
				minuten+=trains.getFirst().getTrain().verspaetung;
				nextstop_namelabel.setText(options.mainUI.schweiz_mode?options.mainUI.schweiz_xml.getNameOf(trains.getFirst().getTrain().name):trains.getFirst().getTrain().name);
				// These settings apply to every tooltip in the application, because they change
				// the shared ToolTipManager.
				ToolTipManager.sharedInstance().setDismissDelay(Integer.MAX_VALUE); 
				ToolTipManager.sharedInstance().setInitialDelay(0); 
				// HTML tooltip showing the name, origin (von), destination (nach) and the stop
				// entry's description for this platform.
				nextstop_pane.setToolTipText("<html><B><U>"+(options.mainUI.schweiz_mode?options.mainUI.schweiz_xml.getNameOf(trains.getFirst().getTrain().name):trains.getFirst().getTrain().name) + "</U></B><br>Von: " +  trains.getFirst().getTrain().von + "<br>Nach: " +  trains.getFirst().getTrain().nach + "<br><br><U>Info zu Gleis " + platform_name + ":</U><br> " + trains.getFirst().getTrain().plan.getStopEntry(platform_name).getDescriptionString() + "</html>");
	
				nextstop_timedescription.setIcon(trains.getFirst().getTrain().plan.getStopEntry(platform_name).getSymbol(true));
				nextstop_timelabel.setText(minuten<=0?(minuten==Integer.MIN_VALUE?"":"jetzt"):(minuten + " Min."));
				nextstop_timedescription.setVisible(true);
			}
			
			if (!has_train_holding) {
				// A visible current-stop description means a train was holding at the previous
				// rebuild and has now left, so it moves to the last row.
				if (currentstop_timedescription.isVisible()) {
					laststop_namelabel.setText(currentstop_namelabel.getText());
					laststop_namelabel.setEnabled(true);
					laststop_timelabel.setText("0s");
					laststop_timedescription.setVisible(true);
					laststop_pane.setBackground(Color.WHITE);
					laststop_pane.setOpaque(true);
					// Stops any running countdown first so two timers never update the same label.
					if (laststop_timer != null) {
						laststop_timer.stop();
						laststop_timer_count = 0;
					}
					
					// Ticks once a second on the event thread. After 60 ticks the label reads
					// "60s", and the next tick clears the row, so it stays filled for about 61
					// seconds.
					laststop_timer = new Timer(1000,new ActionListener(){
	
						public void actionPerformed(ActionEvent e) {
							if (laststop_timer_count < 60) {
								laststop_timer_count++;
								laststop_timelabel.setText(laststop_timer_count+"s");
							} else {
								laststop_timer.stop();
								laststop_timer_count = 0;
								laststop_namelabel.setText("");
								laststop_namelabel.setEnabled(false);
								laststop_namelabel.setEnabled(false);
								laststop_pane.setBackground(Color.LIGHT_GRAY);
								laststop_timelabel.setText("");
								laststop_timedescription.setVisible(false);
							}
						}
						
					});
					laststop_timer.start();
				}
				// With no holding train, the current row is always emptied and greyed.
				currentstop_timedescription.setVisible(false);
				currentstop_timelabel.setText("");
				currentstop_namelabel.setText("");
				currentstop_namelabel.setEnabled(false);
				currentstop_pane.setBackground(Color.LIGHT_GRAY);
				currentstop_pane.setOpaque(true);
			} 
			
			// When one train is holding and none is next, minuten still holds the holding train's
			// value, but the empty name keeps the next row disabled.
			nextstop_namelabel.setEnabled(minuten != Integer.MIN_VALUE && !nextstop_namelabel.getText().equals(""));
			// A pane blinks only when its train name changed to a non-empty value since the last
			// rebuild.
			if (!oldlabel[2].equals(nextstop_namelabel.getText()) && !nextstop_namelabel.getText().equals("")) {
				nextstop_pane.setBackground(Color.WHITE);
				blink(nextstop_pane);
			}
			if (!oldlabel[1].equals(currentstop_namelabel.getText()) && !currentstop_namelabel.getText().equals("")) {
				currentstop_pane.setBackground(Color.WHITE);
				blink(currentstop_pane);
			}
		} else {
			nextstop_namelabel.setText("");
			nextstop_timelabel.setText("");
			nextstop_pane.setToolTipText("");
			nextstop_namelabel.setEnabled(false);
			nextstop_pane.setBackground(Color.LIGHT_GRAY);
			nextstop_pane.setOpaque(true);
			nextstop_timedescription.setVisible(false);
		}
		// "jetzt" is drawn in red, and any other time text in black.
		nextstop_timelabel.setForeground(nextstop_timelabel.getText().equals("jetzt")?Color.RED:Color.BLACK);
		currentstop_timelabel.setForeground(currentstop_timelabel.getText().equals("jetzt")?Color.RED:Color.BLACK);
	}

	/**
	 * Removing an unknown zid leaves the map unchanged, but a rebuild is still queued.
	 */
	public synchronized void deregister(int zid){
		timetable.remove(zid);
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				rebuild_entries();

			}

		});
	}
	
	/**
	 * Tables with the same prefix are ordered by number, so "Gleis 3" comes before "Gleis 12" (3 -
	 * 12 = -9). If this table's number is 0, or the prefixes differ, the full names are compared
	 * case-insensitively.
	 */
	public int compareTo(PlatformTimeTable o) {
		if (name.equals(o.name)){
			return (number==0?platform_name.compareToIgnoreCase(o.platform_name):(number-o.number));
		}
		return platform_name.compareToIgnoreCase(o.platform_name);
	}

	/**
	 * Moves the leading non-digit characters into name and parses the remainder. If the remainder
	 * is not a plain integer, every digit in the whole name is collected instead. For example,
	 * "A12b" gives name "A" and number 12, and "Nord" gives name "Nord" and number 0.
	 */
	private void convertNameAndNumber(){
		StringBuilder ret = new StringBuilder(platform_name);
        while (ret.length()>0 && !Character.isDigit(ret.charAt(0))){
            name += ret.charAt(0);
            ret.deleteCharAt(0);
        }

		try {
			number=Integer.parseInt(ret.toString());
		} catch (NumberFormatException e) {
			StringBuilder ret2 = new StringBuilder(platform_name);
			String tmpNumber = "";
	        while (ret2.length()>0){
	        	if (!Character.isDigit(ret2.charAt(0))){
	        		ret2.deleteCharAt(0);
	        	} else {
	                tmpNumber += ret2.charAt(0);
	                ret2.deleteCharAt(0);
	        	}
	        }
	        number=(tmpNumber.equals("")?0:Integer.parseInt(tmpNumber));
		}	
	}
	
	/**
	 * Requires the split pane, which exists only after the deferred build.
	 */
	public void setDividerLoc(int loc){
		splitPane.setDividerLocation(loc);
	}

	public void edit(boolean editable) {
		// true shows the shift buttons, false shows the timetable rows.
		mainpane_cards.show(mainpane, editable?"CONFIG":"TIMETABLE");
	}

	/**
	 * The zid must be registered, because timetable.get is dereferenced directly. Nothing happens
	 * unless wasDurchfahrt is true for this platform; otherwise the train goes to the last row
	 * with the same 60-second countdown, and a rebuild is queued.
	 */
	public void setTrainArrived(int zid) {
		if (!timetable.get(zid).wasDurchfahrt(platform_name)) {
			return;
		}
		laststop_namelabel.setText(timetable.get(zid).getTrain().name);
		laststop_namelabel.setEnabled(true);
		laststop_timelabel.setText("0s");
		laststop_timedescription.setVisible(true);
		laststop_pane.setBackground(Color.WHITE);
		laststop_pane.setOpaque(true);
		if (laststop_timer != null) {
			laststop_timer.stop();
			laststop_timer_count = 0;
		}
		
		laststop_timer = new Timer(1000,new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				if (laststop_timer_count < 60) {
					laststop_timer_count++;
					laststop_timelabel.setText(laststop_timer_count+"s");
				} else {
					laststop_timer.stop();
					laststop_timer_count = 0;
					laststop_namelabel.setText("");
					laststop_namelabel.setEnabled(false);
					laststop_namelabel.setEnabled(false);
					laststop_pane.setBackground(Color.LIGHT_GRAY);
					laststop_timelabel.setText("");
					laststop_timedescription.setVisible(false);
				}
			}
			
		});
		laststop_timer.start();
		
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				rebuild_entries();

			}

		});
		
	}

}
