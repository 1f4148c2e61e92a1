package de.dravozo.discovery.impl;

import de.dravozo.discovery.ServiceDescription;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 * Helper class for creation of ServiceDescription instances.
 *
 */
public class ServiceDescriptionFactory {

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_ID = "id";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_STATUS = "status";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_STATUS_OFFLINE = "offline";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_STATUS_UNAVAILABLE = "unavailable";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_STATUS_ACTIVE = "active";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_SERVICE = "service";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_REMOTE_MANAGEMENT_PORT_DEPRECATED = "remoteManagementPort";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_REMOTE_MANAGEMENT_ADDRESS = "remoteManagementAddress";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_VERSION = "version";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_URL_DEPRECATED = "url";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_ADDRESS = "address";

  /**
   * Discovery XML attribute constant.
   */
  public static final String DISCO_ATTR_DESCRIPTION = "description";

  /**
   * Discovery XML element constant.
   */
  public static final String DISCO_ELEM_SLAPSERVER_DEPRECATED        = "SlapServer";

  /**
   * Discovery XML element constant.
   */
  public static final String DISCO_ELEM_SLAPSERVICE_DEPRECATED       = "SlapService";

  /**
   * Discovery XML element constant.
   */
  public static final String DISCO_ELEM_SERVICEBEACON = "ServiceBeacon";

  /**
   * Overload for records without a scope; it passes -1 as the scopeId.
   */
  public static ServiceDescription createServiceRecord(XMLParser xmlp) throws IllegalArgumentException, IOException, XMLParserException {
    return ServiceDescriptionFactory.createServiceRecord(xmlp, -1);
  }

  /**
   * Creates a ServiceDescription instance from XML input stream wrapped in the XML parser xmlp.
   * The XML parser is expected to have the current element definition <I>SlapServer</I>,
   * <I>SlapService</I> or <I>ServiceBeacon</I>. The parser is filled with the input stream like this:
   * <PRE>
   * <SlapServer>, <SlapService> or <ServiceBeacon> expected ...
   * </SlapServer>, </SlapService> or </ServiceBeacon> expected <= at this point the method returns.
   * </PRE>
   *
   * @param xmlp is an instance of the XML parser with the current element definition <I>SlapServer</I>,
   * <I>SlapService</I> or <I>ServiceBeacon</I>
   *
   * @param scopeId is the numeric scopeId of this Service or -1 if there is none.
   *
   * @return an instance of the ServiceDescription using the element attributes.
   */
  public static ServiceDescription createServiceRecord(XMLParser xmlp, int scopeId) throws IllegalArgumentException, IOException, XMLParserException {
    if (xmlp == null) {
      throw new IllegalArgumentException("The parameter xmlp must not be null!");
    }
    // Check parser status.
    if(
      !xmlp.isStartTagEventAndNameEquals(ServiceDescriptionFactory.DISCO_ELEM_SLAPSERVICE_DEPRECATED) &&
      !xmlp.isStartTagEventAndNameEquals(ServiceDescriptionFactory.DISCO_ELEM_SERVICEBEACON) &&
      !xmlp.isStartTagEventAndNameEquals(ServiceDescriptionFactory.DISCO_ELEM_SLAPSERVER_DEPRECATED)
    ) {
      throw new IllegalArgumentException("Invalid starting tag, expected: <" + ServiceDescriptionFactory.DISCO_ELEM_SLAPSERVER_DEPRECATED + "> or <" + ServiceDescriptionFactory.DISCO_ELEM_SLAPSERVICE_DEPRECATED + ">.");
    }
    // The name is kept so the closing tag can be matched against whichever of the three start
    // elements opened the record.
    String startElem = xmlp.getName();
    // Read attributes.
    String address = xmlp.getAttribute(ServiceDescriptionFactory.DISCO_ATTR_ADDRESS);
    // The newer "address" attribute wins; "url" is read only when "address" is absent.
    if (address == null) {
      // Use old identifier fo backward compatibility.
      address = xmlp.getAttribute(ServiceDescriptionFactory.DISCO_ATTR_URL_DEPRECATED);
    }
    // A missing address, or one shorter than 10 characters, is rejected.
    if ((address == null) || (address.length() < 10)) {
      throw new IllegalArgumentException("Invalid or no data for attribute:" + ServiceDescriptionFactory.DISCO_ATTR_URL_DEPRECATED);
    }
    // Description
    String description = xmlp.getAttribute(ServiceDescriptionFactory.DISCO_ATTR_DESCRIPTION);
    if (description == null) {
      description = "";
    }
    // Impl. name
    String impl = xmlp.getAttribute(ServiceDescriptionFactory.DISCO_ATTR_SERVICE);
    if (impl == null) {
      impl = "";
    }
    // Status
    String stat = xmlp.getAttribute(ServiceDescriptionFactory.DISCO_ATTR_STATUS);
    // Status mapping: missing or "active" gives 1, "unavailable" gives 2, "offline" gives 0. Any
    // other value throws.
    int status = ServiceDescription.STATUS_ACTIVE;
    if (stat == null) {
      status = ServiceDescription.STATUS_ACTIVE;
    }
    else {
      if (stat.equals(ServiceDescriptionFactory.DISCO_ATTR_STATUS_ACTIVE)) {
        status = ServiceDescription.STATUS_ACTIVE;
      }
      else if (stat.equals(ServiceDescriptionFactory.DISCO_ATTR_STATUS_UNAVAILABLE)) {
        status = ServiceDescription.STATUS_UNAVAILABLE;
      }
      else if (stat.equals(ServiceDescriptionFactory.DISCO_ATTR_STATUS_OFFLINE)) {
        status = ServiceDescription.STATUS_OFFLINE;
      }
      else {
        throw new IllegalArgumentException("Invalid argument for status attribute: " + stat);
      }
    }
    // remotemanagement port
    // First I prefere the deprecated port option.
    String remoteManagementAddress = xmlp.getAttribute(ServiceDescriptionFactory.DISCO_ATTR_REMOTE_MANAGEMENT_ADDRESS);
    String port = xmlp.getAttribute(ServiceDescriptionFactory.DISCO_ATTR_REMOTE_MANAGEMENT_PORT_DEPRECATED);
    if (port != null) {
      remoteManagementAddress = address.substring(0,address.lastIndexOf(":")) + ":" + port;
    }
    // ID
    String id = xmlp.getAttribute(ServiceDescriptionFactory.DISCO_ATTR_ID);
    if (id == null) {
      id = "";
    }
    // Version
    int versionMajor = 1;
    int versionMinor = 0;
    String version = xmlp.getAttribute(ServiceDescriptionFactory.DISCO_ATTR_VERSION);
    // A version shorter than three characters keeps the default 1.0. "2.3" gives major 2 and minor
    // 3. A missing dot or a non-numeric part throws IllegalArgumentException.
    if ((version != null) && (version.length() >= 3)) {
      // Get major and minor.
      try {
        versionMajor = Integer.parseInt(version.substring(0, version.indexOf('.')));
        versionMinor = Integer.parseInt(version.substring(version.indexOf('.') + 1));
      }
      catch (Exception ex) {
        throw new IllegalArgumentException("Invalid argument in version attribute: " + version);
      }
    }
    // Goto closing of starting tag.
    xmlp.next();
    // Closing tag of the starting element is expected
    if ((!xmlp.isEndTagEvent()) || (!xmlp.getName().equals(startElem))) {
      // The record must be an empty element: the single next() has to land directly on the
      // matching end tag.
      throw new XMLParserException("Expected: Closing " + startElem + " element.");
    }
    // I have a valid service record.
    return new ServiceDescription(address, id, description, impl, status, versionMajor, versionMinor, remoteManagementAddress, scopeId);
  }
}
