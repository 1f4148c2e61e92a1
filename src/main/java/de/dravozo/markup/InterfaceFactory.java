package de.dravozo.markup;

import de.dravozo.AbstractInterface;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 * Dispatches on the element name to the Object, Function or Type factory.
 */
public class InterfaceFactory {

  /**
   * the String constant for an object-data-element (object data specification)
   */
  public static final String OBJECT_ELEMENT = "Object";

  /**
   * the String constant for an type-data-element (type data specification)
   */
  public static final String TYPE_ELEMENT = "Type";

  /**
   * the String constant for a function-name-element (function specification)
   */
  public static final String FUNCTION_ELEMENT = "Function";

  /**
   * The comment tag for description information included in prefix comment for
   * interface/type element.
   */
  public static final String COMMENT_DESCRIPTION_TAG = "@description";

  
  // *******************************************************************************************  
  
  /**
   * Method to create an AbstractInterface object using a XMLParser object.
   * 
   * @param xmlp
   *            The {@link XMLParser} object used for creation of the
   *            {@link AbstractInterface} object.
   * @return The created object.
   * @throws XMLParserException
   *             Forwarded from XML Parser.
   * @throws IOException
   *             Forwarded from XML Parser.
   * @throws IllegalArgumentException
   *             Is thrown if illegal XML is passed.
   */
  public static final AbstractInterface createInterfaceObject(XMLParser xmlp)
      throws IllegalArgumentException, XMLParserException, IOException {

    String descriptionRaw = null;
    String description = null;

    if (xmlp == null) {
      throw new IllegalArgumentException("The parameter xmlp must not be null!");
    }

    // section for description extraction from added comments
    // on Interface, Function or object description elements
    // if not default format: extract information from locally included comment
    if (!(xmlp.isStartTagEventAndNameEquals(OBJECT_ELEMENT)
        || xmlp.isStartTagEventAndNameEquals(FUNCTION_ELEMENT) || xmlp.isStartTagEventAndNameEquals(TYPE_ELEMENT))) {

      // Description comments are only searched when the parser is not already on one of the three
      // known start tags; this call also moves it onto the next tag.
      descriptionRaw = extractParamComment(xmlp, COMMENT_DESCRIPTION_TAG);

      if (xmlp.isStartTagEvent()) {
        // retrieve description information from earlier read comment, which
        // should be the case for short function definitions
        // the comment must start with the url followed by a space
        String url = xmlp.getAttribute(ObjectInterfaceFactory.OBJECT_ATTRIBUTE_URL);

        // The comment must start with the url and a space, for example "@description myurl Some
        // text" gives "Some text"; otherwise the description stays null.
        if (descriptionRaw != null) {
          int delimeterPos = descriptionRaw.indexOf(" ");

          if (delimeterPos > 0) {
            String descriptionName = descriptionRaw.substring(0, delimeterPos);

            if (descriptionName.equals(url)) {
              // extract description information
              description = descriptionRaw.substring(delimeterPos).trim();
            }
          }
        }
      }
    }

    // end of description extraction

    AbstractInterface iface = null;

    // process interface
    if (xmlp.isStartTagEventAndNameEquals(OBJECT_ELEMENT)) {
      // object interface detected
      iface = ObjectInterfaceFactory.createObjectInterface(xmlp, description);

    } else if (xmlp.isStartTagEventAndNameEquals(FUNCTION_ELEMENT)) {
      // function interface detected
      iface = FunctionInterfaceFactory.createFunctionInterface(xmlp, description);

    } else if (xmlp.isStartTagEventAndNameEquals(TYPE_ELEMENT)) {
      // type interface detected
      iface = TypeInterfaceFactory.createTypeInterface(xmlp, description);

    } else {
      // Reached for any other start tag, an end tag, or the end of the document.
      throw new IllegalArgumentException("Opening tag  <Object>, <Type> or " + "<Function> expected!");
    }

    return iface;
  }

/**
   * This function gets the prefix-description of created XMLParserObject falls this is a paramter.
   * @param xmlp The XMLParser
   * @param paramTag The parameter-Tag 
   * @return param descritpion if this this a param otherwise null
   * @throws XMLParserException 
   * @throws IOException 
   */
  public static String extractParamComment(XMLParser xmlp, String paramTag) throws XMLParserException, IOException {
    // Returns null when no comment comes before the next tag; on return the parser is never left
    // on a comment or text event.
    String param = null;
    int token = xmlp.getEventType();
    
    // is current token a comment ?

    if (!(token == XMLParser.COMMENT)) {
      
      // skip until comment, start tag, end tag or end of document
      do {
        // Other events such as whitespace text are skipped.
        token = xmlp.nextToken();
        
      }while(token!=XMLParser.COMMENT && token!=XMLParser.START_TAG && token!=XMLParser.END_TAG && token!=XMLParser.END_DOCUMENT);
      
    }

    if (token == XMLParser.COMMENT) 
    {

      param = xmlp.getText();

      // filter out the tag information
      int paramIndex = param.indexOf(paramTag);

      // A comment without the tag is returned whole, as untrimmed raw text.
      if (paramIndex >= 0) {
        param = param.substring(paramIndex + paramTag.length()).trim();
      }

      // ignore additional comments or text
      do {         
        // Only the first comment is used; later comments and text before the next tag are dropped.
        token = xmlp.nextToken();
        
      } while ((token == XMLParser.COMMENT || token == XMLParser.TEXT) 
          && token!=XMLParser.END_DOCUMENT);

    }
    return param;
  }
}
