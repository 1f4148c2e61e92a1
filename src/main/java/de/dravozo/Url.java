package de.dravozo;

/**
 * A url name with its type, a function or an object, and whether it is subscribed.
 */
public class Url
{
	public static final int TYPE_FUNTION = 0;
	public static final int TYPE_OBJECT = 1;

	private final String url;
	private final boolean isSubscribed;
	private final int type;

	/**
	 * @param urlName
	 * @param type
	 * @param isSubscribed
	 */
	public Url(String urlName, int type, boolean isSubscribed)
	{
		super();
		this.url = urlName;
		this.isSubscribed = isSubscribed;
		this.type = type;
	}
	
	/**
	 * Convenience to create a new Url obj using just a String name. 
	 * The type field is set to TYPE_FUNTION by default.
	 * 
	 * @param urlName String representing a Url
	 */
	public Url(String urlName)
	{
		this.url = urlName;
		this.isSubscribed = false;
		this.type = TYPE_FUNTION;
	}

	/** Compares an url against a pattern. Without wildcard the url must equal the pattern. 
	 * The pattern may contain wildcards:
	 *      *         matches all urls
	 *      *xxx      matches all urls that end with xxx
	 *      xxx*      matches all urls that begin with xxx (anything after the first * is ignored)
	 *      *xxx*     matches all urls that contain xxx
	 *      
	 * @param url  the url
	 * @param urlPattern  to compare with
	 * @return true if the url matches the pattern
	 * @throws IllegalArgumentException Parameters url and pattern must not be null
	 */
	public static boolean isMatch(String url, String urlPattern)  {
	    boolean match = false;
	    
	    // Null inputs are rejected so the string methods below cannot fail.
	    if ((url == null) || (urlPattern == null))
		{
			throw new IllegalArgumentException
				("The parameter url and urlPattern must not be null!");
		}

	    // matches all urls
	    if (urlPattern.equals("*")) {
	    	match = true;
	    }
	    
	    // no asterisk
	    else if (urlPattern.indexOf('*') == -1) {
	    	match = url.equals(urlPattern);
	    }
	    

	    // urlPattern begins with XXX, i.e. XXX*
	    else if (urlPattern.indexOf('*') > 0) {
	    	// Only the text before the first * is used; for "a.b*c" every url starting with "a.b"
	    	// matches.
	    	match = url.startsWith(urlPattern.substring(0, urlPattern.indexOf('*')));
	    }

	    // urlPattern has the form *XXX or *XXX*
	    else {
	    	// urlPattern has * only at one position
	    	if (urlPattern.lastIndexOf('*') == 0) {        
	    		// Form *XXX
	    		match = (url.endsWith(urlPattern.substring(1)));
	    	}
	    	else {
	    		// Form *XXX*
	    		match = (url.indexOf(urlPattern.substring(1, urlPattern.lastIndexOf('*'))) >= 0);
	    	}
	    }
	    
    	return match;
	}
	
	public String getName()
	{
		return url;
	}
	
	public int getType()
	{
		return type;
	}

	public boolean isSubscribed()
	{
		return isSubscribed;
	}
	
	@Override
	public String toString()
	{
		final StringBuffer result = new StringBuffer("[Url: url=");
		result.append(this.getName());
		if (this.getType() == TYPE_OBJECT)
		{
			result.append(", isSubscribed=");
			if (this.isSubscribed()) {
				result.append("true");
			} else {
				result.append("false");
			}
		}
		result.append(", type=");
		// Types other than function or object print an empty type.
		switch (this.getType())
		{
			case TYPE_FUNTION:
				result.append("function");
				break;
			case TYPE_OBJECT:
				result.append("object");
				break;
		}
		result.append("]");
		return result.toString();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (isSubscribed ? 1231 : 1237);
		result = prime * result + type;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Url other = (Url) obj;
		if (isSubscribed != other.isSubscribed)
			return false;
		if (type != other.type)
			return false;
		if (url == null) {
			if (other.url != null)
				return false;
		} else if (!url.equals(other.url))
			return false;
		return true;
	}
}
