/*
 * Downloads field definitions as XML from the server and turns each record into an AppFieldRow.
 * LoadXMLByURL builds the request address, then streams the response through a SAX reader whose
 * content handler, the inner RSSHandler, appends finished rows to the shared results list. The
 * handler carries a state flag and a text buffer between callbacks: a known field's start tag
 * turns collection on, characters appends text, and that field's end tag stores the text in the
 * current row and turns collection off.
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

public class AppFieldXMLController 
{
	/**
	 * Written by both LoadXMLByURL, which replaces it with a new list on each call, and the
	 * handler, which appends to it; two overlapping loads would both fill whichever list was set
	 * last.
	 */
	ArrayList<AppFieldRow> results;
	public AppFieldXMLController  () {
	}
	/**
	 * Blocks the calling thread for the network read and the parse. MalformedURL, parser
	 * configuration, SAX and I/O errors are only printed, so the caller gets the rows completed
	 * before a failure, possibly none, and cannot tell that from an empty response.
	 */
	public ArrayList<AppFieldRow> LoadXMLByURL ()
	{
		results = new ArrayList<AppFieldRow> ();
			    try
			    {
			    	// The address uses the ApplicationPath, ApiVersion and App_ID preferences and
			    	// the device's Android ID; a missing preference becomes the text null inside
			    	// the address, so these must be stored before the first load.
			    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext());
				    /* Create a URL we want to load some xml-data from. */
				    URL rssUrl = new URL(prefs.getString("ApplicationPath", null) + "/xml/api/" + prefs.getString("ApiVersion", null) + "/SyncXml.aspx?table=2&forms=1&app_id=" + prefs.getString("App_ID", null) + "&udid=" + Settings.Secure.getString(UILApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID));
				    /* Get a SAXParser from the SAXPArserFactory. */
				    SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
				    SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
				
				    /* Get the XMLReader of the SAXParser we created. */
				    XMLReader myXMLReader = mySAXParser.getXMLReader();
				    /* Do not resolve external entities; parsers without these features parse as before. */
				    try
				    {
				    	myXMLReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				    	myXMLReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    }
				    catch (SAXException ignored)
				    {
				    }
				    /* Create a new ContentHandler and apply it to the XML-Reader*/
				    RSSHandler myRSSHandler = new RSSHandler();
				    myXMLReader.setContentHandler(myRSSHandler);
				    /* Create a new InputSource from the RSS-Url you want to load. */
				    InputSource myInputSource = new InputSource(rssUrl.openStream());
				    /* Parse the xml-data from our URL. */
				    try
				    {
				    	myXMLReader.parse(myInputSource);
				    }
				    finally
				    {
				    	// Closes the stream even when parsing throws; the exception still reaches
				    	// the catch blocks below.
				    	myInputSource.getByteStream().close();
				    }
			    } 
			    catch (MalformedURLException e) 
			    {
			    	e.printStackTrace();
			    } 
			    catch (ParserConfigurationException e) 
			    {
			    	e.printStackTrace();
			    } 
			    catch (SAXException e) 
			    {
	    			e.printStackTrace();
	    		} 
			    catch (IOException e) 
			    {
	    			e.printStackTrace();
	    		}
			return results;
	}
	/**
	 * A record starts at an ID element and is only added to results when its ListHeaderWidth
	 * element ends. Tags are matched by local name ignoring case, so id and ID are treated the
	 * same.
	 */
	private class RSSHandler extends DefaultHandler
	{
		// Read the XML file, fill a new row and add each completed row to the ArrayList
		final int stateUnknown = 0;
		final int stateTitle = 1;
		/**
		 * stateTitle means text goes into strElement; every end tag sets stateUnknown again, so
		 * whitespace between elements is not collected.
		 */
		int state = stateUnknown;


		/**
		 * Null until the first ID start tag, so each record needs its ID element before any of its
		 * other fields.
		 */
		AppFieldRow currentRow; 
		String strElement = "";
		//Es wird mit jeden neuen Tag der mit einer ID anfängt ein neuer Inhalt angelegt 
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
		{
		    // Replaces currentRow with a new row and clears the buffer; the previous row is kept
		    // only if its ListHeaderWidth end tag already added it to results.
		    if (localName.equalsIgnoreCase("ID")){
		    	currentRow = new AppFieldRow();
		    	strElement = "";
		    	state = stateTitle;
			}

			// These names must match the ones in endElement: a name switched on here but not
			// stored there would leave its text in strElement, and that text would prefix the next
			// field's value.
			if (localName.equalsIgnoreCase("Table_ID")){
				state = stateTitle;
			}
			
			if (localName.equalsIgnoreCase("Field_name")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Type_name")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Sort_nr")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("IsIdentifier")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("ShowInList")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Header")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Type")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("InputType")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("MaxLength")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Validation")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Readonly")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Required")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Tooltip")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Order")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("CanCreate")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("CanEdit")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("PositionX")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("PositionY")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Height")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("Width")){
				state = stateTitle;
			}
			if (localName.equalsIgnoreCase("ListHeaderWidth")){
				state = stateTitle;
			}
		}
		
		/**
		 * Numeric fields use Integer.parseInt, so an empty or non-numeric value throws
		 * NumberFormatException, which is not among the exceptions LoadXMLByURL catches and so
		 * leaves that method; ID is read within int range even though the row holds a long.
		 */
		public void endElement(String uri, String localName, String qName) throws SAXException
		{
			if (localName.equalsIgnoreCase("ID"))
			{
		    	currentRow.setId(Integer.parseInt(strElement));
		    	strElement = "";
			}

			if (localName.equalsIgnoreCase("Table_ID"))
			{
		    	currentRow.setTable_id(Integer.parseInt(strElement));
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Field_name"))
			{
		    	currentRow.setField_name(strElement);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Type_name"))
			{
				currentRow.setType_name(strElement);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Sort_nr"))
			{
				currentRow.setSort_nr(Integer.parseInt(strElement));
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("IsIdentifier"))
			{
				// Only the text true, in any case, gives true: TRUE gives true, while 1, an empty
				// element or true with surrounding whitespace gives false, since the text is not
				// trimmed.
				boolean lbool = false;
				if (strElement.equalsIgnoreCase("true")){
					lbool = true;
				}
				
				currentRow.setIsindentifier(lbool);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("ShowInList"))
			{
				boolean lbool = false;
				if (strElement.equalsIgnoreCase("true")){
					lbool = true;
				}
				
				currentRow.setShowinlist(lbool);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Header"))
			{
				currentRow.setHeader(strElement);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Type"))
			{
				currentRow.setType(strElement);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("InputType"))
			{
				currentRow.setInputtype(strElement);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("MaxLength"))
			{
				currentRow.setMaxlength(Integer.parseInt(strElement));
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Validation"))
			{
				currentRow.setValidation(strElement);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Readonly"))
			{
				boolean lbool = false;
				if (strElement.equalsIgnoreCase("true")){
					lbool = true;
				}
				
				currentRow.setReadonly(lbool);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Required"))
			{
				boolean lbool = false;
				if (strElement.equalsIgnoreCase("true")){
					lbool = true;
				}
				
				currentRow.setRequired(lbool);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Tooltip"))
			{
				currentRow.setTooltip(strElement);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("Order"))
			{
				currentRow.setFieldorder(Integer.parseInt(strElement));
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("CanCreate"))
			{
				boolean lbool = false;
				if (strElement.equalsIgnoreCase("true")){
					lbool = true;
				}
				
				currentRow.setcancreate(lbool);
		    	strElement = "";
			}
			if (localName.equalsIgnoreCase("CanEdit"))
			{
				boolean lbool = false;
				if (strElement.equalsIgnoreCase("true")){
					lbool = true;
				}
				
				currentRow.setCanedit(lbool);
		    	strElement = "";
			}

			if (localName.equalsIgnoreCase("PositionX"))
			{
				currentRow.setPositionx(Integer.parseInt(strElement));
		    	strElement = "";
			}

			if (localName.equalsIgnoreCase("PositionY"))
			{
				currentRow.setPositiony(Integer.parseInt(strElement));
		    	strElement = "";
			}

			if (localName.equalsIgnoreCase("Height"))
			{
				currentRow.setHeight(Integer.parseInt(strElement));
		    	strElement = "";
			}

			if (localName.equalsIgnoreCase("Width"))
			{
				currentRow.setWidth(Integer.parseInt(strElement));
		    	strElement = "";
			}

			if (localName.equalsIgnoreCase("ListHeaderWidth"))
			{
				currentRow.setListheaderwidth(Integer.parseInt(strElement));
		    	strElement = "";
		    	// The row joins results here, but the same object stays in currentRow, so fields
		    	// that end after ListHeaderWidth and before the next ID still change it.
		    	results.add(currentRow);
			}
			
			state = stateUnknown;
		}

		
		public void characters(char[] ch, int start, int length) throws SAXException
		{
			String strCharacters = new String(ch, start, length);
		    
		    if (state == stateTitle){
		    	// SAX may split one element's text over several calls, so chunks are appended
		    	// rather than assigned.
		    	strElement = strElement + strCharacters;
			}
		}

		public void startDocument() throws SAXException{}
		
		public void endDocument() throws SAXException{}
	}
}
