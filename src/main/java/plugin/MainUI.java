/*
 * Main window of a plugin that connects to a simulator on localhost and shows tabbed train panes,
 * a clock, a delay counter and a button for a separate platform window. When started through main,
 * the constructor runs on the event thread and the connect request it queues runs only afterwards,
 * so connected is still false there. In that case a connection window and a 500 ms timer take
 * over: each tick starts a background connect attempt until one succeeds, then builds the clock,
 * shows the frame, creates the PlatformUI, attaches the docking listeners and stops itself. A
 * separate 20-minute timer checks for updates, and delays are counted in minutes and shown as
 * hh:mm.
 */
package plugin;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DecimalFormat;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;

import info.clearthought.layout.TableLayout;

public class MainUI extends JFrame{

	private static final long serialVersionUID = 1L;
	/**
	 * Compared against the online version in setUpdateInfos and shown in the title padded to four
	 * digits, so 625 appears as 0625.
	 */
	protected int build = 625;
    /**
     * Appended to the title in parentheses only when it is not empty.
     */
    private String build_text = "";
    public static final boolean DEBUG = false;
    public static final boolean GRID_ENABLED = false;
    
    public static void main(String[] args)
    {
        // Writes the Java runtime version and CPU architecture to stderr at startup.
        System.err.println("Plugin gestarted mit Java "+System.getProperty("java.runtime.version")+" "+System.getProperty("os.arch"));
        
    
        // Builds the frame on the event dispatch thread, which is also why the connect request
        // queued in the constructor runs only after the constructor returns.
        EventQueue.invokeLater(new Runnable(){
         
            public void run()
            {
                
                new MainUI();
                
            }
        
        });
        
    }
    
    /**
     * The path is resolved against the working directory, so the icon only appears when the
     * program is started from the folder that contains src.
     */
    private Image appicon = Toolkit.getDefaultToolkit().createImage("./src/plugin/images/train_icon.png");
    
    private JMenu bstMenu;
    
    private Clock clock;
    /**
     * Written in the connect worker's done() and polled by the connect timer to decide whether to
     * retry or to finish setup.
     */
    protected boolean connected;
    
    private ConnectionManager connection;
    private ConnectionWindow connectionwindow;
    private Timer connectTimer;
    /**
     * Delay in minutes for the easy mode; korrigiereVerspaetung can lower it but never below 0.
     */
    protected int eigeneVerspaetungen = 0;
    /**
     * Delay in minutes for the normal mode; it is only ever incremented, never corrected.
     */
    protected int eigeneVerspaetungenFix = 0;
    
    private TabbedPluginPane tabs;
    
    private JLabel verspLabel;
    private JLabel verspFixLabel;
    
    /**
     * Toggled on each focus gain that is not driven by the platform window, so that the
     * docked-window refocus in windowGainedFocus runs only on every second gain.
     */
    protected boolean focustemp = false;
    
    protected PlatformUI platformUI = null;
    
    /**
     * One row, four columns; the add calls place the clock in column 0, the feedback or update
     * button in column 1, the platform button in column 2 and the delay cards in column 3.
     */
    private final double lastlineSize[][] = {{TableLayout.FILL, TableLayout.MINIMUM, TableLayout.MINIMUM, TableLayout.FILL}, {TableLayout.FILL}};
    
    /**
     * Stops the connect timer from starting a new worker while the previous attempt is still
     * running.
     */
    protected boolean workerBusy = false;
    
    private JButton updateButton;
    private JPanel lastline;
    private JPanel lastline_buttons;
    private OptionsManager options;
    private JPanel clockpane;
    private Timer updatecheckTimer;
    
    /**
     * Last version number read by setUpdateInfos; stays 0 until an update check has completed.
     */
    protected int onlineversion = 0;
    protected JButton platform_button;
    /**
     * Created only after the connection is set up, so setStellwerk skips the Switzerland check
     * while it is null.
     */
    protected XMLHandler schweiz_xml;
    private String anlagen_name;
    protected boolean schweiz_mode = false;
    /**
     * Ensures the Switzerland dialog appears at most once per run, whatever the answer was.
     */
    private boolean schweiz_mode_asked = false;
    private JPanel versp_pane;
    /**
     * The card named NORMAL holds the easy-mode label and the card named HART holds the
     * normal-mode label; the hard-mode option selects between them.
     */
    private CardLayout versp_cards;
    
    protected MainUI(){
    	
    	try {
			// The look and feel is set before any component exists so that all of them use the
			// system style; a failure is only printed and the default style remains.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	
    	
    	// Options must exist before the hard-mode card is chosen and before initComponents reads
    	// the saved window size.
    	options = new OptionsManager(this);
    	
        setIconImage( appicon );
    
        setTitle("STS Plugin: Analyse");
        
        
        
        JPanel p = new JPanel();
        p.setLayout(new BorderLayout());
        
        JLabel l = new JLabel("");
        l.setHorizontalTextPosition(JLabel.RIGHT);
        p.add(l, BorderLayout.EAST);
        
        
        tabs = new TabbedPluginPane(this);
        
        
        connection = new ConnectionManager(bstMenu, tabs);
        
        // Deferred so that the first connect attempt starts only after the frame is fully built.
        SwingUtilities.invokeLater(new Runnable(){
            public void run()
            {
                connect();
            }
        });
        
        connectionwindow = null;
        // The connection window and the polling timer complete setup after a later successful
        // connect.
        if (!connected){
            connectionwindow = new ConnectionWindow();
            addConnectTimer();
        }
        
        add(tabs, BorderLayout.CENTER);
        
        // Both counters are still 0 here, so both labels start at 00:00.
        verspLabel = new JLabel("(Leicht) Meine Verspätungen: "+getVerspaetungenString(), JLabel.RIGHT);
        verspLabel.setFont(new Font("Courier", Font.BOLD, 12));
        verspFixLabel = new JLabel("(Normal) Meine Verspätungen: "+getVerspaetungenString(), JLabel.RIGHT);
        verspFixLabel.setFont(new Font("Courier", Font.BOLD, 12));
        

        
        lastline = new JPanel();
        lastline.setLayout(new TableLayout(lastlineSize));
        
        
        clockpane = new JPanel();
        clockpane.setLayout(new GridLayout(1,1));
        // This clock is not placed into clockpane; the pane stays empty until the connect timer
        // creates a fresh clock and adds it.
        clock = connection.createClock();
        lastline.add(clockpane, "0,0");
        
        versp_pane = new JPanel();
        versp_cards = new CardLayout();
        versp_pane.setLayout(versp_cards);
        versp_pane.add(verspLabel, "NORMAL");
        versp_pane.add(verspFixLabel, "HART");
        // Shows the label that matches the stored hard-mode option.
        versp_cards.show(versp_pane, getOptions().isHardModeEnabled()?"HART":"NORMAL");
        lastline.add(versp_pane, "3,0");
        
        
        verspLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
        verspFixLabel.setBorder(BorderFactory.createEmptyBorder(0,0,0,10));
        
        lastline_buttons = new JPanel();
        lastline_buttons.setLayout(new BoxLayout(lastline_buttons, BoxLayout.LINE_AXIS));
        lastline_buttons.add(Box.createHorizontalGlue());
        lastline_buttons.add(get_PN_Button());
        lastline_buttons.add(Box.createHorizontalGlue());
        
        lastline.add(lastline_buttons, "1,0");
        
        platform_button = new JButton("Bahnsteig-Fenster");
        platform_button.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e){
                // Toggles the platform window; the button starts out disabled, and platformUI is
                // null until a connection has been made.
                platformUI.setVisible(!platformUI.isVisible());
            }
        });
        platform_button.setFocusPainted(false);
        platform_button.setFont(new Font("Dialog", Font.BOLD, 10));
        platform_button.setEnabled(false);
        
        lastline.add(platform_button, "2,0");
        
        
        add(lastline, BorderLayout.PAGE_END);
        
        initComponents();
        
        // Reached only if a connection was already established while the constructor ran;
        // otherwise the connect timer performs the same steps.
        if (connected)
        {
            
            setVisible(true);
            
            setSize(getSize().width+3, getSize().height+3);
            pack();
            
            platformUI = new PlatformUI(this);
            
            addComponentListener();
        }
        
        addUpdatecheckTimer();
        
    }
    
    /**
     * Places this frame to the right of the given window using that window's height, keeping its
     * own width, or 300 when its width is still 0. For location (100,50) and size 400x600 with a
     * width of 0, the frame goes to (500,50) at 300x600. The caller's Point and Dimension objects
     * are modified in place.
     */
    protected void setSizeAndPos(Dimension size, Point location)
    {
        
        
        location.x = location.x+size.width;
        size.width = getSize().width==0?300:getSize().width;
        setPreferredSize(size);
        setSize(size);
        setLocation(location);
        pack();
        
        
        
    }
    
    /**
     * Keeps a docked platform window attached to this frame when it moves, resizes, changes window
     * state or gains focus. Must be called only after platformUI is assigned, because every
     * listener dereferences it.
     */
    private void addComponentListener()
    {
    
        addComponentListener(new ComponentListener(){

            public void componentHidden(ComponentEvent e) {
                
            }

            public void componentMoved(ComponentEvent e) 
            {
                
                if (platformUI.docked)
                {
                    platformUI.setSizeAndPos(getSize(), getLocation());
                }
                
            }

            public void componentResized(ComponentEvent e) 
            {
                
                // Matches the platform window's height to this frame and moves it to this frame's
                // right edge before the new size is saved in the options.
                if (platformUI.docked)
                    platformUI.setSize(platformUI.getSize().width, getSize().height);
                
                if (platformUI.docked)
                    platformUI.setLocation(new Point(getLocation().x+getSize().width, platformUI.getLocation().y));
        
                //Speichern
                getOptions().setSizeConfig(getSize());
                
                
                
                if (platformUI.docked)
                    platformUI.setSizeAndPos(getSize(), getLocation());
                
            }

            public void componentShown(ComponentEvent e) 
            {
                
                if (platformUI.docked)
                    platformUI.setSizeAndPos(getSize(), getLocation());
                
            }
            
        });
        
        addWindowStateListener(new WindowStateListener(){

            public void windowStateChanged(WindowEvent arg0) 
            {
                
                // Mirrors minimise and restore to the docked window only when the toolkit supports
                // both the NORMAL and the ICONIFIED states.
                if ((Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.NORMAL)) && (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.ICONIFIED)))
                    if (platformUI.docked)
                        platformUI.setExtendedState(getExtendedState());
                
            }
            
            
        });
        
        addWindowFocusListener(new WindowFocusListener(){

            public void windowGainedFocus(WindowEvent e) 
            {
                
                // The focus requests below trigger this handler again; the toggle turns focustemp
                // back to false on that second call, so the requests do not repeat endlessly.
                if (!platformUI.focustemp)
                    focustemp = !focustemp;
                
                // Brings the docked platform window forward first and then takes focus back, so
                // both windows come to the front together.
                if (platformUI.docked && focustemp && !platformUI.focustemp)
                    platformUI.requestFocus();
                
                if (platformUI.docked && focustemp && !platformUI.focustemp)
                    requestFocus();
                
            }

            public void windowLostFocus(WindowEvent e) {
                
            }
            
        });
        
    }
    
    /**
     * Polls every 500 ms, first after 100 ms. Until connected, each tick with no busy worker
     * updates the connection window and starts another connect. Once connected, the timer disposes
     * the connection window, shows the frame with a new clock, creates the platform window,
     * registers it with the connection, adds the docking listeners and then stops and clears
     * itself.
     */
    private void addConnectTimer()
    {
        
        connectTimer = new Timer(500,new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
            if (!connected && workerBusy == false){
               
               SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                	connectionwindow.waitForSim();
                    connect();                
                }
            }); 
            
            
            }else if(connected){
                SwingUtilities.invokeLater(new Runnable(){
                    public void run()
                    {
                        if (connectionwindow!=null){
                            connectionwindow.dispose();    
                    
                        }
                        
                        setSize(getSize().width+3, getSize().height+3);
                        
                        clock = connection.createClock();
                        clockpane.removeAll();
                        clockpane.add(clock);
                        clockpane.revalidate();
                        clockpane.repaint();
                        pack();
                        setVisible(true);
                        
                        // Created only after the frame is visible and packed; the docking
                        // listeners that follow depend on it.
                        platformUI = new PlatformUI(MainUI.this);
                        
                        connection.setPlatform_ui(platformUI);
                        
                        addComponentListener();
                        
                        connectTimer.stop();
                        connectTimer = null;
                        
                        // Created only now, so a station name received earlier does not trigger
                        // the Switzerland check.
                        schweiz_xml = new XMLHandler(true);

                        
                        
                        
                    }
                });
            }
            }});
        
    	connectTimer.setInitialDelay(100);
    	connectTimer.start();
    }
    private void addUpdatecheckTimer()
    {
        // Runs every 20 minutes (20 * 60 * 1000 = 1,200,000 ms), with the first check 2 seconds
        // after start.
        updatecheckTimer = new Timer(20*60*1000,new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
               
               SwingUtilities.invokeLater(new Runnable(){
                public void run()
                {
                	new XMLHandler(MainUI.this).convertFromUpdateXML();
                   
                }
            }); 
        
            }
        });
        
        updatecheckTimer.setInitialDelay(2000);
        updatecheckTimer.start();
    }
    
    /**
     * Runs connection.connect off the event thread and returns true only if no IOException
     * occurred. done() stores the result in connected on the event thread. If get() throws,
     * connected keeps its old value, and workerBusy is released in either case so the timer can
     * retry.
     */
    protected void connect() 
    {   
        SwingWorker<Boolean, Boolean> worker = new SwingWorker<Boolean, Boolean>(){

            protected Boolean doInBackground() 
            {
                workerBusy = true;
                boolean result = false;
                try {
                    connection.connect("localhost");
                    result = true;
                } catch (IOException e) {
                
                    System.out.println("Verbindungsfehler: Sim nicht erreichbar");
                }
                return result;
            }

            protected void done() 
            {
                try {
                    connected = get();
                } catch (InterruptedException e) {
                
                    e.printStackTrace();
                } catch (ExecutionException e) {
                
                    e.printStackTrace();
                }
                workerBusy = false;
            }
            
            
            
        };
        worker.execute();
        
    }
    
    
    
    protected Clock getClock(){
        return clock;
    }
    
    protected ConnectionManager getConnection()
    {
        return connection;
    }
    
    /**
     * Formats the easy-mode minutes as hours and minutes, so 75 becomes 01:15.
     */
    private String getVerspaetungenString()
    {
        return stunden(eigeneVerspaetungen)+":"+minuten(eigeneVerspaetungen);
    }
    
    private String getVerspaetungenFixString()
    {
        return stunden(eigeneVerspaetungenFix)+":"+minuten(eigeneVerspaetungenFix);
    }
    
    private void initComponents(){
        
        
        addWindowListener(new WindowAdapter(){
            
            public void windowClosing(WindowEvent event) {
                // Closes the simulator connection when the user closes the window.
                getConnection().close();
            }
            
        });
        
        this.setLocationByPlatform(true);
        this.setMinimumSize(new Dimension(700, 300));
        
        // Restores the last saved window size, which the resize listener writes on every resize.
        this.setPreferredSize(getOptions().getSizeConfig());
        this.setSize(getSize().width+1, getSize().height);
        
        this.pack();
        
    }
    
    /**
     * Hands the all-trains archive to an Analysis before disposing the windows; platformUI must
     * already exist.
     */
    protected void exit() {
        
        new Analysis(this, tabs.getAllpanel().getArchive());
        platformUI.dispose();
        dispose();
        

    }
    
    /**
     * Adds one minute to both counters and refreshes both labels, whichever card is currently
     * visible.
     */
    protected void meldeVerspaetung()
    {
        eigeneVerspaetungen++;
        eigeneVerspaetungenFix++;
        verspLabel.setText("(Leicht) Meine Verspätungen: "+getVerspaetungenString());
        verspFixLabel.setText("(Normal) Meine Verspätungen: "+getVerspaetungenFixString());
    }
    
    /**
     * Changes only the easy-mode counter and clamps it at 0, so 3 corrected by -5 gives 0.
     */
    protected void korrigiereVerspaetung(int plusminus)
    {
        eigeneVerspaetungen = eigeneVerspaetungen+plusminus;
        if (eigeneVerspaetungen < 0)
            eigeneVerspaetungen = 0;
        verspLabel.setText("(Leicht) Meine Verspätungen: "+getVerspaetungenString());
        
    }

    /**
     * Minute part of a minute count, padded to two digits: 125 gives 5, which is shown as 05.
     */
    protected String minuten(int zeit) {
        String tmp = ""+(zeit%60);
        if (((""+(zeit%60)).length()) == 1){
            tmp = "0"+tmp;
        }
        return tmp;
    }
    
    protected void setStellwerk(String name){
        
        DecimalFormat df = new DecimalFormat("0000");
        
        // The build number is padded to four digits and the suffix is added only when build_text
        // is not empty.
        setTitle("STS Analyse (Stellwerk: "+name+") - Plugin Build "+df.format(build)+(build_text.length()>0?" ("+build_text+")":""));
        
        anlagen_name = name;
        
        if (schweiz_xml != null)
            checkSwitzerland();
        
        
        // Refreshes the train list in the options on every station change, whether or not the
        // Switzerland check ran.
        connection.updateOptionsTrainlist();
        
    }

    private void checkSwitzerland() {
        // Asks only once per run and only for stations that the XML lists as Swiss. A yes answer
        // enables schweiz_mode and queues a re-parse of all train names followed by a refresh of
        // the train list.
        if (!schweiz_mode_asked && schweiz_xml.istAnlageInSchweiz(anlagen_name))
        {
            schweiz_mode_asked = true;
            schweiz_mode = (JOptionPane.showConfirmDialog(this, "Schweizer Stellwerk erkannt.\r\nFehlende Zugkürzel automatisch hinzufügen?  ", "Schweizer Stellwerk", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, new ImageIcon("./src/plugin/images/wappen_schweiz.jpg")) == JOptionPane.YES_OPTION);
            
            
            if (schweiz_mode)
            {
                SwingUtilities.invokeLater(new Runnable ()
                   {

                    public void run() {
                        connection.parseAllTrainNames();
                        connection.updateOptionsTrainlist();
                    }
                       
                    });
                
            }
        }
        
    }

    protected void setWarning(int status) {
    
        tabs.setWarning(status);
    }
    
    /**
     * Hour part of a minute count, padded to two digits: 600 gives 10, and 6000 gives the unpadded
     * 100.
     */
    protected String stunden(int zeit) {
        String tmp = ""+(zeit/60);
        if (((""+(zeit/60)).length()) == 1){
            tmp = "0"+tmp;
        }
        return tmp;
    }

    

    
    protected TrainAllPane getAllList()
    {
    	
    	return tabs.getAllpanel();
    }
    
    /**
     * A non-numeric version throws NumberFormatException from the first parse. Example: with build
     * 625 and version 630 the update button is added, and if the stored popup version is 628 the
     * changelog popup is shown and 630 is stored so it does not appear again.
     */
    protected void setUpdateInfos(String version)
    {
        
        onlineversion = Integer.parseInt(version);
        
        if (Integer.parseInt(version) > build)
        {
            addUpdateButton();            
        }
        
        if (options.getPopupVersion() < Integer.parseInt(version))
        {
            
            tabs.getChangelog().showNewPopup(this, version);
            options.setPopupVersion(Integer.parseInt(version));
            
        }
            
        
        
    }
    
    
    /**
     * Replaces the contents of the button strip, so the feedback button is removed and the update
     * button sits centred between two new glues.
     */
    private void addUpdateButton() {

        updateButton = new JButton("Update verfügbar!");
        updateButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) 
            {
                
                // Without Desktop support the click does nothing; browse failures are only logged
                // to stderr.
                if (Desktop.isDesktopSupported()) 
                {
                    Desktop desk = Desktop.getDesktop();
                    
                    try {
                        desk.browse(new URI("http://plugin-site.example"));
                    } catch (IOException | UnsupportedOperationException e1) {
                        System.err.println("Konnte http://plugin-site.example nicht öffnen!");
                    } catch (URISyntaxException e1) {
                        System.err.println("Konnte http://plugin-site.example nicht öffnen!");
                    }
                    
                }
                
            }
            
        });
        
        
        updateButton.setOpaque(false);
        updateButton.setForeground(new Color(190, 0, 0));
        updateButton.setMaximumSize(new Dimension(200,200));
        updateButton.setFont(new Font("Dialog", Font.BOLD, 12));
        updateButton.setFocusPainted(false);
        lastline_buttons.removeAll();
        lastline_buttons.add(Box.createHorizontalGlue());
        lastline_buttons.add(updateButton, 1);
        lastline_buttons.add(Box.createHorizontalGlue());
        lastline.revalidate();
        lastline.repaint();
        
    }
    
    /**
     * Builds the feedback button that opens a forum message page in the default browser; it shows
     * only until addUpdateButton replaces it.
     */
    private Component get_PN_Button()
    {
        JButton pnButton = new JButton("Feedback an mapleshade");
        pnButton.addActionListener(new ActionListener(){

            public void actionPerformed(ActionEvent e) 
            {
                
                if (Desktop.isDesktopSupported()) 
                {
                    Desktop desk = Desktop.getDesktop();
                    
                    try {
                        desk.browse(new URI("http://forum.example/ucp.php?i=pm&mode=compose&u=1000"));
                    } catch (IOException | UnsupportedOperationException e1) {
                        System.err.println("Konnte STS-Forum nicht öffnen!");
                    } catch (URISyntaxException e1) {
                        System.err.println("Konnte STS-Forum nicht öffnen!");
                    }
                    
                }
                
            }
            
        });
        
        
        pnButton.setOpaque(false);
        pnButton.setFocusPainted(false);
        pnButton.setFont(new Font("Dialog", Font.BOLD, 10));
        pnButton.setMaximumSize(new Dimension(200,200));
        
        return pnButton;
    }
    
    
    protected OptionsManager getOptions()
    {
    	return options;
    }
    
    public PlatformUI getPlatformUI()
    {
        return platformUI;
    }

    

    protected void updateHardMode()
    {
        // Switches the visible delay label to match the current hard-mode option, using the same
        // card names the constructor uses.
        versp_cards.show(versp_pane, getOptions().isHardModeEnabled()?"HART":"NORMAL");
    }
}
