package com.adobe.flexbuilder.editorcore.ui.pi.model;

public abstract class AttributeItem
{
    private String          myAttrName;         // name of the attribute
    private String          myCategory;         // category of the attributeitem the attribute is in
    private int             myFormat;           // one of AttributeFormat's values
    private boolean			myBindable;			// if the attribute is bindable (data or constant bindings)
	private AttributeItem	myParentAttributeItem; // used for parent attributes (style parent) or for mutually exclusive alternative values.

    /**
     * The parent attribute always starts out as null and is attached later with
     * setParentAttribute.
     */
    public AttributeItem(String inAttrName, String inCategory, int inFormat, boolean inBindable)
    {
        super();
        myAttrName = inAttrName;
        myCategory = inCategory;
        myFormat = inFormat;
        myBindable = inBindable;
        myParentAttributeItem = null;
    }

    public String getTagName()
    {
        return myAttrName;
    }

    public String getCategory()
    {
        return myCategory;
    }

    public void setCategory(String category)
    {
        myCategory = category;
    }
    
    public int getFormat()
    {
        return myFormat;
    }

    public AttributeItem getParentAttribute() 
    {
    	return myParentAttributeItem;
    }
    
    public void setParentAttribute(AttributeItem parentItem)
    {
    	myParentAttributeItem = parentItem;
    }
    
    // ---- MUST BE IMPLEMENTED BY SUBCLASSES ----

    public abstract boolean valueIsSpecified();
    
    public abstract String getStringValue();
    public abstract void setValue(String inValue);
    
    /**
     * A non-bindable attribute is always checked against its format. A bindable one skips the
     * check only when its value looks like "{...}".
     */
    public boolean hasValidValue()
    {
    	// The format is checked first, so a non-bindable attribute is always validated even when
    	// its value looks like a binding.
    	if (!myBindable || !valueIsADataBinding(getStringValue())) 
    	{	// bindable values that are not data bindings should be the correct format object
    		return valueFormatIsValid();
    	}
    	else
    	{	// values that are data bindings are valid no matter what, even if their bound values are not valid
    		return true;
    	}
    }
    
    public abstract String getReasonForInvalidity();    
    
    // ---- [PROTECTED]: TO BE ACCESSED THROUGH hasValidValue() ----
    
    protected abstract boolean valueFormatIsValid(); 
    
    
    // ---- UTILITY MEMBERS ----
    
    public static boolean valueIsADataBinding(String inValue) 
    {
    	// a data binding is enclosed in {} and has at least one character inside
    	if (inValue != null && inValue.length() >= 3)
    	{
    		// Only the braces are checked, not what is inside them: "{ }" counts as a binding,
    		// "{}" does not because it is shorter than 3.
    		if (!inValue.startsWith("{")) {
    			return false;
    		}
    		
    		if (!inValue.endsWith("}")) {
    			return false;
    		}
    		
    		return true;
    	}
    	return false;
    }
    
    public boolean editableAsAString()
    {
        return true;
    }

}
