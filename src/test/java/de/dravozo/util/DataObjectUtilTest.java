/*
 * Writes DataObjects and DataElements to XML and reads them back to check that nothing is lost.
 * The main object holds one element of each kind: number, text full of markup characters, time,
 * binary, nested object, list and a null value. It also checks that a stream whose root is not Dat
 * is refused, that a time keeps its zone offset, and how attributes are escaped.
 */
package de.dravozo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dravozo.DataElement;
import de.dravozo.DataObject;
import de.dravozo.DataObjectList;
import de.dravozo.markup.DravozoML;
import de.dravozo.types.DravozoType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class DataObjectUtilTest {

	@Test
	public void writtenDataObjectReadsBackEqual() throws Exception {
		DataObject inner = new DataObject();
		inner.addElement(new DataElement("x", 1.5, DravozoType.ABSOLUTE));
		DataObject listEntry = new DataObject();
		listEntry.addElement(new DataElement("name", "first", DravozoType.TEXT));
		DataObjectList list = new DataObjectList();
		list.addObject(listEntry);

		DataObject dataObject = new DataObject("car.state");
		// The 123 ms part checks that milliseconds of the timestamp survive the round trip.
		dataObject.setTimeStampTZ(new DateTZ(1700000000123L, 0));
		dataObject.addElement(new DataElement("speed", 88.25, DravozoType.ABSOLUTE));
		// Quotes, angle brackets and an ampersand must be escaped when written and restored when
		// read.
		dataObject.addElement(new DataElement("label", "a \"quoted\" <text> & more", DravozoType.TEXT));
		dataObject.addElement(new DataElement("since", new DateTZ(1600000000000L, 0), DravozoType.TIME));
		// Zero, a negative and the largest positive byte check that byte signs survive the
		// encoding.
		dataObject.addElement(new DataElement("raw", new byte[] {0, 1, -2, 127}, DravozoType.BINARY));
		dataObject.addElement(new DataElement("position", inner, DravozoType.OBJECTENTITY));
		dataObject.addElement(new DataElement("entries", list, DravozoType.LISTENTITY));
		dataObject.addElement(new DataElement("missing", null, DravozoType.ABSOLUTE));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataObjectUtil.writeDataObjectToXML(out, dataObject, true);
		DataObject read = DataObjectUtil.createDataObjectFromXML(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(dataObject.getUrl(), read.getUrl());
		assertEquals(dataObject.getTimeStampTZ(), read.getTimeStampTZ());
		assertEquals(dataObject.size(), read.size());
		// Elements are compared by index, so the test also expects the read object to keep the
		// element order.
		for (int cnt = 0; cnt < dataObject.size(); cnt++) {
			DataElement expected = dataObject.getElement(cnt);
			DataElement actual = read.getElement(cnt);
			// Binary values are compared by content with assertArrayEquals rather than through
			// DataElement equality.
			if (expected.getType() == DravozoType.BINARY) {
				assertArrayEquals(expected.getValueAsByteArray(), actual.getValueAsByteArray());
			} else {
				assertEquals(expected, actual);
			}
		}
		// A null value is expected to stay null, not turn into a default number.
		assertNull(read.getElement("missing").getValue());

		// A list element added with no value must still become immutable when the object is
		// locked.
		read.addElement(new DataElement("none", null, DravozoType.LISTENTITY));
		read.lock();
		assertTrue(read.getElement("none").isImmutable());
	}

	@Test
	public void streamNotOnDatIsRefused() throws Exception {
		try {
			DataObjectUtil.createDataObjectFromXML(new ByteArrayInputStream("<Obj name=\"x\"/>".getBytes(StandardCharsets.UTF_8)));
			fail("a stream not on <Dat> must be refused");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void dataElementReadsBackEqual() throws Exception {
		DataElement element = new DataElement("on", Boolean.TRUE, DravozoType.ACTIVITY, "checked");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataObjectUtil.writeDataElementToXML(out, element, false);
		DataElement read = DataObjectUtil.createDataElementFromXML(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(element, read);
		assertEquals("checked", read.getMsg());

		// The +05:00 offset must be written back exactly as read, not shifted to UTC. trim drops
		// any whitespace the writer adds.
		String time = "<Tim name=\"since\" val=\"2024-03-15T10:00:00.000+05:00\"/>";
		out.reset();
		DataObjectUtil.writeDataElementToXML(out, DataObjectUtil.createDataElementFromXML(new ByteArrayInputStream(time.getBytes(StandardCharsets.UTF_8))), false);
		assertEquals(time, out.toString("UTF-8").trim());

		// Expects a leading space before the name, and escapes for <, >, " and & inside the value.
		assertEquals(" msg=\"&lt;a href=&quot;x&amp;y&quot;&gt;\"", DravozoML.attributeToXML("msg", "<a href=\"x&y\">"));
	}
}
