/*
 * Shows every visible train from the map trains_toshow, keyed by zid. push fills the map, and
 * update_panel syncs panels to it on each inherited timer tick and on each repaint. update_panel
 * creates a TrainPaneGreen for each sichtbar, non-deleted train that has no panel yet, and removes
 * panels whose train has left the map. Removal goes through remove(Train), which first copies
 * trains marked for the archive into archive and then deletes their panels. maxTrains and the two
 * time strings record the highest panel count seen and the clock readings at that moment.
 */
package plugin;

import java.awt.Color;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.Timer;

public class TrainAllPane extends TrainDelayPane {
	private static final long serialVersionUID = 1L;
	private HashMap<Integer,Train> trains_toshow;
	private LinkedList<Train> archive;
	private int cacheContentCount;
	private Timer refreshTimer;

	protected String maxTrainsTime;
	protected String maxTrainsRealTime;
	
	protected LinkedList<Train> getArchive(){
		return this.archive;
	}
	
	protected int maxTrains = 0;

	public TrainAllPane(MainUI ui){
		super(ui);
		trains_toshow = new HashMap<Integer,Train>();
		archive = new LinkedList<Train>();
	}
	
	@Override
	protected void refresh(){
		try{
			update_panel();
		} catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void update_panel(){
		try{
			// Only a change in size triggers work: the map growing from 4 to 5 trains rescans all
			// values, but swapping one train for another at equal size goes unnoticed.
			if(trains_toshow != null && trains_toshow.values().size()>cacheContentCount){
				for (Train zug: new LinkedList<Train>(trains_toshow.values())) {
					if (zug != null && !zugpanellist.contains(zug) && zug.sichtbar && !zug.deleted){
						TrainPaneGreen newOne = new TrainPaneGreen(zug,TrainAllPane.this,TrainAllPane.this.gridpane);  
							train_content_pane.add(newOne);
							newOne.setBackground(new Color(240,240,240));
							zugpanellist.add(zug);
							if(zugpanellist.size() > maxTrains){ // update max trains
								maxTrains = zugpanellist.size();
								maxTrainsRealTime = mainUI.getClock().getRealCurrentTime();
								maxTrainsTime = mainUI.getClock().getTimeString();
							}
					} else if (zug != null && zug.deleted) {
						// The loop walks a copy, so deleting from the map here does not disturb it.
						removeTrain(zug.zid,zug);
					}
				}	
				cacheContentCount = trains_toshow.values().size();
			} else if(trains_toshow != null && trains_toshow.values().size()<cacheContentCount){
				List<Train> tmplist = new LinkedList<Train>();
				tmplist.addAll(zugpanellist);
				for (Train zug: tmplist) {
					if (zug != null && !trains_toshow.values().contains(zug)){
						this.remove(zug);
					}
				}
				cacheContentCount = trains_toshow.values().size();
			}
		} catch(ConcurrentModificationException e){
		} catch(Exception e){
			e.printStackTrace();
		}
		
		if(refreshTimer != null && !refreshTimer.isRunning()){
			refreshTimer.start();
		}
	}
	
	public void push(int zid, final Train train) {
		try{
			// The first train pushed for a zid is kept; later pushes with the same zid are
			// ignored, as are trains without a gleis. A null train throws here, and a message is
			// printed and the entry skipped.
			if(!trains_toshow.containsKey(zid) && train.gleis != null ) {
				trains_toshow.put(zid,train);
			}
		} catch (Exception e){
			System.err.println("train==null, Eintrag nicht mehr mgl. (TrainAllPane.push()), wird übersprungen");
		}
	}
	
	public void removeTrain(int zid, Train train){
		if(trains_toshow.containsKey(zid))
			trains_toshow.remove(zid);
	}

	/**
	 * Unlike update_panel, this adds a panel without checking zugpanellist or sichtbar, but
	 * updates the peak counters the same way.
	 */
	public synchronized void addPanelToTrain(Train train){
		if(train != null){
			TrainPaneGreen newOne = new TrainPaneGreen(train,TrainAllPane.this,TrainAllPane.this.gridpane);
			train_content_pane.add(newOne);
			newOne.setBackground(new Color(240,240,240));
			zugpanellist.add(train);
			if(zugpanellist.size() > maxTrains){ // update max trains
				maxTrains = zugpanellist.size();
				maxTrainsRealTime = mainUI.getClock().getRealCurrentTime();
				maxTrainsTime = mainUI.getClock().getTimeString();
			}
		}
	}

	@Override
	public synchronized void repaint() {
		// Each repaint runs update_panel first, so the base class's push and every other repaint
		// call also sync the panels.
		update_panel();
		revalidate();
		super.repaintSuper();
	}
	
	public void remove(Train t) {
		TrainPane tpane = t.getTrainPanel();
		if(tpane != null)
			super.remove(tpane);
		
		if(t.isForArchive()){
			// The contains check keeps archive free of duplicates when the same train is removed
			// more than once.
			if(!archive.contains(t)){
				archive.add(t);	
			}
			t.delPanels();
		} else {
			t.delPanels();
		}
		zugpanellist.remove(t);
		
	}
	
	@Override
	public synchronized void remove(TrainPane t) {
		remove(t.getZug());
		super.remove(t);
	}
	
	@Override
	public void remove(TrainButtonPane t) {
		super.remove(t);
	}
	
	@Override
	public JPanel getGridPane(){
		return gridpane;
	}

	@Override
	public void startRemoving(TrainPane train) {
		//remove straight away for trainAllPanes
			this.setBackground(new Color(240,240,240));
		// No fade-out here: the panel is removed at once, unlike in the base class.
		remove(train); 
	}	
	
	@Override
	public void startFlashing(final TrainPane train) {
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
			if(zug != null && zug.getZug() != null){
			train_content_pane.add(zug);
			zug.setBackground(new Color(240,240,240));
			}
	}
	
}
