package de.dravozo.util;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.markup.DataElementFactory;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class implements helper methods to create data objects and data
 * elements from XML and to write them to XML.
 *
 */
public class DataObjectUtil {

  /**
   * Parses the XML-Stream and creates a DataObject from the given stream, if all requirements are complied with.
   * @param inputStream the stream containing a DataObject.
   * @return a created DataObject.
   * @throws IOException if the stream cannot be read.
   * @throws IllegalArgumentException if the stream is not positioned on an opening
   * node to a data object, which is the node named "Dat", or cannot be parsed.
   */
  public static DataObject createDataObjectFromXML(InputStream inputStream)
                                    throws IOException, IllegalArgumentException {
    DataObject resultObject = null;
    XMLParser parser;
    try {
      // A failure to set up the parser is reported as an IOException, so callers can tell a stream
      // problem apart from malformed content, which is reported as IllegalArgumentException.
      parser = new XMLParser();
      parser.setInput(inputStream);
    } catch (XMLParserException e) {
      throw new IOException("XML parser cound not be initialized with the " + //$NON-NLS-1$
                            "given input stream. Root cause: " + e.getMessage()); //$NON-NLS-1$
    }
    try {
      // Only the first event is examined, so the stream must start directly at the element.
      // Anything other than an opening element at that point is rejected.
      int event = parser.next();
      if ((event != XMLParser.START_TAG)
          || !parser.getName().equals("Dat")) { //$NON-NLS-1$
        throw new IllegalArgumentException("Input stream not positioned on an opening <Dat>"); //$NON-NLS-1$
      }
      // The parser is handed over positioned on the opening Dat element, and the factory reads
      // from there.
      resultObject = DataObjectFactory.createDataObject(parser);
    } catch (XMLParserException e) {
      throw new IllegalArgumentException("XML parsing error. " + //$NON-NLS-1$
                                         "Root cause: " + e.getMessage()); //$NON-NLS-1$
    }
    return resultObject;
  }

  /**
   * Writes the given data object to an XML representation. If it is desired that this XML representation is human-readable
   * the output can be formatted with indentation and extra white space.
   * @param outputStream the output stream to write to.
   * @param dataObject the data object to be written, may not be <code>null</code>.
   * @param formatPretty if the result shall be human-readable in an indented, formatted
   * form this value must be set to <code>true</code>.
   * @throws IOException if writing does not succeed.
   * @throws IllegalArgumentException if the parameter <code>dataObject</code> is <code>null</code>.
   */
  public static void writeDataObjectToXML(OutputStream outputStream,
                                          DataObject dataObject,
                                          boolean formatPretty)
        throws IOException, IllegalArgumentException {
    if (dataObject == null) {
      throw new IllegalArgumentException("Null as argument for the data object not allowed");
    }
    int envelope = XMLWriter.ENVELOPE_RAW;
    if (formatPretty) {
      envelope = XMLWriter.ENVELOPE_PRETTY;
    }
    XMLWriter xmlWriter = new XMLWriter(outputStream, envelope);
    // This writer is not closed here, unlike in writeDataElementToXML, so flushing and closing are
    // left to the caller's stream handling.
    DataObjectFactory.writeXML(xmlWriter, dataObject, true, DataObjectFactory.OBJECT_ENVELOPE_DAT, dataObject.getUrl());
  }

  /**
   * Parses the XML-Stream and creates a DataElement from the given stream, if all requirements are complied with.
   * @param inputStream the stream containing a DataElement.
   * @return a created DataElement.
   * @throws IOException if the stream cannot be read.
   * @throws IllegalArgumentException if the stream is not positioned on an opening node
   * or cannot be parsed.
   */
  public static DataElement createDataElementFromXML(InputStream inputStream)
                                    throws IOException, IllegalArgumentException {
    DataElement resultElement = null;
    XMLParser parser;
    try {
      parser = new XMLParser();
      parser.setInput(inputStream);
    } catch (XMLParserException e) {
      throw new IOException("XML parser cound not be initialized with the " + //$NON-NLS-1$
                            "given input stream. Root cause: " + e.getMessage()); //$NON-NLS-1$
    }
    try {
      // Any element name is accepted here, not just Dat, because the factory decides which kind of
      // element to build.
      int event = parser.next();
      if ((event != XMLParser.START_TAG)) {
        throw new IllegalArgumentException("Input stream not positioned on an opening element."); //$NON-NLS-1$
      }
      resultElement = DataElementFactory.createDataElement(parser);
    } catch (XMLParserException e) {
      throw new IllegalArgumentException("XML parsing error. " + //$NON-NLS-1$
                                         "Root cause: " + e.getMessage()); //$NON-NLS-1$
    }
    return resultElement;
  }

  /**
   * Writes the given data element to an XML representation. If it is desired that this XML representation is human-readable
   * the output can be formatted with indentation and extra white space.
   * @param outputStream the output stream to write to.
   * @param dataElement the data element to be written, may not be <code>null</code>.
   * @param formatPretty if the result shall be human-readable in an indented, formatted
   * form this value must be set to <code>true</code>.
   * @throws IOException if writing does not succeed.
   * @throws IllegalArgumentException if the parameter <code>dataElement</code> is <code>null</code>.
   */
  public static void writeDataElementToXML(OutputStream outputStream,
                                           DataElement dataElement,
                                           boolean formatPretty)
        throws IOException, IllegalArgumentException {
    if (dataElement == null) {
      throw new IllegalArgumentException("Null as argument for the data element not allowed");
    }
    int envelope = XMLWriter.ENVELOPE_RAW;
    if (formatPretty) {
      envelope = XMLWriter.ENVELOPE_PRETTY;
    }
    XMLWriter xmlWriter = new XMLWriter(outputStream, envelope);
    DataElementFactory.writeXML(xmlWriter, dataElement);
    // Closing the writer flushes the output and may also close the underlying stream passed in.
    xmlWriter.close();
  }
}
