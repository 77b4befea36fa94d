package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;

import org.eclipse.swt.widgets.Composite;

/**
 * One collapsible body of the property inspector, built on demand and sized through getHeight().
 */
public interface ISectionContent {

    /**
     * Create a content in the parent that uses the specified model and
     * returns the composite that is created.
     * @param parent The parent that is holding the composite
     * @param model The model that determines the resultant composite
     * @return The composite that is created for the section
     */
    public Composite createContent(Composite parent, IPropertiesModel model);
    
    /**
     * Return the required height of the content, in pixels.
     * 
     * @return The height of the content
     */
    public int getHeight();
    
    /**
     * Releases every control and property the content created.
     */
    public void dispose();
}
