package com.adobe.flexbuilder.codemodel.definitions;

import java.util.HashSet;

/**
 * This interface represents an ActionScript 3.0 class definition.
 */
public interface IClass extends IType
{	
	/**
	 * Get the class's ancestry.  The classes are returned in the order from the root to the current class.
	 * For example, given the following hierarchy:
	 * 
	 * Object->View->Button->SubButton
	 * 
	 * getAncestry() of SubButton would return { Object, View, Button, SubButton }.
	 * 
	 * @return An array of IClasses representing the ancestry chain, otherwise an empty array if there are none.
	 */
	IClass[] getAncestry();
	
	/**
	 * Get base class for this class if it exists.
	 * 
	 * @param resolveChain Class chain to prevent infinite loops.
	 * @return Base class if it exists, otherwise null.
	 */
	IClass getBaseClassDefinition(HashSet resolveChain);
	
	/**
	 * Get interfaces that this class implements if they exist.
	 * 
	 * @param resolveChain Class chain to prevent infinite loops.
	 * @return Interface definitions if they exist, otherwise null.
	 */
	IInterface[] getInterfaceDefinitions(HashSet resolveChain);
	
	/**
	 * Get all meta attributes for this type.  This includes meta attributes of base classes and/or interfaces.
	 * 
	 * @param name Name of the meta attribute.
	 * @return Meta attribute values 
	 */
	IMetaAttribute[] getAllMetaAttributesByName(String name);
}
