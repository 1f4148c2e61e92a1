package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

/**
 * This class represents the DRAVOZO type "Absolute", a number with a unit.
 *
 */
public final class Absolute extends AbstractType {

  private final String unit;

  /**
   * min, max and resolution are boxed so that null can mean "not given".
   */
  private final Double min;

  private final Double max;

  private final Double resolution;

  /**
   * Creates a new instance of Absolute.
   * @param elementName the name of this type.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is an obligatory element
   * or attribute, <code>false</code> if it is optional.
   * @param unit the unit of the value.
   * @param min the (optional) minimum, may be <code>null</code>.
   * @param max the (optional) maximum, may be <code>null</code>.
   * @param resolution the (optional) resolution, may be <code>null</code>.
   */
  public Absolute(String elementName, String description, boolean required, String unit,
                  Double min, Double max, Double resolution) {
    // The type code ABSOLUTE fixes getType(). Equality comes from AbstractType, which ignores
    // unit, min, max and resolution.
    super(elementName, description, required, ABSOLUTE);
    this.unit = unit;
    this.min = min;
    this.max = max;
    this.resolution = resolution;
  }

  @Override
  public String toString() {
    // Values not given are printed as "null", e.g. "min=null".
    return "[Absolute: name=" + this.getName() + ";unit=" + this.unit + ";min=" + this.min
        + ";max=" + this.max + ";resolution=" + this.resolution + "]";
  }
}
