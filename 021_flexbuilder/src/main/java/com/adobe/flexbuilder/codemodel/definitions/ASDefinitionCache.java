package com.adobe.flexbuilder.codemodel.definitions;

import com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode;
import com.adobe.flexbuilder.codemodel.internal.tree.NodeBase;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * This class is used to cache relationships (currently mostly resolved definitions)
 * and may be passed in as a parameter to functions like getDefinitions().
 */
public class ASDefinitionCache
{
	public ASDefinitionCache()
	{
		// Only non-empty arrays are stored, so a present key always maps to at least one
		// definition.
		fNodesToDefinitionsMap = new Hashtable(); // key: ExpressionNode, value: IDefinition[]
		
		fLastContext = null;
		fImportsForLastContext = new ArrayList();
	}
	
	/**
	 * For a specified node store the definition.
	 * @param node - An expression node.
	 * @param definition - A single definition.
	 */
	public void setDefinition(ExpressionNode node, IDefinition definition)
	{
		// A null definition is ignored rather than stored, so it never clears an earlier entry for
		// the node.
		if(definition != null)
		{
			IDefinition[] definitions = new IDefinition[1];
			definitions[0] = definition;
			setDefinitions(node, definitions);
		}
	}
	
	/**
	 * For a specified node store the set of definitions.
	 * @param node - An expression node.
	 * @param definitions - A set of definitions.
	 */
	public void setDefinitions(ExpressionNode node, IDefinition[] definitions)
	{
		// Null or empty arrays are skipped, which leaves any earlier entry for the node in place.
		if(definitions != null && definitions.length > 0)
		{
			fNodesToDefinitionsMap.put(node, definitions);
		}
	}
	
	/**
	 * Given a specified node return that node's definition.
	 * @param node - An expression node.
	 * @return Definition if any.
	 */
	public IDefinition getDefinition(ExpressionNode node)
	{
		IDefinition[] definitions = getDefinitions(node);
		if(definitions != null && definitions.length > 0)
		{
			return definitions[0];
		}
		// No definition was found.
		return null;
	}
	
	/**
	 * Returns a set of definitions for a specified node.
	 * @param node - An expression node.
	 * @return A set of definitions.
	 */
	public IDefinition[] getDefinitions(ExpressionNode node)
	{
		// Check if the node is in the hash table.
		if(fNodesToDefinitionsMap.containsKey(node))
		{
			return (IDefinition[]) fNodesToDefinitionsMap.get(node);
		}
		// A node with no entry yields an empty array rather than null, so callers can test length
		// without a null check.
		return new IDefinition[0];
	}
	
	/**
	 * Test if the specified node has a definition.
	 * @param node - The node that will be tested.
	 * @return True if definition exists.
	 */
	public boolean hasDefinition (ExpressionNode node)
	{
		if (fNodesToDefinitionsMap.containsKey(node)) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get import statements for a specified context.
	 * @param context - A context.
	 * @return A list of import statements.
	 */
	public ArrayList getImports(IASNode context)
	{
		// Only the most recent context is cached, and contexts are compared by identity; switching
		// between two contexts recomputes the imports every time.
		if(context != fLastContext)
		{
			// The cast requires the context to be a NodeBase or null; any other IASNode type
			// throws ClassCastException.
			fLastContext = (NodeBase) context;
			fImportsForLastContext = new ArrayList();

			// Collect all imports visible from the context.
			if(fLastContext != null)
	            fLastContext.getAllImports(fImportsForLastContext);
		}
		// The cached list itself is returned, so a caller that changes it also changes what later
		// calls for the same context receive.
		return fImportsForLastContext;
	}
	
	// Data
	protected Hashtable fNodesToDefinitionsMap; // key: ExpressionNode, value: IDefinition[]
	
	protected NodeBase fLastContext;
	protected ArrayList fImportsForLastContext;
}
