/*
 * Represents a getter accessor, which the code model also exposes as a variable whose type is the
 * getter's return type. The get keyword sits as a child between the function keyword and the name.
 * Meta-attribute queries go through a SharedMetaAttributes object, which fixUpNodes creates unless
 * one was set beforehand.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IMetaAttributes;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

import java.io.IOException;
import java.io.ObjectInputStream;

public class GetterNode extends AccessorNode implements IVariable
{
	/**
	 * Null when built from a stream or when no get token was supplied.
	 */
	protected KeywordNode fGetKeywordNode;
	protected SharedMetaAttributes fSharedMetaAttributes;

	public GetterNode(ASToken functionKeyword, ASToken getKeyword, IdentifierNode nameNode)
	{
		super(functionKeyword, nameNode);
		if(getKeyword != null)
			fGetKeywordNode = new KeywordNode(getKeyword);
	}

	public GetterNode(ObjectInputStream anInputStream) throws IOException
	{
		super(anInputStream);
		// The get keyword is not serialized, so a deserialized getter has none.
		fGetKeywordNode = null;
	}

	/* Tree Support */

	protected void setChildren()
	{
		addChildInOrder(fFunctionKeywordNode);
		addChildInOrder(fGetKeywordNode);
		addChildInOrder(fNameNode);
		addChildInOrder(fArgumentsNode);
		addChildInOrder(fTypeNode);
		addChildInOrder(fContentsNode);
	}

	/* Meta-Attributes Support */
	
	public void setSharedMetaAttributes(SharedMetaAttributes sharedMetaAttributes)
	{
		// Setting this before fixUpNodes stops that method from creating its own instance.
		fSharedMetaAttributes = sharedMetaAttributes;
	}

	protected void fixUpNodes()
	{
		// The default is created before the superclass fix-up runs.
		if(fSharedMetaAttributes == null)
			fSharedMetaAttributes = new SharedMetaAttributes(this);
		super.fixUpNodes();
	}

	/* IGetterNode Implementation */

	public KeywordNode getGetKeywordNode()
	{
		return fGetKeywordNode;
	}

	/* IVariable Implementation */

	public String getName()
	{
		return super.getName();
	}

	public String getVariableType()
	{
		return getReturnType();
	}

	public IType resolveVariableType(ASDefinitionCache cache)
	{
		assert CMFactory.hasLockObject();
		
		if(cache == null)
			cache = new ASDefinitionCache();
		// Tries the normal return type resolution first. The fallback asks the type node directly,
		// so it also covers a type node with an empty name, which resolveReturnType skips.
		IType type = super.resolveReturnType(cache);
		if (type != null)
			return type;

		IDefinition definition = (fTypeNode != null) ? fTypeNode.getDefinition(cache) : null;
		
		if (definition instanceof IType)
			return (IType)definition;

		return null;

	}

	/**
	 * Uses the same parent-of-scope test as getFunctionClassification.
	 */
	public VariableClassification getVariableClassification()
	{
		IScopedNode scopedNode = getScopeNode();
		IASNode node = (IASNode)scopedNode;
		if(node.getParent() instanceof ClassNode)
			return VariableClassification.CLASS_MEMBER;
		else if(node.getParent() instanceof InterfaceNode)
			return VariableClassification.INTERFACE_MEMBER;
		else if(node.getParent() instanceof PackageNode)
			return VariableClassification.PACKAGE_MEMBER;

		return VariableClassification.LOCAL;
	}

	/* IDefinition Support */
	public IMetaAttributes getMetaAttributes()
	{
		assert CMFactory.hasLockObject();

		// Returns the shared wrapper; getRawMetaAttributes returns the node parsed for this
		// getter.
		return fSharedMetaAttributes;
	}

	public IMetaAttributes getRawMetaAttributes()
	{
		return fAttributesNode;
	}
}
