package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

import java.util.Vector;

/**
 * This class represents the DRAVOZO type "Alternative".
 *
 */
public final class Alternative extends AbstractType {

  /**
   * Stores the choices.
   */
  private final Vector<String> choices;

  /**
   * Stores the descriptions, must be the index-identical to the choices.
   */
  private final Vector<String> descriptions;

  /**
   * Creates a new instance of Alternative. No choices will be added to the
   * type, so the invoker must do this himsself with
   * <code>addChoice</code>.
   * @param name The name of this type.
   * @param description The (optional) description, may be <code>null</code>.
   * @param required Sets whether this type is a required element or attribute.
   */
  public Alternative(String name, String description,
                     boolean required) {
    super(name, description, required, ALTERNATIVE);
    this.choices = new Vector<String>();
    this.descriptions = new Vector<String>();
  }

  /**
   * Creats a new instance of Alternative with the specified choices. No
   * descriptions are specified here.
   * @param elementName the name of this type to be created.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is an obligatory element
   * or attribute, <code>false</code> if it is optional.
   * @param choices the list of the choices' identifiers being a
   * <code>String</code> array.
   */
  public Alternative(String elementName, String description,
                     boolean required, String[] choices) {
    // This constructor passes ENUMERATION, not ALTERNATIVE, so getType() on an instance built from
    // an array reports an enumeration. Only the no-choice constructor reports ALTERNATIVE.
    super(elementName, description, required, ENUMERATION);
    if (choices == null) {
      throw new IllegalArgumentException(
          "The parameter choices must not be null!"); //$NON-NLS-1$
    }
    this.choices = new Vector<String>();
    this.descriptions = new Vector<String>();
    // Null entries are dropped rather than rejected, so size() can be smaller than choices.length.
    for (int i=0; i<choices.length; i++) {
      if (choices[i] != null) {
        this.addChoice(choices[i]);
      }
    }
  }

  /**
   * Creats a new instance of Alternative with the specified choices. The
   * choices and their description must be set in the 2-dimensional array
   * <code>choicesWithDescriptions</code>, where <code>[0][n]</code> is the
   * <i>n</i>th choice, and <code>[1][n]</code> its description.
   * @param elementName the name of this type to be created.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is an obligatory element
   * or attribute, <code>false</code> if it is optional.
   * @param choicesWithDescriptions the list of the choices' identifiers being
   * the array of <code>String</code> arrays, and their descriptions. See the
   * method description for details.
   */
  public Alternative(String elementName, String description,
                     boolean required, String[][] choicesWithDescriptions) {
    super(elementName, description, required, ENUMERATION);
    if (choicesWithDescriptions == null) {
      throw new IllegalArgumentException(
          "The parameter choicesWithDescription must not be null!"); //$NON-NLS-1$
    }
    this.choices = new Vector<String>();
    this.descriptions = new Vector<String>();
    // Row 0 and row 1 are read without null checks, so a null row or an array with fewer than two
    // rows throws before this message can be raised.
    if (choicesWithDescriptions[0].length != choicesWithDescriptions[1].length) {
      // dimension mismatch
      throw new IllegalArgumentException(
          "The dimensions of the array arguments do not match"); //$NON-NLS-1$
    }
    for (int i=0; i<choicesWithDescriptions[0].length; i++) {
      // A pair is skipped when either the name or its description is null. This keeps both vectors
      // the same length, but later entries shift down. For example, names {a,b,c} with
      // descriptions {x,null,z} store only a/x and c/z, and c ends up at index 1.
      if (choicesWithDescriptions[0][i] != null
          && choicesWithDescriptions[1][i] != null) {
        this.addChoice(choicesWithDescriptions[0][i],
                       choicesWithDescriptions[1][i]);
      }
    }
  }

  /**
   * Adds a new choice without description to the list of choices.
   * @param choiceName the name of the choice.
   */
  public void addChoice(String choiceName) {
    // An empty description is stored instead of null so that descriptions stays index-aligned with
    // choices and getChoiceDescription never returns null for a choice that exists.
    this.addChoice(choiceName, ""); //$NON-NLS-1$
  }

  /**
   * Adds a new choice to the list of choices.
   * @param choiceName the name of the choice.
   * @param description the description of the choice, <code>null</code> is
   * stored as an empty string.
   */
  public void addChoice(String choiceName, String description) {
    if (choiceName == null) {
      throw new IllegalArgumentException(
        "The parameter choiceName must not be null!"); //$NON-NLS-1$
    }
    // The choice and its description are appended together and nothing is ever removed, which
    // keeps index n of both vectors paired. Duplicate names are accepted.
    this.choices.addElement(choiceName);
    if (description == null) {
      this.descriptions.addElement(""); //$NON-NLS-1$
    }
    else {
      this.descriptions.addElement(description);
    }
  }

  /**
   * Returns the amount of elements in the list of choices. This value is
   * equal to the amount of element returned by <code>choices()</code>.
   * @return the amount of elements in the list of choices.
   */
  public int size() {
    return this.choices.size();
  }

  /**
   * Returns a java.util.Enumeration of all choices.
   * @return a java.util.Enumeration of all choices.
   */
  public java.util.Enumeration<String> choices() {
    return this.choices.elements();
  }

  /**
   * Returns the nth choice of the list of choices.
   * @param index the index of the choice in the list beginning with 0.
   * @return the nth choice in the list of choices.
   * @throws ArrayIndexOutOfBoundsException if the given index is negative
   * or larger than <code>size() - 1</code>
   * @see #size()
   */
  public String getChoice(int index) throws ArrayIndexOutOfBoundsException {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index below 0 or at or above
    // size().
    return this.choices.elementAt(index);
  }

  /**
   * Returns the description to the specified choice. If this choice does not
   * exist, <code>null</code> is returned.
   * @param choiceName the name of the choice to ask for.
   * @return the description to the specified choice, or <code>null</code> if
   * it does not exist.
   */
  public String getChoiceDescription(String choiceName) {
    // The first match wins, so with duplicate names only the first description can be reached. A
    // null argument matches nothing and yields null.
    for (int cnt=0; cnt<this.choices.size(); cnt++) {
      if (this.choices.elementAt(cnt).equals(choiceName)) {
        return this.descriptions.elementAt(cnt);
      }
    }
    return null;
  }

  /**
   * Returns whether this Alternative type does contain a choice of the
   * given name.
   * @param choiceName the name of the choice to be searched for.
   * @return <code>true</code> if the choice was found, <code>false</code> other-
   * wise.
   */
  public boolean containsChoice(String choiceName) {
    for (int cnt=0; cnt<this.choices.size(); cnt++) {
      if (this.choices.elementAt(cnt).equals(choiceName)) {
        return true;
      }
    }
    return false;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = super.hashCode();
    // Both vectors feed the hash, in the same fields that equals compares, so that equal objects
    // hash alike.
    result = prime * result + this.choices.hashCode();
    result = prime * result + this.descriptions.hashCode();
    return result;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer(100);
    buf.append("[Alternative: name=" + this.getName() + //$NON-NLS-1$
                             ";size=" + this.choices.size() + //$NON-NLS-1$
                             ";choices="); //$NON-NLS-1$
    if (this.choices.size() > 0) {
      for (int i=0; i<this.choices.size()-1; i++) {
        buf.append(this.choices.elementAt(i).toString()+"|"); //$NON-NLS-1$
      }
      buf.append(this.choices.elementAt(this.choices.size()-1).toString()
                 + ")]"); //$NON-NLS-1$
    }
    else {
      buf.append("<none>)]"); //$NON-NLS-1$
    }
    return buf.toString();
  }

  /*
   * (non-Javadoc)
   * @see de.dravozo.types.impl.AbstractType#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (!super.equals(obj))
      return false;
    // The cast depends on super.equals having already rejected objects of another class.
    Alternative other = (Alternative) obj;
    if (!this.choices.equals(other.choices))
      return false;
    if (!this.descriptions.equals(other.descriptions))
      return false;
    return true;
  }

}
