/*
 * Models a call, possibly prefixed by new, whose children are the keyword, callee name and
 * arguments in that order. fillInDefinitionInformation resolves the callee with a functions-only
 * filter. A FunctionNode callee makes the call's definition that function's resolved return type.
 * A callee named "super" inside a class makes it the base class, and the base constructor is
 * recorded for the name node. Otherwise null is recorded, and each returning path stores its
 * result in the cache, so later lookups return early.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.internal.parsing.ASToken;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.util.HashSet;

/**
 * A FunctionCallNode represents an invocation
 * of a callable member.  The callable member may
 * actually be a variable whose value is a Function.
 */
public class FunctionCallNode extends ExpressionNode
{
    public FunctionCallNode(ExpressionNode nameNode, ContainerNode argumentsNode)
    {
        // Without new, the keyword slot stays null and getNewKeywordNode returns null.
        fNewKeywordNode = null;
        fNameNode = nameNode;
        fArgumentsNode = argumentsNode;
    }
    
    public FunctionCallNode(ASToken optionalNew, ExpressionNode nameNode, ContainerNode argumentsNode)
    {
    	fNewKeywordNode = new KeywordNode(optionalNew);
        fNameNode = nameNode;
        fArgumentsNode = argumentsNode;
    }    
    
    public ExpressionNode getNameNode()
    {
        return fNameNode;
    }

    public ContainerNode getArgumentsNode()
    {
        return fArgumentsNode;
    }

    public KeywordNode getNewKeywordNode()
    {
    	return fNewKeywordNode;
    }
    
    protected int getInitialChildCount()
    {
        // Matches the three children added by setChildren.
        return 3;
    }

    protected void setChildren() 
    {
    	// Order fixes child positions: keyword, name, then arguments.
    	addChildInOrder(fNewKeywordNode);
        addChildInOrder(fNameNode);
        addChildInOrder(fArgumentsNode);
    }
    
    protected String getLabelForChild( IASNode aChild )
    {
        if (aChild == fNameNode)
            return "Name";
        else if (aChild == fArgumentsNode)
            return "Arguments";
        // The keyword node and any other child fall back to the parent's label.
        return super.getLabelForChild(aChild);
    }
    
	/**
	 * {@inheritDoc}
	 */   
	public IDefinition fillInDefinitionInformation(ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
	{
		// Skips all work when this cache already has an entry for this call.
		if(cache.hasDefinition(this))
			return cache.getDefinition(this);
		
		// Do the decoration of the name node
        IDefinition nameNodeDefinition = fNameNode.fillInDefinitionInformation(cache, scope, ASDefinitionFilter.createAllFunctionsFilter(context), context);

        // If that is a FunctionNode
        if (nameNodeDefinition != null && nameNodeDefinition instanceof FunctionNode)
        {
        	// The call's value is what the function returns, so the return type, not the function,
        	// becomes this node's definition.
        	FunctionNode returnFN = (FunctionNode)nameNodeDefinition;
        	
            // Get the definition for the return type
            IDefinition returnType = returnFN.resolveReturnType(cache);
            
            cache.setDefinition(this, returnType);
            return returnType;
        }
        else if(fNameNode != null && fNameNode.getNameString().equals("super"))
        {
        	try {
				// The nearest enclosing ClassNode; if there is none, the code falls through to
				// recording null.
				ClassNode callersClazz = (ClassNode)getAncestorOfType(Class.forName("com.adobe.flexbuilder.codemodel.internal.tree.ClassNode").asSubclass(IASNode.class));
				
				if(callersClazz != null)
				{
            		// Get the definition of the base class.
            		ClassNode baseClazz = (ClassNode)callersClazz.getBaseClassDefinition(new HashSet());
            		
            		if(baseClazz != null)
            		{
            			// Find the definition of the base class constructor.
            			IDefinition constructorDef = baseClazz.getMemberByName(baseClazz.getShortName(), ASDefinitionFilter.createAllFunctionsFilter(context));
            			
            			// The name node is mapped to the constructor while the call itself
            			// resolves to the base class.
            			cache.setDefinition(fNameNode, constructorDef);
            			cache.setDefinition(this, baseClazz);
            			
            			return baseClazz;
            		}
            	}
            }
        	catch (ClassNotFoundException cnf)
            {
            	throw new NoClassDefFoundError(cnf.getMessage());
            }
        }
		
		// Recording null means later lookups through the same cache return at once instead of
		// resolving again.
		cache.setDefinition(this, null);
		return null;
	}

	public String toString()
    {
		// Uses the callee's name string, which is empty for callee forms that have no name.
		return new StringBuffer().append(getNodeType()).append(": ").append(getNameNode().getNameString()).toString(); 
    }
    
    KeywordNode fNewKeywordNode;
    ExpressionNode fNameNode;
    ContainerNode fArgumentsNode;
}
