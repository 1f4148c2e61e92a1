/*
 * Holds an ordered list of DataObject instances that can be deep-copied and frozen. lock sets the
 * flag and then locks each contained object. After that, addObject rejects additions with
 * IllegalArgumentException. Size, indexed reads, enumeration, equality and hashing all go straight
 * to the backing Vector.
 */
package de.dravozo;

import java.util.Enumeration;
import java.util.Vector;

public class DataObjectList {
	private final Vector<DataObject> dataObjects;
	private boolean isImmutable=false;

	public DataObjectList(Vector<DataObject> dataObjects) throws IllegalArgumentException {
		if(dataObjects==null){
			throw new IllegalArgumentException("Null argument for dataObjects not allowed");
		}
		
		// The caller's Vector is kept as is, not copied, so later changes made through it show up
		// here and are not checked against the lock.
		this.dataObjects = dataObjects;
	}
	
	public DataObjectList() throws IllegalArgumentException {
		this.dataObjects = new Vector<DataObject>();
	}
	
	/**
	 * create a mutable data object list from an existing list.
	 */
	public DataObjectList(DataObjectList list){
		if(list == null) {
			throw new IllegalArgumentException("The parameter list must not be null!");
		}
		// Each item is rebuilt with the DataObject copy constructor, so the copy is mutable even
		// when the source list is locked.
		dataObjects = new Vector<DataObject>();
		for(int cnt=0; cnt<list.size(); cnt++){
			this.addObject(new DataObject(list.getObject(cnt)));
		}
	}
	
	/**
	 * locks the data object list instance to treat it as immutable for optimal performance
	 */
	public void lock(){
		isImmutable=true;
		// Locking cascades: each contained DataObject is locked, and it in turn locks its own
		// elements.
		for(int cnt=0; cnt<size(); cnt++){
			this.getObject(cnt).lock();
		}
	}
	
	public boolean isImmutable(){
		return isImmutable;
	}

	public int size() {
		return this.dataObjects.size();
	}
	
	public Enumeration<DataObject> elements() {
		return this.dataObjects.elements();
	}
	
	public DataObject getObject(int elementNumber) throws ArrayIndexOutOfBoundsException {
		return this.dataObjects.elementAt(elementNumber);
	}
	
	public void addObject(DataObject dataObject){
		if(isImmutable) {
			throw new IllegalArgumentException("The data object list is locked (immutable).");
		}
		
		// Duplicates are appended as given; unlike DataObject.addElement, nothing is replaced.
		this.dataObjects.addElement(dataObject);
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + dataObjects.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DataObjectList other = (DataObjectList) obj;
		// Vector.equals compares pairwise in order, so two lists holding the same objects in a
		// different order are not equal. DataObject.equals ignores responseId and the lock flag.
		if (!dataObjects.equals(other.dataObjects)) {
			return false;
		}
		return true;
	}
	
	@Override
	/***
	 * The method is for debug purpose only!
	 * @return a String representation of this DataObjectList
	 */
	public String  toString(){
		StringBuffer result = new StringBuffer(100);
		result.append("[List: ");
		for(int cnt=0; cnt<size(); cnt++){
			// Items are separated by a carriage return and numbered from 0.
			result.append("\r  [Item "+cnt+":");
			result.append(this.getObject(cnt).toString());
			result.append("]");
		}
		result.append("]");
		return result.toString();
	}
}
