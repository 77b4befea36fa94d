package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Dummy Validator for attributes which don't have any validation rules
 */

class DummyValidator extends Validator 
{

	/**
     * Default constructor
     */
	public DummyValidator()
	{
		super();
	}

	/** 
	 * Does nothing, as these attributes have no validation rules.
	 * 
	 * @param   property
	 * 			DgColumnProperty to be validated
     * @param   item
     * 			The DataGridColumn tree node
	 * */
	public void validate(DataGridColumnConfigTreeNode.DGColumnProperty property, DataGridColumnConfigTreeNode item){
		//do nothing
	}

}
