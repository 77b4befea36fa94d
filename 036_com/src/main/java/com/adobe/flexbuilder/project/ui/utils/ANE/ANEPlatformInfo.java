/*
 * Holds a platform's display name and its ANE target name, and formats them either as the bare
 * name or as a parenthesised detail string.
 */
package com.adobe.flexbuilder.project.ui.utils.ANE;

//******************************************************************************
//
//This class hold data related to a selected platform
//
//******************************************************************************
public class ANEPlatformInfo
{
	private String platformName = "";
	private String platformANETargetName = "";
	
	public void setPlatformName(String platformName)
	{
		this.platformName = platformName;
	}
	public void setPlatformANETargetName(String paltformANETargetName)
	{
		this.platformANETargetName = paltformANETargetName;
	}
	
	/**
	 * Joins the non-blank parts with " : " inside parentheses. Name "iOS" with target "armv7"
	 * gives "(iOS : armv7)", the target alone gives "(armv7)", and both blank give "()".
	 */
	public String getStringDetailed()
	{
		String requiredString = "(";
		boolean prevAdded = false;
		
		if(platformName != null && platformName.trim().length() !=0 )
		{
			if(prevAdded)
				requiredString += " : ";
			requiredString += platformName;
			prevAdded = true;
		}
		
		if(platformANETargetName != null && platformANETargetName.trim().length() !=0 )
		{
			if(prevAdded)
				requiredString += " : ";
			requiredString += platformANETargetName;
			prevAdded = true;
		}
		
		requiredString += ")";					
		return requiredString;
	}
	
	public String getShortString()
	{
		// Returns the name as set, which a setter call can make null.
		return platformName;
	}
}
