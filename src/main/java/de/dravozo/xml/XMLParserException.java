package de.dravozo.xml;

/**
 * Exception class for XML parser
 */
public class XMLParserException extends Exception {
	
	/**
	 * Fixed serialization id so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -69394728976173309L;

	/**
	 * Constructor.
	 */
	public XMLParserException () {
		// Exception without a message.
		super ();
	}

	
	/**
	 * Constructor.
	 * @param message Indicates specific XML parser error.
	 */
	public XMLParserException (String message) {
		// Callers pass only the message of the underlying exception, not the exception itself.
		super (message);
	}

}
