/*
 * Wraps the JDK's default SAX factory with namespace awareness switched on, so every parser it
 * builds reports local names; feature calls pass straight through to the wrapped factory.
 */
package messe.app;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Android's default SAX parser reports namespaces (so handlers get the localName); the JDK's, which
 * Robolectric hands out, does not. Registered in META-INF/services for the tests and the start.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance skips the service lookup, so the wrapped factory is the JDK's own and
	 * never this class again.
	 */
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public NamespaceAwareSAXParserFactory() {
		// This is set once here, so every parser that newSAXParser returns inherits it.
		jdk.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
