/*
 * STAND-IN for the train-signalling simulator that the plug-in connects to; the real one is a
 * host program and is not rebuilt. It reads a plain data file (see stubs/sim-data.txt), runs its
 * clock from the start time given there, moves the trains through their timetables and serves
 * them on localhost in the line protocol of the stand-in plug-in library (PluginClient). A train
 * enters at its entry time plus its delay, arrives and departs at each stop at the planned time
 * plus its delay, may lose or make up minutes at a stop, and leaves a minute after its last stop.
 * Entry, arrival, departure and exit are sent to every client that registered for them.
 *
 * Start: java sim.Simulator stubs/sim-data.txt   (port 3691, or -Dsts.port=N)
 */
package sim;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import js.java.stspluginlib.PluginClient;

public class Simulator {

	static class Halt {
		String plan, gleis, flags;
		long an, ab;
		/** Minutes the train loses (or, negative, makes up) at this stop. */
		int extra;
	}

	static class Zug {
		int zid, verspaetung;
		/** Index of the stop the train is heading for or standing at. */
		int pos;
		String name, von, nach, gleis = "", plangleis = "";
		long einfahrt, ausfahrt;
		boolean sichtbar, amgleis, weg;
		LinkedList<Halt> plan = new LinkedList<Halt>();
	}

	private int aid;
	private String name = "", build = "";
	private long start, t0 = System.currentTimeMillis();
	private final Map<String, String> bahnsteige = new LinkedHashMap<String, String>();
	private final Map<Integer, Zug> zuege = new LinkedHashMap<Integer, Zug>();
	private final List<Client> clients = new CopyOnWriteArrayList<Client>();

	public static void main(String[] args) throws IOException {
		Simulator sim = new Simulator(args.length > 0 ? args[0] : "stubs/sim-data.txt");
		sim.serve(new ServerSocket(PluginClient.PORT, 50, InetAddress.getLoopbackAddress()));
	}

	/**
	 * Lines: "anlage;id;name;build", "start;hh:mm:ss", "bahnsteig;name;neighbour,...",
	 * "zug;id;name;from;to;delay;entry" and, below each train, "halt;planned;actual;arrival;
	 * departure;flags;extra minutes". Empty fields stand for none; "#" starts a comment.
	 */
	public Simulator(String file) throws IOException {
		Zug zug = null;
		for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			String[] f = line.split(";", -1);
			switch (f[0].trim()) {
			case "anlage":
				aid = Integer.parseInt(f[1].trim());
				name = f[2].trim();
				build = f[3].trim();
				break;
			case "start":
				start = time(f[1]);
				break;
			case "bahnsteig":
				bahnsteige.put(f[1].trim(), f[2].trim());
				break;
			case "zug":
				zug = new Zug();
				zug.zid = Integer.parseInt(f[1].trim());
				zug.name = f[2].trim();
				zug.von = f[3].trim();
				zug.nach = f[4].trim();
				zug.verspaetung = Integer.parseInt(f[5].trim());
				zug.einfahrt = time(f[6]);
				zuege.put(zug.zid, zug);
				break;
			case "halt":
				Halt h = new Halt();
				h.plan = f[1].trim();
				h.gleis = f[2].trim();
				h.an = time(f[3]);
				h.ab = time(f[4]);
				h.flags = f[5].trim();
				h.extra = f[6].isBlank() ? 0 : Integer.parseInt(f[6].trim());
				zug.plan.add(h);
				zug.gleis = zug.plan.getFirst().gleis;
				zug.plangleis = zug.plan.getFirst().plan;
				break;
			default:
				throw new IOException("Unbekannte Zeile: " + line);
			}
		}
	}

	/** "hh:mm" or "hh:mm:ss" in ms since midnight; an empty field is 0. */
	static long time(String s) {
		if (s.isBlank()) return 0;
		String[] p = s.trim().split(":");
		long sec = Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + (p.length > 2 ? Long.parseLong(p[2]) : 0);
		return sec * 1000;
	}

	long now() {
		return start + System.currentTimeMillis() - t0;
	}

	void serve(ServerSocket server) throws IOException {
		System.out.println("Simulator-Stand-in: " + name + " auf Port " + server.getLocalPort());
		Thread ticker = new Thread(() -> {
			while (true) {
				tick(now());
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		ticker.setDaemon(true);
		ticker.start();
		while (true) {
			Client c = new Client(server.accept());
			clients.add(c);
			new Thread(c).start();
		}
	}

	/** Moves every train on to time t and sends the events that fall due. */
	synchronized void tick(long t) {
		for (Zug z : zuege.values()) {
			if (z.weg) continue;
			if (!z.sichtbar && t >= z.einfahrt + z.verspaetung * 60000L) {
				z.sichtbar = true;
				// A train that starts here stands at its first platform from the start.
				z.amgleis = !z.plan.isEmpty() && z.plan.getFirst().an == 0;
				fire(z, "einfahrt");
			}
			while (z.sichtbar && z.pos < z.plan.size()) {
				Halt h = z.plan.get(z.pos);
				if (!z.amgleis) {
					if (t < h.an + z.verspaetung * 60000L) break;
					z.amgleis = true;
					fire(z, "ankunft");
				} else {
					// A stop without departure time ends a minute after arrival.
					long ab = h.ab != 0 ? h.ab : h.an + 60000L;
					if (t < ab + (z.verspaetung + h.extra) * 60000L) break;
					z.verspaetung += h.extra;
					z.amgleis = false;
					if (++z.pos < z.plan.size()) {
						z.gleis = z.plan.get(z.pos).gleis;
						z.plangleis = z.plan.get(z.pos).plan;
					} else {
						z.ausfahrt = t + 60000L;
					}
					fire(z, "abfahrt");
				}
			}
			if (z.sichtbar && z.pos == z.plan.size() && t >= z.ausfahrt) {
				z.sichtbar = false;
				z.weg = true;
				fire(z, "ausfahrt");
			}
		}
	}

	private void fire(Zug z, String art) {
		for (Client c : clients) {
			if (c.ereignisse.contains(z.zid + art)) c.send("EREIGNIS\t" + art + "\t" + details(z));
		}
	}

	private static String details(Zug z) {
		return z.zid + "\t" + z.name + "\t" + z.verspaetung + "\t" + z.gleis + "\t" + z.plangleis + "\t" + z.von + "\t" + z.nach
				+ "\t" + z.sichtbar + "\t" + z.amgleis;
	}

	/** The answer to one request line, or null when there is none. */
	synchronized String answer(String[] f) {
		StringBuilder sb = new StringBuilder(f[0]);
		Zug z = f.length > 1 && !f[1].isEmpty() && Character.isDigit(f[1].charAt(0)) ? zuege.get(Integer.parseInt(f[1])) : null;
		switch (f[0]) {
		case "HELLO":
			return "TIME\t" + now();
		case "ANLAGENINFO":
			return "TIME\t" + now() + "\nANLAGENINFO\t" + aid + "\t" + name + "\t" + build;
		case "BAHNSTEIGLISTE":
			for (Map.Entry<String, String> b : bahnsteige.entrySet()) sb.append('\t').append(b.getKey()).append('=').append(b.getValue());
			return sb.toString();
		case "ZUGLISTE":
			for (Zug zug : zuege.values()) {
				if (!zug.weg) sb.append('\t').append(zug.zid).append('=').append(zug.name);
			}
			return sb.toString();
		case "ZUGDETAILS":
			return z == null || z.weg ? null : "ZUGDETAILS\t" + details(z);
		case "ZUGFAHRPLAN":
			if (z == null || z.weg) return null;
			sb.append('\t').append(z.zid);
			// the stops still ahead; the last one stays until the train has left
			for (Halt h : z.plan.subList(Math.max(0, Math.min(z.pos, z.plan.size() - 1)), z.plan.size())) {
				sb.append('\t').append(h.plan).append(';').append(h.gleis).append(';').append(h.an).append(';').append(h.ab).append(';').append(h.flags);
			}
			return sb.toString();
		default:
			return null;
		}
	}

	private class Client implements Runnable {
		private final Socket socket;
		private final PrintWriter out;
		private final HashSet<String> ereignisse = new HashSet<String>();

		Client(Socket socket) throws IOException {
			this.socket = socket;
			out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
		}

		synchronized void send(String line) {
			out.println(line);
		}

		public void run() {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null;) {
					String[] f = line.split("\t", -1);
					if (f[0].equals("HELLO")) System.out.println("Plug-in verbunden: " + f[1]);
					if (f[0].equals("EREIGNIS")) ereignisse.add(f[1] + f[2]);
					String a = answer(f);
					if (a != null) send(a);
				}
			} catch (IOException e) {
				// the plug-in has gone
			}
			clients.remove(this);
		}
	}
}
