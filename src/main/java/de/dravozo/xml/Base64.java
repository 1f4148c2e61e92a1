package de.dravozo.xml;

/**
 * Base64 coding of binary values as used by xs:base64Binary.
 */
public final class Base64 {

	/**
	 * Encodes the given bytes as Base64 text.
	 * @param bytes the bytes to encode.
	 * @return the Base64 text.
	 * @throws IllegalArgumentException if bytes is null.
	 */
	public static String byteArrayToBase64 (byte[] bytes) throws IllegalArgumentException {
		if (bytes == null)
			throw new IllegalArgumentException ("The parameter bytes must not be null!");
		// Uses the standard alphabet with "=" padding and no line breaks.
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}

	/**
	 * Decodes Base64 text.
	 * @param text the Base64 text.
	 * @return the decoded bytes.
	 * @throws IllegalArgumentException if text is null or not valid Base64.
	 */
	public static byte[] base64ToByteArray (String text) throws IllegalArgumentException {
		if (text == null)
			throw new IllegalArgumentException ("The parameter text must not be null!");
		// The basic decoder refuses line breaks and any character outside the alphabet with an
		// IllegalArgumentException.
		return java.util.Base64.getDecoder().decode(text);
	}
}
