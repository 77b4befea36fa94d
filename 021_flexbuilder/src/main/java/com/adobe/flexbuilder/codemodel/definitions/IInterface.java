package com.adobe.flexbuilder.codemodel.definitions;

import java.util.HashSet;

/**
 * This interface represents an ActionScript 3.0 interface definition.
 */
public interface IInterface extends IType, IScopedDefinition
{
	/**
	 * Where an interface is declared.
	 */
	public static enum InterfaceClassification
	{
		/**
		 * Declared in a package, visible by its qualified name.
		 */
		PACKAGE_MEMBER,
		/**
		 * Declared in a file outside the package block, visible only in that file.
		 */
		INNER_INTERFACE
	}

	/**
	 * @return where the interface is declared
	 */
	InterfaceClassification getInterfaceClassification();

	/**
	 * Get the interfaces this interface extends.
	 * 
	 * @param guard Guard against loops in the interface chain.
	 * @return The base interfaces, possibly none.
	 */
	IInterface[] getBaseInterfaceDefinitions(RecursionGuard guard);
	
	/**
	 * Get base interfaces that this interface extends if they exist.
	 * 
	 * @param resolveChain Class chain to prevent infinite loops.
	 * @return Interface definitions if they exist, otherwise null.
	 */
	IInterface[] getBaseInterfaceDefinitions(HashSet resolveChain);
}
