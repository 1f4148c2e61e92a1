/*
 * Describes a data object's declaration: the member list inherited from TypeInterface plus a
 * characteristic, a context and a polling interval. The seven-argument constructor chains to the
 * four-argument one, then sets the interval and overwrites the description and members only when
 * they are non-null.
 */
package de.dravozo;

import de.dravozo.markup.ObjectInterfaceFactory;
import de.dravozo.types.DravozoType;

import java.util.Enumeration;
import java.util.Vector;

public class ObjectInterface extends TypeInterface
{
    public final static int CHARACTERISTIC_STATIC = 0;
    public final static int CHARACTERISTIC_DYNAMIC = 1;
    public final static int CHARACTERISTIC_EVENT = 2;

    public final static int CONTEXT_GLOBAL = 0;
    public final static int CONTEXT_SESSION = 1;

	private int interval;
	private final int characteristic;
	private int context = CONTEXT_GLOBAL;

	public ObjectInterface(String url, boolean required, int characteristic, int context)
	{
		super(url);
		this.required = required;
		this.characteristic = characteristic;
		// The four-argument constructor leaves the interval at 0; only the longer constructor
		// gives it another value.
		this.interval = 0;
		this.context = context;
	}
	
	/**
	 * Provided constructor calls the basic constructor and sets 
	 * object interval, description and list of member elements.
	 * 
	 * @param url
	 * @param required
	 * @param characteristic
	 * @param context
	 * @param interval
	 * @param description Null values are ignored
	 * @param memberElements Null values are replaced by an empty Vector
	 */
	public ObjectInterface(String url, boolean required, int characteristic, int context, int interval, 
			String description, Vector<DravozoType> memberElements)  {
		this(url, required, characteristic, context);
		this.interval = interval;
		if (description != null)
		{
			this.description = description;
		}
		if (memberElements != null)
		{
			// The caller's Vector itself is stored, not a copy, so later changes the caller makes
			// to it show up in this interface.
			objMembers = memberElements;
		}
	}
	
	/* (non-Javadoc)
	 * @see de.dravozo.AbstractInterface#getInterfaceType()
	 */
	@Override
	public int getInterfaceType()
	{
		// Returns 1, against 0 for FunctionInterface and 2 for TypeInterface, so callers can tell
		// the three declaration kinds apart.
		return 1;
	}
	
	public int getContext()
	{
		return context;
	}
	
	public int getInterval()
	{
		return interval;
	}
	
	public int getCharacteristic()
	{
		return characteristic;
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer(200);
		// Context and characteristic are used as indexes into the factory's name arrays, so a
		// value outside those arrays makes toString throw ArrayIndexOutOfBoundsException.
		buf.append("[ObjectInterface: url=" + url
				+ ", context=" + ObjectInterfaceFactory.OBJECT_ATTRIBUTE_CONTEXT_VALUE[context]
				+ ", interval=" + this.getInterval()
				+ ", characteristic=" + ObjectInterfaceFactory.OBJECT_ATTRIBUTE_CHARACTERISTIC_VALUE[characteristic]
				+ ", description=" + description);
		buf.append("\n  [memberElements:");
		Enumeration<DravozoType> ie = objMembers.elements();
		while (ie.hasMoreElements())
		{
			buf.append("\n    " + ie.nextElement().toString());
		}
		buf.append("]]");
		return buf.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + characteristic;
		result = prime * result + context;
		result = prime * result + interval;
		result = prime * result + objMembers.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// The superclass check already compares the member lists, so only the three fields added
		// here are compared below.
		if (!super.equals(obj))
			return false;
		ObjectInterface other = (ObjectInterface) obj;
		if (characteristic != other.characteristic)
			return false;
		if (context != other.context)
			return false;
		if (interval != other.interval)
			return false;
		return true;
	}

}
