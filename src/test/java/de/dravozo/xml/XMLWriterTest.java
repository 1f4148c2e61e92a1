/*
 * Checks the markup XMLWriter builds from elements, text, attributes and comments, and that it
 * refuses an attribute after text. Also checks that XMLParser reports absent boolean and number
 * attributes as parser errors rather than defaults.
 */
package de.dravozo.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class XMLWriterTest {

	@Test
	public void textIsFollowedByChildrenAndNoMoreAttributes() throws Exception {
		// No stream is given; the test reads the output through toString.
		XMLWriter writer = new XMLWriter((OutputStream) null, XMLWriter.ENVELOPE_RAW);
		writer.appendOpenElement("a");
		writer.appendText("t");
		writer.appendOpenElement("b");
		// The surrogate pair of one emoji must come out as a single character reference,
		// &#128512;, not two.
		writer.appendAttributeProtected("emoji", "\uD83D\uDE00");
		writer.appendCloseElement();
		writer.appendComment("c");
		// An element with no content is expected to be self-closed, and the comment text padded
		// with spaces.
		assertEquals("<a>t<b emoji=\"&#128512;\"/><!-- c -->", writer.toString());

		writer.appendOpenElement("d");
		writer.appendTextProtected("u");
		try {
			// Once text follows the open tag of d, another attribute must throw IOException.
			writer.appendAttribute("late", "x");
			fail("an attribute after the text must be refused");
		} catch (IOException expected) {
		}
	}

	@Test
	public void absentAttributesGiveParserErrors() throws Exception {
		XMLParser parser = new XMLParser();
		parser.setInput(new ByteArrayInputStream("<a/>".getBytes(StandardCharsets.UTF_8)));
		// Moves the parser onto the start tag of a, whose attributes are then read.
		parser.nextTag();
		try {
			parser.getAttributeAsBool("flag");
			fail("an absent boolean must be a parser error");
		} catch (XMLParserException expected) {
		}
		try {
			parser.getAttributeAsDouble("value");
			fail("an absent number must be a parser error");
		} catch (XMLParserException expected) {
		}
	}
}
