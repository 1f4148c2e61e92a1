package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

/**
 * This class represents the DRAVOZO type "Aktivit&auml;t".
 *
 */
public final class Activity extends AbstractType {

  /**
   * Creates a new instance of Activity.
   * @param elementName the name of this type.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is an obligatory element
   * or attribute, <code>false</code> if it is optional.
   */
  public Activity(String elementName, String description, boolean required) {
    // The type code fixes what getType() returns and is the only thing that sets this class apart
    // from the other AbstractType subclasses here.
    super(elementName, description, required, ACTIVITY);
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // A null description is printed as "<n.a.>" so the output never holds the text "null".
    return "[Activity: name=" + this.getName() + ";description="
        + ((this.getDescription() == null) ? "<n.a.>" : this.getDescription())
        + "]"; //$NON-NLS-1$ //$NON-NLS-2$
  }

}
