package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.UrlList;
import de.dravozo.markup.UrlListFactory;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * The 'Dir' command is one way of obtaining the urls of the objects
 * and values that are offered by the Dravozo Server.
 */
public final class DirCommand extends ClientCommand {

	/** Default value for fromEntry parameter: 1st element */
	private static final int DIR_FIRSTENTRY = 1;
	/** Default value for numOfEntries parameter: any entries up to maximum */
	private static final int DIR_MAXENTRIES = 999999999;
	
	/** From which entry on to give back. Defaults to DIR_FIRSTENTRY, see 'DIR_xxx' constants */
	private int fromEntry;
	/** The number of elements to give back. Defaults to DIR_MAXENTRIES, see 'DIR_xxx' constants */
	private int numOfEntries;
	/** The url for the Dir command. */
	private String urlPattern;
	/** The listener to be notified asynchronously */
	private AsyncCallback resultListener;
	/** The result list */
	private UrlList directoryData =null;
	
	/**
	 * Returns the UrlList that has been delivered from the server.
	 * @return The Url List as received from the server. Will return null, when 
	 * no reply has been received yet.
	 */
	public UrlList getUrlList()
	{
		return directoryData;
	}
	
	/**
	 * Configures the DirCommand for asynchronous use with the given url-pattern.
	 * @param urlPattern The url pattern to use for the Dir command
	 * @param listener The listener to use.
	 * @throws IllegalArgumentException If the given URL was null or empty.
	 */
	public void configure(String urlPattern, AsyncCallback listener) throws IllegalArgumentException
	{
		// The single-argument configure resets range and result; the listener is set afterwards.
		configure(urlPattern);
		resultListener = listener;
	}
	
	/**
	 * Configures the DirCommand for sending to the server with the given url-pattern and range.<br>
	 * After a successfull call the command should be sent to the server.
	 * @param urlPattern The url pattern to use for the Dir command
	 * @param fromEntry The start of the entry elements that should be given back
	 * @param numOfEntries The number of elements to give back as a maximum
	 * @throws IllegalArgumentException If the given URL was null or empty.
	 * @throws IllegalArgumentException If the given fromEntry or numOfEntries number is out of the range (1-999999999)
	 */
	public void configure(String urlPattern, int fromEntry, int numOfEntries)throws IllegalArgumentException
	{
		// Drops any earlier result and listener so getUrlList returns null until the new reply arrives.
		directoryData = null;
		resultListener = null;
		this.fromEntry = fromEntry;
		this.numOfEntries = numOfEntries;
		this.urlPattern =urlPattern;
		// The fields are assigned before validation, so a rejected call leaves the command
		// unconfigured.
		setConfigured(false);
		checkUrl(urlPattern);
		// Both values must lie in 1 to 999999999; e.g. fromEntry 0 or numOfEntries 1000000000 is
		// rejected.
		if(fromEntry<DIR_FIRSTENTRY || numOfEntries>DIR_MAXENTRIES 
				|| fromEntry>DIR_MAXENTRIES || numOfEntries<DIR_FIRSTENTRY) {
			throw new IllegalArgumentException("FromEntry or numOfEntries out of range (1-999999999)");
		}
		setConfigured(true);
	}
	
	
	/**
	 * Configure used for sending to the server with the given url-pattern 
	 * and the maximum range.<br>
	 * After a successfull call the command should be sent to the server.
	 * @param urlPattern The url pattern to use for the Dir command
	 * @throws IllegalArgumentException If the given URL was null or empty.
	 */
	public void configure(String urlPattern) throws IllegalArgumentException
	{
		directoryData = null;
		// Requests everything: from entry 1 up to 999999999 entries.
		configure(urlPattern, DIR_FIRSTENTRY, DIR_MAXENTRIES);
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
		directoryData = UrlListFactory.createUrlList(xmlp);
		
	}

	/*
	 * (non-Javadoc)
	 * @see de.dravozo.command.Command#writeXML(de.dravozo.xml.XMLWriter)
	 */
	public void writeXML(XMLWriter writer) throws IOException
	{
		if(writer==null) {
			throw new IllegalArgumentException("The parameter writer must not be null!");
		}
		writer.appendOpenElement("Dir");
		writer.appendAttributeProtected("urlPattern", urlPattern);
		// Both range values are sent as decimal strings.
		writer.appendAttribute("fromEntry", Integer.toString(fromEntry));
		writer.appendAttribute("numOfEntries", Integer.toString(numOfEntries));
		
		// protocol versions up to 1.1 get an explicit type filter
		if (writer.getProtocolMajorVersion() == 1 && writer.getProtocolMinorVersion() <=1)
			writer.appendAttribute("typeFilter", "none");
		
		writer.appendCloseElement();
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
		return "Dir";
	}

}
