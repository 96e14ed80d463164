/*
 * Decodes one timetable line's flag string into readable German descriptions and boolean markers.
 * The constructor copies the raw fields, then decrypt takes the last number in the flags as a
 * linked train id and looks that train up through the ConnectionManager. For coupling or renaming
 * it writes the next train's name and origin into the shared DecryptedTimeTable. A one-second
 * Swing Timer keeps retrying to read that train's departure until its plan arrives. getSymbol
 * turns the markers into an icon in a fixed priority order.
 */
package plugin;

import java.awt.event.ActionListener;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.Timer;

import js.java.schaltungen.flagdata;
import js.java.stspluginlib.PluginClient;

public class DecryptedTimeTableSingle  {
	
	private PluginClient.ZugFahrplanZeile data;
	
	protected String plan;
	protected String gleis;
	protected long an;	
	protected long ab;
	protected flagdata flags;
	
	private String anFormatted;
	private String abFormatted;
		
	private ConnectionManager cManager;
	
	/**
	 * Null when the flags contain no number.
	 */
	private  Integer zid_future;
	
	private  LinkedList<String> descriptions;
	protected LinkedList<String> getDescriptions() {
		return descriptions;
	}

	private  boolean durchfahrt = false;
	private  boolean bedarfshalt = false;
	private  int holds;
	private  String abNext = "-/-";
	/**
	 * Created only when the linked train's plan is not yet available, and cleared once it has been
	 * read.
	 */
	private  javax.swing.Timer refreshTimer;
	private  Train trainNew;
	private DecryptedTimeTable masterplan;
	
	// Flags
	private  boolean fluegelt = false;
	private  boolean kuppelt = false;
	private  boolean lokwechsel = false;
	private  boolean lokumsetzung = false;
	private  boolean rename = false;
	private  boolean reverse = false;
	private  boolean vorzeitig;
	
	/**
	 * Minutes until arrival, taken from the clock when the entry is built.
	 */
	private int eta = 0;

	protected DecryptedTimeTableSingle(DecryptedTimeTable masterplan, PluginClient.ZugFahrplanZeile zeile, ConnectionManager cManager) {	

		this.cManager = cManager;
		data = zeile;
		
		plan = data.plan;
		gleis = data.gleis;
		an = data.an;
		ab = data.ab;
		flags = data.flags;
		
		anFormatted = data.getFormattedAn();
		abFormatted = data.getFormattedAb();
		
		descriptions = new LinkedList<String>();
		
		this.masterplan = masterplan;
		
		// Runs last because it needs every field copied above and masterplan set.
		decrypt();
	}
	
	private void decrypt() {
		// Flags interpretieren
		
		String f = flags.toString();
		
		// zid_future auslesen (falls vorhanden)
		for (Integer zid_future : flags) {
			// Each pass overwrites the field, so the last number in the flags is kept.
			this.zid_future = zid_future ;
		}
		
		// May be null. The F, K and E branches then throw when they read trainNew.name, and the
		// catch below reports that the new train has no data yet.
		trainNew = cManager.getOtherTrain(zid_future);
		
		try {
			// Flags are matched as substrings of the string form. D with equal arrival and
			// departure means a pass-through, and otherwise a stop on demand.
			if(f.contains("D")) {
				if(an == ab) {
					descriptions.add("Durchfahrt");
					durchfahrt = true;
				}
				else {
					descriptions.add("Bedarfshalt/Fahrzeitreserve");
					bedarfshalt = true;
				}
			}
			if(f.contains("B1")) {
				descriptions.add("(Bereitstellung aus Depot)");
			}
			
			// W, L and F exclude each other, and W wins over L, which wins over F. Flags holding
			// both W and L give only a locomotive change.
			if(f.contains("W")) {
				descriptions.add("Erh\u00e4lt neue Lok!");
				lokwechsel = true;
			} else if(f.contains("L")) {
				descriptions.add("Lok setzt um!");
				lokumsetzung = true;
			} else if (f.contains("F")) {
				descriptions.add("Fl\u00fcgelt, hinterer Zugteil wird zu: "+trainNew.name+" (nach "+trainNew.nach+")");
				fluegelt = true;
			}
			
			if(f.contains("K")) {
				descriptions.add("Kuppelt an: "+trainNew.name+" (nach "+trainNew.nach+")");
				// This entry's plan string becomes the next train's origin.
				setDataOfNextTrain(trainNew.name, plan);
				kuppelt = true;
				autosave_abfahrt_naechster_zug();
            }
			
			if(f.contains("E")) {
				// Namenskette verfolgen
				descriptions.add("\u00c4ndert Name in: "+trainNew.name+" (nach "+trainNew.nach+")");
				setDataOfNextTrain(trainNew.name, plan);
				rename = true;
				autosave_abfahrt_naechster_zug();
            }
			
			if(f.contains("R")) {
				// Fahrtrichtungswechsel
				descriptions.add("\u00c4ndert Fahrtrichtung");
				reverse = true;
			}
			
			if(f.contains("A")) {
				descriptions.add("(Vorzeitige Abfahrt m\u00f6glich)");
				vorzeitig = true;
			}
			
			// An exception anywhere above skips this, so holds and eta keep their defaults of 0
			// along with any flags not yet read. Integer division truncates: ab - an = 150000 ms
			// gives 150 s and so 2 minutes.
			this.holds = (int) (((ab-an)/1000)/60);
			this.eta = masterplan.getMain().getClock().getMinutesToTime(an/1000);
		} catch (Exception e) {
			String help = "";
			if(trainNew==null) {
				help = gleis+"/"+anFormatted+", DecryptedTimeTableSingle: neuer Zug hat noch keine Daten, wird sp\u00e4ter aktualisiert";
			}
			else {
				help = "unerwarteter Fehler";
			}
			cManager.sysErr(help);
		}
	}
	
	/**
	 * A direct success sets only abNext. The timer retry below also copies the time into
	 * masterplan.nextAb.
	 */
	private void autosave_abfahrt_naechster_zug() {
		try {
			abNext = trainNew.plan.getFirst().getFormattedAb();
		} 
		catch (NullPointerException e) {
			// Plan des neuen Zugs noch nicht da: sekündlich erneut versuchen
			ActionListener tryAgainListener = new ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					try_again();					
				}
				private void try_again() {
					// The timer fires on the event thread every 1000 ms until the plan exists,
					// then stops itself.
					if (trainNew.plan!=null && trainNew.plan.getFirst()!= null) { // schreibe die Abfahrtszeit des neuen Zugs rein
						abNext = trainNew.plan.getFirst().getFormattedAb();
						masterplan.nextAb = trainNew.plan.getFirst().getFormattedAb();
						refreshTimer.stop();
						refreshTimer=null;
					}
				}
			};
			// A second call (coupling and renaming) replaces the first timer, which stops here.
			if (refreshTimer != null) refreshTimer.stop();
			refreshTimer = new Timer(1000, tryAgainListener);
			refreshTimer.start();
		}
	}
	/**
	 * Priority runs: splitting, coupling, loco change, loco run-round, pass-through, rename, then
	 * a stop icon. The animations flag picks the animated gif or its x_ still version, but
	 * pass-through and rename ignore it.
	 */
	protected  ImageIcon getSymbol(boolean animations) {		
		ImageIcon result = null;
					
		if (wirdFluegeln()) {
			result = (animations) ? new ImageIcon("./src/plugin/images/icon_fluegelt.gif") :
									new ImageIcon("./src/plugin/images/x_icon_fluegelt.gif"); 
			
		} else if (wirdKuppeln()) {
			result = (animations) ? new ImageIcon("./src/plugin/images/icon_kuppelt.gif") :
									new ImageIcon("./src/plugin/images/x_icon_kuppelt.gif");
			
		} else if (wirdLokGewechselt()) {
			result = (animations) ? new ImageIcon("./src/plugin/images/icon_lokwechsel.gif") :
									new ImageIcon("./src/plugin/images/x_icon_lokwechsel.gif");
		} else if (wirdLokUmgesetzt()) {
			result = (animations) ? new ImageIcon("./src/plugin/images/icon_lokumsetzung.gif") :
									new ImageIcon("./src/plugin/images/x_icon_lokumsetzung.gif");
		} else if (wirdDurchfahren()) { // Wird der Zug durchfahren?
				result = new ImageIcon("./src/plugin/images/icon_durchfahrt.gif");
		} else if (wirdUmbenannt()) { // Wird der Zug umbenannt?
				result = (!wirdUmdrehen()) ? new ImageIcon("./src/plugin/images/icon_umbenennen.gif") : new ImageIcon("./src/plugin/images/icon_umbenennen_umdrehen.gif");
		} else {
				// Worked out again from ab and an rather than taken from holds, so it is still
				// right when decrypt stopped before setting holds.
				int zeit = (int) (((ab-an)/1000)/60);
				// A regular stop gets a reverse variant when the direction changes. A stop on
				// demand comes next, and any other case is an early-departure stop.
				if (!wirdBeiBedarfHalten() && !wirdVorzeitigAbfahren()) { // Wenn Zug planmäßig hält
					result =  (!wirdUmdrehen()) ?  new StopTimeIcon().getStopImage(zeit) : new StopTimeIcon().getStopReverseImage(zeit);
				} else if (wirdBeiBedarfHalten())  { // Bedarfshalt
					result = new StopTimeIcon().getStopIfNeededImage(zeit);
				} else {
					result = new StopTimeIcon().getStopForceImage(zeit);
				}
		}
		return result;
	}
	protected int getStopTime() {
		return holds;
	}
	
	protected String getFormattedAn() {
		return anFormatted;
	}
	protected String getFormattedAb() {
		return abFormatted;
	}
	protected String getFormattedAbNextTrain() {
		return abNext;
	}
	
	@Override
	public String toString() {
		String result = "";
		for (String s : descriptions) {
			// Every description, the last one included, is followed by the separator.
			result += s + " ### ";
		}
		return result;
	}
	protected boolean wirdDurchfahren() {
		return durchfahrt;
	}
	
	protected boolean wirdBeiBedarfHalten() {
		return bedarfshalt;
	}
	
	protected boolean wirdVorzeitigAbfahren() {
		return vorzeitig;
	}
	
	protected String getNewName() {
		// Reads the field shared by the whole plan, so it returns whatever a coupling or renaming
		// entry in that plan wrote last.
		return masterplan.nextName;
	}
	protected void setDataOfNextTrain(String newName, String newVon) {
		masterplan.nextName = newName;
		masterplan.nextVon = newVon;
	}
	protected boolean wirdFluegeln() {
		return fluegelt;
	}
	
	protected boolean wirdKuppeln() {
		return kuppelt;
	}
	
	protected boolean wirdLokUmgesetzt() {
		return lokumsetzung;
	}
	
	protected boolean wirdLokGewechselt() {
		return lokwechsel;
	}

	protected boolean wirdUmdrehen() {
		return reverse;
	}
	
	protected boolean wirdUmbenannt() {
		return rename;
	}	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Depends on eta, which comes from the clock when the entry is built, so entries with
		// equal times built at different moments can hash differently.
		result = prime * result + (int) (ab ^ (ab >>> 32));
		result = prime * result + (int) (an ^ (an >>> 32));
		result = prime * result + eta;
		result = prime * result + ((gleis == null) ? 0 : gleis.hashCode());
		return result;
	}
	
	public String getDescriptionString() {
		String result = "";
		for (String description : descriptions) {
			result += description;
			// Each description, the last included, is followed by a literal <br> line break.
			result += "<br>";
		}
		return result;
	}
}
