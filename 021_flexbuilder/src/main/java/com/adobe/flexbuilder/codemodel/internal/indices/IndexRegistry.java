/*
 * Collects index factories in the order they are added and hands them out as an array.
 */
package com.adobe.flexbuilder.codemodel.internal.indices;

import com.adobe.flexbuilder.codemodel.indices.IIndexFactory;

import java.util.ArrayList;

/**
 * 
 * A class used to keep track of all index factories.
 * 
 */
public class IndexRegistry
{
	protected ArrayList fIndexFactories;

	public IndexRegistry()
	{
		fIndexFactories = new ArrayList();
	}

	public void addIndexFactory(IIndexFactory factory)
	{
		fIndexFactories.add(factory);
	}

	public IIndexFactory[] getFactories()
	{
		// Returns a new array each call, in registration order.
		return (IIndexFactory[]) fIndexFactories.toArray(new IIndexFactory[0]);
	}
}
