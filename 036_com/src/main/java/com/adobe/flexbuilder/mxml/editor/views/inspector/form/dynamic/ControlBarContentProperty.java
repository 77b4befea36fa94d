/*
 * A check box that adds or removes control bar content on the selected component. A toggle goes
 * through updateAttribute, which first asks isInputValid. Clearing the box while content exists
 * needs the user's confirmation, and a refusal re-checks the box instead of changing the model.
 * setValue shows the box checked for any non-empty value.
 */
package com.adobe.flexbuilder.mxml.editor.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.form.controls.CheckBoxProperty;
import com.adobe.flexbuilder.mxml.editor.MXMLPlugin;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.FormMessages;
import com.adobe.flexbuilder.mxml.editor.views.inspector.form.TagUtilities;
import com.adobe.flexbuilder.mxmlmodel.IArray;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * A regular checkbox, without inline editing, that toggles the control bar content
 * of the selected component.
 */
public class ControlBarContentProperty extends CheckBoxProperty
{	
	public ControlBarContentProperty(String id, String name)
	{
		super(id, name);
	}
	
    protected void updateAttribute(String inValue)
    {
        // Read before validation; Boolean.valueOf gives true only for "true" in any letter case,
        // so any other string counts as a request to remove.
        boolean value = Boolean.valueOf(inValue).booleanValue();
        if (!isInputValid(inValue))
        {
            // A refusal can only come from unchecking, so restoring "true" re-selects the box and
            // leaves the existing content in the model.
            setValue(Boolean.TRUE.toString());
        }
        else
        {
        	// Only reached when checking, or when removal was confirmed or needed no confirmation.
        	TagUtilities.newControlBarContent(this.fModel, value);
        	
            if (shouldReturnFocusWhenUpdating())					
            	PropertiesView.returnFocusToPropertyView();		

        }
    }
    
    @Override
    public void setValue(String value)
    {
    	// The widget may already be gone when the view is closing, so nothing is updated then.
    	if (fCheckBox == null || fCheckBox.isDisposed())
    		return;

    	// For example "x" checks the box, while null or "" clears it.
    	boolean hasControlBar = value != null && value.length() > 0;

    	fCheckBox.setSelection(hasControlBar);
    }

    /**
     * Asks the user to confirm before existing control bar content is removed.
     */
    public boolean isInputValid(String inValue) 
    {  	
		boolean value = Boolean.valueOf(inValue).booleanValue();
		// Adding content never needs confirmation.
		if(value) return true;

		boolean doRemove = true;
    	IComponentInstance designItem = (IComponentInstance)this.fModel.getMySelectedItem();
    	// With no selected item, or with no or empty controlBarContent, removal goes ahead without
    	// a dialog.
    	if(designItem != null)
    	{
    		IArray content = designItem.getArrayAccessor("controlBarContent");
    		if(content!=null && content.size()>0)
    		{
				Shell shell = MXMLPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell();		
				if(!MessageDialog.openConfirm(shell, FormMessages.getString("CommonContent.RemoveControlBarContentTitle"), 
							   				 FormMessages.getString("CommonContent.RemoveControlBarContentMessage")))
				{
					doRemove = false;
				}
    		}
    	}

        return doRemove;
    }
    
    
    
}
