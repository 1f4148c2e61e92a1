package de.dravozo.transport;

import de.dravozo.ContentStream;
import de.dravozo.discovery.DiscoveryListener;

import java.io.IOException;

/**
 * A transport implementation that TransportManager creates by reflection through a no-argument
 * newInstance, so every implementation needs an accessible no-argument constructor. That
 * constructor should be cheap: an instance is built once at startup only to read
 * getProtocolScheme, again on every getTransportConnector call, and for each entry in
 * getSupportedProtocolSchemes. getProtocolScheme is the registration key, so it must return the
 * same string every time. The discovery constants are in milliseconds: the timeout of 12500 (12.5
 * s) is 2.5 times the 5000 (5 s) recheck interval.
 */
public interface TransportConnector {
	
	/**
	 * Default port for service discovery using socket protocols
	 */
	public final static int SCHEME_SOCKET_DISCOVERY_PORT = 28500;
	
	/**
	 * Default time interval in miliseconds to interrupt a
	 * datagram listener to recheck closed status
	 */
	public final static int SCHEME_SOCKET_DISCOVERY_INTERVAL = 5000;
	
	/**
	 * Default time interval in miliseconds to return on datagram listener receive()
	 * if nothing is received.
	 */
	public final static int SCHEME_SOCKET_DISCOVERY_TIMEOUT = 12500;
	
	
	/**
	 * Opens a new connection to the specified url
	 * 
	 * @param url the url to connect to
	 * @param timeout time in millisecondes
	 * @return a new TransportConnection
	 * @throws IOException if errors occur while creating the connection
     * @throws IllegalArgumentException if url is malformed
	 */
	public TransportConnection open(String url, int timeout) throws IOException, IllegalArgumentException;
	
	/**
     * returns the protocol scheme that is implemented in this TransportConnector.
     *
     * @return Returns the protocol scheme like specified in {@link TransportConnection}
     */
	public String getProtocolScheme();
	
	
	/**
	 * Starts an asynchronous discovery process. As soon as a service was found a callback
	 * is made to the listener. For each to discover service it is nessesary, to call this
	 * method once again.
	 * 
	 * @param listener the listener to deliver the callback to
	 * @param serviceName to discover
	 * @param discoveryId to discover
	 * @param discoveryAddress of discovery service (e.g. an ip address or MAC address of bt device)
	 * @param localOnly should the discovery only be done on the loacl network environment
	 * @throws IOException if errors occur while discovery
	 */
	public void discoverServices(DiscoveryListener listener, String serviceName, String discoveryId,
                                 String discoveryAddress, boolean localOnly) throws IOException;
	
	/**
	 * cancels a discovery process that was not finished yet
	 * @throws IOException if errors occur cancelling a discovery process
	 */
	public void cancelDiscovery() throws IOException;
	
	/**
	 * Signalizes whether this TransportManager offers functionallity to discover services
	 * 
	 * @return true if the TransportManager offers direct discovery functionality on it's own  
	 */
	public boolean isDiscoverySupported();

	/**
	 * Signalizes whether this TransportManager offers functionallity to request
	 * "larger" content by using streams.
	 * 
	 * @return true if the TransportManager offers stream content handling functionality 
	 */
	public boolean isContentStreamTransportSupported();
	
	/**
	 * Connects to the specified url and retrieves the file
	 * 
	 * @param url of the remote file
	 * @param readBinary whether the content is read as binary data
	 * @return a ContentStream instance  
	 * @throws IOException if an io error occurs
	 * @throws IllegalArgumentException if url is malformed
	 */
	public ContentStream getFile(String url, boolean readBinary) throws IOException, IllegalArgumentException;
	
	/**
	 * Uploads the file to the specified <tt>path</tt>.
	 * The value of <tt>streamForUpload</tt> has to be closed by the client.
	 * 
	 * @param path the desired path to put the file onto the remote host
	 * @param streamForUpload the stream to upload
	 * 
	 * @throws IOException if an io error occurs
	 * @throws IllegalArgumentException if path is malformed
	 */
	public void putFile(String path, ContentStream streamForUpload) throws IOException, IllegalArgumentException;
	
}
