/*
 * Shows the simulation time as hh:mm:ss and keeps the first time it sees as the start of the
 * session. A Swing Timer polls the ConnectionManager once a second and passes the value in
 * milliseconds to setTime. setTime stores it in whole seconds, records the start on its first call
 * and refreshes the labels. It also asks the connection to reset when the time is out of range.
 * The other getters format or compare against the stored seconds, and the private helpers turn a
 * count of seconds into zero-padded two-digit fields.
 */
package plugin;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class Clock extends JPanel {
	private static final long serialVersionUID = 1L;
	private JLabel stunden, minuten;
	private ConnectionManager connection;
	private Timer refreshTimer;
	private JLabel sekunden;
	/**
	 * Current simulation time in whole seconds. It is set only by setTime and stays 0 until the
	 * first tick.
	 */
	private long time;
	/**
	 * Stays 0 until setTime records the first simulation time. The value 0 is what marks "not yet
	 * recorded".
	 */
	private long starttime=0;
	/**
	 * Wall-clock hh:mm when the start was recorded, and null before that; getRealStartTime returns
	 * it as it is.
	 */
	private String start_realtime;
	
	/**
	 * Creates a new clock for displaying the current in-game time
	 * 
	 * @param connection A <code>ConnectionManager</code> instance where the current in-game time is refreshed regularly
	 */
	protected Clock(final ConnectionManager connection) {
		this.setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
		stunden = new JLabel("XX");
		minuten = new JLabel("XX");
		sekunden = new JLabel("XX");
		this.connection=connection;

		Font font = new Font("Courier", Font.BOLD,12);
		
		this.add(new JLabel("Uhrzeit: "));
		this.add(stunden);
		this.add(new JLabel(":"));
		this.add(minuten);
		this.add(new JLabel(":"));
		this.add(sekunden);
		this.add(Box.createHorizontalGlue());
		// Every child gets the bold monospaced font, including the separator labels and the glue.
		for(Component c : getComponents()) {
			c.setFont(font);
		}
		
		addRefreshTimer();
		
		setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));
	}

	/**
	 * Defines a new <code>Timer</code> to set the correct in-game time to the display.
	 */
	
	private void addRefreshTimer() {
		// Fires every 1000 ms on the event thread. Each tick reads the simulation time from the
		// connection and passes it to setTime.
		refreshTimer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setTime(connection.getSimutime());
			}
		});
		refreshTimer.start();
	}

	/**
	 * Returns the current start time.
	 *  
	 * @return the string representation of the current start time (Format:  hh:mm)
	 */
	
	protected String getStartTime() {
		return stunden(starttime) + ":" + minuten(starttime);
	}

	/**
	 * Returns the current total time (= duration between the start time and the current time), rounded up to full minutes.
	 * 
	 * @return the string representation of the current total time (Format:  hh:mm)
	 */
	
	protected String getTotalTime() {
		// Adding 59 seconds before the helpers divide rounds the duration up to the next full
		// minute. For example, 90 s becomes 149 s, which shows as 00:02.
		long totaltime = time-starttime+59;
		return stunden(totaltime) + ":" + minuten(totaltime);
	}

	/**
	 * Returns the current end time.
	 *  
	 * @return the string representation of the current end time (Format:  hh:mm)
	 */
	
	protected String getEndTime() {
		return stunden(time) + ":" + minuten(time);
	}

	/**
	 * Returns the current real time.
	 *  
	 * @return the string representation of the current real time (Format:  hh:mm)
	 */
	
	protected String getRealCurrentTime() {
		Calendar zeit = Calendar.getInstance();
		zeit.setTimeInMillis(System.currentTimeMillis());
		
		String stunden = zeit.get(Calendar.HOUR_OF_DAY)+"";
		String minuten = zeit.get(Calendar.MINUTE)+"";
		
		if(stunden.length()==1) stunden="0"+stunden;
		if(minuten.length()==1) minuten="0"+minuten;
				
		return stunden + ":" + minuten;
	}

	/**
	 * Returns the start of the simulation in real time.
	 *  
	 * @return the string representation of the simulation start time in real time (Format:  hh:mm)
	 */
	
	protected String getRealStartTime() {
		return start_realtime;
	}

	/**
	 * Sets the current time (given in <code>long</code>)
	 * @param t The current time
	 */
	
	protected void setTime(long t) {
		// The input is in milliseconds, and integer division drops the fraction: 3725999 becomes
		// 3725 s.
		time=t/1000;
		
		// Runs only while starttime is still 0, so it normally takes the first non-zero time and
		// the wall-clock time at that moment.
		if(starttime==0) { 
			starttime=time; 
			Calendar zeit = Calendar.getInstance();
			zeit.setTimeInMillis(System.currentTimeMillis());
			
			String stunden = zeit.get(Calendar.HOUR_OF_DAY)+"";
			String minuten = zeit.get(Calendar.MINUTE)+"";
			
			if(stunden.length()==1) stunden="0"+stunden;
			if(minuten.length()==1) minuten="0"+minuten;
			
			start_realtime = stunden + ":" + minuten;
		}
		
		// The labels are updated, revalidated and repainted only when the seconds field changes,
		// which spares the tick from redrawing an unchanged display.
		if(!sekunden.getText().equals(sekunden(time))) {
			this.stunden.setText(stunden(time));
			this.minuten.setText(minuten(time));
			this.sekunden.setText(sekunden(time));
			revalidate();
			repaint();
		}
		
		// A time below 10000 ms or above 24 h counts only while connected. When it holds, polling
		// stops and the reset is queued on the event thread instead of running inside this call.
		if((connection.getSimutime()<10000 || connection.getSimutime()>24 *60*60*1000) && connection.getUi().getMainUI().connected ) {
			refreshTimer.stop();
			SwingUtilities.invokeLater(new Runnable() { 
				public void run() { 
					connection.reset();
				} 
			});
		}
	}
	
	/**
	 * Returns the minutes of a given point in time 
	 * @param time Point in time
	 * @return the correct value of minutes
	 */
	
	private String minuten(long time) {
		// Whole minutes modulo 60, padded to two digits. For example, 3725 s is 62 minutes, which
		// gives "02".
		String tmp = ((int)(time/60) % 60)+"";
		if(((int)((time/60) % 60)+"").length()==1) tmp="0"+tmp;
		return tmp;
	}

	/**
	 * Returns the hours of a given point in time
	 * @param time Point in time
	 * @return the correct value of hours
	 */

	private String stunden(long time) {
		// Hours are not taken modulo 24, so 90000 s gives "25"; one digit is padded, so 3725 s
		// gives "01".
		String tmp = ((int)((time/60)/60))+"";
		if((((int)(time/60/60))+"").length()==1) tmp="0"+tmp;
		return  tmp;
	}
	
	/**
	 * Returns the seconds of a given point in time
	 * @param time Point in time
	 * @return the correct value of seconds
	 */
	
	private String sekunden(long time) {
		// Seconds within the minute, padded: 3725 s gives "05".
		String tmp = time%60+"";
		if((time%60+"").length()==1) tmp="0"+tmp;
		return tmp;
	}
	
	/**
	 * Checks whether a given point in time is before or after the current time
	 * @param time Point in time
	 * @return True if the given point in time is reached
	 */
	
	protected boolean isReached(long time) {
		// A time equal to the current time counts as reached.
		if(time<=this.time) return true;
		return false;
	}

	/**
	 * Returns the time difference between a given point in time and the current time in minutes.
	 * 
	 * @param time Point in time
	 * @return Time difference between current time and the given time in minutes
	 */
	protected int getMinutesToTime(long time) {
		// Both values are cut to whole minutes before subtracting. For example, a target of 3900 s
		// (minute 65) against a current 3725 s (minute 62) gives 3, and a target in the past gives
		// a negative result.
		return (int) ((time/60)-(this.time/60));
	}

	/**
	 * Returns the current time (in s)
	 * @return the current time (in s)
	 */
	protected long getTime() {
		return time;
	}

	/**
	 * Returns the current time in a string format
	 * @return the string representation of the current time "hh:mm"
	 */
	
	protected String getTimeString() {
		String stunden = stunden(time)+"";
		String minuten = minuten(time)+"";
		
		if(stunden.length()==1) stunden="0"+stunden;
		if(minuten.length()==1) minuten="0"+minuten;
		
		return stunden +":"+minuten;
	}
}
