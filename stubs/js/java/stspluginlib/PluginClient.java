/*
 * STAND-IN for the train-signalling simulator's plug-in library, which no registry serves. It
 * holds only the members this project calls or overrides, written from those callers. It talks
 * to the stand-in simulator (stubs/sim/Simulator.java) over TCP with a plain line protocol: one
 * request or answer a line, fields separated by tabs. Answers and events are read on a thread of
 * its own, which calls the response_ methods; closed() follows once the link ends.
 */
package js.java.stspluginlib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import js.java.schaltungen.flagdata;

public abstract class PluginClient {
	/** The simulator's plug-in port; the property lets tests use a port of their own. */
	public static final int PORT = Integer.getInteger("sts.port", 3691);

	public static class ZugDetails {
		public int zid;
		public String name, gleis, plangleis, von, nach;
		public int verspaetung;
		public boolean sichtbar, amgleis;

		/** Reads the fields from position i on: zid, name, delay, track, planned track, from, to, visible, at platform. */
		public static ZugDetails parse(String[] f, int i) {
			ZugDetails d = new ZugDetails();
			d.zid = Integer.parseInt(f[i]);
			d.name = f[i + 1];
			d.verspaetung = Integer.parseInt(f[i + 2]);
			d.gleis = f[i + 3];
			d.plangleis = f[i + 4];
			d.von = f[i + 5];
			d.nach = f[i + 6];
			d.sichtbar = Boolean.parseBoolean(f[i + 7]);
			d.amgleis = Boolean.parseBoolean(f[i + 8]);
			return d;
		}
	}

	public static class ZugFahrplanZeile {
		public String plan, gleis;
		/** Simulator time of arrival and departure in ms since midnight; 0 when there is none. */
		public long an, ab;
		public flagdata flags;

		public String getFormattedAn() {
			return format(an);
		}

		public String getFormattedAb() {
			return format(ab);
		}

		private static String format(long ms) {
			long min = ms / 60000;
			return String.format("%02d:%02d", min / 60 % 24, min % 60);
		}
	}

	private final String name, author, version, text;
	private Socket socket;
	private PrintWriter out;
	private long simutime, simutimeAt;
	/** Its own lock, apart from the plug-in's synchronized callbacks, which may wait for the event thread. */
	private final Object lock = new Object();

	protected PluginClient(String name, String author, String version, String text) {
		this.name = name;
		this.author = author;
		this.version = version;
		this.text = text;
	}

	/**
	 * Opens the link, reads the simulator's first time report, starts the reader and calls
	 * connected(). Throws IOException when no simulator answers.
	 */
	public void connect(String host) throws IOException {
		Socket s = new Socket(host, PORT);
		BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
		out = new PrintWriter(s.getOutputStream(), true, StandardCharsets.UTF_8);
		send("HELLO", name, author, version, text);
		String first = in.readLine();
		if (first == null) {
			s.close();
			throw new IOException("Simulator hat die Verbindung beendet");
		}
		socket = s;
		handle(first.split("\t", -1));
		Thread reader = new Thread(() -> read(s, in), "PluginClient");
		reader.setDaemon(true);
		reader.start();
		connected();
	}

	private void read(Socket s, BufferedReader in) {
		try {
			for (String line; (line = in.readLine()) != null;) {
				try {
					handle(line.split("\t", -1));
				} catch (RuntimeException e) {
					// a failing callback is reported and the link goes on
					e.printStackTrace();
				}
			}
		} catch (IOException e) {
			// the link is gone; closed() below reports it
		}
		synchronized (lock) {
			if (socket == s) socket = null;
		}
		closed();
	}

	private void handle(String[] f) {
		switch (f[0]) {
		case "TIME":
			synchronized (lock) {
				simutime = Long.parseLong(f[1]);
				simutimeAt = System.currentTimeMillis();
			}
			break;
		case "ANLAGENINFO":
			response_anlageninfo(Integer.parseInt(f[1]), f[2], f[3]);
			break;
		case "BAHNSTEIGLISTE":
			HashMap<String, HashSet<String>> bl = new HashMap<String, HashSet<String>>();
			for (int i = 1; i < f.length; i++) {
				String[] p = f[i].split("=", -1);
				HashSet<String> nachbarn = new HashSet<String>();
				for (String n : p[1].split(",")) {
					if (!n.isEmpty()) nachbarn.add(n);
				}
				bl.put(p[0], nachbarn);
			}
			response_bahnsteigliste(bl);
			break;
		case "ZUGLISTE":
			HashMap<Integer, String> zl = new HashMap<Integer, String>();
			for (int i = 1; i < f.length; i++) {
				String[] z = f[i].split("=", 2);
				zl.put(Integer.parseInt(z[0]), z[1]);
			}
			response_zugliste(zl);
			break;
		case "ZUGDETAILS":
			ZugDetails d = ZugDetails.parse(f, 1);
			response_zugdetails(d.zid, d);
			break;
		case "ZUGFAHRPLAN":
			LinkedList<ZugFahrplanZeile> plan = new LinkedList<ZugFahrplanZeile>();
			for (int i = 2; i < f.length; i++) {
				String[] z = f[i].split(";", -1);
				ZugFahrplanZeile zeile = new ZugFahrplanZeile();
				zeile.plan = z[0];
				zeile.gleis = z[1];
				zeile.an = Long.parseLong(z[2]);
				zeile.ab = Long.parseLong(z[3]);
				zeile.flags = new flagdata(z[4]);
				plan.add(zeile);
			}
			response_zugfahrplan(Integer.parseInt(f[1]), plan);
			break;
		case "EREIGNIS":
			ZugDetails e = ZugDetails.parse(f, 2);
			response_ereignis(e.zid, f[1], e);
			break;
		default:
			System.err.println("PluginClient: unbekannte Antwort " + f[0]);
		}
	}

	private void send(String... fields) {
		synchronized (lock) {
			if (out != null) out.println(String.join("\t", fields));
		}
	}

	/** Ends the link; the reader then calls closed(). Does nothing while not connected. */
	public void close() {
		Socket s;
		synchronized (lock) {
			s = socket;
		}
		try {
			if (s != null) s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	/** Simulator time in ms since midnight, carried on from the last report; 0 before the first. */
	public long getSimutime() {
		synchronized (lock) {
			return simutimeAt == 0 ? 0 : simutime + System.currentTimeMillis() - simutimeAt;
		}
	}

	public void request_setdebug(boolean debug) {
		send("DEBUG", "" + debug);
	}

	public void request_anlageninfo() {
		send("ANLAGENINFO");
	}

	public void request_bahnsteigliste() {
		send("BAHNSTEIGLISTE");
	}

	public void request_zugliste() {
		send("ZUGLISTE");
	}

	public void request_zugdetails(int zid) {
		send("ZUGDETAILS", "" + zid);
	}

	public void request_zugfahrplan(int zid) {
		send("ZUGFAHRPLAN", "" + zid);
	}

	public void register_ereignis(int zid, String art) {
		send("EREIGNIS", "" + zid, art);
	}

	protected abstract void connected();

	protected abstract void closed();

	protected abstract void response_anlageninfo(int aid, String name, String build);

	protected abstract void response_bahnsteigliste(HashMap<String, HashSet<String>> bl);

	protected abstract void response_zugliste(HashMap<Integer, String> zl);

	protected abstract void response_zugdetails(int zid, ZugDetails details);

	protected abstract void response_zugfahrplan(int zid, LinkedList<ZugFahrplanZeile> plan);

	protected abstract void response_ereignis(int zid, String art, ZugDetails details);
}
