package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ui.ListUIAuthoringDialog;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;
import com.adobe.flexbuilder.designmodel.IProperty;
import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Configures a list component: it sets or clears labelField and binds dataProvider to an operation
 * result.
 */
public class ListConfigurator extends BaseComponentConfigurator
{
	protected static String LABEL_FIELD = "labelField";

	protected String fFieldName;

	protected String fSelectedFieldName;

	public ListConfigurator()
	{
		super();
		// Bindings target dataProvider, and the trigger event is creationComplete.
		fDataProperty = "dataProvider";
		fTriggerEvent = "creationComplete";
	}

	@Override
	protected void configureComponent() throws ModelEditException
	{
		// Update the labelField property.
		if (this.fFieldName != null && this.fFieldName.length() > 0)
		{
			CodeGenerationUtility.setPropertyInAllStates(this.fComponentInstance, LABEL_FIELD,
					this.fFieldName);
		}
		else
		{
			// labelField is not required.
			IProperty prop = this.fComponentInstance.getProperty(LABEL_FIELD);
			// An empty field name removes any labelField left over, so no stale value stays
			// behind.
			if (prop != null)
			{
				prop.remove();
			}
		}
	}

	@Override
	protected void insertBindings() throws ModelEditException
	{
		// Acquire entity from the operation return type.
		IDataType entity = this.fOperation.getReturnType();

		// No binding is inserted when the operation has no return type or there is no component.
		if (fDataProperty != null && fDataProperty.length() > 0 && this.fComponentInstance != null
				&& entity != null)
		{
			// We DO support binding a list to arrays. We should bind to the
			// property name and not the fieldname.
			// {labelField} will show you a dropdown with the fields from array.
			// i.e.
			//   <s:list labelField='id' dataProvider="{remote.getEmployees.lastResult}"> 
			//   <s:list labelField='first' dataProvider="{remote.getEmployees.lastResult.employee}">
			
			fGenerator.insertBinding(this.fComponentInstance, this.fResponderWrapper,
					fDataProperty, false, fSelectedFieldName, this.fOperation
							.getReturnTypeInfo().getIsArray() && !fSelectedFieldName.equals(""),
					false);
		}
	}

	@Override
	protected UIAuthoringDialog getUIAuthoringDialog()
	{
		String title = Messages.getString("UIAuthoringWizard.bindToData");
		UIAuthoringDialog dialog = new ListUIAuthoringDialog(this.fComponentInstance, this.fService,
				this.fOperation, title);
		dialog.showConfigureReturnType(true);
		dialog.showExistingCallResult(true);
		dialog.showDataProvider(true);
		return dialog;
	}

	@Override
	protected void uiAuthoringDialogOKPressed(UIAuthoringDialog dialog)
	{
		// The base class saves its own dialog state first; the dialog here is always a
		// ListUIAuthoringDialog.
		super.uiAuthoringDialogOKPressed(dialog);
		// Save the property.
		ListUIAuthoringDialog listDialog = (ListUIAuthoringDialog) dialog;
		this.fFieldName = listDialog.fieldName;
		this.fSelectedFieldName = listDialog.fSelectedFieldName;
	}

	public String getSelectedFieldName()
	{
		return fSelectedFieldName;
	}

	public void setSelectedFieldName(String selectedFieldName)
	{
		this.fSelectedFieldName = selectedFieldName;
	}
}
