package de.dravozo.types;

import de.dravozo.types.impl.AbstractType;

/**
 * This class represents the DRAVOZO type "Binary".
 * 
 */
public final class Binary extends AbstractType {

  /**
   * Stores the contentType of this Binary type.
   */
  private final String contentType;

  /**
   * Creates a new instance of Binary with the specified type.
   * 
   * @param elementName
   *          the name of the element to be created.
   * @param description
   *          an (optional) description, may be <code>null</code>.
   * @param required
   *          <code>true</code> if this type is a required element or attribute,
   *          <code>false</code> if it is optional.
   * @param contentType
   *          the content type message parts value.
   */
  public Binary(String elementName, String description, boolean required, String contentType) {
    // The content type is stored as given, and null is not checked.
    super(elementName, description, required, BINARY);
    this.contentType = contentType;
  }

  /**
   * Returns the content type of this Binary type.
   * 
   * @return the content type of this Binary type.
   */
  public String getContentType() {
    return this.contentType;
  }

  /*
   * (non-Javadoc)
   * 
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    // toString labels the content type as "encoding" and leaves out the description.
    return "[Binary: name=" + this.getName() + ", encoding=" + this.contentType + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
  }
}
