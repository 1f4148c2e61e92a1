package de.dravozo.discovery;

import java.util.Random;

/**
 * Objects of this class represent service beacons which are used to find
 * services. They contain static information such as service name and ID
 * as well as dynamic information like status or remote management address.
 * 
 */
public class ServiceDescription {
	
	/**
	 * 62 characters; getRandomString draws each character uniformly from this set.
	 */
	private static final String RANDOM_CHARSET = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	
	/**
	 * Constant describing a service in state offline. Event there are
	 * still active connections, no new ones can be created.
	 */
	public static final int STATUS_OFFLINE = 0;
	
	/**
	 * Constant describing a active service.
	 */
	public static final int STATUS_ACTIVE = 1;
	
	/**
	 * Constant describing an unavailable service. The last connection
	 * to this service was closed due to an unexpected error.
	 */
	public static final int STATUS_UNAVAILABLE = 2;

	private String address;
	private String description;
	private String id;
	private String serviceName;
	private int serviceMajorVersion;
	private int serviceMinorVersion;
	private int status;
	private int scopeId;
	private long timeStamp;
	private String remoteManagementAddress;
	
	/**
	 * Constructs an instance of this ServiceDescription object.
	 * 
	 * @param address
	 *            protocol address e.g. "socket://192.168.2.1:21210"
	 * @throws IllegalArgumentException 
	 * 			if address ist null  or has wrong format           
	 */
	public ServiceDescription(final String address) throws IllegalArgumentException {
		// Without a remote management address, getRemoteManagementPort returns -1.
		init(address, null, null, null, STATUS_ACTIVE, 0, 0, null, -1);
	}
	
	/**
	 * Constructs an instance of this ServiceDescription object.
	 * 
	 * @param address
	 *            protocol address e.g. "socket://192.168.2.1:21210"
	 * @param id
	 * 			  a client assigned id for the service. If set to null, a
	 * 			  random id will be generated. 
	 * @param description a description
	 * @throws IllegalArgumentException
	 * 			if address ist null or has wrong format
	 */
	public ServiceDescription(final String address, final String id, final String description) throws IllegalArgumentException {
		init(address, id, description, null, STATUS_ACTIVE, 0, 0, null, -1);
	}
	
	/**
	 * Constructs an instance of this ServiceDescription object.
	 * 
	 * @param address
	 *            primary service address (The address where report beacons from). 
	 *            Format: <protocol>://<host>:<port>, e.g. "socket://myhost:21210".
	 * @param description
	 *            description of this service
	 * @param id
	 *            service id assigned by the service itself. Should be unique to
	 *            rule out naming conflicts.
	 * @param serviceName
	 *            the service name
	 * @param status
	 *            service status. Using one of constants defined in this class.
	 * @param serviceVersionMajor
	 *            service major version
	 * @param serviceVersionMinor
	 *            service minor version
	 * @param remoteManagementPort
	 *            port for remote management connections (on the same host
	 *            as the service address)
	 * @throws IllegalArgumentException 
	 * 			if address ist null or has wrong format
	 */
	public ServiceDescription(final String address, final String id, final String description,
			final String serviceName, final int status,
			final int serviceVersionMajor, final int serviceVersionMinor, final int remoteManagementPort) throws IllegalArgumentException {
		// Checked here as well as in init because the address is sliced before init is called.
		if (address == null) {
			throw new IllegalArgumentException("The parameter address must not be null!");
		}
		init(address, id, description, serviceName, status,
				serviceVersionMajor, serviceVersionMinor, (address.substring(0, address.lastIndexOf(":"))+ ":" + remoteManagementPort), -1);
	}

	/**
	 * Constructs an instance of this ServiceDescription object.
	 * 
	 * @param address
	 *            primary service address (The address where report beacons from).
	 * @param serviceId
	 *            service id assigned by the service itself. Should be unique to
	 *            rule out naming conflicts.
	 * @param description
	 *            description of this service
	 * @param serviceName
	 *            the service name
	 * @param status
	 *            service status. Using one of constants defined in this class.
	 * @param serviceVersionMajor
	 *            service version (major)
	 * @param serviceVersionMinor
	 *            service version (minor)
	 * @param remoteManagementAddress
	 *            remote management address (as one could get from parsing a service 
	 *            beacon. E.g. "socket://127.0.0.1:21210")
	 * @param scopeId scope Id. If set to -1 will be ignored
	 * 
	 * @throws IllegalArgumentException if address is null or if address has wrong format
	 */
	public ServiceDescription(final String address, final String serviceId, final String description,
			final String serviceName, final int status,
			final int serviceVersionMajor, final int serviceVersionMinor, final String remoteManagementAddress, int scopeId) throws IllegalArgumentException {

		init(address, serviceId, description, serviceName, status, serviceVersionMajor,
				serviceVersionMinor, remoteManagementAddress, scopeId);
	}
	
	
	/**
	 * Constructs an instance of this ServiceDescription object.
	 * 
	 * @param address
	 *            primary service address (The address where report beacons from).
	 * @param serviceId
	 *            service id assigned by the service itself. Should be unique to
	 *            rule out naming conflicts.
	 * @param description
	 *            description of this service
	 * @param serviceName
	 *            the service name
	 * @param status
	 *            service status. Using one of constants defined in this class.
	 * @param serviceVersionMajor
	 *            service version (major)
	 * @param serviceVersionMinor
	 *            service version (minor)
	 * @param remoteManagementAddress
	 *            remote management address (as one could get from parsing a service 
	 *            beacon. E.g. "socket://127.0.0.1:21210")
	 * 
	 * @throws IllegalArgumentException if address is null or if address has wrong format
	 */
	public ServiceDescription(final String address, final String serviceId, final String description,
			final String serviceName, final int status,
			final int serviceVersionMajor, final int serviceVersionMinor, final String remoteManagementAddress) throws IllegalArgumentException {

		init(address, serviceId, description, serviceName, status, serviceVersionMajor, 
				serviceVersionMinor, remoteManagementAddress, -1);
	}
	
	
	
	
	private void init(final String address, final String serviceId, final String description,
			final String serviceName, final int status,
			final int serviceVersionMajor, final int serviceVersionMinor, final String remoteManagementAddress, int scopeId) throws IllegalArgumentException{
		if (address == null) {
			throw new IllegalArgumentException("The parameter address must not be null!");
		}
		
		// address format: <protocol>://<host>:<port>
		if ((address.indexOf("://") < 2) || (address.indexOf(':') == address.lastIndexOf(':'))) {
			throw new IllegalArgumentException("Illegal address format. Must "
					+ "contain <protocol>://<host>:<port>");
		}
		
		if (scopeId != -1) {
			// insert the scope id before the closing bracket of the host part
			String modifiedString = address;
			String[] parts = address.split("\\]");
			if (parts.length == 2 && parts[0] != null && parts[1] != null) {
				modifiedString = parts[0] + "%" + scopeId + "]" + parts[1];
				System.out.println("Initialized ServiceDescription with scopeId " + scopeId + " Address: " + modifiedString);
			}
			this.address = modifiedString;
		} else {
			this.address = address;
		}
		
		this.description = description;
		
		if (serviceId == null) {
			this.id = getRandomString(32);
		} else {
			this.id = serviceId;
		}
		this.serviceName = serviceName;
		this.status = status;
		this.serviceMajorVersion = serviceVersionMajor;
		this.serviceMinorVersion = serviceVersionMinor;
		// Records the creation time, so it is not refreshed by later setters.
		this.timeStamp = System.currentTimeMillis();
		
		
		this.remoteManagementAddress = remoteManagementAddress;
		this.scopeId = scopeId;
	
	}

	/**
	 * Generates a random String based on the RANDOM_CHARSET, with a seed of its own for each call.
	 * 
	 * @param length
	 *            length of the generated string
	 * @return the generated random string
	 */
	public static String getRandomString(int length) {
		Random rand = new Random();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int pos = rand.nextInt(RANDOM_CHARSET.length());
			sb.append(RANDOM_CHARSET.charAt(pos));
		}

		return sb.toString();
	}

	/**
	 * Returns the creation date and time of the {@link ServiceDescription} object
	 * @return creation date and time of the {@link ServiceDescription} object.
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	
	/**
	 * Returns the service major version
	 * @return serviceMajorVersion
	 */
	public int getVersionMajor() {
		return serviceMajorVersion;
	}

	/**
	 * Sets the major version of this ServiceDescription.
	 * 
	 * @param versionMajor version to be set.
	 */
	public void setVersionMajor(int versionMajor) {
		this.serviceMajorVersion = versionMajor;
	}

	/**
	 * Returns the service minor version
	 * @return serviceMinorVersion
	 */
	public int getVersionMinor() {
		return serviceMinorVersion;
	}

	/**
	 * Sets the minor version of this ServiceDescription.
	 * 
	 * @param versionMinor version to be set.
	 */
	public void setVersionMinor(int versionMinor) {
		this.serviceMinorVersion = versionMinor;
	}

	/**
	 * Returns the port to be used for remote management of the service as 
	 * specified in the remote management address.
	 * 
	 * @return the remote management port number (part of <code>getRemotemanagementAddress()</code>),
	 *         or -1 if no remote management address is set.
	 */
	public int getRemoteManagementPort() {
		if (this.remoteManagementAddress == null)
			return -1;
		// Takes the digits after the last ':'; throws NumberFormatException if they are not a
		// number.
		return Integer.parseInt(remoteManagementAddress.substring(remoteManagementAddress.lastIndexOf(':')+1));
	}

	/**
	 * Sets the remote management address for the service.
	 * 
	 * @param remoteManagementAddress the remote management address
	 */
	public void setRemoteManagementAddress(String remoteManagementAddress) {
		this.remoteManagementAddress = remoteManagementAddress;
	}

	/**
	 * Returns the service name.
	 *  
	 * @return serviceName.
	 */
	public String getServiceName() {
		return this.serviceName;
	}
	
	/**
	 * Set the service name.
	 * @param serviceName the serviceName to set
	 */
	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	/**
	 * Returns the service status. Use the constants <code>STATUS_*</code> in
	 * this class to interpret the return value.
	 * @return Service status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Sets the status of this ServiceDescription object. Use the constants
	 * <code>STATUS_*</code> in this class.
	 * @param status
	 * 				the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Gets the description of this ServiceDescription object.
	 * @return the description
	 */
	public String getDescription() {
		// Never returns null; a missing description reads as "".
		if( description == null ) return "";
		else return description;
	}

	/**
	 * Sets the description of this ServiceDescription object.
	 * @param description
	 * 				the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the ID for the service. If null, an empty string will be 
	 * returned.
	 * @return id or "" in case of no id set.
	 */
	public String getId() {
		if (id == null) {
			return "";
		}
		
		return id;
	}
	
	/**
	 * Returns the scopeId.
	 * @return scopeId
	 */
	public int getScopeId() {
		return scopeId;
	}
	
	/**
	 * Sets the scopeId.
	 * @param scopeId
	 */
	public void setScopeId(int scopeId) {
		this.scopeId = scopeId;
	}

	/**
	 * Sets the id for the service this ServiceDescription object represents.
	 * 
	 * @param serviceID  the service id to set
	 */
	public void setId(String serviceID) {
		this.id = serviceID;
	}
	
	/**
	 * Sets the address (the standard dravozo port must be included!) of the current dravozo service.
	 * 
	 * @param address  the address of the current dravozo service with dravozo server port (e.g. socket://127.0.0.1:21210)
	 */
	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Gets the address of the current dravozo service.
	 * @return address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Gets the remote management address of the current dravozo service.
	 * 
	 * @return the remote management address
	 * 
	 */
	public String  getRemotemanagementAddress() {
		return this.remoteManagementAddress;
	}

	@Override
	public String toString() {
		String statusStr = "illegal";
		
		switch (status) {
		case STATUS_OFFLINE:
			statusStr = "offline";
			break;
		case STATUS_ACTIVE:
			statusStr = "active";
			break;
		case STATUS_UNAVAILABLE:
			statusStr = "unavailable";
			break;
		default:
			break;
		}
		
		StringBuffer buf = new StringBuffer(100);
		

		buf.append("[ServiceBeacon: address="+ address + ", id=");
		
		if (id != null) {
			buf.append(id);
		} else {
			buf.append("n/a");
		}
		
		buf.append(", status="+ statusStr + ", impl=");
		
		if (serviceName != null) {
			buf.append(serviceName);
		} else {
			buf.append("n/a");
		}
		
		buf.append(", remoteManagementAddress=");
		
		if (this.getRemotemanagementAddress() != null) {
			buf.append(this.getRemotemanagementAddress());
		} else {
			buf.append("n/a");
		}

		buf.append(", serviceVersion=" + serviceMajorVersion + "."+ serviceMinorVersion + " , desc=");

		if (description != null) {
			buf.append(description);
		} else {
			buf.append("n/a");
		}

		buf.append("]");
		
		return buf.toString();
	}

	/**
	 * Uses the same fields as equals; scopeId, timeStamp and remoteManagementAddress are left out
	 * of both, so descriptions that differ only in those are equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((description == null) ? 0 : description.hashCode());
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		result = prime * result
				+ ((serviceName == null) ? 0 : serviceName.hashCode());
		result = prime * result + status;
		result = prime * result + ((address == null) ? 0 : address.hashCode());
		result = prime * result + serviceMajorVersion;
		result = prime * result + serviceMinorVersion;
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
		// Exact class comparison, so a subclass instance never equals a plain ServiceDescription.
		if (getClass() != obj.getClass()) {
			return false;
		}

		final ServiceDescription other = (ServiceDescription) obj;
		if (description == null) {
			if (other.description != null) {
				return false;
			}
		} else if (!description.equals(other.description)) {
			return false;
		}
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		if (serviceName == null) {
			if (other.serviceName != null) {
				return false;
			}
		} else if (!serviceName.equals(other.serviceName)) {
			return false;
		}
		if (status != other.status) {
			return false;
		}
		if (address == null) {
			if (other.address != null) {
				return false;
			}
		} else if (!address.equals(other.address)) {
			return false;
		}
		if (serviceMajorVersion != other.serviceMajorVersion) {
			return false;
		}

		if (serviceMinorVersion != other.serviceMinorVersion) {
			return false;
		}

		return true;
	}


	

}
