package com.adobe.flexbuilder.project;

public interface IFlexProject extends IFlexBasedProject
{
	/**
	 * @return a non-shared read-write clone of the IFlexProjectSettings instance 
	 */
    public IMutableFlexProjectSettings getFlexProjectSettingsClone();
    
	/**
	 * @return the Flex project properties of this Flex project.
	 */
	public IFlexProjectSettings getFlexProjectSettings();
}
