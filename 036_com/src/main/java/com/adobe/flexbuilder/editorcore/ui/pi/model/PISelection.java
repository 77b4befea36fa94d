package com.adobe.flexbuilder.editorcore.ui.pi.model;

import java.util.HashMap;

/**
 * A selection in the Properties Inspectory is a tag, class object etc plus
 * a bag of attribute items.  
 * 
 * There can only be one selection in a PISelection object.
 */
public class PISelection
{
    /** Name of the item this PISelection represents */
    private String myClassName;
    /**
     * Keyed by tag name, so adding an attribute with an existing name replaces the earlier one.
     * getAttributeList hands out this map itself, so changes made through it change the selection.
     */
    private HashMap<String, AttributeItem> myAttributeList = new HashMap<String, AttributeItem>();
    
    /** 
     * Create a PISelection 
     * @param inClassName
     */
    public PISelection(String inClassName)
    {
        // A null class name is stored as empty, so getClassName never returns null.
        myClassName = inClassName != null ? inClassName : ""; //$NON-NLS-1$
    }

    /** Return the class name */
    public String getClassName() { return myClassName; }
    
    /** Return the raw HashMap */
    public HashMap<String, AttributeItem> getAttributeList() { return myAttributeList; }
    
    /**
     * Add an attribute to the list
     * @param inAttributeItem is the item to add
     */
    public void addAttribute(AttributeItem inAttributeItem)
    {
        // Null items are ignored.
        if(inAttributeItem != null )
            myAttributeList.put(inAttributeItem.getTagName(), inAttributeItem);
    }
    
    /**
     * Find a specific attribute in the list
     * @param inAttributeName is the attribute name to find
     * @return an AttributeItem object if its found, null if not
     */
    public AttributeItem findAttribute(String inAttributeName)
    {
        AttributeItem retVal = null;
        // An unknown name gives null.
        Object obj = myAttributeList.get(inAttributeName);
        if(obj instanceof AttributeItem)
            retVal = (AttributeItem)obj;
        
        return retVal;
    }
}
