package de.dravozo;

/**
 * Common base of the function, object and type interfaces: a url with a required flag and an
 * optional description, which the subclasses set.
 */
public abstract class AbstractInterface
{
	protected String url;
	protected boolean required;
	protected String description;

	/**
	 * @return the url of this interface.
	 */
	public String getUrl()
	{
		return url;
	}

	/**
	 * @return the description, or null if none is given.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * @return true if this interface is mandatory.
	 */
	public boolean isRequired()
	{
		return required;
	}

	/**
	 * @return 0 for a function interface, 1 for an object interface and 2 for a type interface.
	 */
	public abstract int getInterfaceType();

	/**
	 * Uses the same three fields as equals, so equal interfaces hash alike. 1231 and 1237 are the
	 * values Boolean.hashCode uses for true and false.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((url == null) ? 0 : url.hashCode());
		result = prime * result + (required ? 1231 : 1237);
		result = prime * result + ((description == null) ? 0 : description.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Classes must match exactly, so a function and an object interface with the same url,
		// flag and description are never equal.
		if (obj == null || getClass() != obj.getClass())
			return false;
		AbstractInterface other = (AbstractInterface) obj;
		if (url == null ? other.url != null : !url.equals(other.url))
			return false;
		if (required != other.required)
			return false;
		if (description == null ? other.description != null : !description.equals(other.description))
			return false;
		return true;
	}
}
