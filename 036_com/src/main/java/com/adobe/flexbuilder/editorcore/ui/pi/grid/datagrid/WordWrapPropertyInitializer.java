/*
 * Sets a column's word-wrap checkbox from the column property's parent value, selecting it only
 * when that value equals "true". Controls that are not checkboxes are left untouched, and no
 * default value is offered.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid;

import com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.DataGridColumnConfigTreeNode.DGColumnProperty;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.StandardSection.DgCheckBox;
import com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.StandardSection.DgControl;

class WordWrapPropertyInitializer implements Initializer
{

	public void initialise(DGColumnProperty property, DgControl control)
	{
		if (!(control instanceof DgCheckBox)){
			return;
		}

		DgCheckBox check = (DgCheckBox) control;
		String parentValue = property.getParentValue();
		// The comparison is exact and case-sensitive, so "TRUE" clears the box.
		if (parentValue.equals(Boolean.toString(true))){
			check.setSelection(true);
		}else{
			check.setSelection(false);
		}
	}

	public String getDefaultValue()
	{
		// nothing available
		return null;
	}

}
