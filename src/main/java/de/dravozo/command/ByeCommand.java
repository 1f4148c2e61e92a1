package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The Bye command sent to the server will tell it to drop the current connection.<BR>
 * It is sent once a connection should be torn down.
 */
public final class ByeCommand extends ClientCommand {

	/**
	 * Marks the ByeCommand as ready for execution. This method does not have
	 * any parameter, since the command never comes with attributes or sub elements
	 */
	public void configure()
	{
		// Bye has no attributes or children, so configuring only marks the command ready.
		setConfigured(true);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#extractDataFromEnvelopeBody(de.dravozo.xml.XMLParser)
	 */
	public void extractDataFromEnvelopeBody(XMLParser xmlp) throws XMLParserException
	{
		// nothing to do here
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#writeXML(de.dravozo.xml.XMLWriter)
	 */
	public void writeXML(XMLWriter writer) throws IOException
	{
		// Rejects a null writer before any output is written.
		if(writer==null) {
			throw new IllegalArgumentException("The parameter writer must not be null!");
		}
		// Writes an empty Bye element.
		writer.appendOpenElement("Bye");
		writer.appendCloseElement();
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#getCallback()
	 */
	public AsyncCallback getCallback() {
		// No listener is kept; the reply carries no data to deliver.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#getSignature()
	 */
	public String getSignature() {
		// Command name used to match requests and replies.
		return "Bye";
	}

}
