package de.dravozo;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Connection settings with defaults set in both constructors: 10 second reconnect delay and
 * heartbeat interval, blocking connect, no connect timeout, asynchronous onData delivery, mutable
 * data.
 */
public class ConnectionConfiguration {
    
    private final String address;
    private boolean reconnectOnCloseByError;
    private int reconnectDelay;
    private boolean reconnectOnConnectionFailure;
    private boolean reconnectOnCloseByBye;
    private boolean useHeartbeat;
    private boolean blockingConnect;
    private int heartbeatInterval;
    private int connectTimeout;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private boolean asyncOnData;
    private boolean immutableOnData;
    
    /**
     * A null address is rejected here; the stream constructor instead uses the fixed address
     * "stream".
     */
    public ConnectionConfiguration(String address) {
        if (address==null) {
            throw new IllegalArgumentException("The parameter address must not be null!");
        }        
        this.address = address;
        this.reconnectOnCloseByError = false;
        this.reconnectDelay = 10;
        this.reconnectOnCloseByBye = false;
        this.reconnectOnConnectionFailure = false;
        this.useHeartbeat = false;
        this.heartbeatInterval = 10;
        this.blockingConnect = true;
        // 0 means no connect timeout.
        this.connectTimeout = 0;
        this.inputStream = null;
        this.outputStream = null;
        this.asyncOnData = true;
        this.immutableOnData = false;
    }
 
    /**
     * Configure the client to use an already given stream to send and to read data. The address is set
     * to "stream".
     * 
     * @param in The given input stream.
     * @param out The given output stream.
     */
    public ConnectionConfiguration(InputStream in, OutputStream out) {
        this.address = "stream";
        this.reconnectOnCloseByError = false;
        this.reconnectDelay = 10;
        this.reconnectOnCloseByBye = false;
        this.reconnectOnConnectionFailure = false;
        this.useHeartbeat = false;
        this.heartbeatInterval = 10;
        this.blockingConnect = true;
        this.connectTimeout = 0;
        this.inputStream = in;
        this.outputStream = out;
        this.asyncOnData = true;
        this.immutableOnData = false;
    }

    public InputStream getInputStream() {
        return inputStream;
    }
    public OutputStream getOutputStream() {
        return outputStream;
    }


    /**
     * The timeout for connecting in milliseconds.
     * 0 equals to no timeout, this is also the default value.
     * @return The timeout.
     */
    public int getConnectTimeout() {
        return connectTimeout;
    }


    /**
     * The timeout for connecting in milliseconds.
     * 0 equals to no timeout, this is also the default value.
     * @param connectTimeout The timeout to set.
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }


    /**
     * If true, the received data is not modifiable by the client. The cloned and locked object will 
     * be delivered in onData to avoid changing data by the client. False by default.
     * @return The immutableOnData.
     */
    public boolean isImmutableOnData() {
        return immutableOnData;
    }


    /**
     * If true, the received data is not modifiable by the client. The cloned and locked object will 
     * be delivered in onData to avoid changing data by the client. False by default.
     * @param immutableOnData The immutableOnData to set.
     */
    public void setImmutableOnData(boolean immutableOnData) {
        this.immutableOnData = immutableOnData;
    }


    /**
     * Indicates if the connect method is blocking until the connection is established or fails,
     * before onConnectionSucess or onConnectionFailure are called.
     * By default it is set to true.
     * @return The blockingConnect.
     */
    public boolean isBlockingConnect() {
        return blockingConnect;
    }


    /**
     * Indicates if the connect method is blocking until the connection is established or fails,
     * before onConnectionSucess or onConnectionFailure are called.
     * By default it is set to true.
     * @param blockingConnect The blockingConnect to set.
     */
    public void setBlockingConnect(boolean blockingConnect) {
        this.blockingConnect = blockingConnect;
    }


    /**
     * The address for connecting, "stream" if given streams are used.
     * @return The address.
     */
    public String getAddress() {
        return this.address;
    }

    /**
     * See if the lib tries to reconnect when the connection was closed by error. False by
     * default.
     * @return The reconnectOnCloseByError.
     */
    public boolean isReconnectOnCloseByError() {
        return this.reconnectOnCloseByError;
    }

    /**
     * See if the lib tries to reconnect when the connection was closed by error. False by
     * default. Ignored for stream connections.
     * @param reconnectOnError The reconnectOnCloseByError to set.
     */
    public void setReconnectOnCloseByError(boolean reconnectOnError) {
        // Reconnecting makes no sense for caller-supplied streams, so for the "stream" address the
        // flag stays false whatever is passed.
        if (!this.address.equals("stream")) {
            this.reconnectOnCloseByError = reconnectOnError;
        }
    }

    /**
     * The repeat delay for reconnecting the connection to the server when it was closed by
     * error. By default 10 seconds are set. Setting 0 means that it is reconnected
     * immediately and should not be used, because that can lead to high (cpu/bandwidth)
     * consumption. 0 means immediate reconnection.
     * @return The reconnectDelay.
     */
    public int getReconnectDelay() {
        return this.reconnectDelay;
    }

    /**
     * The repeat delay for reconnecting the connection to the server when it was closed by
     * error. By default 10 seconds are set. Setting 0 means that it is reconnected
     * immediately and should not be used, because that can lead to high (cpu/bandwidth)
     * consumption. 0 means immediate reconnection.
     * @param delaySec The reconnectDelay to set.
     */
    public void setReconnectDelay(int delaySec) {
        // The value is stored unchecked; 0 means immediate reconnect and negative values are not
        // rejected here.
        this.reconnectDelay = delaySec;
    }

    /**
     * See if the lib tries to reconnect when the connection was closed via the bye datagram.
     * False by default.
     * @return The reconnectOnCloseByBye.
     */
    public boolean isReconnectOnCloseByBye() {
        return this.reconnectOnCloseByBye;
    }

    /**
     * See if the lib tries to reconnect when the connection was closed via the bye datagram.
     * False by default. Ignored for stream connections.
     * @param reconnectOnBye The reconnectOnCloseByBye to set.
     */
    public void setReconnectOnCloseByBye(boolean reconnectOnBye) {
        // Ignored for stream connections, like the other reconnect flags.
        if (!this.address.equals("stream")) {
            this.reconnectOnCloseByBye = reconnectOnBye;
        }
    }

    /**
     * Answers wether the heartbeat mechanism should be used and activated by
     * the client or not .
     * @return The useHeartbeat.
     */
    public boolean isUseHeartbeat() {
        return this.useHeartbeat;
    }

    /**
     * Sets wether the heartbeat mechanism should be used and activated by
     * the client or not (disabled by default).
     * @param useHeartbeat The useHeartbeat to set.
     */
    public void setUseHeartbeat(boolean useHeartbeat) {
        this.useHeartbeat = useHeartbeat;
    }

    /**
     * Get the set heartbeat interval in seconds. By default it is set to 10 seconds.
     * @return The value of heartbeatInterval.
     */
    public int getHeartbeatInterval() {
        return this.heartbeatInterval;
    }

    /**
     * Set the heartbeat interval in seconds, don't supply a value less than 1 or higher than 60
     * seconds. By default it is set to 10 seconds.
     * @param heartbeatInterval The value of heartbeatInterval to set.
     */
    public void setHeartbeatInterval(int heartbeatInterval) {
        // The interval must lie between 1 and 60 seconds inclusive; anything outside throws, so
        // the stored value always stays in that range.
        if ((heartbeatInterval<1)|| (heartbeatInterval>60)) {
            throw new IllegalArgumentException("The heartbeat interval has to be between [1, 60] seconds.");
        }
        this.heartbeatInterval = heartbeatInterval;
    }

    /**
     * Get if the framework should try to reconnect (with the given interval) in case of a connection failure.
     * This value is only relevant to connect errors, but not the termination itself or the success connection. 
     * 
     * @return if the framework should reconnect in case of a connection failure
     */
    public boolean isReconnectOnConnectionFailure() {
        return this.reconnectOnConnectionFailure;
    }

    public void setReconnectOnConnectionFailure(boolean reconnectOnConnectionFailure) {
        // Ignored for stream connections, so the flag keeps its default of false.
        if (!this.address.equals("stream")) {
            this.reconnectOnConnectionFailure = reconnectOnConnectionFailure;
        }
    }
    
    /**
     * Indicates if the data is sent in onData synchronous or asynchronous at fresh parts (asynchronous by default).
     *             @return asyncOnData Flag if data is sent synchronous or asynchronous
     */
    public boolean isAsyncOnData()
    {
        return this.asyncOnData;
    }
    
    /**
     * Indicates if the data is sent in onData synchronous or asynchronous at fresh parts (asynchronous by default).
     * @param asyncOnData The asyncOnData to set.
     */
    public void setAsyncOnData(boolean asyncOnData) {
        this.asyncOnData = asyncOnData;
    }
    @Override
    public String toString() {
        // Only some fields are printed, and several labels are followed directly by their values
        // without a separator.
        return "[ConnectionConfiguration to address: "+this.address+"\n" +
        		"reconnectDelay: "+this.getReconnectDelay()+"\n" +
				"heartbeatInterval"+this.getHeartbeatInterval()+"\n" +
				"connectTimeout"+this.getConnectTimeout()+"\n"+
				"blockingConnect"+this.isBlockingConnect()+"\n"+
				"UseHeartbeat"+this.isUseHeartbeat()+"]";
    }
    

}
