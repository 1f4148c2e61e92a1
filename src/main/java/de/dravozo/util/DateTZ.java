package de.dravozo.util;

import java.util.Date;
import java.util.TimeZone;

/**
 * A {@link Date} that also carries the offset of its time zone in milliseconds.
 */
public class DateTZ extends Date {

  private static final long serialVersionUID = 4437095946305281421L;

  /**
   * The time zone offset in milliseconds.
   */
  private final int offset;

  /**
   * Creates a DateTZ for the current time with the default time zone's offset at that time.
   */
  public DateTZ() {
    super();
    // The offset is taken for the current instant, so daylight saving time at that moment is
    // included.
    this.offset = TimeZone.getDefault().getOffset(getTime());
  }

  /**
   * Creates a DateTZ with the given time and offset, both stored as given.
   * @param time the milliseconds since January 1, 1970, 00:00:00 GMT.
   * @param offset the time zone offset in milliseconds.
   */
  public DateTZ(long time, int offset) {
    super(time);
    // The offset is not checked against the time or against any time zone.
    this.offset = offset;
  }

  /**
   * Returns the time zone offset.
   * @return the time zone offset in milliseconds.
   */
  public int getOffset() {
    return this.offset;
  }

  @Override
  public int hashCode() {
    // The offset is part of the hash and of equals. The same instant with offsets 3600000 and 0
    // gives two unequal DateTZ objects.
    return 31 * super.hashCode() + this.offset;
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof DateTZ) && super.equals(obj) && (this.offset == ((DateTZ) obj).offset);
  }
}
