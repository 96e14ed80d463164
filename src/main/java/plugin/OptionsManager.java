/*
 * Keeps the plugin's settings in fields and hash maps and mirrors each change into java.util.prefs
 * nodes under /de/armar/sts/analyse, with train categories split into three child nodes for
 * priority, hiding and colour. The constructor writes defaults when the root node has no keys and
 * then reads everything back into memory, so most getters answer from fields without touching the
 * store. Several setters also push the new value to the connection obtained from mainUI, and the
 * per-category setters ask the options pane to refresh when a category is added. Per-station
 * layout settings live in a separate node that only loadOptions opens, so getPlatformOptions must
 * run before savePlatformOptions or hasPlatformDataOf.
 */
package plugin;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Diese Klasse ist für die Verwaltung aller Einstellungen zuständig. Die meisten Daten werden in einen internen {@link HashMap} gespeichert. 
 * Alle Einstellungen werden im {@link java.util.prefs.Preferences} gespeichert. In der Regel werden Änderungen synchron dazu gespeichert.
 *
 */
public class OptionsManager {


    private boolean animations;
    /**
     * Root node holding the scalar settings; its key count also decides whether writeDefaults
     * runs.
     */
    private final Preferences prefs_root = Preferences.userRoot().node("/de/armar/sts/analyse");
    /**
     * Node for the current station under platforms/ plus the converted name; it stays null until
     * loadOptions first runs.
     */
    private Preferences prefs_platform;
    /**
     * Child nodes keyed by lower-case category abbreviation, holding the priority flags, hide
     * flags and colour numbers respectively.
     */
    private final Preferences prefs_shorts = Preferences.userRoot().node("/de/armar/sts/analyse/shorts");
    private final Preferences prefs_shorts_invisible = Preferences.userRoot().node("/de/armar/sts/analyse/shorts_invisible");
    private final Preferences prefs_shorts_color = Preferences.userRoot().node("/de/armar/sts/analyse/shorts_color");
    private int showMinutes;
    private int showStops;
    private int size_x;
    private int size_y;
    private boolean sound;
    /**
     * In-memory copies of the three category nodes; readOptions stores their keys in upper case,
     * so "ice" in the store becomes "ICE" here.
     */
    private HashMap<String, Boolean> zuggattungen_vorrang = new HashMap<String, Boolean>();
    private HashMap<String, Boolean> zuggattungen_ausblenden = new HashMap<String, Boolean>();
    private HashMap<String, Integer> zuggattungen_color = new HashMap<String, Integer>();
    private OptionsPaneContent optionspane;
    protected MainUI mainUI;
    private boolean alarmStandardEnabled;
    private int popupVersionDone;
    private boolean verspaetung_mode_hard;
    /**
     * Last platform options loaded or saved; getPlatformOptions returns it as a cache and
     * savePlatformOptions compares against it to skip unchanged data.
     */
    private PlatformOptions pOptions_bak = null;

    protected OptionsManager(MainUI mainUI) {
        this.mainUI = mainUI;
        // Order matters: on a first start writeDefaults fills the category nodes, and only
        // afterwards can readOptions load those categories into the maps.
        writeDefaults();
        readOptions();
    }

    /** Setzt die Referenz des OptionsPane Objektes, das direkten Zugriff auf das entsp. Options-Panel gewährt.
     * Dieser Zugriff ist dann sinnvoll, wenn sich an der Anzeige etwas geändert hat.
     * 
     * @param optionspane Options-Panel Instanz
     */
    protected void setOptionsPane(OptionsPaneContent optionspane) {
        // May stay null; the per-category setters check for null before calling refresh.
        this.optionspane = optionspane;
    }

    /** Liefert die maximale Zeitspanne (in Minuten) von Abfahrten, die in dem Fenster angezeigt werden. 
     * @return Zeitspanne minutes
     */
    protected int getMaxMinutes() {
        return showMinutes;
    }

    /** Setzt die maximale Zeitspanne (in Minuten) von Abfahrten, die angezeigt werden soll.
     * @param max Zeitspannwert
     */
    protected void setMaxMinutes(int max) {
        this.showMinutes = max;
        // Each setter writes through to the preferences at once, so the value survives a restart
        // without a separate save step.
        prefs_root.putInt("show_only_minutes", max);
    }

    /** Gibt die Anzahl der Halte an, die maximal angezeigt werden sollen.
     * @return Maximale Anzahl an Halten
     */
    protected int getMaxStops() {
        return showStops;
    }

    /** Setzt die Anzahl der maximal anzuzeigenen Halte.
     * Der Wert wird auch an das Verbindungsobjekt weitergegeben.
     * @param max Anzahl Halte
     */
    protected void setMaxStops(int max) {
        this.showStops = max;
        prefs_root.putInt("show_stops_maximum", max);
        // When mainUI or its connection is null, only the field and the stored preference change.
        if (mainUI != null && mainUI.getConnection() != null) mainUI.getConnection().setNewMaxStops(max);
    }

    /** Gibt zurück, welche Popup-Version bereits gemeldet wurde.
     * @return Popup Version integer
     */
    public int getPopupVersion() {
        return this.popupVersionDone;
    }

    /** Gibt die zuletzt eingestellte Fenstergröße wieder.
     * @return Größenwert
     */
    protected Dimension getSizeConfig() {
        // A new Dimension is built on each call, so callers can alter it without affecting the
        // stored size.
        return new Dimension(size_x, size_y);
    }

    /** Ändert die Fenstergröße
     * @param size Größenwert
     */
    protected void setSizeConfig(Dimension size) {
        // No check for zero or negative sizes; whatever width and height arrive are kept and
        // stored.
        this.size_x = size.width;
        this.size_y = size.height;
        prefs_root.putInt("size_x", size_x);
        prefs_root.putInt("size_y", size_y);
    }

    /** Gibt die hashmap für Vorrangeinstellungen wieder.
     * @return Vorrangeinstellungen in einem HashMap
     */
    protected HashMap<String, Boolean> getZugVorrangConfig() {
        // Returns the live internal map, not a copy: changes made by a caller alter what
        // isTrainEnabled answers but are not written to the preferences.
        return this.zuggattungen_vorrang;
    }

    /** Gibt die hashmap für Farbeinstellungen wieder.
     * @return Farben in einem HashMap
     */
    protected HashMap<String, Integer> getZugColorConfig() {
        return this.zuggattungen_color;
    }

    /** Gibt die hashmap für allesausblenden wieder.
     * @return Ausblendeinstellungen in einem HashMap
     */
    protected HashMap<String, Boolean> getZugAusblendenConfig() {
        return this.zuggattungen_ausblenden;
    }

    /** Ändert die Vorrangeinstellungen für den entsprechenden Zug-Kategorie ab.
     * appliziert die neue Konfiguration
     * 
     * @param zugConfig HashMap
     */
    protected void setZugVorrangConfig(HashMap<String, Boolean> zugConfig) {
        // Replaces the map reference and writes every entry; keys already in the node but absent
        // from zugConfig keep their stored value, and keys are written lower-cased, as the
        // single setters do.
        this.zuggattungen_vorrang = zugConfig;
        for (String gattung : zugConfig.keySet())
            prefs_shorts.putBoolean(gattung.toLowerCase(), zugConfig.get(gattung));
    }

    /** Ändert die Farben für den entsprechenden Zug-Kategorie ab.
     * appliziert die neue Konfiguration
     * 
     * @param zugConfig HashMap
     */
    protected void setZugColorConfig(HashMap<String, Integer> zugConfig) {
        this.zuggattungen_color = zugConfig;
        for (String gattung : zugConfig.keySet())
            prefs_shorts_color.putInt(gattung.toLowerCase(), zugConfig.get(gattung));
    }

    /** Ändert die "alles ausblenden" für den entsprechenden Zug-Kategorie ab.
     * appliziert die neue Konfiguration
     * 
     * @param zugConfig HashMap
     */
    protected void setZugAusblendenConfig(HashMap<String, Boolean> zugConfig) {
        this.zuggattungen_ausblenden = zugConfig;
        for (String gattung : zugConfig.keySet())
            prefs_shorts_invisible.putBoolean(gattung.toLowerCase(), zugConfig.get(gattung));
    }

    protected boolean isAnimationEnabled() {
        return animations;
    }

    protected boolean isSoundEnabled() {
        return sound;
    }

    protected void setSoundEnabled(boolean e) {
        this.sound = e;
        prefs_root.putBoolean("sound_enabled", e);
    }

    protected void setPopupVersion(int ver) {
        this.popupVersionDone = ver;
        prefs_root.putInt("popup_done", ver);
    }

    protected void setAnimationEnabled(boolean e) {
        this.animations = e;
        prefs_root.putBoolean("animations_enabled", e);
        if (mainUI != null && mainUI.getConnection() != null) mainUI.getConnection().setAnimationsEnabled(e);
    }

    /** Prüft, ob der Alarm-Modus standardmäßig aktiviert ist.
     * 
     * @return true, wenn aktiviert
     */
    public boolean isAlarmEnabled() {
        return alarmStandardEnabled;
    }

    /** Aktiviert oder deaktiviert den Alarm-Modus.
     * 
     */
    public void setAlarmEnabled(boolean e) {
        this.alarmStandardEnabled = e;
        prefs_root.putBoolean("alarm_enabled_standard", e);
        if (mainUI != null && mainUI.getConnection() != null) mainUI.getConnection().setAlarmEnabled(e);
    }

    /** Legt fest, ob die Analyse der Verspätungen im Hard-Modus laufen soll
     * 
     * @param selected true schaltet den Hard-Modus aus, false schaltet ihn ein
     */
    protected void sethardModeEnabled(boolean selected) {
        // The stored flag is the negation of the argument: passing true turns hard mode off and
        // saves false under delay_analysis_mode.
        this.verspaetung_mode_hard = !selected;
        prefs_root.putBoolean("delay_analysis_mode", this.verspaetung_mode_hard);
        if (mainUI != null && mainUI.getConnection() != null) mainUI.getConnection().setVerspaetungsModeHard(this.verspaetung_mode_hard);
    }

    /**
     * 
     * Gibt an, ob eine bestimmte Zuggattung priorisiert werden soll
     * @param t Gattungskürzel
     * @return Entsprechende Einstellung
     */
    protected boolean isTrainEnabled(String t) {
        // Unknown categories count as not prioritised; the lookup is case-sensitive, so "ice" does
        // not find the "ICE" entry loaded by readOptions.
        return (zuggattungen_vorrang.containsKey(t)) ? zuggattungen_vorrang.get(t) : false;
    }

    /**
     * 
     * Gibt die Farbnummer wieder 
     * @param t Gattungskürzel
     * @return Entsprechende Einstellung
     */
    protected int getTrainColor(String t) {
        // Categories without an entry get colour number 0, the same number writeDefaults stores
        // for every built-in category.
        return (zuggattungen_color.containsKey(t)) ? zuggattungen_color.get(t) : 0;
    }

    /**
     * Gibt an, ob die Stops ausgeblendet werden sollen oder nicht
     * 
     * @param t Gattungskürzel
     * @return Entsprechende Einstellung
     */
    public boolean isTrainInvisible(String t) {
        return (zuggattungen_ausblenden.containsKey(t)) ? zuggattungen_ausblenden.get(t) : false;
    }

    protected void setTrainEnabled(String kürzel, boolean selected) {
        // Purely numeric abbreviations such as "123" are ignored entirely and reach neither the
        // map nor the preferences.
        if (!isInteger(kürzel)) {
            if (!zuggattungen_vorrang.containsKey(kürzel)) {
                zuggattungen_vorrang.put(kürzel, selected);
                // The pane is refreshed only when a category is added for the first time; changing
                // an existing entry does not trigger a refresh.
                if (optionspane != null) optionspane.refresh();
            } else {
                // remove followed by put leaves the same map content a single put would.
                zuggattungen_vorrang.remove(kürzel);
                zuggattungen_vorrang.put(kürzel, selected);
            }
            // The map key keeps the caller's spelling while the preference key is lower-cased,
            // matching the lower-case keys used by writeDefaults.
            prefs_shorts.putBoolean(kürzel.toLowerCase(), selected);
        }
    }

    private boolean isInteger(String kürzel) {
        // True only when parseInt accepts the text, e.g. "42" or "-7"; "ICE" or a number beyond
        // int range such as "99999999999" throw NumberFormatException and yield false.
        boolean result = false;
        try {
            Integer.parseInt(kürzel);
            result = true;
        } catch (NumberFormatException e) {
            /* nop */
        }
        return result;
    }

    protected void setTrainColor(String kürzel, int color_number) {
        if (!zuggattungen_color.containsKey(kürzel)) {
            zuggattungen_color.put(kürzel, color_number);
            if (optionspane != null) optionspane.refresh();
        } else {
            zuggattungen_color.remove(kürzel);
            zuggattungen_color.put(kürzel, color_number);
        }
        prefs_shorts_color.putInt(kürzel.toLowerCase(), color_number);
        // The colour is forwarded to the connection without a null check, so mainUI and its
        // connection must exist when this is called.
        mainUI.getConnection().setTrainColor(kürzel, color_number);
    }

    protected void setTrainInvisible(String kürzel, boolean selected) {
        if (!zuggattungen_ausblenden.containsKey(kürzel)) {
            zuggattungen_ausblenden.put(kürzel, selected);
            if (optionspane != null) optionspane.refresh();
        } else {
            zuggattungen_ausblenden.remove(kürzel);
            zuggattungen_ausblenden.put(kürzel, selected);
        }
        prefs_shorts_invisible.putBoolean(kürzel.toLowerCase(), selected);
    }

    private void writeDefaults() {
        // Defaults are written only onto a root node without any keys; once any root key exists
        // nothing here is rewritten, even if single keys are missing.
        if (isNotInitialized()) {
            prefs_root.putInt("size_x", 700);
            prefs_root.putInt("size_y", 300);
            prefs_root.putBoolean("sound_enabled", false);
            prefs_root.putBoolean("animations_enabled", true);
            prefs_root.putBoolean("alarm_enabled_standard", false);
            prefs_root.putInt("show_only_minutes", 15);
            prefs_root.putInt("show_stops_maximum", 3);

            // Categories in the first list start prioritised, those in the second do not; all of
            // them start visible with colour number 0.
            String[] standard_true = {"ice", "ic", "ec", "ice-t", "ice-a", "ice-w"};
            String[] standard_false = {"re", "rb", "akn", "s", "nob", "me", "hlb", "via"};

            for (String gattung : standard_true) {
                prefs_shorts.putBoolean(gattung, true);
                prefs_shorts_invisible.putBoolean(gattung, false);
                prefs_shorts_color.putInt(gattung, 0);
            }

            for (String gattung : standard_false) {
                prefs_shorts.putBoolean(gattung, false);
                prefs_shorts_invisible.putBoolean(gattung, false);
                prefs_shorts_color.putInt(gattung, 0);
            }
        }
    }

    /** Überprüft, ob bereits Default-Einträge in den Preferences vorhanden sind
     * 
     * @return true, wenn die Daten noch nicht vorhanden sind.
     */
    private boolean isNotInitialized() {
        // Starting with true means a failing backing store is treated as uninitialised, so
        // writeDefaults writes the defaults again.
        boolean result = true;
        try {
            result = (prefs_root.keys().length == 0);
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        return result;
    }

    private void readOptions() {
        try {
            // Keys are upper-cased when loaded, e.g. "ice-t" becomes "ICE-T"; the fallbacks only
            // apply when a stored value cannot be read as the requested type.
            for (String key : prefs_shorts.keys())
                zuggattungen_vorrang.put(key.toUpperCase(), prefs_shorts.getBoolean(key, false));
            for (String key : prefs_shorts_invisible.keys())
                zuggattungen_ausblenden.put(key.toUpperCase(), prefs_shorts_invisible.getBoolean(key, false));
            for (String key : prefs_shorts_color.keys())
                zuggattungen_color.put(key.toUpperCase(), prefs_shorts_color.getInt(key, 0));

            sound = prefs_root.getBoolean("sound_enabled", false);
            animations = prefs_root.getBoolean("animations_enabled", true);
            showMinutes = prefs_root.getInt("show_only_minutes", 15);
            // delay_analysis_mode and popup_done are not among the written defaults, so on a first
            // start these fields get the fallbacks true and 503.
            verspaetung_mode_hard = prefs_root.getBoolean("delay_analysis_mode", true);
            showStops = prefs_root.getInt("show_stops_maximum", 3);
            size_x = prefs_root.getInt("size_x", 700);
            size_y = prefs_root.getInt("size_y", 300);
            alarmStandardEnabled = prefs_root.getBoolean("alarm_enabled_standard", false);
            popupVersionDone = prefs_root.getInt("popup_done", 503);
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
    }

    protected boolean hasTrain(String string) {
        // Case-sensitive check against the priority map only.
        return this.zuggattungen_vorrang.containsKey(string);
    }

    protected int getEingetroffenSek() {
        // A fixed value, neither read from nor written to the preferences.
        return 60;
    }

    /** Prüft, ob die App aktuell im Hard-Modus ist 
     * 
     * @return true, wenn der Hard-Modus aktiv ist
     */
    public boolean isHardModeEnabled() {
        return verspaetung_mode_hard;
    }

    /** Speichert die Einstellungen für eine entsprechende Knoten-Konfiguration ab
    *
    * @param pOptions Aktuelle Einstellungen
    */
    public void savePlatformOptions(PlatformOptions pOptions) {
        // equals decides whether anything is written; passing an object equal to the cached one
        // skips every write below.
        if (pOptions_bak == null || !pOptions_bak.equals(pOptions)) {
            pOptions_bak = pOptions;
            // Uses prefs_platform, which only loadOptions sets, so getPlatformOptions has to have
            // run before this point.
            prefs_platform.putInt("var_mode", pOptions.getMode());

            HashMap<String, Integer> leftlist = pOptions.getLeftList();
            HashMap<String, Integer> middlelist = pOptions.getMiddleList();
            HashMap<String, Integer> rightlist = pOptions.getRightList();
            try {
                // Removing the three child nodes first drops platforms no longer present in the
                // lists; the node calls below recreate the nodes with the current entries.
                prefs_platform.node("vars_left").removeNode();
                prefs_platform.node("vars_middle").removeNode();
                prefs_platform.node("vars_right").removeNode();
            } catch (BackingStoreException e) {
                e.printStackTrace();
            }
            for (String platform_name : leftlist.keySet()) {
                // Each platform becomes its own child node holding "pos" and "visible"; visibility
                // is asked from pOptions by name, whichever list the name comes from.
                prefs_platform.node("vars_left").node(platform_name).putInt("pos", leftlist.get(platform_name));
                prefs_platform.node("vars_left").node(platform_name).putBoolean("visible", pOptions.isPlatformVisible(platform_name));
            }
            for (String platform_name : middlelist.keySet()) {
                prefs_platform.node("vars_middle").node(platform_name).putInt("pos", middlelist.get(platform_name));
                prefs_platform.node("vars_middle").node(platform_name).putBoolean("visible", pOptions.isPlatformVisible(platform_name));
            }
            for (String platform_name : rightlist.keySet()) {
                prefs_platform.node("vars_right").node(platform_name).putInt("pos", rightlist.get(platform_name));
                prefs_platform.node("vars_right").node(platform_name).putBoolean("visible", pOptions.isPlatformVisible(platform_name));
            }
        }
    }

    public PlatformOptions getPlatformOptions() {
        // The first call loads from the node named after the connection's converted name; later
        // calls return the cached object without reading the preferences again.
        return (pOptions_bak == null) ? loadOptions(convertName(mainUI.getConnection().getName())) : pOptions_bak;
    }

    /** Lädt die Einstellungen
     * 
     * @param platformName Name des entsprechenden Knotens
     * @return Options-Objekt 
     */
    private PlatformOptions loadOptions(String platformName) {
        // The node is opened only on the first call; afterwards the existing node is reused
        // whatever platformName is passed.
        if (prefs_platform == null) prefs_platform = Preferences.userRoot().node("/de/armar/sts/analyse/platforms/" + platformName);

        // var_mode is read once per flag: 1, 2 or 3 makes the matching one of the three booleans
        // true, a missing key counts as 1, and any other stored value makes all three false.
        return new PlatformOptions(platformName, true, (prefs_platform.getInt("var_mode", 1) == 1),
                (prefs_platform.getInt("var_mode", 1) == 2), (prefs_platform.getInt("var_mode", 1) == 3), getPlatformListOf("vars_left"),
                getPlatformListOf("vars_middle"), getPlatformListOf("vars_right"), getPlatformVisibleListOf("vars_left"),
                getPlatformVisibleListOf("vars_middle"), getPlatformVisibleListOf("vars_right"), true);
    }

    /** Gibt eine entsprechende Namens-Liste wieder, die die angegebene Position einschließt
     * 
     * @param pos Position
     * @return Namens-Liste 
     */
    private HashMap<String, Integer> getPlatformListOf(String pos) {
        HashMap<String, Integer> result = new HashMap<String, Integer>();
        try {
            for (String platform_name : prefs_platform.node(pos).childrenNames()) {
                // A platform node without "pos" yields -1; the children are listed afresh from the
                // store on every call.
                result.put(platform_name, prefs_platform.node(pos).node(platform_name).getInt("pos", -1));
            }
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }

        return result;
    }

    /** Gibt eine entsprechende Sicht-Liste wieder, die zu der Position gehört
     * 
     * @param pos Position
     * @return Sicht-Liste
     */
    private HashMap<String, Boolean> getPlatformVisibleListOf(String pos) {
        HashMap<String, Boolean> result = new HashMap<String, Boolean>();
        try {
            for (String platform_name : prefs_platform.node(pos).childrenNames()) {
                // A platform node without "visible" counts as visible.
                result.put(platform_name, prefs_platform.node(pos).node(platform_name).getBoolean("visible", true));
            }
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }

        return result;
    }

    /** Konvertiert eine bekannte Station in einen eindeutigen Namen
     * 
     * @param name Namen des Knotens
     * @return Namen in Kurzform
     */
    public String convertName(String name) {
        // The class matches a space or any character outside word characters, digits, hyphen,
        // umlauts, '&', '.' and '_', each replaced by '_'; e.g. "Köln Hbf." becomes "Köln_Hbf.",
        // then "Koeln_Hbf", then "koeln_hbf".
        String result = name.replaceAll("[ [^\\w\\d\\-äüöÄÜÖ&\\._]]", "_");
        result = result.replaceAll("[ä]", "ae");
        result = result.replaceAll("[ü]", "ue");
        result = result.replaceAll("[ö]", "oe");
        result = result.replaceAll("[Ö]", "Oe");
        result = result.replaceAll("[Ä]", "Ae");
        result = result.replaceAll("[Ü]", "Ue");
        // '&' becomes "und" and dots are dropped, so "A & B" ends up as "a_und_b".
        result = result.replaceAll("[&]", "und");
        result = result.replaceAll("[.]", "");
        return result.toLowerCase();
    }

    /** Für schnelle Info-Nachfrage, ob bereits Daten über die aktuell geladene Knotenstation vorliegen
     * 
     * @param name Name des Knotens (wird nicht ausgewertet)
     * @return true, wenn ja
     */
    public boolean hasPlatformDataOf(String name) {
        boolean result = false;
        try {
            // The name is not read. Opening the node in loadOptions creates it, so only a stored
            // layout (savePlatformOptions always writes var_mode) counts as data; loadOptions must
            // already have opened that node.
            result = prefs_platform.keys().length > 0;
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        return result;
    }

}
