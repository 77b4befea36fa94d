/*
 * Sets up a column checkbox from its parent's value: a parent value of "false" disables and clears
 * it, and any other parent value ticks it.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

class SortablePropertyInitializer implements Initializer
{	
	public String getDefaultValue()
	{
		return null;
	}
	
	public void initialise(DataGridColumnConfigTreeNode.DGColumnProperty dgColumnProperty, StandardSection.DgControl dgControl)
	{
		// Controls other than a DgCheckBox are left unchanged.
		if(!(dgControl instanceof StandardSection.DgCheckBox))
			return;
		
		StandardSection.DgCheckBox dgCheckBox = (StandardSection.DgCheckBox) dgControl;
			
		if(dgColumnProperty.getParentValue().equals(Boolean.toString(false)))
		{	
			dgCheckBox.setEnabled(false);
			dgCheckBox.setSelection(false);
		}
		else
			dgCheckBox.setSelection(true);		
	}
}
