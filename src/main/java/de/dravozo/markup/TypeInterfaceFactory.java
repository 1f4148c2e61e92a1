package de.dravozo.markup;

import de.dravozo.AbstractInterface;
import de.dravozo.TypeInterface;
import de.dravozo.types.DravozoType;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * Builds a TypeInterface from a <Type> element. The url attribute is required, and every child
 * start tag other than <Description> becomes a member type, kept in document order.
 */
public class TypeInterfaceFactory {
	
	/**
	 * the <Type> element name
	 */
	protected static final String TYPE_ELEMENT = "Type";
	
	/**
	 * the <Description> element name
	 */
	protected static final String TYPE_DESCRIPTION_ELEMENT = "Description";
	
	/**
	 * the <Type> element's attribute
	 */
	protected static final String TYPE_ATTRIBUTE_URL = "url";
	
	/**
	 * The parameter description for a <Type> element
	 */
	protected static final String COMMENT_PARAM_TAG = "@param";
    
    /**
     * Constructs a type interface.
     * <p>
     * Method's expects cursor at start tag of type. Places cursor on end tag.</p>
     * 
     * @param xmlp <code>XMLParser</code> instance
     * @param description the description of the type, or null to take it from a
     * <code>Description</code> element
     * @return a new <code>TypeInterface</code>
     * @throws IllegalArgumentException in case the <code>xmlp</code> parameter is null.
     * @throws XMLParserException in any cases, the parser throws an exception
     * @throws IOException in case of read errors in parser.
     */
    public final static AbstractInterface createTypeInterface(
        XMLParser xmlp, String description) throws IllegalArgumentException,
        XMLParserException, IOException {
    	
    	// Checked before the parser is touched, so a null parser gives this message rather than a
    	// NullPointerException.
    	if (xmlp == null) {
    		throw new IllegalArgumentException("The parameter " +
    				"xmlp must not be null!");
    	}
        
        // First parse XML Stream to get all member types of type in vector
        if (xmlp.isStartTagEventAndNameEquals(TYPE_ELEMENT)) {
            // Read while the cursor is still on the <Type> start tag, because the loop below moves
            // the cursor on to the children.
            String attrURL = xmlp.getAttribute(TYPE_ATTRIBUTE_URL);
            /*
			 * We use vectors here internaly, because the size is not determinable 
			 * here
			 */
			Vector<DravozoType> memberElements = new Vector<DravozoType>();
            if (attrURL == null) {
            	throw new IllegalArgumentException("Attribute " +
            			"\"" + TYPE_ATTRIBUTE_URL + "\" " +
                    	"for <" + TYPE_ELEMENT + "> expected");
            }
            /*
             * There are types that do not change their content on element to 
             * element basis. In this cases the client can choose the option 
             * to add the @param tag to the <Type> tag itself and not to 
             * each element
             */
            String typeParamDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
            String paramDescription = typeParamDescription;
			
            // Each pass handles one child and then moves to the next start tag. The loop ends only
            // at </Type>, so a <Type> with no children yields an empty member list.
            while (!xmlp.isEndTagEventAndNameEquals(TYPE_ELEMENT)) {
				if (xmlp.isStartTagEventAndNameEquals(TYPE_DESCRIPTION_ELEMENT)) {
					/*
					 * InterfaceDescriptionFactory.createDescriptionElement(xmlp)
					 * expects the cursor on the start tag and leaves the cursor 
					 * at the end tag.
					 */
					String descriptionElemValue = InterfaceDescriptionFactory
							.createDescriptionElement(xmlp);
					/* 
					 * use description element value only if description of type  
					 * not already set
					 */
					if (description == null) {
						// An explicit description argument always wins. Otherwise the first
						// <Description> with a non-null value is kept and later ones are ignored.
						description = descriptionElemValue;
					}
				} else if (xmlp.isStartTagEvent()) {
					// The @param text from the comment before this child is passed in. If there is
					// none, the text taken from the comment on the <Type> tag itself is used.
					DravozoType newDravozoType = 
							DravozoElementFactory.createElement(xmlp, paramDescription);
					memberElements.addElement(newDravozoType);
				} else {
					// Anything other than a start tag here, such as stray text or a foreign end
					// tag, aborts the whole type.
					throw new IllegalArgumentException("Member type or " +
							TYPE_DESCRIPTION_ELEMENT + " start tag for " +
							"<" + TYPE_ELEMENT + "> expected!");
				}
				/*
                 * get next start tag event  -> 
                 * can be either a description or a type element
                 */
                paramDescription = InterfaceFactory.extractParamComment(xmlp, COMMENT_PARAM_TAG);
                if (paramDescription == null) {
                    paramDescription = typeParamDescription;
                }
            }
            return new TypeInterface(attrURL, description, memberElements);
        } else {
            // The cursor must be on the <Type> start tag when this method is called.
            throw new IllegalArgumentException("Opening tag for " +
                    "<" + TYPE_ELEMENT + "> expected!");
        }
    }
}
