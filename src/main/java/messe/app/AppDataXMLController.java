/*
 * Synchronises App_data with a server over HTTP. LoadImportData fetches XML from a URL built from
 * stored preferences and the device's ANDROID_ID. It parses that XML with the inner SAX handler
 * into the shared results list, and InsertRows then applies each row to the database according to
 * its action. uploadFile posts an XML string, such as the one getAllAppData builds, as a multipart
 * form upload. It keeps the reply text in Response and the status code in serverResponseCode.
 */
package messe.app;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AppDataXMLController {
	String Response = "";
	/**
	 * Filled by RSSHandler during a parse and emptied by InsertRows once the rows are applied.
	 */
	ArrayList<AppDataRow> results;
	int serverResponseCode = 0;
	
	
	/**
	 * The URL is ApplicationPath followed by /xml/SyncXml.aspx, with app_id, table 3, udid and the
	 * given file as query values. Network and parse errors are caught and printed rather than
	 * thrown.
	 */
	public void LoadImportData(String UploadFilePath) {
    	
    	results = new ArrayList<AppDataRow>();
    	
    	
        try {
        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext());
            URL rssUrl = new URL(
                  prefs.getString("ApplicationPath",null)
                	+"/xml/SyncXml.aspx?app_id="+prefs.getString("App_ID",null)
                	+"&table="+"3"
                	+"&udid="+Settings.Secure.getString(
                			UILApplication.getAppContext().getContentResolver(),
                			Settings.Secure.ANDROID_ID)
                	+"&file="+UploadFilePath
                	);
            
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
            XMLReader myXMLReader = mySAXParser.getXMLReader();
            // external entities are never loaded, they resolve to empty content
            myXMLReader.setEntityResolver(new EntityResolver() {
            	@Override
            	public InputSource resolveEntity(String publicId, String systemId) {
            		return new InputSource(new StringReader(""));
            	}
            });
            RSSHandler myRSSHandler = new RSSHandler();
            myXMLReader.setContentHandler(myRSSHandler);
            InputSource myInputSource = new InputSource(rssUrl.openStream());
            try {
            	// The stream is closed even when parsing throws.
            	myXMLReader.parse(myInputSource);
            } finally {
            	myInputSource.getByteStream().close();
            }
        }
        catch (MalformedURLException e) { e.printStackTrace(); }
        catch (ParserConfigurationException e) { e.printStackTrace(); }
        catch (SAXException e) { e.printStackTrace(); }
        catch (IOException e) { e.printStackTrace(); }
      
        // Runs after the try block, so rows completed before a caught failure are still applied;
        // an empty list writes nothing.
        InsertRows();
    	
    }
	 
	
	/**
	 * Builds one AppDataRow per record from the elements T, G, F, FV, S, A and ST. A T start tag
	 * opens a new row, and each known element collects its text into strElement. Its end tag
	 * copies that text into the row, and the ST end tag adds the row to results, so ST has to
	 * close each record.
	 */
	private class RSSHandler extends  DefaultHandler {
   	 
	  	 final int stateUnknown = 0;	
	  	 final int stateTitle = 1;	
	  	 /**
	  	  * Only stateTitle lets characters collect text. Every end tag resets the state, so
	  	  * whitespace between elements is dropped.
	  	  */
	  	 int state = stateUnknown;
	  	 			
	  	 String strElement = "";
	  	 AppDataRow currentRow;
   	
   	 
			@Override public void startDocument() throws SAXException {	}
	
			@Override public void endDocument() throws SAXException { }

	
	  	 @Override
	  	 public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException
	  	 { 
	  		// Only T clears strElement at its start; the other tags rely on the previous end tag
	  		// having cleared it.
	  		if (localName.equalsIgnoreCase("T") ){
	  	 				currentRow = new AppDataRow();
	  	 				strElement = "";
	  	 				state = stateTitle;
	  	 	}
				
	  	 	if (localName.equalsIgnoreCase("G") ) { state = stateTitle; }
	  	 	if (localName.equalsIgnoreCase("F") ) {  state = stateTitle; }
	  	 	if (localName.equalsIgnoreCase("FV") ) { state = stateTitle; }
	  	 	if (localName.equalsIgnoreCase("S") ) { state = stateTitle; }
	  	 	if (localName.equalsIgnoreCase("A") ) { state = stateTitle; }
	  	 	if (localName.equalsIgnoreCase("ST") ) { state = stateTitle; }
		}
	
	  			
	  	 @Override
	  	 public void endElement(String uri, String localName, String qName)
	  	 {
	  		 if (localName.equalsIgnoreCase("T")) {
              
	  			// Text that is not a whole number throws NumberFormatException here, as it does
	  			// for F below.
	  			currentRow.settable_id(Integer.parseInt(strElement));
	  			strElement="";
              
	  		 } 
	  		 
	  		 if (localName.equalsIgnoreCase("G")) {
	                 currentRow.setgroup_id(strElement);
	                 strElement="";
	                 
	          } 
	  		 
	  		 if (localName.equalsIgnoreCase("F")) {
	  			 currentRow.setfield_id(Integer.parseInt(strElement));
	  			 strElement="";
             
	  		 } 
	  		 

	  		 if (localName.equalsIgnoreCase("FV")) {
                   currentRow.setfield_value(strElement);
                   strElement="";
                   
            }
	  		 
	  		 if (localName.equalsIgnoreCase("S")) {
              
	  			currentRow.setsource(strElement);
                strElement="";
            
	  		 } 
	  		 
	  		if (localName.equalsIgnoreCase("A")) {
                currentRow.setAction(strElement);
                strElement="";
           
	  		 } 
		  		 
	  		 if (localName.equalsIgnoreCase("ST")) {
                // The import expects seconds, in the pattern dd-MM-yyyy HH:mm:ss in the device
                // zone. Text that does not parse gives a null synctime, which CreateAppData later
                // stores as empty.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
			  	try {
		            currentRow.setsynctime(sdf.parse(strElement));
				} catch (ParseException e) {
			
					e.printStackTrace();
					currentRow.setsynctime(null);
				}
                strElement="";   
                
                // A row is added here and nowhere else, so ST ends each record.
                results.add(currentRow);
                
           	} 
		  		 

		    
	  		state =stateUnknown;
    	 }
  	 	
	  	 @Override
	  	 public void characters(char ch[], int start, int length)
	  	 {
	  		// The parser may split one element's text over several calls, hence the appending.
	  		String strCharacters = new String(ch, start, length);
				
	  	 		if (state == stateTitle)
	  	 			strElement = strElement + strCharacters;
	  	 }

		}
    
    /**
     * Posts XmlContent as a single multipart part named userfile and returns the HTTP status. The
     * return value is the field, so a call that fails before reading the status returns the
     * previous call's code, or 0 on the first call. The status is read first, because reading
     * the reply of an error status throws.
     */
    public int uploadFile(String upLoadServerUri, String XmlContent) {
		 
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(UILApplication.getAppContext());
    	
    	String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "xxxxBoundaryStringxxxx";
		
	    try {
	    	URL url = new URL(upLoadServerUri);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			
			conn.setDoInput(true);
	    	conn.setDoOutput(true);
	    	conn.setUseCaches(false);
			// Chunked streaming with the default chunk size lets the body be sent without a
			// Content-Length.
			conn.setChunkedStreamingMode(0);
			
	    	conn.setRequestMethod("POST");
	    	conn.setRequestProperty("Connection", "Keep-Alive");
	    	conn.setRequestProperty("ENCTYPE", "multipart/form-data");
	    	conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);
	    	
	    	DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
	    	
	    	SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyyHHmm");
	    	String FileName = "Xml"+sdf.format(new Date())+".xml";
	    	
	    	 // The body is a single part: the boundary line, a Content-Disposition header with the
	    	 // file name, a blank line, the UTF-8 XML, then the closing boundary with its trailing
	    	 // two hyphens.
	    	 dos.writeBytes(twoHyphens + boundary + lineEnd); 
	    	 // The file name joins App_ID, the ANDROID_ID and the generated name with a vertical
	    	 // bar. For example, an App_ID of 7 gives 7, a bar, the device id, a bar, then Xml
	    	 // followed by twelve digits of day, month, year, hour and minute, and .xml.
	    	 dos.writeBytes("Content-Disposition: form-data; name=\"userfile\";filename=\""	                    + prefs.getString("App_ID", null) +"|"
	    	 		+ Settings.Secure.getString(
	    	 				UILApplication.getAppContext().getContentResolver(),
	    	 				Settings.Secure.ANDROID_ID)
	    	 					+"|"+FileName + "\"" + lineEnd); 
	    	 
	    	 dos.writeBytes(lineEnd);
			
	    	 
	    	 // Encoded explicitly as UTF-8 because writeBytes keeps only the low byte of each
	    	 // char.
	    	 byte[] b=XmlContent.getBytes(Charset.forName("UTF-8"));
	    	 dos.write(b);
	    		
	    	 dos.writeBytes(lineEnd);
	    	 dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);
	    			
	    			// getResponseCode completes the request and reads the status, which is stored
	    			// in the field before the reply body is read.
	    			serverResponseCode = conn.getResponseCode();
	     			InputStream is = conn.getInputStream();
	    			int len = 250;
	    			// Only the first read, of at most 250 characters, is kept as Response.
	    			String contentAsString = readIt(is, len);
	    			Response = contentAsString;
	    			
	    			conn.getResponseMessage();
	    						    						  
	    			Log.i("uploadFile", "HTTP Response is : "
	    					+ Response  + ": " + serverResponseCode);
	    				    						   
	    			if(serverResponseCode == 200){
	   				
	    				StringBuilder message = new StringBuilder();
	    						    						        
	    				message.append("File Upload Completed.\n\n See uploaded file here : \n\n ");
	    				message.append(upLoadServerUri)
	    				.append(FileName)
	    				.append(Response);
	    				       
	   				}    
  
	    			dos.flush();
	    			dos.close();
	    		 
   			} catch (MalformedURLException e) {
	    		

   				Log.e("Upload file to server", "error: " + e.getMessage(), e);
   			} catch (Exception e) {
   				
   				Log.e("Upload file to server", "error: " + e.getMessage(), e);
   	  	  	}
   			
	    return serverResponseCode;	 
	
	}
    
    /**
     * Makes a single read call, so it returns at most len characters and possibly fewer. At end of
     * stream, read gives -1, which Math.max turns into an empty string.
     */
    public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
	    Reader reader = new InputStreamReader(stream, "UTF-8");        
	    char[] buffer = new char[len];
	    int read = reader.read(buffer);
	    return new String(buffer, 0, Math.max(read, 0));
	}
				 
    /**
     * Opens its own data source, applies each parsed row by its action, and closes the database in
     * finally. Rows with an action other than I, U or D are skipped.
     */
    private void InsertRows() {
    	AppDataDataSource AppData = new AppDataDataSource(UILApplication.getAppContext());
    	AppData.open();
    	
    	try {
    		for(AppDataRow appDataRow :results)  {
    			if(appDataRow.getAction().equals("I"))
    				AppData.CreateAppData(appDataRow);
    			else if (appDataRow.getAction().equals("U")) 
    				AppData.UpdateAppData(appDataRow);
    			else if (appDataRow.getAction().equals("D"))
    				AppData.deleteAppDataRow(appDataRow);
    		}
    	} finally {
    		AppData.close();
    	}
		 
		 // Cleared so that a later load starts from an empty list.
		 results.clear();
    }
}
