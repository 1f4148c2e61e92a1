package de.dravozo.markup;

import de.dravozo.command.Status;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 * Parses <Status msg=...> holding exactly one empty child, Init, Dataloss, Alive or Bye.
 */
public class StatusFactory {

  /** status element name */
  protected static final String STATUS_ELEMENT = "Status";

  /** status element name */
  protected static final String STATUS_ELEMENT_CONNECTIONINIT = "Init";

  /** status element name */
  protected static final String STATUS_ELEMENT_DATALOSS = "Dataloss";

  /** status element name */
  protected static final String STATUS_ELEMENT_ALIVE = "Alive";

  /** status element name */
  protected static final String STATUS_ELEMENT_BYE = "Bye";

  /** status attribute name */
  protected static final String STATUS_ATTRIBUTE_MSG = "msg";

  /**
   * Method to create a Status object using a XMLParser object.
   * 
   * @param xmlp
   *            The {@link XMLParser} object used for creation of the
   *            {@link Status} object.
   * @return The created object.
   * @throws XMLParserException
   *             Forwarded from XML Parser.
   * @throws IOException
   *             Forwarded from XML Parser.
   * @throws IllegalArgumentException
   *             Is thrown if illegal XML is passed.
   */
  public static final Status createStatus(XMLParser xmlp) 
          throws IllegalArgumentException,
              XMLParserException, IOException {

    if (xmlp == null) {
      throw new IllegalArgumentException("The parameter xmlp must not be null!");
    }

    if (xmlp.isStartTagEventAndNameEquals(STATUS_ELEMENT)) {
      
      // valid status element start tag
      // parse markup properties
          
      // variable to store attribute msg 
      String msg = xmlp.getAttribute(STATUS_ATTRIBUTE_MSG);

      // Codes are Init 1, Dataloss 2, Alive 3 and Bye 4.
      String statusName;
      int status;
      
      // msg is read before this call because the parser leaves the Status start tag here; it stays
      // null when the attribute is absent.
      xmlp.nextTag();
      
      if(xmlp.isStartTagEvent()) {
        
        statusName = xmlp.getName();
        
        if (statusName.equals(STATUS_ELEMENT_CONNECTIONINIT)) {
          // process connection intialization
          status = Status.INIT;          
        } else 
        if (statusName.equals(STATUS_ELEMENT_DATALOSS)) {
          // process dataloss message
          status = Status.DATALOSS;          
        } else
        if (statusName.equals(STATUS_ELEMENT_ALIVE)) {
          // process alive message
          status = Status.ALIVE;          
        } else
        if (statusName.equals(STATUS_ELEMENT_BYE)) {
          // process bye message
          status = Status.BYE;          
        } else {
          throw new IllegalArgumentException("Unknown <" + STATUS_ELEMENT + "> value/element name");
        }
        
        xmlp.nextTag();
        // The child must be empty; this accepts any end tag, not only the child's name.
        if(!xmlp.isEndTagEvent())
        	throw new IllegalArgumentException("Closing <" + statusName + "> element expected");
        
        // Any extra sibling after the child fails this check.
        xmlp.nextTag();
        if(!xmlp.isEndTagEventAndNameEquals(STATUS_ELEMENT))
        	throw new IllegalArgumentException("Closing <" + STATUS_ELEMENT + "> element expected");
                 
        return new Status(status, msg);
      
      } else {
        throw new IllegalArgumentException("Opening concrete status element-tag expected");
      }
    } else {
      throw new IllegalArgumentException("Opening element-tag <" + STATUS_ELEMENT+ "> expected");
    }
  }
}
