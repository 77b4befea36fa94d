package com.adobe.flexbuilder.editors.mxml.views.inspector.view;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.IAttributeHolder;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Control;

/**
 * The view for a single-panel editor for the attribute.
 */
public interface IAttributesPanel
{
    /**
     * Return the panel control called by the properties grid.
     */
    public Control getControl();

    /**
     * Set the panel focus().
     */
    public void setFocus();

    /**
     * Set the display attribute list.
     * 
     * @param inListItems Array of elements that will make up the panels
     */
    public void setDisplayAttributeList(AttributeItem[] inListItems);

    /**
     * Called before a new attribute list is to be displayed.
     * Saves edited fields by updating the model.
     */
    public void switchDisplayAttributeList(AttributeItem[] inListItems);

    /**
     * An attribute value has changed. Update the display value.
     */
    public void updateAttribute(IAttributeHolder inItem);

    /**
     * Save the displayed attributes in the properties grid.
     */
    public void applyEditorValue();

    /**
     * Save the current settings before changing views.
     */
    public void saveSettings(IDialogSettings inSettings);

    /**
     * Restore the settings when changing views.
     */
    public void restoreSettings(IDialogSettings inSettings);

    /**
     * Dispose of the panel if a dispose is needed in addition to the standard Control dispose.
     */
    public void dispose();
}
