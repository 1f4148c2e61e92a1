package de.dravozo;

import de.dravozo.command.CallCommand;
import de.dravozo.command.CommandProcessor;
import de.dravozo.command.DirCommand;
import de.dravozo.command.GetCommand;
import de.dravozo.command.InterfaceCommand;
import de.dravozo.command.SubscribeCommand;
import de.dravozo.command.UnsubscribeCommand;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

/**
 * Dravozo client whose commands are executed asynchronously by the command processor.
 * 
 */
public class DravozoClientAsync extends DravozoClient implements AsyncCallback
{
	/**
	 * Creates a new instance of the DravozoClientAsync,
	 * but does not connect to any remote peer.
	 */
	protected DravozoClientAsync()
	{
		super();
		// The true flag makes this processor run commands asynchronously; no connection
		// configuration is set, so a connect call must follow before commands are sent.
		cmdProc = new CommandProcessor(true);
	}
	
	/**
	 * Creates a client configured for the peer listening to the specified address. 
	 * 
	 * @param address The address to connect to.
	 */
	public DravozoClientAsync(String address)
	{
		super();
		cmdProc = new CommandProcessor(true);
        // Only stores the peer address; no connection is opened here.
        cmdProc.setConnectionConfiguration(new ConnectionConfiguration(address));
	}
	
	/**
	 * Creates a client using the given connection configuration. 
	 * 
	 * @param connectionConfiguration Represents the connection configuration
	 */
	protected DravozoClientAsync(ConnectionConfiguration connectionConfiguration)
	{
		super();
		cmdProc = new CommandProcessor(true);
        cmdProc.setConnectionConfiguration(connectionConfiguration);
	}
	
	/**
	 * Gets notified when object data change. Polling interval depends on engine.
	 * This method should be used if the data listeners have been added with 
	 * {@link DravozoClientAsync#addGlobalDataListener(DataListener)}.
	 * This method must not be used when adding the data listeners via 
	 * {@link DravozoClientAsync#addDataListener(DataListener)} (in this case,
	 * use subscribeObject(String, int, DataListener) instead). 
	 * 
	 * @param url Object to be monitored
	 * @throws IOException 
	 * @throws IllegalStateException Thrown if {@link DravozoClientAsync#DravozoClientAsync()} was used with this instance and 
	 * then the method {@link DravozoClientAsync#connect(String)} was no called. 
	 */
	@Override
	public synchronized void subscribeObject(String url) throws IllegalArgumentException, IOException
	{
		// An interval of 0 lets the engine choose the polling interval.
		subscribeObject(url, 0);
	}
	
	/**
	 * Version of {@link #subscribeObject(String)} that allows working with
	 * diffSets.
	*/
	@Override
	public void subscribeObject(String url, boolean useTimeStamp) throws IllegalArgumentException,
			IOException, DravozoException
	{
		subscribeObject(url, 0, useTimeStamp);
	}
	
	/**
	 * Gets notified when object data change. Polling interval depends on engine.
	 * This method must only be used if the data listeners have been added with 
	 * {@link DravozoClientAsync#addGlobalDataListener(DataListener)}.
	 * This method must not be used when adding the data listeners via 
	 * {@link DravozoClientAsync#addDataListener(DataListener)} (in this case,
	 * use subscribeObject(String, int, DataListener) instead). 
	 * 
	 * @param url
	 * @param ival Determines the polling interval. If set to 0 the engine tries to determine the best interval.
	 * @throws IOException 
	 * @throws IllegalStateException Thrown if {@link DravozoClientAsync#DravozoClientAsync()} was used with this instance and 
	 * then the method {@link DravozoClientAsync#connect(String)} was no called. 
	 */
	@Override
	public synchronized void subscribeObject(String url, int ival) throws IllegalArgumentException, IOException
	{
		subscribeObject(url, ival, false);
	}
	
	/**
	 * Version of {@link #subscribeObject(String, int)} that allows working with
	 * diffSets.
	*/
	@Override
	public synchronized void subscribeObject(String url, int ival, boolean useTimeStamp) throws IllegalArgumentException,
			IOException
	{
		// cmdProc is null after shutdown(); every public command method checks this and throws
		// IllegalStateException instead of a NullPointerException.
		if (cmdProc != null)
		{
			HashSet<DataListener> globalDataListeners = cmdProc.getGlobalDataListeners();
			// Adding a global listener replaces the set instead of changing it, so this loop runs
			// over a fixed set.
			synchronized (globalDataListeners) {
				for (DataListener dataListener : globalDataListeners) {
					// Subscribes once per global listener, so with no global listeners nothing is
					// sent at all.
					subscribeObject(url, ival, dataListener, true, useTimeStamp);
				}
			}
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Gets notified when object data change. Polling interval depends on engine.
	 * This method must not be used when adding the data listeners via 
	 * {@link DravozoClientAsync#addGlobalDataListener(DataListener)}.
	 * This method must only be used if the data listeners have been added with 
	 * {@link DravozoClientAsync#addDataListener(DataListener)}. 
	 *  
	 * @param url Object to be monitored
	 * @param ival Determines the polling interval.
	 * @param dataListener Will be notifed if data change
	 * @throws IOException 
	 * @throws IllegalStateException Thrown if {@link DravozoClientAsync#DravozoClientAsync()} was used with this instance and 
	 * then the method {@link DravozoClientAsync#connect(String)} was no called.
	 * 
	 * @see DataListener 
	 */
	@Override
	public synchronized void subscribeObject(String url, int ival, DataListener dataListener)
	throws IllegalArgumentException, IOException
	{
		 subscribeObject(url, ival, dataListener, false, false);
	}
	
	/**
	 * Gets notified when object data change. Polling interval depends on engine.
	 * This method should only used if the data listeners have been added with 
	 * {@link DravozoClientAsync#addDataListener(DataListener)}.
	 *  
	 * @param url Object to be monitored
	 * @param ival Determines the polling interval.
	 * @param dataListener Will be notifed if data change
	 * @param global Indicates whether data listeners have been added with 
	 * {@link DravozoClientAsync#addDataListener(DataListener)} or
	 * {@link DravozoClientAsync#addGlobalDataListener(DataListener)}
	 * @throws IOException 
	 * @throws IllegalStateException Thrown if {@link DravozoClientAsync#DravozoClientAsync()} was used with this instance and 
	 * then the method {@link DravozoClientAsync#connect(String)} was no called.
	 * 
	 * @see DataListener 
	 */
	protected synchronized void subscribeObject(String url, int ival, DataListener dataListener, boolean global)
			throws IllegalArgumentException, IOException
	{
		 subscribeObject(url, ival, dataListener, global, false);
	}
	
	/**
	 * Version of {@link #subscribeObject(String, int, DataListener, boolean)} 
	 * that allows working with diffSets.
	*/
	protected synchronized void subscribeObject(String url, int ival, DataListener dataListener, boolean global,
			boolean useTimeStamp)
			throws IllegalArgumentException, IOException
	{
		if (cmdProc != null)
		{
			
			// The processor records the listener first and returns true only when a subscribe
			// message should go to the peer, so repeated listeners on a url do not cause duplicate
			// subscriptions.
			boolean shallSubscribe = cmdProc.addDataListener(dataListener, url, ival, global);
			if (shallSubscribe)
			{
				// A fresh command object per call, so concurrent callers never share command
				// state.
				final SubscribeCommand threadSaveCmd = new SubscribeCommand();
				threadSaveCmd.configure(url, ival, true, useTimeStamp, null);
				threadSaveCmd.executeAsync(cmdProc);
			}
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}


	/**
	 * Sends a subscription for every known url again, using the smallest
	 * interval of its subscriptions.
	 *
	 * @throws IOException
	 */
	public void resubscribe() throws IOException {
		// Subscriptions are looked up again for each key; an empty or null list is skipped so that
		// no subscribe with Integer.MAX_VALUE as interval is sent.
		for (String url : cmdProc.getSubscriptions().keySet()) {
			List<Subscription> subscriptions = cmdProc.getSubscriptions().get(url);
			if (null == subscriptions || subscriptions.isEmpty()) {
				continue;
			}
			// The smallest interval wins so the fastest listener still gets its updates; for
			// example intervals 500 and 2000 give 500.
			int minInterval = Integer.MAX_VALUE;
			for (Subscription subscription : subscriptions) {
				minInterval = Math.min(subscription.getInterval(), minInterval);
			}
			final SubscribeCommand threadSaveCmd = new SubscribeCommand();
			// Timestamps are always off here, whatever was used for the original subscription.
			threadSaveCmd.configure(url, minInterval, true, false, null);
			threadSaveCmd.executeAsync(cmdProc);
		}
	}
	
	/**
	 * Removes a object from the dravozo engine polling list.
	 * @param url
	 * @param useTimeStamp Indicates whether to use time updates and diffsets
	 * @throws IOException 
	 */
	@Override
	public void unsubscribeObject(String url, boolean useTimeStamp) throws IllegalArgumentException, IOException
	{
		if (cmdProc != null)
		{
			// Null means nothing to send; a negative value means no subscriptions remain for the
			// url; otherwise it is the interval for the remaining subscriptions, which are
			// registered again.
			final Integer resubscribe = cmdProc.removeGlobalDataListener(url);
			if (null != resubscribe)
			{
				if (resubscribe.intValue() < 0)
				{
					// abmelden
					final UnsubscribeCommand threadSaveCmd = new UnsubscribeCommand();
					threadSaveCmd.configure(url, null);
					threadSaveCmd.executeAsync(cmdProc);
				}
				else
				{
					// erneut registrieren
					final SubscribeCommand threadSaveCmd = new SubscribeCommand();
					threadSaveCmd.configure(url, resubscribe.intValue(), true, useTimeStamp, null);
					threadSaveCmd.executeAsync(cmdProc);
				}
			}
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	/* (non-Javadoc)
	 * @see de.dravozo.DravozoClient#unsubscribeObject(java.lang.String)
	 */
	@Override
	public synchronized void unsubscribeObject(String url) throws IllegalArgumentException, IOException
	{
		unsubscribeObject(url, false);
	}
	
	/**
	 * Removes a object from the dravozo engine polling list.
	 * This method should only be used if the dataListener has been added with 
	 * {@link DravozoClientAsync#addDataListener(DataListener)}.
	 * @param url
	 * @throws IOException 
	 */
	@Override
	public synchronized void unsubscribeObject(String url, DataListener dataListener) throws IllegalArgumentException, IOException
	{
		if (cmdProc != null)
		{
			// Same contract as in the global case: null does nothing, negative unsubscribes, other
			// values resubscribe at that interval.
			final Integer resubscribe = cmdProc.removeDataListener(url, dataListener);
			if (null != resubscribe)
			{
				if (resubscribe.intValue() < 0)
				{
					// abmelden
					final UnsubscribeCommand threadSaveCmd = new UnsubscribeCommand();
					threadSaveCmd.configure(url, null);
					threadSaveCmd.executeAsync(cmdProc);
				}
				else
				{
					// erneut registrieren
					final SubscribeCommand threadSaveCmd = new SubscribeCommand();
					// Unlike the global variant, the resubscription never asks for timestamps.
					threadSaveCmd.configure(url, resubscribe.intValue(), true, false, null);
					threadSaveCmd.executeAsync(cmdProc);
				}
			}
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * This method executes the function by calling {@link AsyncCallback#onSuccess(int, Object)} after
	 * receiving the result. The result object is returned as parameter of the onSucccess() method.
	 * The command id returned by this function is identical to the id passed into the onSuccess() callback function.
	 * 
	 * @param url
	 * @param callParameter
	 * @return Returns the id of the request. All data will be received thru 
	 * the listener.
	 * @throws IOException 
	 * 
	 * @see AsyncCallback 
	 */
	public int callFunctionAsync(String url, DataObject callParameter) throws IllegalArgumentException, IOException
	{
		if (cmdProc != null)
		{
			final CallCommand threadSaveCmd = new CallCommand();
			// This client is the callback, so the result reaches onSuccess and is passed to the
			// data listeners only if it is a DataObject.
			threadSaveCmd.configure(url, callParameter, this);
			return threadSaveCmd.executeAsync(cmdProc);
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	
	/* (non-Javadoc)
	 * @see de.dravozo.DravozoClient#callFunction(java.lang.String, de.dravozo.DataObject)
	 */
	@Override
	public DataObject callFunction(String url, DataObject callParameter)
			throws IllegalArgumentException, IOException
	{
		if (cmdProc != null)
		{
			final CallCommand threadSaveCmd = new CallCommand();
			threadSaveCmd.configure(url, callParameter, this);
			// The result arrives later through onSuccess, so this override always returns null and
			// the command id is dropped; use callFunctionAsync to get the id.
			threadSaveCmd.executeAsync(cmdProc);
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
		return null;
	}
	
	/**
	 * Requests a current snapshot of all data of a specified customer data object.
	 * This method executes the function by calling {@link AsyncCallback#onSuccess(int, Object)} after
	 * receiving the result.  
	 * The command id returned by this function is identical to the id passed into the onSuccess() callback function.
	 * @param url
	 * @return Returns the id of the request. All data will be received thru the listener.
	 * @throws IOException 
	 */
	public int getObject(String url, AsyncCallback listener) throws IllegalArgumentException, IOException
	{
		if (cmdProc != null)
		{
			final GetCommand threadSaveCmd = new GetCommand();
			threadSaveCmd.configure(url, listener);
			return threadSaveCmd.executeAsync(cmdProc);
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	
	/**
	 * Requests an interface declaration of a specified object.
	 * The command id returned by this function is identical to the id passed into the onSuccess() callback function.
	 * @param url
	 * @return Returns the id of the request. All data will be received thru the listener.
	 * @throws IOException 
	 */
	public int getInterface(String url, AsyncCallback listener) throws IllegalArgumentException, IOException
	{
		if (cmdProc != null)
		{
			final InterfaceCommand threadSaveCmd = new InterfaceCommand();
			threadSaveCmd.configure(url, listener);
			return threadSaveCmd.executeAsync(cmdProc);
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	/**
	 * Requests a current list of data objects. This method executes the function by calling 
	 * {@link AsyncCallback#onSuccess(int, Object)} after receiving the result. 
	 * The command id returned by this function is identical to the id passed into the onSuccess() callback function.
	 * 
	 * @param urlPattern
	 * @return Returns the id of the request. All data will be received thru the listener.
	 * @throws IOException
	 * 
	 * @see AsyncCallback 
	 */
	public int getDir(String urlPattern, AsyncCallback listener) throws IllegalArgumentException, IOException
	{
		if (cmdProc != null)
		{
			final DirCommand threadSaveCmd = new DirCommand();
			threadSaveCmd.configure(urlPattern, listener);
			return threadSaveCmd.executeAsync(cmdProc);
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}
	
	/**
	 * Passes the exception on to the command processor.
	 */
	public void notifyError(Exception exception)
	{
		if (cmdProc != null)
		{
			cmdProc.notifyError(exception);
		}
		else
		{
			throw new IllegalStateException(CALL_AFTER_SHUTDOWN);
		}
	}

	@Override
	public void onSuccess(int id, Object object)
	{
		// Results that are not DataObjects are ignored.
		if(object instanceof DataObject)
		{
			notifyDataListeners((DataObject)object);
		}
	}

	@Override
	public void onFailure(int id, Throwable t)
	{
		// The cast throws ClassCastException if the Throwable is an Error rather than an
		// Exception.
		notifyError((Exception)t);
	}
}
