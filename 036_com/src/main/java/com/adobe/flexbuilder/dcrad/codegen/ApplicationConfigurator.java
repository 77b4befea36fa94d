/*
 * Configures the application root for a service call only. With no data property, no existing
 * binding is checked and no binding is inserted. The call is placed in the creationComplete
 * handler.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;

/**
 * 
 * The implementation of IComponentDataConfiguration interface for UI Authoring of Application.
 *
 */
public class ApplicationConfigurator extends BaseComponentConfigurator
{
    public ApplicationConfigurator()
    {
        this.fDataProperty = null;
        this.fTriggerEvent = "creationComplete"; //$NON-NLS-1$
    }
    
	@Override
	protected boolean showUIAuthoringDialog()
	{
		// An operation set beforehand skips the dialog entirely.
		if (fOperation != null)
			return true;
		else
			return super.showUIAuthoringDialog();
	}


	@Override
    protected UIAuthoringDialog getUIAuthoringDialog()
    {
        String dialogTitle = Messages.getString("UIAuthoringWizard.generateServiceCall"); //$NON-NLS-1$
        // The dialog only picks the operation; the return type, existing call result and group
        // sections are hidden.
        UIAuthoringDialog dialog = new UIAuthoringDialog(fComponentInstance,
                fService, fOperation, dialogTitle);
        dialog.showConfigureReturnType(false);
        dialog.showExistingCallResult(false);
        dialog.showInGroup(false);
        return dialog;
    }
}
