package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.Capabilities;
import de.dravozo.markup.CapabilitiesFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class representing a protocol command.
 */
public final class ProtocolCommand extends ClientCommand {

    /**
     * Sent as the 'version' attribute of the 'Protocol' element.
     */
    private int majorVersion;
    private boolean returnCapabilities;
    /**
     * Stays null until a response carrying capabilities has been parsed.
     */
    private Capabilities remoteCapabilities = null;

    /**
     * Gets the service capabilities of the remote service this invocation
     * was addressed to.
     * 
     * @return capabilities of the remote service or null if this method
     *         is invoked before {@link #extractDataFromEnvelopeBody(XMLParser)}
     *         was called or the response contained no capabilities
     */
    public Capabilities getCapabilities() {
        return remoteCapabilities;
    }

    //------------------------------------------------------------------------------------------------------------------
    // Internals and Overrides
    //------------------------------------------------------------------------------------------------------------------

    // Sets the requested protocol major version and whether capabilities are to be returned
    public void configure(int majorVersion, boolean returnCapabilities) throws IllegalArgumentException {

        this.majorVersion = majorVersion;
        this.returnCapabilities = returnCapabilities;
        setConfigured(true);
    }

    // see generic documentation in superclass
    @Override
    public void extractDataFromEnvelopeBody(XMLParser xmlp) throws XMLParserException, IOException {
        // check for capabilities. This is an optional XML-Element in the 'Protocol'-response
        if (xmlp == null) {
            throw new IllegalArgumentException("The parameter xmlp must not be null!");
        }

        // Capabilities are optional in the response, so a start tag right after the body start is
        // taken as the capabilities element and anything else leaves remoteCapabilities unchanged.
        xmlp.nextTag();
        if (xmlp.isStartTagEvent()) {
            remoteCapabilities = CapabilitiesFactory.createCapabilities(xmlp);
        }
    }

    // see generic documentation in superclass
    @Override
    public void writeXML(XMLWriter writer) throws IOException {
        if (writer == null) {
            throw new IllegalArgumentException("The parameter writer must not be null!");
        }

        writer.appendOpenElement("Protocol");
        writer.appendAttribute("version", Integer.toString(majorVersion));

        // The attribute is omitted entirely when false instead of being written as "false".
        if (returnCapabilities) {
            writer.appendAttribute("returnCapabilities", "true");
        }
        writer.appendCloseElement();
    }

    // see generic documentation in superclass
    @Override
    public AsyncCallback getCallback() {
        // Protocol commands never carry an asynchronous result listener.
        return null;
    }

    // see generic documentation in superclass
	@Override
	public String getSignature() {
		return "Protocol";
	}
}
