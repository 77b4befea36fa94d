/*
 * Keeps literal collection values out of text editing. Any non-empty value that is not a data
 * binding is replaced by a localized message, and editableAsAString turns false. Null, empty or
 * bound values are kept, trimmed, and stay editable.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.model;

public class CollectionAttribute extends StringAttribute
{   
	private boolean fIsArray;
	
    public CollectionAttribute(String inTagName, String inCategory, int inFormat, String inValue, boolean inIsBindable)
    {
        super(inTagName, inCategory, inFormat, inValue, inIsBindable);
        fIsArray = true;
        
	    // The binding test runs on the trimmed value, so " {items} " is kept as "{items}".
	    if((inValue != null) && 
        	!AttributeItem.valueIsADataBinding(inValue.trim()) && 
        	(inValue.length() != 0))
	    	myValue = AttributesMessages.getString("CollectionAttribute.EditInCode");
	    else
	    {
	        if (inValue != null)
	        	myValue = inValue.trim();
	        fIsArray = false;
	    }
    }
    
    public boolean editableAsAString()
    {
        return !fIsArray;
    }
    
}
