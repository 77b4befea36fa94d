/*
 * Resolves an expression to the definitions it refers to, using an ASDefinitionCache that is
 * created per call or passed in. A lookup climbs to the outermost enclosing expression node (the
 * decoration root) and asks it, through the subclass's fillInDefinitionInformation, to fill the
 * cache for the whole expression. Before that, determineIfFunction picks a functions-only or an
 * objects-only filter for the root. The result for this node is then read back from the cache.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.definitions.IFunction;
import com.adobe.flexbuilder.codemodel.definitions.IType;
import com.adobe.flexbuilder.codemodel.definitions.IVariable;
import com.adobe.flexbuilder.codemodel.tree.IASNode;
import com.adobe.flexbuilder.codemodel.tree.IExpressionNode;
import com.adobe.flexbuilder.codemodel.tree.IScopedNode;

/**
 * ExpressionNode is a base class for all expression nodes, 
 * such as FullName and BinaryOperator, which have decoratable
 * information in the document object model (DOM).
 */
public abstract class ExpressionNode extends NodeBase implements IExpressionNode
{
	/**
	 * Returns the name string of this node.
	 */
	protected String getNameString()
	{
		// Name-less default; FullNameNode overrides it, and determineIfFunction's member lookup
		// and toString both use whatever this returns.
		return "";
	}
	
	/**
	 * Returns the definition of this expression node or null if it can't be determined
	 */
    public IDefinition getDefinition()
    {
    	// Each call uses a new cache, so nothing is reused between calls; use the overload to
    	// share lookups.
    	ASDefinitionCache cache = new ASDefinitionCache();
        return getDefinition(cache);
    }
    
	/**
	 * Unlike getDefinition, this skips the cache check, always decorates, and returns every
	 * definition the cache holds for this node.
	 */
	public IDefinition[] getDefinitions()
	{
		ASDefinitionCache cache = new ASDefinitionCache();
        decorate(cache);
		return cache.getDefinitions(this);
	}
    
    /**
     * Returns the definition of this expression node, using the given cache
     */
    public IDefinition getDefinition(ASDefinitionCache cache)
    {    
    	if(cache == null)
    		cache = new ASDefinitionCache();

    	// Avoids redecorating the whole root expression when an earlier decoration through this
    	// cache already recorded this node.
    	if(cache.hasDefinition(this))
    		return cache.getDefinition(this);
    	
        // Decoration runs from the root, so one pass can fill entries for many nodes; the read
        // below may still be null if nothing was recorded here.
        decorate(cache);    
        return cache.getDefinition(this);
    }
    
    /**
     * Returns decoration node
     */
    protected ExpressionNode getDecorationNode()
    {
    	// Climbs while the parent is an ExpressionNode; for identifier b inside a FullNameNode
    	// whose parent is not an expression node, the FullNameNode is the result. It starts at
    	// this, so it is never null.
    	IASNode node = this;
    	while((node.getParent() != null) && (node.getParent() instanceof ExpressionNode))
    	{
    		node = node.getParent();
    	}

    	return (ExpressionNode)node;
    }
    
    protected boolean determineIfFunction()
    {
    	// True in three cases: this is a FunctionNode's name; this is the value assigned to a
    	// variable typed "Function"; or this is a call argument matched to a Function-typed
    	// parameter and a function member of this name exists in the enclosing type.
    	if((getParent() instanceof FunctionNode) && (((FunctionNode)getParent()).getNameNode() == this))
    	{
    		return true;
    	}
    	else if((getParent() instanceof VariableNode) && (((VariableNode)getParent()).getAssignedValueNode() == this) && (((VariableNode)getParent()).getVariableType().equals("Function")))
    	{
			return true;
    	}
    	else if((getParent() instanceof ContainerNode) && (getParent().getParent() instanceof FunctionCallNode))
    	{
    		// The callee is resolved with a fresh cache, separate from the cache of the decoration
    		// in progress.
    		IDefinition definition = ((FunctionCallNode)getParent().getParent()).getNameNode().getDefinition();
    		
    		if(definition instanceof FunctionNode)
    		{
    			IASNode[] nodes = ((ContainerNode)getParent()).getChildren();
    			
    			// This node's position among the call's arguments is the parameter index: as the
    			// third argument it checks arguments[2], and if the callee declares only two
    			// parameters it returns false.
    			for(int i = 0; i < nodes.length; i++)
    			{
    				if(nodes[i] == this)
    				{
    					IVariable[] arguments = ((FunctionNode)definition).getArguments();
    					
    					if(arguments.length > i)
    					{
    						if("Function".equals(arguments[i].getVariableType()))
    						{
    							try
    							{
									// Finds the nearest IType ancestor; if there is none, the code
									// falls through to false.
									IType node = (IType)getAncestorOfType(Class.forName("com.adobe.flexbuilder.codemodel.definitions.IType").asSubclass(IASNode.class));

			    					if(node != null)
			    					{
			    						IDefinition definition2 = node.getMemberByName(getNameString(), ASDefinitionFilter.createAllSymbolsFilter(this));
			        					
			        					return (definition2 instanceof IFunction) ? true : false;
			    					}
    							}
    							catch(ClassNotFoundException cnf)
    							{
    								throw new NoClassDefFoundError(cnf.getMessage());
    							}
    						}
    					}
    					
    					// Stops once this node is found, whether or not it matched.
    					break;
    				}
    			}
    		}
    	}
    	
    	return false;
    }
    
    /**
     * Decorates a node with definition information.
     */
    protected void decorate(ASDefinitionCache cache)
    {
    	ExpressionNode root = getDecorationNode();
    	
    	if(root != null)
    	{
            // Get the scope node under the root node.
            IScopedNode scopeNode = root.getScopeNode();
            IASScope scope = scopeNode != null ? scopeNode.getScope() : null;        
            if(scope != null)
            {
            	if(root.determineIfFunction())
            	{
                    root.fillInDefinitionInformation(cache, scope, ASDefinitionFilter.createAllFunctionsFilter(root), root);	            		
            	}
            	else
            	{
	            	root.fillInDefinitionInformation(cache, scope, ASDefinitionFilter.createAllObjectsFilter(root), root);
            	}
            }
    	}
    }

    /**
     * Subclasses must record their results in the cache and return the definition for this node.
     */
    public abstract IDefinition fillInDefinitionInformation(ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context);
    
	public String toString()
    {
		return new StringBuffer().append(getNodeType()).append(": ").append(getNameString()).toString();
    }
}
