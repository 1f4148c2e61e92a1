package de.dravozo.discovery;

import de.dravozo.transport.TransportConnector;
import de.dravozo.transport.TransportManager;

import java.io.IOException;

/**
 * Class representing a service discovery manager.
 * <p>
 * The DiscoveryManager is used by clients to find available Services in their
 * reach (local area network, etc.).
 * </p>
 * <p>
 * Discovery is delegated to the {@link TransportConnector} matching the
 * protocol scheme given on construction; results are reported asynchronously
 * by the means of {@link DiscoveryListener}.
 * </p>
 *
 * @see TransportConnector
 * @see TransportManager
 * @see ServiceDescription
 * @see DiscoveryListener
 */
public class DiscoveryManager {

	/**
	 * Discovery over TCP/IP
	 */
	public static final String SCHEME_SOCKET = "socket";
	
	/**
	 * Discovery over Bluetooth (RFCOMM/Serial Port Profile)
	 */
	public static final String SCHEME_BTSPP = "btspp";	
	
	/**
	 * Fixed at construction; every instance method delegates to this connector.
	 */
	private final TransportConnector transport;

	/**
	 * Constructs an instance of this DiscoveryManager with reference to a specific TransportConnector (e.g. TCP/IP or Bluetooth SPP).
	 * 
	 * 
	 * @param protocolScheme protocol scheme (frequently but not limited to what is described in the {@link TransportManager} documentation)
	 * @throws IOException if cannot find a matching TransportConnector for the given scheme
	 */
	public DiscoveryManager(String protocolScheme) throws IOException {
		// Resolution fails here with an IOException, so an unsupported scheme never produces an
		// instance.
		transport = TransportManager.getTransportConnector(protocolScheme);
	}
	
	/**
	 * Returns whether the given protocol scheme is supported
	 * @param protocolScheme the protocol scheme (frequently but not limited to what is described in the {@link TransportManager} documentation)
	 * @return whether the given protocol scheme is supported
	 */
	public static boolean isProtocolSchemeSupported(String protocolScheme) {
		return TransportManager.isProtocolSchemeSupported(protocolScheme);
	}

	/**
	 * Returns an array containing all supported protocols
	 * @return all supported protocol schemes
	 */
	public static String[] getSupportedProtocolSchemes() {
		return TransportManager.getSupportedProtocolSchemes();
	}

	/**
     * Starts a simple discovery of a single address using a protocol scheme
     * (e.g. "socket" for Socket or "btspp" for Bluetooth SPP profile).
     * 
     * @param protocolScheme
     *            the protocol scheme to be used for environment discovery e.g. "socket" or "btspp"
     * @param serviceNameOrID
     *            the service name or ID to be tested
     * 
     * @return the discovered ServiceDescriptions, as returned by the {@link TransportManager}
     * @throws IOException if the given protocol schema is not supported or an I/O
     * error occurs.
     * @see TransportManager
     */
	public static ServiceDescription[] doSimpleDiscovery(String protocolScheme, String serviceNameOrID) throws IOException {
		// Static and independent of any instance's connector; the scheme is resolved on each call.
		return TransportManager.doSimpleDiscovery(protocolScheme, serviceNameOrID);
	}

    /** 
     * Asynchronously starts a discovery of services matching the provided criteria.
     * All found services are reported by means of the provided DiscoveryListener.
     * 
     * @param listener  the DiscoveryListener implemented by the Application
     * @param serviceName service name criteria
     * @param serviceID  service id criteria
     * @param serviceVersion service version criteria
     * @param closeAfterDiscoveryFinished <code>true</code> to close the 
     *        discoverer internal connection automatically after the discovery
     *        finished, <code>false</code> otherwise. 
     * @throws IOException if the discovery cannot be started.
     */
    public void discoverServices(DiscoveryListener listener,
                                            String serviceName,
                                            String serviceID,
                                            String serviceVersion,
                                            boolean closeAfterDiscoveryFinished) throws IOException {
    	// Results arrive through the listener and not as a return value; the connector decides the
    	// threading.
    	transport.discoverServices(listener, serviceName, serviceID, serviceVersion, closeAfterDiscoveryFinished);    	
    }

    /**
     * Stops an already running discovery.
     * @throws IOException when an exception occurs while trying to close the 
     *         underlying discovery connection.  
     */
    public void cancelDiscovery() throws IOException {
    	transport.cancelDiscovery();
    }

	/**
	 * Returns whether discovery is supported by the transport of this manager.
	 * The given protocol scheme is not evaluated.
	 * @return whether discovery is supported.
	 * @throws IOException if the transport reports an I/O error
	 */
	public boolean isDiscoverySupported(String protocolScheme) throws IOException {
		return transport.isDiscoverySupported();
	}
	
}
