package de.dravozo.markup;

import de.dravozo.Capabilities;
import de.dravozo.extra.CapabilitiesOfVersion;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;
import java.util.Vector;

/**
 * Helper class for creation of Capabilities instances.
 *
 */
public class CapabilitiesFactory {

  /**
   * XML element implements in version 1.0 and 1.1.
   */
  public static final String CAPABILITIES_ELEM_IMPLEMENTS_SLAPV1_1           = "Implements";

  /**
   * XML element for root element for backward compatibility
   */
  protected static final String CAPABILITIES_ELEM_SERVERDATA_SLAPV1_1         = "ServerData";

  /**
   * XML identifier for backward compatibility.
   */
  protected static final String CAPABILITIES_ATTRIBUTE_DESC_SLAPV1_1          = "desc";

  /**
   * XML element supports.
   */
  public static final String CAPABILITIES_ELEM_SUPPORTS             = "Supports";

  /**
   * XML element capabilities.
   */
  public static final String CAPABILITIES_ELEM_CAPABILITIES                   = "Capabilities";

  /**
   * XML identifier.
   */
  protected static final String CAPABILITIES_ATTRIBUTE_DESCRIPTION            = "description";

  /**
   * XML identifier.
   */
  protected static final String CAPABILITIES_ATTRIBUTE_SERVICE                = "service";

  /**
   * XML identifier.
   */
  protected static final String CAPABILITIES_ATTRIBUTE_ID                     = "id";

  /**
   * XML identifier.
   */
  protected static final String CAPABILITIES_ATTRIBUTE_VERSION                = "version";

  /**
   * XML identifier.
   */
  protected static final String CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_PORT_DEPRECATED       = "remoteManagementPort";

  /**
   * XML identifier.
   */
  protected static final String CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_ADDRESS               = "remoteManagementAddress";

  /**
   * Creates a SERVERINFO LIST structure from XML input stream wrapped in the XML parser. The XML
   * parser is expected to have the current element definition <I>ServerData</I>. Backward compatability to Slap V1.1.
   * The parser is filled with the input stream like this:
   * <PRE>
   * <ServerData> expected
   *   <Implements> expected ...
   *   ...
   * </ServerData> expected <= at this point the method returns.
   * </PRE>
   * 
   * @param xmlp is an instance of the XML parser with the current element definition <I>ServerData</I>.
   *
   * @return an instance of the Capabilities using the element attributes and sub elements.
   *
   * @throws IllegalArgumentException if the parser is not in state Starting: <I>ServerData</I> as expected. Also if
   * the necessary data in this element is invalid.
   * @throws IOException is thrown if the input stream reports an error while reading the element.
   */
  public static final Capabilities createServerInfoList(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException {
    if (xmlp == null) {
      throw new IllegalArgumentException("The parameter xmlp must not be null!");
    }
    // Check parser status.
    if(xmlp.isStartTagEventAndNameEquals(CAPABILITIES_ELEM_SERVERDATA_SLAPV1_1)) {
      // OK, I have the needed SERVICE INFO record root element.
    }
    else {
      throw new IllegalArgumentException("Opening tag for <" + CAPABILITIES_ELEM_SERVERDATA_SLAPV1_1 + "> expected. Position: " + xmlp.getPositionDescription());
    }
    // => create new ServerInfo element.
    // Read attributes.
    // 1. description
    String description = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_DESC_SLAPV1_1);
    // 2. service
    String serviceName = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_SERVICE);
    if (serviceName == null) {
      serviceName = "";
    }
    // 3. remote management port
    int remoteManagementPort = 0;
    // Old-style port. A value that does not parse leaves 0, which means no port is available.
    String port = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_PORT_DEPRECATED);
    if (port != null) {
      try {
        remoteManagementPort = Integer.parseInt(port);
      } catch (NumberFormatException nfe) {
        // Default is 0 <=> no port available.
      }
    }
    // 4. version
    int serviceVersionMajor = 1;
    int serviceVersionMinor = 0;
    String version = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_VERSION);
    // Unlike the service record parser, there is no length check here. "2.3" gives 2 and 3, while
    // "2" throws because indexOf returns -1 and substring fails.
    if (version != null) {
      // Get major and minor.
      try {
        serviceVersionMajor = Integer.parseInt(version.substring(0, version.indexOf('.')));
        serviceVersionMinor = Integer.parseInt(version.substring(version.indexOf('.') + 1));
      }
      catch (Exception ex) {
        throw new IllegalArgumentException("Invalid argument in version attribute: " + version);
      }
    }
    // Next element.
    int implementsCnt = 0;
    // Collect the sub elements <Implements>
    Vector<CapabilitiesOfVersion> serverInfoElements = new Vector<CapabilitiesOfVersion>();
    // Moves to the first child tag.
    xmlp.nextTag();
    // The loop accepts both start and end Implements tags so it can step past each child's closing
    // tag. It stops at the first tag that is not Implements, which must be the ServerData end tag.
    while (xmlp.isStartTagEventAndNameEquals(CAPABILITIES_ELEM_IMPLEMENTS_SLAPV1_1) || xmlp.isEndTagEventAndNameEquals(CAPABILITIES_ELEM_IMPLEMENTS_SLAPV1_1)) {
      // <Implements> ...
      if (xmlp.isStartTagEventAndNameEquals(CAPABILITIES_ELEM_IMPLEMENTS_SLAPV1_1)) {
        serverInfoElements.addElement(ImplementsFactory.createImplements(xmlp));
        implementsCnt++;
      }
      // Next
      xmlp.nextTag();
    }
    // At least one <Implements> elem needed.
    if (implementsCnt == 0) {
      // A ServerData element with no Implements children is rejected.
      throw new IllegalArgumentException("At least one <Implements> element expected. Position: " + xmlp.getPositionDescription());
    }
    else {
      // OK, at least one <Implements> found, check closing tag for the given root element.
      if (xmlp.isEndTagEventAndNameEquals(CAPABILITIES_ELEM_SERVERDATA_SLAPV1_1)) {
        // The id is null because the old ServerData format carries no id attribute.
        return new Capabilities(
          serverInfoElements,
          null,
          description,
          serviceName,
          serviceVersionMajor, 
          serviceVersionMinor,
          remoteManagementPort
        );
      }
      else {
        throw new IllegalArgumentException("Closing tag for <" + CAPABILITIES_ELEM_SERVERDATA_SLAPV1_1 + "> expected. Position: " + xmlp.getPositionDescription());
      }
    }
  }

  /**
   * Creates a CAPABILITIES structure from XML input stream wrapped in the XML parser xmlp. The XML
   * parser is expected to have the current element definition <I>Capabilities</I>. The
   * parser is filled with the input stream like this:
   * <PRE>
   * <Capabilities> expected
   *     <Supports> expected ...
   *     ...
   * </Capabilities> expected <= at this point the method returns.
   * </PRE>
   *
   * @param xmlp is an instance of the XML parser with the current element definition <I>Capabilities</I>.
   *
   * @return an instance of the Capabilities using the element attributes and sub elements.
   *
   * @throws IllegalArgumentException if the parser is not in state Starting: <I>Capabilities</I> as
   * expected. Also if the necessary data in this element is invalid.
   * @throws IOException is thrown if the input stream reports an error while reading the element.
   */
  public static final Capabilities createCapabilities(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException {
    if (xmlp == null) {
      throw new IllegalArgumentException("The parameter xmlp must not be null!");
    }
    // Check parser status.
    if(xmlp.isStartTagEventAndNameEquals(CapabilitiesFactory.CAPABILITIES_ELEM_CAPABILITIES)) {
      // Skip.
    }
    else {
      throw new IllegalArgumentException("Opening tag for <" + CapabilitiesFactory.CAPABILITIES_ELEM_CAPABILITIES + "> expected");
    }
    // => create new ServerInfo element.
    // Read attributes.
    // 1. description
    String description = xmlp.getAttribute(CapabilitiesFactory.CAPABILITIES_ATTRIBUTE_DESCRIPTION);
    // 2. service
    String serviceName = xmlp.getAttribute(CapabilitiesFactory.CAPABILITIES_ATTRIBUTE_SERVICE);
    if (serviceName == null) {
      serviceName = "";
    }
    // 3. id
    String id = xmlp.getAttribute(CapabilitiesFactory.CAPABILITIES_ATTRIBUTE_ID);
    // 4. remote management address (new IP/hostname style)
    int remoteManagementPort = 0;
    String remoteManagementAddress = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_ADDRESS);
    if (remoteManagementAddress != null) {
      try {
        remoteManagementPort = Integer.parseInt(remoteManagementAddress.substring(remoteManagementAddress.lastIndexOf(":") + 1,  remoteManagementAddress.length()));
      } catch (NumberFormatException nfe) {
        // Default is 0 <=> no port available.
      }
    }
    // 5. remote management port (old style - THIS STYLE OVERWRITES THE IP/HOSTNAME STYLE!)
    String port = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_REMOTEMAMAGEMENT_PORT_DEPRECATED);
    // When present and numeric, the deprecated port replaces the port parsed above.
    // remoteManagementAddress itself stays unchanged.
    if (port != null) {
      try {
        remoteManagementPort = Integer.parseInt(port);
      } catch (NumberFormatException nfe) {
        // Default is 0 <=> no port available.
      }
    }
    // 6. version
    int serviceVersionMajor = 1;
    int serviceVersionMinor = 0;
    String version = xmlp.getAttribute(CAPABILITIES_ATTRIBUTE_VERSION);
    // "2.3" gives 2 and 3. A value without a dot or with non-numeric parts throws.
    if (version != null) {
      // Get major and minor.
      try {
        serviceVersionMajor = Integer.parseInt(version.substring(0, version.indexOf('.')));
        serviceVersionMinor = Integer.parseInt(version.substring(version.indexOf('.') + 1));
      }
      catch (Exception ex) {
        throw new IllegalArgumentException("Invalid argument in version attribute: " + version);
      }
    }
    // Next element.
    int supportsCnt = 0;
    // Collect the sub elements <Supports>
    Vector<CapabilitiesOfVersion> serverInfoElements = new Vector<CapabilitiesOfVersion>();
    // Moves to the first child tag.
    xmlp.nextTag();
    // Steps over both start and end Supports tags. It stops at the first other tag, which must be
    // the Capabilities end tag.
    while (xmlp.isStartTagEventAndNameEquals(CapabilitiesFactory.CAPABILITIES_ELEM_SUPPORTS) || xmlp.isEndTagEventAndNameEquals(CapabilitiesFactory.CAPABILITIES_ELEM_SUPPORTS)) {
      // <Supports> ...
      if (xmlp.isStartTagEventAndNameEquals(CapabilitiesFactory.CAPABILITIES_ELEM_SUPPORTS)) {
        serverInfoElements.addElement(SupportsFactory.createSupports(xmlp));
        supportsCnt++;
      }
      // Next
      xmlp.nextTag();
    }
    // At least one <Supports> elem needed.
    if (supportsCnt == 0) {
      // A Capabilities element with no Supports children is rejected.
      throw new IllegalArgumentException("At least one <Supports> element expected");
    }
    else {
      // OK, at least one <Supports> found, check closing tag for the root element : <Capabilities>
      if (xmlp.isEndTagEventAndNameEquals(CapabilitiesFactory.CAPABILITIES_ELEM_CAPABILITIES)) {
        // Check if I have to store the old port or the the IP style.
        if (remoteManagementAddress != null && port == null) {
          // If only an address attribute was given, the address form is stored and the port value
          // computed above is not passed on.
          return new Capabilities(
            serverInfoElements,
            id,
            description,
            serviceName,
            serviceVersionMajor, 
            serviceVersionMinor,
            remoteManagementAddress
          );
        }
        else {
          // Port form. The port is 0 when no usable port was found.
          return new Capabilities(	
            serverInfoElements,
            id,
            description,
            serviceName,
            serviceVersionMajor, 
            serviceVersionMinor,
            remoteManagementPort
  		    );
        }
      }
      else {
        throw new IllegalArgumentException("Closing tag for <" + CapabilitiesFactory.CAPABILITIES_ELEM_CAPABILITIES + "> expected");
      }
    }
  }
}
