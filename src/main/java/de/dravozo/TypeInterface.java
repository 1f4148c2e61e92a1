/*
 * Holds a named type declaration as an ordered Vector of DravozoType members, and is the base that
 * ObjectInterface extends. The one-argument constructor starts with an empty member list, marks
 * the declaration required and clears the description. The three-argument form keeps those
 * defaults wherever its arguments are null. Members can be read by index, by name, as an
 * enumeration or as an array.
 */
package de.dravozo;

import de.dravozo.types.DravozoType;

import java.util.Enumeration;
import java.util.Vector;

public class TypeInterface extends AbstractInterface
{
	/**
	 * Protected so that ObjectInterface can replace the list with the one passed to its
	 * constructor.
	 */
	protected Vector<DravozoType> objMembers = null;
	
	public TypeInterface(String url) {
		this.url = url;
		// ObjectInterface overwrites this with its own required argument right after calling this
		// constructor.
		this.required = true;
		this.description = null;
		this.objMembers = new Vector<DravozoType>();
	}
	/**
	 * Provided constructor calls the basic constructor and sets 
	 * type interface description and list of member elements.
	 * 
	 * @param url
	 * @param description Null values are ignored
	 * @param memberElements Null values are replaced by an empty Vector
	 */
	public TypeInterface(String url, String description, Vector<DravozoType> memberElements) {
		this(url);
		if (description != null)
		{
			this.description = description;
		}
		if (memberElements != null)
		{
		    objMembers = memberElements;
		}
	}
	
	/* (non-Javadoc)
	 * @see de.dravozo.AbstractInterface#getInterfaceType()
	 */
	@Override
	public int getInterfaceType()
	{
		return 2;
	}
	
	public void addMember(DravozoType dravozoType)
	{
		objMembers.addElement(dravozoType);
	}
	
	/**
	 * @param elementNr
	 * @return member element
	 * @throws ArrayIndexOutOfBoundsException
	 */
	public DravozoType getMember(int elementNr) throws ArrayIndexOutOfBoundsException
	{
		return objMembers.elementAt(elementNr);
	}
	
	/**
	 * @param elementName
	 * @return member element
	 */
	public DravozoType getMember(String elementName)
	{
		int elems = objMembers.size();
		for (int cnt = 0; cnt < elems; cnt++)
		{
			{
				// Scans in insertion order and returns the first member whose name matches, so a
				// later member with the same name is never found; null is returned when none
				// matches.
				if (getMember(cnt).getName().equals(elementName))
				{
					return getMember(cnt);
				}
			}
		}
		return null;
	}
	
	public Enumeration<DravozoType> elementsMember()
	{
		return objMembers.elements();
	}
	
	public DravozoType[] elementsMemberArray()
	{
	    // The array is sized to the member count so toArray fills it in place; an empty list
	    // yields a zero-length array.
	    DravozoType[] list = new DravozoType[objMembers.size()];
	    objMembers.toArray(list);
		return list;
	}
	
	public int sizeMember()
	{
		return this.objMembers.size();
	}
	
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer(200);
		buf.append("[TypeInterface: url=" + url + ", description=" + description);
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
		result = prime * result + objMembers.hashCode();
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		TypeInterface other = (TypeInterface) obj;
		// Vector.equals compares element by element, so two declarations with the same members in
		// a different order are not equal.
		if (!objMembers.equals(other.objMembers))
			return false;
		return true;
	}

}
