/*
 * Sets up a component so that its "text" property is bound to a service operation's result, and
 * lists "creationComplete" as the trigger event. getUIAuthoringDialog builds the text-specific
 * dialog. When that dialog is accepted, uiAuthoringDialogOKPressed copies the chosen field name
 * into fFieldName. insertBindings then passes that field name to the generator. Within this class,
 * fFieldName is assigned only on OK, so until then it is null.
 */
package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ui.TextUIAuthoringDialog;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;
import com.adobe.flexbuilder.designmodel.ModelEditException;

public class TextConfigurator extends BaseComponentConfigurator
{
	protected String fFieldName;
	
	public TextConfigurator() {
		super();
		
		fDataProperty = "text";
		fTriggerEvent = "creationComplete";
	}
	
	protected void insertBindings() throws ModelEditException
	{	
		IDataType entity = fOperation.getReturnType();
		// fOperation is dereferenced before this check, so it must be non-null. No binding is
		// inserted if the property name is empty, there is no component, or the operation has no
		// return type.
		if (fDataProperty != null && fDataProperty.length() > 0 && fComponentInstance != null && entity != null)
		{						
			// Passes the chosen field name, and whether the result is an array, so the binding can
			// target one field of the result.
			fGenerator.insertBinding(fComponentInstance, fResponderWrapper, fDataProperty, false, fFieldName, fOperation.getReturnTypeInfo().getIsArray(), false);	
		}
	}
	
	protected UIAuthoringDialog getUIAuthoringDialog()
	{
		String title ="";
		UIAuthoringDialog dlg = null;
		title = Messages.getString("UIAuthoringWizard.bindToData"); //$NON-NLS-1$
		dlg = new TextUIAuthoringDialog(fComponentInstance, fService, fOperation, title);
		dlg.showConfigureReturnType(true);
		dlg.showExistingCallResult(true);
		dlg.showDataProvider(true);
			
		return dlg;
	}
	
	protected void uiAuthoringDialogOKPressed(UIAuthoringDialog dlg)
	{
		super.uiAuthoringDialogOKPressed(dlg);
		
		// The cast relies on dlg being the TextUIAuthoringDialog made in getUIAuthoringDialog; any
		// other dialog type throws ClassCastException.
		TextUIAuthoringDialog tdlg = (TextUIAuthoringDialog)dlg;
		fFieldName = tdlg.fieldName;					
	}	
}
