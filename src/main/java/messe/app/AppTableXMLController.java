/*
 * Downloads a table-definition XML feed from a server address built from stored preferences and
 * the device's Android ID, and parses it with SAX into a list of AppTableRow objects. The inner
 * handler writes into the outer results field, so LoadXMLByURL resets that list before parsing and
 * returns it afterwards. Each record starts at an ID element, its fields are filled as their
 * closing tags arrive, and it is appended only when UsingTableHeaders closes.
 */
package messe.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AppTableXMLController {
	/**
	 * Shared with RSSHandler, which appends finished rows; it must be assigned before parsing
	 * starts, as LoadXMLByURL does.
	 */
	ArrayList<AppTableRow> results = null;

	public ArrayList<AppTableRow> LoadXMLByURL() {
		// A new list per call, so a list returned earlier is not changed by later calls.
		results = new ArrayList<AppTableRow>();
		try {
			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(UILApplication.getAppContext());
			// Built as ApplicationPath + "/xml/api/" + ApiVersion +
			// "/SyncXml.aspx?table=1&forms=1&app_id=" + App_ID + "&udid=" + Android ID; a
			// preference that is not set is concatenated as the text "null".
			URL rssUrl = new URL(preferences.getString("ApplicationPath",
					null)
					+ "/xml/api/"
					+ preferences.getString("ApiVersion", null)
					+ "/SyncXml.aspx?table=1&forms=1&app_id="
					+ preferences.getString("App_ID", null)
					+ "&udid="
					+ Settings.Secure.getString(UILApplication
							.getAppContext().getContentResolver(),
							Settings.Secure.ANDROID_ID));

			SAXParserFactory mySAXParserFactory = SAXParserFactory
					.newInstance();
			SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
			XMLReader myXMLReader = mySAXParser.getXMLReader();
			// Do not resolve external entities from the downloaded document
			try {
				myXMLReader.setFeature(
						"http://xml.org/sax/features/external-general-entities",
						false);
				myXMLReader.setFeature(
						"http://xml.org/sax/features/external-parameter-entities",
						false);
			} catch (SAXException e) {
				// parser does not support these features
			}
			RSSHandler myRSSHandler = new RSSHandler();
			myXMLReader.setContentHandler(myRSSHandler);
			InputSource myInputSource = new InputSource(rssUrl.openStream());
			try {
				myXMLReader.parse(myInputSource);
			} finally {
				// Runs in finally so the network stream is closed whether parsing finishes or
				// throws.
				myInputSource.getByteStream().close();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return results;

	}

	private class RSSHandler extends DefaultHandler {

		/**
		 * Text is gathered only while state is stateTitle, which is set by a recognised start tag
		 * and cleared by every end tag.
		 */
		final int stateUnknown = 0;
		final int stateTitle = 1;
		int state = stateUnknown;
		String strElement = "";
		AppTableRow currentRow;

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void endDocument() throws SAXException {
		}

		@Override
		public void startElement(String namespaceURI, String localName,
				String qName, Attributes atts) throws SAXException {
			// An ID tag creates the row that the following field tags fill, so ID must come first
			// in each record.
			if (localName.equalsIgnoreCase("ID")) {
				currentRow = new AppTableRow();
				strElement = "";
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Table_name")) {
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("CanCreate")) {
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("CanEdit")) {
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("CanDelete")) {
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("SortBy")) {
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Filter")) {
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("MapFilter")) {
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("UsingTableHeaders")) {
				state = stateTitle;
			}
		}

		@Override
		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// A non-numeric ID makes parseInt throw NumberFormatException, which the catch clauses
			// in LoadXMLByURL do not handle.
			if (localName.equalsIgnoreCase("ID")) {
				currentRow.setId(Integer.parseInt(strElement));
				strElement = "";
			}
			if (localName.equalsIgnoreCase("Table_name")) {
				currentRow.setTable_name(strElement);
				strElement = "";
			}
			if (localName.equalsIgnoreCase("CanCreate")) {
				// True only when the text equals "true" ignoring case; "1", "yes" or empty text
				// give false.
				currentRow.setCancreate(strElement.equalsIgnoreCase("true"));
				strElement = "";
			}
			if (localName.equalsIgnoreCase("CanEdit")) {
				currentRow.setCanedit(strElement.equalsIgnoreCase("true"));
				strElement = "";
			}
			if (localName.equalsIgnoreCase("CanDelete")) {
				currentRow.setCandelete(strElement.equalsIgnoreCase("true"));
				strElement = "";
			}
			if (localName.equalsIgnoreCase("SortBy")) {
				currentRow.setSortby(strElement);
				strElement = "";
			}
			if (localName.equalsIgnoreCase("Filter")) {
				currentRow.setFilter(strElement);
				strElement = "";
			}
			if (localName.equalsIgnoreCase("MapFilter")) {
				currentRow.setMapfilter(strElement);
				strElement = "";
			}
			if (localName.equalsIgnoreCase("UsingTableHeaders")) {
				currentRow.setUsingtableheaders(strElement.equalsIgnoreCase("true"));
				strElement = "";
				// The row is added only here, so a record without a UsingTableHeaders element is
				// never returned.
				results.add(currentRow);
			}
			// Reset on every end tag, so whitespace between elements is not added to the next
			// field's text.
			state = stateUnknown;
		}

		@Override
		public void characters(char ch[], int start, int length)
				throws SAXException {
			// SAX may split one element's text over several calls, so the pieces are appended
			// rather than assigned.
			String strCharacters = new String(ch, start, length);
			if (state == stateTitle) {
				strElement += strCharacters;
			}
		}
	}

}
