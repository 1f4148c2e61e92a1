/*
 * Declares the integer status codes shared by the client; a class that implements this interface,
 * as DravozoException does, can use them without qualification.
 */
package de.dravozo;

public interface DravozoConstants
{
  /**
   * Status codes carried by DravozoException; DravozoException maps 1 to 13 to names, and 0 and 14
   * fall to the unknown text.
   */
  public final static int STATUS_OK = 0;
  /**
   * A DravozoException built with its no-argument constructor carries this code.
   */
  public final static int STATUS_ERROR = 1;
  public final static int STATUS_NOTIMPLEMENTED = 2;
  public final static int STATUS_SUBSCRIPTIONLIMIT = 3;
  public final static int STATUS_NOMATCHINGURL = 4;
  public final static int STATUS_PROTOCOLNOTSUPPORTED = 5;
  public final static int STATUS_AUTHENTICATIONFAILED = 6;
  public final static int STATUS_TIMEOUT = 7;
  public final static int STATUS_SYNTAXERROR = 8;
  public final static int STATUS_INTERNALERROR = 9;
  public final static int STATUS_ACCESSVIOLATION = 10;
  public final static int STATUS_INVALIDPARAMATER = 11;
  public final static int STATUS_PROCESSING = 12;
  public final static int STATUS_KEEPALIVE_TIMEOUT = 13;
  public final static int STATUS_ANDROID_AUTO_CONNECTION_FAILED = 14;
}
