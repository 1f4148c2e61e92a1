package de.dravozo.types.impl;

import de.dravozo.types.DravozoType;

/**
 * Common implementation of the DRAVOZO types: a name, an optional description, the required
 * flag and one of the type codes of {@link DravozoType}.
 */
public abstract class AbstractType implements DravozoType {

  private final String name;

  private final String description;

  private final boolean required;

  /**
   * Stored as given. The constructor does not check that it is one of the DravozoType codes.
   */
  private final int type;

  /**
   * Creates a new type.
   * @param name the name of this type.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is an obligatory element
   * or attribute, <code>false</code> if it is optional.
   * @param type one of the type codes of {@link DravozoType}.
   */
  protected AbstractType(String name, String description, boolean required, int type) {
    this.name = name;
    this.description = description;
    this.required = required;
    this.type = type;
  }

  public String getName() {
    return this.name;
  }

  public String getDescription() {
    return this.description;
  }

  public boolean isRequired() {
    return this.required;
  }

  public int getType() {
    return this.type;
  }

  /**
   * Covers exactly the fields compared in equals, so equal types hash alike.
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
    result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
    result = prime * result + (this.required ? 1231 : 1237);
    result = prime * result + this.type;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    // Classes must match exactly, so a Text and an Absolute with the same name are never equal.
    // Fields declared in the subclasses, such as unit or typeRef, are not compared.
    if (obj == null || getClass() != obj.getClass())
      return false;
    AbstractType other = (AbstractType) obj;
    if (this.name == null ? other.name != null : !this.name.equals(other.name))
      return false;
    if (this.description == null ? other.description != null : !this.description.equals(other.description))
      return false;
    return this.required == other.required && this.type == other.type;
  }
}
