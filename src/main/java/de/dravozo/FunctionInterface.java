package de.dravozo;

import de.dravozo.types.DravozoType;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Describes a function by its url and the ordered lists of in and out parameters; the lists are
 * never null.
 */
public class FunctionInterface extends AbstractInterface 
{
	private Vector<DravozoType> inElements = null;
	private Vector<DravozoType> outElements = null;
	
	/**
	 * Provided constructor sets list of 
	 * in and out parameters to an empty one. As description nothing is set.
	 * 
	 * @param url the Url
	 * @param mandatory  mandatory
	 */
	public FunctionInterface(String url, boolean mandatory)
	{
		this.url = url;
		this.required = mandatory;
		this.description = null;
		this.inElements = new Vector<DravozoType>();
		this.outElements = new Vector<DravozoType>(); 
	}

	/**
	 * @param url the Url
	 * @param mandatory mandatory
	 * @param description Null values are ignored
	 * @param inElements Null values are replaced by an empty Vector
	 * @param outElements Null values are replaced by an empty Vector
	 */
	public FunctionInterface(String url, boolean mandatory, String description,
			Vector<DravozoType> inElements, Vector<DravozoType> outElements) {
		this(url, mandatory);
		if (inElements != null)
		{
			// The given vector is kept, not copied, so later changes by the caller show up here.
			this.inElements = inElements;
		}
		if (outElements != null)
		{
			this.outElements = outElements;
		}
		if (description != null)
		{
			this.description = description;
		}
	}
	
	/* (non-Javadoc)
	 * @see de.dravozo.AbstractInterface#getInterfaceType()
	 */
	@Override
	public int getInterfaceType()
	{
		// 0 marks a function interface, 1 an object interface and 2 a type interface.
		return 0;
	}
	
	public void addIn(DravozoType dravozoType)
	{
		inElements.addElement(dravozoType);
	}

	/**
	 * @return enumeration of existent in-elements
	 */
	public Enumeration<DravozoType> elementsIn()
	{
		return inElements.elements();
	}
	
	/**
	 * @return array of existing in-elements
	 */
	public DravozoType[] elementsInArray()
	{
	    DravozoType[] list = new DravozoType[inElements.size()];
	    inElements.toArray(list);
		return list;
	}
	
	/**
	 * 
	 * @param elementNr index.
	 * @return in-element.
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public DravozoType getIn(int elementNr) throws ArrayIndexOutOfBoundsException
	{
		return inElements.elementAt(elementNr);
	}

	/**
	 * 
	 * @param elementName the name
	 * @return in-element.
	 */
	public DravozoType getIn(String elementName)
	{
		// Returns the first in-element with the given name, or null; a null element name never
		// matches.
		int inElems = inElements.size();
		for (int cnt = 0; cnt < inElems; cnt++)
		{
			{
				if (getIn(cnt).getName().equals(elementName))
				{
					return getIn(cnt);
				}
			}
		}
		return null;
	}
	
	/**
	 * @return amount of existing in-elements
	 */
	public int sizeIn()
	{
		return inElements.size();
	}
	
    public void addOut(DravozoType dravozoType)
    {
    	outElements.addElement(dravozoType);
    }

    /**
     * 
     * @param elementNr index.
     * @return out-element.
     * @throws ArrayIndexOutOfBoundsException
     */
    public DravozoType getOut(int elementNr) throws ArrayIndexOutOfBoundsException
    {
        return outElements.elementAt(elementNr);
    }

    /**
     * 
     * @param elementName the name
     * @return out-element.
     */
    public DravozoType getOut(String elementName)
	{
		// Returns the first out-element with the given name, or null.
		int outElems = outElements.size();
		for (int cnt = 0; cnt < outElems; cnt++)
		{
			{
				if (getOut(cnt).getName().equals(elementName))
				{
					return getOut(cnt);
				}
			}
		}
		return null;
	}

	/**
	 * @return enumeration of existent out-elements
	 */
	public Enumeration<DravozoType> elementsOut()
	{
		return outElements.elements();
	}

	/**
	 * @return array of existing out-elements
	 */
	public DravozoType[] elementsOutArray()
	{
	    DravozoType[] arr = new DravozoType[outElements.size()];
	    outElements.toArray(arr);
		return arr;
	}
	
	/**
     * @return amount of existing out-elements
     */
    public int sizeOut()
    {
		return outElements.size();
	}
    
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		result = prime * result + inElements.hashCode();
		result = prime * result + outElements.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// super.equals must reject other classes before the cast below, or the cast throws
		// ClassCastException.
		if (!super.equals(obj))
			return false;
		FunctionInterface other = (FunctionInterface) obj;
		if (!inElements.equals(other.inElements))
			return false;
		if (!outElements.equals(other.outElements))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer(200);
		buf.append("[FunctionInterface: url=" + url);
		buf.append("\n  [description:" + description);
		buf.append("\n  [inElements:");
		Enumeration<DravozoType> ie = inElements.elements();
		while (ie.hasMoreElements())
		{
			buf.append("\n    " + ie.nextElement().toString());
		}
		buf.append("]\n  [outElements:");
		Enumeration<DravozoType> oe = outElements.elements();
		while (oe.hasMoreElements())
		{
			buf.append("\n    " + oe.nextElement().toString());
		}
		buf.append("]]");
		return buf.toString();
	}
}
