package de.dravozo.transport;

import de.dravozo.discovery.ServiceDescription;
import de.dravozo.discovery.impl.DiscoveryUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A registry of TransportConnector classes keyed by protocol scheme. It is filled once, from a
 * fixed list of class names, the first time a static method needs it.
 */
public class TransportManager {

	/*=================================================================
	 * the list of TransportConnectors that might be in the classpath
	 * ================================================================
	 */		
	private final static String[] listOfTransports = new String[] { 
													"de.dravozo.transport.impl.TransportConnectorJSR82",
													"de.dravozo.transport.impl.TransportConnectorMESocket",
													"de.dravozo.transport.impl.TransportConnectorJ2SESocket",
													"de.dravozo.transport.impl.TransportConnectorPush",
													"de.dravozo.transport.impl.TransportConnectorAndroidBluetooth",
													"de.dravozo.transport.impl.TransportConnectorWebSocketSE"
													};
    
    /**
     * hashtable of TransportConnector classes
     */
	private final Hashtable<String, Class<? extends TransportConnector>> transports = new Hashtable<String, Class<? extends TransportConnector>>();
    
    /**
     * The manager is created lazily on the first static call.
     */
    private static volatile TransportManager instance = null;

	/**
	 * Initializes the transports hashtable with the list of transports that might be
	 * in the classpath.   
	 */
	private TransportManager() {
	    // Classes are tried in list order. If two classes report the same scheme, the later one
	    // replaces the earlier in the table. Classes that are missing, that are not
	    // TransportConnectors, or whose constructors fail are skipped silently, so the table may
	    // be empty.
	    for (int i = 0; i < listOfTransports.length; i++) {    
			try {
				Class<? extends TransportConnector> classReference = Class.forName(listOfTransports[i]).asSubclass(TransportConnector.class);
                // This instance exists only to read its scheme and is then discarded.
                TransportConnector instance = classReference.newInstance();
                transports.put(instance.getProtocolScheme(), classReference);
			} catch (Error ex) {
				/* Loading a transport that does not fit the platform
				 * may raise an Error instead of an Exception;
				 * such transports are skipped as well.
				 */
                continue;
			} catch (Exception ex) {
                continue;
            }
		}
	}
    
    private Hashtable<String, Class<? extends TransportConnector>> getTransportsTable() {
        return transports;
    }
    
    private static TransportManager getInstance() {
        if (instance == null) instance = new TransportManager();
        return instance;
    }

    /*==================================================
     * Static methods
     * =================================================
     */
    public static String extractProtocolScheme(String address)
    	throws IllegalArgumentException {
		if (address != null && address.length() > 5) {
			int collonIndex = address.indexOf(':');
			if (collonIndex > 0) {
				return address.substring(0, collonIndex);
			}
		}
		throw new IllegalArgumentException("Invalid address - protocol scheme could not be extracted.");
	}
	
	
	/**
	 * Gets a TransportConnector for the given protocolScheme
	 * 
	 * @param protocolScheme as it appears in URL-Fields
	 * @return the TransportConnector the connects with the destination host
	 */
	public static TransportConnector getTransportConnector(String protocolScheme) throws IOException {
    	// Rejected up front because Hashtable.containsKey(null) throws NullPointerException.
    	if (protocolScheme == null)
    		throw new IllegalArgumentException("The parameter " +
    				"protocolScheme must not be null.");
		
		/*====================================================================
		 * Prep1: check if a transport connector exists in our TransportManager
		 * ===================================================================
		 */
		if (getInstance().getTransportsTable().containsKey(protocolScheme)) {
            try {
                Class<? extends TransportConnector> classReference = getInstance().getTransportsTable().get(protocolScheme);
                // Each call returns a new connector instance; none is shared between callers.
                return classReference.newInstance();
            } catch (Exception e) {
                // Only the message of the root error is kept; it is not chained as the cause.
                throw new IOException("Error while instanciating transport adapter for scheme: " + protocolScheme + ". Root error:" + e.getMessage());
            }
		} else {
			throw new IOException("Protocol scheme: " + protocolScheme + " not supported by current configuration or platform. Please make shure that you have the appropriate jexlap-client-socket-* or other jexlap-client-* packages in your classpath.");
		} 			
	}
    
	
	/**
	 * checks if there is a TransportConnection present that is able to handle the
	 * given protocolScheme
	 * 
	 * @see TransportConnection
	 * @param protocolScheme the scheme to check
	 * @return true if a Transport capable of opening a connection with the specified scheme
	 * is in the classpath 
	 */
    public static boolean isProtocolSchemeSupported(String protocolScheme)  {
		// Unlike getTransportConnector, a null scheme here reaches Hashtable and throws
		// NullPointerException.
		return getInstance().getTransportsTable().containsKey(protocolScheme);
	}
	
	/**
	 * returns the protocol schemes that the currently present TransportConnections can handle
	 * @return array with definitions for the supported url schemes ie. socket, push, btspp
	 */
	public static String[] getSupportedProtocolSchemes() {
		// Two passes: the first counts the entries so the array can be sized, the second fills it.
		// The order follows Hashtable enumeration, not the class list.
		Enumeration<Class<? extends TransportConnector>> urlSchemes = getInstance().getTransportsTable().elements();
        int urlCnt = 0;
        while (urlSchemes.hasMoreElements()) {
            urlSchemes.nextElement();
            urlCnt++;
        }
        String[] result = new String[urlCnt];
        urlSchemes = getInstance().getTransportsTable().elements();
        urlCnt = 0;
        while (urlSchemes.hasMoreElements()) {
            Class<? extends TransportConnector> urlScheme = urlSchemes.nextElement();
            try {
                result[urlCnt] = urlScheme.newInstance().getProtocolScheme();
                urlCnt++;
            } catch (Exception e) {
                // A single connector that cannot be instantiated aborts the whole listing.
                throw new RuntimeException("Could not instantiate TransportConnection: " + urlScheme.getName());
            }
        }
        return result;
    }
	
    /**
     * Executes a simple discovery on the specified protocol
     * 
     * 
     * @param urlScheme the protocol scheme to discover on
     * @param serviceNameOrID the name or id of the service to discover
     * @return array with ServiceDescription containing the addresses found
     * @throws IOException if an error occurs communication on urlScheme
     */
    public static ServiceDescription[] doSimpleDiscovery(String urlScheme, String serviceNameOrID) throws IOException {
        // The connector is obtained first, so an unsupported scheme throws IOException before any
        // discovery starts.
        DiscoveryUtil disco = new DiscoveryUtil();
        return disco.doSimpleDiscovery(getTransportConnector(urlScheme), serviceNameOrID);
    }
	
}
