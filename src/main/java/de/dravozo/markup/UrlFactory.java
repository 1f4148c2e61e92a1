package de.dravozo.markup;

import de.dravozo.Url;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

/**
 * Turns the attributes of one <Match> element into a Url. Only attributes are read, and the cursor
 * is not moved, so the caller must advance past the element.
 */
public class UrlFactory {
    
    /**
     * Attribute for <Match> element
     */
    protected static final String URL_ATTRIBUTE_URL = "url";
    
    /**
     * Attribute for <Match> element
     */
    protected static final String URL_ATTRIBUTE_SUBSCRIBTION = "subscription";
    
    /**
     * one possible value of subscription attribute
     */
    protected static final String URL_ATTRIBUTE_SUBSCRIBTION_WITHCONTENT = "withContent";
    
    /**
     * one possible value of subscription attribute
     */
    protected static final String URL_ATTRIBUTE_SUBSCRIBTION_WITHOUTCONTENT = "withoutContent";
    
    /**
     * Attribute for <Match> element
     */
    protected static final String URL_ATTRIBUTE_TYPE = "type";
    
    /**
     * one possible value of type attribute
     */
    protected static final String URL_ATTRIBUTE_TYPE_FUNCTION = "function";
    
    /**
     * one possible value of type attribute
     */
    protected static final String URL_ATTRIBUTE_TYPE_OBJECT = "object";
    
    /**
     * Attribute for <Match> element
     */
    protected static final String URL_ATTRIBUTE_ISSUBSCRIBED = "isSubscribed";
    
    /**
     * one possible value of isSubscribed attribute
     */
    protected static final String URL_ATTRIBUTE_ISSUBSCRIBED_TRUE = "true";
    
    /**
     * one possible value of isSubscribed attribute
     */
    protected static final String URL_ATTRIBUTE_ISSUBSCRIBED_FALSE = "false";
	
    /**
     * Constructs an URL instance.
     * <p>
     * Method's expects cursor at start tag of Match and reads its attributes.</p>
     * 
     * @param xmlp <code>XMLParser</code> instance
     * @return a new <code>Url</code>
     * @throws XMLParserException in any cases, the parser throws an exception
     * @throws IllegalArgumentException in case of unrecognized xml elements in input stream
     * or if argument <code>xmlp</code> is null.
     */
    public final static Url createUrl(XMLParser xmlp) 
    throws XMLParserException, IllegalArgumentException
    {
    	if (xmlp == null) {
			throw new IllegalArgumentException("The parameter " +
					"xmlp must not be null!");
		}
        // To create an Url object we have to catch the attributes of the element <<Match>>.
        // The object within the element is not interesting for the Url-Object
        
        // --- url-Attribute
        // At first we check whether the attribute <<url>> exists.
        if (xmlp.getAttribute(URL_ATTRIBUTE_URL) != null) {
            // The url attribute must be present and non-empty. A whitespace-only value such as " "
            // passes the isEmpty check.
            String url = xmlp.getAttribute(URL_ATTRIBUTE_URL);
            
            // --- Check attribute
            if (url.isEmpty()) {
            	throw new IllegalArgumentException("Illegal argument in url " +
            			"attribute: empty");
            }   
           
            int type;
            String temp;
            boolean isSubscribed;
            
            // --- type-Attribute
            // Is needed to determine whether it is an object (1) or a function (0)
            type = Url.TYPE_OBJECT;  // default type: object
            // If the type attribute is absent, the default 1 (object) is kept. Matching is exact
            // and case-sensitive, so "Function" or "OBJECT" throws.
            if ((temp = xmlp.getAttribute(URL_ATTRIBUTE_TYPE)) != null){
                // --- Check attribute
                if (temp.equals(URL_ATTRIBUTE_TYPE_FUNCTION)) {
                    // Url expects 0 for a function and 1 for an object. Changing these numbers
                    // changes how every parsed Url is classified.
                    type = Url.TYPE_FUNTION;
                } else if (temp.equals(URL_ATTRIBUTE_TYPE_OBJECT)) {
                   type = Url.TYPE_OBJECT;
                } else {
                    throw new IllegalArgumentException("Illegal argument in type " +
                			"attribute: " + temp);
                }
            }
            
            // --- isSubscribed-Attribute
            isSubscribed = false;   // default value
            // If isSubscribed is absent, it means false. Only the exact strings "true" and "false"
            // are accepted, so "TRUE" or "1" throws.
            if ((temp = xmlp.getAttribute(URL_ATTRIBUTE_ISSUBSCRIBED)) != null) {
                // --- Check attribute
                if (temp.equals(URL_ATTRIBUTE_ISSUBSCRIBED_TRUE)) {
                    isSubscribed = true;
                } else if (temp.equals(URL_ATTRIBUTE_ISSUBSCRIBED_FALSE)) {
                   isSubscribed = false;
                } else {
                    throw new IllegalArgumentException("Illegal argument in " +
                			"isSubscribed attribute:" + temp);
                }
            }
            
            // All needed attributes captured
            return new Url(url, type, isSubscribed);
        } else {
        	// A <Match> without a url attribute is rejected, even when its other attributes are
        	// valid.
        	throw new IllegalArgumentException("url attribute expected");
        }
    }
}
