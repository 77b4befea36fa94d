package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

/**
 * ArrayIndexNode represents the indexing of a member by an array index. For example, "a[i]".
 * In this example, the array node is the IdentifierNode "a" and the index is the IdentifierNode "i".
 * 
 */
public class ArrayIndexExpressionNode extends ExpressionNode
{
	/**
	 * The expression that is indexed.
	 */
	protected ExpressionNode fArrayNode;

	/**
	 * The expression within the brackets
	 */
	protected ExpressionNode fIndexNode;

	/**
	 * Constructs an ArrayIndexNode with the given Array expression.
	 * @param array The expression that is indexed.
	 */
	public ArrayIndexExpressionNode(ExpressionNode array)
	{
		fArrayNode = array;
	}

	/**
	 * Sets the index expression (i.e. the contents of the brackets) for this node.
	 * @param indexNode The expression within the brackets.
	 */
	public void setIndex(ExpressionNode indexNode)
	{
		fIndexNode = indexNode;
	}

	//
	// Initialization
	//

	/**
	 *	{@inheritDoc}
	 */
	protected int getInitialChildCount()
	{
		return 2;
	}

	/**
	 *	{@inheritDoc}
	 */
	protected void setChildren()
	{
		addChildInOrder(fArrayNode);
		addChildInOrder(fIndexNode);
	}

	/**
	 *	{@inheritDoc}
	 */
	protected String getLabelForChild(IASNode child)
	{
		if( child == fArrayNode )
			return "Array";

		if( child == fIndexNode )
			return "Index";

		return super.getLabelForChild(child);
	}

	/**
	 * The type of this expression
	 * 
	 * @param cache ASDefinitionCache
	 * @param scope IASScope
	 * @param filter ASDefinitionFilter
	 * @param context references to context node
	 * @return If already in cache, the cached definition. Otherwise fills in the array and index nodes, then looks up the Object class in the scope and caches it.
	 */
	public IDefinition fillInDefinitionInformation(ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		if( cache.hasDefinition(this) )
			return cache.getDefinition(this);

		// Both sub-expressions are resolved so that their own cache entries exist, even though the
		// result here does not depend on them.
		fArrayNode.fillInDefinitionInformation(cache, scope, ASDefinitionFilter.createAllObjectsFilter(context), context);

		if( fIndexNode != null )
			fIndexNode.fillInDefinitionInformation(cache, scope, ASDefinitionFilter.createAllObjectsFilter(context), context);

		// Indexing always gives type Object, whatever the array or index types are.
		IDefinition definition = scope.findDefinitionByName("Object", ASDefinitionFilter.createAllClassesFilter(context), cache);
		cache.setDefinition(this, definition);

		return definition;
	}
}
