package com.adobe.flexbuilder.mxmlmodel;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.designmodel.IDesignModel;
import com.adobe.flexbuilder.mxmlmodel.states.StatefulMXMLModelFactory;

import java.util.List;

public class DataBindingUtils
{
	/**
	 * Returns the binding target, if this is a simple binding.
	 * @param possibleBindingExpression expression that may be a simple binding
	 * @return the trimmed binding target, or null if this is not a simple binding
	 */
	public static String getSimpleBindingTarget(String possibleBindingExpression)
    {
	    // Null input is treated as not a binding rather than raising an error.
	    if (possibleBindingExpression != null)
	    {
            possibleBindingExpression = possibleBindingExpression.trim();
            // Only a value that is wholly wrapped in braces counts, e.g. "{a.b}" gives "a.b" but
            // "x{a}" gives null.
            if (possibleBindingExpression.startsWith("{") && possibleBindingExpression.endsWith("}"))
            {
                String bindingSubstring = possibleBindingExpression.substring(1, possibleBindingExpression.length() - 1);
                // An inner closing brace means more than one binding, e.g. "{a}{b}", which is not
                // a simple binding.
                if (bindingSubstring.contains("}"))
                {
                	return null;
                }
                // The inner text is trimmed as well, so "{ data }" yields "data".
                bindingSubstring = bindingSubstring.trim();
                return bindingSubstring;
            }
	    }
        return null;
    }

	/**
	 * Identifies if this is a simple list binding (binding to "data" or "data.entity").
	 * @param bindingExpression expression to check
	 * @return true if the expression binds to "data" or to a valid identifier below "data"
	 */
	public static boolean isSimpleListBinding(String bindingExpression)
	{
		String bindingTarget = getSimpleBindingTarget(bindingExpression);
		if (bindingTarget == null)
		{
			return false;
		}
		if (bindingTarget.equals("data"))
		{
			return true;
		}
		else if (bindingTarget.startsWith("data."))
		{
			// Skips the five characters of "data.", so "data.name" leaves "name". A dotted
			// remainder such as "a.b" is only accepted if the analyzer takes it as one identifier.
			String secondPart = bindingTarget.substring(5); 
			return CMFactory.getASIdentifierAnalyzer().isValidIdentifierName(secondPart);
		}
		else
		{
			return false;
		}
	}

    /**
     * Returns true when an unescaped '{' is followed later by an unescaped '}'. For example "a{b}"
     * is true, "\{b}" is false, and "}{" is false.
     */
    public static boolean hasBinding(String expression)
    {
        if ( expression == null ) return false;
        int index = 0;
        // find an unescaped opening brace
        while ( index < expression.length() ) {
            // A backslash skips the character after it, so an escaped brace never counts.
            if ( expression.charAt(index) == '\\' ) {
                index++;
            } else if ( expression.charAt(index) == '{' ) {
                // Steps past the opening brace so the second scan starts after it.
                index++;
                break;
            }
            index++;
        }
        // With no opening brace, or one at the very end, there is no room for a closing brace.
        if ( index >= expression.length() )
            return false;
        // then an unescaped closing brace after it
        while ( index < expression.length() ) {
            if ( expression.charAt(index) == '\\' ) {
                index++;
            } else if ( expression.charAt(index) == '}' ) {
                return true;
            }
            index++;
        }
        return false;
    }
    
    /**
     * Identifies if this item has any property's whose value appears to be a binding. 
     * This is a quick and dirty check: see if the string value of any properties contains
     *  open and close curly braces.
     * 
     * @param item Item to be checked
     * @return true if at least one property appears to contain a binding (may contain false positives), false otherwise
     */
    public static boolean hasBindingProperty(IDesignItem item)
    {
    	if (item instanceof IComponentInstance)
    	{
        	List<? extends IMXMLProperty> props = ((IComponentInstance)item).getProperties();
        	for (IMXMLProperty prop : props)
        	{
        		String value = prop.getStringValue();
        		if (hasBinding(value))
        		{
        			return true;
        		}
        	}
        }
    	return false;
    }
    
    public static boolean hasBindingRecursive(IDesignItem item)
    {
    	// A one-element array lets the anonymous visitor write the result, since captured locals
    	// must be final.
    	final boolean[] result = new boolean[1];
    	result[0] = false;
    	item.visit(new IDesignModel.IDesignModelVisitor()
		{
			public void preVisit(IDesignItem visitedItem)
			{
				// Once a binding is found, the rest of the tree is skipped. The visit still runs
				// to the end, because it has no way to stop early.
				if (result[0])
				{
					return;
				}
				if (visitedItem instanceof IMXMLProperty)
				{
					// Only String values are checked. Property values that are model items are
					// reached as their own visited nodes.
					Object value = ((IMXMLProperty)visitedItem).getValue();
					if (value instanceof String)
					{
						String str = ((String)value);
						if (DataBindingUtils.hasBinding(str))
						{
							result[0] = true;
						}
					}
				}
			}
			public void postVisit( IDesignItem visitedItem) { }
		});
    	return result[0];
    }

    public static boolean hasBinding(IMixedContentHost item)
    {
    	// The search starts from the base item, so a state-specific view of the host sees the same
    	// content.
    	item = (IMixedContentHost)StatefulMXMLModelFactory.getBaseItem(item);
    	List<? extends IMixedContentItem> items = item.getMixedContentChildren();
    	
    	for (IMixedContentItem subItem : items)
    	{
    		if (subItem instanceof IMixedContentString)
    		{
    			String str = ((IMixedContentString)subItem).getStringData();
    			if (hasBinding(str))
    			{
    				return true;
    			}
    		}
    		else if (subItem instanceof IMixedContentHost)
    		{
    			if (subItem instanceof IMixedContentTag)
    			{
    				// Attribute values of nested tags are checked before the search recurses into
    				// the tag's own children.
    				java.util.Collection<? extends IAttribute> atts = ((IMixedContentTag)subItem).getAllAttributes();
    	    		for (IAttribute attr : atts)
    	    		{
    	    			if (hasBinding(attr.getStringValue()))
    	    			{
    	    				return true;
    	    			}
    	    		}
    			}
    			if (hasBinding((IMixedContentHost)subItem))
    			{
    				return true;
    			}
    		}
    	}
    	
    	return false;
    }
}
