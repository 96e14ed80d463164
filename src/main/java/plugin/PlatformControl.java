/*
 * Keeps the per-platform timetables in step with the latest train list. push compares the incoming
 * map with the previous one by hash code, and on a change it wraps and registers each new train id
 * on every platform of its plan, calls update on wrappers whose hash moved, and deregisters trains
 * that have vanished from all platforms. The platform timetables are taken from the PlatformUI
 * once, at construction, and are keyed by platform name.
 */
package plugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;

public class PlatformControl{
	private PlatformUI platformUI;
	/**
	 * Hash of the last map that was processed completely; an empty map also hashes to 0, so a
	 * first empty push is skipped.
	 */
	private int lasthash = 0;
	/**
	 * PlatformTrain wrappers by train id, shared with register and consulted on every push.
	 */
	private HashMap<Integer, PlatformTrain> saved_zuglist = new HashMap<Integer,PlatformTrain>();
	private TreeMap<String, PlatformTimeTable> platform_timetable; // tabelle der timetables, mit den bahnsteig-namen
	
	protected static final boolean DEBUG = false;

	protected PlatformControl(PlatformUI platformUI) {
		setPlatformUI(platformUI);
		setPlatform_timetable(platformUI.getBahnsteige());	// know the platforms from the children in p_ui and save it			

	}

	protected PlatformUI getPlatformUI(){
		return platformUI;
	}
	private void setPlatformUI(PlatformUI platformUI) {
		this.platformUI = platformUI; 
	}

	public void push(HashMap<Integer, Train> zuglist) {// Hashcodes angleichen
		try{
			// When the map's hash is unchanged, the whole pass is skipped.
			if(zuglist.hashCode()!=lasthash){
				for (Integer zid : zuglist.keySet()) {//itterate through all trains
					Train zug = zuglist.get(zid);//take the zug out
					PlatformTrain other = saved_zuglist.get(zid);//get the platform train
					if(!saved_zuglist.containsKey(zid)){//trains don't exist? register
						//so any new trains get noticed. This creates the instance automatically.
						for (DecryptedTimeTableSingle einzelplan : zuglist.get(zid).plan){
							register(einzelplan.gleis, zuglist.get(zid));// name - train
						}
					}else if (zug.hashCode()!=other.hashCode()){// if not equal, then there is a difference -> update
						other.update();
					}
				}


				// Uses an explicit iterator so that it.remove can drop ids during the loop without
				// a ConcurrentModificationException.
				for(Iterator<Integer> it = saved_zuglist.keySet().iterator();it.hasNext();){
					final int zid = it.next();

					if(!zuglist.containsKey(zid)){// if a train from the registered one not exists in the real train_list. delete.
						for (PlatformTimeTable platform : platform_timetable.values()) {
							platform.deregister(zid);
						}
						it.remove();						
					}
				}

			}
			// Reached only when no exception was thrown; after a swallowed failure the old hash
			// stays, so the next push retries.
			lasthash= zuglist.hashCode();
		}catch (Exception e) {
		}
	}


	//register one Train with one platform
	protected boolean register(String gleis, PlatformTrain train) {
		// Returns true only when the train was newly added to that platform; a platform name
		// missing from the map throws a NullPointerException.
		boolean result= false;
		if(!platform_timetable.get(gleis).hasElement(train.getTrain().zid)){
			platform_timetable.get(gleis).register(train);
			result = true;
		}
		return result;
	}


	/**
	 * Creates the wrapper the first time a train id is seen, bound to this platform, and then
	 * links timetable and wrapper to each other if they are not linked yet.
	 */
	protected void register(String gleis, Train train){			
		PlatformTrain temptrain;
		if(!saved_zuglist.containsKey(train.zid)){
			saved_zuglist.put(train.zid, temptrain = new PlatformTrain(train,this,platform_timetable.get(gleis)));	
		}else
			temptrain = saved_zuglist.get(train.zid);
		if(!platform_timetable.get(gleis).hasElement(train.zid)){
			platform_timetable.get(gleis).register(temptrain);
			temptrain.register(platform_timetable.get(gleis));
		}
	}

	/**
	 * @return the platform_timetable
	 */
	public TreeMap<String, PlatformTimeTable> getPlatform_timetable() {
		return platform_timetable;
	}

	/**
	 * @param platform_timetable the platform_timetable to set
	 */
	public void setPlatform_timetable(
			TreeMap<String, PlatformTimeTable> platform_timetable) {
		this.platform_timetable = platform_timetable;
	}


}
