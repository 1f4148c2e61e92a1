/*
 * Reads xs dateTime and time texts into DateTZ and writes them back to check that they come out
 * the same. Also checks offsets in milliseconds for half-hour, hour-only and negative zones.
 */
package de.dravozo.xml;

import static org.junit.Assert.assertEquals;

import de.dravozo.util.DateTZ;

import org.junit.Test;

public class XSDateTest {

	@Test
	public void zoneOffsetsReadBack() {
		// The years 1800, 2000 and 2100 cover the leap-year rules for century years.
		for (String text : new String[] {"2024-03-15T10:00:00.000+05:30", "2024-03-15T10:00:00.000-03:30", "2024-03-15T10:00:00.000Z",
				"2100-03-01T00:00:00.000Z", "1800-03-01T00:00:00.000Z", "2000-03-01T00:00:00.000Z"}) {
			DateTZ date = XSDate.xsToDateTZ(text, XSDate.TYPE_DATE_TIME);
			assertEquals(text, XSDate.dateTZToXs(date, XSDate.TYPE_DATE_TIME));
		}
		// -03:30 is -(3*60+30) minutes, i.e. -210 * 60000 = -12600000 ms. An hour-only "+05" is
		// expected to give 18000000 ms.
		assertEquals(-(3 * 60 + 30) * 60000, XSDate.xsToDateTZ("2024-03-15T10:00:00-03:30", XSDate.TYPE_DATE_TIME).getOffset());
		assertEquals(5 * 3600000, XSDate.xsToDateTZ("2024-03-15T10:00:00+05", XSDate.TYPE_DATE_TIME).getOffset());
		assertEquals(-5 * 3600000, XSDate.xsToDateTZ("2024-03-15T10:00:00-05", XSDate.TYPE_DATE_TIME).getOffset());
		assertEquals("10:30:15.250+05:30", XSDate.dateTZToXs(XSDate.xsToDateTZ("10:30:15.250+05:30", XSDate.TYPE_TIME), XSDate.TYPE_TIME));
	}
}
