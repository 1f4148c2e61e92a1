package de.dravozo.command;

import de.dravozo.AsyncCallback;
import de.dravozo.DravozoException;
import de.dravozo.xml.XMLParser;
import de.dravozo.xml.XMLParserException;

import java.io.IOException;

/**
 * All classes that should be implemented for handling an Dravozo Client Command
 * should derive from this class.<BR>
 * <BR>
 * Every client Command is used in three steps.<BR>
 * They are described here using the <code>Get</code> command as an example:
 * <BR>
 * <OL>
 * <LI>configure
 * <BLOCKQUOTE>The <code>configure</code> method takes all needed parameters that
 * need to be set before a request can be send. After that call the object is configured
 * and ready for sending with an execute method.<BR>
 * See the documentation of each individual command for its parameter types and meanings.
 * </BLOCKQUOTE>
 * <BLOCKQUOTE CLASS="blox"><CODE>
 * getObject.configure("<B>mydata.bar</B>");
 * </CODE></BLOCKQUOTE>
 * </LI>
 * <BR>
 * <LI>execute (Sync and Async)<BR>
 * <BLOCKQUOTE>
 * After the <code>configure</code> call has been made, the command can be send
 * to the server with <code>executeSync()</code> or <code>executeAsync()</code>.<BR>
 * An asynchronous execute returns immediately after handing the Command to
 * the CommandProcessor.<BR>
 * A synchronous execute leads the calling thread to wait until the CommandProcessor
 * has handled the request.
 * </BLOCKQUOTE>
 * <BLOCKQUOTE CLASS="blox"><CODE>
 * getObject.executeAsync(<B>commandProcessor</B>);
 * </CODE></BLOCKQUOTE>
 * </LI>
 * <BR>
 * <LI>receive result
 * <BLOCKQUOTE>
 * The received data is parsed into the command with
 * <code>extractEnvelopeAttributes</code> and <code>extractDataFromEnvelopeBody</code>.
 * </BLOCKQUOTE>
 * After a synchronous <code>Get</code> the data can be requested using the
 * <code>getDataObject()</code> method.
 * <DIV CLASS="blox">
 * <CODE>
 * DataObject dobj = getObject.getDataObject();
 * </CODE>
 * </DIV>
 * </LI>
 * </OL>
 *
 */

public abstract class ClientCommand extends Command {
	/** indicates the operation mode of the command: asynchronous or not asynchronous */
	private boolean isAsync;
	/** the time the command has been sent */ 
	private long timeSend;

	/**
	 * Executes the command in synchronous mode.<BR>
	 * Each command that does not support synchronous requests should throw
	 * a RuntimeException.
	 * @param cm The CommandProcessor which holds the connection to the Dravozo server 
	 * where the request is send to.
	 */
	public void executeSync(CommandProcessor cm) throws IOException, DravozoException {
		// Fails fast on a null processor or an unconfigured command before any state changes.
		checkPreconditions(cm);
		isAsync=false;
		timeSend=0;
		// Blocks until the processor has handled the request; the configured flag is cleared only
		// after success, so a throw leaves the command configured.
		cm.executeSyncCommandRequest(this);
		// Forces a new configure before the next execute.
		setConfigured(false);
	}
	
	/**
	 * Executes the command in asynchronous mode.<BR>
	 * Returns immediately after execution, the reply is handled asynchronously.
	 * @param cm The CommandProcessor for sending the request through.
	 */
	public int executeAsync(CommandProcessor cm) throws IOException {
		checkPreconditions(cm);
		isAsync=true;
		timeSend=0;
		// Cleared before the hand-off, unlike the synchronous path, because the reply arrives
		// later.
		setConfigured(false);
		// The returned int comes straight from the processor.
		return cm.executeAsyncCommandRequest(this);
	}

	/**
	 * Reads the attributes of the <code>Envelope</code> tag: the msg, the status
	 * and the optional id attribute.
	 * @param xmlp The XMLParser object used during the parsing
	 * @throws IOException When a communication error occurs
	 * @throws XMLParserException When the parsing of the incoming information got aborted by a syntax or format error
	 * @throws IllegalArgumentException If a null pointer was passed as a parser object
	 */
	public void extractEnvelopeAttributes(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException {
		if(xmlp==null) {
			throw new IllegalArgumentException("The parameter xmlp must not be null!");
		}
		
		// attributes: string msg, string status, 
		//             optional integer id 
		setMsg(xmlp.getAttribute("msg"));
		setResponseStatus(xmlp.getAttribute("status"));
		// Reset first so an absent or non-numeric id leaves null rather than the id of an earlier
		// reply.
		setID(null);
		String strID = xmlp.getAttribute("id");
		if(strID!=null) {
			try {
				setID(Integer.valueOf(strID));
			}
			catch(NumberFormatException e) {
				// an id that is not a number is ignored
			}
		}
		
	}
	
	/**
	 * Called after the <code>Envelope</code> tag including all attributes
	 * has been parsed. 
	 * @param xmlp The parser 
	 * @throws XMLParserException When the parsing got aborted by a syntax or format error
	 * @throws IllegalArgumentException If a null pointer was passed as a parser object
	 */
	public abstract void extractDataFromEnvelopeBody(XMLParser xmlp) throws IllegalArgumentException, XMLParserException, IOException;

	/**
	 * Retrieve the corresponding callback 
	 * @return AsyncCallback The returned callback object or null, when there is no corresponding object
	 */
	public abstract AsyncCallback getCallback();
	
		/**
	 * Sets a response status string as parsed from the envelope attribute and
	 * converts it into its corresponding constant.
	 * @param responseStatus The status string as delivered from the server
	 * @throws IllegalArgumentException When the parsed <code>responseStatus</code>
	 * does not match any known status 
	 * @see DravozoConstants
	 */
	protected final void setResponseStatus(String responseStatus) throws IllegalArgumentException {
		if(responseStatus==null) {
			// A missing status attribute counts as ok.
			status = STATUS_OK;
		}
		else if(responseStatus.equals("ok")) {
			status = STATUS_OK;
		}
		else if(responseStatus.equals("error")) {
			status = STATUS_ERROR;
		}
		else if(responseStatus.equals("notImplemented")) {
			status = STATUS_NOTIMPLEMENTED;
		}
		else if(responseStatus.equals("subscriptionLimitReached")) {
			status = STATUS_SUBSCRIPTIONLIMIT;
		}
		else if(responseStatus.equals("noMatchingUrl")) {
			status = STATUS_NOMATCHINGURL;
		}
		else if(responseStatus.equals("versionNotSupported")) {
			status = STATUS_PROTOCOLNOTSUPPORTED;
		}
		else if(responseStatus.equals("authenticationFailed")) {
			status = STATUS_AUTHENTICATIONFAILED;
		}
		else if(responseStatus.equals("syntaxError")) {
			// STATUS_TIMEOUT is never produced by this mapping.
			status = STATUS_SYNTAXERROR;
		}
		else if(responseStatus.equals("internalError")) {
			status = STATUS_INTERNALERROR;
		}
		else if(responseStatus.equals("accessViolation")) {
			status = STATUS_ACCESSVIOLATION;
		}
		else if(responseStatus.equals("invalidParameter")) {
			status = STATUS_INVALIDPARAMATER;
		}
		else if(responseStatus.equals("processing")) {
			status = STATUS_PROCESSING;
		}
		else if(responseStatus.equals("noSubscription")) {
			// noSubscription has no code of its own and maps to the same value as error.
			status = STATUS_ERROR;
		}
		else {
			// An unknown status aborts parsing of the reply instead of being ignored.
			throw new IllegalArgumentException("Illegal response status: "+responseStatus);
		}
	}

	/**
	 * Indicates that the command has been send asynchronously 
	 */
	public boolean isAsync()
	{
		return isAsync;
	}
	
	/**
	 * Sets the time the command has been sent
	 * @param timeSend 
	 */
	public void setTimeSend(long timeSend)
	{
		this.timeSend = timeSend;
	}
	
	/**
	 * Get the timestamp, when the command has been send
	 * @return the timestamp, or 0 if not available 
	 */
	public long getTimeSend()
	{
		return timeSend;
	}
	
	/**
	 * Check preconditions of an execute call.<BR>
	 * Will check, if the command is in a state that allows execution.<BR>
	 * If not a RuntimeException will be thrown.
	 */
	protected void checkPreconditions(CommandProcessor cm) {
		// Called at the start of both execute paths; it only checks and changes no state.
		if(cm==null) {
			throw new IllegalArgumentException("The parameter >cm< of type >CommandProcessor< should not be null!");
		}

		if (!isConfigured()) {
			throw new RuntimeException("Command was not configured before execute was called");
		}
	}

	/**
	 * Check the given java.lang.String for null and empty content. 
	 * @param url The java.lang.String to check 
	 * @throws IllegalArgumentException If the java.lang.String is null or empty
	 */
	protected void checkUrl(String url) throws IllegalArgumentException {
		// An empty string is rejected as well as null.
		if(url==null || url.length()==0) {
			throw new IllegalArgumentException("The parameter url must not be null or empty!");
		}
	}
	
}
