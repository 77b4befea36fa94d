package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.codemodel.common.XMLName;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.mxmlmodel.IStyle;
import com.adobe.flexbuilder.mxmlmodel.IStyleRule;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * StyleProperty is a property that displays a list of all the CSS style decalarations
 * in a particular document.  This class depends on the mxml model and the Style 
 * ast being present.
 * 
 */
public class StyleProperty extends ComboProperty
{
	private static final String NO_STYLE = CommonMessages.getString("StyleProperty.NoStyle"); //$NON-NLS-1$
	private boolean fDisplayNoStyle = true;
	    
    /**
     * Constructor
     * @param pId The ID of your property.  This should match the one you implemented in 
     * handleObjectChanged of your main editorPart.
     * @param pName The name of your property.  This is displayed in the view.
     */
    public StyleProperty(String pId, String pName)
    {
    	super(pId, pName);
    }
    
    protected void initialize(AttributeItem pItem)
    {
    	try
        {
        	// Clearing happens even when pItem is null, so a null item leaves an empty list.
        	this.removeAll();
        	
	        if (pItem != null)
	        {
	        
	            List childrenNew = null;
	            
	            Collection styles = null;
	            styles = fModel.getMXMLEditor().getModel().findElementsByName(new XMLName("http://www.adobe.com/2006/mxml", "Style")); //$NON-NLS-1$ //$NON-NLS-2$
	            
	            // NO_STYLE is added first so it stays the top entry ahead of any class names.
	            if (fDisplayNoStyle)
	            {
	            	this.add(NO_STYLE);
	            }
	            
	            // loop over all the style declarations in the document
	            Iterator it = styles.iterator();
	            while ( it.hasNext())
	            {
	            	childrenNew = ((IStyle) it.next()).getChildren();
	            	
	            	// loop over every rule within the style declaration to find the . name declarations
	            	Iterator it2 = childrenNew.iterator();
	        		while ( it2.hasNext()) 
	        		{
						// Only rule names starting with a dot become entries, with the dot
						// removed, so ".header" is listed as "header"; a lone "." would add an
						// empty entry.
						String[] names = ((IStyleRule) it2.next()).getRuleNames();
						
						for (int i = 0; i < names.length; i++)
						{
							String strNext = names[i];
				            if (strNext.length() > 0 && strNext.startsWith(".")) //$NON-NLS-1$
				            {
				                this.add(strNext.substring(1));
				            }
						}
	        		}
	            }
	            
	        	// The value is set after the list is filled so a matching style name can be
	        	// selected instead of shown as plain text.
	        	this.setValue(pItem.getStringValue());
	            
	            // fItem is assigned last, so any exception above leaves the previous item in
	            // place.
	            fItem = pItem;
	        }
        }
        catch(Exception e)
        {
        	/*
        	 * We want to catch all these exceptions so this doesn't break our inspector
        	 */
        }
    }
    
    protected void updateAttribute(String pValue)
    {
    	// Choosing NO_STYLE is written as an empty string, never as the label text itself.
    	if(pValue.equals(NO_STYLE))
    	{
    		pValue = "";
    	}
    	super.updateAttribute(pValue);
    }
    
    public void setValue(String pValue)
    {
    	/* 
    	 * this check makes sure that if we are never set the NO_STYLE option
    	 * is shown instead of a blank value
    	 */
    	if (pValue == null || pValue.equals("")) //$NON-NLS-1$
    	{
    		// With fDisplayNoStyle off, a null or empty value is ignored and the previous display
    		// stays.
    		if(fDisplayNoStyle)
    		{
    			super.setValue(NO_STYLE);
    		}
    	}
    	else
    	{
    		super.setValue(pValue);
    	}
    }

    /**
     * If true, we add display the NO_STYLE value as the first entry in the list.  Set this to false if
     * you don't want the list to show NO_STYLE.
     * @param pDisplay
     */
	public void setDisplayNoStyle(boolean pDisplay)
	{
		fDisplayNoStyle = pDisplay;
	}
}
