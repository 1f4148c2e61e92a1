package de.dravozo;

import de.dravozo.markup.DravozoElementFactory;
import de.dravozo.types.DravozoType;
import de.dravozo.util.DateTZ;
import de.dravozo.xml.Base64;
import de.dravozo.xml.XSDate;

import java.util.Date;
import java.util.TimeZone;

/**
 * One typed DRAVOZO value with a name, an optional message and a state. Type ids 0 to 9 choose the
 * Java class of the value: 0 and 7 are Double, 1 is Boolean, 2 and 6 are DataObject, 3 is byte[],
 * 4 and 8 are String, 5 is DataObjectList, and 9 is DateTZ.
 */
public class DataElement {
    /** value of this element is ok. */
    public static final int STATE_OK = 1;
    /** value of this element is no data (old). */
    public static final int STATE_NODATA = 0;
    /** value of this element is erroneous. */
    public static final int STATE_ERROR = -1;


    private Object value;
    private final int eType;
    private String name;
    private String msg;
    private int state;
    private boolean isImmutable = false;
    
    /**
     * Create a new dravozo data element. This element is unlocked and mutable.
     *
     * @param elementName
     *        The path of the DataElement.
     * @param value
     *        The value of the DataElement.
     * @param dravozoType
     *        The dravozoType as int.
     */
    public DataElement(String elementName, Object value, int dravozoType) {
        this.name = elementName;
        this.eType = dravozoType;
        this.msg = null;
        // setValue derives the state from the value, so a null value here gives STATE_NODATA.
        setValue(value);
    }

    /**
     * Generate a new dravozo data element. This element is unlocked (mutable).
     *
     * @param elementName
     *        name value of the DataElement.
     * @param value
     *        the value to use.
     * @param dravozoType
     *        The dravozo type id.
     * @param msg
     *        optional msg of the DataElement.
     */
    public DataElement(String elementName, Object value, int dravozoType, String msg) {
        this.name = elementName;
        this.eType = dravozoType;
        this.msg = msg;
        setValue(value);
    }
    
    
    /**
     * Generate a new dravozo data element. This element is unlocked (mutable), the given state
     * replaces the state derived from the value.
     *
     * @param elementName
     *        name value of the DataElement.
     * @param value
     *        the value to use.
     * @param dravozoType
     *        The dravozo type id.
     * @param state
     *        The state of the created element, use the STATE* constants for this matter.
     * @param msg
     *        optional msg of the DataElement.
     */
    public DataElement(String elementName, Object value, int dravozoType, int state, String msg) {
        this.name = elementName;
        this.eType = dravozoType;
        this.msg = msg;
        setValue(value);
        // Assigned after setValue, because setValue would otherwise overwrite the state the caller
        // passed in.
        this.state = state;
    }


    
    /**
     * Generates a value copy of the given DataElement. The member values 
     * name,msg and value are reconstructed as new
     * object by calling its constructor methode directly.
     * The created object is unlocked and allows modifications. Direct compare between both objects should not be done.
     * 
     * <pre>
     * <b>WARNING:</b> The copy won't contain any relations to it source. If data element is changed later by
     * setting an referenced data object list/ data object or a complex content of a list is changed, it won't
     * affect the copy.
     * </pre>   
     * 
     * @param element
     *        the instance to copy.
     */
    public DataElement(DataElement element) {
        // A deep copy: each value is rebuilt according to its type, so changes to the source after
        // copying do not reach the copy. isImmutable keeps its default of false, so the copy is
        // unlocked even when the source is locked.
        if (element==null) {
            throw new IllegalArgumentException("The parameter element must not be null!");
        }
        if (element.getName()!=null) {
            this.name = new String(element.getName());
        }else {
            this.name = null;
        }
        
        if (element.getMsg()!=null)
            this.msg = new String(element.getMsg());
        else
            this.msg = null;
       
        this.eType = element.getType();
        
        this.state = element.getState();
        
        
        // The value is assumed to already have the class that matches its type; a mismatch gives a
        // ClassCastException here, and an unknown type id gives a RuntimeException.
        Object srcValue = element.getValue();
        if (srcValue!=null) {
            switch (element.getType()) {
                case DravozoType.RELATIVE:
                case DravozoType.ABSOLUTE:
                    this.value = new Double(((Double)srcValue).doubleValue());
                    break;
                case DravozoType.TIME:
                    this.value = new DateTZ(((DateTZ) srcValue).getTime(), ((DateTZ) srcValue).getOffset());
                    break;
                case DravozoType.ACTIVITY:
                    this.value = new Boolean(((Boolean)srcValue).booleanValue());
                    break;
                case DravozoType.ALTERNATIVE:
                    this.value = new DataObject((DataObject)srcValue);
                    break;
                case DravozoType.OBJECTENTITY:
                    this.value = new DataObject((DataObject)srcValue);
                    break;
                case DravozoType.LISTENTITY:
                    this.value = new DataObjectList((DataObjectList) srcValue);
                    break;
                case DravozoType.ENUMERATION:
                    this.value = new String((String)srcValue);
                    break;
                case DravozoType.TEXT:
                    this.value = new String( (String)srcValue);
                    break;
                case DravozoType.BINARY:
                    // Copies the array element by element, so the copy never shares the byte
                    // buffer with the source.
                    int streamLength = ((byte []) srcValue).length; 
                    this.value= new byte[streamLength];
                    System.arraycopy(srcValue,0,this.value,0,streamLength);
                    break;
                default:
                    throw new RuntimeException("Illegal DRAVOZO type");
            }
  
        }else {
            this.value = null;
        }
    }

    
    /**
     * Lock/freeze (write-protect) the data element.
     * If the value is a container object this should also freeze it (recursively).
     */
    public final void lock() {
        this.isImmutable=true;
        if (this.value==null) {
            return;
        }
        if ((getType()==DravozoType.OBJECTENTITY)||(getType()==DravozoType.ALTERNATIVE)) {
            ((DataObject) this.value).lock();
        }else if (getType()==DravozoType.LISTENTITY) {
            ((DataObjectList) this.value).lock();
        }
        
    }
    
    /**
     * Determine whether the data element is locked / frozen / write-protected.
     * @return true -> is locked.
     */
    public final boolean isImmutable() {
        return this.isImmutable;
    }
    
    
    /**
     * Getter for name of the element.
     * 
     * @return Returns the name.
     */
    public final String getName() {
        return this.name;
    }

    /**
     * Getter for the Message embedded to this data element.
     * 
     * @return Returns the msg.
     */
    public final String getMsg() {
        return this.msg;
    }

    /**
     * Getter for value of the element.
     * 
     * @return Returns the value.
     */
    public final Object getValue() {
        //TODO: Maybe should return a copy
        return this.value;
    }

    /**
     * The state of the data element, use the STATE* constants for checking the element. 
     * 
     * @return Returns the state.
     */
    public final int getState() {
        return this.state;
    }

    /**
     * Sets the value of this DataElement with a Java primitive /mappend representation of this data element.
     * 
     * @param newValue
     *        The value to set. The internalClass of the value must match the type defined in the constructor.
     *        Can be null. 
     * @throws IllegalArgumentException The new value is not a valid value for the given type of the data element.
     */
    public final void setValue(Object newValue) throws IllegalArgumentException {
        // Every setter goes through this method, so a locked element rejects all changes here.
        if (this.isImmutable) {
            throw new IllegalArgumentException("The data element is locked (immutable).");
        }

        // A null value always means STATE_NODATA, whatever the type.
        if (newValue==null) {
            this.value = null;
            this.state = STATE_NODATA;
        }else {
            try {
                switch (this.eType) {
                    
                    // Integer and Long are widened to Double, so the value read back is always a
                    // Double; for example a Long of 5 is stored as 5.0.
                    case DravozoType.ABSOLUTE: {
                        //there are a few types which can be passed as number, we need to convert them before
                        if (newValue instanceof Double) {
                            this.value = newValue;
                        }else if (newValue instanceof Integer) {
                            this.value= ((Integer)newValue).doubleValue();
                        }else if (newValue instanceof Long) {
                            this.value= ((Long)newValue).doubleValue();
                        }else {
                            throw new IllegalArgumentException("The given Java type does not match the DRAVOZO type of this element.");
                        }
                        break;
                    }
                    case DravozoType.ACTIVITY:
                    case DravozoType.ALTERNATIVE:
                    case DravozoType.BINARY:
                    case DravozoType.ENUMERATION:
                    case DravozoType.LISTENTITY:
                    case DravozoType.OBJECTENTITY:
                    case DravozoType.RELATIVE:
                    // These types are stored without a class check; a wrong class shows up only
                    // later, when one of the getters casts the value.
                    case DravozoType.TEXT: {
                        this.value = newValue;
                        break;
                    }
                    case DravozoType.TIME: { // timestamp, stored with the timezone offset
                        // A plain Date is stored with the local time zone offset at that instant,
                        // so it can later be converted back to local time.
                        if ((newValue instanceof Date) && !(newValue instanceof DateTZ)) {
                            this.value = new DateTZ(((Date)newValue).getTime(), TimeZone.getDefault().getOffset(((Date)newValue).getTime()));
                        }else { //should be an DateTZ, but rather doing class checks with reflection, just add it and wait for failure
                            this.value = newValue;
                        }
                        break;
                    }
                    default: {
                        throw new RuntimeException("Illegal member type");
                    }
                }
                // The state is set to OK only after the switch completes, so a rejected value
                // leaves the old state unchanged, except for a ClassCastException, which sets
                // STATE_ERROR.
                this.state = STATE_OK;
            } catch (ClassCastException ex) {
                this.state = STATE_ERROR;
                throw new IllegalArgumentException("The given Java type does not match the DRAVOZO type of this element. Root cause: "+ex.getMessage());
            }
        }
    }
    
    /**
     * Test if the value and the state of the DataElement are ok. Otherwise an exception is thrown.
     * Use only internally. 
     * 
     * @throws NullPointerException - if there is no valid value.
     */
    private void checkForValue() throws NullPointerException {
        // Typed getters refuse null values and any state other than OK, and signal this as
        // NullPointerException rather than returning null.
        if (!hasValue()) {
            throw new NullPointerException("Can't access value, since value is null or its state is 'nodata' or 'error'");
        }
    }


    /**
     * Returns value as a string representation.
     * 
     * @return value
     *        as String representation of the element.
     * @throws ClassCastException - if the type of this DataElement can not be represented as a String.
     */
    public final String getValueAsString() throws ClassCastException {
        this.checkForValue();
        switch (this.getType()) {
            case DravozoType.ENUMERATION: {
                return (String) this.value;    
            }
            case DravozoType.BINARY: {
                // Binary values are returned as Base64 text.
                return Base64.byteArrayToBase64( (byte[]) this.value); 
            }
            case DravozoType.ABSOLUTE: 
            case DravozoType.RELATIVE: {
                return ((Double)this.value).toString();
            }
            case DravozoType.ACTIVITY: {
                return ((Boolean)this.value).toString();    
            }
            case DravozoType.TEXT:{
                return (String)this.value;
            }
            case DravozoType.TIME: {
                //NOTE: should there be support for getting a string out with an TZ ?
                return XSDate.dateTZToXs((DateTZ)this.value, XSDate.TYPE_DATE_TIME);
            }
            default: {
                throw new ClassCastException("Type can not be represented as string");
            }
        }
        
    }

    /**
     * Returns value.
     * 
     * @return value
     *        as double representation of the element.
     * @throws ClassCastException - if the type of this DataElement is not absolute or relative.
     */
    public final Double getValueAsDouble() throws ClassCastException {
        this.checkForValue();
        if (this.getType() == DravozoType.ABSOLUTE) {
            return (Double) this.value;
        } else if (this.getType() == DravozoType.RELATIVE) {
            return (Double) this.value;
        } else {
            throw new ClassCastException("Value is not an Absolute or Relative");
        }
    }

    /**
     * Returns value, rounded half away from zero.
     * 
     * @return value
     *        as integer representation of the element.
     * @throws ClassCastException - if the type of this DataElement is not absolute.
     */
    public final Integer getValueAsInteger() throws ClassCastException {
        // Rounds half away from zero by adding or subtracting 0.5 and then truncating: 2.5 becomes
        // 3 and -2.5 becomes -3. Unlike getValueAsDouble, relative values (type 7) are rejected.
        // Values beyond the int range saturate at Integer.MAX_VALUE or MIN_VALUE.
        this.checkForValue();
        if (this.getType() == DravozoType.ABSOLUTE) {
            double val = ((Double) this.value).doubleValue(); 
            if (val < 0) {
                return Integer.valueOf((int) (val - 0.5));
            } else {
                return Integer.valueOf((int) (val + 0.5));
            }
        } else {
            throw new ClassCastException("Value is not an Absolute");
        }
    }

    /**
     * Returns value, rounded half away from zero.
     * 
     * @return value
     *        as Long representation of the element.
     * @throws ClassCastException - if the type of this DataElement is not absolute.
     */
    public final Long getValueAsLong() throws ClassCastException {
        // Same rounding as getValueAsInteger but to long; values beyond the long range saturate.
        this.checkForValue();
        if (this.getType() == DravozoType.ABSOLUTE) {
            double val = ((Double) this.value).doubleValue(); 
            if (val < 0) {
                
                return Long.valueOf((long) (val - 0.5));
            } else {
                return Long.valueOf((long) (val + 0.5));
            }
        } else {
            throw new ClassCastException("Value is not an Absolute");
        }
    }
    /**
     * Check if the element has a valid value. Otherwise value is null or the state of the element
     * is "nodata" or "error".
     * 
     * @return A valid value is contained.
     */
    public final boolean hasValue() {
        if ((this.value==null)||(this.getState()!=DataElement.STATE_OK)) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Returns value
     *        Recreated Date with regards to the time offset to the current system
     * @return value
     *        as correct Date representation of the element.
     * @throws ClassCastException - if the type of this DataElement is not Tim.
     * 
     */
    public final Date getValueAsDate() throws ClassCastException {
        this.checkForValue();
        if (this.getType() == DravozoType.TIME) {
            //calculate on Datatypes with offset.
            int localOffset = TimeZone.getDefault().getOffset(((DateTZ)this.value).getTime());
            int timeStampOffset = ((DateTZ)this.value).getOffset();
            return new Date(((DateTZ)this.value).getTime() + localOffset -timeStampOffset);
        } else {
            throw new ClassCastException("Value is not a Time");
        }
        
    }
    
    /**
     * Returns value including the timezone offset.
     * 
     * @return value
     *        as TZ aware Date representation of the element.
     * @throws ClassCastException - if the type of this DataElement is not Tim.
     */
    public final DateTZ getValueAsDateTZ() throws ClassCastException {
        this.checkForValue();
        if (this.getType() == DravozoType.TIME) {
            return ((DateTZ)this.value);
        } else {
            throw new ClassCastException("Value is not a Time");
        }
    }    
    
    

    /**
     * Returns value
     * 
     * @return value
     *        as boolean representation of the element.
     * @throws ClassCastException - if the type of this DataElement is not a boolean.
     */
    public final Boolean getValueAsBoolean() throws ClassCastException {
        this.checkForValue();
        if (this.getType() == DravozoType.ACTIVITY) {
            return (Boolean) this.value;
        } else {
            throw new ClassCastException("Value is not an Activity");
        }
    }


    /**
     * Returns value
     * 
     * @return value
     *        as object representation of the element.
     * @throws ClassCastException - if the type of this DataElement is not an object (or Alternative)
     */
    public final DataObject getValueAsDataObject() throws ClassCastException {
        this.checkForValue();
        if ((this.getType() == DravozoType.OBJECTENTITY)||(this.getType() == DravozoType.ALTERNATIVE)) {
            return (DataObject) this.value;
        } else {
            throw new ClassCastException("Value is not an ObjectEntity or Alternative");
        }
    }


    /**
     * Returns value of this dataElement.
     * 
     * @return value
     *        as list representation of the element.
     * @throws ClassCastException - if the type of this DataElement is not a list (after being checked for validity)
     */
    public final DataObjectList getValueAsDataObjectList() throws ClassCastException {
        this.checkForValue();
        if (this.getType() == DravozoType.LISTENTITY) {
            return (DataObjectList) this.value;
        } else {
            throw new ClassCastException("Value is not an ListEntity");
        }
    }



    /**
     * Returns value of this dataElement.
     * 
     * @return value
     *        as binary representation of the element.
     * @throws ClassCastException - if the type of this DataElement is not binary
     */
    public final byte[] getValueAsByteArray() throws ClassCastException {
        this.checkForValue();
        if (this.getType() == DravozoType.BINARY) {
            return (byte[]) this.value;
        } else {
            // Only type 3 is accepted, although the exception message names a list.
            throw new ClassCastException("Value is not an ListEntity");
        }
    }



    /**
     * Convenience method to set data element with a String type
     * 
     * @param newValue
     *        for STR,ENU (can be null or contain string).
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByString(String newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }


    /**
     * Convenience method to set data element via an Integer
     * 
     * @param newValue
     *        for ABS (can be null or contain integer to resolve to double).
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByInteger(Integer newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }


    /**
     * Convenience method to set data element with a Boolean (object) type
     * 
     * @param newValue
     *        for ACT, can be null or contain Boolean.
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByBoolean(Boolean newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }
    

    /**
     * Convenience method to set data element via an Long(Object)
     * 
     * @param newValue
     *        for ABS (can be null or contain long to store as double).
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByLong(Long newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }
    

    /**
     * Convenience method to set data element with a Double(Object) type
     * 
     * @param newValue
     *        for ABS,REL (can be null or contain Double).
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByDouble(Double newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }


    /**
     * Convenience method to set data element with a Date (Object) type
     * 
     * @param newValue
     *        for DAT (can be null or contain Date).
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByDate(Date newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }   


    /**
     * Convenience method to set data element with a DateTZ (Object) type, supporting also for valid setting of target values
     * as TimeZone dependent values.
     * 
     * @param newValue
     *        for DAT (can be null or contain DateTZ).
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByDateTZ(DateTZ newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }


    /**
     * Convenience method to set data element via an DataObject (or Alternative)
     * 
     * @param newValue
     *        for OBJ,ALT (can be null or contain object).
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByDataObject(DataObject newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }


    /**
     * Convenience method to set data element via an ListEntity
     * 
     * @param newValue
     *        for LST (can be null or contain list).
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByDataObjectList(DataObjectList newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }
    

    /**
     * Convenience method to set data element by an byte array
     * 
     * @param newValue
     *        for BIN (can be null or contain byte array).
     * @throws IllegalArgumentException if data element is locked or new value is of not the correct type.
     */
    public final void setValueByByteArray(byte[] newValue) throws IllegalArgumentException {
        this.setValue(newValue);
    }


    /**
     * Get the type of this data element.
     * 
     * @return The assigned type of the data element.
     */
    public final int getType() {
        return this.eType;
    }

    

    @Override
    public int hashCode() {
        // Uses the same fields as equals (name, state and value), leaving out the type, message
        // and lock flag, so locked and unlocked copies hash alike.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((this.name == null) ? 0 : this.name.hashCode());
        result = prime * result + this.state;
        result = prime * result + ((this.value == null) ? 0 : this.value.hashCode());
        return result;
    }

    /**
     * DataElements are equal if the members name, value and state are the same.
     * This method can be used to compare locked and unlocked DataElements, but there might be issues
     * if a datatypes is not comparable, but only on the same reference.
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Compares by exact class, so a subclass instance is never equal to a DataElement.
        if (getClass() != obj.getClass()) {
            return false;
        }
        DataElement other = (DataElement) obj;
        if (this.name == null) {
            if (other.name != null) {
                return false;
            }
        } else if (!this.name.equals(other.name)) {
            return false;
        }
        if (this.state != other.state) {
            return false;
        }
        if (this.value == null) {
            if (other.value != null) {
                return false;
            }
        } else if (!this.value.equals(other.value)) {
            return false;
        }
        return true;
    }

    /**
     * Convenience method to access the toString self explaining method.
     * 
     * @return The representation of the DataElement as a String.
     */
    @Override
    public final String toString() {
        StringBuffer result = new StringBuffer(100);

        result.append("[Element: name=");
        result.append(this.getName());
        result.append(", state=");
        switch (this.getState()) {
            case STATE_ERROR:
                result.append("error");
                break;
            case STATE_NODATA:
                result.append("nodata");
                break;
            case STATE_OK:
                result.append("ok");
                break;
            default:
                break;
        }
        result.append(", dravozoType=");
        result.append(DravozoElementFactory.getDravozoTypeAsString(this.getType()));
        result.append(", val=");
        // Only values with state OK are printed; getValueAsString would throw for any other state.
        // Types 2, 5 and 6 use their own toString because getValueAsString cannot represent them.
        if ((this.value!=null) && (this.getState() == STATE_OK)) {
            if (this.eType==DravozoType.LISTENTITY) {
                result.append(((DataObjectList)this.value).toString());
            }else
                if ((this.eType==DravozoType.OBJECTENTITY)||(this.eType==DravozoType.ALTERNATIVE)) {
                    result.append(((DataObject)this.value).toString());
                }else {
                    result.append(getValueAsString());
                }
        } else {
            result.append("N.A.");
        }
        result.append("]");
        return result.toString();
    }
    
    //Convenience methods for the getter methods
    
    /**
     * Convenience method for the type safe generic
     * getValueAsString method.
     * 
     * @return The string value.
     * @throws ClassCastException - if the type of this DataElement can not be represented as a String.
     */
    public final String getString() throws ClassCastException {
        return getValueAsString();
    }

    /**
     * Convenience method for the type safe generic
     * getValueAsDouble method.
     * 
     * @return The double value.
     * @throws ClassCastException - if the type of this DataElement is not an absolute or relative (Double internally)  Value.
     */
    public final Double getDouble() throws ClassCastException {
        return getValueAsDouble();
    }

    /**
     * Convenience method for the type safe generic
     * getValueAsDate method.
     * 
     * @return Get the value as the correct DateTime.
     * @throws ClassCastException - if the type of this DataElement is not a Tim (Date internally) value.
     */
    public final Date getDate() throws ClassCastException {
        return getValueAsDate();
    }
    
    /**
     * Convenience method for the type safe generic
     * getValueAsBoolean method.
     * 
     * @return Get the value as the boolean.
     * @throws ClassCastException - if the type of this DataElement is not an Activity value.
     */
    public final boolean getBoolean() throws ClassCastException {
        // Auto-unboxing throws NullPointerException if the stored value is not a Boolean.
        return getValueAsBoolean();
    }
    

    /**
     * Convenience method for the type safe generic
     * getValueAsDataObject method.
     * 
     * @return Returns the data object value.
     * @throws ClassCastException - if the type of this DataElement is not an object (or Alternative).
     */
    public final DataObject getDataObject() throws ClassCastException {
        return getValueAsDataObject();
    }


    /**
     * Convenience method for the type safe generic
     * getValueAsDataObjectList method.
     * 
     * @return Returns the value as object.
     * @throws ClassCastException - if the type of this DataElement is not a list.
     */
    public final DataObjectList getDataObjectList() throws ClassCastException {
        return getValueAsDataObjectList();
    }

}
