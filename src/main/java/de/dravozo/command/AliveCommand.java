package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Command used for retrieving a plain ping response, used mostly in conjunction
 * with the Heartbeat command to send keep-alive messages
 */
public final class AliveCommand extends ClientCommand {

	/**
	 * Marks the AliveCommand as ready for execution
	 */
	public void configure()
	{
		// The Alive command carries no parameters, so configuring only flips the ready flag.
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
		// Writes an empty Alive element with no attributes.
		writer.appendOpenElement("Alive");
		writer.appendCloseElement();
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#getCallback()
	 */
	public AsyncCallback getCallback() {
		// No listener is kept, so async replies have nothing to notify.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#getSignature()
	 */
	public String getSignature() {
		// Command name used to match requests and replies.
		return "Alive";
	}	
}
