/*
 * Holds a parsed interface definition: service name, major and minor version, description, comment
 * and the interfaces. The interfaces are kept both as an array and as a Hashtable keyed by each
 * interface's getUrl(), and each constructor builds one view from the other, so callers can use
 * whichever form they need.
 */
package de.dravozo.server.utils;

import de.dravozo.AbstractInterface;

import java.util.Enumeration;
import java.util.Hashtable;

public class InterfaceDefinition {
    private final String description;
    private final String serviceName;
    private final int serviceMajorVersion;
    private final int serviceMinorVersion;
    private final String comment;
    private final AbstractInterface[] interfaces;
    private final Hashtable interfacesHashtable;
    
    @SuppressWarnings("rawtypes")
	public InterfaceDefinition(AbstractInterface[] interfaces, String description, 
            String comment, String serviceName,
            int serviceMajorVersion, int serviceMinorVersion) {
        super();
        this.serviceName = serviceName;
        this.serviceMajorVersion = serviceMajorVersion;
        this.serviceMinorVersion = serviceMinorVersion;
        this.description = description;
        this.comment = comment;
        // The array is cloned, so later changes to the caller's array do not reach this object.
        this.interfaces = interfaces.clone();
        this.interfacesHashtable = new Hashtable();
        for (int cnt = 0; cnt < interfaces.length; cnt++) {
            // If two interfaces share a URL, the later one replaces the earlier in the table while
            // the array keeps both, so the two views can differ in size.
            interfacesHashtable.put(interfaces[cnt].getUrl(), interfaces[cnt]);
        }
    }
    
    @SuppressWarnings("rawtypes")
	public InterfaceDefinition(Hashtable interfaces, String description, 
            String comment, String serviceName, int serviceMajorVersion,
            int serviceMinorVersion) {
        super();
        this.serviceName = serviceName;
        this.serviceMajorVersion = serviceMajorVersion;
        this.serviceMinorVersion = serviceMinorVersion;
        this.description = description;
        this.comment = comment;
        // The table is stored as given rather than copied, so the caller and this object share it.
        this.interfacesHashtable = interfaces;
        // The array is sized from the table and filled in the table's enumeration order, which
        // need not match insertion order; a value that is not an AbstractInterface fails the cast
        // with a ClassCastException.
        this.interfaces = new AbstractInterface[interfaces.size()];
        int cnt = 0;
        for (Enumeration enumInterfaces = interfacesHashtable.elements(); 
                enumInterfaces.hasMoreElements();) {
            this.interfaces[cnt] = (AbstractInterface) enumInterfaces.nextElement();
            cnt++;
        }
    }

    public int getServiceMajorVersion() {
        return serviceMajorVersion;
    }
    
    public int getServiceMinorVersion() {
        return serviceMinorVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getComment() {
        return comment;
    }

    /**
     * The returned table and array are the internal objects, so changing them changes this
     * definition.
     */
    public Hashtable getInterfacesAsHashtable() {
        return interfacesHashtable;
    }
    
    public AbstractInterface[] getInterfacesAsArray() {
        return interfaces;
    }

    @Override
    public String toString() {
        StringBuffer buf = new StringBuffer(100);
        // For two interfaces at version 1.0 this gives "[InterfaceDefinition: Interfaces=2,
        // serviceName=..., version=1.0, ...]".
        buf.append("[InterfaceDefinition: Interfaces=" 
                + interfaces.length + ", serviceName=" + getServiceName()
                + ", version=" + getServiceMajorVersion() + "." 
                + getServiceMinorVersion() + ", description=" + getDescription() 
                + ", comment=" + getComment());
        buf.append("]");
        return buf.toString();
    }
    
    
}
