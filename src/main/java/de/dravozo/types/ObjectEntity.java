package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

/**
 * This class represents the DRAVOZO type "ObjectEntity", a member holding an object of the
 * referenced type.
 *
 */
public final class ObjectEntity extends AbstractType {

  /**
   * The referenced type is held by its url, not resolved here.
   */
  private final String typeRef;

  /**
   * Creates a new instance of ObjectEntity.
   * @param elementName the name of this type.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is an obligatory element
   * or attribute, <code>false</code> if it is optional.
   * @param typeRef the url of the referenced type.
   */
  public ObjectEntity(String elementName, String description, boolean required, String typeRef) {
    // Equality comes from AbstractType, so two object entities that differ only in typeRef are
    // equal.
    super(elementName, description, required, OBJECTENTITY);
    this.typeRef = typeRef;
  }

  /**
   * Returns the url of the referenced type.
   * @return the url of the referenced type.
   */
  public String getTypeRef() {
    return this.typeRef;
  }

  @Override
  public String toString() {
    return "[ObjectEntity: name=" + this.getName() + ";typeRef=" + this.typeRef + "]";
  }
}
