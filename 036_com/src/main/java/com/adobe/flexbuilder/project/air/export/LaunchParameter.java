/*
 * Holds one packager launch parameter as a name/value pair with a status, an optional detail
 * string and an existence kind. A null value marks the parameter as not present; otherwise status
 * stays null until setStatus is called.
 */
package com.adobe.flexbuilder.project.air.export;

import com.adobe.flexbuilder.util.logging.GlobalLog;

public class LaunchParameter implements ILaunchParameter
{
	private String name;
	private String value;
	private String nameDetailString;
	private Status status;
	private ExistanceType existanceType;
	
	public LaunchParameter(String parameterName, String parameterValue)
	{
		this.name = parameterName;
		this.value = parameterValue;
		
		if (value == null)
			status = Status.NOT_PRESENT;
		// by default it is standard, others are new, modified and ignored
		existanceType = ExistanceType.STANDARD;
	}

	public Status getStatus()
	{
		return status;
	}
	
	public void setStatus(Status status)
	{
		this.status = status;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public String getNameDetailString()
	{
		return nameDetailString;
	}

	public void setNameDetailString(String nameDetailString)
	{
		this.nameDetailString = nameDetailString;
	}
	
	public ExistanceType getExistanceType()
	{
		return existanceType;
	}
	
	/**
	 * Always reports no location info, because setLocationInfo stores nothing and only logs a
	 * message.
	 */
	public LocationInfo getLocationInfo()
	{
		return LocationInfo.NO_INFO;
	}
	
	public void setExistanceType(ExistanceType existanceType)
	{
		this.existanceType = existanceType;
	}
	
	public void setLocationInfo(LocationInfo info)
	{
		GlobalLog.log("this operation is not supported, Should have been called on a NewLaunchParameter object");
	}
}
