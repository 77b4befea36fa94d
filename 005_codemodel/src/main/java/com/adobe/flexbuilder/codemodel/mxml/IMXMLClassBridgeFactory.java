package com.adobe.flexbuilder.codemodel.mxml;

import org.eclipse.core.runtime.IPath;

/**
 * The IProject must implement this interface if the MXMLCodeModel
 * can be required to create an instance of a class providing the internal bridge user by 
 * the ts implementation of the mxml code model to retrieve mxml information without
 * transferring compiler objects outside of the plugins using the compiler to avoid 
 * the development of a wrapping API (and tracking for changes).
 *
 */
public interface IMXMLClassBridgeFactory {
	
	/**
	 * Creates the bridge for the MXML file at the given path; called by the code model only when
	 * the project implements this interface.
	 */
	public MXMLClassBridge createClassBridge( IPath path );

}
