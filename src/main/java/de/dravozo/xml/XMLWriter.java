package de.dravozo.xml;

import de.dravozo.transport.TransportConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * XML writing support.
 */
public final class XMLWriter {

	/**
	 * Plain envelope
	 */
	public static final int ENVELOPE_PLAIN = 0;
	/**
	 * Padded envelope
	 */
	public static final int ENVELOPE_PADDED = 1;
	/**
	 * Pretty envelope 
	 */
	public static final int ENVELOPE_PRETTY = 2;
	/**
	 * Raw envelope 
	 */
	public static final int ENVELOPE_RAW = 3;
	
	/** 
	 * XML start tag opening
	 */
	private static final String XML_OPEN = "<";
	/**
	 * XML start or end tag closing
	 */
	private static final String XML_CLOSE = ">";
	/**
	 * XML closing of empty tag
	 */
	private static final String XML_DASHCLOSE = "/>";
	/**
	 * XML end tag opening
	 */
	private static final String XML_OPENDASH = "</";
	/**
	 * XML opening for comments
	 */
	private static final String XML_COMMENTOPEN = "<!-- ";
	/**
	 * XML closing for comments
	 */
	private static final String XML_COMMENTCLOSE = " -->";	
		
	private final TransportConnection transportConnection;
	
	private final OutputStream outputStream;
	/**
	 * Cache of the last indentation string, reused while the nesting depth stays the same.
	 */
	private String currentWhitespaces;
	private Writer writer;
	/**
	 * Holds output until flush; the open start tag is kept unterminated here so attributes can
	 * still be appended.
	 */
	private StringBuffer buf;
	private Stack<String> elementStack;
	/**
	 * True while the current element has no content yet, so closing it can use the short "/>"
	 * form.
	 */
	private boolean elementEmpty = true;
	/**
	 * False while a start tag's ">" has not been written yet.
	 */
	private boolean elementClosed = true;
	private int envelopeType;
	private int protocolMajorVersion = 1;
	private int protocolMinorVersion = 3;
	
	
	/**
	 * Creates a plain new XML writer. EnvelopeType has to be one of 
	 * {@link #ENVELOPE_PADDED}, {@link #ENVELOPE_PLAIN},...
	 * @param outputStream Raw output stream.
	 * @param envelopeType Integer constant determining envelope type.
	 * @throws IOException Error creating the writer.
	 */
	public XMLWriter (OutputStream outputStream, int envelopeType) throws IOException {		
		//init common stuff
		init (outputStream, envelopeType);

		this.outputStream = outputStream;
		this.transportConnection = null;
	}

	
	/**
	 * Creates a XML writer for a specific transport type.
	 * Tells the transport connection about completing a message on
	 * flush(). 
	 * @param transportConnection
	 * @param envelopeType Constant determining envelope type.
	 * @throws IOException Error creating the writer.
	 */
	public XMLWriter (TransportConnection transportConnection, int envelopeType) throws IOException {
		// getOutputStream is called before the fields are set; a null stream leaves writer null
		// and every flush writes nothing.
		init (transportConnection.getOutputStream(), envelopeType);
		this.outputStream = null;
		this.transportConnection = transportConnection;
	}
	
	
	/**
	 * Creates a plain new XML writer. EnvelopeType has to be one of 
	 * {@link #ENVELOPE_PADDED}, {@link #ENVELOPE_PLAIN},...
	 * @param outputStream Raw output stream.
	 * @param envelopeType Integer constant determining envelope type.
	 * @param protocolMajorVersion Major version of the protocol
	 * @param protocolMinorVersion Minor version of the protocol
	 * @throws IOException Error creating the writer.
	 */
	public XMLWriter (OutputStream outputStream, int envelopeType, int protocolMajorVersion, int protocolMinorVersion) throws IOException {		
		//init common stuff
		init (outputStream, envelopeType);

		this.outputStream = outputStream;
		this.transportConnection = null;
		this.protocolMajorVersion = protocolMajorVersion;
		this.protocolMinorVersion = protocolMinorVersion;
	}
	
	private void init(OutputStream outputStream, int envelopeType) throws IOException {
		if (outputStream != null) {
			try {
				// UTF-8 is guaranteed by every Java runtime, so this conversion of the exception
				// should not occur in practice.
				this.writer = new OutputStreamWriter (outputStream,"UTF-8");	
			} catch (UnsupportedEncodingException e) {
				throw new IOException ("Error creating the writer. Root cause: " + e.getMessage());
			}
		} else {
			// With no writer, content only accumulates in buf and can be read through toString.
			this.writer = null;
		}
		this.envelopeType = envelopeType;
		buf = new StringBuffer (128);
		elementStack = new Stack<String>();
	}


	/**
	 * @return the protocolMajorVersion
	 */
	public int getProtocolMajorVersion() {
		return protocolMajorVersion;
	}


	/**
	 * @return the protocolMinorVersion
	 */
	public int getProtocolMinorVersion() {
		return protocolMinorVersion;
	}


	public void setProtocolMajorVersion(int majorVersion) {
		this.protocolMajorVersion = majorVersion;
	}
	
	
	public void setProtocolMinorVersion(int protocolMinorVersion) {
		this.protocolMinorVersion = protocolMinorVersion;
	}

	
	/**
	 * Append an xml attribute to the current element.
	 * @param attributeName Name of the xml attribute.
	 * @throws IOException Wrong use of this method leading to inconsistent stream.
	 */
	public void appendAttribute (String attributeName, String value) throws IOException {
		// Attributes are only valid while the start tag is still open, that is before any content
		// or child.
		if (elementClosed)
			throw new IOException ("Cant write attribute to XML stream, no open element!");
		buf.append(' ');
		buf.append(attributeName);
		buf.append("=\"");
		// The value is written unescaped, so a quote or "<" in it breaks the document; use
		// appendAttributeProtected for arbitrary text.
		buf.append(value);
		buf.append('"');
	}
	
	
	/**
	 * Append an xml attribute while escaping XML reserved characters to the current element.
	 * @param attributeName Name of the xml attribute.
	 * @param value Value of attribute. Should not be null. Will be formated if necessary.
	 * @throws IOException Wrong use of this method leading to inconsistent stream.
	 */
	public void appendAttributeProtected (String attributeName, String value) throws IOException {
		if (elementClosed)
			throw new IOException ("Cant write attribute to XML stream, no open element!");
		buf.append(' ');
		buf.append(attributeName);
		buf.append("=\"");
		buf.append(protectSpecialCharacters (value));
		buf.append('"');
	}
	
	
	/**
	 * Use this method for appending XML comments.
	 * @param comment Some text.
	 */
	public void appendComment (String comment) {
		// Writing a comment terminates the open start tag, so no attributes can follow it.
		if (!elementClosed) {
			//close current start tag
			buf.append(XML_CLOSE);
			//write new line on pretty printing
			if (envelopeType == ENVELOPE_PRETTY)
				buf.append("\r\n");
			elementClosed = true;
			elementEmpty = false;
		}
		// Comments are indented one level deeper than their enclosing element.
		if (envelopeType == ENVELOPE_PRETTY && elementStack.size() > 1)
			buf.append(getWhitespace (elementStack.size()*2));
		buf.append(XML_COMMENTOPEN);
		buf.append(comment);
		buf.append(XML_COMMENTCLOSE);
		if (envelopeType == ENVELOPE_PRETTY)
			buf.append("\r\n");		
	}
	

	/**
	 * Append some text to the current element. 
	 * Comment not allowed! These must be written by {@link #appendComment(String)}.
	 * @param value Some text.
	 * @throws IOException
	 */
	public void appendText (String value) throws IOException {
		// Text is allowed exactly once, directly after the start tag and before any child or
		// comment, because it writes the ">" that ends the start tag itself.
		if (elementClosed || !elementEmpty)
			throw new IOException ("Cant write attribute to XML stream, element no empty or not open!");
		buf.append(XML_CLOSE).append(value);
		elementEmpty = false;
		elementClosed = true;
	}
	
	
	/**
	 * Append some text while escaping XML reserved characters to the current Element. 
	 * Comment not allowed! These must be written by {@link #appendComment(String)}.
	 * @param value Some text.
	 * @throws IOException
	 */
	public void appendTextProtected (String value) throws IOException {
		if (elementClosed || !elementEmpty)
			throw new IOException ("Cant write attribute to XML stream, element no empty or not open!");
		buf.append(XML_CLOSE).append(protectSpecialCharacters(value));
		elementEmpty = false;
		elementClosed = true;
	}


	/**
	 * Returns a string of the given number of spaces, cached for reuse.
	 * @param numOfSpaces
	 */
	private String getWhitespace(int numOfSpaces) {
		// Rebuilds the string only when the requested width differs from the cached one.
		if (currentWhitespaces == null || numOfSpaces != currentWhitespaces.length()) {
			char [] b = new char[numOfSpaces];
			for (int i=0; i<numOfSpaces; i++)
				b[i] = ' ';
			currentWhitespaces = new String(b);
		}
		return currentWhitespaces;
	}
	
	/**
	 * Method should be called at creating an non empty XML element.
	 * @param elementName Name of the XML element. No check.
	 * @throws IOException 
	 */
	public void appendOpenElement (String elementName) throws IOException {
		// The name is pushed before indenting, so a depth of 1 means the root and gets no
		// indentation.
		elementStack.push (elementName);
		//close open element if necessary
		if (!elementClosed) {
			buf.append(XML_CLOSE);
			//Add new line for pretty printing
			if (envelopeType == ENVELOPE_PRETTY)
				buf.append("\r\n");
		}
		if (envelopeType == ENVELOPE_PRETTY && elementStack.size() > 1)
			buf.append(getWhitespace ((elementStack.size()-1)*2));
		buf.append(XML_OPEN).append(elementName);
		elementClosed = false;
		elementEmpty = true;
	}
	
	
	/**
	 * Method should be called at the end of an non empty XML element.
	 * @throws IOException
	 */
	public void appendCloseElement () throws IOException {
		if (elementStack.empty())
			throw new IOException ("No XML elements to close, already at root level!");
		String elementName = elementStack.pop();
		// An element with no text, child or comment is written as "<name/>".
		if (elementEmpty)
			buf.append(XML_DASHCLOSE);
		else {
			//Whitespace is only added if there are other open elements remaining, and not after text.
			if (envelopeType == ENVELOPE_PRETTY && elementStack.size() > 0 && buf.length() > 0 && buf.charAt(buf.length() - 1) == '\n')
				buf.append(getWhitespace (elementStack.size()*2));
			buf.append(XML_OPENDASH).append(elementName).append(XML_CLOSE);
		}
		//end tag can only be an empty tag
		elementEmpty = false;
		//end tag as empty or non empty tag is finally closed
		elementClosed = true;
		// Closing the root completes a message, so the buffer is sent immediately.
		if (elementStack.isEmpty()) {
			if (envelopeType == ENVELOPE_PADDED) {
				// pad the completed message with spaces
				buf.append("                                                                ");
			}
			flush();
		} else {
			if (envelopeType == ENVELOPE_PRETTY)
				buf.append("\r\n");
		}
	}
	

	/**
	 * For protecting characters, which are used in XML.
	 * They are protected to allow their use as content in XML documents.
	 * Within the range 0x20 to 0x7E only the XML special characters are protected,
	 * all characters outside this range are written as numeric character references.
	 * @param originalUnprotectedString Unprotected String.
	 * @return Protected string.
	 */
	public static final String protectSpecialCharacters (String originalUnprotectedString) {
		char ch;
		boolean anyCharactersProtected = false;

		if (originalUnprotectedString==null) {
			return null;
		}

		StringBuffer stringBuffer = new StringBuffer();

		// check for each character in the input String
		for (int i = 0; i < originalUnprotectedString.length (); ++i) {
			ch = originalUnprotectedString.charAt (i);
			// Everything outside printable ASCII, including tab and newline, becomes a decimal
			// reference such as "&#10;" for a newline; a surrogate pair becomes one reference to
			// its code point.
			if (ch < 0x20 || ch > 0x7E) {
				//convert all non printable characters to a numeric character reference
				int codePoint = originalUnprotectedString.codePointAt (i);
				stringBuffer.append ("&#" + codePoint + ";");
				i += Character.charCount (codePoint) - 1;
				anyCharactersProtected = true;
			} else {

				// turn special chars of the printable range (32 to 126) into their entity references
				switch (ch) {
				case '<':
					stringBuffer.append ("&lt;");
					anyCharactersProtected = true;
					break;
				case '>':
					stringBuffer.append ("&gt;");
					anyCharactersProtected = true;
					break;            
				case '&':
					stringBuffer.append ("&amp;");
					anyCharactersProtected = true;
					break;
				case '"':
					stringBuffer.append ("&quot;");
					anyCharactersProtected = true;
					break;
				case '\'':
					stringBuffer.append ("&apos;");
					anyCharactersProtected = true;
					break;
				default:
					stringBuffer.append (ch);
				}				
			}
		}

		// Returns the input object itself when nothing needed escaping, avoiding a new string.
		if (!anyCharactersProtected)
			return originalUnprotectedString;

		return stringBuffer.toString();
	}
	
	
	/**
	 * Returns actual written XML string as buffered by the internal XML buffer.
	 * @return Some String. No xml envelope included.
	 */
	public String toString () {
		// The content since the last flush; after the root element is closed this is empty.
		return buf.toString();
	}

	
	/**
	 * Flushes the buffered content and closes the underlying writer.
	 * @throws IOException Error on sending message (e.g. socket is dead).
	 */
	public void close () throws IOException {
		if (writer != null) {
			flush ();
			writer.close ();
			writer = null;
		}
	}

	
	/**
	 * Writes the buffered content to the underlying writer.
	 * @throws IOException
	 */
	public void flush () throws IOException {
		// An empty buffer sends nothing, so messageCompleted is not signalled for empty flushes.
		if (writer != null && buf.length() > 0) {
			String output = buf.toString();
			writer.write (output);
			// Every sent message is logged in full at FINE level.
			Logger.getLogger(getClass().getName()).log(Level.FINE, output);
			writer.flush ();
			buf.setLength (0);
			// Plain and pretty envelopes end each message with CR LF, sent after the message has
			// been flushed.
			if (envelopeType == ENVELOPE_PLAIN || envelopeType == ENVELOPE_PRETTY) {
				writer.write (0x0D);
				writer.write (0x0A);
				writer.flush ();
			}
			if (transportConnection != null) {
				transportConnection.messageCompleted ();
			}
		}
	}

	
	/**
	 * Writes characters directly to the underlying writer, bypassing the buffer.
	 * @param cbuf
	 * @param off
	 * @param len
	 * @throws IOException
	 */
	public void write (char[] cbuf, int off, int len) throws IOException {
		if (writer != null) {
			// Bypasses buf, so calling it while an element is open places these characters before
			// the buffered markup.
			writer.write (cbuf, off, len);
		}
	}

}
