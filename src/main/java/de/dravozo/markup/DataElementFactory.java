package de.dravozo.markup;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.DataObjectList;
import de.dravozo.types.DravozoType;
import de.dravozo.xml.Base64;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The data element factory. This factory class can read the internal
 * <code>DataElement</code> representation out of an <code>XMLParser</code>
 * stream, and write a <code>DataElement</code> XML representation to an
 * <code>XMLWriter</code> stream.
 */
public class DataElementFactory {
	private static final String MEMBER_ELEMENT_ABS = "Abs";
	private static final String MEMBER_ELEMENT_ENM = "Enm";
	private static final String MEMBER_ELEMENT_ACT = "Act";
	private static final String MEMBER_ELEMENT_TIM = "Tim";
	private static final String MEMBER_ELEMENT_REL = "Rel";
	private static final String MEMBER_ELEMENT_TXT = "Txt";
	private static final String MEMBER_ELEMENT_BIN = "Bin";
	private static final String MEMBER_ELEMENT_OBJ = "Obj";
	private static final String MEMBER_ELEMENT_LIST = "List";
	private static final String MEMBER_ELEMENT_ALT = "Alt";

	private static final String MEMBER_ATTRIBUTE_NAME = "name";
	private static final String MEMBER_ATTRIBUTE_STATE = "state";
	private static final String MEMBER_ATTRIBUTE_VAL = "val";
	private static final String MEMBER_ATTRIBUTE_MSG = "msg";

	private static final String MEMBER_ATTRIBUTE_STATE_NODATA = "nodata";
	private static final String MEMBER_ATTRIBUTE_STATE_OK = "ok";
	private static final String MEMBER_ATTRIBUTE_STATE_ERROR = "error";

	/**
	 * Create a new <code>DataElement</code> from an <code>XMLParser</code>
	 * stream. The supplied <code>XMLParser</code> instance has to be just
	 * located on the <code>DataElement</code> element (Abs, Act, Alt, Bin, Enm,
	 * ..., etc.) when this method is called.
	 * 
	 * @param xmlp the <code>XMLParser</code> stream
	 * @return the <code>DataElement</code>/
	 * @throws IllegalArgumentException
	 *             If there is a parsing failure.
	 * @throws XMLParserException              If there is a parsing failure in XML syntax.
	 * @throws IOException              If the XML input stream fails.
	 */
	public static final DataElement createDataElement(XMLParser xmlp)
			throws IllegalArgumentException, XMLParserException, IOException {
		int state = DataElement.STATE_OK;
		Object value = null;
		String currentAttribute = null;
		String number;
		String msg = null, name = null, valueState, typeName;

		if (xmlp == null) {
			throw new IllegalArgumentException(
					"The parameter xmlp must not be null!");
		}
		typeName = xmlp.getName();
		// Unknown element names throw here, so every later branch on eType only ever sees the
		// values 0 to 9.
		int eType = getDravozoTypeByShortName(typeName);

		int attrs = xmlp.getAttributeCount();
		// Attributes are read in document order; a repeated attribute overwrites the value read
		// earlier. Attributes with other names are skipped.
		for (int attributeCnt = 0; attributeCnt < attrs; attributeCnt++) {
			currentAttribute = xmlp.getAttributeName(attributeCnt);

			if (currentAttribute.equals(MEMBER_ATTRIBUTE_NAME)) {
				name = xmlp.getAttributeValue(attributeCnt);
			} else if (currentAttribute.equals(MEMBER_ATTRIBUTE_VAL)) {
				// The val attribute is decoded by element type, so for a complex element (List,
				// Obj, Alt) a val attribute fails with a parse error.
				if (eType == DravozoType.ACTIVITY) {
					// <Act>: boolean value
					if (xmlp.getAttributeValue(attributeCnt).equals("true")) {
						value = Boolean.TRUE;
					} else {
						value = Boolean.FALSE;
					}
				} else if ((eType == DravozoType.ABSOLUTE) || (eType == DravozoType.RELATIVE)) {
					// <Abs> or <Rel>: xs:double value
					try {
						value = Double.parseDouble(xmlp
								.getAttributeValue(attributeCnt));
					} catch (NumberFormatException nfe) {
						// Double.parseDouble does not accept the xs:double spellings INF, -INF and
						// NaN, so they are mapped here; "Infinity" is already accepted by the
						// parse above.
						number = xmlp.getAttributeValue(attributeCnt);
						if (number.equals("INF")) {
							value = Double.POSITIVE_INFINITY;
						} else if (number.equals("-INF")) {
							value = Double.NEGATIVE_INFINITY;
						} else if (number.equals("NaN")) {
							value = Double.NaN;
						} else {
							throw new XMLParserException(
									"Data element pasing error: <Abs> or <Rel> with given value of '"
											+ xmlp
													.getAttributeValue(attributeCnt)
											+ "'content is not of type xs:double.");
						}
					}
				} else if ((eType == DravozoType.ENUMERATION) || (eType == DravozoType.TEXT)) {
					// <Enm> or <Txt>
					value = xmlp.getAttributeValue(attributeCnt);
				} else if (eType == DravozoType.TIME) {
					// <Tim>
					value = xmlp.getAttributeAsDateTZ(MEMBER_ATTRIBUTE_VAL);
				} else if (eType == DravozoType.BINARY) {
					// <Bin>: no validation at this place.
					// => Element base64-decoding
					value = Base64.base64ToByteArray(xmlp
							.getAttributeValue(attributeCnt));
				} else {
					throw new XMLParserException(
							"Data element parsing error: Unknown DRAVOZO type mapping format.");
				}
			} else if (currentAttribute.equals(MEMBER_ATTRIBUTE_STATE)) {
				valueState = xmlp.getAttributeValue(attributeCnt);
				// An unknown state text throws. A state attribute that comes after val still takes
				// effect, because the value checks run only after the loop.
				state = getStateByStringValue(valueState);
			} else if (currentAttribute.equals(MEMBER_ATTRIBUTE_MSG)) {
				msg = xmlp.getAttributeValue(attributeCnt);
			}
		}

		// For complex elements the parse goes down into the children, and the child factory leaves
		// the parser on the closing tag of this element. If there is no name attribute, value
		// stays null and the name check below throws.
		if (state == DataElement.STATE_OK) {
			// complex elements: read the name, then parse the content
			if (eType == DravozoType.LISTENTITY) {
				// <List>
				name = xmlp.getAttribute(MEMBER_ATTRIBUTE_NAME);
				if (name != null) {
					value = DataObjectListFactory.createObjectList(xmlp);
				}
			} else if (eType == DravozoType.OBJECTENTITY) {
				// <Obj>
				name = xmlp.getAttribute(MEMBER_ATTRIBUTE_NAME);
				if (name != null) {
					value = DataObjectFactory.createDataObject(xmlp);
				}
			} else if (eType == DravozoType.ALTERNATIVE) {
				// <Alt>
				name = xmlp.getAttribute(MEMBER_ATTRIBUTE_NAME);
				if (name != null) {
					value = DataObjectFactory.createDataObject(xmlp);
				}
			}
		} else {
			// when the state is not ok, complex elements (<List>, <Obj>,
			// <Alt>) must be empty, so the next tag has to be the closing tag
			if ((eType == DravozoType.LISTENTITY) || (eType == DravozoType.OBJECTENTITY) || (eType == DravozoType.ALTERNATIVE)) {
				// A state that is not ok leaves the parser on the start tag, so the only allowed
				// next event is this element's own closing tag, as in <Obj name="x"
				// state="nodata"/>.
				xmlp.nextTag();
				if (!xmlp.isEndTagEvent()) {
					throw new IllegalArgumentException(
							"Data element parsing error: No sub elements allowed in <Alt>, <List> or <Obj> when their state is 'nodata' or 'error'");
				}
			}
		}
		// An empty name is rejected the same way as a missing one.
		if ((name == null) || (name.length() == 0)) {
			throw new IllegalArgumentException(
					"Data element parsing error: \"name\" attribute in data element <Abs|Rel....> expected");
		}
		// With nodata or error the value may be null. With ok it must be present, so an element
		// carrying a value but no state attribute is taken as ok.
		if ((state == DataElement.STATE_OK) && (value == null)) {
			throw new IllegalArgumentException(
					"Data element parsing error: \"val\" attribute in data element <Abs|Rel....> expected since state is 'ok'");
		}
		return new DataElement(name, value, eType, state, msg);
	}

	/*
	 * map the value of a state to a state type value.
	 * 
	 */
	private static final int getStateByStringValue(String valueState) {
		int state;

		// convert the state value to the internal state representation
		if (valueState.equals(MEMBER_ATTRIBUTE_STATE_OK)) {
			// These numbers are the states stored in DataElement, and writeXML switches on the
			// same three values.
			state = DataElement.STATE_OK;
		} else if (valueState.equals(MEMBER_ATTRIBUTE_STATE_NODATA)) {
			state = DataElement.STATE_NODATA;
		} else if (valueState.equals(MEMBER_ATTRIBUTE_STATE_ERROR)) {
			state = DataElement.STATE_ERROR;
		} else {
			throw new IllegalArgumentException("Unexpected value state: "
					+ valueState);
		}
		return state;
	}

	/*
	 * Map an DRAVOZO type to its short name. Currently the short name of the EXP
	 * element is equal to the DRAVOZO type name.
	 * 
	 */
	private static final String getShortNameByDravozoType(int dravozoType) {
		String sTypeString;

		// This must stay the inverse of getDravozoTypeByShortName; both map the same ten numbers to
		// the same names.
		switch (dravozoType) {
		case DravozoType.ACTIVITY:
			sTypeString = MEMBER_ELEMENT_ACT;
			break;
		case DravozoType.ENUMERATION:
			sTypeString = MEMBER_ELEMENT_ENM;
			break;
		case DravozoType.LISTENTITY:
			sTypeString = MEMBER_ELEMENT_LIST;
			break;
		case DravozoType.OBJECTENTITY:
			sTypeString = MEMBER_ELEMENT_OBJ;
			break;
		case DravozoType.BINARY:
			sTypeString = MEMBER_ELEMENT_BIN;
			break;
		case DravozoType.TEXT:
			sTypeString = MEMBER_ELEMENT_TXT;
			break;
		case DravozoType.RELATIVE:
			sTypeString = MEMBER_ELEMENT_REL;
			break;
		case DravozoType.ABSOLUTE:
			sTypeString = MEMBER_ELEMENT_ABS;
			break;
		case DravozoType.TIME:
			sTypeString = MEMBER_ELEMENT_TIM;
			break;
		case DravozoType.ALTERNATIVE:
			sTypeString = MEMBER_ELEMENT_ALT;
			break;
		default:
			throw new RuntimeException(
					"Illegal DRAVOZO type, programming error.");
		}
		return sTypeString;
	}

	/*
	 * Get the DRAVOZO type by its name. The short names and the type names are
	 * equal.
	 * 
	 */
	private static final int getDravozoTypeByShortName(String typeName) {
		int sType;

		if (typeName.equals(MEMBER_ELEMENT_ABS)) {
			sType = DravozoType.ABSOLUTE;
		} else if (typeName.equals(MEMBER_ELEMENT_TXT)) {
			sType = DravozoType.TEXT;
		} else if (typeName.equals(MEMBER_ELEMENT_REL)) {
			sType = DravozoType.RELATIVE;
		} else if (typeName.equals(MEMBER_ELEMENT_ACT)) {
			sType = DravozoType.ACTIVITY;
		} else if (typeName.equals(MEMBER_ELEMENT_ENM)) {
			sType = DravozoType.ENUMERATION;
		} else if (typeName.equals(MEMBER_ELEMENT_TIM)) {
			sType = DravozoType.TIME;
		} else if (typeName.equals(MEMBER_ELEMENT_BIN)) {
			sType = DravozoType.BINARY;
		} else if (typeName.equals(MEMBER_ELEMENT_LIST)) {
			sType = DravozoType.LISTENTITY;
		} else if (typeName.equals(MEMBER_ELEMENT_OBJ)) {
			sType = DravozoType.OBJECTENTITY;
		} else if (typeName.equals(MEMBER_ELEMENT_ALT)) {
			sType = DravozoType.ALTERNATIVE;
		} else {
			throw new IllegalArgumentException(
					"Unexpected DRAVOZO element type '" + typeName + "' in <Dat>");
		}
		// Every branch above assigns a value in 0..9, so this range check can only fail if the
		// mapping is changed.
		if ((sType < DravozoType.ABSOLUTE) || (sType > DravozoType.TIME)) {
			throw new IllegalArgumentException(
					"The DRAVOZO type value is illegal");
		}
		return sType;
	}

	/**
	 * Write the <code>DataElement</code> XML representation to an
	 * <code>XMLWriter</code> stream.
	 * 
	 * @param writer the <code>XMLWriter</code> stream to write to.
	 * @param dataElement the <code>DataElement</code>/
	 * @throws IOException              If the poutput stream fails.
	 */
	public static final void writeXML(XMLWriter writer, DataElement dataElement)
			throws IOException {
		if (writer == null || dataElement == null) {
			throw new IllegalArgumentException(
					"The parameters writer and dataElement must not be null!");
		}

		// complex elements (<List>, <Obj>, <Alt>) are written with their
		// content when the state is ok or the protocol version is 1.0 or 1.1
		if (((dataElement.getState() == DataElement.STATE_OK) || ((writer
				.getProtocolMajorVersion() == 1) && (writer
				.getProtocolMinorVersion() <= 1)))
				&& ((dataElement.getType() == DravozoType.LISTENTITY)
						|| (dataElement.getType() == DravozoType.OBJECTENTITY)
						|| (dataElement.getType() == DravozoType.ALTERNATIVE))) {
			if (dataElement.getType() == DravozoType.LISTENTITY) {
				DataObjectList dataObjectList = null;
				if (dataElement.hasValue()) {
					// A null list or object is passed on when there is no value. The list writer
					// then writes an empty List.
					dataObjectList = dataElement.getValueAsDataObjectList();
				}
				// create list (List, Elem, Obj, ....abs|rel...)
				DataObjectListFactory.writeXML(writer, dataObjectList,
						dataElement.getName());
			} else if (dataElement.getType() == DravozoType.OBJECTENTITY) {
				DataObject dataObject = null;
				if (dataElement.hasValue()) {
					dataObject = dataElement.getValueAsDataObject();
				}
				// The Obj or Alt envelope gets the element name as its name attribute. For Alt the
				// object URL is also written as type.
				DataObjectFactory.writeXML(writer, dataObject, true,
						DataObjectFactory.OBJECT_ENVELOPE_OBJ, dataElement
								.getName());
			} else if (dataElement.getType() == DravozoType.ALTERNATIVE) {
				DataObject dataObject = null;
				if (dataElement.hasValue()) {
					dataObject = dataElement.getValueAsDataObject();
				}
				DataObjectFactory.writeXML(writer, dataObject, true,
						DataObjectFactory.OBJECT_ENVELOPE_ALTERNATIVE,
						dataElement.getName());
			}
		} else {
			writer.appendOpenElement(getShortNameByDravozoType(dataElement
					.getType()));
			writer.appendAttribute(MEMBER_ATTRIBUTE_NAME, dataElement
					.getName());
			// check content of element's
			switch (dataElement.getState()) {
			case DataElement.STATE_ERROR:
				writer.appendAttribute(MEMBER_ATTRIBUTE_STATE,
						MEMBER_ATTRIBUTE_STATE_ERROR);
				break;
			case DataElement.STATE_NODATA:
				writer.appendAttribute(MEMBER_ATTRIBUTE_STATE,
						MEMBER_ATTRIBUTE_STATE_NODATA);
				break;
			case DataElement.STATE_OK:
				if (dataElement.hasValue())
					if (dataElement.getType() == DravozoType.TEXT)
						writer.appendAttributeProtected(
								MEMBER_ATTRIBUTE_VAL, dataElement
										.getValueAsString());
					else
						writer.appendAttribute(MEMBER_ATTRIBUTE_VAL,
								dataElement.getValueAsString());
				break;
			}
			if (dataElement.getMsg() != null) {
				writer.appendAttributeProtected(MEMBER_ATTRIBUTE_MSG,
						dataElement.getMsg());
			}
			// Both branches leave exactly one element open and then closed, so what follows this
			// element stays balanced.
			writer.appendCloseElement();
		}
	}
}
