package de.dravozo.discovery;

/**
 * An Interface to asynchonously react on services found in a discovery action.
 * This interface must be implemented in order to discover service beacons
 * (of type {@link ServiceDescription}).
 * 
 */
public interface DiscoveryListener {

	/**
	 * Constant used to indicate changed services (changed remote
	 * address or service name)
	 */
    public static final int SERVICE_CHANGED = 0x00;
    
    /**
     * Constant used to indicate new services
     */
    public static final int SERVICE_NEW     = 0x01;  
    
    /**
     * Constant used to indicate not longer existing services
     */
    public static final int SERVICE_GONE    = 0x02;
    
    /**
     * Callback used by the system while discovery to report any new gone
     * or changed ServiceDescriptions.
     * 
     * @param  discoveryEvent type of event (one of the constants defined above)
     * @param  discovered  the affected ServiceDescription
     */
 
	void discoveryEvent(int discoveryEvent, ServiceDescription discovered);
	
    /**
     * Callback used by the system to report end of discovery.
     * 
     * @param  discoveryManuallyActionCanceled {@code true}, if discovery action was ended manually or automatically
     *         (for example due to a timeout)
     * @see DiscoveryManager#cancelDiscovery()
     */
	void discoveryFinished(boolean discoveryManuallyActionCanceled);
}
