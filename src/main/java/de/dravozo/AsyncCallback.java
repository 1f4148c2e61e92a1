package de.dravozo;

/**
 * Callback for an asynchronous command; exactly one of onSuccess or onFailure is expected per
 * request id, so implementations can match replies to the id returned when the command was sent.
 */
public interface AsyncCallback {
    
    /**
     * The evaluation of the command was successful. There can be a result object available 
     * in the success event.
     * 
     * It is suggested to return from this method quickly.
     * If handling the success event needs more time or blocking operations, the result of the onSuccess event
     * should be deposit in a temporal list and a separate thread should be used to work the events.
     *  
     * @param requestId The id of the electronic correspondent command.
     * @param result The Java representation of the result sent by the service, can be null.
     * 
     */
    public void onSuccess (int requestId, Object result);
    
    /**
     * Evaluating the command failed. Such a command does not have to be repeated. There is no result available.
     * The error reason can be get from the thrown Throwable object.
     * 
     * @param requestId The id of the electronic correspondent command.
     * @param cause The DRAVOZO API exception that occurred 
     */
    public void onFailure (int requestId, Throwable cause);

}
