/*
 * Base panel for train lists: a header row above a vertically scrolling content pane, kept in step
 * with a train map by update_panel. A repeating three-second Timer, started in the constructor,
 * calls refresh, which subclasses override. push swaps in a new map and repaints. Each train that
 * is sichtbar and steht and has no panel gets a TrainPane built on the event thread. That panel is
 * registered in zugpanellist, flashed here and in the GridPane, and its warning level is sent to
 * MainUI. startRemoving fades a panel and then calls remove, so a subclass's override of remove is
 * the one that runs.
 */
package plugin;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

import info.clearthought.layout.TableLayout;

public class TrainDelayPane extends JPanel {
	private static final long serialVersionUID = 1L;
	/**
	 * Set by push; the reference is stored as given, not copied.
	 */
	protected HashMap<Integer,Train> zuglist;
	/**
	 * Trains that already have a panel here; checked before creating a panel and read by
	 * hasElements.
	 */
	protected List<Train> zugpanellist = new LinkedList<Train>();
	protected GridPane gridpane;
	protected MainUI mainUI;
	/**
	 * TableLayout sizes: one column that fills the width, a header row at minimum height and a
	 * row that fills the rest for the scroll pane.
	 */
	private double[][] tbSize = {{TableLayout.FILL},{TableLayout.MINIMUM,TableLayout.FILL}};
	protected JPanel train_content_pane;
	private boolean retry_repaint = false;
	private Timer refreshTimer;
	
	public TrainDelayPane(MainUI ui){
		setLayout(new TableLayout(tbSize));
		TrainDescriptionsPane descriptions = new TrainDescriptionsPane();
		this.add(descriptions,"0,0");
		
		
		train_content_pane = new JPanel();
		train_content_pane.setLayout(new BoxLayout(train_content_pane,BoxLayout.PAGE_AXIS));
		JScrollPane scroller = new JScrollPane(train_content_pane, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scroller.getVerticalScrollBar().setUnitIncrement(15);
		
		this.add(scroller, "0,1");
		mainUI = ui;
		
		
		gridpane = new GridPane();
		
		addAutoRefresh();
		
	}
	
	protected void addAutoRefresh(){
		refreshTimer = new Timer(3000, new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e){
				refresh();
			}
		});
		refreshTimer.start();
	}
	
	protected void refresh(){
		try{
			update_panel();
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	protected synchronized void push(HashMap<Integer,Train> zuglist) {
		this.zuglist = zuglist;
		repaint();

	}
	
	protected void repaintSuper() {
		try{
			super.revalidate();
			super.repaint();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public synchronized void repaint(){
			revalidate();
			super.repaint();
	}
	
	protected void update_panel(){
		// The whole scan repeats when the map changes during iteration and throws
		// ConcurrentModificationException.
		do{
			try{
			retry_repaint = false;
			if(zuglist != null){
				for (Train zug: zuglist.values()) {
					if (zug != null && zug.sichtbar && zug.steht && !zugpanellist.contains(zug)){
						// Panel creation is queued for the event thread, so zugpanellist only
						// gains this train when the runnable runs, not during this loop.
						SwingUtilities.invokeLater(new Runnable(){
							@Override
							public void run() {
									TrainPane newOne = new TrainPane(zug,TrainDelayPane.this,TrainDelayPane.this.gridpane);
									TrainDelayPane.this.train_content_pane.add(newOne);
									TrainDelayPane.this.gridpane.add(newOne.getAlternativePane());
									TrainDelayPane.this.zugpanellist.add(zug);
									TrainDelayPane.this.startFlashing(zug.getTrainPanel());
									TrainDelayPane.this.gridpane.startFlashing(zug.getTrainPanel().getGridPane());
									//calc warning
									int status = 0;
									// zugpanellist already holds this train, so status ends as 1
									// or 2: verspaetung -3 gives 1, verspaetung 0 gives 2.
									if(TrainDelayPane.this.zugpanellist != null && TrainDelayPane.this.zugpanellist.size()>0){
										status = 1;
										if(zug.verspaetung>=0){
											status = 2;
										}
									}
									if(TrainDelayPane.this.mainUI != null) TrainDelayPane.this.mainUI.setWarning(status); // send update to mainUI
							}
						});
					}
				}
			}
				revalidate();
				super.repaint();			
			} catch (ConcurrentModificationException e) {
				retry_repaint = true;
			} 	
		} while(retry_repaint);
		
	}
	
	protected synchronized void remove(TrainPane t) {
		zugpanellist.remove(t.getZug());
		train_content_pane.remove(t);
	}

	protected void remove(TrainButtonPane t) {
		train_content_pane.remove(t);
	}
	
	protected JPanel getGridPane(){
		return gridpane;
	}

	protected void startRemoving(final TrainPane train) {
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean,Void>(){
			@Override
			protected Boolean doInBackground(){
				try{
					// fade out the panel
					for(int i = 1;i<401;i++){
						if(train.getZug().verspaetung>=0){
							train.setBackground( new Color(   (int) (255+0*i), (int) (115 + .35f*i),(int) (115+.35f*i)  ) );
							train.setForeground(new Color(150,150,150));
						} else {
							train.setBackground( new Color(   (int) (255+0*i), (int) (240 + .0375f*i),(int) (84+.4275f*i)  ) );
							train.setForeground(new Color(150,150,150));
						}
						Thread.sleep(10);
					}
				} catch (InterruptedException e){
				} 
				return true;
			}
			
			@Override
			protected void done(){
				// Runs on the event thread once the fade ends, even if the sleep was interrupted.
				remove(train);
			}
		};
		worker.execute();
	}
	
	protected void startFlashing(final TrainPane train) {
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean,Void>(){
			@Override
			protected Boolean doInBackground(){
				try{
					boolean red;
					if(train.getZug().verspaetung>=0){
						red = true;
					} else {
						red = false;
					}
					// do the blinking
					for(int j=1;j<5;j++){
						for(int i = 1;i<401;i++){
							train.setBackground((red) ? new Color((int) (255+0*i), (int) (115 + .35f*i),(int) (115+.35f*i)) : new Color((int) (255+0*i), (int) (240 + .0375f*i),(int) (84+.4275f*i)  ));
							Thread.sleep(1);
						}
						for(int i = 200;i>0;i--){
							train.setBackground((red) ? new Color((int) (255+0*i), (int) (115 + .7f*i),(int) (115+.7f*i)) : new Color((int) (255+0*i), (int) (240 + .075f*i),(int) (84+.855f*i)  ));
							Thread.sleep(1);						
						}
					}
				} catch (InterruptedException e){
				} catch(Exception e){
					System.err.println("EXCEPTION IN SWINGWORKER / TrainDelayPane / startFlashing" + e);
				}
				return true;
			}
			
			@Override
			protected void done(){
			}
		};
		worker.execute();
	}
	
	/**
	 * returns whether any item exists in this pane
	 */
	public boolean hasElements(){
		// Counts only trains registered with a panel, not the entries of the map.
		if(zugpanellist.size() > 0){
			return true;
		}
		return false;
	}
}
