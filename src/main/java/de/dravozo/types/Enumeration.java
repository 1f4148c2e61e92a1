package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

import java.util.Vector;

/**
 * This class represents the DRAVOZO type "Aufz&auml;hlung".<br>
 * Note that <code>member</code> and <code>choice</code> are synonym terms.
 *
 */
public final class Enumeration extends AbstractType {

  /**
   * Stores the members, synonymous to <code>choices</code>.
   */
  private final Vector<String> members;

  /**
   * Stores the descriptions, must be the index-identical to the members.
   */
  private final Vector<String> descriptions;

  /**
   * Creates a new instance of Enumeration. No members will be added to the
   * type, so the invoker must do this himsself with
   * <code>addMember</code>.
   * @param name The name of this type.
   * @param description The (optional) description, may be <code>null</code>.
   * @param required Sets whether this type is a required element or attribute.
   */
  public Enumeration(String name, String description,
                     boolean required) {
    super(name, description, required, ENUMERATION);
    this.members = new Vector<String>();
    this.descriptions = new Vector<String>();
  }

  /**
   * Creats a new instance of Enumeration with the specified members/choices. No
   * descriptions are specified here.
   * @param name the name of the element to be created.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is a required element or attribute,
   * <code>false</code> if it is optional.
   * @param members the list of the members' identifiers being a
   * <code>String</code> array.
   */
  public Enumeration(String name, String description,
                     boolean required, String[] members) {
    // Every constructor passes ENUMERATION, so getType() is the same however the instance was
    // built.
    super(name, description, required, ENUMERATION);
    if (members == null) {
      throw new IllegalArgumentException(
          "The parameter memebrs must not be null!"); //$NON-NLS-1$
    }
    this.members = new Vector<String>();
    this.descriptions = new Vector<String>();
    // Null members are skipped, so size() can be less than members.length.
    for (int i=0; i<members.length; i++) {
      if (members[i] != null) {
        this.addMember(members[i]);
      }
    }
  }

  /**
   * Creats a new instance of Enumeration with the specified choices. The
   * choices and their description must be set in the 2-dimensional array
   * <code>membersWithDescriptions</code>, where <code>[0][n]</code> is the
   * <i>n</i>th choice, and <code>[1][n]</code> its description.
   * @param name the name of the element to be created.
   * @param description an (optional) description, may be <code>null</code>.
   * @param required <code>true</code> if this type is a required element or attribute,
   * <code>false</code> if it is optional.
   * @param membersWithDescriptions the list of the choices' identifiers being
   * the array of <code>String</code> arrays, and their descriptions. See the
   * method description for details.
   */
  public Enumeration(String name, String description,
                     boolean required, String[][] membersWithDescriptions) {
    super(name, description, required, ENUMERATION);
    if (membersWithDescriptions == null) {
      throw new IllegalArgumentException(
          "The parameter membersWithDescription must not be null!"); //$NON-NLS-1$
    }
    this.members = new Vector<String>();
    this.descriptions = new Vector<String>();
    // Only rows 0 and 1 are read. A null row or a shorter outer array throws before this check
    // completes.
    if (membersWithDescriptions[0].length != membersWithDescriptions[1].length) {
      // dimension mismatch
      throw new IllegalArgumentException(
          "The dimensions of the array arguments do not match"); //$NON-NLS-1$
    }
    for (int i=0; i<membersWithDescriptions[0].length; i++) {
      // A pair with a null name or a null description is dropped as a whole. This keeps members
      // and descriptions index-aligned but moves the later entries to lower indices.
      if (membersWithDescriptions[0][i] != null
          && membersWithDescriptions[1][i] != null) {
        this.addMember(membersWithDescriptions[0][i],
                       membersWithDescriptions[1][i]);
      }
    }
  }

  /**
   * Adds a new member/choice without description to the list of members.
   * @param memberName the name of the member.
   */
  public void addMember(String memberName) {
    // "" stands in for a missing description so the two vectors stay the same length.
    this.addMember(memberName, ""); //$NON-NLS-1$
  }

  /**
   * Adds a new member to the list of members.
   * @param memberName the name of the member.
   * @param description the description of the member, <code>null</code> is
   * stored as an empty string.
   */
  public void addMember(String memberName, String description) {
    if (memberName == null) {
      throw new IllegalArgumentException(
        "The parameter memberName must not be null!"); //$NON-NLS-1$
    }
    // The name and its description are added in one step and are never removed separately, which
    // is what keeps index n paired across both vectors. Duplicate names are allowed.
    this.members.addElement(memberName);
    if (description == null) {
      this.descriptions.addElement(""); //$NON-NLS-1$
    }
    else {
      this.descriptions.addElement(description);
    }
  }

  /**
   * Returns the amount of elements in the list of members/choices. This value is
   * equal to the amount of element returned by <code>members()</code>.
   * @return the amount of elements in the list of members.
   */
  public int size() {
    return this.members.size();
  }

  /**
   * Returns a java.util.Enumeration of all choices/members.
   * @return a java.util.Enumeration of all choices.
   */
  public java.util.Enumeration<String> members() {
    return this.members.elements();
  }

  /**
   * Returns an array with the choices/members of this enumeration, representing
   * the list of possible values.
   * @return the array with the choices/members of this enumeration, representing
   * the list of possible values.
   */
  public String[] membersArray() {
    // The result is a new array sized to the current member count, so changing it does not alter
    // this enumeration.
    String[] list = new String[this.members.size()];
    this.members.toArray(list);
    return list;
  }

  /**
   * Returns the nth member/choice of the list of members.
   * @param index the index of the choice in the list beginning with 0.
   * @return the nth member/choice in the list of members.
   * @throws ArrayIndexOutOfBoundsException if the given index is negative
   * or larger than <code>size() - 1</code>
   * @see #size()
   */
  public String getMember(int index) throws ArrayIndexOutOfBoundsException {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to size()-1.
    return this.members.elementAt(index);
  }

  /**
   * Returns the description of the specified member/choice. In case this does not
   * exist, <code>null</code> is returned.
   * @param memberName the name of the member being asked for.
   * @return the description of the specified member/choice, or
   * <code>null</code> if this member/choice does not exist.
   */
  public String getMemberDescription(String memberName) {
    // Only the first member with a matching name is found. Passing null finds nothing and returns
    // null.
    for (int cnt=0; cnt<this.members.size(); cnt++) {
      if (this.members.elementAt(cnt).equals(memberName)) {
        return this.descriptions.elementAt(cnt);
      }
    }
    return null;
  }

  /**
   * Returns whether this Enumeration does contain a member of the given name.
   * @param memberName the name of the member to be searched for.
   * @return <code>true</code> if the member was found, <code>false</code> other-
   * wise.
   */
  public boolean containsMember(String memberName) {
    for (int cnt=0; cnt<this.members.size(); cnt++) {
      if (this.members.elementAt(cnt).equals(memberName)) {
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
    // The hash mixes descriptions and members, the same fields that equals checks, which keeps
    // equal instances hashing equally.
    result = prime * result + this.descriptions.hashCode();
    result = prime * result + this.members.hashCode();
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
    if (!super.equals(obj))
      return false;
    // This cast is valid only because super.equals has already returned false for objects of a
    // different class.
    Enumeration other = (Enumeration) obj;
    if (!this.descriptions.equals(other.descriptions))
      return false;
    if (!this.members.equals(other.members))
      return false;
    return true;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    StringBuffer buf = new StringBuffer(100);
    buf.append("[Enumeration: name=" + this.getName() + //$NON-NLS-1$
                             ";size=" + this.members.size() + //$NON-NLS-1$
                             ";members="); //$NON-NLS-1$
    if (this.members.size() > 0) {
      for (int i=0; i<this.members.size()-1; i++) {
        buf.append(this.members.elementAt(i).toString()+"|"); //$NON-NLS-1$
      }
      buf.append(this.members.elementAt(this.members.size()-1).toString()
                 + ")]"); //$NON-NLS-1$
    }
    else {
      buf.append("<none>)]"); //$NON-NLS-1$
    }
    return buf.toString();
  }

}
