package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

/**
 * This class represents the DRAVOZO type "ListEntity", a member holding a list of objects of the
 * referenced type.
 *
 */
public final class ListEntity extends AbstractType {

  /**
   * Holds the url of the list element type, not the type itself.
   */
  private final String typeRef;

  /**
   * Creates a new instance of ListEntity.
   * @param elementName the name of this type.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is an obligatory element
   * or attribute, <code>false</code> if it is optional.
   * @param typeRef the url of the type of the list's objects.
   */
  public ListEntity(String elementName, String description, boolean required, String typeRef) {
    // Equality comes from AbstractType, so two list entities that differ only in typeRef are
    // equal.
    super(elementName, description, required, LISTENTITY);
    this.typeRef = typeRef;
  }

  @Override
  public String toString() {
    return "[ListEntity: name=" + this.getName() + ";typeRef=" + this.typeRef + "]";
  }
}
