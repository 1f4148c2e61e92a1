package de.dravozo.util;

/**
 * This interface describes an DRAVOZO service by its name and version.
 *
 */
public interface DravozoService {

  /**
   * Returns the name of the service, and thus part of the URL within its real implementation.
   * @return the name of the service.
   */
  public String getServiceName();

  /**
   * Returns the major version of the service, and thus part of the URL within its real implementation.
   * @return the major version of the service, and thus part of the URL within its real implementation.
   */
  public int getServiceMajorVersion();

  /**
   * Returns the minor version of the service, and thus part of the URL within its real implementation.
   * @return the minor version of the service, and thus part of the URL within its real implementation.
   */
  public int getServiceMinorVersion();
}
