package com.adobe.flexbuilder.dcrad.codegen;

import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.codegen.ui.AdvancedDataGridUIAuthoringDialog;
import com.adobe.flexbuilder.dcrad.codegen.ui.UIAuthoringDialog;
import com.adobe.flexbuilder.designmodel.ModelEditException;
import com.adobe.flexbuilder.mxmlmodel.IComponentInstance;

import java.util.List;

/**
 * 
 * The implementation of IComponentDataConfiguration interface for UI Authoring of AdvancedDataGrid.
 *
 */
public class AdvancedDataGridConfigurator extends BaseComponentConfigurator
{
	/**
	 * The list of fields that are used to group the data
	 */
	protected List<String> fGroupingFields;
	
	/**
	 * The instance of the GroupingCollection
	 */
	protected IComponentInstance fGroupingCollectionInstance = null;
	
	/**
	 * The field which has been selected in the Configure Return Type table
	 */
	private String fSelectedFieldName;
	
	/**
	 * The entity which has been selected in the Configure Return Type table
	 */
	private IDataType fSelectedEntity;
	
    public AdvancedDataGridConfigurator()
    {
        this.fDataProperty = "dataProvider"; //$NON-NLS-1$
        this.fTriggerEvent = "creationComplete"; //$NON-NLS-1$
    }

	
    /**
     * Assign the columns and create the grouping code if necessary.
     */
	@Override
	protected void configureComponent() throws ModelEditException
	{
        // Columns are assigned whether or not grouping is used, so the grid always gets columns
        // for the selected entity.
        ComponentUtility.assignColumns(fComponentInstance, "mx.controls.advancedDataGridClasses.AdvancedDataGridColumn", fOperation,fSelectedEntity); //$NON-NLS-1$
		
		// With grouping, the grid's data property points at the new GroupingCollection rather than
		// at the responder; insertBindings skips its own binding in that case, so exactly one of
		// the two paths sets the property.
		if (fGroupingFields != null && fGroupingFields.size() > 0)
		{
			fGroupingCollectionInstance = ComponentUtility.insertGrouping(fGroupingFields, fOperation, fResponderWrapper.getComponentInstance(), fModel, fSelectedFieldName); 
			
	        // The value is wrapped in braces so it becomes a binding expression to the
	        // collection's id, for example "{gc1}" for an id of gc1.
	        CodeGenerationUtility.setPropertyInAllStates(fComponentInstance, fDataProperty, "{" + fGroupingCollectionInstance.getID() + "}"); //$NON-NLS-1$ //$NON-NLS-2$
		}

	}
	
	/**
	 * Insert the binding only if no grouping fields have been selected by user
	 */
    @Override
    protected void insertBindings() throws ModelEditException
    {
		// The binding is only inserted here when there is no grouping, because configureComponent
		// already bound the data property to the GroupingCollection.
		if (fGroupingFields == null || fGroupingFields.size() == 0)
		{
	        IDataType entity = fOperation.getReturnType();

	        if (fDataProperty != null && fDataProperty.length() > 0 &&
	                fComponentInstance != null && entity != null)
	        {
	            // The array flag is true only for an array return type with a non-empty selected
	            // field. fSelectedFieldName must not be null here, or equals throws.
	            fGenerator.insertBinding(fComponentInstance, this.fResponderWrapper, 
	                    this.fDataProperty, false, fSelectedFieldName, 
	                    fOperation.getReturnTypeInfo().getIsArray() && !fSelectedFieldName.equals(""), false); //$NON-NLS-1$
	        }
		}
    }
    

	/**
     * Return an instance of AdvancedDataGridUIAuthoringDialog
     */
	@Override
    protected UIAuthoringDialog getUIAuthoringDialog()
    {
        String dialogTitle = Messages.getString("UIAuthoringWizard.bindToData"); //$NON-NLS-1$
        UIAuthoringDialog dialog = new AdvancedDataGridUIAuthoringDialog(fComponentInstance,
                fService, fOperation, dialogTitle);
        dialog.showConfigureReturnType(true);
        dialog.showExistingCallResult(true);
        dialog.showDataProvider(true);

        return dialog;
    }
    
    @Override
    protected void uiAuthoringDialogOKPressed(UIAuthoringDialog dialog)
    {
        // The base class must run first so that fOperation, fService and fResponderName are set
        // before the grid-specific values are read.
        super.uiAuthoringDialogOKPressed(dialog);
        
        // This cast holds only because getUIAuthoringDialog in this class always builds an
        // AdvancedDataGridUIAuthoringDialog.
        AdvancedDataGridUIAuthoringDialog adgDialog = (AdvancedDataGridUIAuthoringDialog)dialog;
        
        // A null or empty list means no grouping, and both configureComponent and insertBindings
        // check for that.
        this.fGroupingFields = adgDialog.groupingFields;	
        this.fSelectedFieldName = adgDialog.fSelectedFieldName;
        
        fSelectedEntity =  adgDialog.getSelectedEntity();
    }


	/**
	 * @return the field name that the user has selected  
	 */
	public String getSelectedFieldName()
	{
		return fSelectedFieldName;
	}
	
	/**
	 * Save the field name that the user has selected
	 * @param selectedFieldName
	 */
	public void setSelectedFieldName(String selectedFieldName)
	{
		fSelectedFieldName = selectedFieldName;
	}


	/**
	 * @return the entity that user has selected
	 */
	public IDataType getSelectedEntity()
	{
		return fSelectedEntity;
	}


	/**
	 * Save the entity that user has selected 
	 * @param selectedEntity
	 */
	public void setSelectedEntity(IDataType selectedEntity)
	{
		fSelectedEntity = selectedEntity;
	}
}
