package de.dravozo;

/**
 * This class is used to provide a consistent exception handling for errors that might
 * occur during communication with an dravozo peer. The error code 
 * can be obtained by calling {@link DravozoException#getErrorCode()}.
 */

public class DravozoException extends Exception implements DravozoConstants
{

	private static final long serialVersionUID = 7629324607473271191L;
	private final int errorCode;

	/**
	 * Creates an exception with the generic error code. 
	 */
	public DravozoException()
	{
		// Without a custom message getMessage only shows the error code name.
		super("Use getErrorCode() to determ the root cause of the exception");
		this.errorCode = STATUS_ERROR;
	}

	/**
	 * Creates an exception with the given error code.
	 * 
	 * @param errorCode
	 */
	public DravozoException(int errorCode)
	{
		super();
		this.errorCode = errorCode;
	}

	
	public DravozoException(int errorCode, String msg) {
		super(msg);
		this.errorCode = errorCode;
	}

	/**
	 * This method can be used to determine the root cause of this exception.
	 * 
	 * @return The error code which caused this excetion.
	 */
	public int getErrorCode()
	{
		return errorCode;
	}

	/**
	 * Maps status codes to text; 0, 14 and any other value give "unknown status code".
	 */
	private String getErrorCodeAsString(int errorCode)
	{
		switch (errorCode)
		{
			case STATUS_ERROR:
				return "error";
			case STATUS_NOTIMPLEMENTED:
				return "notImplemented";
			case STATUS_SUBSCRIPTIONLIMIT:
				return "subscriptionLimitReached";
			case STATUS_NOMATCHINGURL:
				return "noMatchingUrl";
			case STATUS_PROTOCOLNOTSUPPORTED:
				return "versionNotSupported";
			case STATUS_AUTHENTICATIONFAILED:
				return "authenticationFailed";
			case STATUS_TIMEOUT:
				return "timeout";
			case STATUS_SYNTAXERROR:
				return "syntaxError";
			case STATUS_INTERNALERROR:
				return "internalError";
			case STATUS_ACCESSVIOLATION:
				return "accessViolation";
			case STATUS_INVALIDPARAMATER:
				return "invalidParameter";
			case STATUS_PROCESSING:
				return "processing";
			case STATUS_KEEPALIVE_TIMEOUT:
				return "keep alive timeout";
			default:
				return "unknown status code";
		}
	}

	@Override
	public String getMessage()
	{
		String returnMessage = "Dravozo error code: " + getErrorCodeAsString(errorCode);
		// The debug part is added only for a non-empty message.
		if (super.getMessage() != null && super.getMessage().length() > 0)
		{
			returnMessage += ". Debug info: " + super.getMessage();
		}
		return returnMessage;
	}
}
