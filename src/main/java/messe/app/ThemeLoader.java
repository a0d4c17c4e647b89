/*
 * Parses a theme XML document, read either from a file below the storage root or from the app's
 * bundled asset, into style objects, an animation style and a path string, and returns them in one
 * positional list. Each load resets the style list and runs a SAX parse. The parse uses an inner
 * handler that writes straight into this loader's fields. The load then packs those fields, plus
 * the bundled theme images, into XmlArray. Two loads running at once on one instance would write
 * into the same fields.
 */
package messe.app;

import android.graphics.Color;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import messe.app.download.utils.StorageUtils;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class ThemeLoader {
	
	
	/**
	 * Assigned by the handler from text read in a path section. Loads never reset it, so it holds
	 * whatever the last parse assigned, or null if none did.
	 */
	String path;
	/**
	 * Styles in document order. A style is added only when its alpha element closes.
	 */
	ArrayList<ThemeStyleObj> ThemeStyleObjects;
	/**
	 * Created when an animationleft element opens inside an animationstyle section; the later
	 * animation children fill this same object.
	 */
	ThemeAnimationStyleObj AnimationStyleObj;
	/**
	 * Fixed layout that callers read by index: 0 the style list, 1 the bundled theme images, 2
	 * path, 3 the animation style.
	 */
	ArrayList<Object> XmlArray; 
	
	/**
	 * Parses ThemeXML.xml from the folder InputPath below StorageUtils.FILE_ROOT. The path is
	 * joined by plain concatenation, so InputPath needs its trailing separator: "themes/a/" gives
	 * FILE_ROOT + "themes/a/ThemeXML.xml". Returns null when a parser or I/O exception is caught.
	 */
	public ArrayList<Object> loadThemeByPath(String InputPath) { 
	     
		ArrayList<Object> list = null;
        try 
        {
        	
        	// Reset before parsing so styles from an earlier load are not returned again.
        	ThemeStyleObjects = new ArrayList<ThemeStyleObj>();
        	
        	File file = new File(StorageUtils.FILE_ROOT + InputPath + "ThemeXML.xml"); 
        	
        	if(file.exists()){
        		
	    		FileInputStream fileInputStream = new FileInputStream(file);
	        	         
	            /* Get a SAXParser from the SAXPArserFactory. */
	            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
	            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
	             
	            /* Get the XMLReader of the SAXParser. */
	            XMLReader myXMLReader = mySAXParser.getXMLReader();
	            
	            /* Never resolve external entities from the theme file. */
	            myXMLReader.setEntityResolver(new EntityResolver() {
	            	@Override
	            	public InputSource resolveEntity(String publicId, String systemId) {
	            		return new InputSource(new StringReader(""));
	            	}
	            });
	            
	            RSSHandlerSetup myRSSHandler = new RSSHandlerSetup();
	            
	            /* Assign the RSSHandler to myXMLReader. */
	            myXMLReader.setContentHandler(myRSSHandler);
	     
	            /* Parsing the XML file from fileInputStream. */
	            InputSource myInputSource = new InputSource(fileInputStream);
	            try {
	            	myXMLReader.parse(myInputSource);
	            } finally {
	            	// Closed in finally so the file handle is released even when the parse throws.
	            	fileInputStream.close();
	            }
	            
	            ThemeImageLoader imageLoader = new ThemeImageLoader();
	            
	            
	            // Built only after the parse returns, once the handler has finished filling the
	            // fields packed here.
	            XmlArray = new ArrayList<Object>();
	            XmlArray.add(ThemeStyleObjects);
	            XmlArray.add(imageLoader.loadBundleThemeImages());
	            XmlArray.add(path);
	            XmlArray.add(AnimationStyleObj);
	                        
        	
            }
        	list = XmlArray;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
        return list;
    }
	
	/**
	 * Same parse as loadThemeByPath, but reads themexml.xml from the assets through
	 * UILApplication's static context. That context is set only in UILApplication.onCreate, so
	 * this method must run after the application has started. Returns null on a caught exception.
	 */
	public ArrayList<Object> loadBundledTheme() { 
	     
		ArrayList<Object> list = null;
        try 
        {
        	
        	ThemeStyleObjects = new ArrayList<ThemeStyleObj>();
        	
            InputStream rssUrlStream = UILApplication.getAppContext().getResources().getAssets().open("themexml.xml");
 
            /* Get a SAXParser from the SAXPArserFactory. */
            SAXParserFactory mySAXParserFactory = SAXParserFactory.newInstance();
            SAXParser mySAXParser = mySAXParserFactory.newSAXParser();
             
            /* Get the XMLReader of the SAXParser. */
            XMLReader myXMLReader = mySAXParser.getXMLReader();
            
            RSSHandlerSetup myRSSHandler = new RSSHandlerSetup();
            
            /* Assign the RSSHandler to myXMLReader. */
            myXMLReader.setContentHandler(myRSSHandler);
     
            /* Parsing the XML file from rssUrlStream. */
            InputSource myInputSource = new InputSource(rssUrlStream);
            try {
            	myXMLReader.parse(myInputSource);
            } finally {
            	rssUrlStream.close();
            }
            
            ThemeImageLoader imageLoader = new ThemeImageLoader();
            
            
            XmlArray = new ArrayList<Object>();
            XmlArray.add(ThemeStyleObjects);
            XmlArray.add(imageLoader.loadBundleThemeImages());
            XmlArray.add(path);
            XmlArray.add(AnimationStyleObj);
            
            list = XmlArray;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        
        return list;
    }
	
	/**
	 * Tracks the current section (style, path or animationstyle) in ParentElement and collects
	 * text only while state is stateTitle. A child's text is stored into the matching object when
	 * that child closes.
	 */
	private class RSSHandlerSetup extends DefaultHandler {

	    /**
	     * characters() appends only in stateTitle. endElement always returns to stateUnknown, so
	     * whitespace between a closing tag and the next opening tag is dropped.
	     */
	    final int stateUnknown = 0;
	    final int stateTitle = 1;
	    int state = stateUnknown;
	    /**
	     * characters() may deliver one text node in several chunks, so pieces are appended rather
	     * than assigned.
	     */
	    String strElement = "";
	    /**
	     * Not cleared when a section closes; it stays in force until another section tag opens.
	     */
	    String ParentElement = "";
	    ThemeStyleObj StyleObj;
	    
	    
	    @Override
	    public void startDocument() throws SAXException {
	         
	    }

	    @Override
	    public void endDocument() throws SAXException {
	         
	    }

	    @Override
	    public void startElement(String uri, String localName, String qName,
	            Attributes attributes) throws SAXException {
	         
	    	// Section tags switch ParentElement and start collecting. Matching ignores case, so
	    	// <Style> counts too.
	    	if (localName.equalsIgnoreCase("style")){
	    	 	        		ParentElement = "style";
	    	 	        		strElement = "";
	    	 	        		state = stateTitle;
	    	 	        	}
	    	 	        	
	    	 	        	if (localName.equalsIgnoreCase("path")){
	    	 	        		ParentElement = "path";
	    	 	        		strElement = "";
	    	 	        		state = stateTitle;
	    	 	        	}
	    	 	        	
	    	if (localName.equalsIgnoreCase("animationstyle")){
	    		ParentElement = "animationstyle";
	    		strElement = "";
	    		state = stateTitle;
	    	}
	    	
	    	if(ParentElement.equals("path")){
    	    		
    	    		if (localName.equalsIgnoreCase("date")){
    	    			strElement = "";
    	    			state = stateTitle;    		
    	    		}
    	    		
	    	}

    		if(ParentElement.equals("style")){
    	    		
    	    		if (localName.equalsIgnoreCase("name")) {
    	    			
    	    			// name must be the first child of each style, because it creates the
    	    			// object the later children write into. A font or colour child that came
    	    			// before any name would reach a null StyleObj in endElement.
    	    			StyleObj = new ThemeStyleObj();
    	    			
    	    			strElement = "";
    	    			state = stateTitle;    		
    	    		}
    	    		// These children do not clear strElement when they open. They rely on the
    	    		// previous endElement having cleared it.
    	    		if (localName.equalsIgnoreCase("font")) {
    	    			
    	    			state = stateTitle;    		
    	    		}
    	    		if (localName.equalsIgnoreCase("size")){
    	    			
    	    			state = stateTitle;    		
    	    		}
    	    		if (localName.equalsIgnoreCase("red")){
    	    			
    	    			state = stateTitle;    		
    	    		}
    	    		if (localName.equalsIgnoreCase("green")){
    	    			
    	    			state = stateTitle;    		
    	    		}
    	    		if (localName.equalsIgnoreCase("blue")){
    	    			
    	    			state = stateTitle;    		
    	    		}
    	    		if (localName.equalsIgnoreCase("alpha")){
    	    			
    	    			state = stateTitle;    		
    	    		}
    	    		
	    	}
    		
    		if(ParentElement.equals("animationstyle")){
	    		
	    		if (localName.equalsIgnoreCase("animationleft")) {
	    			
	    			// animationleft must open first in the section, since it creates the object
	    			// the other animation children fill.
	    			AnimationStyleObj = new ThemeAnimationStyleObj();
	    			
	    			strElement = "";
	    			state = stateTitle;    		
	    		}
	    		if (localName.equalsIgnoreCase("animationright")) {
	    			
	    			state = stateTitle;    		
	    		}
	    		if (localName.equalsIgnoreCase("animationduration")){
	    			
	    			state = stateTitle;    		
	    		}
	    	}

	    }

	    @Override
	    public void endElement(String uri, String localName, String qName)
	            throws SAXException {
	        
	    	// While ParentElement is path, every closing tag copies the buffer into path. The last
	    	// closing tag seen before another section opens therefore decides the value.
	    	if(ParentElement.equals("path")){
    	     
    	    		path = strElement;
    	    		strElement = "";
    	     }
	    	
	    	if(ParentElement.equals("style")){
    	     
    	    		if (localName.equalsIgnoreCase("name")) {
    	    			StyleObj.setName(strElement);
    	    			strElement = "";
    	    		}
    	    		if (localName.equalsIgnoreCase("font")) {
    	    			StyleObj.setFont(strElement);
    	    			strElement = "";
    	    		}
    	    		if (localName.equalsIgnoreCase("size")) {
    	    			StyleObj.setSize(strElement);
    	    			strElement = "";
    	    		}
    	    		if (localName.equalsIgnoreCase("red")) {
    	    			StyleObj.setRed(strElement);
    	    			strElement = "";
    	    		}
    	    		if (localName.equalsIgnoreCase("green")) {
    	    			StyleObj.setGreen(strElement);
    	    			strElement = "";
    	    		}
    	    		if (localName.equalsIgnoreCase("blue")) {
    	    			StyleObj.setBlue(strElement);
    	    			strElement = "";
    	    		}
    	    		if (localName.equalsIgnoreCase("alpha")) {
    	    			StyleObj.setAlpha(strElement);
    	    			strElement = "";

    	    // alpha must close after red, green and blue. It triggers building the colour, and a
    	    // missing part reaches Float.parseFloat as null, which throws. Alpha is a fraction
    	    // scaled to 0–255, while the colour parts are used as given, and the casts truncate.
    	    // For example, alpha "0.5", red "255", green "128.9" and blue "0" give argb(127, 255,
    	    // 128, 0).
    	    int elementColor = Color.argb((int) (255*Float.parseFloat(StyleObj.getAlpha())), 
    	    (int) Float.parseFloat(StyleObj.getRed()), 
    	    (int) Float.parseFloat(StyleObj.getGreen()),
    	    (int) Float.parseFloat(StyleObj.getBlue()));
    	    
    	    StyleObj.setElementColor(elementColor);
    	    
    	    // A style without an alpha element never reaches the list.
    	    ThemeStyleObjects.add(StyleObj);
    	    			
    	    		}
	    	}
	    	
	    	if(ParentElement.equals("animationstyle")){
	   	     
	    		if (localName.equalsIgnoreCase("animationleft")) {
	    			AnimationStyleObj.setAnimationLeft(strElement);
	    			strElement = "";
	    		}
	    		if (localName.equalsIgnoreCase("animationright")) {
	    			AnimationStyleObj.setAnimationRight(strElement);
	    			strElement = "";
	    		}
	    		if (localName.equalsIgnoreCase("animationduration")) {
	    			AnimationStyleObj.setAnimationDuration(strElement);
	    			strElement = "";
	    		}
	    		
	    	}
	    	
	    	state = stateUnknown;
	    }

	    @Override
	    public void characters(char[] ch, int start, int length)
	            throws SAXException {
	         
	         String strCharacters = new String(ch, start, length);
	          
	        if(state == stateTitle){
	           
	       
	         strElement = strElement + strCharacters;
	     
	        }
	    }
	}
}
