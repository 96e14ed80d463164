/*
 * Reads XML documents fetched over HTTP and hands their contents to the user interface. A
 * changelog document is downloaded and parsed on each call and is pushed to MainUI (newest
 * version) or to ChangeLogPanel (every entry). A second train-data document is loaded once by the
 * boolean constructor and queried later for facility names and train-number abbreviations. Each
 * constructor sets only one of mainUI, changelog or schweiz_doc, so callers must use the
 * constructor that matches the methods they call. Train names join an abbreviation, taken from the
 * document for numbers below 200 or from fixed number ranges, with the train number.
 */
package plugin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.DateFormat;
import java.text.Format;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

// Diese Klasse hostet alle XML parsen benötigte Methoden
public class XMLHandler {

	// Referenzen auf andere klassen die es mit diesen hier zu parsenden daten zu füllen gilt
	private MainUI mainUI;
	/**
	 * Only the ChangeLogPanel constructor sets this, and convertFromChangelogXML uses it without a
	 * null check, so that method needs an instance built with that constructor.
	 */
	private ChangeLogPanel changelog;
	
	// Document für die Schweiz Zugdaten
	private Document schweiz_doc;
	
	
	// Nix tun
	protected XMLHandler(){}
	
	// Parsen der Schweiz Zugdaten beim erstellen der XML Handler klasse
	protected XMLHandler(boolean save){
		// All features are set on the factory before newDocumentBuilder, because a builder takes
		// the factory settings in force when it is created.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		// Any configuration, download or parse failure is only printed, which leaves schweiz_doc
		// null; istAnlageInSchweiz then finds no Swiss station.
		try {
			// Externe Entities und DTDs nicht laden
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			URL xmlurl = new URL("http://data.example/schweiz_data.xml");
			// The whole response becomes an in-memory DOM tree that istAnlageInSchweiz and
			// getKuerzel search on every call; the stream is closed once it is read.
			try (InputStream stream = xmlurl.openStream()) {
				schweiz_doc = docBuilder.parse(stream);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	// An mainUI setzen, wenn diese klaase erstellt wird
	protected XMLHandler(MainUI mainUI){
		this.mainUI = mainUI;
	}

	// An changelog setzen, wenn diese klaase erstellt wird
	protected XMLHandler(ChangeLogPanel changelog){
		this.changelog = changelog;
	}
	
	// Hier wird die XML datei passend für die Update Infos geparst und uebermittelt 
	protected void convertFromUpdateXML(){
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Externe Entities und DTDs nicht laden
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			//Using factory get an instance of document builder
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			//parse using builder to get DOM representation of the XML file
			URL xmlurl = new URL("http://data.example/changelog.xml");
			Document doc;
			try (InputStream stream = xmlurl.openStream()) {
				doc = docBuilder.parse(stream);
			}
			Element root = doc.getDocumentElement();
			// getElementsByTagName matches update elements at any depth, in document order.
			NodeList itemList = root.getElementsByTagName("update");
			
			// Only check first entry of change log as this should be the newest
			Element currentUpdate = (Element)itemList.item(0);
			
			// get version
			String version = currentUpdate.getElementsByTagName("version").item(0).getTextContent().trim();
			
			// mainUI is null unless the MainUI constructor was used, in which case the version is
			// read and then dropped.
			if (mainUI != null)
				mainUI.setUpdateInfos(version);
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	// Hier wird die XML datei passend für den changlogpanel geparst und übermittelt.
	protected void convertFromChangelogXML(){
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Externe Entities und DTDs nicht laden
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			//Using factory get an instance of document builder
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
			//parse using builder to get DOM representation of the XML file
			URL xmlurl = new URL("http://data.example/changelog.xml");
			Document doc;
			try (InputStream stream = xmlurl.openStream()) {
				doc = docBuilder.parse(stream);
			}
			Element root = doc.getDocumentElement();
			NodeList itemList = root.getElementsByTagName("update");
			
			// Check all entries of change log 
			for (int i=0; i<itemList.getLength(); i++){
				// Each update element leads to one addUpdate call, in document order.
				Element currentUpdate = (Element)itemList.item(i);
				
				// get version
				String version = currentUpdate.getElementsByTagName("version").item(0).getTextContent().trim();
				
				// Get Date
				String date = currentUpdate.getElementsByTagName("date").item(0).getTextContent().trim();
				
				// Get Description
				Element description = (Element)currentUpdate.getElementsByTagName("descriptions").item(0);
				
				// Array mit den Verbesserungen beschreiben wenn das change element Verbesserungen hatte
				NodeList verbessertList = description.getElementsByTagName("verbessert");
				// The array is sized to the match count, so an entry without verbessert elements
				// passes an empty array rather than null.
				String[] upgrades = new String[verbessertList.getLength()];
				for (int j=0; j< verbessertList.getLength(); j++){
					upgrades[j] = verbessertList.item(j).getTextContent().trim();
				}
				
				// Array mit den gefixten Errorn beschreiben wenn das change element gefixte errors hatte
				NodeList behobenList = description.getElementsByTagName("behoben");
				// As with upgrades, no behoben elements gives an empty array.
				String[] fixed = new String[behobenList.getLength()];
				for (int j=0; j< behobenList.getLength(); j++){
					fixed[j] = behobenList.item(j).getTextContent().trim();
				}
				
				// Changelog Panel fuellen
				changelog.addUpdate(version, date, upgrades, fixed);
			}
			
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}
	
	//Methode zum pruefen ob eine Anlage in der Schweiz ist oder nicht 
	protected boolean istAnlageInSchweiz(String anlagen_name){
		boolean result = false;
		
		// schweiz_doc must come from the boolean constructor, and only the first anlagen element
		// is searched.
		if (schweiz_doc == null)
			return result;
		Element root = schweiz_doc.getDocumentElement();
		Element anlagen = (Element)root.getElementsByTagName("anlagen").item(0);
		NodeList itemList = anlagen.getElementsByTagName("Record");
		for (int i=0; i<(itemList.getLength());i++){
			Element currentRecord = (Element)itemList.item(i);
			String name = currentRecord.getElementsByTagName("stellwerk_name").item(0).getTextContent().trim();
			
			// The stored name is trimmed but the argument is not, and the comparison is exact and
			// case-sensitive.
			if (name.equals(anlagen_name)){
				result = true;
				break;
			}
		}
		// False when no Record matches, including when the anlagen element holds no Record at all.
		return result;
	}
	
	
	// Name fuer den Zug aus Kuerzel und Zugnummer bilden
	protected String getNameOf(String zugnummer){
		// For example "2512" becomes "IR 2512", and a non-numeric input gives an empty
		// abbreviation and so a leading space.
		return getKuerzel(zugnummer)+" "+zugnummer;
	}
	
	// Methode die ein passendes Kuerzel fuer den Zug raus sucht
	protected String getKuerzel(String zugnummer){
		// An empty string marks that no abbreviation has been found yet.
		String result = "";
		// Input that Integer.parseInt rejects, such as text with letters or spaces, skips both
		// lookups.
		if (isNumber(zugnummer)){
			int number = Integer.parseInt(zugnummer);
			// Numbers below 200, including zero and negatives, are looked up in the nummern table
			// of schweiz_doc.
			if (number < 200){
				Element root = schweiz_doc.getDocumentElement();
				Element nummern = (Element)root.getElementsByTagName("nummern").item(0);
				NodeList itemList = nummern.getElementsByTagName("item");
				
				for (int i=0; i<itemList.getLength();i++){
					Element currentItem = (Element)itemList.item(i);
					String nummer = currentItem.getElementsByTagName("nummer").item(0).getTextContent().trim();
					
					// The match is on text, so "07" does not match an entry "7" even though both
					// parse to 7.
					if (nummer.equals(zugnummer)){
						String kuerzel = currentItem.getElementsByTagName("kuerzel").item(0).getTextContent().trim();
						result = kuerzel;
						break;
					}
				}
				// Also catches a matching item whose kuerzel text is empty, so a numeric input
				// below 200 always ends with a non-empty result.
				if (result.equals("")){
					result = "EC/ICE/D";
				}
			}else{
				// Numbers of 200 and above go to the range table, for example 2512 gives "IR".
				result = getKuerzel(number);
			}
		}
		// Both numeric branches always give a non-empty result, so only non-numeric input reaches
		// this message and returns an empty string.
		if (result.equals("")){
			System.err.println("Zug hat bereits Kürzel: ["+zugnummer+"]");
		}
		return result;
	}
	
	/**
	 * Checks the ranges top to bottom and returns the first match, with exclusive bounds; for
	 * example 1099 gives "IC" and 1100 gives "IntS".
	 */
	private String getKuerzel(int number){
		// Kept when no range matches, for example for 99999.
		String result = "Extra";
		if (number > 0 && number < 500){
			result = "Int";
		}else if (number > 499 && number < 1100){
			result = "IC";
		}else if (number > 1099 && number < 1400){
			result = "IntS";
		}else if (number > 1399 && number < 2600){
			result = "IR";
		}else if (number > 2599 && number < 4000){
			result = "RE";
		}else if (number > 3999 && number < 9000){
			result = "R";
		}else if (number > 8999 && number < 9100){
			result = "Jailtr.";
		}else if (number > 9099 && number < 9800){
			result = "TGV";
		}else if (number > 9799 && number < 10000){
			result = "R";
		}else if (number > 10999 && number < 13000){
			result = "S";
		}else if (number > 13999 && number < 26000){
			result = "S";
		}else if (number > 25999 && number < 27000){
			result = "R/S";
		}else if (number > 26999 && number < 28000){
			result = "A-Tunn.";
		}else if (number > 27999 && number < 30000){
			result = "Lr/Tfzf";
		}else if (number > 29999 && number < 40000){
			result = "Extra";
		}else if (number > 39999 && number < 50000){
			result = "I-Güter";
		}else if (number > 49999 && number < 50700){
			result = "CargoX";
		}else if (number > 50699 && number < 51000){
			result = "Post";
		}else if (number > 55999 && number < 59000){
			result = "N-Güter";
		}else if (number > 59999 && number < 61000){
			result = "F-Güter";
		}else if (number > 60999 && number < 66000){
			result = "N-Güter";
		}else if (number > 65999 && number < 69000){
			result = "G-Güter";
		}else if (number > 79899 && number < 79960){
			result = "Lr/Tfzf";
		}else if (number > 87799 && number < 87900){
			result = "Grenz-Z";
		}else if (number > 95999 && number < 97000){
			result = "Grenz-Z";
		}else if (number > 98999 && number < 99600){
			result = "Lr/Tfzf";
		}
		return result;
	}
	
	/**
	 * True exactly when Integer.parseInt accepts the text, so a leading sign is accepted, while
	 * surrounding spaces or a value outside the int range give false.
	 */
	private boolean isNumber(String zugnummer){
		boolean result = true;

		try {
			Integer.parseInt(zugnummer);
		} catch (NumberFormatException e) {
			result = false;
		}

		return result;
	}
	
	
	// Methode zum erstellen des aktuellen Datums mit Uhrzeit
	protected String getDate(){
		Calendar cal = new GregorianCalendar();
		// SHORT style for both date and time, in the default locale of the JVM.
		Format formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
		// A new GregorianCalendar holds the current moment, so each call formats the time of that
		// call.
		Date currentTime = cal.getTime();
		String now = formatter.format(currentTime);
		return now;
	}
}
