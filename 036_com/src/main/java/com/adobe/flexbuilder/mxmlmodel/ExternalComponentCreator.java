package com.adobe.flexbuilder.mxmlmodel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A class that provides access to the creation of external
 * components.
 */
public class ExternalComponentCreator
{
	/**
	 * Creates an external component.
	 * Look up the creator associated with creatorID. If found, create the component.
	 */
	public static void createComponentNamed(String creatorID, List<String> inArguments)
	{
		// An unregistered creatorID fails the assert only when assertions are enabled. Otherwise
		// it leads to a NullPointerException on the next line.
		IExternalComponentCreator theCreator = myComponentCreators.get(creatorID);
		assert(theCreator != null);
		
		theCreator.createComponentWithArguments(inArguments);
	}
	
	/** 
	 * An external component creator is used to create an external component. Each creator
	 * provides a way of creating one or more components
	 * given a set of arguments.
	 */
	public static interface IExternalComponentCreator
	{
		/**
		 * Create the component, using inArguments to specify
		 * any necessary parameters
		 */
		public void createComponentWithArguments(List<String> inArguments);
	}
	
	private static Map<String, IExternalComponentCreator> myComponentCreators =
		new HashMap<String, IExternalComponentCreator>();

	/**
	 * Each id may be registered only once, and this is checked only when assertions are on.
	 * Without assertions, a later registration replaces the earlier one.
	 */
	public static void addExternalCreator(String id, IExternalComponentCreator creator)
	{
		assert(!myComponentCreators.containsKey(id));
		myComponentCreators.put(id, creator);
	}
}
