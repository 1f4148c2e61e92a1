package de.dravozo.xml;

import de.dravozo.util.DateTZ;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * XML parser wrapping an {@link org.xmlpull.v1.XmlPullParser},
 * counterpart of {@link XMLWriter}.
 */
public final class XMLParser {

	/**
	 * Indicates start of document.
	 */
	public static final int START_DOCUMENT = 0;
	
	/**
	 * Indicates end of document.
	 */
	public static final int END_DOCUMENT = 1;
	
	/**
	 * Indicates start tag.
	 */
	public static final int START_TAG = 2;
	
	/**
	 * Indicates end tag.
	 */
	public static final int END_TAG = 3;
	
	/**
	 * Indicates text event.
	 */
	public static final int TEXT = 4;

	/**
	 * Indicates comment event.
	 */
	public static final int COMMENT = 9;

	
	private final XmlPullParser xpp;
	
	
	/**
	 * Creates a new XML parser.
	 * @throws XMLParserException
	 */
	public XMLParser () throws XMLParserException {
		//create appropriate pull parser implementation
		try {
			// The factory picks whatever XmlPullParser implementation is on the classpath; any
			// failure is rethrown with only its message, so the original stack trace is lost.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();
		} catch (Exception e) {
			throw new XMLParserException ("Error while creating new XML Parser. Root cause: " + e.getMessage());
		}
		
		// Both features are set in one try block, so if the namespace feature is rejected the
		// relaxed feature is never attempted; an unsupported feature is not an error here.
		try {
			//if namespace support is available disable it
			xpp.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces",false);
			//try to activate the corresponding features for KXML
			xpp.setFeature("relaxed",true);
		} catch (Exception e) {
			//do nothing on exception
			//we want to provide relaxed parsing but some implementations don't know some features.
		}
	}
	
	/**
	 * Get xml attribute from actual element. Attributes with namespace are not supported.
	 * @param name XML element name of retrieved attribute.
	 * @return Some attribute
	 * @throws XMLParserException XML parsing error.
	 */
	public String getAttribute(String name) throws XMLParserException {
		// A null namespace matches attributes without a prefix; returns null when the attribute is
		// absent.
		return xpp.getAttributeValue(null,name);
	}
	
	
	
	/**
	 * Returns string describing current position of parser as text.
	 * @return Some position string.
	 */
	public String getPositionDescription () {
		return xpp.getPositionDescription();
	}
	
	
	/**
	 * Get xml attribute from actual element. Can handle string formated as defined xs:bool.
	 * Attributes with namespace are not supported.
	 * @param attribute Name of xml attribute.
	 * @return Some boolean from xs:bool domain.
	 * @throws XMLParserException XML parsing error.
	 */
	public boolean getAttributeAsBool (String attribute) throws XMLParserException {
		// An absent attribute gives null here, which is neither value below.
		String bool = getAttribute(attribute);
		//return true if string is "true"
		if ("true".equals(bool)) {
			return true;
		}
		//return false if string is "false"
		if ("false".equals(bool)) {
			return false;
		}
		throw new XMLParserException ("Content is not of type xs:boolean");
	}
	
	
	
	/**
	 * Method for checking if an optional attribute is there or not
	 * @param attributeName Name of some XML attribute to check.
	 * @return True if attribute is there. False if not.
	 * @throws XMLParserException Parser error
	 */
	public boolean isAttributeThere (String attributeName) throws XMLParserException {
		return getAttribute(attributeName) != null;
	}
	
	
	/**
	 * Get xml attribute from actual element. Can handle string formated as defined xs:base64binary.
	 * Attributes with namespace are not supported.
	 * @param attribute
	 * @return Some byte array from xs:base64binary domain.
	 * @throws XMLParserException Xml parsing error. Probably a component is not of type xs:base64binary.
	 */
	public byte[] getAttributeAsByteArray (String attribute) throws XMLParserException {
		try {
			// Base64 errors are signalled by IllegalArgumentException and mapped to
			// XMLParserException; other runtime exceptions pass through.
			return Base64.base64ToByteArray(getAttribute(attribute));
		} catch (IllegalArgumentException iae) {
			throw new XMLParserException ("Content is not of type xs:base64Binary");
		}
	}
	
	
    /**
     * Get xml attribute from actual element. Parsed as date and time.
	 * Attributes with namespace are not supported.
     * @param attribute Name of xml attribute.
     * @return Some {@link DateTZ}.
     * @throws XMLParserException Xml parsing error.
     */
    public DateTZ getAttributeAsDateTZ(String attribute) throws XMLParserException {
        try {
            // The attribute is always parsed as date and time, so a value holding only a date or
            // only a time is read with the date-time layout.
            return XSDate.xsToDateTZ(getAttribute(attribute), XSDate.TYPE_DATE_TIME);
        } catch (IllegalArgumentException iae) {
            throw new XMLParserException ("Content is not of type xs:date");
        }
    }
    
    
	/**
	 * Get xml attribute from actual element. Attributes with namespace are not supported.
	 * Can handle string formated as defined xs:double.
	 * @param attribute Name of some XML element.
	 * @return Some {@link Double} from xs:double domain.
     * @throws XMLParserException Xml parsing error.
	 */
	public Double getAttributeAsDouble (String attribute) throws XMLParserException {
		try {
			// Double.parseDouble already accepts "Infinity" and "NaN" but not the XML spellings
			// "INF" and "-INF", which is why the fallback below exists.
			return Double.parseDouble(getAttribute(attribute));
		} catch (NumberFormatException | NullPointerException nfe) {
			//special values are implemented as strings, that's why we need this additional
			//parsing of special keywords.
			
			//check special value of "INF"
			String number = getAttribute(attribute);
			if ("INF".equals(number))
				return Double.POSITIVE_INFINITY;
			//check special value of "-INF"
			if ("-INF".equals(number))
				return Double.NEGATIVE_INFINITY;
			//check special value of "NaN"
			if ("NaN".equals(number))
				return Double.NaN;
			throw new XMLParserException ("Content is not of type xs:double");
		}
	}
	

	/**
	 * Get xml attribute from actual element. Attributes with namespace are not supported.
	 * Can handle string formated as defined xs:integer.
	 * @param attribute Name of XML element.
	 * @return Some int from xs:integer domain.
     * @throws XMLParserException Xml parsing error.
	 */	
	public int getAttributeAsInt (String attribute) throws XMLParserException {
		try {
			// Values outside the int range, for example 3000000000, fail here although xs:integer
			// is unbounded.
			return Integer.parseInt(getAttribute(attribute));
		} catch (NumberFormatException nfe) {
			throw new XMLParserException ("Content is not of type xs:integer");
		}
	}

	/**
	 * Returns an event type corresponding to start, end tag event ...
	 * @return int event type as defined at the constants above.
	 */
	public int getEventType () throws XMLParserException {
		try {
			// The returned codes match the constants at the top of this class, which copy the
			// XmlPullParser values.
			return xpp.getEventType();
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}
	
	
	/**
	 * Returns the actual event element name.
	 * Name is null if event is not of type END_TAG or START_TAG
	 * @return actual element name.
	 */
	public String getName () {
		return xpp.getName();
	}
	
	
	/**
	 * Returns content of the event as string.
	 * @return Return text of current event.
	 */
	public String getText () {
		return xpp.getText();
	}
	
	
	/**
	 * Returns true if actual event type is of type END_DOCUMENT.
	 * Otherwise false.
	 * @return Some boolean.
	 */
	public boolean isEndDocumentEvent () throws XMLParserException {
		try {
			return xpp.getEventType() == XmlPullParser.END_DOCUMENT;
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}
	

	/**
	 * Returns true if actual event type is of type END_TAG.
	 * Otherwise false.
	 * @return Some boolean.
	 */
	public boolean isEndTagEvent () throws XMLParserException {
		try {
			return xpp.getEventType() == XmlPullParser.END_TAG;
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}
	
	/**
	 * Returns true if actual event type is of type END_TAG and of name match the given string.
	 * @param name Expected event name.
	 * @return Some boolean.
	 */
	public boolean isEndTagEventAndNameEquals (String name) throws XMLParserException {
		try {
			// getName is only called after the END_TAG check succeeds, so it is non-null there.
			return (xpp.getEventType() == XmlPullParser.END_TAG && xpp.getName().equals(name));
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}
	

	/**
	 * Returns true if actual event type is of type START_TAG.
	 * Otherwise false.
	 * @return Some boolean.
	 */
	public boolean isStartTagEvent () throws XMLParserException {
		try {
			return xpp.getEventType() == XmlPullParser.START_TAG;
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}

	/**
	 * Returns true if actual event type is of type START_TAG and of name match the given string.
	 * @param name Expected event name.
	 * @return Some boolean.
	 */
	public boolean isStartTagEventAndNameEquals (String name) throws XMLParserException {
		try {
			// Same ordering as the end tag check: the name is compared only on a START_TAG event.
			return (xpp.getEventType() == XmlPullParser.START_TAG && xpp.getName().equals(name));
		}  catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}
	
	
	/**
	 * Returns true if actual event type is of type TEXT.
	 * Otherwise false.
	 * @return Some boolean.
	 */
	public boolean isTextEvent () throws XMLParserException {
		try {
			return xpp.getEventType() == XmlPullParser.TEXT;
		}  catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}

	/**
	 * Proceeds to next parser event.
	 * @return Event type of the next event.
	 * @throws XMLParserException XML parsing error.
	 * @throws IOException general IO errors in socket.
	 */
	public int next () throws XMLParserException, IOException {
		try {
			return xpp.next();
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}

	
	/**
	 * Proceeds to next parser event. Comments and whitespaces inside text values are skipped.
	 * @return Event type of the next event. Same as returned by getEventType().
	 * @throws XMLParserException XML parsing error.
	 * @throws IOException general IO errors in socket.
	 */
	public int nextTag () throws XMLParserException, IOException {
		try {
			// Throws if anything other than whitespace text lies before the next start or end tag.
			return xpp.nextTag();
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}
	
	
	/**
	 * Proceeds to next parser event. 
	 * @return Event type of the next event.
	 * @throws XMLParserException XML parsing error.
	 * @throws IOException general IO errors in socket.
	 */
	public int nextToken () throws XMLParserException, IOException {
		try {
			return xpp.nextToken ();
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}

	
	/**
	 * Set input for XML parser from input stream.
	 * @param inputStream Source input stream.
	 * @throws XMLParserException XML parsing errors.
	 */
	public void setInput (InputStream inputStream) throws XMLParserException {
		try {
			// The encoding is fixed to UTF-8, which overrides any encoding declared in the
			// document.
			xpp.setInput (inputStream,"UTF-8");
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}
	
	
	/**
	 * Set input for XML parser from reader.
	 * @param reader Source reader.
	 * @throws XMLParserException Error while setting the reader as input.
	 */
	public void setInput (Reader reader) throws XMLParserException {
		try {
			xpp.setInput (reader);
		} catch (XmlPullParserException e) {
			throw new XMLParserException (e.getMessage());
		}
	}

	
	/**
	 * Returns the attribute count.
	 * @return Number of attributes inside current xml start tag.
	 */
	public int getAttributeCount () {
		return xpp.getAttributeCount();
	}
	
	
	/**
	 * Returns the value of the attribute at given index.
	 * @param index Index of the attribute (must be < than attribute count).
	 * @return String value of given attribute.
	 */
	public String getAttributeValue (int index) {
		return xpp.getAttributeValue (index);
	}
	
	
	/**
	 * Returns name of attribute at given index.
	 * @param index Index of the attribute (must be < than attribute count).
	 * @return Name of given attribute.
	 */
	public String getAttributeName (int index) {
		return xpp.getAttributeName (index);
	}

}
