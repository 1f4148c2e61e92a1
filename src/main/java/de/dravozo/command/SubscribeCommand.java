package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class representing a subscribe command.
 */
public final class SubscribeCommand extends ClientCommand {

    private boolean timeStamp;
    private String url;
    private int ival;
    private boolean content;

    private AsyncCallback resultListener;

    /**
     * Prepares this command to be invoked.
     * 
     * @param url
     *            value for 'url' attribute within the 'Subscribe'-Element. This must be a
     *            valid <code>URL</code>.
     * @param ival
     *            value for IVAL within the 'Subscribe'-Element.
     *            0 means that no 'ival' attribute is written.
     *            The value must be between 0 and 60000 inclusively.
     * @param content If content is set to {@code false}, the client wishes to receive service update 
     *                notifications only. It deactivates content notifications, that is if the node
     *                value changes, the client will be notified but it will not receive the node value.
     * @param timeStamp
     *            {@code true} to request time stamps.
     * @param listener
     *            listener to be invoked when the result for the described operation has been
     *            received. If {@code null} does not get invoked.
     * @throws IllegalArgumentException
     *             if <code>url</code> is invalid or if <code>ival</code> is below <code>0</code>
     *             or bigger than <code>60000</code>.
     */
    public void configure(String url,
                          int ival,
                          boolean content,
                          boolean timeStamp,
                          AsyncCallback listener) throws IllegalArgumentException {
		
        // Both branches run the four-argument configure first, which resets the listener to null,
        // so the listener has to be set afterwards.
        if (listener == null) {
            configure(url, ival, content, timeStamp);
            return;
        }
        configure(url, ival, content, timeStamp);
        this.resultListener = listener;
    }

    // Prepares this command to be invoked without a result listener
    public void configure(String url, int ival, boolean content, boolean timeStamp) throws IllegalArgumentException {

        // Cleared here so that reconfiguring without a listener drops one left over from an
        // earlier call.
        this.resultListener = null;

        // Fields are assigned before validation, so a rejected url or ival still leaves the new
        // values stored, but setConfigured is not reached.
        this.url = url;
        this.timeStamp = timeStamp;
        this.ival = ival;
        this.content = content;

        checkUrl(url);

        // Both 0 and 60000 are allowed; 0 suppresses the attribute in writeXML.
        if ((ival < 0) || (ival > 60000)) {
            throw new IllegalArgumentException("The parameter ival must between 0 and 60000!");
        }

        setConfigured(true);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Internals and Overrides
    //------------------------------------------------------------------------------------------------------------------

    // see generic documentation in superclass
    @Override
    public void extractDataFromEnvelopeBody(XMLParser xmlp) throws XMLParserException {
        // A subscribe response carries no body data to extract.
        return;
    }

    // see generic documentation in superclass
    @Override
    public void writeXML(XMLWriter writer) throws IOException {

        if (writer == null) {
            throw new IllegalArgumentException("The parameter writer must not be null!");
        }

        writer.appendOpenElement("Subscribe");
        writer.appendAttributeProtected("url", url);

        if (this.ival != 0) {
            writer.appendAttribute("ival", Integer.toString(ival));
        }
        
        // Protocol 1.0 uses "onChange", 1.1 and 1.2 use "onUpdate", and 1.3 or any other major
        // version sends no notification attribute.
        if (writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() == 0) {
            writer.appendAttribute("notification", "onChange");
        } else if (writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() < 3) {
            writer.appendAttribute("notification", "onUpdate");
        }
        
        // Content notifications are the default, so only the disabled case is written.
        if(this.content == false){
        	writer.appendAttribute("content", "false");
        }

        if (this.timeStamp) {

            // Protocol 1.0 expects "enable" for time stamps; every other version gets "true".
            if (writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() == 0) {
                writer.appendAttribute("timeStamp", "enable");

            } else {
                writer.appendAttribute("timeStamp", "true");
            }

        }

        writer.appendCloseElement();
    }

    // see generic documentation in superclass
    @Override
    public AsyncCallback getCallback() {
        return resultListener;
    }

    // see generic documentation in superclass
	@Override
	public String getSignature() {
		return "Subscribe";
	}
}
