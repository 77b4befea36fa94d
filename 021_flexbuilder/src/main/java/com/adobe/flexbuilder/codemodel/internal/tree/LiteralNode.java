/*
 * Leaf expression node for a literal that keeps the literal's type name and value text, and
 * resolves its definition by looking the type name up as a class.
 */
package com.adobe.flexbuilder.codemodel.internal.tree;

import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionCache;
import com.adobe.flexbuilder.codemodel.definitions.ASDefinitionFilter;
import com.adobe.flexbuilder.codemodel.definitions.IASScope;
import com.adobe.flexbuilder.codemodel.definitions.IDefinition;
import com.adobe.flexbuilder.codemodel.tree.IASNode;

public class LiteralNode extends ExpressionNode
{
    public LiteralNode(String type, String value)
    {
        // Both strings are interned when present; null stays null.
        this.fType = type != null ? type.intern() : null;
        this.fValue = value != null ? value.intern() : null;
    }

    public String getTypeString()
    {
        return fType;
    }
    
    public String getValueString()
    {
        return fValue;
    }

    protected String fType;
    protected String fValue;

    protected int getInitialChildCount()
    {
        return 0;
    }

	public String[] getAdaptableAttributes()
	{
		String[] attributes = new String[] {"type", "value"};
		return NodeBase.combineAttributes(super.getAdaptableAttributes(), attributes);
	}

	public String getAdaptableAttribute(String attribute)
	{
		if ("type".equals(attribute))
			return getTypeString();
		else if (attribute.equals("value"))
			return getValueString();
		else
			return super.getAdaptableAttribute(attribute);
	}

    /**
     * @see com.adobe.flexbuilder.codemodel.internal.tree.ExpressionNode#fillInDefinitionInformation(ASDefinitionCache, IASScope, ASDefinitionFilter, IASNode)
     */
    public IDefinition fillInDefinitionInformation(ASDefinitionCache cache, IASScope scope, ASDefinitionFilter filter, IASNode context)
    {
    	// A definition already cached for this node is returned without a new lookup.
    	if (cache.hasDefinition(this))
    		return cache.getDefinition(this);
    	
    	// The given filter is ignored; the literal's type is looked up
    	// among all classes.
    	ASDefinitionFilter literalFilter = ASDefinitionFilter.createAllClassesFilter(context);
    	// The type name, not the value, is what gets looked up, so every literal of one type
    	// resolves to the same class definition.
    	IDefinition definition = scope.findDefinitionByName(getTypeString(), literalFilter, cache);
    	
    	// The result is cached even when the lookup finds nothing.
    	cache.setDefinition(this, definition);
    	return definition;
    }
    
	public String toString()
	{
		return new StringBuffer()
			.append(getNodeType())
			.append(": ") //$NON-NLS-1$
			.append(getTypeString())
			.toString();
	}
}
