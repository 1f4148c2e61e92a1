package de.dravozo;

import de.dravozo.types.DravozoType;
import de.dravozo.types.ObjectEntity;
import de.dravozo.util.DateTZ;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Holds one named set of DataElements plus an optional url, time stamp and responseId. It stays
 * mutable until lock() is called; nothing in this class clears the lock again.
 */
public class DataObject {
	private DateTZ timeStamp;
	private Vector<DataElement> dataElements;
	private String url;
	/**
	 * Set only by lock(). Once true, addElement, setUrl and the setTimeStamp methods throw
	 * IllegalArgumentException. setResponseId is not guarded.
	 */
	private boolean isImmutable = false;	
	/**
	 * Not copied by the copy constructor and not part of equals or hashCode, so two objects with
	 * different response ids can compare equal.
	 */
	private int responseId;
	

	
	/**
	 * This is the only constructor that accepts a null url; init rejects it in all the others.
	 * setUrl can also store null later, which is why equals and hashCode handle a null url.
	 */
	public DataObject() {	
		//use default constructor to create mutable DataObject
		url=null;
		timeStamp=null;
		dataElements=new Vector<DataElement>();
	}
	
	public DataObject(String url) throws IllegalArgumentException {
		init(url);
	}
	
	/***
	 * use this constructor to create a filled mutable instance conforming to 
	 * the type information given in the hierarchical collection
	 * @param url the url of the object
	 * @param interfaces a hierarchical collection of the model interfaces.
	 * @throws IllegalArgumentException if the typeRef in the given interfaces does not exist
	 */
	public DataObject(String url, Hashtable<?,?> interfaces) throws IllegalArgumentException 	{				
		// The url doubles as the typeRef, so the url itself must be a key in interfaces. Otherwise
		// initDataObject throws.
		this.initDataObject(url, url, interfaces);
	}
	
	/**
	 * use this constructor to create a filled mutable instance of the function interface
	 * @param functionUrl the url of the function
	 * @param interfaces a hierarchical collection of the model interfaces.
	 * @param forInputArguments true creates a inputArguments DataObject, 
	 * false creates a outputArguments DataObject
	 * @throws IllegalArgumentException if the functionUrl does not exist in the given interfaces
	 */
	public DataObject(String functionUrl, Hashtable<?,?> interfaces, boolean forInputArguments) 
			throws IllegalArgumentException {
		// Runs before the interface lookup, so a null functionUrl fails with the url message and
		// the element vector exists before members are appended.
		init(functionUrl);

		if(interfaces==null) {
			throw new IllegalArgumentException("The parameter interfaces must not be null!");
		}

		AbstractInterface iface = (AbstractInterface) interfaces.get(functionUrl);
		// interface type 0 is a function interface
		if(iface==null || iface.getInterfaceType() != 0) {
			throw new IllegalArgumentException("The interface for function: "+functionUrl +" does not exist in the given interfaces");
		}

		// The casts below depend on the type-0 check above. Any other interface type was rejected
		// already.
		Enumeration<?> ifaceMembers;
		if (forInputArguments) {
			ifaceMembers = ((FunctionInterface)iface).elementsIn();
		} else {
			ifaceMembers = ((FunctionInterface)iface).elementsOut();
		}
		initDataObjectMembers(functionUrl, interfaces, ifaceMembers);
	}
	
	/**
	 * create a mutable DataObject which is a deep copy of the supplied instance.
	 * The data elements are deep copied and the timeStamp is not modified.
	 * @param dataObject the source.
	 */
	public DataObject(DataObject dataObject){
		// init is not called here, so the vector is created directly. isImmutable starts false, so
		// the copy is mutable even when the source is locked. responseId is left at 0.
		dataElements=new Vector<DataElement>();
		
		if(dataObject.getTimeStampTZ()!=null) {
			// A new DateTZ with the same time and offset, so setting the source's stamp later does
			// not affect the copy.
			this.timeStamp = new DateTZ(dataObject.getTimeStampTZ().getTime(), dataObject.getTimeStampTZ().getOffset());
		}else{
			this.timeStamp = null;
		}
		if(dataObject.getUrl()!=null){
			this.url = new String(dataObject.getUrl());
		}else{
			this.url=null;
		}
		for(int cnt=0; cnt<dataObject.size(); cnt++){
			// Goes through addElement, so source elements sharing a name collapse into one slot,
			// the last one winning.
			this.addElement(new DataElement(dataObject.getElement(cnt)));
		}
	}
	
	//PRECONDITION: typeRef MUST be in interfaces
	private DataObject(String url, Hashtable<?,?> interfaces, String typeRef) 
			throws IllegalArgumentException{
		//dataElements address is not initialized, because the following initDataObject called 
		//the init-method...
		this.initDataObject(url, typeRef, interfaces);
	}
	
	/**
	 * Rejects null and resets the time stamp and elements, so any later initialisation starts from
	 * an empty object.
	 */
	private void init(String url) throws IllegalArgumentException{
		if (url==null) {
			throw new IllegalArgumentException("Url parameter can not be null");
		}
		this.url = url;
		this.timeStamp=null;
		this.dataElements=new Vector<DataElement>();
	}

	//PRECONDITION: typeRef MUST be in interfaces
	private void initDataObject(String url, String typeRef, Hashtable<?,?> interfaces) 
			throws IllegalArgumentException{
		init(url);
		
		if(interfaces==null) {
			throw new IllegalArgumentException("The parameter interfaces must not be null!");
		}

		// The cast to TypeInterface below depends on this check accepting only types 1 and 2.
		AbstractInterface iface = (AbstractInterface) interfaces.get(typeRef);
		// interface types 1 and 2 carry member definitions
		if(iface==null || 
				!(iface.getInterfaceType() == 1 
			|| iface.getInterfaceType() == 2)) {
			throw new IllegalArgumentException("The data object interface url: "+
					typeRef +" does not exist in the given interfaces");
		}

		Enumeration<?> ifaceMembers = ((TypeInterface)iface).elementsMember();
		initDataObjectMembers(url, interfaces, ifaceMembers);
	}
	
	//PRECONDITION: typeRef MUST be in interfaces
	@SuppressWarnings("unchecked") //use enumeration<DravozoType> instead of Enumeration<?>
	private void initDataObjectMembers(String url, Hashtable<?,?> interfaces, 
			Enumeration<?> members) {
		// The unchecked cast is not verified here; a non-DravozoType entry fails with
		// ClassCastException at nextElement. Members are appended directly, not through
		// addElement, so repeated member names give repeated elements.
		for (Enumeration<DravozoType> ifaceMembers = (Enumeration<DravozoType>) members;
		ifaceMembers.hasMoreElements();) {
			DravozoType member = ifaceMembers.nextElement();
			int type = member.getType();
			String name = member.getName();

			if(type==DravozoType.LISTENTITY){		//init new dataObjectList
				// Type 5 starts as an empty, mutable DataObjectList.
				this.dataElements.addElement(new DataElement(name,new DataObjectList(),type,DataElement.STATE_OK, null));
			}else{
				// Type 6 builds a nested object whose url is this url plus "." plus the member
				// name, e.g. "a.b" for member b of "a". Its typeRef must also be in interfaces, or
				// the IllegalArgumentException aborts the whole construction.
				if (type == DravozoType.OBJECTENTITY){		//init new recursive dataObject
					//TODO find better solution
					this.dataElements.addElement(new DataElement(name,new DataObject(url+"."+name,interfaces,((ObjectEntity) member).getTypeRef()),type,DataElement.STATE_OK, null));
				}
				else{
					// All other member types start with a null value.
					this.dataElements.addElement(new DataElement(name,null,type,DataElement.STATE_NODATA, null));
				}
			}
		}
	}
	
	
	/**
	 * locks the data object instances to treat them as immutable for optimal performance
	 */
	public void lock(){
		// The flag is set first, then each element is locked in turn. Element values stay
		// reachable through getElement, so the lock only covers what DataElement.lock covers.
		this.isImmutable=true;
		for(int cnt=0; cnt<this.size(); cnt++){
			this.getElement(cnt).lock();
		}
	}
	
	
	public boolean isImmutable(){
		return this.isImmutable;
	}
	
	public int size() {
		return this.dataElements.size();
	}
	
	/**
	 * Enumerates the live vector, so elements added during enumeration may show up.
	 */
	public Enumeration<DataElement> elements() {
		return this.dataElements.elements();
	}
	
	public DataElement getElement(int index) throws ArrayIndexOutOfBoundsException {
		return this.dataElements.elementAt(index);
	}
	/**
	 * get a DataElement with the given name.
	 * @param elementName the name of the DataElement to get.
	 * @return the DataElement with the given elementName. If there is none, null is returned.
	 */
	public DataElement getElement(String elementName){
		//IMPLEMENTATION Note:  if this method becomes a memory/CPU critical performance bottle neck, 
		//like when used in the DravozoClient,
		//a Hashtable implementation to improve performance could make sense.
		final int dataElems =  this.dataElements.size(); 
		// Returns the first match. addElement keeps names unique, but members added during
		// construction may repeat, and the later ones are then hidden here.
		for(int cnt=0; cnt<dataElems; cnt++){
			if(this.getElement(cnt).getName().equals(elementName)){
				return this.getElement(cnt);
			}
		}
		return null;
	}
	
	/** Add a data element. If there is already a data elemant with the name of the given dataElement, the element will be replaced.
	 * 
	 * @param dataElement to add.
	 */
	public void addElement(DataElement dataElement){
		// Checked before the search, so a locked object rejects even a replacement with an
		// identical element.
		if(this.isImmutable) {
			throw new IllegalArgumentException("The data object is locked (immutable).");
		}
		
		final int dataElems =  this.dataElements.size(); 
		// Replacement keeps the old position, so index-based access and equals, which depends on
		// order, see the new element in the same slot.
		for(int cnt=0; cnt<dataElems; cnt++){
			if(this.getElement(cnt).getName().equals(dataElement.getName())){
				this.dataElements.setElementAt(dataElement, cnt);
				return;
			}
		}
		// Only names not yet present grow the vector.
		this.dataElements.addElement(dataElement);
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url){
		if(this.isImmutable) {
			throw new IllegalArgumentException("The data object is locked (immutable).");
		}
		this.url = url;
	}
	
	/**
	 * get the time stamp in the local timezone.
	 * @return a java.util.Date instance containing the time stamp with the
	 * local timezone offset or null if there is no time stamp.
	 */
	public Date getTimeStamp() {
		final Date date;
		if (null!=timeStamp){
			final int localOffset;
			final int timeStampOffset;
			// The local offset is taken at the stamp's own instant, so daylight saving time at
			// that moment applies. Example: time 1000000, local offset 7200000, stamp offset
			// 3600000 gives 1000000 + 7200000 - 3600000 = 4600000.
			localOffset = TimeZone.getDefault().getOffset(timeStamp.getTime()); 
			timeStampOffset = timeStamp.getOffset();
			date = new Date(timeStamp.getTime()+localOffset-timeStampOffset);
		}else{
			date = null;
		}
		return date;
	}
	
	/**
	 * get the time stamp with timezone.
	 * @return a {@link DateTZ} instance containing the time stamp
	 * @see {@link DateTZ} 
	 */
	public DateTZ getTimeStampTZ(){
		return this.timeStamp;
	}
	
	/**
	 * set the time stamp to the local time
	 */
	public void setTimeStamp(){
		if(this.isImmutable) {
			throw new IllegalArgumentException("The data object is locked (immutable).");
		}
		// The DateTZ no-argument constructor supplies the current time.
		this.timeStamp=new DateTZ();
	}
	
	/**
	 * set the time stamp.
	 * @param datetz datetz with the time stamp to set
	 */
	public void setTimeStamp(java.util.Date datetz) {
		if(this.isImmutable) {
			throw new IllegalArgumentException("The data object is locked (immutable).");
		}
		// Records the default zone's offset at that instant. A null argument throws
		// NullPointerException, and only after the lock check has passed.
		this.timeStamp=new DateTZ(datetz.getTime(),TimeZone.getDefault().getOffset(datetz.getTime()));
	}

	/**
	 * set the time stamp.
	 * @param datetz time stamp to set
	 */
	public void setTimeStampTZ(DateTZ datetz){
		if(this.isImmutable) {
			throw new IllegalArgumentException("The data object is locked (immutable).");
		}
		// Accepts null, which clears the time stamp. The DateTZ is stored, not copied.
		this.timeStamp=datetz;
	}
	
	/**
	 * 
	 * @return the responseId of the get-response of the remote server.
	 */
	public int getResponseId(){
		return this.responseId;
	}
	
	/**
	 * The responseId is only used internally!
	 */
	public void setResponseId(int responseId){
		// Allowed even after lock().
		this.responseId=responseId;
	}
	
	/**
	 * tests if the dataObject has an element of the given name.
	 * @param elementName the name of the element to test.
	 * @return true if a DataElement with the name is part of this object.
	 */
	public boolean containsElement(String elementName){
		return this.getElement(elementName)!=null;
	}
	
	@Override
	public int hashCode() {
		// Covers the same three fields as equals: elements, time stamp and url.
		final int prime = 31;
		int result = 1;
		result = prime * result + dataElements.hashCode();
		result = prime * result
		+ ((timeStamp == null) ? 0 : timeStamp.hashCode());
		result = prime * result + ((url == null) ? 0 : url.hashCode());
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
		final DataObject other = (DataObject) obj;
		// Vector equality is order-sensitive, so the same elements in a different order are not
		// equal.
		if (!dataElements.equals(other.dataElements)) {
			return false;
		}
		if (timeStamp == null) {
			if (other.timeStamp != null) {
				return false;
			}
		} else if (!timeStamp.equals(other.timeStamp)) {
			return false;
		}
		if (url == null) {
			if (other.url != null) {
				return false;
			}
		} else if (!url.equals(other.url)) {
			return false;
		}
		return true;
	}
	
	@Override
	/**
	 * The method is for debug purpose only!
	 * @return a String representation of this dataObject
	 */
	public String toString(){
		StringBuffer result = new StringBuffer(100);
		result.append("[DataObject: url=");
		result.append(this.getUrl());
		// Tests the converted local date only for null, then prints the stored DateTZ.
		if(this.getTimeStamp()!=null){
			result.append(", timeStamp=");
			result.append(this.getTimeStampTZ().toString());
		}
		if(this.size()==0){
			result.append(", no data elements!");
		}else{
			for(int cnt=0; cnt<this.size(); cnt++){
				result.append("\n  ");
				result.append(this.getElement(cnt).toString());
			} 
		}	
		result.append("]");
		return result.toString();
	}
}
