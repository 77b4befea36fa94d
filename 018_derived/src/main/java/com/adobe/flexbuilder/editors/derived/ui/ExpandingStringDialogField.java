package com.adobe.flexbuilder.editors.derived.ui;

import org.eclipse.swt.layout.GridData;

/**
 * A {@link StringDialogField} whose text takes the spare width of the row.
 */
public class ExpandingStringDialogField extends StringDialogField
{
	public ExpandingStringDialogField()
	{
		super();
	}

	@Override
	protected GridData gridDataForText(int span)
	{
		GridData gd = super.gridDataForText(span);
		// The base text only fills its own cells; this one also takes the spare width of the row.
		gd.grabExcessHorizontalSpace = true;
		return gd;
	}
}
