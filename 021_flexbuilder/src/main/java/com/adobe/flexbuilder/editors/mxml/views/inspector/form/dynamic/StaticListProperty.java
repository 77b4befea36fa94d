package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;

import org.eclipse.swt.graphics.Image;

/**
 * StaticListPropperty is a property of predefined values
 * Use if you know all the possible values for an attribute at compile time
 * 
 */
public class StaticListProperty extends ComboProperty
{
	/*
	 * Our list of data 
	 */
    private String[] fData;
    
    /**
     * Constructor
     * @param pId The ID of your property.  This should match the one you implemented in 
     * handleObjectChanged of your main editorPart
     * @param pName The name of your property.  This is displayed in the view.
     * @param pData the list of data for your combo box such as [left, right, center]
     */
    public StaticListProperty(String pId, String pName, String[] pData)
    {
    	// Every entry in pData is registered as a valid option, so a null pData throws here and
    	// duplicates are added once per occurrence.
    	super(pId, pName);
        fData = pData;
        for (int i = 0; i < pData.length; i++)
        {
        	addValidOption(pData[i]);
        }
    }
    
    /**
     * Constructor
     * @param pId The ID of your property.  This should match the one you implemented in 
     * handleObjectChanged of your main editorPart
     * @param pTooltip The tooltip for your property.  This is displayed in the view.
     * @param pImage The image for your property label
     * @param pData the list of data for your combo box such as [left, right, center]
     */
    public StaticListProperty(String pId, String pTooltip, Image pImage, String[] pData)
    {
    	super(pId, pTooltip, pImage);
    	fData = pData;
        for (int i = 0; i < pData.length; i++)
        {
        	addValidOption(pData[i]);
        }
    }
    
    /**
     * Sets the string value for this property's combo box
     * This method is called by the main Editor part to set the appropriate 
     * value.
     * @param pValue the string value for this property
     */
    public void setValue(String pValue)
    {
        // Before the combo exists, or for a null value, nothing happens; the value is not cached
        // for later.
        if (this.hasCombo() && pValue != null)
        {
            String[] items = this.getItems();
            for (int i = 0; i < items.length; i++)
            {
                // Matching is exact and case-sensitive; the first equal item wins, so duplicate
                // entries always select the earliest index.
                if (items[i].equals(pValue)) 
                {
                    this.select(i);
                    return;
                }
            }
            
            // If theres no valid value for the binding we simply set the text
            this.setText(pValue);
        }
    }

    /**
     * @see com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.Property.initialize
     */
    protected void initialize(AttributeItem pItem)
    {
        if (pItem != null)
        {
        	// fItem is only replaced for a non-null item, so a null item leaves the previous item
        	// and the combo contents untouched.
        	fItem = pItem;
            // The combo is cleared and refilled from fData on each initialize so repeated calls
            // never accumulate entries.
            this.removeAll();
            for (int i = 0; i < fData.length; i++)
    		{
                this.add(fData[i]);
    		}
        	this.setValue(pItem.getStringValue());
        }
    }
    
    public IProperty newIPropertyFromObject()
    {
        if (fImage != null)
        {
            // The copy is an InlineStaticListProperty sharing the same fData array, not a new
            // StaticListProperty.
            return new InlineStaticListProperty(fId, fName, fImage, fData);
        }
        else
        {
            return new InlineStaticListProperty(fId, fName, fData);
        }
    }
}
