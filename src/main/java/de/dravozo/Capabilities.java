package de.dravozo;

import de.dravozo.extra.CapabilitiesOfVersion;

import java.util.Vector;

/**
 * Client-side view of what the server announced; the protocol options are looked up per protocol
 * major version, and the accessors here only ever ask for major version 1.
 */
public class Capabilities {
    /**
     * Option ids are not contiguous (1 is absent); isProtocolOptionSupported rejects any value
     * other than these four with IllegalArgumentException.
     */
    public static final int OPTION_AUTHENTICATE_CMD = 0;
    public static final int OPTION_HEARTBEAT_CMD = 2;
    public static final int OPTION_INTERFACE_CMD = 3;
    public static final int OPTION_DAT_TIMESTAMP = 4;
    private Vector<CapabilitiesOfVersion> serverCapabilityElements = null;
    private final String description;
    private String serviceName;
    private String serviceId;
    private int serviceMajorVersion;
    private int serviceMinorVersion;
    private int remoteManagementPort;
    private String remoteManagementAddress;

    /**
     * Constructs the client-side capabilities object out of the received entries from the server. 
     */
    public Capabilities(String description, Vector<CapabilitiesOfVersion> serverCapabilityElements) {
        this.description = description;
        // A null list is replaced by an empty one, so lookups never need a null check on the list
        // itself, but they then find no version entry.
        if (serverCapabilityElements == null) {
            this.serverCapabilityElements = new Vector<CapabilitiesOfVersion>();
        } else {
            this.serverCapabilityElements = serverCapabilityElements;
        }
    }

    /**
     * Remote management address variant; the port stays 0 because it is not assigned here.
     */
    public Capabilities(Vector<CapabilitiesOfVersion> serverCapabilityElements, 
            String serviceId, String description, String serviceName,
            int serviceVersionMajor, int serviceVersionMinor, String remoteManagementAddress) {
        this.description = description;
        this.serviceMajorVersion = serviceVersionMajor;
        this.serviceMinorVersion = serviceVersionMinor;
        this.serviceName = serviceName;
        this.serviceId = serviceId;
        this.remoteManagementAddress = remoteManagementAddress;
        if (serverCapabilityElements == null) {
            this.serverCapabilityElements = new Vector<CapabilitiesOfVersion>();
        } else {
            this.serverCapabilityElements = serverCapabilityElements;
        }
    }

    /**
     * Remote management port variant; the address is explicitly null, so only one of address or
     * port is ever set by a constructor.
     */
    public Capabilities(Vector<CapabilitiesOfVersion> serverCapabilityElements, 
            String serviceId, String description, String serviceName,
            int serviceVersionMajor, int serviceVersionMinor, int remoteManagementPort) {
        this.description = description;
        this.serviceMajorVersion = serviceVersionMajor;
        this.serviceMinorVersion = serviceVersionMinor;
        this.serviceName = serviceName;
        this.serviceId = serviceId;
        this.remoteManagementPort =remoteManagementPort;
        this.remoteManagementAddress = null;
        if (serverCapabilityElements == null) {
            this.serverCapabilityElements = new Vector<CapabilitiesOfVersion>();
        } else {
            this.serverCapabilityElements = serverCapabilityElements;
        }
    }

    
    /**
     * Get the description.
     * 
     * @return The description, may be null.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Get the service id.
     * 
     * @return The id, empty if not set.
     */
    public String getId() {
        if (serviceId == null) {
            return "";
        }
        return serviceId;
    }

    /**
     * Returns the first entry whose major version matches, or null when none does; nothing here
     * throws IllegalArgumentException despite the declaration.
     */
    private CapabilitiesOfVersion getProtocolVersionCapabilities(int majorVersion) throws IllegalArgumentException {
        //get the desired protocol version
        for (int cnt = 0; cnt<this.serverCapabilityElements.size(); cnt++) {
            CapabilitiesOfVersion data = serverCapabilityElements.elementAt(cnt);
            if (data.getProtocolVersionMajor()==majorVersion) {
                //found it.
                return data;
            }
        }

        //not found.
        return null;
    }


    /**
     * Get the supported major version of the DRAVOZO protocol.
     * 
     * @return Major version.
     */
    public int getProtocolMajorVersion() {
        // With no version 1 entry (for example an empty capability list) data is null and this
        // call throws NullPointerException.
        CapabilitiesOfVersion data = getProtocolVersionCapabilities(1);
        return data.getProtocolVersionMajor();
    }

    /**
     * Get the supported minor version of the DRAVOZO protocol.
     * 
     * @return Minor version.
     */
    public int getProtocolMinorVersion() {
        // Same lookup as the major version getter, with the same NullPointerException when no
        // version 1 entry exists.
        CapabilitiesOfVersion data = getProtocolVersionCapabilities(1);
        return data.getProtocolVersionMinor();
    }

    /**
     * Get the major version of the service.
     * 
     * @return Major version.
     */
    public int getServiceMajorVersion() {
        return this.serviceMajorVersion;
    }

    /**
     * Get the minor version of the service.
     * 
     * @return Minor version.
     */
    public int getServiceMinorVersion() {
        return this.serviceMinorVersion;
    }

    /**
     * Get the name of the service.
     * 
     * @return The name, empty if not set.
     */
    public String getServiceName() {
        if (serviceName == null) {
            return "";
        }
        return serviceName;
    }

    /**
     * Check if an protocol option is supported. Note: this is only valid for detecting protocol 1.x capabilities.
     * 
     * @param option The Id of the protocol option. Use the constants OPTION_*
     * 
     * @return True if the option is supported, false otherwise.
     * @throws IllegalArgumentException
     */
    public boolean isProtocolOptionSupported(int option) throws IllegalArgumentException {
        // The lookup result is used unchecked, so with no version 1 entry any option, valid or
        // not, ends in NullPointerException before the default branch is reached.
        CapabilitiesOfVersion data = getProtocolVersionCapabilities(1);
        switch (option) {
            case OPTION_AUTHENTICATE_CMD:
                return data.isAuthCmdSupported();
            case OPTION_HEARTBEAT_CMD:
                return data.isHeartbeatCmdSupported();
            case OPTION_INTERFACE_CMD:
                return data.isInterfaceCmdSupported();
            case OPTION_DAT_TIMESTAMP:
                return data.isTimeStampingDatSupported();
            default:
                throw new IllegalArgumentException("Illegal option value.");
        }
    }
    /**
     * Print the capabilities as a String.
     */
    @Override
    public String toString() {
        // The id, protocol versions and remote management data are left out; only description,
        // name and service version are printed.
        StringBuffer buf = new StringBuffer(100);
        buf.append("[Capabilities: description="+getDescription()+", service:"+getServiceName()+", version="+
                        getServiceMajorVersion()+ "." + getServiceMinorVersion());
            buf.append("]");
        return buf.toString();
    }

    
}
