package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

/**
 * This class represents the DRAVOZO type "Text".
 *
 */
public final class Text extends AbstractType {

  /**
   * Kept as text; it is not compiled or checked here.
   */
  private final String regExp;

  /**
   * Creates a new instance of Text.
   * @param elementName the name of this type.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is an obligatory element
   * or attribute, <code>false</code> if it is optional.
   * @param regExp the (optional) pattern of the value, may be <code>null</code>.
   */
  public Text(String elementName, String description, boolean required, String regExp) {
    // Equality comes from AbstractType, so the pattern does not count.
    super(elementName, description, required, TEXT);
    this.regExp = regExp;
  }

  @Override
  public String toString() {
    return "[Text: name=" + this.getName() + ";regExp=" + this.regExp + "]";
  }
}
