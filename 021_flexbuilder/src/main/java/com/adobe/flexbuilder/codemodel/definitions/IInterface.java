package com.adobe.flexbuilder.codemodel.definitions;

import java.util.HashSet;

/**
 * This interface represents an ActionScript 3.0 interface definition.
 */
public interface IInterface extends IType
{	
	/**
	 * Get base interfaces that this interface extends if they exist.
	 * 
	 * @param resolveChain Class chain to prevent infinite loops.
	 * @return Interface definitions if they exist, otherwise null.
	 */
	IInterface[] getBaseInterfaceDefinitions(HashSet resolveChain);
}
