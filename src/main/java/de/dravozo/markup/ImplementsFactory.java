package de.dravozo.markup;

import de.dravozo.extra.CapabilitiesOfVersion;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

/**
 * Reads capability flags from the protocol 1.1 attribute names, where the values are "supported"
 * or "notSupported".
 */
public class ImplementsFactory {

  // protocol version 1.1
  
  /** the attribute name for Protocol */
  protected static final String CAPABILITIES_ATTRIBUTE_PROTOCOL_SLAPV1_1 = "protocol";

  /** the attribute name for ObjectInfoCmd */
  protected static final String CAPABILITIES_ATTRIBUTE_OBJECTINFOCMD_SLAPV1_1 = "objectInfoCmd";

  /** the attribute name for InterfaceCmd */
  protected static final String CAPABILITIES_ATTRIBUTE_INTERFACECMD_SLAPV1_1 = "interfaceCmd";

  /** the attribute name for AuthCmd */
  protected static final String CAPABILITIES_ATTRIBUTE_AUTHCMD_SLAPV1_1 = "authCmd";

  /** the attribute name for HeartbeatCmd */
  protected static final String CAPABILITIES_ATTRIBUTE_HEARTBEATCMD_SLAPV1_1 = "heartbeatCmd";

  /** the attribute name for TimeStampingDat */
  protected static final String CAPABILITIES_ATTRIBUTE_TIMESTAMPINGDAT_SLAPV1_1 = "timeStampingDat";

  /** the attribute value for supported */
  protected static final String CAPABILITIES_ATTRIBUTE_VALUE_SUPPORTED_SLAPV1_1 = "supported";

  /** the attribute value for not supported */
  protected static final String CAPABILITIES_ATTRIBUTE_VALUE_NOTSUPPORTED_SLAPV1_1 = "notSupported";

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
  public static final CapabilitiesOfVersion createImplements(XMLParser xmlp) throws IllegalArgumentException,
      XMLParserException {

    if (xmlp == null) {
      throw new IllegalArgumentException("The parameter xmlp must not be null!");
    }

    int protocolVersionMajor = 0;
    int protocolVersionMinor = 0;
    
    // retrieve support flags, a missing attribute counts as not supported
    boolean interfaceCmdSupported = 
      (checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_INTERFACECMD_SLAPV1_1) ||
       checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_OBJECTINFOCMD_SLAPV1_1));
    
    boolean authCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_AUTHCMD_SLAPV1_1);
    boolean timeStampingDatSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_TIMESTAMPINGDAT_SLAPV1_1);
    boolean heartbeatCmdSupported = checkSupported(xmlp, CAPABILITIES_ATTRIBUTE_HEARTBEATCMD_SLAPV1_1);

    String protocol = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_PROTOCOL_SLAPV1_1);

    if ((protocol != null) && (protocol.length() > 0)) {
            
      // The version is split at the first dot, so "1.1" gives major 1 and minor 1, and "1.2.3"
      // fails on parsing "2.3".
      int posDot = protocol.indexOf(".");     
      
      // A leading dot such as ".5" or no dot at all is rejected; posDot 0 would leave an empty
      // major part.
      if (posDot > 0) {
        
        // Integer.parseInt throws NumberFormatException, an IllegalArgumentException subclass, for
        // text such as "a.1" or an empty minor part in "1.".
        protocolVersionMajor = Integer.parseInt(protocol.substring(0, posDot));
        protocolVersionMinor = Integer.parseInt(protocol.substring(posDot + 1));
        
        return new CapabilitiesOfVersion(protocolVersionMajor, protocolVersionMinor,
            interfaceCmdSupported, authCmdSupported, timeStampingDatSupported,
            heartbeatCmdSupported);
      } else {
        throw new IllegalArgumentException("Illegal protocol version information in protocol attribute: "+protocol);
      }
    } else {
      throw new IllegalArgumentException("Mandatory attribute protocol is missing");
    }
   
  }

  /**
   * Utility method for checking if a certain attribute contains the value 'supported'.
   * @param xmlp  The xml markup to be examined.
   * @param forAttribute The attribute name to be chacked.
   * @return <b>true</b> if the checked attribute has value 'supported', <b>false</b> if
   *         the attribute does not exist or has any other value.
   * @throws XMLParserException parsing problem
   */
  private static final boolean checkSupported(XMLParser xmlp,
      String forAttribute) throws XMLParserException {
    String supported = xmlp.getAttribute(forAttribute);
    // Any value other than exactly "supported", including "notSupported" or a missing attribute,
    // counts as false.
    return ((supported != null) && (supported.equals(CAPABILITIES_ATTRIBUTE_VALUE_SUPPORTED_SLAPV1_1)));
  }
}
