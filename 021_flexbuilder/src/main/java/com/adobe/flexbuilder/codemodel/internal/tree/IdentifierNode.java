/*
 * Represents a single name in an expression and resolves it to a definition through a scope,
 * storing the result per node in an ASDefinitionCache. Names in a class's base or interface list,
 * or in an interface's base list, are searched only in containing scopes, so the lookup does not
 * go through inherited members. When the filter asks for functions, every same-named match is
 * stored, and the single result is then read back from the cache.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

import java.util.ArrayList;

public class IdentifierNode extends ExpressionNode
{
    protected String fText;

    public IdentifierNode(String text)
    {
        // Interned, so equal names share one String instance; a null text stays null.
        fText = (text != null) ? text.intern() : null;    // Cache the strings
    }

    /** Tree Support */

    protected int getInitialChildCount()
    {
        return 0;
    }

    /** IIdentifierNode Implementation */

    public String getText()
    {
        return fText;
    }

    /** IExpressionNode Implementation */
    
    public String getNameString()
    {
        return getText();
    }

    /** IAdaptableNode Implementation */

    public String[] getAdaptableAttributes()
    {
        String[] attributes = { "name" };
        return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
    }

    public String getAdaptableAttribute(String attribute)
    {
        if (attribute == "name")
            return getText();
        return super.getAdaptableAttribute(attribute);
    }

    /** IExpressionNode Implementation */

    public IDefinition fillInDefinitionInformation(ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
    {
		// A result already in the cache is returned without searching again.
		if(cache.hasDefinition(this))
			return cache.getDefinition(this);
		
		boolean skipInherit = false;
		// Each check runs only while the flag is still false: base class node, then a class's
		// interface list, then an interface's base list.
		if(getParent() instanceof ClassNode && this == ((ClassNode)getParent()).getBaseClassNode())
			skipInherit = true;
		if(!skipInherit)
			if(getParent() instanceof ContainerNode && getParent().getParent() instanceof ClassNode && getParent() == ((ClassNode)getParent().getParent()).getInterfacesNode())
				skipInherit = true;
		if(!skipInherit)
			if(getParent() instanceof ContainerNode && getParent().getParent() instanceof InterfaceNode && getParent() == ((InterfaceNode)getParent().getParent()).getBaseInterfacesNode())
				skipInherit = true;
		
		// The search-scope rule is set on a new filter object, leaving the caller's filter object
		// unmodified.
		ASDefinitionFilter identifierFilter = new ASDefinitionFilter(filter);
		if(skipInherit)
			identifierFilter.setSearchScopeRule(ASDefinitionFilter.SearchScopeValue.CONTAINING_SCOPES);
		
		IDefinition node = null;
		if(identifierFilter.shouldSearchForFunctions())
		{
			ArrayList definitions = new ArrayList();
	        // Every same-named definition is collected and cached as an array.
	        scope.findAllDefinitionsByName(getText(), identifierFilter, cache, definitions);
	        IDefinition[] definitionArray = (IDefinition[])definitions.toArray(new IDefinition[0]);
			cache.setDefinitions(this, definitionArray);

			// All matches were just cached, so this lookup is served from the cache.
			node = cache.getDefinition(this);
		}
		else
		{
			// Otherwise a single lookup is made and its result, possibly null, is cached.
			node = scope.findDefinitionByName(getText(), identifierFilter, cache);
			cache.setDefinition(this, node);
		}
		return node;
    }
}
