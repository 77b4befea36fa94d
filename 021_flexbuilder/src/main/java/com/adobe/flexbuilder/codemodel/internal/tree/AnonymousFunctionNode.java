package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

/**
 * AnonymousFunctionNode
 * 
 * Node with a single child which is a FunctionNode
 */
public class AnonymousFunctionNode extends ExpressionNode
{
	/**
	 * The inner function node
	 */
	protected FunctionNode fFunctionNode;

	/**
	 * Constructs a new AnonymousFunctionNode with the given function node.
	 * @param function The inner function node.
	 */
	public AnonymousFunctionNode(FunctionNode function)
	{
		fFunctionNode = function;
	}

	/**
	 * Returns the inner function node of this anonymous function.
	 * @return The inner function node of this anonymous function.
	 */
	public FunctionNode getFunctionNode()
	{
		return fFunctionNode;
	}

	/**
	 * Returns the anonymous function definition as an instance of Function.
	 * 
	 * @param cache ASDefinitionCache
	 * @param scope IASScope
	 * @param filter ASDefinitionFilter
	 * @param context references to context node
	 * @return If already in cache, the cached definition. Otherwise looks up the Function class in the scope and caches it.
	 */
	public IDefinition fillInDefinitionInformation(ASDefinitionCache cache,
			IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		// Results are cached per node, so the Function lookup runs once per cache.
		if (cache.hasDefinition(this))
			return cache.getDefinition(this);

		// The lookup uses a classes-only filter built from the context, not the filter passed in,
		// because an anonymous function always has type Function.
		ASDefinitionFilter functionFilter = ASDefinitionFilter.createAllClassesFilter(context);
		IDefinition definition = scope.findDefinitionByName("Function", functionFilter, cache);

		cache.setDefinition(this, definition);
		return definition;
	}

	//
	// Initialization
	//

	protected int getInitialChildCount()
	{
		// The single child is the inner function node added by setChildren.
		return 1;
	}

	protected void setChildren()
	{
		addChildInOrder(fFunctionNode);
	}
}
