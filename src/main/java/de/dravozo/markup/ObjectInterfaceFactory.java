package de.dravozo.markup;

import de.dravozo.AbstractInterface;
import de.dravozo.ObjectInterface;
import de.dravozo.TypeInterface;
import de.dravozo.types.DravozoType;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * Factory for creating {@link ObjectInterface} from XML markup.
 * 
 */
public class ObjectInterfaceFactory {

	/**
	 * The element of an object data specification.
	 */
	protected static final String OBJECT_ELEMENT = "Object";

	/**
	 * the String constant for an object description element
	 */
	protected static final String OBJECT_DESCRIPTION_ELEMENT = "Description";

	/**
	 * The attribute name for the uri of the object in Object element.
	 */
	protected static final String OBJECT_ATTRIBUTE_URL = "url";

	/**
	 * The attribute name for 'required' in Object element.
	 */
	protected static final String OBJECT_ATTRIBUTE_REQUIRED = "required";

	/**
	 * The attribute name for the context of an object. If the value of this
	 * attribute is global, then the interface of the object is common for all
	 * sessions(connections). Otherwise each connection can have own version of
	 * an object.
	 */
	protected static final String OBJECT_ATTRIBUTE_CONTEXT = "context";

	/**
	 * Attribute identifier for the deprecated access attribute, which decides
	 * whether the object is subscribable.
	 */
	protected static final String OBJECT_ATTRIBUTE_ACCESS_DEPRECATED = "access";

	/**
	 * the attribute name for interval in Object element
	 */
	protected static final String OBJECT_ATTRIBUTE_INTERVAL = "interval";

	/**
	 * the attribute name for characteristic in Object element
	 */
	protected static final String OBJECT_ATTRIBUTE_CHARACTERISTIC = "characteristic";

	/**
	 * The comment tag for function parameter information included in prefix
	 * comment for function parameter or type element.
	 */
	protected static final String COMMENT_PARAM_TAG = "@param";

	/**
	 * The attribute value for the TRUE value of the attribute 'required'.
	 */
	protected static final String OBJECT_ATTRIBUTE_REQUIRED_VALUE_TRUE = "true";

	/**
	 * The attribute value for the FALSE value of the attribute 'required'.
	 */
	protected static final String OBJECT_ATTRIBUTE_REQUIRED_VALUE_FALSE = "false";

	/**
	 * The attribute value for the TRUE value of the attribute 'subscribable'.
	 */
	@SuppressWarnings( { "unused" })
	protected static final String OBJECT_ATTRIBUTE_SUBSCRIBEABLE_VALUE_TRUE = "true";

	/**
	 * The attribute value for the FALSE value of the attribute 'subscribable'.
	 */
	@SuppressWarnings( { "unused" })
	protected static final String OBJECT_ATTRIBUTE_SUBSCRIBEABLE_VALUE_FALSE = "false";

	/**
	 * The attribute values for characteristic of AbstractInterface.
	 */
	public static final String[] OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE = {
			"static", "dynamic", "event" };

	/**
	 * The attribute values for context of an AbstractInterface.
	 */
	public static final String[] OBJECT_ATTRIBUTE_CONTEXT_VALUE = { "global",
			"session" };

	/**
	 * Method to create a {@link AbstractInterface} object using a XMLParser
	 * object.
	 * 
	 * @param xmlp
	 *            The {@link XMLParser} object used for creation of the
	 *            {@link AbstractInterface} object.
	 * @param description
	 *            The already known description. <code>null</code> for
	 *            unknown or empty description.
	 * @return The created {@link ObjectInterface}.
	 * @throws XMLParserException
	 *             Forwarded from XML Parser or thrown for parsing errors.
	 * @throws IOException
	 *             Forwarded from XML Parser.
	 * @throws IllegalArgumentException
	 *             Is thrown if illegal XML is passed.
	 */
	public static final AbstractInterface createObjectInterface(XMLParser xmlp,
			String description) throws IllegalArgumentException,
			XMLParserException, IOException {

		// Expects the parser on an <Object> start tag and leaves it on </Object>.
		if (xmlp == null) {
			throw new IllegalArgumentException(
					"The parameter xmlp must not be null!");
		}

		if (!xmlp.isStartTagEventAndNameEquals(OBJECT_ELEMENT)) {
			throw new IllegalArgumentException("Opening tag for <"
					+ OBJECT_ELEMENT + "> expected!");
		}

		// object interface data retrieved from XML markup
		String attrName = null;
		String attrURL = null;
		String attrAccess = null;
		String attrChar = null;
		String attrInterval = null;
		String attrRequired = null;
		String attrContext = null;
		boolean required = false;
		int context = ObjectInterface.CONTEXT_GLOBAL;
		boolean subscribable = true;
		int meanIval = 0;
		int characteristic = ObjectInterface.CHARACTERISTIC_STATIC;
		Vector<DravozoType> memberElements = new Vector<DravozoType>();

		// get the interface attributes
		int numAttrs = xmlp.getAttributeCount();

		// Reads attributes by index so unknown names can be ignored; a repeated name keeps its
		// last value.
		for (int attrIdx = 0; attrIdx < numAttrs; attrIdx++) {
			attrName = xmlp.getAttributeName(attrIdx);

			// check for recognized attribute
			if (attrName.equals(OBJECT_ATTRIBUTE_REQUIRED)) {
				attrRequired = xmlp.getAttributeValue(attrIdx);
			} else

			if (attrName.equals(OBJECT_ATTRIBUTE_URL)) {
				attrURL = xmlp.getAttributeValue(attrIdx);
			} else

			if (attrName.equals(OBJECT_ATTRIBUTE_ACCESS_DEPRECATED)) {

				// attribute 'access' is deprecated
				attrAccess = xmlp.getAttributeValue(attrIdx);
			} else

			if (attrName.equals(OBJECT_ATTRIBUTE_CHARACTERISTIC)) {
				attrChar = xmlp.getAttributeValue(attrIdx);
			} else

			if (attrName.equals(OBJECT_ATTRIBUTE_INTERVAL)) {
				attrInterval = xmlp.getAttributeValue(attrIdx);
			} else

			if (attrName.equals(OBJECT_ATTRIBUTE_CONTEXT)) {
				attrContext = xmlp.getAttributeValue(attrIdx);
			} else {
				// ignore unrecognized attributes of object element
			}
		}

		// obtained the relevant attributes and their values from xml markup

		// check attributes for validity

		// check mandatory url attribute
		if ((attrURL == null) || (attrURL.length() == 0)) {
			// Unlike Function, an empty url is rejected too.
			throw new IllegalArgumentException("Attribute \""
					+ OBJECT_ATTRIBUTE_URL + "\" " + "for <" + OBJECT_ELEMENT
					+ "> expected");
		}
		// check optional required attribute
		if (attrRequired != null) {
			if (attrRequired.equals(OBJECT_ATTRIBUTE_REQUIRED_VALUE_TRUE)) {
				required = true;
			} else if (attrRequired
					.equals(OBJECT_ATTRIBUTE_REQUIRED_VALUE_FALSE)) {
				required = false;
			} else {
				throw new IllegalArgumentException("Illegal value \""
						+ attrRequired + "\" for attribute " + "\""
						+ OBJECT_ATTRIBUTE_REQUIRED + "\" " + "in <"
						+ OBJECT_ELEMENT + ">!");
			}
		}

		// check optional context attribute
		if (attrContext != null) {
			// Index 1 is "session" and index 0 is "global"; the default context 0 means global.
			if (attrContext.equals(OBJECT_ATTRIBUTE_CONTEXT_VALUE[ObjectInterface.CONTEXT_SESSION])) {
				context = ObjectInterface.CONTEXT_SESSION;
			} else if (attrContext.equals(OBJECT_ATTRIBUTE_CONTEXT_VALUE[ObjectInterface.CONTEXT_GLOBAL])) {
				context = ObjectInterface.CONTEXT_GLOBAL;
			} else {
				throw new IllegalArgumentException("Illegal value \""
						+ attrContext + "\" for attribute " + "\""
						+ OBJECT_ATTRIBUTE_CONTEXT + "\" " + "in <"
						+ OBJECT_ELEMENT + ">!");
			}
		}

		// check access attribute
		if (attrAccess != null) {
			// The deprecated access attribute only decides subscribable: read and readwrite give
			// true, write and none give false, and when it is absent the object stays
			// subscribable.
			if (attrAccess.equals("read")) {
				subscribable = true;
			} else if (attrAccess.equals("readwrite")) {
				subscribable = true;
			} else if (attrAccess.equals("write")) {
				subscribable = false;
			} else if (attrAccess.equals("none")) {
				subscribable = false;
			} else {
				throw new IllegalArgumentException("Illegal value \""
						+ attrAccess + "\" for attribute " + "\""
						+ OBJECT_ATTRIBUTE_ACCESS_DEPRECATED + "\" "
						+ "in <" + OBJECT_ELEMENT + ">!");
			}
		}

		// check interval attribute
		// optional if the object is not subscribable
		// but keep 0 as default value
		if (attrInterval != null) {
			// For example interval="100" gives 100; a negative value is accepted, and a missing
			// one keeps 0.
			try {
				meanIval = Integer.parseInt(attrInterval);
			} catch (NumberFormatException nfe) {
				throw new IllegalArgumentException(
						"Attribute \""
								+ OBJECT_ATTRIBUTE_INTERVAL
								+ "\" contains invalid content \""
								+ ((attrInterval == null) ? "<null>"
										: attrInterval) + "\"!");
			}
		}

		// check characteristic attribute
		// optional if the object is not subscribable
		if (subscribable) {
			// Skipped for non-subscribable objects, so an invalid characteristic there is never
			// reported; without the attribute the default is DYNAMIC.
			if (attrChar == null) {
				characteristic = ObjectInterface.CHARACTERISTIC_DYNAMIC;
			} else if (attrChar
					.equals(OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE[ObjectInterface.CHARACTERISTIC_STATIC])) {
				characteristic = ObjectInterface.CHARACTERISTIC_STATIC;
			} else if (attrChar
					.equals(OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE[ObjectInterface.CHARACTERISTIC_DYNAMIC])) {
				characteristic = ObjectInterface.CHARACTERISTIC_DYNAMIC;
			} else if (attrChar
					.equals(OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE[ObjectInterface.CHARACTERISTIC_EVENT])) {
				characteristic = ObjectInterface.CHARACTERISTIC_EVENT;
			} else {
				throw new IllegalArgumentException("Illegal value \""
						+ attrChar + "\" for attribute " + "\""
						+ OBJECT_ATTRIBUTE_CHARACTERISTIC + "\" " + "in <"
						+ OBJECT_ELEMENT + ">!");
			}
		}

		// parse object type-information
		String paramDescription = InterfaceFactory.extractParamComment(xmlp,
				COMMENT_PARAM_TAG);

		// Unlike the Function loop there is no explicit nextTag; extractParamComment does the
		// advancing after each child.
		while (!xmlp.isEndTagEventAndNameEquals(OBJECT_ELEMENT)) {
			if (xmlp.isStartTagEventAndNameEquals(OBJECT_DESCRIPTION_ELEMENT)) {
				// get description
				String descriptionElemValue = InterfaceDescriptionFactory
						.createDescriptionElement(xmlp);
				if (description == null) {
					description = descriptionElemValue;
				}
			} else {
				if (xmlp.isStartTagEvent()) {
					DravozoType newDravozoType = DravozoElementFactory.createElement(
							xmlp, paramDescription);
					memberElements.addElement(newDravozoType);

				} else {
					// A text or document-end event here aborts, so a truncated document does not
					// loop forever.
					throw new IllegalArgumentException(
							"Member type or Description start tag in <"
									+ OBJECT_ELEMENT + "> expected!");
				}
			}

			paramDescription = InterfaceFactory.extractParamComment(xmlp,
					COMMENT_PARAM_TAG);
		}
		// finished parsing the object definition
		if (subscribable) {
			// Only subscribable objects become ObjectInterface; the rest become TypeInterface, and
			// required, characteristic, context and interval are dropped.
			return new ObjectInterface(attrURL, required, characteristic,
					context, meanIval, description, memberElements);
		} else {
			return new TypeInterface(attrURL, description, memberElements);
		}

	}
}
