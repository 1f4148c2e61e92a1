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
			case 1:
				return "error";
			case 2:
				return "notImplemented";
			case 3:
				return "subscriptionLimitReached";
			case 4:
				return "noMatchingUrl";
			case 5:
				return "versionNotSupported";
			case 6:
				return "authenticationFailed";
			case 7:
				return "timeout";
			case 8:
				return "syntaxError";
			case 9:
				return "internalError";
			case 10:
				return "accessViolation";
			case 11:
				return "invalidParameter";
			case 12:
				return "processing";
			case 13:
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
