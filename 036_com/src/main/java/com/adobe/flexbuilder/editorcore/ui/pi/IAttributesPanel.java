/*
 * Declares a panel that shows and edits an object's attribute values inside an SWT control, using
 * a properties model. Beyond showing attributes, it can build a toolbar composite, push a pending
 * editor value, and save and restore its state through dialog settings. Callers must dispose it
 * when they are done with it.
 */
package com.adobe.flexbuilder.editorcore.ui.pi;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IAttributeHolder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This interface is used for viewers to view and change attribute values
 * of an object
 */
public interface IAttributesPanel
{
	public Control getControl();
	public void setFocus();
	public Composite createAssociatedToolbar(Composite inParent);
	
	public void setPropertiesModel(IPropertiesModel inPropertiesModel);
	public void setDisplayAttributeList(AttributeItem[] inList);
	public void switchDisplayAttributeList(AttributeItem[] inList);
    public void updateAttribute(IAttributeHolder inHolder);    
    public void applyEditorValue();
    
    public void saveSettings(IDialogSettings ioSettings);
    public void restoreSettings(IDialogSettings inSettings);
    /**
     * SWT widgets are not garbage-collected, so this call is where any controls the panel created
     * get released.
     */
    public void dispose();
}
