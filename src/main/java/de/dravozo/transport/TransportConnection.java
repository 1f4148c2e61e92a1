package de.dravozo.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One open connection for a single transport. The scheme constants are the text before ':' in an
 * address, and getProtocolScheme must return one of them, because TransportManager looks up
 * connectors by that string. getInputStream delivers one complete message at a time. Per the
 * method comments, messageCompleted performs connection-specific clean-up, while close should be
 * called only once the dialog is over.
 */
public interface TransportConnection {
    
    /**
     * The scheme for a TCP socket connection
     */
    static final String SCHEME_SOCKET = "socket";
    
    /**
     * The scheme for a bluetooth connection
     */
    static final String SCHEME_BTSPP = "btspp";
    
    /**
     * The scheme for a jsr 211 push registry connection
     */
    static final String SCHEME_BTSPP_PUSH = "push";
    
    /**
     * The scheme for a jsr 75 compliant stream connection
     */
    static final String SCHEME_STREAM = "stream";
	
	/**
     * The scheme for a websocket connection 
     */
    static final String SCHEME_WEBSOCKET = "ws";

    
    /**
     * Does any connection specific clean-up
     * 
     * @throws IOException in case of error
     */
    void messageCompleted() throws IOException;
    
    
    /**
     * return an output stream to send opts
     *
     * @return an output stream to send ops
     * @throws IOException if an error occurs returning the output stream
     */
    OutputStream getOutputStream() throws IOException;
    
    /**
     *  Returns a single message in its totality sent on the transport
     * 
     *  @return InputStream the stream of the message
     *  @throws IOException thrown if reading error occurs  */
    InputStream getInputStream() throws IOException;
    
    /**
     * return protocol scheme
     *
     * @return Returns the protocol scheme for the protocol like defined in
     * {@link #SCHEME_BTSPP}, {@link #SCHEME_BTSPP_PUSH}, {@link #SCHEME_SOCKET}
     */
    String getProtocolScheme();
    
    /**
     * return remote address
     *
     * @return Returns the remote address like for example: 12345667:0:0:3 for a btspp connection or
     * 192.168.1.10:10000 for a socket connection
     * @throws IOException if connection is closed
     */
    String getRemoteAddress() throws IOException;
    
    /**
     * return local address
     *
     * @return Returns the local address like for example: 12345667:0:3 for a btspp connection or
     * 0.0.0.0:10000 or only the port (10000) for a socket connection
     * @throws IOException if connection is closed
     */
    String getLocalAddress() throws IOException;
    
    /**
     * Call this method only after the communication dialog is offiscially over
     *  
     *  @throws IOException thrown if the closing fails */
    void close() throws IOException;

}
