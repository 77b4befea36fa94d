package com.adobe.flexbuilder.codemodel.definitions;

import java.util.HashSet;

/**
 * Guards a walk over definitions (base classes, base interfaces, ...) against loops: each
 * definition is recorded when visited, and visiting one a second time reports a loop.
 */
public class RecursionGuard
{
	/**
	 * The definitions visited so far.
	 */
	public HashSet<IDefinition> visitedDefinitions = new HashSet<IDefinition>();

	/**
	 * Set once a loop has been found.
	 */
	public boolean foundLoop = false;

	public RecursionGuard()
	{
	}

	/**
	 * A guard that has already visited the given definition.
	 */
	public RecursionGuard(IDefinition definition)
	{
		// The starting definition counts as visited, so meeting it again reports a loop.
		visitedDefinitions.add(definition);
	}

	/**
	 * Records the definition as visited.
	 * 
	 * @return true if it had been visited before, which means the walk is in a loop
	 */
	public boolean isLoop(IDefinition definition)
	{
		// add returns false when the definition is already present, so one call both records the
		// visit and detects the repeat.
		if (!visitedDefinitions.add(definition))
		{
			foundLoop = true;
			return true;
		}
		return false;
	}
}
