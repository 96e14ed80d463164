/*
 * Wraps a Train for the platform view and records, by platform name, the timetables it is listed
 * in. PlatformControl creates it on first sight and calls update when its hash moves; update drops
 * it from platforms its plan no longer stops at, adds it back where it is missing, rebuilds each
 * listed table's entries and, if anything was dropped, registers it again on every platform of the
 * current plan through the control. The plan held at creation answers later pass-through
 * questions, and hashCode also serves as a change detector.
 */
package plugin;

import java.util.HashMap;
import java.util.Iterator;

public class PlatformTrain {
private Train train;
   
	
	protected Train getTrain(){
		return train;
	}
	/**
	 * 1 right after the wrapped train's hash changed, otherwise 0; it is set on each hashCode
	 * call.
	 */
	private int hashchanger =  0;
	private int hash;
	
	protected HashMap<String,PlatformTimeTable> registered_tables = new HashMap<String,PlatformTimeTable>();
	
	


	private PlatformControl control;

	/**
	 * The plan object the train had when this wrapper was created; setTrain does not replace it.
	 */
	private DecryptedTimeTable oldplan;

	private static final boolean DEBUG = false;

	protected PlatformTrain(Train t, PlatformControl control,PlatformTimeTable table){
		train = t;
		this.setControl(control);
		registered_tables.put(table.platform_name,table);
		oldplan = t.plan;	// save the plan

		};
	protected synchronized void register(PlatformTimeTable table) {
		registered_tables.put(table.platform_name,table);
	}

	protected synchronized void deregister(PlatformTimeTable table) {

		this.deregister(table,false);

	}
	protected boolean wasDurchfahrt(String gleis){
		return oldplan.getStopEntry(gleis).wirdDurchfahren();


	}
	/**
	 * With from_iterator true nothing happens, so a caller iterating over registered_tables can
	 * remove the entry itself. Otherwise it tries each platform of the plan again, and
	 * control.register returns true only where the timetable lacked this train, so only those
	 * tables are remembered again.
	 */
	protected synchronized void deregister(PlatformTimeTable table, boolean from_iterator){
		if (!from_iterator){//attention -> only when not called from within an iterator
			registered_tables.remove(table.platform_name);
			for (DecryptedTimeTableSingle plan : this.getTrain().plan) {
				if (control.register(plan.gleis, this)){
					this.register(control.getPlatform_timetable().get(plan.gleis));
				}
			}			
		}

	}

	public void update() {

		boolean register_again = false;

		// Locks this object, as register and deregister do.
		synchronized (this) {


			// Uses an explicit iterator so that platforms.remove is allowed during the loop.
			for (Iterator<String> platforms = registered_tables.keySet().iterator(); platforms.hasNext();) {
				String platform = platforms.next();
				if (registered_tables.get(platform)==null) System.err.println("null");
				// The train is listed but its plan no longer stops there: it is removed from the
				// timetable and from this map, and a full re-registration is flagged.
				if (registered_tables.get(platform).hasElement(this) && !this.getTrain().plan.hasStopEntry(registered_tables.get(platform).platform_name)) {

					control.getPlatform_timetable().get(registered_tables.get(platform).platform_name).deregister(this.getTrain().zid);
					platforms.remove();
					register_again = true;


				} else if (this.getTrain().plan.hasStopEntry(registered_tables.get(platform).platform_name) && !control.getPlatform_timetable().get(registered_tables.get(platform).platform_name).hasElement(this)){
					// The plan stops there but the timetable lacks the train, so it is added back.
					control.getPlatform_timetable().get(registered_tables.get(platform).platform_name).register(this);

					// Puts again under an existing key, which is not a structural change, so the
					// running iterator stays valid.
					this.register(registered_tables.get(platform));
				}
				// A platform removed above now maps to null, so only platforms still listed are
				// rebuilt.
				if (registered_tables.get(platform)!=null)
					registered_tables.get(platform).rebuild_entries();


			}
		}
		// Runs outside the lock and registers the train on every platform of its plan that does
		// not list it yet.
		if (register_again){
			for (DecryptedTimeTableSingle plan : this.getTrain().plan) {				//loop through the plans of zug
				if (control.register(plan.gleis, this)){//register with the platform timetable
					this.register(control.getPlatform_timetable().get(plan.gleis));//and remember the platform here
				}				
			}

		}			
	}

	/**
	 * @param train the train to set
	 */
	public void setTrain(Train train) {
		this.train = train;
	}

	/**
	 * @return the control
	 */
	public PlatformControl getControl() {
		return control;
	}

	/**
	 * @param control the control to set
	 */
	public void setControl(PlatformControl control) {
		this.control = control;
	}

	/**
	 * Returns the train's hash plus 1 on the first call after that hash changed, otherwise the
	 * plain hash. For example, with a stored hash of 40 and a train hash of 41, one call returns
	 * 42 and the next returns 41.
	 */
	public int hashCode() {
		if(hash!=train.hashCode()) hashchanger =  1;
		else hashchanger =  0;
		hash = train.hashCode();



		return hash + hashchanger;

	}

}
