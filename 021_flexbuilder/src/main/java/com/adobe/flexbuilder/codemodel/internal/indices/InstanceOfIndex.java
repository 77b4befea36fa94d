package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.definitions.IInterface;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.internal.tree.ClassNode;
import com.adobe.flexbuilder.codemodel.internal.tree.InterfaceNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * 
 * An implementation of IInstanceOfIndex.
 * 
 */
public class InstanceOfIndex extends TransientIndex implements IInstanceOfIndex
{
	protected InstanceOfIndex()
	{
		reset();
	}

	/**
	 * Maps a test type to a map from another type to a Boolean result, for example Button to a map
	 * of UIComponent to true.
	 */
	private HashMap fIndex;

	/**
	 * Resets the model.
	 */
	protected void reset()
	{
		fIndex = new HashMap();
	}

	/**
	 * Gets all types stored for the test type whose stored result equals
	 * shouldBeInstanceOf.
	 */
	public IType[] getAllStoredResults(IType testType,
			boolean shouldBeInstanceOf)
	{
		ArrayList list = new ArrayList();

		// A test type that was never queried gives an empty array.
		Map storedResults = (Map) fIndex.get(testType);

		if (storedResults != null)
		{
			// Check out all of the instanceof elements in the result hashmap, and see if the
			// value matches the original value.

			Iterator iterator = storedResults.keySet().iterator();

			while (iterator.hasNext())
			{
				IType instanceOfType = (IType) iterator.next();
				Boolean isInstanceOf = (Boolean) storedResults
						.get(instanceOfType);
				// Unboxing is safe because only Boolean values are stored.
				if (isInstanceOf.booleanValue() == shouldBeInstanceOf)
				{
					list.add(instanceOfType);
				}
			}
		}

		return (IType[]) list.toArray(new IType[0]);
	}

	/**
	 * 
	 * @see com.adobe.flexbuilder.codemodel.indices.IIndex#getIndexID()
	 */
	public String getIndexID()
	{
		return "instanceOf"; //$NON-NLS-1$
	}

	/**
	 * Gets or creates the hash containing the test results for the specified
	 * main model element.
	 * 
	 * @param testType
	 *            The main model element for which to get results.
	 * @return The results.
	 */
	private Map getOrCreateStoredResults(IType testType)
	{
		Map storedResults = (Map) fIndex.get(testType);

		if (storedResults == null)
		{
			storedResults = new HashMap();
			fIndex.put(testType, storedResults);
		}

		return storedResults;
	}

	/**
	 * Checks whether the class descends from the base class, caching the
	 * result.
	 */
	public boolean isDescendedFrom(ClassNode testClass, IClass baseClass,
			HashSet recursionGuard)
	{
		// Check the storage first.

		Map storedResults = getOrCreateStoredResults(testClass);

		Boolean answer = (Boolean) storedResults.get(baseClass);

		if (answer != null)
			return answer.booleanValue();

		// Is not in storage, so compute the answer...

		boolean result = testClass.computeIsDescendedFrom(this, baseClass, recursionGuard);

		// The result is cached with no invalidation except reset, so it stays until the index is
		// reset.
		storedResults.put(baseClass, new Boolean(result));

		return result;
	}

	/**
	 * Checks whether the interface descends from the base interface, caching
	 * the result.
	 */
	public boolean isDescendedFrom(InterfaceNode testInterface,
			IInterface baseInterface, HashSet recursionGuard)
	{
		// Check the storage first.

		Map storedResults = getOrCreateStoredResults(testInterface);

		Boolean answer = (Boolean) storedResults.get(baseInterface);

		if (answer != null)
			return answer.booleanValue();

		// Is not in storage, so compute the answer...

		boolean result = testInterface.computeIsDescendedFrom(this, baseInterface, recursionGuard);

		storedResults.put(baseInterface, new Boolean(result));

		return result;
	}


	/**
	 * Checks whether the class implements the interface, caching the result.
	 */
	public boolean doesImplement(ClassNode testClass,
			IInterface implementedInterface, HashSet recursionGuard)
	{
		// Check the storage first.

		Map storedResults = getOrCreateStoredResults(testClass);

		Boolean answer = (Boolean) storedResults.get(implementedInterface);

		if (answer != null)
			return answer.booleanValue();

		// Is not in storage, so compute the answer...

		boolean result = testClass.computeDoesImplement(this, implementedInterface, recursionGuard);

		storedResults.put(implementedInterface, new Boolean(result));

		return result;

	}

}
