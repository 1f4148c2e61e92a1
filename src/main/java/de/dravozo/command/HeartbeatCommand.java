package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * This command is used to set the interval in which the connection is
 * signalled to be still working.
 */
public final class HeartbeatCommand  extends ClientCommand {

	/**
	 * Heartbeat interval in seconds; 0 switches it off.
	 */
	private int ival;

	/**
	 * Configure the HeartbeatCommand with a ping interval.
	 * @param ival The number of seconds that should pass between each 
	 * ping request. A value of <code>0</code> switches off the Heartbeat.
	 * @throws IllegalArgumentException If the ival was not in the range between
	 * 0 and 60.
	 */	
	public void configure(int ival) throws IllegalArgumentException
	{
		// A rejected call leaves the command unconfigured, so the rejected value is never sent.
		setConfigured(false);
		this.ival = ival;
		if(ival<0 || ival>60) {
			throw new IllegalArgumentException("ival out of range, must be beween 0 (off) and 60 seconds");
		}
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
	public void writeXML(XMLWriter writer) throws IOException {
		if(writer==null) {
			throw new IllegalArgumentException("The parameter writer must not be null!");
		}
		writer.appendOpenElement("Heartbeat");
		// Sent as a decimal string, e.g. 30 becomes ival="30".
		writer.appendAttribute("ival", Integer.toString(ival));
		writer.appendCloseElement();
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#getCallback()
	 */
	public AsyncCallback getCallback() {
		// A heartbeat reply carries no data, so there is no listener.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#getSignature()
	 */
	public String getSignature() {
		return "Heartbeat";
	}

}
