package de.dravozo;

import de.dravozo.command.AliveCommand;
import de.dravozo.command.AuthCommand;
import de.dravozo.command.CallCommand;
import de.dravozo.command.CommandProcessor;
import de.dravozo.command.DirCommand;
import de.dravozo.command.GetCommand;
import de.dravozo.command.InterfaceCommand;
import de.dravozo.command.SubscribeCommand;
import de.dravozo.command.UnsubscribeCommand;

import java.io.IOException;
import java.util.HashSet;
import java.util.concurrent.ScheduledFuture;

/**
 * Facade over a CommandProcessor. cmdProc becomes null only in shutdown(), and every guarded
 * method then throws IllegalStateException with CALL_AFTER_SHUTDOWN.
 */
public class DravozoClient {
	/**
	 * error message for calls which are not following the contract
	 * except calling {@link #shutdown()} or using the default constructor.
	 */
	protected static final String CALL_AFTER_SHUTDOWN = "It is not allowed to call this method" +
			" after calling shutdown() or when using the default constructor without prior connection.";
	/**
	 * specify that hashing method will be determined automatically
	 */
	public static final int HASH_UNDEFINED = 0;
	/**
	 * specify that MD5 will be used for hashing the password
	 */
	public static final int HASH_MD5 = 1;
	/**
	 * specify that SHA256 will be used for hashing the password
	 */
	public static final int HASH_SHA256 = 2;
	
	/**
	 * Package intern command processor
	 */
	protected CommandProcessor cmdProc;
	/**
	 * future in case of time scheduled commands activated by connection status
	 */
	protected ScheduledFuture<?> scheduledFuture;
	
	
	/**
	 * Defualt constructor! 
	 * The function calls are only allowed after calling connect() or connect(ConnectionConfiguration)
	 */
	protected DravozoClient(){
		// No connection configuration is set here, so connect(ConnectionConfiguration) must supply
		// one.
		cmdProc = new CommandProcessor(false);
	}
	
	/**
	 * Constructor for direct connection to a remote server.
	 * @param address The address of the Dravozo remote server. Construction is done using URI parameters.
	 */
	public DravozoClient(String address){
		// The address is only stored here; no connection is made until connect() is called.
		cmdProc = new CommandProcessor(false);
		cmdProc.setConnectionConfiguration(new ConnectionConfiguration(address));		
	}
	
	/**
	 * Constructor for direct connection to a remote server.
	 * @param connectionConfiguration the configuration of the connection to the Dravozo remote server.
	 */
	protected DravozoClient(ConnectionConfiguration connectionConfiguration){
		cmdProc = new CommandProcessor(false);
		cmdProc.setConnectionConfiguration(connectionConfiguration);		
	}
	
	/**
	 * Create a connection to the Dravozo server.<br>
	 * If calling after shutdown() or when using the default constructor without prior connection, this method will throw an exception.
	 */
	public synchronized void connect(){
		// connect, disconnect and shutdown synchronize on this client, so they never interleave
		// with each other. The command methods do not take this lock.
		if(cmdProc!=null) {
			cmdProc.connect();
		}else{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Same as {@link #connect()} but using the given connection configuration
	 * @param connectionConfiguration used for connection build up
	 */
	public synchronized void connect(ConnectionConfiguration connectionConfiguration){
		if(cmdProc!=null) {
			cmdProc.connect(connectionConfiguration);
		}else{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * check connection status between this client and the remote server
	 * @return connection state
	 */
	public boolean isConnected(){
		// Reports false instead of throwing after shutdown.
		if(cmdProc!=null) {
			return cmdProc.isConnected();
		} else {
			return false;
		}
	}
	
	/**
	 * Stops the client's connection and prohibits the automatic reconnect mechanism 
	 * <p>
	 * In contrast to {@link #shutdown()} the client can be reused. To perform the reconnect 
	 * call {@link #connect()}
	 * <p>  
	 * If calling after shutdown() or when using the default constructor without prior connection, this method will throw an exception.
	 */
	public synchronized void disconnect() {		
		if(cmdProc!=null){
			cmdProc.disconnect();				
		}else{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}    
	}
	
	/**
	 * Do a clean up of the client
	 * The timer and all threads, used by the CommandProcessor, will be stopped.
	 * The client itself will get not usable.
	 * Is is allowed to call the method several times, further calls do no action.
	 */
	public synchronized void shutdown(){
		if(cmdProc!=null){
			cmdProc.shutdown();
			// Nulling the field is what makes later calls throw, and what makes repeat calls to
			// shutdown do nothing.
			cmdProc = null;
		}
	}
	
	/**
	 * Set a ConnectionListener.  Connection listeners are notified on connection loss and reestablishing.
	 * @param connectionListener the connection listener to add.
	 */
	public void addConnectionListener(ConnectionListener connectionListener){
		if(cmdProc!=null){
			cmdProc.addConnectionListener(connectionListener);
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * remove a previously added connectionListener.  If connectionListener is not in the list of added listeners
	 * nothing is done.
	 * @param connectionListener the connection listener to remove.
	 */
	public void removeConnectionListener(ConnectionListener connectionListener){
		if(cmdProc!=null){
			cmdProc.removeConnectionListener(connectionListener);
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	

	/**
	 * Add a global DataListener to the DravozoClient.  When a subscribed DataObject is updated all
	 * global data listeners will be called for this DataObject, in addition to the listeners which are 
	 * specific for this DataObject. If more than one global DataListener is supplied, it is not
	 * specified in which order they are called.  If dataListener is already in the list, it will not be added again.
	 * @param dataListener the listener to add.
	 */
	public void addDataListener(DataListener dataListener){
		// This and removeDataListener have no null check, so after shutdown they throw
		// NullPointerException rather than IllegalStateException.
		cmdProc.addGlobalDataListener(dataListener);
	}
	
	/**
	 * remove a previously added globalDataListener.  If dataListener is not in the list of added listeners
	 * nothing is done.
	 * @param dataListener listener to remove.
	 */
	public void removeDataListener(DataListener dataListener){
		cmdProc.removeGlobalDataListener(dataListener);
	}
	
	/**
	 * Call the data listeners with a updated DataObject
	 * @param dataObject Updated data object
	 */
	public void notifyDataListeners(DataObject dataObject){
		if(cmdProc!=null){
			cmdProc.notifyDataListeners(dataObject);
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Call the state listeners. This method is used for none error states
	 * @param state event state
	 * @param parameter optional parameter
	 */
	public void notifyConnectionListeners(int state, Object parameter){
		if(cmdProc!=null){
			cmdProc.notifyConnectionListeners(state, parameter);
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Replies the string "alive" if this server is running and is ready to receive commands.<br>
	 * This command can be used for keeping connections open which have no communications for a long time. 
	 * 
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if a protocol error occurred
	 */
	public void alive() throws IOException, DravozoException {
		if(cmdProc!=null){
			// Every call builds its own command instance, so concurrent callers share no command
			// state in this class.
			AliveCommand threadSaveCmd = new AliveCommand();
			threadSaveCmd.configure();
			threadSaveCmd.executeSync(cmdProc);
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Authenticates the user of this client application. The first command
	 * that has to be used by an application that is going to access the DRAVOZO interface. 

	 * @param username to be used for authorization.
	 * @param password to be used for authorization.
	 * @throws IllegalArgumentException when either username or password is null.
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports unauthorized or forbidden.
	 * @see #authenticate(String, String, int)
	 */
	public void authenticate(String username, String password) 
		throws IllegalArgumentException, IOException, DravozoException {
		if(cmdProc!=null){			
			AuthCommand threadSaveCmd = new AuthCommand();
			threadSaveCmd.configure(username, password);
			threadSaveCmd.executeSync(cmdProc);
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * Authenticates the user of this client application. The first command
	 * that has to be used by an application that is going to access the DRAVOZO interface. 

	 * @param username to be used for authorization.
	 * @param password to be used for authorization.
	 * @param hashMethod the method which must be used to hash the password, see {@link #HASH_UNDEFINED},
	 * {@link #HASH_MD5} and {@link #HASH_SHA256}
	 * @throws IllegalArgumentException when either username or password is null.
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports unauthorized or forbidden.
	 */
	@Deprecated
	public void authenticate(String username, String password, int hashMethod) 
	throws IllegalArgumentException, IOException, DravozoException {
		if(cmdProc!=null){			
			// hashMethod is one of HASH_UNDEFINED (0), HASH_MD5 (1) or HASH_SHA256 (2), and is
			// passed on unchanged.
			AuthCommand threadSaveCmd = new AuthCommand();
			threadSaveCmd.configure(username, password, hashMethod);
			threadSaveCmd.executeSync(cmdProc);
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * The server replies with a list of all URL-objects that correspond to the given pattern. 
	 * @param urlPattern URL pattern which may contain wildcards.
	 * @return list of matching URLs or if no matching URLs are found an empty list.
	 * @throws IllegalArgumentException if parameter urlPattern is null
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports an error
	 */
	public UrlList getDir(String urlPattern) 
		throws IllegalArgumentException, IOException, DravozoException {
		UrlList out;
		if(cmdProc!=null){
			DirCommand threadSaveCmd = new DirCommand();
			threadSaveCmd.configure(urlPattern);
			threadSaveCmd.executeSync(cmdProc);
			out = threadSaveCmd.getUrlList();
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
		return out;
	}
	/**
	 * The server replies with a list of all URL-objects that correspond to the determined one. 
	 * To get all the matching entries, increase the start subsequently with size, until size
	 * equals zero. 
	 * @param urlPattern URL pattern which may contain wildcards
	 * @param start offset of the first entry.
	 * @param size maximum amount of URLs in the return parameter.
	 * @return list of matching URLs, with size URLs max.
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports an error
	 * @throws IllegalArgumentException if parameter urlPattern is null, or <code>start</code> is negative, or <code>size</code> is negative
	 */
	public UrlList getDir(String urlPattern, int start, int size) 
		throws IllegalArgumentException, IOException, DravozoException {
		UrlList out;
		if(cmdProc!=null){
			DirCommand threadSaveCmd = new DirCommand();
			// Paging example: start 0 and size 10, then start 10, then start 20, and so on, until
			// a reply comes back empty.
			threadSaveCmd.configure(urlPattern, start + 1, size);
			threadSaveCmd.executeSync(cmdProc);
			out = threadSaveCmd.getUrlList();
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
		return out;
	}
	
	/**
	 * Add a SubscribeCommand to the list of subscribed commands.
	 * Store the command together with a DataListener instance, besides the subscribe call to the dravozo
	 * server only if the global DataListeners are used for the first time.
	 * Further calls for global DataListeners will do no action using the dravozo flavor.
	 * This implies that this method should be called in the most abstract level where subscription is done
	 * before sub levels try to subscribe.
	 * @param url of the DataObject to subscribe.  Wildcards are allowed.
	 * @param ival cycle time [ms] is used by the server sending the subscribing DataObjects
	 * @param useTimeStamp indicate if the server has to send the time stamp of the DataObject.
	 * @throws IllegalArgumentException if parameter url is null
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports an error
	 */
	public void subscribeObject(String url, int ival,
					boolean useTimeStamp) 
	throws IllegalArgumentException, IOException, DravozoException {
		if(cmdProc!=null){			
			// With no global listeners the loop body never runs and nothing is sent to the server.
			HashSet<DataListener> globalDataListeners= cmdProc.getGlobalDataListeners();
			// atomic access at level of the list, which should have no special ID
			synchronized (globalDataListeners) {
				for (DataListener dataListener : globalDataListeners) {
					subscribeObject(url, ival, dataListener, true, useTimeStamp);
				}
			}
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Add a SubscribeCommand to the list of subscribed commands. 
	 * Store the command together with a DataListener instance, besides the subscribe call to the dravozo
	 * server only if the global DataListeners are used for the first time.
	 * Further calls for global DataListeners will do no action using the dravozo flavor.
	 * This implies that this method should be called in the most abstract level where subscription is done
	 * before sub levels try to subscribe.
	 * @param url of the DataObject to subscribe.  Wildcards are allowed.
	 * @param ival cycle time [ms] is used by the server sending the subscribing DataObjects
	 * @throws IllegalArgumentException if parameter url is null
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports an error
	 */
	public void subscribeObject(String url, int ival) 
	throws IllegalArgumentException, IOException, DravozoException {
		// Delegates with useTimeStamp false.
		subscribeObject(url, ival, false);
	}
	
	/**
	 * Add a SubscribeCommand to the list of subscribed commands. 
	 * Store the command together with a DataListener instance, besides the subscribe call to the dravozo
	 * server only if the global DataListeners are used for the first time.
	 * Further calls for global DataListeners will do no action using the dravozo flavor.
	 * This implies that this method should be called in the most abstract level where subscription is done
	 * before sub levels try to subscribe.
	 * @param url of the DataObject to subscribe. Wildcards are allowed.
	 * @param ival cycle time [ms] is used by the server sending the subscribing DataObjects
	 * @param dataListener notified by the CommandProcessor when an update is received.
	 * @throws IllegalArgumentException if parameter url is null
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports an error
	 */
	public void subscribeObject(String url, int ival, DataListener dataListener) 
	throws IllegalArgumentException, IOException, DravozoException {
		// A non-global listener subscription never requests time stamps.
		subscribeObject(url, ival, dataListener, false, false);
	}
	

	private void subscribeObject(String url, int ival,
			DataListener dataListener, boolean global, boolean useTimeStamp) 
			throws IllegalArgumentException, IOException, DravozoException {
		if(cmdProc!=null){
			// The listener is passed to cmdProc before the request is sent, and nothing here
			// reverts that if executeSync throws. The request goes out only when addDataListener
			// returns true.
			boolean shallSubscribe = cmdProc.addDataListener(dataListener, url, ival, global);
			if (shallSubscribe) {
				SubscribeCommand threadSaveCmd = new SubscribeCommand();
				threadSaveCmd.configure(url, ival, true, useTimeStamp);
				threadSaveCmd.executeSync(cmdProc);
			}			
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Subscribe (or resubscribe) the global DataListeners to an URL-object. After subscribing the 
	 * server continuously returns DataObjects containing the current values.
	 * The interval is determined by the server.
	 * @param url of the DataObject to subscribe.  Wildcards are allowed.
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports an error
	 * @see #subscribeObject(String, boolean)
	 * @throws IllegalArgumentException if parameter url is null
	 */
	public void subscribeObject(String url, boolean useTimeStamp) 
	throws IllegalArgumentException, IOException, DravozoException {
		// An interval of 0 is passed on, leaving the cycle to the server.
		subscribeObject(url, 0, useTimeStamp);			
	}
	
	/**
	 * Reset a subscription for the global Datalisteners with the elementary information of subscription.
	 * @param url of the DataObject to subscribe.  Wildcards are allowed.
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports an error
	 * @see #subscribeObject(String)
	 * @throws IllegalArgumentException if parameter url is null
	 */
	public void subscribeObject(String url) 
	throws IllegalArgumentException, IOException, DravozoException {
		// Interval 0 and no time stamp.
		subscribeObject(url, 0);			
	}
	
	/**
	 * Remove AddSubscribeCommand from the list and resubscribe if items with this url are remaining.
	 * If no remaining item is available call unsubscribe for the given url.
	 * @param url of the DataObject to unsubscribe for global DataListeners.
	 * @param useTimeStamp add time stamp behind DataObject.
	 * @throws IllegalArgumentException if <code>url</code> is null
	 * @throws IOException if sending unsubscribe or resubscribe fails
	 * @throws DravozoException  if sending unsubscribe or resubscribe fails
	 */
	public void unsubscribeObject(String url, boolean useTimeStamp)
	throws IllegalArgumentException, IOException, DravozoException {
		if(cmdProc!=null){
			// A null result means nothing is sent to the server.
			Integer resubscribe = cmdProc.removeGlobalDataListener(url);
			// a negative interval means no listener for url is left
			if (null!=resubscribe) { 		
				if (resubscribe.intValue()<0) {
					UnsubscribeCommand threadSaveCmd = new UnsubscribeCommand();
					threadSaveCmd.configure(url);
					threadSaveCmd.executeSync(cmdProc);			
				}else{
					// A zero or positive interval re-subscribes the url with that interval, so the
					// remaining listeners keep receiving data.
					SubscribeCommand threadSaveCmd = new SubscribeCommand();
					threadSaveCmd.configure(url, resubscribe.intValue(), true, useTimeStamp);
					threadSaveCmd.executeSync(cmdProc);			
				}
			}
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	
	/**
	 * Call {@link #unsubscribeObject(String, boolean)} with <code>useTimeStamp</code> false
	 * @param url of the DataObject to unsubscribe for global DataListeners.
	 * @throws IllegalArgumentException if <code>url</code> is null
	 * @throws IOException if sending unsubscribe or resubscribe fails
	 * @throws DravozoException  if sending unsubscribe or resubscribe fails
	 */
	public void unsubscribeObject(String url)
	throws IllegalArgumentException, IOException, DravozoException {
		unsubscribeObject(url, false);
	}
	
	/**
	 * Remove subscribeCommand from the list and resubscribe if items with this url are remaining.
	 * If no remaining item is available call unsubscribe for the given url.
	 * @param url of the DataObject to unsubscribe.
	 * @param dataListener, which has no more interest in data for this url.
	 * @throws IllegalArgumentException if <code>url</code> is null
	 * @throws IOException if sending unsubscribe or resubscribe fails
	 * @throws DravozoException  if sending unsubscribe or resubscribe fails
	 */
	public void unsubscribeObject(String url, DataListener dataListener)
	throws IllegalArgumentException, IOException, DravozoException {
		if(cmdProc!=null){
			// Same protocol as the global variant: null sends nothing, a negative value
			// unsubscribes, anything else re-subscribes.
			Integer resubscribe = cmdProc.removeDataListener(url, dataListener);
			// a negative interval means no listener for url is left
			if (null!=resubscribe) { 
				if (resubscribe.intValue()<0) {
					UnsubscribeCommand threadSaveCmd = new UnsubscribeCommand();
					threadSaveCmd.configure(url);
					threadSaveCmd.executeSync(cmdProc);			
				}else{
					// if there is some interval tell server about it
					SubscribeCommand threadSaveCmd = new SubscribeCommand();
					// Always without time stamp, whatever the earlier subscription used.
					threadSaveCmd.configure(url, resubscribe.intValue(), true, false);
					threadSaveCmd.executeSync(cmdProc);			
				}
			}
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Calls a function with the passed DataObject as input data. Returns the result as 
	 * a DataObject. 
	 * @param url URL of the function that will be called
	 * @param callParameter input parameter for the function call
	 * @return the call result
	 * @throws IllegalArgumentException if the provided DataObject does not match the InputArguments of the interface
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports an error 
	 */
	public DataObject callFunction(String url, DataObject callParameter) 
		throws IllegalArgumentException, IOException, DravozoException {
		DataObject out;
		if(cmdProc!=null){
			CallCommand threadSaveCmd = new CallCommand();
			threadSaveCmd.configure(url, callParameter);
			threadSaveCmd.executeSync(cmdProc);			
			out = threadSaveCmd.getDataObject();
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
		return out;
	}
	

	
	/**
	 * The server replies with a DataObject containing the current values of the URL-object. 
	 * @param url URL of the DataObject to get
	 * @return DataObject containing the current values of the URL
	 * @throws IllegalArgumentException if parameters have invalid length or do not match the
	 * 		interface's type, array length constraints or transfer instructions.
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException if the remote server reports an error 
	 */
	public DataObject getObject(String url) 
		throws IllegalArgumentException, IOException, DravozoException {
		DataObject out;
		if(cmdProc!=null){
			GetCommand threadSaveCmd = new GetCommand();
			threadSaveCmd.configure(url);
			threadSaveCmd.executeSync(cmdProc);			
			out = threadSaveCmd.getDataObject();
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
		return out;
	}
	
	/**
	 * The server replies with the model of a function, an object, a publication
	 * or a digital interface, and messages. 
	 * @param url the URL of the function, object, publication or digital interface
	 * @return the definition of the function, object, publication or digital interface.
	 * @throws IOException e.g. in case of a communication failure.
	 * @throws DravozoException upon encountering an unknown reply method.
	 * @throws IllegalArgumentException if parameter url is null
	 */
	public AbstractInterface getInterface(String url) 
		throws IllegalArgumentException, IOException, DravozoException {
		AbstractInterface out;
		if(cmdProc!=null){
			InterfaceCommand threadSaveCmd = new InterfaceCommand();
			threadSaveCmd.configure(url);
			threadSaveCmd.executeSync(cmdProc);			
			out = threadSaveCmd.getInterface();
		}else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
		return out;
	}
	


	/**
	 * Safely deleting all threads to allow clean garbage collection.
	 * @throws Throwable
	 */
	@Override
	protected void finalize()
	throws Throwable
	{
		// shutdown tolerates repeat calls, so an explicit shutdown before collection makes this a
		// no-op. super.finalize still runs if shutdown throws.
		try {
			this.shutdown();
		}
		finally { 
			super.finalize(); 
		}
	}

	/**
	 * Retrieves a file from the server as a content stream. 
	 * @param address A string which identifies the file on the server.
	 * @param allowStream passed on to the transport when getting the file.
	 * @return the content-stream containing the file
	 * @throws IOException indicates problems with streaming
	 * @throws IllegalArgumentException if parameter address is null
	 * @throws IllegalStateException there client is not connected to the server
	 */
	public ContentStream getContentStream(String address, boolean allowStream)
			throws IOException, IllegalArgumentException {
		ContentStream content;
		if(cmdProc != null) {
			// A missing transport gets its own IllegalStateException, separate from the shutdown
			// case.
			if (cmdProc.getTransport() != null) {
				content = cmdProc.getTransport().getFile(address, allowStream);
			} else {
				throw new IllegalStateException("There client is not connected to the server.");
			}
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
		return content;
	}
	
	/**
	 * Put/Uploads a file on the server.
	 * @param address to put
	 * @param content representation of the file  
	 * @throws IOException indicates problems with streaming
	 * @throws IllegalArgumentException if parameter address is null
	 * @throws IllegalStateException there client is not connected to the server
	 */
	public void putContentStream(String address, ContentStream content)
			throws IOException, IllegalArgumentException {
		if(cmdProc != null) {
			// Same transport check as getContentStream; without a transport nothing is uploaded.
			if (cmdProc.getTransport() != null) {
				cmdProc.getTransport().putFile(address, content);
			} else {
				throw new IllegalStateException("There client is not connected to the server.");
			}
		} else {
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
}
