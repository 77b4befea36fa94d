package com.adobe.flexbuilder.editors.derived.ui;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Text;

/**
 * A {@link StringButtonDialogField} whose text takes the spare width of the row and
 * can be made read-only.
 */
public class ExpandingStringButtonDialogField extends StringButtonDialogField
{
	private boolean fEditable = true;

	public ExpandingStringButtonDialogField(IStringButtonAdapter adapter)
	{
		super(adapter);
	}

	@Override
	protected GridData gridDataForText(int span)
	{
		GridData gd = super.gridDataForText(span);
		gd.grabExcessHorizontalSpace = true;
		return gd;
	}

	/**
	 * Makes the text editable by the user or not (the button still works).
	 */
	public void setEditableText(boolean editable)
	{
		fEditable = editable;
		// A null parent returns the existing text control without creating one, and null when none
		// exists yet.
		Text text = getTextControl(null);
		if (isOkToUse(text))
			text.setEditable(editable);
	}

	@Override
	public Text getTextControl(org.eclipse.swt.widgets.Composite parent)
	{
		Text text = super.getTextControl(parent);
		// fEditable is re-applied on every call. A setEditableText() made before the text existed
		// therefore takes effect once the text is created.
		if (text != null && !text.isDisposed() && text.getEditable() != fEditable)
			text.setEditable(fEditable);
		return text;
	}
}
