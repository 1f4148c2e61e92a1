/*
 * Immutable holder for one of four integer status codes plus an optional message, with a readable
 * toString label.
 */
package de.dravozo.command;

public final class Status
{
	public static final int INIT = 1;
	public static final int DATALOSS = 2;
	public static final int ALIVE = 3;
	public static final int BYE = 4; 
	
	private final int status;
	/**
	 * Stays null when the one-argument constructor is used.
	 */
	private String msg = null;
	
	public Status(int status) throws IllegalArgumentException
	{
		this.status = status;
	}
	
	public Status(int status, String msg) throws IllegalArgumentException
	{
		this.status = status;	
		this.msg = msg;		
	}
	
	public int getStatus()
	{
		return status;
	}

	public String getMsg()
	{
		return msg;
	}
	
	@Override
	public String toString()
	{
		switch(status)
		{
			case INIT: return "[Status: Init]";
			case DATALOSS: return "[Status: Dataloss]";
			case ALIVE: return "[Status: Alive]";
			case BYE: return "[Status: Bye]";
			// The constructors accept any int, so codes other than 1 to 4 end up here.
			default: return "[Status: Unknown status]";
		}
	}
}
