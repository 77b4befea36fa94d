package com.adobe.flexbuilder.services.CFService;

/**
 * The service a generated server-side sample class is written for, as the code templates see it
 * (${service.name}).
 */
public class Service
{
	private final String name;

	/**
	 * Stored as given, null included.
	 */
	public Service(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
