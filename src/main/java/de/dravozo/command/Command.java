package de.dravozo.command;

import de.dravozo.DravozoConstants;
import de.dravozo.xml.XMLWriter;

import java.io.IOException;

/**
 * Base class of the dravozo Command classes.<BR>
 * It specifies methods that need to be present in each command.
 */
public abstract class Command implements DravozoConstants {

	/** an id that identifies a command */
	private Integer id;
	/** an optional message delivered from, or to be send to the server */
	private String msg;
	/** 
	 * The status reported for the command
	 * @see DravozoConstants
	 */
	protected int status;
	/** Configuration flag */
	private boolean configured;
	
	
	/**
	 * Default constructor
	 */
	public Command()
	{
		setConfigured(false);
		setID(null);
		setMsg(null);
		// Status starts as error, so a command that never got a reply does not read as ok.
		setStatus(STATUS_ERROR);
	}

	/**
	 * Sets the configured state of this command object
	 * @param configured Set to true if you want to mark this command as
	 * being configured successfully and ready to send. 
	 * @see #isConfigured()
	 */	
	protected void setConfigured(boolean configured)
	{
		// Subclasses set this in configure; ClientCommand clears it on execute.
		this.configured=configured;
	}
	
	/**
	 * Indicates, if the command was successfully configured.<BR>
	 * This can be used to check, if a command should be executed.
	 * @return true, if a call to configure was successful before
	 */
	public boolean isConfigured()
	{
		return configured;
	}
	
	/**
	 * Writes the command in XML form.<BR>
	 * The command opens its root element using appendOpenElement, writes all
	 * attributes and closes the root element using appendCloseElement.
	 * @param writer The XMLWriter object that is positioned at the parent element.
	 */
	public abstract void writeXML(XMLWriter writer) throws IOException;
	

	/**
	 * Returns the message text as delivered from the server 
	 * @return null if the message was null 
	 */
	public String getMsg()
	{
		return msg;
	}

	/**
	 * Returns the response status set with the reply.
	 * @return The status value of the command
	 * @see DravozoConstants
	 */
	public int getStatus()
	{
		return status;
	}
	
	/**
	 * Set the message String for the current command
	 * @param responseMsg The string
	 */
	public void setMsg(String responseMsg)
	{
		msg=responseMsg;
	}

	/**
	 * Set the status flag of the current command
	 * @param responseStatus The status value
	 * @see DravozoConstants
	 */
	public void setStatus(int responseStatus)
	{
		// Values are the numeric codes from setResponseStatus in ClientCommand.
		status=responseStatus;	
	}

	/**
	 * Return the current id that has been send or received with the current
	 * command.
	 * @return null if no id has been set on the Dravozo Envelope
	 */
	public Integer getID()
	{
		return id;
	}
	
	/**
	 * Directly set the id for the current command.
	 * @param responseID The id to set on the command 
	 */
	public void setID(Integer responseID)
	{
		this.id=responseID;
	}
	
	/**
	 * Returns the name of the Command as a String.
	 * @return String The name of the Command
	 */
	public abstract String getSignature();
}
