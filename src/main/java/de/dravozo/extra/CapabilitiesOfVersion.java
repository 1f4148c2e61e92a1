package de.dravozo.extra;

/**
 * Immutable value for one protocol version and its optional command flags. All fields are final
 * and set only in the constructor.
 */
public final class CapabilitiesOfVersion {

  /**
   * Availability of the heartbeat command.
   */
  private final boolean heartbeatCmdSupported;

  /**
   * Availability of the auth command.
   */
  private final boolean authCmdSupported;

  /**
   * Availability of the interface info command.
   */
  private final boolean interfaceCmdSupported;

  /**
   * Availability of the timestamping in dat replies.
   */
  private final boolean timeStampingDatSupported;

  /**
   * Minor protocol version suppoted by this instance.
   */
  private final int protocolVersionMinor;
  
  /**
   * Major protocol version suppoted by this instance.
   */
  private final int protocolVersionMajor;


  /**
   * Generate a new instance including all relevatnt information.
   *
   * @param protocolVersionMajor is the major DRAVOZO protocol version supported.
   * @param protocolVersionMinor is the minor DRAVOZO protocol version supported.
   * @param interfaceCmdSupported is the availability of the interface info command in a connection.
   * @param authCmdSupported is the availability of auth command in a connection.
   * @param timeStampingDatSupported is the availability of the timestamping in dat replies.
   * @param heartbeatCmdSupported is the availability of the heartbeat in a connection.
   */
  public CapabilitiesOfVersion(
    int protocolVersionMajor,
    int protocolVersionMinor,
    boolean interfaceCmdSupported,
    boolean authCmdSupported,
    boolean timeStampingDatSupported,
    boolean heartbeatCmdSupported) {
    // The parameter order is major, minor, interface, auth, timestamping, heartbeat. Swapped
    // boolean arguments still compile, so callers must keep this order.
    this.protocolVersionMajor = protocolVersionMajor;
    this.protocolVersionMinor = protocolVersionMinor;
    this.interfaceCmdSupported = interfaceCmdSupported;
    this.authCmdSupported = authCmdSupported;
    this.timeStampingDatSupported = timeStampingDatSupported;
    this.heartbeatCmdSupported = heartbeatCmdSupported;
  }

  /**
   * @return the major protocol version.
   */
  public int getProtocolVersionMajor() {
    return this.protocolVersionMajor;
  }

  /**
   * @return the minor protocol version.
   */
  public int getProtocolVersionMinor() {
    return this.protocolVersionMinor;
  }
  
  /**
   * @return true if auth command supported.
   */
  public boolean isAuthCmdSupported() {
    return this.authCmdSupported;
  }
  
  /**
   * @return true if heartbeat command supported.
   */
  public boolean isHeartbeatCmdSupported() {
    return this.heartbeatCmdSupported;
  }
  
  /**
   * @return true if interface info command supported.
   */
  public boolean isInterfaceCmdSupported() {
    return this.interfaceCmdSupported;
  }

  /**
   * @return true if timestamping in dat replies supported.
   */
  public boolean isTimeStampingDatSupported() {
    return this.timeStampingDatSupported;
  }
  
  @Override
  public String toString() {
    // Produces e.g. "[Supports: protocol=1.2, interface=true, auth=false, heartbeat=true]".
    StringBuffer buff = new StringBuffer();
    buff.append("[Supports: ");
    buff.append("protocol=").append(this.protocolVersionMajor).append(".").append(this.protocolVersionMinor);
    buff.append(", interface=").append(this.isInterfaceCmdSupported());
    buff.append(", auth=").append(this.isAuthCmdSupported());
    buff.append(", heartbeat=").append(this.isHeartbeatCmdSupported());
    buff.append("]");
    return buff.toString();
  }
}
