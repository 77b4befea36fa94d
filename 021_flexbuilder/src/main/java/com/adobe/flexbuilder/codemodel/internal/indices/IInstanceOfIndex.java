package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.indices.IIndex;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;

import java.util.HashSet;

/**
 * 
 * IInstanceOfIndex is an index which indicates whether a class/interface is or
 * descends from another class/interface.
 * 
 * Results in this index are results which must be a) finite and b) computed on
 * demand. As such, they are cached on demand.
 * 
 */
public interface IInstanceOfIndex extends IIndex
{
	public static final String ID = "instanceOf"; //$NON-NLS-1$

	/**
	 * Callers pass recursionGuard through nested checks so that cycles in the hierarchy end
	 * instead of recursing.
	 */
	boolean isDescendedFrom(ClassNode testClass, IClass baseClass,
			HashSet recursionGuard);

	boolean isDescendedFrom(InterfaceNode testInterface,
			IInterface baseInterface, HashSet recursionGuard);

	boolean doesImplement(ClassNode testClass, IInterface implementedInterface,
			HashSet recursionGuard);
}
