/*
 * Links the plugin client to the UI by keeping a map from train number to Train and refreshing it
 * on timers. After connected starts them, a 3 s timer asks for the train list and pushes the map
 * to the views on the event thread. A 20 s idle timer checks whether the request_anlageninfo sent
 * on its previous tick has been answered. The response_ methods use the data that arrives: the
 * train list adds and removes ids, details create or update Train objects, timetables are wrapped,
 * and events drive the train panels. The setters for options act only when a cached value changes
 * and then apply the change to every train. reset and closed together decide between exiting and
 * reconnecting.
 */
package plugin;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import js.java.stspluginlib.PluginClient;

public class ConnectionManager extends PluginClient  {
	private Timer refreshTimer;
	private String name;
	/**
	 * Keys are platform names; the values stay null until the event-thread step in
	 * response_bahnsteigliste fills them. All access in that method locks this map.
	 */
	private final TreeMap<String,PlatformTimeTable> bahnsteige = new TreeMap<String,PlatformTimeTable>();

	/**
	 * A new id first maps to null in response_zugliste and gets its Train in response_zugdetails,
	 * so readers must handle null values.
	 */
	private HashMap<Integer,Train> zuglist = new HashMap<Integer,Train>();
	
	private TabbedPluginPane ui;
	private PlatformUI platform_ui;
	/**
	 * Messages already printed by sysErr; it grows by one entry for each distinct message.
	 */
	private LinkedList<String> error_stack;

	/**
	 * Returns the UI of a <code>ConnectionManager</code> instance
	 * 
	 * @return the UI
	 */
	
	protected TabbedPluginPane getUi() {
		return ui;
	}
	
	/**
	 * Returns the PlatformUI of a <code>ConnectionManager</code> instance
	 * 
	 * @return the PlatformUI
	 */

	protected PlatformUI getPlatform_ui() {
		return platform_ui;
	}
	
	/**
	 * Sets the PlatformUI of a <code>ConnectionManager</code> instance
	 */
	protected void setPlatform_ui(PlatformUI platform_ui) {
		this.platform_ui = platform_ui;
	}

	/**
	 * The Constructor
	 * 
	 * @param menu
	 * @param ui A <code>TabbedPluginPane</code> instance representing the UI
	 */
	
	protected ConnectionManager(JMenu menu, TabbedPluginPane ui)
	{
		super("STS Analyse","example-author","0.510","STS Analyse Plugin");
		
		this.ui =  ui;

		this.platform_ui = ui.getMainUI().getPlatformUI();
		
		// These caches start from the stored options, so the setters below skip calls that pass
		// the value already in effect.
		this.animations_enabled_tmp = ui.getMainUI().getOptions().isAnimationEnabled();
		this.stops_tmp = ui.getMainUI().getOptions().getMaxStops();
		this.verspaetung_mode_hard_enabled_tmp = ui.getMainUI().getOptions().isHardModeEnabled();

		// Both timers are created here but started only in connected.
		addAutoRefresh();
		addIdleChecker();
		createStack();
	}

	/**
	 * Creates an instance of the <code>errors/warnings</code> stack
	 */
	
	private void createStack() {
		error_stack = new LinkedList<String>();
	}

	/**
	 * Repaint hook; does nothing
	 */
	
	protected void repaint() {
	}
	
	/**
	 * Set to the container name by response_anlageninfo and cleared by each idle tick. Starting as
	 * "init" makes the first tick send a request instead of closing.
	 */
	private String idlecheckstring = "init";
	private boolean closed=false;
	private boolean animations_enabled_tmp;
	private int stops_tmp;
	/**
	 * The alarm cache starts false, so the first call to its setter with false does nothing; the
	 * hard-mode cache starts at the stored option.
	 */
	private boolean alarm_enabled_tmp;
	private boolean verspaetung_mode_hard_enabled_tmp;
	/**
	 * Set by reset and read by closed to choose between reconnecting and exiting the program.
	 */
	private boolean reconnect=false;
	public static final boolean EVENTS_ENABLED=true;
	
	private Clock clock;
	private Timer idleTimer;

	/**
	 * Creates a new UI clock
	 * 
	 * @return UI <code>Clock</code>
	 */
	
	protected Clock createClock() {
		clock = new Clock(this);
		return clock;
	}

	/**
	 * Defines a <code>Timer</code> to check the connection to the simulation regularly
	 */
	
	private void addIdleChecker() {
		// Each tick checks whether a response_anlageninfo arrived since the last tick. If the
		// field is still cleared, the connection is closed. Otherwise it is cleared again and a
		// new request is sent, so two silent ticks about 20 s apart end the session.
		idleTimer = new Timer(20000, new ActionListener()  {
			public void actionPerformed(ActionEvent evt) {
				try {
					if(idlecheckstring.equals("")) {
						System.err.println("close aus idlechecker");
						close();
						idleTimer.stop();
					} else {
						idlecheckstring="";
						request_anlageninfo();
					}
				} catch(Exception e) {
					System.err.println("SIM nicht mehr erreichbar - exit");
					close();
				}
			}
		});
		// The first check comes 2.5 s after start and later ones every 20 s.
		idleTimer.setInitialDelay(2500);
	}

	/**
	 * Closes a PluginClient instance if one is connected
	 */
	
	@Override
	public void close() {
		super.close();
	}

	/**
	 * Defines a <code>Timer</code> to refresh the train list regularly
	 */
	
	private void addAutoRefresh() {
		// Every 3 s the train list is requested, then the current map is pushed to the main UI,
		// the platform control and the platform UI on the event thread.
		refreshTimer = new Timer(3000, new ActionListener()  {
			public void actionPerformed(ActionEvent evt) {
				try {
					request_zugliste();
					SwingUtilities.invokeLater(new Runnable() { 
						public void run() { 
							ui.push(zuglist);
							platform_ui.getControl().push(zuglist);
							platform_ui.push(zuglist);
						} 
					});
				} catch(Exception e) {
					System.err.println("PluginClient nicht mehr erreichbar - exit");
					close();
				}
			}
		});
	}

	/**
	 * Called when the connection to the simulation is closed. It exits the plugin or, after a reset, reconnects it.
	 */
	
	protected synchronized void closed(){
		// Stopping both timers first keeps them from sending requests on a connection that is
		// closing.
		idleTimer.stop();
		refreshTimer.stop();
		// The closed flag means only the first call does anything; connected clears it again
		// after a reconnect.
		if(!closed) {
			closed=true;
			if(!reconnect) {
				ui.getMainUI().exit();
			} else {
				reconnect=false;
				// New timers replace the stopped ones; connected starts them again once the new
				// link is up.
				addIdleChecker();
				addAutoRefresh();
				ui.getMainUI().connect();
			}
		}
	}

	/**
	 * Called if the simulation time is out of game. It forces a connection reset.
	 */
	
	public void reset() {
		System.err.println("Sim-Zeit ungültig, Plugin-Schnittstelle reset");
		// reconnect is set before close so that closed reconnects instead of exiting.
		reconnect=true;
		idleTimer.stop();
		refreshTimer.stop();
		close();		
	}

	/**
	 * Called automatically right after the connection is established, it loads all necessary info.
	 */
	
	protected void connected() {
		closed=false;
		request_setdebug(true);
		request_anlageninfo();
		request_bahnsteigliste();
		// Train-list polling starts after 1 s and then repeats every 3 s.
		refreshTimer.setInitialDelay(1000);
		refreshTimer.start();
		idleTimer.start();
	}

	/**
	 * Returns information about the simulation
	 * 
	 * @param aid Number of signal container
	 * @param name Name of signal container
	 * @param build Build of signal container
	 */
	
	protected synchronized void response_anlageninfo(int aid, String name, String build) {
		// Recording the name marks the connection as alive for the next idle check.
		idlecheckstring=name;
		this.name=name;
		ui.setStellwerk(name);
	}

	/**
	 * Returns a collection of the available platforms and the tracks on them on a signal container as a <code>HashMap</code>
	 * 
	 * @param bl <code>HashMap<String, HashSet<String>></code> of platforms and tracks as <code>String</code>
	 */
	
	protected synchronized void response_bahnsteigliste(HashMap<String,HashSet<String>> bl) {
		synchronized(bahnsteige) {
			// The old platforms are dropped and each new name starts with a null timetable, while
			// the HashSets of tracks are ignored.
			bahnsteige.clear();
			for(String s: bl.keySet()) {
				bahnsteige.put(s,null );
			}
		}
		SwingUtilities.invokeLater(new Runnable() { 
			private Timer bahnsteigInitTimer;

			public void run() { 
				// Runs on the event thread and locks the map again, because the timetables need
				// the options from the UI.
				synchronized(bahnsteige) {
					try {
						for(Map.Entry<String,PlatformTimeTable> s: bahnsteige.entrySet()) {
							PlatformTimeTable p = new PlatformTimeTable(s.getKey(),
									ui.getMainUI().getOptions());
							s.setValue(p);
						}
						ui.getMainUI().platformUI.setBahnsteige(bahnsteige);
					} catch(NullPointerException e) {
						// platform UI not ready yet, retry until it is
						bahnsteigInitTimer = new Timer(500, new ActionListener() {
							public void actionPerformed(ActionEvent evt) {
								try {
									ui.getMainUI().platformUI.setBahnsteige(bahnsteige);
									bahnsteigInitTimer.stop();
									bahnsteigInitTimer = null;
								} catch(NullPointerException e) {
									System.err.println("retry: initialize platform");
								}
							}
						});
						bahnsteigInitTimer.start();
					}
				}
			} 
		});
	}

	/**
	 * Returning the list of trains over the refresh <code>Timer</code> 
	 * 
	 * @param zl zuglist <code>HashMap<Integer, String></code> of trains
	 */
	
	protected synchronized void response_zugliste(HashMap<Integer, String> zl) {
		for(Integer zid: zl.keySet()) {
			// Only a new id gets a null placeholder and registers for its four events, so an id
			// sent again does not register twice.
			if(!zuglist.containsKey(zid))
			{
				zuglist.put(zid,null);
				if(EVENTS_ENABLED) {
					register_ereignis(zid, "einfahrt");
					register_ereignis(zid, "ankunft");
					register_ereignis(zid, "abfahrt");
					register_ereignis(zid, "ausfahrt");
				}
			}
			try {
				// Details are requested for every listed id on each refresh, not only for new
				// ones.
				request_zugdetails(zid);
			} 
			catch(Exception e) { 
				System.err.println(e+", Abgefangen in Connection.java");
			}
		}
		// The iterator lets the loop remove trains that are no longer listed without a
		// ConcurrentModificationException.
		for(Iterator<Integer> it=zuglist.keySet().iterator();it.hasNext();) {
			int zid = it.next();
			if(!zl.containsKey(zid)) {
				try {
					// Each existing panel that is not already being removed is waved off with
					// abwinken2. A null placeholder makes get(zid) throw, which the empty catch
					// swallows, and the entry is still removed.
					if(zuglist.get(zid).getTrainPanel()!=null && !zuglist.get(zid).getTrainPanel().isRemoving()) 
						zuglist.get(zid).getTrainPanel().abwinken2();
					if(zuglist.get(zid).getTrainPanelGreen()!=null && !zuglist.get(zid).getTrainPanelGreen().isRemoving()) zuglist.get(zid).getTrainPanelGreen().abwinken2();
					if(zuglist.get(zid).getTrainPanelOutside()!=null && !zuglist.get(zid).getTrainPanelOutside().isRemoving()) zuglist.get(zid).getTrainPanelOutside().abwinken2();
				} catch(NullPointerException e) {}
				it.remove();
			}
		}
	}

	/**
	 * Handles an event of a train
	 * 
	 * @param zid Number of the train
	 * @param eventName Name of the event
	 * @param zd <code>ZugDetails</code> model of the train
	 */
	
	protected synchronized void response_ereignis(int zid, String eventName, ZugDetails zd) {
		// Each lookup gives null when the id is unknown or still a placeholder, so the branches
		// below can test the panes one by one.
		TrainPane trainPane = zuglist.get(zid)!=null ? zuglist.get(zid).getTrainPanel() : null;
		TrainPaneGreen trainPaneGreen = zuglist.get(zid)!=null ? zuglist.get(zid).getTrainPanelGreen() : null;
		TrainPaneOutside trainPaneOutside = zuglist.get(zid)!=null ? zuglist.get(zid).getTrainPanelOutside() : null;
				
		// On einfahrt the outside pane shows its alarm and the green pane marks the train as
		// arrived now.
		if(eventName.equals("einfahrt")) {
			if(trainPaneOutside!=null) trainPaneOutside.showAlarm();
			if(trainPaneGreen!=null) trainPaneGreen.setTrainArrivedNow();
		}
		try {
			if((eventName.equals("ankunft") || eventName.equals("abfahrt")) 
					&& zuglist.get(zid)!=null)
			{
				if(trainPaneGreen!=null) trainPaneGreen.pushEvent(eventName,zd);
			}
			// Only ankunft reports the arrival to the platform UI, using the track from the event
			// details. Any exception here is printed and does not stop the ausfahrt handling
			// below.
			if(eventName.equals("ankunft") && zuglist.get(zid)!=null)
			{
				getPlatform_ui().setTrainArrived(zid,zd.gleis);
			}			
		}
		catch(Exception e1) { 
			e1.printStackTrace();
		}
		// On ausfahrt the train leaves the all-trains list, and each pane that removes on this
		// event and is not yet being removed is waved off.
		if(eventName.equals("ausfahrt")) {
			ui.removeFromAllList(zid,zuglist.get(zid));
			try {
				if(trainPane!=null && trainPane.removesOnEvent(eventName) && !trainPane.isRemoving()) trainPane.abwinken2();
				if(trainPaneGreen!=null && trainPaneGreen.removesOnEvent(eventName) && !trainPaneGreen.isRemoving()) trainPaneGreen.abwinken2();
			} catch(Exception e) {
				System.out.println("zuglist.get(zid)==null: "+(zuglist.get(zid)==null)+(zuglist.get(zid)==null?"-":", zuglist.get(zid).getTrainPanel()==null: "+(zuglist.get(zid).getTrainPanel()==null)));
				e.printStackTrace();
			}
		}
		if(eventName.equals("ausfahrt")) {
		}
	}

	/**
	 * Sets whether animations are enabled or not
	 * 
	 * @param b Animations are enabled: true
	 */
	
	protected void setAnimationsEnabled(boolean b) {
		// Unlike the setters below, this one updates the trains directly on the calling thread.
		if(b!=animations_enabled_tmp) {
			animations_enabled_tmp=b;
			
			for(Train zug: zuglist.values()) {
				if(zug!=null) zug.setAnimationsEnabled(b);
			}
		}
	}

	/**
	 * Sets to force the alarm on all trains enabled or disabled.
	 * 
	 * @param e Alarm is enabled: true
	 */
	
	public void setAlarmEnabled(final boolean e) {
		if(e!=alarm_enabled_tmp) {
			alarm_enabled_tmp=e;
			// The loop over trains is queued on the event thread, while the cache updates at once.
			SwingUtilities.invokeLater(new Runnable() { 
				public void run() { 
					for(Train zug: zuglist.values()) {
						if(zug!=null) zug.setAlarmEnabled(e);
					}
				} 
			});
		}
	}

	/**
	 * Sets the Hard Mode enabled or disabled
	 * 
	 * @param verspaetung_mode_hard Hard Mode is enabled: true
	 */
	
	public void setVerspaetungsModeHard(boolean verspaetung_mode_hard) {
		if(verspaetung_mode_hard!=verspaetung_mode_hard_enabled_tmp) {
			verspaetung_mode_hard_enabled_tmp=verspaetung_mode_hard;
			SwingUtilities.invokeLater(new Runnable() { 
				public void run() { 
					for(Train zug: zuglist.values()) {
						if(zug!=null) zug.refreshVerspaetungHardMode();
					}
				} 
			});

			// The main UI is told about the change right away, before the queued per-train refresh
			// runs.
			getUi().getMainUI().updateHardMode();
		}
	}

	/**
	 * Defines a new maximum number of stops per train for all trains
	 * 
	 * @param stops Number of allowed stops per train
	 */
	
	protected void setNewMaxStops(int stops) {
		if(stops!=stops_tmp) {
			stops_tmp=stops;			
			SwingUtilities.invokeLater(new Runnable() { 
				public void run() { 
					for(Train zug: zuglist.values()) {
						// The new value is not passed on; each train reads the maximum itself.
						if(zug!=null) zug.setNewMaxStops();
					}
				} 
			});
		}	
	}

	/**
	 * Sets a new note color for all trains of a specific type
	 * 
	 * @param kürzel The train type
	 * @param color_number The integer representation of the new color
	 */
	
	public void setTrainColor(final String kürzel, final int color_number) {
		SwingUtilities.invokeLater(new Runnable() { 
			public void run() { 
				for(Train zug: zuglist.values()) {
					// A train matches when the first space-separated word of its name equals the
					// code. color_number is an ordinal index into MarkerColors, and a value out of
					// range throws on the event thread.
					if(zug!=null && zug.name!=null && zug.name.split(" ")[0].equals(kürzel)) {
						zug.setNotecolorEverywhere(ButtonPane.MarkerColors.values()[color_number]);
					}
				}
			} 
		});
	}

	/**
	 * Parses the training names and types again for all trains
	 */
	
	public void parseAllTrainNames() {
		boolean retry = false;
		// Null placeholders are skipped. Any exception restarts the pass from the first train, so
		// the loop ends only after one full pass in which every updateName succeeds.
		do{
			retry = false; 
			for(Train zug: zuglist.values()) {
				try {
					if(zug!=null) zug.updateName();
				} catch(Exception e) {
					retry = true;//Fehler in zuglist
					break;
				}
			}			
		} while(retry);
	}

	/**
	 * Adds all available train types to the options train list
	 */
	
	protected void updateOptionsTrainlist() {
		// For each train, a type code not yet in the options is added as disabled. The code is the
		// first word of the name, or in Swiss mode it comes from schweiz_xml. Exceptions, such as
		// from a null placeholder, skip that train.
		for(Integer zid: zuglist.keySet()) {
			try{
				if(!ui.getMainUI().schweiz_mode && !ui.getMainUI().getOptions().hasTrain(zuglist.get(zid).name.split(" ")[0])) ui.getMainUI().getOptions().setTrainEnabled(zuglist.get(zid).name.split(" ")[0], false);
				if(ui.getMainUI().schweiz_mode && !ui.getMainUI().getOptions().hasTrain(ui.getMainUI().schweiz_xml.getKuerzel(zuglist.get(zid).name))) ui.getMainUI().getOptions().setTrainEnabled(ui.getMainUI().schweiz_xml.getKuerzel(zuglist.get(zid).name), false);
			} catch(Exception e) {}			
		}	
	}

	/**
	 * Returns the current train details
	 * 
	 * @param zid Number of the train
	 * @param details <code>ZugDetails</code> model of the train
	 */

	protected synchronized void response_zugdetails(int zid, ZugDetails details)  {
		Train zug = zuglist.get(zid);
		// A missing Train, either a placeholder or an unknown id, is created and added to the all
		// and outside lists, and its timetable is requested. An existing Train is updated and its
		// timetable requested again.
		if(zug==null) {
			zug = new Train(details,ui);
			zuglist.put(zid, zug);
			ui.addToAllList(zid,zuglist.get(zid));
			ui.addToOutsideList(zid,zuglist.get(zid));
			request_zugfahrplan(zid);
		}
		else {
			zug.update(details);
			try {
				request_zugfahrplan(zid);
			} catch(Exception e) { System.err.println(e+", Abgefangen in Connection.java"); }
		}
		repaint();
	}

	/**
	 * Returns the trains table
	 * 
	 * @param zid Number of the train
	 * @param plan <code>LinkedList<ZugFahrplanZeile></code> table of the train
	 */
	
	protected synchronized void response_zugfahrplan(int zid, LinkedList<ZugFahrplanZeile> plan) {
		Train zug = zuglist.get(zid);
		// The plan is wrapped in a new DecryptedTimeTable each time, and the track update is
		// forced. A plan that arrives before any details is only logged.
		if(zug!=null) { zug.plan = new DecryptedTimeTable(plan,this,zug); zug.forceGleisUpdate(); }
		else {
			System.out.println("Fehler: Für "+zid+" fehlen die Details!");
		}
	}

	/**
	 * Returns the signal container name
	 * 
	 * @return signal container name as <code>String</code>
	 */
	
	public String getName() {
		return this.name;
	}

	/**
	 * Returns another train in the list based on the given train number
	 * 
	 * @param zid Train number
	 * @return another train
	 */
	
	protected Train getOtherTrain(Integer zid) {
		// Returns null for an unknown id or for a placeholder that has no details yet.
		return zuglist.get(zid);
	}
	
	/**
	 * Prints an error on <code>System.err</code> once per distinct message
	 * @param message error message
	 */
	
	public void sysErr(String message) {
		// Each distinct message is printed once; checking the list costs time in proportion to its
		// length.
		if(!error_stack.contains(message)) {
			System.err.println(message);
			error_stack.add(message);
		}
	}
}
