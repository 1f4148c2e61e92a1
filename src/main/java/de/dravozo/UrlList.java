package de.dravozo;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents the dravozo url list data type, mostly used with the DIR command, 
 * but can also be sent back by other commands such as NOTIFY
 */
public class UrlList {

	/** the main directory data container */
	private Vector<Url> directoryElements =null;
	
	
	/**
	 * create new directory information based on a vector of urls
	 */
	public UrlList(Vector<Url> directoryElements) {
		// A null vector yields an empty list, so size() and lookups never see a null container.
		if(directoryElements==null) {
			this.directoryElements = new Vector<Url>();
		}
		else {
			// The given vector is kept, not copied, so later changes by the caller show up in this
			// list and in equals and hashCode.
			this.directoryElements = directoryElements;
		}
	}
	
	/**
	 * Get the size of the list
	 * @return The number of elements in the list
	 */
	public int size() {
		return directoryElements.size();
	}
	
	/**
	 * Get an element by its index.
	 * @param elementNr The index of the element
	 * @return The element. If the index element was not found an exception will be thrown.
	 * @throws ArrayIndexOutOfBoundsException if no such element with the given index exists.
	 */
	public Url getElement(int elementNr) throws ArrayIndexOutOfBoundsException
	{
		return directoryElements.elementAt(elementNr);
	}
	
	/**
	 * Get an element by its url name attribute
	 * @param urlName The name of the url to return
	 * @return The Url that matches the urlName, null if no element with the given name exists
	 */
	public Url getElement(String urlName)
	{
		// Linear scan in list order; with duplicate names the first match wins. Every element must
		// have a non-null name, or the equals call fails.
		for(int dirElems=directoryElements.size(), cnt=0; cnt<dirElems; cnt++) {
			if (getElement(cnt).getName().equals(urlName)) {
				return getElement(cnt);
			}
		}
		// Also reached for an empty list or a null urlName that matches nothing.
		return null;
		

	}
	
	/**
	 * Enumeration over all url elements
	 * @return Enumeration<Url> The enumeration for all url elements of the list
	 */
	public Enumeration<Url> elements() 
	{
		return directoryElements.elements();
	}
	
	/**
	 * Returns true if an element with a given url name exists
	 * @param urlName The name of the searched url
	 * @return true if the element exists, false otherwise
	 */
	public boolean containsUrl(String urlName)
	{
		return (getElement(urlName)!=null);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Derived from the vector only, matching equals; two lists with equal elements in the same
		// order hash alike.
		result = prime * result + directoryElements.hashCode();
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Exact class match, so a subclass instance never equals a plain UrlList.
		if (getClass() != obj.getClass()) {
			return false;
		}
		UrlList other = (UrlList) obj;
		// Vector equality compares element by element in order, so the same urls in another order
		// are not equal.
		if (!directoryElements.equals(other.directoryElements)) {
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		StringBuffer result = new StringBuffer();
		result.append("[UrlList: ");
		// Each element goes on its own indented line, e.g. two urls give "[UrlList: \n  a\n  b]".
		for (int cnt = 0; cnt<size(); cnt++) {
			result.append("\n  ");
			result.append(getElement(cnt).toString());
		}
		result.append("]");
		return result.toString();
	}
	
}
