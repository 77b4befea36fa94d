package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IIndex;

import java.util.HashSet;

/**
 * This index resolves the base class of a class definition.
 */
public interface IClassInheritanceIndex extends IIndex
{
	String ID = "classInheritance"; //$NON-NLS-1$

	/**
	 * recursionGuard is passed along so that cyclic inheritance can be detected.
	 */
	IClass getBaseClassDefinition(IClass classDefinition, HashSet recursionGuard);
}
