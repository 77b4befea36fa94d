package com.adobe.flexbuilder.DCDService.extensions;

/**
 * Interface to be implemented by the introspectors
 * that have separate installation/validation step
 * 
 */
public interface IInstallableIntrospector extends IServiceIntrospector
{
	/**
	 * Validates if the introspector is ready to 
	 * be used for service introspection. If something on the current
	 * system prevents the introspector from being run,
	 * throw an IntrospectionCancelledException. If everything is ready,
	 * return without throwing any exceptions. 
	 * 
	 * 
	 * @throws IntrospectionCancelledException
	 */
	public void validateInstallation() throws IntrospectionCancelledException;
}
