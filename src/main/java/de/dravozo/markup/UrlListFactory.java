package de.dravozo.markup;

import de.dravozo.Url;
import de.dravozo.UrlList;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * Collects the Url of every <Match> child of <UrlList>. The cursor must start on <UrlList> and
 * ends on </UrlList>.
 */
public class UrlListFactory {

	/**
	 * the UrlList element name
	 */
	protected static final String URLLIST_ELEMENT = "UrlList";
	
	/**
     * The directory match element.
     */
    public static final String URLLIST_MATCH_ELEMENT = "Match";
    
    /**
     * Constructs an url list. Expects the cursor at the start tag of
     * <<UrlList>> and leaves it at its end tag.
     * 
     * @param xmlp <code>XMLParser</code> instance
     * @return a new <code>UrlList</code>
     * @throws IllegalArgumentException in case the <code>xmlp</code> parameter is null.
     * @throws XMLParserException in any cases, the parser throws an exception
     * @throws IOException in case of read errors in parser.
     */
    public final static UrlList createUrlList(XMLParser xmlp)
    	throws IllegalArgumentException, XMLParserException, IOException {
    	
    	/*
    	 * We use vectors here internaly, because the size is not determinable
    	 * here
    	 */
    	Vector<Url> directoryElements = new Vector<Url>();
    	
    	if (xmlp == null) {
			throw new IllegalArgumentException("The parameter " +
					"xmlp must not be null!");
		}
        
        // Search for root element
        if (xmlp.isStartTagEventAndNameEquals(URLLIST_ELEMENT)) {
            
			/* ================================================
			 * loop through entries and fill vector with
			 * matches
			 * ================================================
			 */
			// get first <Match> match element
			xmlp.nextTag();
			
			// A <UrlList> with no <Match> children skips the loop and, if the next tag closes the
			// list, returns an empty UrlList.
			if (xmlp.isStartTagEventAndNameEquals(URLLIST_MATCH_ELEMENT)) {
				// The loop steps over both start and end tags of <Match>. A <Match> must therefore
				// have no child elements: a nested start tag ends the loop and then fails the
				// closing-tag check.
				while (xmlp.isStartTagEventAndNameEquals(URLLIST_MATCH_ELEMENT) ||	
						   xmlp.isEndTagEventAndNameEquals(URLLIST_MATCH_ELEMENT)) {    
				    // Only call the UrlFactory if we have an start tag, otherwise skip
					if (xmlp.isStartTagEvent()) {
						directoryElements.addElement(UrlFactory.createUrl(xmlp));
				   }
					// get next <Match> match element
					xmlp.nextTag(); 
				}
			}
			// Any element other than <Match> between the entries also ends up here and throws.
			if (xmlp.isEndTagEventAndNameEquals(URLLIST_ELEMENT)) {
				return new UrlList(directoryElements);
			} else {
				throw new IllegalArgumentException("Closing tag for " +
    					"<" + URLLIST_ELEMENT + "> expected");
			}
        } else {
            throw new IllegalArgumentException("Opening tag for " +
                    "<" + URLLIST_ELEMENT + "> expected");
        }
    }
}
