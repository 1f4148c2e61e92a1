package de.dravozo.types;

/**
 * This interface represents the common super type of all DRAVOZO types.
 *
 */
public interface DravozoType {

  /**
   * These codes are what getType() returns, and each AbstractType subclass passes one of them to
   * its super constructor. The values 0 to 9 follow the alphabetical order of the type names.
   */
  public static final int ABSOLUTE = 0;
  public static final int ACTIVITY = 1;
  public static final int ALTERNATIVE = 2;
  public static final int BINARY = 3;
  public static final int ENUMERATION = 4;
  public static final int LISTENTITY = 5;
  public static final int OBJECTENTITY = 6;
  public static final int RELATIVE = 7;
  public static final int TEXT = 8;
  public static final int TIME = 9;

  /**
   * Returns the name of this type as it is expected in the data record.
   * @return the name of this type.
   */
  public String getName();

  /**
   * Returns the description to this type, what this type is meaning.
   * May be <code>null</code> if no description is given.
   * @return the description to this type, may be <code>null</code>.
   */
  public String getDescription();

  /**
   * Returns the exact <i>type</i>. Use the values of the
   * <code>static</code> constants of this interface to determine the type.
   * @return the exact type identified by one of the <code>static</code>
   * constants of the <code>DravozoType</code> interface.
   */
  public int getType();

  /**
   * Returns <code>true</code> if this field is a required element or attribute
   * of a data record.
   * @return <code>true</code> if this field is a required element or attribute,
   * <code>false</code> if it is optional.
   */
  public boolean isRequired();
}
