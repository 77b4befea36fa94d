package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Initialises properties
 */

class EditablePropertyInitializer implements Initializer 
{
	/** 
	 * The property editor message for disabled DataGrid 
	 */
	public static final String DIABLED_MSG_DATAGRID = "StandardView.dataGrid.editable.tooltip.diabled";
	
	/** 
	 * The property editor message for disabled Advanced DataGrid 
	 */
	public static final String DIABLED_MSG_ADVANCEDDATAGRID = "StandardView.advancedDataGrid.editable.tooltip.diabled";
	
    /**
     * Default constructor
     */
	public EditablePropertyInitializer()
	{
		super();
	}

	/**
     * Fetch the default value based on the property
     * @return  The default value;
     */
	public String getDefaultValue()
	{
		return null;
	}
	
		
	/**
	 * Initialize the UI element
	 */
	public void initialise(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, StandardSection.DgControl dgControl)
	{
		
		// if the value is default, this needs to be extracted 
		// from the property value of the parent, this could 
		// be default as well
		if(! (dgControl instanceof StandardSection.DgCheckBox))
			return;
		StandardSection.DgCheckBox dgCheckBox=(StandardSection.DgCheckBox)dgControl;
		dgCheckBox.setSelection(false);
		// When the grid itself is not editable (null, DEFAULT, false or blank), the column check
		// box is disabled, left unticked and given a tooltip explaining why.
		if(
			    dgColumnProperty.getParentValue()==null  ||
				dgColumnProperty.getParentValue().equalsIgnoreCase(
					IDataGridColumnAttributeConstant.DEFAULT_ATTRIBUTE_VALUE) ||
				dgColumnProperty.getParentValue().equals(Boolean.toString(false)) ||
				dgColumnProperty.getParentValue().trim().equals("")
			)
		{
			dgCheckBox.setEnabled(false);
			if (dgColumnProperty.isAdvancedDataGrid())
				dgCheckBox.setInfo(ViewMessages.getString(DIABLED_MSG_ADVANCEDDATAGRID));
			else
				dgCheckBox.setInfo(ViewMessages.getString(DIABLED_MSG_DATAGRID));

		}
		else if (dgColumnProperty.getParentValue().equals(Boolean.TRUE.toString()))
			dgCheckBox.setSelection(true);
		
	}
}
