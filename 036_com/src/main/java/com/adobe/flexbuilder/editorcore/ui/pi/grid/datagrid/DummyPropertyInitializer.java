package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

/**
 * Dummy Initializer for attributes which don't need any UI initialisation
 */

class DummyPropertyInitializer implements Initializer {
	
	/**
     * Default constructor
     */
	public DummyPropertyInitializer()
	{
		super();
	}


	public String getDefaultValue()
	{
		return null;
	}	   

	/**
	 * Leaves the control exactly as it was created.
	 */
	public void initialise(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, StandardSection.DgControl dgControl)
    {
        // do nothing
	}

}
