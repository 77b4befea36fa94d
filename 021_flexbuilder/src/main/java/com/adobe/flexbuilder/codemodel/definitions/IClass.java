package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flexbuilder.codemodel.asdoc.IDefinitionComment;
import com.adobe.flexbuilder.codemodel.definitions.metadata.IMetaTag;

import java.util.HashSet;

/**
 * This interface represents an ActionScript 3.0 class definition.
 */
public interface IClass extends IType, IScopedDefinition
{
	/**
	 * Where a class is declared.
	 */
	public static enum ClassClassification
	{
		/**
		 * Declared in a package, visible by its qualified name.
		 */
		PACKAGE_MEMBER,
		/**
		 * Declared in a file outside the package block, visible only in that file.
		 */
		INNER_CLASS
	}

	/**
	 * @return where the class is declared
	 */
	ClassClassification getClassClassification();

	/**
	 * @return the name of the base class as written, or null if the class names none
	 */
	String getBaseClassName();

	/**
	 * @return the names of the implemented interfaces as written
	 */
	String[] getImplementedInterfaces();

	/**
	 * Get base class for this class if it exists.
	 * 
	 * @param guard Guard against loops in the class chain.
	 * @return Base class if it exists, otherwise null.
	 */
	IClass getBaseClassDefinition(RecursionGuard guard);

	/**
	 * Get interfaces that this class implements if they exist.
	 * 
	 * @param guard Guard against loops in the class chain.
	 * @return Interface definitions if they exist, otherwise null.
	 */
	IInterface[] getInterfaceDefinitions(RecursionGuard guard);

	/**
	 * Get the metadata tags with the given name, including those of base classes and interfaces.
	 * 
	 * @param name Name of the tag, such as "Event".
	 * @return The tags, possibly none.
	 */
	IMetaTag[] getMetaTagsByName(String name);

	/**
	 * @return the ASDoc comment of the class, or null
	 */
	IDefinitionComment getComment();
	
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
