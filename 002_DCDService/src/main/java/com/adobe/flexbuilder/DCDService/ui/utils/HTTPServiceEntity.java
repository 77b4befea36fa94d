package com.adobe.flexbuilder.DCDService.ui.utils;

/**
 * One input parameter of an HTTP service operation: its name, ActionScript type, how it is sent
 * (the operation's method, "GET" or "POST", or as part of the URL) and a sample value.
 */
public class HTTPServiceEntity
{
	/** Parameter type of a parameter written into the URL ({name} in the operation's URL). */
	public static final String PARAM_TYPE_URL = "URL"; //$NON-NLS-1$

	private String name;
	/**
	 * Entity and parameter type stay null until set.
	 */
	private String entityType;
	private String parameterType;
	/**
	 * The value starts as an empty string, so getValue gives text for a new entity rather than
	 * null.
	 */
	private String value = ""; //$NON-NLS-1$

	public HTTPServiceEntity(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getEntityType()
	{
		return entityType;
	}

	public void setEntityType(String entityType)
	{
		this.entityType = entityType;
	}

	public String getParameterType()
	{
		return parameterType;
	}

	public void setParameterType(String parameterType)
	{
		this.parameterType = parameterType;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	/**
	 * Gives only the name, which is null if the entity was built with none.
	 */
	@Override
	public String toString()
	{
		return name;
	}
}
