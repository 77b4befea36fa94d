package com.adobe.flexbuilder.dcrad.codegen;

/*
 * If a implememtation for the given component is not found then this exception is raised.
 */
public class ComponentConfiguratorNotFound extends Exception
{
	/**
	 * Required because exceptions are serializable.
	 */
	static final long serialVersionUID = 1;
	
	/**
	 * Kept so callers can report which authoring choice lacked a configurator.
	 */
	private String fUIAuthoringChoice;
	public ComponentConfiguratorNotFound(String message, String uiCategory)
	{
		super(message);
		fUIAuthoringChoice = uiCategory;
	}
	public String getUIAuthoringChoice()
	{
		return fUIAuthoringChoice;
	}

}
