package plugin;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;

import js.java.stspluginlib.PluginClient;

/**
 * Starts the stand-in simulator (with src/test/resources/sim-test.txt) and the data server once,
 * as the README's start command does, and the program against them; the test classes share it.
 */
abstract class Programm {
	static MainUI ui;
	static TabbedPluginPane tabs;

	@BeforeAll
	static synchronized void start() throws Exception {
		if (ui == null) {
			System.setProperty("http.proxyHost", "localhost");
			System.setProperty("http.proxyPort", "" + (PluginClient.PORT + 1));
			sim.DataServer.main(new String[] { "" + (PluginClient.PORT + 1), "stubs" });
			Thread simulator = new Thread(() -> {
				try {
					sim.Simulator.main(new String[] { "src/test/resources/sim-test.txt" });
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
			simulator.setDaemon(true);
			simulator.start();
			ui = neu();
			tabs = ui.getConnection().getUi();
			warte(() -> zug(ui, 3) != null && zug(ui, 3).plan != null);
		}
	}

	/** A further program instance, connected to the running stand-ins. */
	static MainUI neu() throws Exception {
		MainUI[] neu = new MainUI[1];
		EventQueue.invokeAndWait(() -> neu[0] = new MainUI());
		warte(() -> neu[0].connected && neu[0].platformUI != null && neu[0].schweiz_xml != null);
		return neu[0];
	}

	static Train zug(MainUI ui, int zid) {
		return ui.getConnection().getOtherTrain(zid);
	}

	static void warte(BooleanSupplier bedingung) throws Exception {
		for (int i = 0; i < 300; i++) {
			if (bedingung.getAsBoolean()) return;
			Thread.sleep(100);
		}
		fail("Bedingung nicht erreicht");
	}

	static void edt(Runnable r) throws Exception {
		EventQueue.invokeAndWait(r);
	}

	/** Lets delay changes of the train count, as they do once its 70-second timer has run out. */
	static void zaehlt(Train zug) throws Exception {
		Field f = Train.class.getDeclaredField("archivetimer");
		f.setAccessible(true);
		((Timer) f.get(zug)).stop();
		f.set(zug, null);
	}

	/** The first component of the type at or below c that fits, or null. */
	static <T extends Component> T finde(Component c, Class<T> typ, Predicate<T> passt) {
		if (typ.isInstance(c) && passt.test(typ.cast(c))) return typ.cast(c);
		if (c instanceof Container) {
			for (Component k : ((Container) c).getComponents()) {
				T t = finde(k, typ, passt);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Whether a label, button or text field at or below c shows the text. */
	static boolean zeigt(Component c, String text) {
		return finde(c, Component.class, k -> {
			String t = k instanceof JLabel ? ((JLabel) k).getText()
					: k instanceof AbstractButton ? ((AbstractButton) k).getText()
					: k instanceof JTextComponent ? ((JTextComponent) k).getText() : null;
			return t != null && t.contains(text);
		}) != null;
	}

	/** A visible window of the type whose title or content shows the text, or null. */
	static <T extends Window> T fenster(Class<T> typ, String text) {
		for (Window w : Window.getWindows()) {
			String titel = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : "";
			if (typ.isInstance(w) && w.isShowing() && (String.valueOf(titel).contains(text) || zeigt(w, text))) return typ.cast(w);
		}
		return null;
	}
}
