package de.dravozo.markup;

import de.dravozo.xml.XMLWriter;

/**
 * Syntactical (sub)tags of the DravozoML markup. The XML specification commands
 * and elements are converted to constants here.
 */

public class DravozoML {

  /**
   *  "xxxx:y -> Response element <code>&lt;Rsp&gt;</code> */
  public static final String RSP_ELEMENT = "Rsp";

  /**
   *  "xxxx:y -> <code>&lt;Rsp&gt;</code> attribute 'msg' */
  public static final String RSP_ATTRIBUTE_MSG = "msg";
  
  /**
   *  "xxxx:y -> <code>&lt;Rsp&gt;</code> attribute 'status' */ 
  public static final String RSP_ATTRIBUTE_STATUS = "status";

  /**
   *  "xxxx:y -> <code>&lt;Rsp&gt;</code> attribute 'id' */
  public static final String RSP_ATTRIBUTE_ID = "id";

  /**
   *  "xxxx:y -> Request element: <code>&lt;Req&gt;</code> */ 
  public static final String REQ_ELEMENT = "Req";

  /**
   *  "xxxx:y -> <code>&lt;Req&gt;</code> attribute 'id' */
  public static final String REQ_ATTRIBUTE_ID = "id";
  
  /**
   *  "xxxx:y -> Data element <code>&lt;Dat&gt;</code> */
  public static final String DAT_ELEMENT = "Dat";


  /** "xxxx:y -> Response (status) 'ok' value */
  public static final String STATUS_MSG_OK = "ok";

  /** "xxxx:y -> Response (status) 'error' value */
  public static final String STATUS_MSG_ERROR = "error";

  /** "xxxx:y -> Response (status) 'processing' value */
  public static final String STATUS_MSG_PROCESSING = "processing";

  /** "xxxx:y -> Response (status) 'notImplemented' value */
  public static final String STATUS_MSG_NOTIMPLEMENTED = "notImplemented";

  /** "xxxx:y -> Response (status) 'subscriptionLimitReached' value */
  public static final String STATUS_MSG_SUBSCRIPTIONLIMIT_REACHED = "subscriptionLimitReached";

  /** "xxxx:y -> Response (status) 'noMatchingUrl' value */
  public static final String STATUS_MSG_NOMATCHINGURL = "noMatchingUrl";

  /** "xxxx:y -> Response (status) 'versionNotSupported' value */
  public static final String STATUS_MSG_VERSIONNOTSUPPORTED = "versionNotSupported";

  /** "xxxx:y -> Response (status) 'authenticationFailed' value */
  public static final String STATUS_MSG_AUTHENTICATIONFAILED = "authenticationFailed";

  /** "xxxx:y -> Response (status) 'syntaxError' value */
  public static final String STATUS_MSG_SYNTAXERROR = "syntaxError";

  /** "xxxx:y -> Response (status) 'internalError' value */
  public static final String STATUS_MSG_INTERNALERROR = "internalError";

  /** "xxxx:y -> Response (status) 'accessViolation' value */
  public static final String STATUS_MSG_ACCESSVIOLATION = "accessViolation";

  /** "xxxx:y -> Response (status) 'noSubscription' value */
  public static final String STATUS_MSG_NOSUBSCRIPTION = "noSubscription";

  /** "xxxx:y -> Response (status) 'invalidParameter' value */
  public static final String STATUS_MSG_INVALIDPARAMATER = "invalidParameter";


  /** "xxxx:y -> Response 'Status' element */
  public static final String STATUS_ELEMENT = "Status";

  //
  // Commands
  //

  /** "xxxx:y -> Alive command element <code>&lt;Alive&gt;</code> */
  public static final String ALIVE_CMD_ELEMENT = "Alive";

  /** "xxxx:y -> Authenticate command element <code>&lt;Authenticate&gt;</code>*/
  public static final String AUTHENTICATE_CMD_ELEMENT = "Authenticate";

  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'phase' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_PHASE = "phase";

  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'phase' value: 'challenge' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_PHASE_CHALLENGE = "challenge";

  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'phase' value: 'response' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_PHASE_RESPONSE = "response";


  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'useHash' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_USEHASH = "useHash";

  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'useHash' value: 'md5' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_USEHASH_MD5 = "md5";

  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'useHash' value: 'sha256' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_USEHASH_SHA = "sha256";

  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'user' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_USER = "user";

  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'cnonce' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_CNONCE = "cnonce";

  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'nonce' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_NONCE = "nonce";

  /** "xxxx:y -> (Cmd) <code>&lt;Authenticate&gt;</code> attribute 'digest' */
  public static final String AUTHENTICATE_CMD_ATTRIBUTE_DIGEST = "digest";


  /** "xxxx:y -> (Rsp) <code>&lt;Challenge&gt;</code> element */
  public static final String AUTHENTICATE_CHALLENGE_ELEMENT = "Challenge";

  /** "xxxx:y -> (Rsp) <code>&lt;Challenge&gt;</code> attribute 'nonce' */
  public static final String AUTHENTICATE_CHALLENGE_ATTRIBUTE_NONCE = AUTHENTICATE_CMD_ATTRIBUTE_NONCE;

  /** "xxxx:y -> (Rsp) <code>&lt;Challenge&gt;</code> attribute 'usingHash' */
  public static final String AUTHENTICATE_CHALLENGE_ATTRIBUTE_USING_HASH = "usingHash";


  /** "xxxx:y -> Unsubscribe command attribute <code>'url'</code> */
  public static final String UNSUBSCRIBE_CMD_ATTRIBUTE_URL = "url";

  /** "xxxx:y -> Unsubscribe command element <code>&lt;Unsubscribe&gt;</code> */
  public static final String UNSUBSCRIBE_CMD_ELEMENT = "Unsubscribe";

  /** "xxxx:y -> Bye command element <code>&lt;Bye&gt;</code> */
  public static final String BYE_CMD_ELEMENT = "Bye";

  /** "xxxx:y -> Call command element <code>&lt;Call&gt;</code> */
  public static final String CALL_CMD_ELEMENT = "Call";

  /** "xxxx:y -> (Cmd) <code>&lt;Call&gt;</code> attribute 'url' */
  public static final String CALL_CMD_ATTRIBUTE_URL = "url";

  /** "xxxx:y -> (Rsp) <code>&lt;Result&gt;</code> attribute for the procedure call */
  public static final String CALL_CMD_RESULT_ELEMENT = "Result";

  /** "xxxx:y -> Dir command element <code>&lt;Dir&gt;</code> */
  public static final String DIR_CMD_ELEMENT = "Dir";

  /** "xxxx:y -> (Cmd) <code>&lt;Dir&gt;</code> attribute 'urlPattern' */
  public static final String DIR_CMD_ATTRIBUTE_URLPATTERN = "urlPattern";

	/** "xxxx:y -> (Cmd) <code>&lt;Dir&gt;</code> attribute 'fromEntry'. */
	public static final String DIR_CMD_ATTRIBUTE_FROMENTRY = "fromEntry";

	/** "xxxx:y -> (Cmd) <code>&lt;Dir&gt;</code> attribute 'numOfEntries' */
	public static final String DIR_CMD_ATTRIBUTE_NUMOFENTRIES = "numOfEntries";

  /** "xxxx:y -> (Cmd) <code>&lt;Dir&gt;</code> attribute 'typeFilter' */
  public static final String DIR_CMD_ATTRIBUTE_ACCESSFILTER = "typeFilter";

  /** "xxxx:y -> (Cmd) <code>&lt;Dir&gt;</code> attribute value 'none' for the 'typeFilter' attribute */
  public static final String DIR_CMD_ATTRIBUTE_ACCESSFILTER_NONE = "none";

  /** "xxxx:y -> Get command element <code>&lt;Get&gt;</code> */
  public static final String GET_CMD_ELEMENT = "Get";
  
  /** "xxxx:y -> Get command attribute 'url' */
  public static final String GET_CMD_ATTRIBUTE_URL = "url";

  /** "xxxx:y -> Heartbeat command element <code>&lt;Heartbeat&gt;</code> */
  public static final String HEARTBEAT_CMD_ELEMENT = "Heartbeat";

  /** "xxxx:y -> Heartbeat command attribute <code>'ival'</code> */
  public static final String HEARTBEAT_CMD_ATTRIBUTE_IVAL = "ival";

  /** "xxxx:y -> Interface command element <code>&lt;Interface&gt;</code> */
  public static final String INTERFACE_CMD_ELEMENT = "Interface";

  /** "xxxx:y -> Deprecated interface command element <code>&lt;ObjectInfo&gt;</code> */
  public static final String INTERFACE_CMD_ELEMENT_DEPRECATED = "ObjectInfo";

  /** "xxxx:y -> Interface command attribute <code>'url'</code> */
  public static final String INTERFACE_CMD_ATTRIBUTE_URL = "url";

  /** "xxxx:y -> Protocol command element <code>&lt;Protocol&gt;</code> */
  public static final String PROTOCOL_CMD_ELEMENT = "Protocol";
  
  /** "xxxx:y -> Protocol command attribute <code>'version'</code> */
  public static final String PROTOCOL_CMD_ATTRIBUTE_VERSION = "version";

  /** "xxxx:y -> Protocol command attribute <code>'returnCapabilities'</code> */
  public static final String PROTOCOL_CMD_ATTRIBUTE_RETURN_CAPABILITIES = "returnCapabilities";
  
  /** "xxxx:y -> Set command element <code>&lt;Set&gt;</code> */
  public static final String SET_CMD_ELEMENT = "Set";

  /** "xxxx:y -> Set command attribute <code>'url'</code> */
  public static final String SET_CMD_ATTRIBUTE_URL = "url";

  /** "xxxx:y -> Subscribe command element <code>&lt;Subscribe&gt;</code> */
  public static final String SUBSCRIBE_CMD_ELEMENT ="Subscribe";

  /** "xxxx:y -> Subscribe command attribute <code>'url'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_URL = "url";

  /** "xxxx:y -> Subscribe command attribute <code>'ival'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_IVAL = "ival";

  /** "xxxx:y -> Subscribe command attribute <code>'timeStamp'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_TIMESTAMP = "timeStamp";

  /** "xxxx:y -> Subscribe command attribute <code>'resolution'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_RESOLUTION = "resolution";

  /** "xxxx:y -> Subscribe command attribute <code>'timeStamp'</code> with value <code>'true'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_TIMESTAMP_TRUE = "true";

  /** "xxxx:y -> Subscribe command attribute <code>'timeStamp'</code> with deprecated value <code>'enable'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_TIMESTAMP_ENABLED_DEPRECATED   = "enable";

  /** "xxxx:y -> Subscribe command attribute <code>'content'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_CONTENT = "content";

  /** "xxxx:y -> Subscribe command attribute <code>'content</code> with value <code>'false'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_CONTENT_FALSE = "false";

  /** "xxxx:y -> Capabilities command element <code>&lt;Capabilities&gt;</code> (ServerInfo = deprecated) */
  public static final String CAPABILITIES_CMD_ELEMENT = "Capabilities";

  /** "xxxx:y -> Capabilities command element <code>&lt;ServerInfo&gt;</code> */
  public static final String CAPABILITIES_CMD_ELEMENT_DEPRECATED = "ServerInfo";

  /** "xxxx:y -> Subscribe command attribute <code>'notification'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION ="notification";

  /** "xxxx:y -> Subscribe command attribute <code>'notification</code> with value <code>'onceAvailable'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION_ONCEAVAILABLE ="onceAvailable";

  /** "xxxx:y -> Subscribe command attribute <code>'notification</code> with value <code>'never'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION_NEVER="never";

  /** "xxxx:y -> Subscribe command attribute <code>'notification</code> with value <code>'onChange'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION_ONCHANGE_DEPRECATED = "onChange";

  /** "xxxx:y -> Subscribe command attribute <code>'notification</code> with value <code>'onUpdate'</code> */
  public static final String SUBSCRIBE_CMD_ATTRIBUTE_NOTIFICATION_ONUPDATE="onUpdate";

  /*
   * DravozoApplicationAgent
   */

  /** Error code for a failed connection */
  public static final String DRAVOZO_AA_CONNECTION_FAILED = "DravozoConnectionFailed";

  ///////////////////////////////////////////////////////////////////////////

  /**
   * Serialize the <code>attribute="value"</code> pair with a leading space.
   *
   * @param attribute The attribute, e.g. msgId
   * @param value The value, e.g. 34
   * @return The serialized attribute value pair: " attribute=&quot;value&quot;"
   */
  public static String attributeToXML(String attribute, String value) {
		// The initial capacity of 40 only presizes the buffer; longer pairs still grow it.
		StringBuffer buf = new StringBuffer(40);
  		// The value is escaped as XML attribute text. For attribute "id" and value "34" the result
  		// is ` id="34"` with a leading space, ready to follow an element name or a previous attribute.
  		buf.append(" "); buf.append(attribute); buf.append("=\""); buf.append(XMLWriter.protectSpecialCharacters(value)); buf.append('"');  
		// The leading space lets several pairs be concatenated directly after an element name
		// without extra separators.
		return buf.toString();
  }
}
