package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.DataObject;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Command used for requesting objects and values from the dravozo server.<BR>
 * The get command needs an <code>url</code> parameter that specifies which object
 * is to be returned.<BR>
 * The <code>configure</code> method can optionally take an AsyncCallback
 * listener.<BR>
 * After a synchronous execute the result can be read with
 * <code>getDataObject()</code>.
 */
public final class GetCommand extends ClientCommand {
	/** The url parameter in the Get call */
	private String url;
	/** The data object returned as a result */
	private DataObject dataObject;
	/** The listener for Async mode */
	private AsyncCallback resultListener;
	
	/**
	 * Configures the GetCommand for an asynchronous call with the given url.
	 * @param url The url name of the requested object
	 * @param listener The callback listener that will handle the result
	 * @throws IllegalArgumentException If the given URL was null or empty.
	 */
	public void configure(String url, AsyncCallback listener) throws IllegalArgumentException
	{
		// The single-argument configure clears the listener, so it must be set afterwards.
		configure(url);
		resultListener = listener;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#getCallback()
	 */
	public AsyncCallback getCallback() {
		return resultListener;
	}
	
	/**
	 * Configure used for sending to the server with the given url.<br>
	 * After a successfull call the command should be sent to the server.
	 * The result will be passed back using the <code>getDataObject()</code> method.
	 * @param url The url name of the requested object
	 * @throws IllegalArgumentException If the given URL was null or empty.
	 */
	public void configure(String url) throws IllegalArgumentException
	{
		this.url = url;
		// The url field is assigned before validation; a rejected call may leave it changed.
		checkUrl(url);
		dataObject = null;
		resultListener = null;
		setConfigured(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#extractDataFromEnvelopeBody(de.dravozo.xml.XMLParser)
	 */
	public void extractDataFromEnvelopeBody(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException
	{
		if(xmlp==null) {
			throw new IllegalArgumentException("The parameter xmlp must not be null!");
		}
		
		// Moves to the first body element before the factory reads it.
		xmlp.nextTag();
		dataObject = DataObjectFactory.createDataObject(xmlp);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#writeXML(de.dravozo.xml.XMLWriter)
	 */
	public void writeXML(XMLWriter writer) throws IOException {
		if(writer==null) {
			throw new IllegalArgumentException("The parameter writer must not be null!");
		}
		writer.appendOpenElement("Get");
		writer.appendAttributeProtected("url", url);
		writer.appendCloseElement();
	}

	/**
	 * Get the received DataObject after execution of the command.
	 * @return The result DataObject, or null if no result was received yet
	 */
	public DataObject getDataObject() {
		return dataObject;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#getSignature()
	 */
	public String getSignature() {
		return "Get";
	}
}
