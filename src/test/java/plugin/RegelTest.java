/*
 * Checks single rules of the program's classes with hand-built details, timetable rows and panels
 * instead of waiting on the simulator. It still shares Programm's running ui and tab pane, so
 * counters read from ui are compared before and after each step. Train ids from 901 upward keep
 * these trains apart from the simulator's. The hard mode and the proxy port are put back in
 * finally blocks.
 */
package plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.MouseEvent;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JPanel;

import org.junit.jupiter.api.Test;

import js.java.schaltungen.flagdata;
import js.java.stspluginlib.PluginClient;

/** The rules the jobs rest on, through the program's own classes. */
class RegelTest extends Programm {
	/**
	 * The train heads for Nordheim, and both its actual and planned track are 1.
	 */
	private static PluginClient.ZugDetails zug(int zid, String name, String von, int verspaetung, boolean sichtbar) {
		PluginClient.ZugDetails d = new PluginClient.ZugDetails();
		d.zid = zid;
		d.name = name;
		d.von = von;
		d.nach = "Nordheim";
		d.gleis = d.plangleis = "1";
		d.verspaetung = verspaetung;
		d.sichtbar = sichtbar;
		return d;
	}

	/**
	 * an and ab are milliseconds since midnight, so 3600000 is 01:00 and 3720000 is two minutes
	 * later.
	 */
	private static PluginClient.ZugFahrplanZeile zeile(long an, long ab, String flags) {
		PluginClient.ZugFahrplanZeile z = new PluginClient.ZugFahrplanZeile();
		z.plan = z.gleis = "1";
		z.an = an;
		z.ab = ab;
		z.flags = new flagdata(flags);
		return z;
	}

	private static DecryptedTimeTable plan(Train t, PluginClient.ZugFahrplanZeile... zeilen) {
		// The rows are copied into a new mutable list, and the plan is tied to ui's connection and
		// the train.
		return new DecryptedTimeTable(new LinkedList<PluginClient.ZugFahrplanZeile>(Arrays.asList(zeilen)), ui.getConnection(), t);
	}

	@Test
	void verspaetungZaehltErstNachDerSperrzeitUndNurBeiSichtbarenZuegen() throws Exception {
		// A rise in delay during the lock time after creation must not count; once the timer is
		// stopped, a rise on an invisible train, 4 to 6, must not count either, on the train or in
		// ui's total.
		int fix = ui.eigeneVerspaetungenFix;
		Train t = new Train(zug(901, "RE 1", "A", 0, true), tabs);
		t.update(zug(901, "RE 1", "A", 4, true));
		assertEquals(0, t.eigeneVerspaetungFix);
		Programm.zaehlt(t);
		t.update(zug(901, "RE 1", "A", 4, false));
		t.update(zug(901, "RE 1", "A", 6, false));
		assertEquals(0, t.eigeneVerspaetungFix);
		assertEquals(fix, ui.eigeneVerspaetungenFix);
	}

	@Test
	void jederAnstiegZaehltEinsUndAbbauKorrigiertNurDenLeichtenZaehlerBisNull() throws Exception {
		Train t = new Train(zug(902, "RE 2", "A", 1, true), tabs);
		// With the timer stopped, every rise counts once whatever its size: 1 to 7 and then 7 to 9
		// add 2 to both fixed counters.
		Programm.zaehlt(t);
		int fix = ui.eigeneVerspaetungenFix;
		t.update(zug(902, "RE 2", "A", 7, true));
		t.update(zug(902, "RE 2", "A", 9, true));
		assertEquals(2, t.eigeneVerspaetung);
		assertEquals(fix + 2, ui.eigeneVerspaetungenFix);
		assertTrue(t.steht);
		// The easy counter is set by hand so its fall shows: dropping to 8 and then to 2 lowers
		// the train's and ui's easy counters by one each, down to 0, while the fixed counters stay
		// at 2.
		ui.eigeneVerspaetungen = 2;
		t.update(zug(902, "RE 2", "A", 8, true));
		assertEquals(1, t.eigeneVerspaetung);
		assertEquals(1, ui.eigeneVerspaetungen);
		t.update(zug(902, "RE 2", "A", 2, true));
		assertEquals(0, t.eigeneVerspaetung);
		assertEquals(0, ui.eigeneVerspaetungen);
		assertEquals(2, t.eigeneVerspaetungFix);
		assertEquals(fix + 2, ui.eigeneVerspaetungenFix);
		// Falling below zero, to -1, leaves the fixed total unchanged.
		t.update(zug(902, "RE 2", "A", -1, true));
		assertEquals(fix + 2, ui.eigeneVerspaetungenFix);
	}

	@Test
	void fahrplanFlagsGebenHaltartUndBeschreibung() {
		Train t = new Train(zug(903, "IC 3", "A", 2, false), tabs);
		// Stop time is ab minus an: 3780000 - 3600000 = 180000 ms, which gives 3 minutes for the
		// DA row. E(3)B1 links train 3, and its name S 5 appears in the rename description and in
		// nextName.
		DecryptedTimeTable p = plan(t, zeile(3600000, 3600000, "D"), zeile(3600000, 3780000, "DA"), zeile(3600000, 3720000, "WLR"),
				zeile(3600000, 3720000, "LA"), zeile(3600000, 3720000, "E(3)B1"));
		assertTrue(p.get(0).wirdDurchfahren());
		assertEquals("[Durchfahrt]", p.get(0).getDescriptions().toString());
		assertTrue(p.get(1).wirdBeiBedarfHalten());
		assertEquals(3, p.get(1).getStopTime());
		assertTrue(p.get(2).wirdLokGewechselt() && p.get(2).wirdUmdrehen());
		assertFalse(p.get(2).wirdLokUmgesetzt());
		assertTrue(p.get(3).wirdLokUmgesetzt() && p.get(3).wirdVorzeitigAbfahren());
		assertTrue(p.get(4).wirdUmbenannt());
		assertEquals("[(Bereitstellung aus Depot), \u00c4ndert Name in: S 5 (nach Westdorf)]", p.get(4).getDescriptions().toString());
		assertEquals("S 5", p.nextName);
		// eta is in seconds and matches the 3720000 ms departure of the later rows: 3720 = 3600 +
		// 120.
		assertEquals(3600 + 120, p.eta);
	}

	@Test
	void zuegeOrdnenSichNachAnkunftDannHerkunftZielUndName() {
		// Planned arrival decides first (3600000 ms before 3700000 before 3900000); for equal
		// arrival the origin decides, A before B. Trains with the same id compare equal whatever
		// their other fields hold.
		Train spaet = new Train(zug(904, "RE 9", "A", 0, false), tabs);
		Train frueh = new Train(zug(905, "RE 8", "B", 0, false), tabs);
		Train gleichB = new Train(zug(906, "RE 7", "B", 0, false), tabs);
		Train gleichA = new Train(zug(907, "RE 6", "A", 0, false), tabs);
		spaet.plan = plan(spaet, zeile(3900000, 3960000, ""));
		frueh.plan = plan(frueh, zeile(3600000, 3660000, ""));
		gleichB.plan = plan(gleichB, zeile(3700000, 3760000, ""));
		gleichA.plan = plan(gleichA, zeile(3700000, 3760000, ""));
		List<Train> liste = new LinkedList<Train>(Arrays.asList(spaet, gleichB, frueh, gleichA));
		liste.sort(null);
		assertEquals(Arrays.asList(frueh, gleichA, gleichB, spaet), liste);
		assertEquals(0, spaet.compareTo(new Train(zug(904, "X", "Z", 0, true), tabs)));
		// Archived trains order by their real times instead: frueh, with exit 200, compares
		// greater than spaet, with exit 100, and an unarchived train compares less than an
		// archived one.
		spaet.archived = frueh.archived = true;
		spaet.real_exit = 100;
		frueh.real_exit = 200;
		frueh.real_arrival = 10;
		spaet.real_arrival = 50;
		assertTrue(frueh.compareTo(spaet) > 0);
		assertTrue(spaet.compareTo(frueh) < 0);
		assertTrue(gleichA.compareTo(frueh) < 0 && frueh.compareTo(gleichA) > 0);
	}

	@Test
	void zugOhneDetailsOderGleisHaeltNichtsAuf() throws Exception {
		// A connection without a client gets a one-entry train list and animations set opposite to
		// ui's; parsing all names is run preemptively and fails if it takes more than 10 seconds.
		ConnectionManager c = new ConnectionManager(null, tabs);
		HashMap<Integer, String> liste = new HashMap<Integer, String>();
		liste.put(7, "RE 7");
		c.response_zugliste(liste);
		c.setAnimationsEnabled(!ui.getOptions().isAnimationEnabled());
		assertTimeoutPreemptively(Duration.ofSeconds(10), c::parseAllTrainNames);

		// A train created with a null track takes track 1 from the next update and keeps it when a
		// later update carries null again.
		PluginClient.ZugDetails ohneGleis = zug(908, "RE 8", "A", 0, false);
		ohneGleis.gleis = null;
		Train t = new Train(ohneGleis, tabs);
		t.update(zug(908, "RE 8", "A", 0, false));
		assertEquals("1", t.gleis);
		t.update(ohneGleis);
		assertEquals("1", t.gleis);
	}

	@Test
	void kachelLoestProKlickEinmalAusUndGridFuelltFreiePlaetze() throws Exception {
		// One-element arrays carry results out of the lambda that runs on the event thread; one
		// press, release and click sequence must call leftclick exactly once.
		int[] klicks = new int[1];
		GridPane[] grid = new GridPane[1];
		Programm.edt(() -> {
			ButtonPane kachel = new ButtonPane() {
				private static final long serialVersionUID = 1L;

				@Override
				protected void leftclick() {
					klicks[0]++;
				}
			};
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
				kachel.dispatchEvent(new MouseEvent(kachel, id, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));

			// Six panels, plus the train tile, minus the first panel, must leave 6 + 1 - 1 = 6
			// components.
			grid[0] = new GridPane();
			for (int i = 0; i < 6; i++)
				grid[0].add(new JPanel());
			grid[0].add(new TrainButtonPane(new Train(zug(909, "RE 9", "A", 0, true), tabs), null));
			grid[0].remove(grid[0].getComponent(0));
		});
		assertEquals(1, klicks[0]);
		assertEquals(6, grid[0].getComponentCount());
	}

	@Test
	void uhrSetztNurBeiOffenerVerbindungUndUngueltigerZeitZurueck() throws Exception {
		// While connected, 5000 ms and 25 hours count as invalid times and bring a reset, but
		// 08:00 does not; while disconnected, nothing resets.
		assertEquals(1, resets(5000, true));
		assertEquals(1, resets(25L * 3600 * 1000, true));
		assertEquals(0, resets(8L * 3600 * 1000, true));
		assertEquals(0, resets(5000, false));
	}

	/**
	 * The clock is built while ui.connected has the requested value, then connected is set back to
	 * true; the empty edt call lets events queued before it run first, and Math.min counts several
	 * resets as one.
	 */
	private static int resets(long zeit, boolean verbunden) throws Exception {
		int[] resets = new int[1];
		ConnectionManager c = new ConnectionManager(null, tabs) {
			@Override
			public long getSimutime() {
				return zeit;
			}

			@Override
			public void reset() {
				resets[0]++;
			}
		};
		Clock[] clock = new Clock[1];
		Programm.edt(() -> {
			ui.connected = verbunden;
			clock[0] = new Clock(c);
			clock[0].setTime(zeit);
			ui.connected = true;
		});
		Programm.edt(() -> {});
		return Math.min(resets[0], 1);
	}

	@Test
	void optionenWerdenGespeichertUndBeimNeustartGelesen() {
		OptionsManager o = ui.getOptions();
		boolean hart = o.isHardModeEnabled();
		// The setter's argument and the stored value run inverted: after true, a new instance
		// reads false, and the reverse; !hart restores the found state.
		try {
			o.sethardModeEnabled(true);
			assertFalse(new OptionsManager(null).isHardModeEnabled());
			o.sethardModeEnabled(false);
			assertTrue(new OptionsManager(null).isHardModeEnabled());
		} finally {
			o.sethardModeEnabled(!hart);
		}
		// tgv is found as TGV after a restart, while the numeric key 4711 is not kept; a
		// precedence map written back with TGV set to false must reach the next instance.
		o.setTrainEnabled("tgv", true);
		o.setTrainEnabled("4711", true);
		OptionsManager neustart = new OptionsManager(null);
		assertTrue(neustart.isTrainEnabled("TGV"));
		assertFalse(neustart.hasTrain("4711"));
		HashMap<String, Boolean> vorrang = neustart.getZugVorrangConfig();
		vorrang.put("TGV", false);
		neustart.setZugVorrangConfig(vorrang);
		assertFalse(new OptionsManager(null).isTrainEnabled("TGV"));
	}

	@Test
	void changelogUndSchweizerDatenWerdenGelesen() throws Exception {
		ChangeLogPanel log = new ChangeLogPanel();
		// The changelog fills in the background: polling for 625 and then an empty edt call lets
		// the text settle before the text area is read, and the newer version 631 must come first.
		Programm.warte(() -> Programm.zeigt(log, "625"));
		Programm.edt(() -> {});
		String text = ((javax.swing.JTextArea) ((javax.swing.JScrollPane) log.getComponent(0)).getViewport().getView()).getText();
		assertTrue(text.indexOf("631") < text.indexOf("625"));
		assertTrue(text.contains("Neue Haltesymbole im Fahrplan"));
		assertTrue(text.contains("Alarm bei Durchfahrt kam doppelt"));

		// Station names and train numbers are looked up in the Swiss data; a key with no kind,
		// such as IC 5, gives an empty result.
		XMLHandler schweiz = new XMLHandler(true);
		assertTrue(schweiz.istAnlageInSchweiz("Bern"));
		assertFalse(schweiz.istAnlageInSchweiz("Teststadt"));
		assertEquals("EN", schweiz.getKuerzel("151"));
		assertEquals("EC/ICE/D", schweiz.getKuerzel("18"));
		assertEquals("IR", schweiz.getKuerzel("2512"));
		assertEquals("", schweiz.getKuerzel("IC 5"));

		// PORT + 2 has no server started in Programm, so the lookup must answer false instead of
		// throwing; the old port is restored in finally.
		String port = System.getProperty("http.proxyPort");
		try {
			System.setProperty("http.proxyPort", "" + (PluginClient.PORT + 2));
			assertFalse(new XMLHandler(true).istAnlageInSchweiz("Bern"));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}
}
