package com.adobe.flexbuilder.editorcore.ui.pi.form;

import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.swt.widgets.Composite;

/**
 * Supplies the body of a collapsible Section; the Section calls these methods and owns the
 * returned controls' lifetime.
 */
public interface ISectionContent
{
    /**
     * Create the content of the concrete PI section
     * 
     * @param inBody the Composite to use as the parent.
     * @param inModel the model that the content will use to obtain the content
     */
    public Composite createContent(Composite inBody, IPropertiesModel inModel);

    /**
     * 
     * @return the desired height.
     */
    public int getHeight();

    /**
     * @return true if this section should be visible
     * @param inModel the model that the content will use to obtain the content
     */
    public boolean isVisible(IPropertiesModel inModel);
    
    /**
     * Allow section content to dispose resources.
     * 
     */
    public void dispose();
}
