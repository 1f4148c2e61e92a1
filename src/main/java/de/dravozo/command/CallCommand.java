package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.DataObject;
import de.dravozo.markup.DataObjectFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The call command is used to invoke a method on the Dravozo server.<BR>
 * As a parameter the Call command accepts an invocation DataObject which is
 * passed to its configure call.<BR>
 * It can either be executed in synchronous or asynchronous mode.<BR>
 * For an asynchronous operation, you can pass in a listener that
 * is returned by <code>getCallback()</code>.<BR>
 */
public final class CallCommand extends ClientCommand {
	/** URL to be used for the method invocation */
	private String url;
	/** returned call result */
	private DataObject callResult;
	/** parameter object used before sending */
	private DataObject callParameter;
	/** The listener for Async mode */
	private AsyncCallback resultListener;

	/**
	 * Configure the CallCommand for execution with a listener that will be
	 * informed asynchronously about the results.
	 */
	public void configure(String url, DataObject callParameter, AsyncCallback listener) throws IllegalArgumentException {
		// The two-argument configure clears the listener, so the listener must be set after it.
		configure(url, callParameter);
		resultListener = listener;	
	}
	
	/**
	 * Configure the CallCommand for execution. The result can be accessed
	 * using the <code>getDataObject()</code> method.
	 * @see #getDataObject()
	 */
	public void configure(String url, DataObject callParameter) throws IllegalArgumentException {
		// Clears state from an earlier run so a reused command does not keep an old listener or
		// result.
		resultListener = null;
		this.url = url;
		// The url field is assigned before validation, so on failure it may hold the rejected
		// value while the configured flag stays unchanged.
		checkUrl(url);
		callResult = null;
		this.callParameter = callParameter;
		setConfigured(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#extractDataFromEnvelopeBody(de.dravozo.xml.XMLParser)
	 */
	public void extractDataFromEnvelopeBody(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException
	{
		if(xmlp==null) {
			throw new IllegalArgumentException("The given parameter xmlp must not be null!");
		}
		
		xmlp.nextTag();
		// The first tag in the body must be a Result start tag; anything else is rejected with its
		// name.
		if(!(xmlp.isStartTagEvent() && xmlp.getName().equals("Result"))) {
			throw new IllegalArgumentException("Expected a <Result> element but found a <"+xmlp.getName()+"> element.");
		}
		
		callResult = DataObjectFactory.createDataObject(xmlp);
		// Tags the result with the reply's envelope id so callers can match it to its request.
		callResult.setResponseId(getID());
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#writeXML(de.dravozo.xml.XMLWriter)
	 */
	public void writeXML(XMLWriter writer) throws IOException {
		if(writer==null) {
			throw new IllegalArgumentException("The parameter writer must not be null!");
		}
		writer.appendOpenElement("Call");
		writer.appendAttributeProtected("url", url);
		// The parameter is optional; without it Call carries only the url attribute.
		if(callParameter!=null) {
			DataObjectFactory.writeXML(writer, callParameter);
		}
		writer.appendCloseElement();
	}
	
	/**
	 * Get the received DataObject after execution of the command.
	 * @return The result DataObject, or null if no result was received yet
	 */
	public DataObject getDataObject() {
		return callResult;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#getCallback()
	 */
	public AsyncCallback getCallback() {
		return resultListener;
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#getSignature()
	 */
	public String getSignature() {
		return "Call";
	}
}
