package de.dravozo;

/**
 * Receives the data objects a server pushes for subscribed URLs, and the errors that occur while
 * they are delivered.
 */
public interface DataListener
{
	/**
	 * Called with each data object received for a subscription of this listener.
	 * @param dataObject the received data object.
	 */
	public void onData(DataObject dataObject);

	/**
	 * Called when receiving or delivering data failed.
	 * @param exception the cause of the failure.
	 */
	public void onDataError(Exception exception);
}
