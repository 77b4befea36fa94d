/*
 * Extends a launch parameter with placement before a named argument and location text.
 */
package com.adobe.flexbuilder.project.air.export;

public interface INewLaunchParameter extends ILaunchParameter
{
	public String getPlaceBeforeArgName();
	public String getLocationInfoString();
	public String getCompleteLocationString(String currentValue, String warning);
}
