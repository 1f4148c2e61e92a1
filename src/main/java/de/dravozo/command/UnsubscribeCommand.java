package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Class representing a unsubscribe command.
 */
public final class UnsubscribeCommand extends ClientCommand {

    private String url;
    private AsyncCallback resultListener;

    /**
     * Prepares this command to be invoked.
     * 
     * @param url
     *            value for 'url' attribute within the 'Unsubscribe'-Element.
     *            This must be a valid <code>URL</code>.
     * @param listener
     *            listener to be invoked when the result for the described operation has been
     *            received. If {@code null} does not get invoked.
     * @throws IllegalArgumentException if the parameter url is invalid.
     */
	public void configure(String url, AsyncCallback listener) throws IllegalArgumentException {
        // Both branches call configure(url), which clears the listener, so the listener must be
        // assigned after it.
        if (listener == null) {
            configure(url);
            return;
        }

        configure(url);

        this.resultListener = listener;
    }

    /**
     * Prepares this command to be invoked.
     * 
     * @param url
     *            value for 'url' attribute within the 'Unsubscribe'-Element.
     *            This must be a valid <code>URL</code>.
     * @throws IllegalArgumentException
     *             if the parameter url is invalid.
     */
    public void configure(String url) throws IllegalArgumentException {
        // Cleared so that reconfiguring without a listener drops one left over from an earlier
        // call.
        this.resultListener = null;

        // Stored before checkUrl, so an invalid url is kept even though setConfigured is then
        // skipped.
        this.url = url;

        checkUrl(url);

        setConfigured(true);
    }

    //------------------------------------------------------------------------------------------------------------------
    // Internals and Overrides
    //------------------------------------------------------------------------------------------------------------------

    // see generic documentation in superclass
    @Override
    public void extractDataFromEnvelopeBody(XMLParser xmlp) throws XMLParserException {
        // An unsubscribe response carries no body data to extract.
        return;
    }

    // see generic documentation in superclass
    @Override
    public void writeXML(XMLWriter writer) throws IOException {

        if (writer == null) {
            throw new IllegalArgumentException("The parameter writer must not be null!");
        }

        writer.appendOpenElement("Unsubscribe");
        writer.appendAttributeProtected("url", url);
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
		return "Unsubscribe";
	}
}
