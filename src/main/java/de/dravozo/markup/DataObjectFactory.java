package de.dravozo.markup;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.util.DateTZ;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;
import de.dravozo.xml.XSDate;

import java.io.IOException;

/**
 * The data object factory. This factory class can read the internal
 * <code>DataObject</code> representation out of an <code>XMLParser</code>
 * stream, and write a <code>DataObject</code> XML representation to an
 * <code>XMLWriter</code> stream.
 */
public class DataObjectFactory {
	/**
	 * An object is written enclosed in <code>&lt;Call&gt;</code> element.
	 */
	public static final int OBJECT_ENVELOPE_CALL = 5;
	/**
	 * An object is written enclosed in <code>&lt;Result&gt;</code> element.
	 */
	public static final int OBJECT_ENVELOPE_RESULT = 4;
	/**
	 * An object is written enclosed in <code>&lt;Obj&gt;</code> element.
	 */
	public static final int OBJECT_ENVELOPE_OBJ = 3;
	/**
	 * An object is written enclosed in <code>&lt;Elem&gt;</code> element.
	 */
	public static final int OBJECT_ENVELOPE_ELEM = 2;
	/**
	 * An object is written enclosed in <code>&lt;ObjectData&gt;</code> element.
	 */
	public static final int OBJECT_ENVELOPE_OBJECTDATA = 1;
	/**
	 * An object is written enclosed in <code>&lt;Dat&gt;</code> element.
	 */
	public static final int OBJECT_ENVELOPE_DAT = 0;
	/**
	 * An object is written enclosed in <code>&lt;Alt&gt;</code> element.
	 */
	public static final int OBJECT_ENVELOPE_ALTERNATIVE = 6;

	/**
	 * Indexed by the OBJECT_ENVELOPE_* constants above, so the order here must match their values
	 * 0 to 6.
	 */
	private static final String[] OBJECT_ELEMENT = { "Dat", "ObjectData",
			"Elem", "Obj", "Result", "Call", "Alt" };
	private static final String OBJECT_ATTRIBUTE_URL = "url";
	private static final String OBJECT_ATTRIBUTE_NAME = "name";
	private static final String OBJECT_ATTRIBUTE_TYPE = "type";
	/**
	 * Tested with indexOf, so any substring matches. For example, "Ab" and "Obj" are both
	 * accepted, but envelope names such as "Elem" or "Dat" are not.
	 */
	private static final String OBJECT_MEMBER_ELEMENT_ALL = "Abs|Act|Alt|Bin|Enm|List|Obj|Rel|Tim|Txt";

	private static final String DAT_ATTRIBUTE_TIMESTAMP = "timeStamp";

	private static final int extractEnvelopeType(XMLParser xmlp)
			throws XMLParserException, IllegalArgumentException, IOException {
		int envelopeType = -1;
		String envelopeElement = xmlp.getName();
		// Unknown names throw instead of returning -1, so callers never get a negative result
		// back.
		if (envelopeElement.equals(OBJECT_ELEMENT[OBJECT_ENVELOPE_DAT])) {
			// The current object is enclosed in a <Dat> element
			envelopeType = OBJECT_ENVELOPE_DAT;
		} else if (envelopeElement
				.equals(OBJECT_ELEMENT[OBJECT_ENVELOPE_ELEM])) {
			// The current object is enclosed in a <Elem> element
			envelopeType = OBJECT_ENVELOPE_ELEM;
		} else if (envelopeElement.equals(OBJECT_ELEMENT[OBJECT_ENVELOPE_OBJ])) {
			// The current object is enclosed in a <Obj> element
			envelopeType = OBJECT_ENVELOPE_OBJ;
		} else if (envelopeElement
				.equals(OBJECT_ELEMENT[OBJECT_ENVELOPE_OBJECTDATA])) {
			// The current object is enclosed in a <ObjectData> element
			envelopeType = OBJECT_ENVELOPE_OBJECTDATA;
		} else if (envelopeElement
				.equals(OBJECT_ELEMENT[OBJECT_ENVELOPE_RESULT])) {
			// ObjectData is enclosed in <Result>
			envelopeType = OBJECT_ENVELOPE_RESULT;
		} else if (envelopeElement.equals(OBJECT_ELEMENT[OBJECT_ENVELOPE_CALL])) {
			// ObjectData is enclosed in <Call>
			envelopeType = OBJECT_ENVELOPE_CALL;
		} else if (envelopeElement
				.equals(OBJECT_ELEMENT[OBJECT_ENVELOPE_ALTERNATIVE])) {
			// The current object is enclosed in a <Alt> element
			envelopeType = OBJECT_ENVELOPE_ALTERNATIVE;
		} else {
			throw new IllegalArgumentException(
					"Data object parsing error: "
							+ "Valid opening tag for data object expected (e.g. <Alt>, <Dat>, <ObjectData>, <Obj>, <Result>, <Elem>, <Call>), but was:"
							+ xmlp.getName());
		}
		return envelopeType;
	}

	/**
	 * Create a new <code>DataObject</code> from an <code>XMLParser</code>
	 * stream. When the method is called, the <code>XMLParser</code> stream must
	 * be just located on the opening element enclosing the data object
	 * (e.g. <code>&lt;Dat&gt;</code> or <code>&lt;Obj&gt;</code>).
	 * 
	 * @param xmlp the <code>XMLParser</code> stream.
	 * @return the <code>DataObject</code>.
	 * @throws IllegalArgumentException
	 *             If there is a parsing failure.
	 * @throws XMLParserException              If there is a parsing failure in XML syntax.
	 * @throws IOException              If the <code>XMLParser </code>stream failed.
	 */
	public static final DataObject createDataObject(XMLParser xmlp)
			throws IllegalArgumentException, XMLParserException, IOException {
		String currentAttribute = null;
		String url = null;
		DataObject newObject;
		DateTZ timeStamp = null;
		int envelopeType = -1;

		if (xmlp == null) {
			throw new IllegalArgumentException(
					"The parameter xmlp must not be null!");
		}
		// If the parser is not on a start tag, envelopeType stays -1 and an object with no URL is
		// built.
		if (xmlp.isStartTagEvent()) {
			envelopeType = extractEnvelopeType(xmlp);
		}
		if ((envelopeType == OBJECT_ENVELOPE_DAT)
				|| (envelopeType == OBJECT_ENVELOPE_OBJECTDATA)
				|| (envelopeType == OBJECT_ENVELOPE_RESULT)
				|| (envelopeType == OBJECT_ENVELOPE_CALL)
				|| (envelopeType == OBJECT_ENVELOPE_ALTERNATIVE)) {
			// read data object information
			int attrs = xmlp.getAttributeCount();
			for (int attributeCnt = 0; attributeCnt < attrs; attributeCnt++) {
				currentAttribute = xmlp.getAttributeName(attributeCnt);
				// For Alt the URL is taken from type, because name there holds the member name,
				// not the object URL.
				if (envelopeType == OBJECT_ENVELOPE_ALTERNATIVE) {
					// <Alt> carries the object url in its type attribute
					if (currentAttribute.equals(OBJECT_ATTRIBUTE_TYPE)) {
						url = xmlp.getAttributeValue(attributeCnt);
					}
				} else {
					// the other envelopes carry a url attribute; unknown
					// attributes are ignored
					if (currentAttribute.equals(OBJECT_ATTRIBUTE_URL)) {
						url = xmlp.getAttributeValue(attributeCnt);
					} else if (envelopeType == OBJECT_ENVELOPE_DAT) {
						// only <Dat> carries a time stamp
						if (currentAttribute.equals(DAT_ATTRIBUTE_TIMESTAMP)) {
							// Both this read and the write below use XSDate with the same type, so a
							// time stamp survives a round trip.
							timeStamp = XSDate.xsToDateTZ(xmlp
									.getAttributeValue(attributeCnt), XSDate.TYPE_DATE_TIME);
						}
					}
				}
			}
			// Obj and Elem skip this block, so objects built from them have no URL and no time
			// stamp.
			if ((url == null) || (url.length() == 0)) {
				String attrName = OBJECT_ATTRIBUTE_URL;
				if (envelopeType == OBJECT_ENVELOPE_ALTERNATIVE) {
					attrName = OBJECT_ATTRIBUTE_TYPE;
				}
				throw new IllegalArgumentException(
						"Data object parsing error: '" + attrName
								+ "' attribute required, but not present!");
			}
			newObject = new DataObject(url);
			newObject.setTimeStampTZ(timeStamp);
		} else {
			newObject = new DataObject();
		}

		// read all children of the envelope, the parser
		// should now point to the first opening element tag
		DataElement data;
		xmlp.nextTag();
		if (xmlp.isStartTagEvent()) {
			// The loop runs while the parser is on a member tag. A start tag parses a whole
			// element and a member end tag is stepped over. It stops at the first tag that is not
			// a member, such as </Elem> or </Dat>.
			while (DataObjectFactory.OBJECT_MEMBER_ELEMENT_ALL.indexOf(xmlp
					.getName()) >= 0) {
				if (xmlp.isStartTagEvent()) {
					// create a new data element
					data = DataElementFactory.createDataElement(xmlp);
					newObject.addElement(data);
				} else if (xmlp.isEndTagEvent()) {
					// stop at the closing tag of an <Obj> or <Alt> envelope
					if (((envelopeType == OBJECT_ENVELOPE_OBJ) || (envelopeType == OBJECT_ENVELOPE_ALTERNATIVE))
							&& ((xmlp.getName()
									.equals(OBJECT_ELEMENT[OBJECT_ENVELOPE_OBJ])) || (xmlp
									.getName()
									.equals(OBJECT_ELEMENT[OBJECT_ENVELOPE_ALTERNATIVE])))) {
						break;
					}
				} else {
					throw new IllegalArgumentException(
							"Data object parsing error: "
									+ "Closing element tag for <Abs|Rel..> expected, but was: "
									+ xmlp.getName());
				}
				xmlp.nextTag();
			}
		}

		// the parser must now be on a valid envelope element tag
		if (extractEnvelopeType(xmlp) < 0) {
			throw new IllegalArgumentException(
					"Data object parsing error: "
							+ "Opening tag for <Abs|Rel..> or "
							+ "closing tag for <Dat>, <DataObject>, <Obj>, <Elem> or <Result> expected, but was: "
							+ xmlp.getName());
		}
		return newObject;
	}

	/**
	 * Write a <code>DataObject</code> XML representation to an
	 * <code>XMLWriter</code> stream without an enclosing element.
	 * 
	 * @param writer the <code>XMLWriter</code> stream.
	 * @param dataObject the <code>DataObject</code>.
	 * @throws IOException              If the poutput stream fails.
	 */
	public static final void writeXML(XMLWriter writer, DataObject dataObject)
			throws IOException {
		// The envelope type is ignored because createEnvelope is false.
		writeXML(writer, dataObject, false, OBJECT_ENVELOPE_DAT, null);
	}

	/**
	 * Write a <code>DataObject</code> XML representation to an
	 * <code>XMLWriter</code> stream, optionally enclosed in an envelope
	 * element.
	 * 
	 * @param writer the <code>XMLWriter</code> stream.
	 * @param dataObject the <code>DataObject</code>.
	 * @param createEnvelope If true, creates the envelope element given by
	 *            <code>envelopeType</code>. If false, do not create an
	 *            envelope element.
	 * @param envelopeType The element used for enclosing the given data object.
	 * @param objectUrlOrName The url or name of the enclosing element (if any)
	 * @throws IOException              If the poutput stream fails.
	 */
	public static final void writeXML(XMLWriter writer,
			DataObject dataObject, boolean createEnvelope, int envelopeType,
			String objectUrlOrName) throws IOException {
		if (writer == null || dataObject == null) {
			throw new IllegalArgumentException(
					"The parameters writer and dataObject must not be null!");
		}

		if (createEnvelope) {
			// envelopeType indexes OBJECT_ELEMENT directly; a value outside 0..6 throws
			// ArrayIndexOutOfBoundsException.
			writer.appendOpenElement(OBJECT_ELEMENT[envelopeType]);
			if (objectUrlOrName != null) {
				// we may have an url or or the case of <obj|alt> a name
				if ((envelopeType == OBJECT_ENVELOPE_OBJ)
						|| (envelopeType == OBJECT_ENVELOPE_ALTERNATIVE)) {
					writer.appendAttribute(OBJECT_ATTRIBUTE_NAME,
							objectUrlOrName);
					// write the type information for the alternative
					if (envelopeType == OBJECT_ENVELOPE_ALTERNATIVE) {
						writer.appendAttribute(OBJECT_ATTRIBUTE_TYPE,
								dataObject.getUrl());
					}
				} else {
					writer.appendAttribute(OBJECT_ATTRIBUTE_URL,
							objectUrlOrName);
				}
			}
			// only <Dat> carries a time stamp
			if (envelopeType == OBJECT_ENVELOPE_DAT) {
				if (dataObject.getTimeStampTZ() != null) {
					writer.appendAttribute(
							DAT_ATTRIBUTE_TIMESTAMP,
							XSDate.dateTZToXs(dataObject.getTimeStampTZ(), XSDate.TYPE_DATE_TIME));
				}
			}
		}

		// write out all elements of the object
		if (dataObject != null) {
			// Elements are written in index order, so they are read back into the object in the
			// same order.
			for (int cnt = 0; cnt < dataObject.size(); cnt++) {
				DataElementFactory
						.writeXML(writer, dataObject.getElement(cnt));
			}
		}

		if (createEnvelope) {
			// close the element in which the object is enclosed
			writer.appendCloseElement();
		}
	}
}
