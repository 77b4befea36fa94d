package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex;
import com.adobe.flexbuilder.codemodel.internal.common.ASImportTarget;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * An index which lets you look up functions either by their short names 
 * (multiple results) or by their fully qualified names (single result).
 * 
 */
public class FunctionNameIndex extends BaseDefinitionIndex implements
		IFunctionNameIndex
{
	/**
	 * The two data structures used to cache dictionary data. The short name
	 * index is a HashMap of Strings -> LinkedList of IFunctions. The qualified
	 * index
	 * is a HashMap of Strings -> IFunctions.
	 * 
	 */
	private HashMap fShortNameIndex;

	/**
	 * Only one function is kept per qualified name; a later add replaces the earlier one.
	 */
	private HashMap fQualifiedNameIndex;

	/*
	 * Constructor which initializes the data structures.
	 */
	public FunctionNameIndex()
	{
		reset();
	}

	/**
	 * Clears both indices.
	 */
	protected void reset()
	{
		fShortNameIndex = new HashMap();
		fQualifiedNameIndex = new HashMap();
	}

	/**
	 * @see com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex#getByShortName(java.lang.String)
	 */
	public IFunction[] getByShortName(String name)
	{
		// Callers must hold the code model lock; lookups never return null, only an empty array.
		assert (CMFactory.hasLockObject());

		LinkedList matchingFunctions = (LinkedList) fShortNameIndex.get(name);

		if (matchingFunctions != null && !matchingFunctions.isEmpty())
			return (IFunction[]) matchingFunctions.toArray(new IFunction[0]);
		else
			return new IFunction[0];
	}

	/**
	 * @see com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex#getByQualifiedName(java.lang.String)
	 */
	public IFunction getByQualifiedName(String qualifiedName)
	{
		assert (CMFactory.hasLockObject());

		return (IFunction) fQualifiedNameIndex.get(qualifiedName);
	}

	/**
	 * @see com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex#getByAsIsName(java.lang.String,
	 *      java.util.List)
	 */
	public IFunction getByAsIsName(String name, List importedPackages)
	{
		assert (CMFactory.hasLockObject());

		// See if we can find a package in the original package list that creates
		// a match.

		IFunction namedFunction = null;

		// Imports are tried in list order and the first import that resolves wins.
		// importedPackages must not be null.
		Iterator importsIterator = importedPackages.iterator();
		{
			while (importsIterator.hasNext())
			{
				ASImportTarget target = new ASImportTarget(
						(String) importsIterator.next());

				String qualifiedName = target.getQualifiedName(name);

				if (qualifiedName != null)
				{
					namedFunction = getByQualifiedName(qualifiedName);
					if (namedFunction != null)
						return namedFunction;
				}
			}
		}

		// Didn't seem to work. Fall back to treating the name as already
		// qualified.
		{
			// Returns null when neither an import nor the bare name matches.
			namedFunction = getByQualifiedName(name);

			if (namedFunction != null)
				return namedFunction;
		}

		return namedFunction;
	}

	/**
	 * @see com.adobe.flexbuilder.codemodel.indices.IFunctionNameIndex#getAllFunctions()
	 */
	public IFunction[] getAllFunctions()
	{
		assert (CMFactory.hasLockObject());

		return (IFunction[]) fQualifiedNameIndex.values().toArray(
				new IFunction[0]);
	}

	/**
	 * 
	 * @see com.adobe.flexbuilder.codemodel.indices.IIndex#getIndexID()
	 */
	public String getIndexID()
	{
		return "functionName"; //$NON-NLS-1$
	}

	protected void addFunctionToIndices(IFunction function)
	{
		addToLinkedListInHashMap(fShortNameIndex, function.getName(), function);
		// The key is interned, but lookups use equals, so uninterned names still match.
		fQualifiedNameIndex.put(function.getQualifiedName().intern(), function);
	}

	protected void deleteFunctionFromIndices(IFunction function)
	{
		removeFromLinkedListInHashMap(fShortNameIndex, function.getName(),
				function);
		// Removes by qualified name, so it also drops a different function that replaced this one
		// under the same name.
		fQualifiedNameIndex.remove(function.getQualifiedName());
	}

	/**
	 * Adds the specified function to the short and qualified name indices.
	 * Variables are skipped.
	 * 
	 * @param functionObj
	 *            Function to add.
	 */
	public void addFunction(IFunction functionObj)
	{
		// Variables are excluded so they never appear as functions.
		if (!(functionObj instanceof IVariable))
			addFunctionToIndices(functionObj);
	}

	/**
	 * Adds the cast function of the interface to the indices.
	 */
	public void addInterface(IInterface interfaceObj)
	{
		if (interfaceObj instanceof InterfaceNode)
		{
			// Only InterfaceNode supplies a cast function; other IInterface implementations are
			// ignored.
			addFunctionToIndices(((InterfaceNode) interfaceObj)
					.getCastFunctionNode());
		}
	}
	
	/**
	 * Delete the function node from function indices
	 */
	public void deleteFunction(IFunction functionObj)
	{
		if (!(functionObj instanceof IVariable))
			deleteFunctionFromIndices(functionObj);
	}
	
	
	/*
	 * Removes the constructor of the class from the indices.
	 */
	public void deleteClass(IClass classObj) {
		if(classObj instanceof ClassNode)
		{
			// Only ClassNode supplies a constructor node; other IClass implementations are
			// ignored.
			deleteFunctionFromIndices(((ClassNode)classObj).getConstructorNode());
		}
	}

	/*
	 * Removes the cast function of the interface from the indices.
	 */
	public void deleteInterface(IInterface interfaceObj) {
		if(interfaceObj instanceof InterfaceNode)
		{
			deleteFunctionFromIndices(((InterfaceNode)interfaceObj).getCastFunctionNode());
		}
	}


	/**
	 * Clears the indices before the model is reset.
	 */
	public void beforeReset()
	{
		reset();
	}
}
