package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.ITypedExpressionNode;

/**
 * A parameterized type expression, as Vector.&lt;String&gt;: the collection name, the ".&lt;"
 * operator and the element type.
 */
public class TypedExpressionNode extends ExpressionNode implements ITypedExpressionNode
{
	protected ExpressionNode fCollectionNode;
	protected ExpressionNode fTypeNode;
	protected KeywordNode fTypedOperatorNode;

	/**
	 * @param collection the name of the collection type, as "Vector"
	 * @param type the element type
	 */
	public TypedExpressionNode(ExpressionNode collection, ExpressionNode type)
	{
		fCollectionNode = collection;
		fTypeNode = type;
		if (collection != null)
		{
			fStart = collection.getStart();
			fLine = collection.getLine();
		}
		if (type != null)
		{
			fEnd = type.getEnd();
		}
	}

	public void setTypedOperatorNode(ASToken typedOperator)
	{
		fTypedOperatorNode = typedOperator != null ? new KeywordNode(typedOperator) : null;
	}

	public void setCollectionType(ExpressionNode type)
	{
		fTypeNode = type;
		if (type != null && type.getEnd() > fEnd)
		{
			fEnd = type.getEnd();
		}
	}

	public ExpressionNode getCollectionNode()
	{
		return fCollectionNode;
	}

	public IExpressionNode getType()
	{
		return fTypeNode;
	}

	/**
	 * @return the name of the collection, as "Vector"
	 */
	public String getName()
	{
		return fCollectionNode != null ? fCollectionNode.getNameString() : ""; //$NON-NLS-1$
	}

	public IdentifierType getIdentifierType()
	{
		return IdentifierType.NAME;
	}

	/**
	 * The full written form, as "Vector.&lt;String&gt;".
	 */
	protected String getNameString()
	{
		String typeName = fTypeNode != null ? fTypeNode.getNameString() : ""; //$NON-NLS-1$
		return new StringBuffer(getName()).append(".<").append(typeName).append(">").toString(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	protected int getInitialChildCount()
	{
		return 3;
	}

	protected void setChildren()
	{
		addChildInOrder(fCollectionNode);
		addChildInOrder(fTypedOperatorNode);
		addChildInOrder(fTypeNode);
	}

	/**
	 * The expression stands for the collection class; the element type is resolved too so that
	 * its definition is in the cache.
	 */
	public IDefinition fillInDefinitionInformation(ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		IDefinition definition = null;
		if (fCollectionNode != null)
		{
			definition = fCollectionNode.fillInDefinitionInformation(cache, scope, ASDefinitionFilter.createAllClassesFilter(context), context);
		}
		if (fTypeNode != null)
		{
			fTypeNode.fillInDefinitionInformation(cache, scope, ASDefinitionFilter.createAllClassesAndInterfacesFilter(context), context);
		}
		cache.setDefinition(this, definition);
		return definition;
	}
}
