package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Warns when an editable grid's column keeps editing on, either explicitly or through DEFAULT or
 * empty, while its item renderer is a non-string value such as an inline component.
 */
class EditableValidator extends Validator 
{
	/**
	 * Default constructor
	 */
	public EditableValidator()
	{
		super();
	}

	/** 
	 * Warns when the column is editable but uses a custom item renderer.
	 * 
	 * @param   dgColumnProperty
	 * 			DgColumnProperty to be validated
     * @param   item
     * 			The DataGridColumn tree node
	 * */
	public void validate(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, 
			DataGridColumnConfigTreeNode item)
    {

		String message=null;
		//If editable value is selected, validate the column Renderers type from column MxmlItem
		if(dgColumnProperty.getParentValue()!=null &&
		!dgColumnProperty.getParentValue().equalsIgnoreCase(IDataGridColumnAttributeConstant.DEFAULT_ATTRIBUTE_VALUE) &&
				!dgColumnProperty.getParentValue().equals(Boolean.toString(false)) &&
				!dgColumnProperty.getParentValue().trim().equals(""))
		{
			DataGridColumnConfigTreeNode.DGColumnProperty dgItemRendDGColProp = item.getProperty(IDataGridColumnAttributeConstant.ITEM_RENDERER);
			if(dgItemRendDGColProp != null){
				
				Object valueObject = dgItemRendDGColProp.getValueObject();
				if(valueObject!=null && !(valueObject instanceof java.lang.String))
				{
					String ediatbleValue=dgColumnProperty.getTagValue();
					if((Boolean.toString(true)).equalsIgnoreCase(ediatbleValue) ||
					"".equals(ediatbleValue) || (IDataGridColumnAttributeConstant.DEFAULT_ATTRIBUTE_VALUE).equalsIgnoreCase(ediatbleValue))
					{
						setWarning(ViewMessages.getString(
								"DgColumnProperty.customitemRenderer.warningErrorMessage"));
						return;
					}
				}	

			}
			
		}
		// A null message clears any earlier warning.
		setWarning(message);
	}

}
