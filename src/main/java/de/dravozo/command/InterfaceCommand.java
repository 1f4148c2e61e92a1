package de.dravozo.command;

import de.dravozo.AbstractInterface;
import de.dravozo.AsyncCallback;
import de.dravozo.markup.InterfaceFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The 'Interface' command is used to retrieve details for the interface of an
 * dravozo object.
 */
public final class InterfaceCommand extends ClientCommand {
	/** The url parameter in the interface call */
	private String url;
	/** returned Interface object with the interface description */
	private AbstractInterface interfaceDescription;
	/** The listener for Async mode */
	private AsyncCallback resultListener;

	/**
	 * Configures the InterfaceCommand for an asynchronous call with the given url.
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
	
	/**
	 * Configure used for sending to the server with the given url.<br>
	 * After a successfull call the command should be sent to the server.
	 * The result will be passed back using the <code>getInterface()</code> method.
	 * @param url The url name of the requested object
	 * @throws IllegalArgumentException If the given URL was null or empty.
	 */
	public void configure(String url) throws IllegalArgumentException
	{
		this.url = url;	
		checkUrl(url);
		resultListener = null;
		interfaceDescription = null;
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
		// Unlike the other commands, nextTag is not called first; the factory starts from the
		// parser's current position.
		interfaceDescription = InterfaceFactory.createInterfaceObject(xmlp);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#writeXML(de.dravozo.xml.XMLWriter)
	 */
	public void writeXML(XMLWriter writer) throws IOException {
		if(writer==null) {
			throw new IllegalArgumentException("The parameter writer must not be null!");
		}
		// Protocol 1.0 names this request ObjectInfo; all later versions use Interface.
		if(writer.getProtocolMajorVersion()==1 
			&& writer.getProtocolMinorVersion()==0) {
			writer.appendOpenElement("ObjectInfo");
		}
		else
		{
			writer.appendOpenElement("Interface");
		}
		writer.appendAttributeProtected("url", url);
		writer.appendCloseElement();
	}

	
	/**
	 * Get the received Interface object after execution of the command.
	 * @return The interface description, or null if none was received yet
	 */
	public AbstractInterface getInterface()
	{
		return interfaceDescription;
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
		return "Interface";
	}
}
