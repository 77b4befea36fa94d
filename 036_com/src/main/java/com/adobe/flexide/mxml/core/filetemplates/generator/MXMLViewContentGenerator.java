/*
 * Generates MXML for a mobile view: a component built from the component template with superclass
 * spark.components.View and an optional title attribute on the root tag. setTitle can also derive
 * the class name from the title through getFileName.
 */
package com.adobe.flexide.mxml.core.filetemplates.generator;

import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexide.as.core.generator.ActionScriptClassModel;

/**
 * Content generator for MXML View files. Views are a special type of component
 * specifically for creating views for mobile applications.
 * 
 *
 */
public class MXMLViewContentGenerator extends MXMLComponentContentGenerator implements
        IMXMLViewContentGenerator
{
    private String fTitle;

    /**
     * Constructor - uses a default ActionScriptClassModel
     */
    public MXMLViewContentGenerator()
    {
        this(new MXMLClassModel());
    }

    /**
     * Constructor.
     * 
     * @param cm -
     *            the ActionScriptClassModel to use.
     */
    public MXMLViewContentGenerator(ActionScriptClassModel cm)
    {
        super("com.adobe.flexide.mxml.core.filetemplates.new_mxml_component", cm);
        getActionScriptClassModel().setSuperClassName("spark.components.View");
    }

    /** {@inheritDoc} */
    @Override
    protected String getExtraAttrs()
    {
        String extraAttrs = super.getExtraAttrs();
        
        // fTitle was escaped when stored, so it is appended as is; with no title the parent's
        // attributes pass through unchanged.
        if( hasTitle() )
        	extraAttrs += " title=\"" + getTitle() + "\"";
        
        return extraAttrs;
    }

    /** {@inheritDoc} */
    @Override
    public void setTitle(String title)
    {
        setTitle(title, true);
    }

    /** {@inheritDoc} */
    @Override
    public void setTitle(String title, boolean shouldUpdateClassName)
    {
    	// The class name comes from the raw title before escaping; a rejected "My Home" becomes
    	// MyHome because the space is dropped.
    	if (shouldUpdateClassName)
    		getActionScriptClassModel().setElementName(
    				MXMLFileContentGeneratorFactory.getFileName(title, getActionScriptClassModel().getFileExtension()));
    	
    	fTitle = XMLUtil.escapeAttributeValue(title);
    }

    /** {@inheritDoc} */
    public String getTitle()
    {
        return fTitle;
    }

    /** {@inheritDoc} */
    public boolean hasTitle()
    {
        if( fTitle != null )
        	return true;
        
        return false;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getHeight()
    {
    	// Always null, whatever height the parent generator holds.
    	return null;
    }
    
    /** {@inheritDoc} */
    @Override
    public String getWidth()
    {
    	return null;
    }
}
