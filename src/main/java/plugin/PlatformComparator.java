/*
 * Orders trains at one named platform by their delayed arrival there, which is the scheduled
 * arrival at that stop plus the delay in minutes converted to milliseconds.
 */
package plugin;

import java.util.Comparator;

public class PlatformComparator implements Comparator<PlatformTrain> {

	private String name;

	protected PlatformComparator(String platform_name) {
		name=platform_name;
	}

	@Override
	public int compare(PlatformTrain one, PlatformTrain two) {
		int result = 0;
		try{
			// For example, arrival 60000 with a 2 minute delay gives 180000; the difference is
			// cast to int, and any exception leaves 0, meaning equal.
			result =  (int) ((one.getTrain().plan.getStopEntry(name).an+one.getTrain().verspaetung*1000*60)-(two.getTrain().plan.getStopEntry(name).an+two.getTrain().verspaetung*1000*60));
		}catch (Exception e) {
		}
		return result;
	}

}
