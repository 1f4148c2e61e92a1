package de.dravozo.markup;

import de.dravozo.DataObject;
import de.dravozo.DataObjectList;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;
import java.util.Vector;

/**
 * The data list factory. This factory class can read the internal
 * <code>DataObjectList</code> representation out of an <code>XMLParser</code>
 * stream, and write a <code>DataObjectList</code> XML representation to an
 * <code>XMLWriter</code> stream.
 */
public class DataObjectListFactory {
	private static final String LIST_ELEMENT = "List";
	private static final String LIST_ATTRIBUTE_NAME = "name";
	private static final String ELEM_ELEMENT = "Elem";

	/**
	 * Create a new <code>DataObjectList</code> instance from an
	 * <code>XMLParser</code> stream. The <code>XMLParser</code> stream must be
	 * located on a <code>&lt;List&gt;</code> element when this method is
	 * called. Afterwards, the parser points to the closing
	 * <code>&lt;List&gt;</code> element.
	 * 
	 * @param xmlp the <code>XMLParser</code> stream to read from.
	 * @return the <code>DataObjectList</code> instance.
	 * @throws IllegalArgumentException	
	 *             If there is a parsing failure.
	 * @throws XMLParserException 	 If there is a parsing failure in XML syntax.
	 * @throws IOException 	If the input stream fails.
	 */
	public static final DataObjectList createObjectList(XMLParser xmlp)
			throws IllegalArgumentException, XMLParserException, IOException {
		String name = null;
		Vector<DataObject> listElements = new Vector<DataObject>();

		if (xmlp == null) {
			throw new IllegalArgumentException(
					"The parameter xmlp must not be null!");
		}
		// The name is required, but an empty name is accepted here; DataElementFactory rejects an
		// empty name later.
		if (xmlp.isStartTagEventAndNameEquals(LIST_ELEMENT)) {
			// List
			name = xmlp.getAttribute(LIST_ATTRIBUTE_NAME);
			if (name == null) {
				throw new IllegalArgumentException(
						"Mandatory attribute name not existing");
			}
			// move on to the first <Elem>, if any
			xmlp.nextTag();

			if (xmlp.isStartTagEventAndNameEquals(ELEM_ELEMENT)) {
				// Each start <Elem> is parsed by createDataObject, which stops on </Elem>. That
				// end tag is then skipped and the loop goes on to the next <Elem>.
				while (xmlp.isStartTagEventAndNameEquals(ELEM_ELEMENT)
						|| xmlp.isEndTagEventAndNameEquals(ELEM_ELEMENT)) {
					if (xmlp.isStartTagEvent()) {
						listElements.addElement(DataObjectFactory
								.createDataObject(xmlp));
					}
					xmlp.nextTag();
				}
			}
			// Anything other than Elem inside List ends the loop and fails here. An empty <List
			// name="x"/> gives an empty list.
			if (!xmlp.isEndTagEventAndNameEquals(LIST_ELEMENT)) {
				throw new IllegalArgumentException("Closing tag for <"
						+ LIST_ELEMENT + "> expected");
			}
		} else {
			throw new IllegalArgumentException("Opening tag for <"
					+ LIST_ELEMENT + "> expected");
		}
		return new DataObjectList(listElements);
	}

	/**
	 * Write an XML reprentation of a <code>DataObjectList</code> to an
	 * <code>XMLWriter</code> stream.
	 * 
	 * @param writer the <code>XMLWriter</code> stream to write to.
	 * @param dataObjectList the <code>DataObjectList</code> instance.
	 * @param memberName the name of the list instance.
	 * @throws IOException              If the poutput stream fails.
	 */
	public static final void writeXML(XMLWriter writer,
			DataObjectList dataObjectList, String memberName)
			throws IOException {
		if (writer == null) {
			throw new IllegalArgumentException(
					"The parameter writer must not be null!");
		}

		writer.appendOpenElement(LIST_ELEMENT);
		// A null memberName is passed straight to the writer. The reader needs a name attribute on
		// List.
		writer.appendAttribute(LIST_ATTRIBUTE_NAME, memberName);
		if (dataObjectList != null) {
			for (int cnt = 0; cnt < dataObjectList.size(); cnt++) {
				// The Elem envelope is written here because the two-argument writeXML writes no
				// envelope of its own.
				writer.appendOpenElement(ELEM_ELEMENT);
				// Write the data object of this list element
				DataObjectFactory.writeXML(writer, dataObjectList
						.getObject(cnt));
				writer.appendCloseElement();
			}
		}
		writer.appendCloseElement();
	}
}
