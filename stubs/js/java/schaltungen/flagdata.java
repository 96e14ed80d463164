/*
 * STAND-IN for the simulator library's timetable flags, written from this project's callers. Its
 * text form is the flag string as the simulator sends it, letters with the ids of linked trains in
 * brackets, e.g. "E(12)R"; iterating it yields those ids.
 */
package js.java.schaltungen;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class flagdata implements Iterable<Integer> {
	private static final Pattern ID = Pattern.compile("\\((\\d+)\\)");
	private final String flags;

	public flagdata(String flags) {
		this.flags = flags;
	}

	@Override
	public Iterator<Integer> iterator() {
		LinkedList<Integer> ids = new LinkedList<Integer>();
		for (Matcher m = ID.matcher(flags); m.find();) {
			ids.add(Integer.valueOf(m.group(1)));
		}
		return ids.iterator();
	}

	@Override
	public String toString() {
		return flags;
	}
}
