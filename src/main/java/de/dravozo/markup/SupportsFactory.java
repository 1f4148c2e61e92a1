package de.dravozo.markup;

import de.dravozo.extra.CapabilitiesOfVersion;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

/**
 * Same result as ImplementsFactory but for the newer attribute names, whose values are "true" or
 * "false".
 */
public class SupportsFactory {

  /** the attribute name for Protocol (protocol) */
  protected static final String CAPABILITIES_ATTRIBUTE_PROTOCOL = "protocol";

  /** the attribute name for Interface (interface) */
  protected static final String CAPABILITIES_ATTRIBUTE_INTERFACE = "interface";

  /** the attribute name for Authenticate (authenticate) */
  protected static final String CAPABILITIES_ATTRIBUTE_AUTHENTICATE = "authenticate";

  /** the attribute name for Heartbeat (heartbeat) */
  protected static final String CAPABILITIES_ATTRIBUTE_HEARTBEAT = "heartbeat";

  /** the attribute name for DatTimeStamp (datTimeStamp) */
  protected static final String CAPABILITIES_ATTRIBUTE_DATTIMESTAMP = "datTimeStamp";

  /** the attribute value for supported (true) */
  protected static final String CAPABILITIES_ATTRIBUTE_VALUE_TRUE = "true";

  /** the attribute value for not supported (false) */
  protected static final String CAPABILITIES_ATTRIBUTE_VALUE_FALSE = "false";

  /**
   * Method to create a CapabilitiesOfVersion object using a XMLParser object.
   * The new CapabilitiesOfVersion represents the version information found in
   * the current xml parser element.
   * 
   * @param xmlp
   *            The {@link XMLParser} object used for creation of the
   *            {@link CapabilitiesOfVersion} object.
   * @throws XMLParserException
   *             forwarded from XML Parser.
   * @throws IllegalArgumentException
   *             is thrown if illegal XML is passed.
   */
  public static final CapabilitiesOfVersion createSupports(XMLParser xmlp) throws IllegalArgumentException,
      XMLParserException {

    if (xmlp == null) {
      throw new IllegalArgumentException("The parameter xmlp must not be null!");
    }

    int protocolVersionMajor = 0;
    int protocolVersionMinor = 0;
    
    // retrieve support flags
    boolean interfaceCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_INTERFACE);
    boolean authCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_AUTHENTICATE);
    boolean timeStampingDatSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_DATTIMESTAMP);
    boolean heartbeatCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_HEARTBEAT);

    String protocol = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_PROTOCOL);

    // A missing or empty protocol attribute is rejected; "2.0" gives major 2 and minor 0.
    if ((protocol != null) && (protocol.length() > 0)) {

      int posDot = protocol.indexOf(".");

      if (posDot > 0) {

        // Non-numeric parts throw NumberFormatException, an IllegalArgumentException subclass, so
        // callers see the declared exception type.
        protocolVersionMajor = Integer.parseInt(protocol.substring(0, posDot));
        protocolVersionMinor = Integer.parseInt(protocol.substring(posDot + 1));

        return new CapabilitiesOfVersion(protocolVersionMajor, protocolVersionMinor,
            interfaceCmdSupported, authCmdSupported, timeStampingDatSupported,
            heartbeatCmdSupported);
      } else {
        throw new IllegalArgumentException("Illegal protocol version information in protocol attribute: "+protocol);
      }
    } else {
      throw new IllegalArgumentException("Mandatory attribute 'protocol' is missing");
    }

  }

  /**
   * Utility method for checking if a certain attribute contains the value 'true'.
   * @param xmlp  The xml markup to be examined.
   * @param forAttribute The attribute name to be chacked.
   * @return <b>true</b> if the checked attribute has value 'true', <b>false</b> if
   *         the attribute does not exist or has any other value.
   * @throws XMLParserException parsing problem
   */
  private static final boolean checkSupported(XMLParser xmlp,
      String forAttribute) throws XMLParserException {
    String supported = xmlp.getAttribute(forAttribute);
    // Only the exact string "true" counts; "TRUE", "1" or a missing attribute give false.
    return ((supported != null) && (supported.equals(CAPABILITIES_ATTRIBUTE_VALUE_TRUE)));
  }
}
