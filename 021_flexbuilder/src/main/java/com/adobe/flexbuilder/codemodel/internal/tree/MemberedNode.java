/*
 * Base class for tree nodes that own a body block whose scope holds their members, such as the
 * interface node. Every member lookup goes through the body block's scope with a filter and a
 * definition cache, and the overloads without a cache each make a fresh one, so their results are
 * not shared between calls. The body block is also what getScope returns, and the node can carry a
 * reference to its documentation comment.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.tree.IScopedNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.internal.asdoc.ASDocCommentRef;

import java.util.ArrayList;

public abstract class MemberedNode extends NodeBase
{
	/**
	 * The documentation comment written before the definition, or null.
	 */
	protected ASDocCommentRef fCommentRef;

	public void setICommentRef(ASDocCommentRef commentRef) { fCommentRef = commentRef; }

	public ASDocCommentRef getCommentRef() { return fCommentRef; }

	public BlockNode getContents() { return fContentsNode; }

	public IDefinition getMemberByName(String name, ASDefinitionFilter filter)
    {
    	// A new cache is made for each call, so nothing is reused across separate lookups.
    	return this.getMemberByName(name, filter, new ASDefinitionCache());
    }
	
	public IDefinition getMemberByName(String name, ASDefinitionFilter filter, ASDefinitionCache cache)
    {
		assert CMFactory.hasLockObject();
		// An empty name returns null without searching the scope.
		if (name.equals(""))
			return null;
		
		return fContentsNode.getASScope().findDefinitionByName(name, filter, cache);
	}

	public IDefinition[] getAllMembersByName(String name, ASDefinitionFilter filter)
    {
    	return this.getAllMembersByName(name, filter, new ASDefinitionCache());
    }
	
	public IDefinition[] getAllMembersByName(String name, ASDefinitionFilter filter, ASDefinitionCache cache)
	{
		assert CMFactory.hasLockObject();
		
		ArrayList members = new ArrayList();
		
		// Matches are appended to the list by the scope lookup; with no match the result is an
		// empty array rather than null.
		fContentsNode.getASScope().findAllDefinitionsByName(name, filter, cache, members);
		
		return (IDefinition[])members.toArray(new IDefinition[0]);
	}
	
	/**
     * Gets all members found through the contents scope that match the filter
     */
	public IDefinition[] getAllMembers(ASDefinitionFilter memberFilter)
    {
    	return this.getAllMembers(memberFilter, new ASDefinitionCache());
    }
	
	/**
	 * Gets all members found through the contents scope that match the filter
	 */
	public IDefinition[] getAllMembers(ASDefinitionFilter memberFilter, ASDefinitionCache cache) 
	{
		assert CMFactory.hasLockObject();
		
		ArrayList membersList = new ArrayList();
		
		fContentsNode.getASScope().findAllDefinitions(memberFilter, cache, membersList);
			
		IDefinition[] out = (IDefinition[])membersList.toArray(new IDefinition[0]);
		return out;
	}
	
	/**
	 * Created with the node, so subclasses can use it without a null check unless they replace it,
	 * as InterfaceNode.readObjectData does.
	 */
	protected BlockNode fContentsNode = new BlockNode();

	public ASDocCommentRef getComment()
	{
		// Returns the same reference as getCommentRef.
		return fCommentRef;
	}

	public IScopedNode getScope()
	{
		return fContentsNode;
	}
}
