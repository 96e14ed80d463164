/*
 * Drives the running program through its jobs in a fixed order set by @Order, because later tests
 * rest on what earlier ones leave behind: the shared ui and tab pane from Programm, train 1 named
 * RE 10, whose panel test 8 removes, and options that tests 3 and 9 switch and put back. Simulator
 * answers arrive asynchronously, so each check either polls with warte until a label or window
 * shows or runs on the event thread through edt. The names, tracks and versions checked are those
 * the simulator and data server started in Programm deliver.
 */
package plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import js.java.stspluginlib.PluginClient;

/** One test per job of the program, run against the stand-in simulator and data server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class JobTest extends Programm {
	@Test
	@Order(1)
	void verbindetSichUndLaedtStellwerkBahnsteigeUndZuege() {
		// The station name in the title shows that the station info answer arrived; the platform
		// map must hold exactly the keys 1 and 2, in its own iteration order.
		assertTrue(ui.getTitle().contains("Teststadt"));
		assertEquals("[1, 2]", ui.getPlatformUI().getBahnsteige().keySet().toString());
		assertEquals("RE 10", zug(ui, 1).name);
		assertEquals("2", zug(ui, 1).plan.getFirst().gleis);
	}

	@Test
	@Order(2)
	void uhrZeigtDieSimulatorzeit() throws Exception {
		// Times are seconds since midnight: the poll waits until 8 * 3600 = 28800 (08:00) and then
		// requires a value below 09:00, so the clock follows the simulator's time.
		warte(() -> ui.getClock().getTime() >= 8 * 3600);
		assertTrue(ui.getClock().getTime() < 9 * 3600);
		assertTrue(zeigt(ui, "Uhrzeit"));
		assertTrue(ui.getClock().getStartTime().startsWith("08:"));
	}

	@Test
	@Order(3)
	void verspaetungstabZeigtZugMitNeuerVerspaetungUndZaehltSie() throws Exception {
		Train re = zug(ui, 1);
		Programm.zaehlt(re);
		// Details fed in as if the simulator had sent them, with a delay two minutes above the
		// train's current one, must raise the fixed count by exactly one.
		PluginClient.ZugDetails d = details(re, re.verspaetung + 2);
		int vorher = ui.eigeneVerspaetungenFix;
		ui.getConnection().response_zugdetails(1, d);
		assertEquals(vorher + 1, ui.eigeneVerspaetungenFix);
		warte(() -> zeigt(tabs.getComponentAt(0), "RE 10"));

		// The found hard-mode state is kept for the finally block, and the label prefix is checked
		// on the event thread after each switch.
		boolean hart = ui.getOptions().isHardModeEnabled();
		try {
			edt(() -> ui.getOptions().sethardModeEnabled(true));
			edt(() -> assertTrue(sichtbar("(Leicht) Meine Verspätungen")));
			edt(() -> ui.getOptions().sethardModeEnabled(false));
			edt(() -> assertTrue(sichtbar("(Normal) Meine Verspätungen: ")));
		} finally {
			// Passing !hart restores the found state, because the setter's argument and the stored
			// value run inverted: after sethardModeEnabled(true), a new OptionsManager reports
			// false.
			ui.getOptions().sethardModeEnabled(!hart);
		}
	}

	@Test
	@Order(4)
	void alleImStellwerkUndBaldEintreffend() throws Exception {
		// Tab 1 must list the trains already in the area and tab 2 the one only due soon, and
		// neither list may hold the other's train.
		warte(() -> zeigt(tabs.getComponentAt(1), "RE 10") && zeigt(tabs.getComponentAt(1), "S 5"));
		assertFalse(zeigt(tabs.getComponentAt(1), "ICE 20"));
		warte(() -> zeigt(tabs.getComponentAt(2), "ICE 20"));
		assertFalse(zeigt(tabs.getComponentAt(2), "S 5"));

		// The same details object is changed between the two constructors: one train gets id 0 and
		// is marked deleted, the other gets id 1000001 and the name RE 99.
		PluginClient.ZugDetails d = details(zug(ui, 3), 0);
		d.zid = 0;
		Train geloescht = new Train(d, tabs);
		geloescht.deleted = true;
		d.zid = 1000001;
		d.name = "RE 99";
		Train neu = new Train(d, tabs);
		TrainAllPane alle = tabs.getAllpanel();
		// Pushing both trains and refreshing must give the new train its green panel; it is
		// removed again so it does not stay in the list for later tests.
		edt(() -> {
			alle.push(0, geloescht);
			alle.push(1000001, neu);
			alle.update_panel();
			assertNotNull(neu.getTrainPanelGreen());
			alle.removeTrain(1000001, neu);
		});
	}

	@Test
	@Order(5)
	void zugdetailsZeigenFahrplanHaltsymbolUndBeschreibungen() throws Exception {
		Train s5 = zug(ui, 3);
		DecryptedTimeTableSingle halt = s5.plan.getFirst();
		assertTrue(halt.getDescriptions().contains("\u00c4ndert Fahrtrichtung"));
		assertNotNull(halt.getSymbol(true));
		warte(() -> s5.getTrainPanelGreen() != null);
		// The click is queued with invokeLater instead of waited on, and the test thread then
		// polls for the info window of S 5, which must show Westdorf.
		SwingUtilities.invokeLater(() -> s5.getTrainPanelGreen().leftclick());
		warte(() -> fenster(InfoWindow.class, "S 5") != null);
		InfoWindow info = fenster(InfoWindow.class, "S 5");
		assertTrue(zeigt(info, "Westdorf"));
		edt(info::dispose);
	}

	@Test
	@Order(6)
	void bahnsteigFensterZeigtHaltendenUndNaechstenZug() throws Exception {
		// Platform 2 must show ICE 20 as the next train and not RE 10, although RE 10's plan
		// starts on track 2 according to test 1.
		warte(() -> zeigt(ui.getPlatformUI().getBahnsteige().get("1"), "S 5"));
		warte(() -> zeigt(ui.getPlatformUI().getBahnsteige().get("2"), "ICE 20"));
		assertFalse(zeigt(ui.getPlatformUI().getBahnsteige().get("2"), "RE 10"));
	}

	@Test
	@Order(7)
	void alarmKommtBeiDerAnkunftAmGewaehltenGleis() throws Exception {
		Train re = zug(ui, 1);
		// Waits until RE 10 has a panel and its current track is 2 before arming an arrival alarm
		// for that track; the arrival event then carries amgleis, and afterwards the alarm button
		// must be named deaktiviert.
		warte(() -> re.getTrainPanelGreen() != null && "2".equals(re.tmpGleis));
		edt(() -> re.getTrainPanelGreen().setAlarm("ankunft", "2", false));
		PluginClient.ZugDetails d = details(re, re.verspaetung);
		d.amgleis = true;
		ui.getConnection().response_ereignis(1, "ankunft", d);
		warte(() -> fenster(AlarmWindow.class, "RE 10") != null);
		assertEquals("deaktiviert", re.getTrainPanelGreen().alarm_button.getName());
		edt(() -> fenster(AlarmWindow.class, "RE 10").dispose());
	}

	@Test
	@Order(8)
	void popupKopiertMarkiertUndLoescht() throws Exception {
		Train re = zug(ui, 1);
		TrainPaneGreen pane = re.getTrainPanelGreen();
		// The clipboard must then hold 10, the number part of RE 10; getSystemClipboard needs a
		// desktop and does not work headless.
		edt(pane::copyToClipboard);
		assertEquals("10", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
		edt(() -> pane.setNoteColor(ButtonPane.MarkerColors.Rot));
		assertEquals(ButtonPane.MarkerColors.Rot, re.marker_color);
		assertEquals(ButtonPane.MarkerColors.Rot.getBackground(), pane.notizB.getBackground());
		// Removing the train from all lists marks it deleted and must take it off tab 1; this runs
		// only after the tests that still need RE 10.
		edt(pane::removeFromAll);
		assertTrue(re.deleted);
		warte(() -> !zeigt(tabs.getComponentAt(1), "RE 10"));
	}

	@Test
	@Order(9)
	void optionenAusDemTabWirkenSofortUndBleibenUeberDenNeustartUndSystemInfoOeffnetSich() throws Exception {
		OptionsManager o = ui.getOptions();
		// The controls are found by their current state: the spinners by a value equal to max
		// stops or max minutes, and the colour box as the one that shares a parent with the IC
		// label.
		OptionsPaneContent tab = finde(tabs.getComponentAt(3), OptionsPaneContent.class, p -> true);
		JRadioButton leicht = finde(tab, JRadioButton.class, b -> "leicht".equals(b.getText()));
		JRadioButton normal = finde(tab, JRadioButton.class, b -> "normal".equals(b.getText()));
		JSpinner halte = finde(tab, JSpinner.class, s -> s.getValue().equals(o.getMaxStops()));
		JSpinner minuten = finde(tab, JSpinner.class, s -> s.getValue().equals(o.getMaxMinutes()));
		JComboBox<?> farbe = finde(finde(tab, JLabel.class, l -> "IC".equals(l.getText())).getParent(), JComboBox.class, b -> true);
		boolean hart = o.isHardModeEnabled();
		int stops = o.getMaxStops();
		// 7 becomes 6 and any other count goes up by one, for example 5 to 6, so the value never
		// passes 7.
		int neueStops = stops == 7 ? 6 : stops + 1;
		int min = o.getMaxMinutes();
		try {
			edt(() -> {
				(hart ? leicht : normal).doClick();
				halte.setValue(neueStops);
				minuten.setValue(min + 1);
				farbe.setSelectedIndex(3);
			});
			edt(() -> assertTrue(sichtbar(hart ? "(Leicht) Meine Versp\u00e4tungen" : "(Normal) Meine Versp\u00e4tungen")));
			OptionsManager neustart = new OptionsManager(null);
			assertEquals(!hart, neustart.isHardModeEnabled());
			assertEquals(neueStops, neustart.getMaxStops());
			assertEquals(min + 1, neustart.getMaxMinutes());
			assertEquals(3, neustart.getTrainColor("IC"));
		} finally {
			// Puts back the found difficulty, stops and minutes, while the IC colour returns to
			// index 0 whatever it was before.
			edt(() -> {
				(hart ? normal : leicht).doClick();
				halte.setValue(stops);
				minuten.setValue(min);
				farbe.setSelectedIndex(0);
			});
		}
		edt(() -> new SystemInfo(o));
		// The system info window must show online version 631 with an update; fenster matches
		// either title or content by substring.
		warte(() -> fenster(JFrame.class, "Online: 631 (Update verf\u00fcgbar)") != null);
		edt(() -> fenster(JFrame.class, "Online: 631").dispose());
	}

	@Test
	@Order(10)
	void updateChangelogUndSchweizerDaten() throws Exception {
		warte(() -> zeigt(tabs.getComponentAt(4), "631") && zeigt(tabs.getComponentAt(4), "625"));
		assertTrue(zeigt(ui, "Update verf\u00fcgbar!"));
		// With the popup version reset to 0, reading the update XML brings up the Version 631
		// dialog; each poll closes it from the event thread until the stored popup version has
		// become 631.
		ui.getOptions().setPopupVersion(0);
		SwingUtilities.invokeLater(() -> new XMLHandler(ui).convertFromUpdateXML());
		warte(() -> {
			SwingUtilities.invokeLater(() -> {
				JDialog popup = fenster(JDialog.class, "Version 631");
				if (popup != null) popup.dispose();
			});
			return ui.getOptions().getPopupVersion() == 631;
		});

		// A Swiss station name raises a question dialog; setting YES as the value of its
		// JOptionPane must turn on Swiss mode and load a name table that maps 17 to EC 17.
		SwingUtilities.invokeLater(() -> ui.setStellwerk("Z\u00fcrich HB"));
		warte(() -> fenster(JDialog.class, "Schweizer Stellwerk erkannt") != null);
		edt(() -> finde(fenster(JDialog.class, "Schweizer Stellwerk erkannt"), JOptionPane.class, p -> true).setValue(JOptionPane.YES_OPTION));
		warte(() -> ui.schweiz_mode);
		assertEquals("EC 17", ui.schweiz_xml.getNameOf("17"));
	}

	@Test
	@Order(11)
	void endeZeigtDieAuswertung() throws Exception {
		// A second instance is used so that closing its link leaves the shared ui running; after a
		// reset with connected set to false it must reconnect, and closing must then dispose its
		// window and open the analysis naming the station.
		MainUI zweites = Programm.neu();
		warte(() -> zweites.getClock().getTime() > 0);
		edt(() -> {
			zweites.connected = false;
			zweites.getConnection().reset();
		});
		warte(() -> zweites.connected);
		edt(() -> zweites.getConnection().close());
		warte(() -> fenster(Analysis.class, "Stellwerk: Teststadt") != null);
		assertFalse(zweites.isDisplayable());
		edt(() -> fenster(Analysis.class, "Stellwerk: Teststadt").dispose());
	}

	@Test
	@Order(12)
	void updateKnopfMeldetFehlendenBrowser() throws Exception {
		// Runs only where a desktop exists but has no browse action; System.err is captured during
		// the click and restored in finally before the message is checked.
		Assumptions.assumeTrue(Desktop.isDesktopSupported() && !Desktop.getDesktop().isSupported(Desktop.Action.BROWSE));
		PrintStream err = System.err;
		ByteArrayOutputStream meldungen = new ByteArrayOutputStream();
		System.setErr(new PrintStream(meldungen, true));
		try {
			edt(() -> finde(ui, AbstractButton.class, b -> "Update verf\u00fcgbar!".equals(b.getText())).doClick());
		} finally {
			System.setErr(err);
		}
		assertTrue(meldungen.toString().contains("nicht \u00f6ffnen"));
	}

	private static boolean sichtbar(String text) {
		// Labels match by prefix and only while showing, so a label on a hidden tab does not
		// count; String.valueOf turns a null text into the string null instead of throwing.
		return finde(ui, JLabel.class, l -> String.valueOf(l.getText()).startsWith(text) && l.isShowing()) != null;
	}

	private static PluginClient.ZugDetails details(Train t, int verspaetung) {
		// Copies the train's current fields and sets only the delay anew, so a response fed with
		// these details changes nothing else unless a caller sets more fields, as test 7 does with
		// amgleis.
		PluginClient.ZugDetails d = new PluginClient.ZugDetails();
		d.zid = t.zid;
		d.name = t.name;
		d.verspaetung = verspaetung;
		d.gleis = t.gleis;
		d.plangleis = t.plangleis;
		d.von = t.von;
		d.nach = t.nach;
		d.sichtbar = t.sichtbar;
		d.amgleis = t.amgleis;
		return d;
	}
}
