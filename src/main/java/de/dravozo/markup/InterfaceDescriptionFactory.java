package de.dravozo.markup;

import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 * Class for preprocessing description element element attribute content.
 * 
 */
public class InterfaceDescriptionFactory {

	/**
	 * The tag that contains an interface description.
	 */
	protected static final String INTERFACE_DESCRIPTION_ELEMENT = "Description";

	/**
	 * Used for attribute to store language information for the description of
	 * interfaces or interface elements.
	 */
	protected static final String INTERFACE_ATTRIBUTE_LANG = "language";

	/**
	 * Method to create a processed descrition text using a XMLParser object.
	 * 
	 * @param xmlp
	 *            The {@link XMLParser} object used for creation of the
	 *            description element.
	 * @return The processed String.
	 * @throws XMLParserException
	 *             Forwarded from XML Parser.
	 * @throws IOException
	 *             Forwarded from XML Parser.
	 * @throws IllegalArgumentException
	 *             Is thrown if illegal XML is passed.
	 */
	public static final String createDescriptionElement(XMLParser xmlp)
			throws IllegalArgumentException, XMLParserException, IOException {

		// Expects the parser on a <Description> start tag and leaves it on the matching end tag.
		if (xmlp == null) {
			throw new IllegalArgumentException(
					"The parameter xmlp must not be null!");
		}

		// Whitespace-only text becomes "", and an element with no text returns "" rather than
		// null.
		String description = null;

		// get next event after start tag event of Description
		xmlp.next();

		// is there text in the description element ?
		if (xmlp.isTextEvent()) {

			// retrieve description String
			description = xmlp.getText().trim();

			// advance to closing Description end tag
			xmlp.nextTag();

		} else {
			// description is empty
			description = "";
		}
		
		// Nested markup inside Description reaches this check and is rejected.
		if(!xmlp.isEndTagEventAndNameEquals(INTERFACE_DESCRIPTION_ELEMENT)){
			throw new IllegalArgumentException("Closing tag for <"+INTERFACE_DESCRIPTION_ELEMENT+"> expected");
		}
			
		return description;
	}
}
