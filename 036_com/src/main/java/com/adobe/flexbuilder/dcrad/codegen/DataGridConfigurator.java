package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ui.DataGridUIAuthoringDialog;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;
import com.adobe.flexbuilder.designmodel.ModelEditException;

/**
 * Configures a DataGrid: binds the operation result to dataProvider once the component is created,
 * and builds DataGridColumn entries for the entity chosen in the dialog.
 */
public class DataGridConfigurator extends BaseComponentConfigurator
{
    /**
     * Empty means bind to the whole result; a non-empty name selects a field of the result to bind
     * to.
     */
    protected String fSelectedFieldName = "";
    protected IDataType fSelectedEntity;

    public DataGridConfigurator()
    {
        super();
        fDataProperty = "dataProvider";
        fTriggerEvent = "creationComplete";
    }

    @Override
	protected void configureComponent() throws ModelEditException
    {
        // First introspect the entity and generate an array of column objects
        ComponentUtility.assignColumns(fComponentInstance, "mx.controls.dataGridClasses.DataGridColumn", fOperation, fSelectedEntity);
    }

    /**
     * The dialog also lets the user pick a field and entity deeper in the return type, which are
     * read back when OK is pressed.
     */
    @Override
    protected UIAuthoringDialog getUIAuthoringDialog()
    {
        String title = Messages.getString("UIAuthoringWizard.bindToData");
        UIAuthoringDialog dialog = new DataGridUIAuthoringDialog(fComponentInstance, fService, fOperation, title);

        dialog.showConfigureReturnType(true);
        dialog.showExistingCallResult(true);
        dialog.showDataProvider(true);

        return dialog;
    }

    @Override
    protected void uiAuthoringDialogOKPressed(UIAuthoringDialog dialog)
    {
        // The base class reads the common dialog state first; the cast below assumes the dialog
        // came from getUIAuthoringDialog.
        super.uiAuthoringDialogOKPressed(dialog);

        DataGridUIAuthoringDialog dataGridDialog = (DataGridUIAuthoringDialog) dialog;
        fSelectedFieldName = dataGridDialog.fSelectedFieldName;
        fSelectedEntity = dataGridDialog.getSelectedEntity();
    }

    @Override
    protected void insertBindings() throws ModelEditException
    {
        IDataType entity = fOperation.getReturnType();
        // Nothing is bound unless there is a target property, a component and a return type.
        if (   fDataProperty != null
            && fDataProperty.length() > 0
            && fComponentInstance != null
            && entity != null)
        {
            // To support binding deep in the data-tree, we use a different override of insertBinding which takes
            // additional parameters
            fGenerator.insertBinding(
                    fComponentInstance,
                    fResponderWrapper,
                    fDataProperty,
                    false, // don't allow to override existing binding
                    fSelectedFieldName, // any sub-vector for binding (which should be an array)
                    fOperation.getReturnTypeInfo().getIsArray() && !fSelectedFieldName.equals(""), // should bind to an expression and not to the actual array
                    false); // Don't wrap with an event
        }
    }
}
