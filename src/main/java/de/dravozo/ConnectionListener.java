package de.dravozo;

/**
 * Receives connection lifecycle events; a reconnect gives onReconnect and then
 * onReconnectSuccessful, not onConnectionSuccessful again.
 */
public interface ConnectionListener
{
    /**
     * Method called when the connection to the server was
     * set up and established properly.
     * @param caps The Capabilities of the connected server, for more information take
     * a look at class Capabilities.
     */
    public void onConnectionSuccessful(Capabilities caps);
    
    /**
     * Method called when the connection to the server was closed because of an error condition.
     * The optional reason of the fault can be optained by the parameter "ex".
     * @param ex A exception may be given indicating the state in which the connection happened.
     */
    public void onConnectionClosedOnError(Exception ex);
    
    /**
     * Method called when the connection was closed by the server. This may
     * either happen by a 
     * 1. proper bye datagram sent by the server, in this case the acknowledged parameter is true
     * and reason contains the reason of the datagram (or may be may be null if the server did
     * not submit one
     * 2. Because of an error
     * @param acknowledged acknowledged decides if a bye datagram with a proper close from the servier was sent.
     * @param reason of closing the connection
    */
    public void onConnectionClosed(boolean acknowledged, String reason);
    
    /**
     * Method called when there was a connection failure with the server.
     * The connection was never established at all.
     * @param ex A exception may be given indicating the state in which the connection happened.
     */
    public void onConnectionFailed(Exception ex);
    
  
    /**
     * Method which gets called when the framework gets disconnected by the server during a connection loss.
     * This does not indicate if the disconnect is temporal or final. It just provides a hook to
     * check for critical areas, like setpoint transmission, as it can not
     * be guaranteed that a target setting (or property setting) is not affected by this.
     */
    public void onDataloss();
    
    /**
     * Hook function called when the client is reconnecting.
     * This is different from onConnectionSuccessful, as a logical change of the connection state is not 
     * performed here. 
     */
    public void onReconnect();
    
    /**
     * Hook to implement actions to deploy system errors or to reinitialize client
     * data, after the automatic reconnect of the client was successful.
     */
    public void onReconnectSuccessful();
}
