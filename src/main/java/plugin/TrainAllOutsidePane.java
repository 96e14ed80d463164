/*
 * Keeps a list of trains shown outside the main view. push queues each train that has a gleis into
 * a local zuglist after a five-second delay. update_panel then gives each queued train that is not
 * sichtbar and has no panel yet a TrainPaneOutside on the content pane. update_panel runs through
 * refresh on the inherited three-second timer. The local zuglist hides the base class's map, so
 * the base class's map-based push does not feed this pane. cacheContentCount holds the list size
 * last acted on: a larger list adds panels, a smaller one removes them.
 */
package plugin;

import java.awt.Color;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;

public class TrainAllOutsidePane extends TrainDelayPane {
	private static final long serialVersionUID = 1L;
	/**
	 * Order matters here: a train's index in this list chooses where its panel is inserted, and
	 * resort sorts this list in place.
	 */
	private LinkedList<Train> zuglist = new LinkedList<Train>();
	private int cacheContentCount;
	private Timer refreshTimer;
	
	public TrainAllOutsidePane(MainUI ui){
		super(ui);
	}
	
	@Override
	protected void refresh(){
		try{
			update_panel();
			repaint();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * zid is not used. The sleep runs on a worker thread and the add in done() runs on the event
	 * thread, so a pushed train gets a panel at the earliest on the first refresh after five
	 * seconds.
	 */
	public void push(int zid, Train train) {
		if(train.gleis != null){
			
			SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean,Void>(){
				@Override
				protected Boolean doInBackground(){
					//wait 5 seconds
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return true;
				}
				
				@Override
				protected void done(){
					zuglist.add(train);
				}
			};
			worker.execute();
		}
	}
	
	/**
	 * If the TrainPaneOutside constructor throws, get() raises ExecutionException, which is
	 * printed, and the train is neither added to the content pane nor registered in zugpanellist.
	 */
	public void addPanelToTrain(Train train){
		// create train panel
		SwingWorker<TrainPaneOutside,Void> worker = new SwingWorker<TrainPaneOutside,Void>(){
			@Override
			protected TrainPaneOutside doInBackground(){
				return new TrainPaneOutside(train,TrainAllOutsidePane.this,TrainAllOutsidePane.this.gridpane);
			}
			@Override
			protected void done(){
				TrainPaneOutside newOne = null;
				try {
					newOne = get();
					TrainAllOutsidePane.this.train_content_pane.add(newOne);
					newOne.setBackground(new Color(240,240,240));
					TrainAllOutsidePane.this.zugpanellist.add(train);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
		};
		worker.execute();
	}

	@Override
	public synchronized void repaint() {
		super.revalidate();
		super.repaintSuper();
	}
	
	@Override
	protected void update_panel(){
		try {
			
		// Example: cacheContentCount 2 with three queued trains sets the count to 3 and rescans
		// the whole list; trains that already have a panel are skipped by the zugpanellist check.
		if(zuglist != null && zuglist.size() > cacheContentCount){
			cacheContentCount = zuglist.size();
			for (Train zug: zuglist) {
				if (zug != null && (!zugpanellist.contains(zug)) && (!zug.sichtbar)){
					TrainPaneOutside newOne = new TrainPaneOutside(zug,TrainAllOutsidePane.this,TrainAllOutsidePane.this.gridpane);
					zugpanellist.add(zug);
					try{
						// Container.add throws IllegalArgumentException when the index is larger
						// than the current component count, for instance when earlier trains in
						// the list were skipped; the panel is then appended at the end.
						train_content_pane.add(newOne, zuglist.indexOf(zug));
					} catch (IllegalArgumentException e){
						train_content_pane.add(newOne);
					}
					newOne.setBackground(new Color(240,240,240));
				}
			}
		} else {   
			if(zuglist != null && zuglist.size() < cacheContentCount){
				List<Train> tmplist = new LinkedList<Train>();
				// Iterates a copy because remove(TrainPane) deletes from zugpanellist while the
				// loop runs.
				tmplist.addAll(zugpanellist);
				for (Train zug: tmplist) {
					if (zug != null && !zuglist.contains(zug)){
						this.remove(zug.getTrainPanel());
					}
				}
				cacheContentCount = zuglist.size();
			}
		}
		} catch(ConcurrentModificationException e){
			e.printStackTrace();
		}
		
		if(refreshTimer != null && !refreshTimer.isRunning()){
			refreshTimer.start();
		}
	}
	
	/**
	 * Removes a train from the list
	 * @param zid
	 * @param train
	 */
	public synchronized void removeTrain(int zid, Train train) {
		// Resetting the count to the new size means the next update_panel sees neither growth nor
		// shrinkage, so this train's panel stays until remove(TrainPane) is called.
		zuglist.remove(train);
		cacheContentCount = zuglist.size();
	}
	
	@Override
	public synchronized void remove(TrainPane t) {
		zugpanellist.remove(t.getZug());
		zuglist.remove(t.getZug());
		cacheContentCount = zuglist.size();
		super.remove(t);
	}
	
	@Override
	public synchronized void remove(TrainButtonPane t) {
		super.remove(t);
	}
	
	@Override
	public JPanel getGridPane(){
		return gridpane;
	}

	@Override
	public void startRemoving(TrainPane train) {
			// Only resets this pane's background; the given panel is neither faded nor removed.
			this.setBackground(new Color(240,240,240));
	}	
	
	@Override
	public void startFlashing(final TrainPane train) {
		SwingWorker<Boolean, Void> worker = new SwingWorker<Boolean,Void>(){
			@Override
			protected Boolean doInBackground(){
				try{
					// do the blinking
					boolean red;
					if(train.getZug().verspaetung>=0){
						red = true;
					} else {
						red = false;
					}
					for(int j=1;j<5;j++){
						// Each of four cycles ramps the background from the warning colour up to
						// white in 400 steps, e.g. red's green channel at i=400 is
						// 115+0.35*400=255, then back down in 200 steps at double the rate; with 1
						// ms sleeps a cycle takes at least 0.6 s.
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
				} 
				return true;
			}
			
			@Override
			protected void done(){
			}
		};
		worker.execute();
	}

	protected void addFromSinglePanel(TrainPaneGreen zug) {
		train_content_pane.add(zug);
		zug.setBackground(new Color(240,240,240));
	}
	
	/**
	 * Sorts the train list and rebuilds the content pane.
	 */
	public void resort(){
		// Sorting uses Train's natural order and happens on the calling thread; the content pane
		// is rebuilt later on the event thread, and trains without an outside panel are skipped.
		Collections.sort(zuglist);
		
		SwingUtilities.invokeLater(new Runnable(){
			@Override
			public void run(){
				// remove all
				train_content_pane.removeAll();
				// add all again in sorted order
				for(Train zug : zuglist){
					if(zug.getTrainPanelOutside() != null){
						train_content_pane.add(zug.getTrainPanelOutside());
					}
				}
			}
		});
	}
}
