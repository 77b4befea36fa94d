package com.adobe.flexbuilder.DCDService.extensions;

/**
 * Interface to be implemented by introspectors that create HTTP services that 
 * have separate ACL entry step
 * 
 * 
 */
public interface ISecureIntrospector extends IInstallableIntrospector
{
	/**
	 * Returns whether the ACL entry was added.
	 */
	public boolean addEntryToACL();
}
