package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

/**
 * This class represents the DRAVOZO type "Zeit".
 *
 */
public final class Time extends AbstractType {

  /**
   * Stores whether this value is a local or absolute time.
   */
  private final boolean localtime;

  /**
   * Creates a new instance of Time with the specified name and semantics.
   * @param elementName the name of the element to be created.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is a required element or attribute,
   * <code>false</code> if it is optional.
   * @param isLocalTime <code>true</code> if this time is local, <code>false</code>
   * if this time is in UTC format.
   */
  public Time(String elementName, String description, boolean required,
              boolean isLocalTime) {
    // The local/UTC flag is set once at construction and cannot change afterwards.
    super(elementName, description, required, TIME);
    this.localtime = isLocalTime;
  }

  /**
   * Returns whether this type is a local time value or in UTC.
   * @return <code>true</code> if this time is local, <code>false</code>
   * if this time is in UTC format.
   */
  public boolean isLocalTime() {
    return this.localtime;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false, so this adds the
    // flag to the hash the same way a Boolean field would be added.
    result = prime * result + (this.localtime ? 1231 : 1237);
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Super.equals is relied on to rule out objects that are not Time before the cast on the next
    // line.
    if (!super.equals(obj))
      return false;
    Time other = (Time) obj;
    // Two Time types with the same base fields but different local/UTC semantics are not equal.
    if (this.localtime != other.localtime)
      return false;
    return true;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // A null description is shown as "<n.a.>".
    return "[Time: name=" + this.getName() + ";isLocalTime=" + //$NON-NLS-1$ //$NON-NLS-2$
      ((this.localtime) ? "true" : "false") +  //$NON-NLS-1$ //$NON-NLS-2$
      ";description=" + ((this.getDescription() == null)  //$NON-NLS-1$
                       ? "<n.a.>" : this.getDescription())  //$NON-NLS-1$
      + "]"; //$NON-NLS-1$
  }
}
