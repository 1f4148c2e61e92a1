package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.Capabilities;
import de.dravozo.markup.CapabilitiesFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/** Command used to ask the server for his capabilities */
public final class CapabilitiesCommand extends ClientCommand {

	/** The caps sent by the remote server */
	private Capabilities remoteCapabilities = null;

	/**
	 * Marks the CapabilitiesCommand as ready for execution
	 */
	public void configure()
	{
		// Clears the result of any earlier run.
		remoteCapabilities = null;
		setConfigured(true);
	}
	
	/**
	 * Get the capabilities list
	 * @return The cap list as sent by the server or null if no reply has
	 * been received yet
	 */
	public Capabilities getCapabilities() {
		return remoteCapabilities;
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#extractDataFromEnvelopeBody(de.dravozo.xml.XMLParser)
	 */
	public void extractDataFromEnvelopeBody(XMLParser xmlp) throws XMLParserException, IOException
	{
		if(xmlp==null) {
			throw new IllegalArgumentException("The parameter xmlp must not be null!");
		}
		// Moves to the first body element before the factory reads it.
		xmlp.nextTag();
		
		// CapList might start with a <ServerInfo> (older versions)
		// or <Capabilities> elem
		remoteCapabilities = CapabilitiesFactory.createServerInfoList(xmlp);
	}
	
	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#writeXML(de.dravozo.xml.XMLWriter)
	 */
	public void writeXML(XMLWriter writer) throws IOException {
		if(writer==null) {
			throw new IllegalArgumentException("The parameter writer must not be null!");
		}
		
		// write <ServerInfo> or <Capabilities> root element
		if(writer.getProtocolMajorVersion()==1 && writer.getProtocolMinorVersion()==0) {
			writer.appendOpenElement("ServerInfo");
		}
		else {
			writer.appendOpenElement("Capabilities");
		}
		writer.appendCloseElement();
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.ClientCommand#getCallback()
	 */
	public AsyncCallback getCallback() {
		// Only synchronous results are offered, through getCapabilities.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#getSignature()
	 */
	public String getSignature() {
		return "Capabilities";
	}
}
