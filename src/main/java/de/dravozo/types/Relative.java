package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

/**
 * This class represents the DRAVOZO type "Relative", a number on a labelled scale.
 *
 */
public final class Relative extends AbstractType {

  /**
   * The bounds and resolution are boxed so that null means "not given". The labels only name the
   * ends of the scale.
   */
  private final Double min;

  private final Double max;

  private final String minLabel;

  private final String maxLabel;

  private final Double resolution;

  /**
   * Creates a new instance of Relative. Every value but the name may be <code>null</code>.
   * @param elementName the name of this type.
   * @param description an (optional) description.
   * @param required <code>true</code> if this type is an obligatory element
   * or attribute, <code>false</code> if it is optional.
   * @param min the (optional) minimum.
   * @param max the (optional) maximum.
   * @param minLabel the (optional) label of the minimum.
   * @param maxLabel the (optional) label of the maximum.
   * @param resolution the (optional) resolution.
   */
  public Relative(String elementName, String description, boolean required, Double min, Double max,
                  String minLabel, String maxLabel, Double resolution) {
    // Equality comes from AbstractType and ignores the bounds, the labels and the resolution.
    super(elementName, description, required, RELATIVE);
    this.min = min;
    this.max = max;
    this.minLabel = minLabel;
    this.maxLabel = maxLabel;
    this.resolution = resolution;
  }

  @Override
  public String toString() {
    // A bound without a label prints as e.g. "min=0.0(null)".
    return "[Relative: name=" + this.getName() + ";min=" + this.min + "(" + this.minLabel
        + ");max=" + this.max + "(" + this.maxLabel + ");resolution=" + this.resolution + "]";
  }
}
