/*
 * Configures the shared authoring dialog for a plain data grid. It checks the chosen operation and
 * the selected binding node, and on OK it records the selected entity path in fSelectedFieldName
 * before the base class handles OK.
 */
package com.adobe.flexbuilder.dcrad.codegen.ui;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.CodeGenerationUtility;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import org.eclipse.jface.dialogs.DialogPage;

public class DataGridUIAuthoringDialog extends UIAuthoringDialog {

	public DataGridUIAuthoringDialog(IComponentInstance component,
			IFlexService service, IFlexServiceOperation operation, String title) {
		super(component, service, operation, title);
	}

	public String fSelectedFieldName;

	@Override
	protected void okPressed() {
		fSelectedFieldName = this.getSelectedEntityPath();
		super.okPressed();
	}

	@Override
	protected void validateOperation() {
		// With no operation chosen there is nothing to check, so any message is cleared.
		if (fOperation == null) {
			setMessage(null, DialogPage.NONE);
		} else {
			if (showReturnType && fOperation != null) {
				// An operation whose status is false, or whose return type is missing or
				// primitive, stops with an error. Only a usable return type reaches
				// dataBindingChanged.
				if (CodeGenerationUtility.getOperationStatus(fOperation) == false) {

					setMessage(
							Messages.getString("UIAuthoringWizard.configureReturnTypeRequired"), DialogPage.ERROR); //$NON-NLS-1$
					return;
				}

				IDataType returnEntity = fOperation.getReturnType();
				if (returnEntity == null
						|| returnEntity instanceof IPrimitiveType) {
					setMessage(
							Messages.getString("UIAuthoringWizard.operationNotSupported"), DialogPage.ERROR); //$NON-NLS-1$
					return;
				}

				dataBindingChanged();
			}

		}
	}

	@Override
	protected void validateBinding() {
		setMessage(null, DialogPage.NONE);
		if (fOperation != null) {
			OKButton.setEnabled(true);
			IDataType returnEntity = this.getSelectedEntity();

			// A missing or primitive node gets an error. Otherwise an informational note marks
			// array use, from either an array return type or a "[0]" element in the path.
			if (returnEntity == null || returnEntity instanceof IPrimitiveType) {
				setMessage(
						Messages.getString("UIAuthoringWizard.NodeNotSupported"), DialogPage.ERROR); //$NON-NLS-1$
			} else {
				String selectedPath = this.getSelectedEntityPath();
				if (!selectedPath.equals("")) //$NON-NLS-1$
				{
					if (fOperation.getReturnTypeInfo().getIsArray()
							|| selectedPath.contains("[0]")) //$NON-NLS-1$
					{
						setMessage(
								Messages.getString("UIAuthoringWizard.ArrayUsedWarning"), DialogPage.INFORMATION); //$NON-NLS-1$
					}
				}
			}

			// The data-provider combo is left alone while its list is open. Otherwise it is
			// enabled only when the operation returns a complex type.
			if (fDataProviderCombo.getListVisible() == false) {
				fDataProviderCombo.setEnabled(fOperation.getReturnType() instanceof IComplexType);
			}
		}

	}
}
