package com.adobe.flexbuilder.editors.derived.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog field made of a label and a single-line text.
 */
public class StringDialogField extends DialogField
{
	private String fText;
	private Text fTextControl;
	private ModifyListener fModifyListener;
	private String fTextFieldWidgetName;

	public StringDialogField()
	{
		super();
		fText = ""; //$NON-NLS-1$
	}

	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns)
	{
		assertEnoughColumns(nColumns);

		Label label = getLabelControl(parent);
		label.setLayoutData(gridDataForLabel(1));
		Text text = getTextControl(parent);
		// The text takes every column after the label. For example, 4 columns give it a span of 3.
		text.setLayoutData(gridDataForText(nColumns - 1));

		return new Control[] { label, text };
	}

	@Override
	public int getNumberOfControls()
	{
		return 2;
	}

	/**
	 * Layout data of the text control; the text fills its cells horizontally.
	 */
	protected GridData gridDataForText(int span)
	{
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = span;
		return gd;
	}

	@Override
	public boolean setFocus()
	{
		if (isOkToUse(fTextControl))
		{
			fTextControl.setFocus();
			// Selecting the whole text lets the first keystroke replace it.
			fTextControl.setSelection(0, fTextControl.getText().length());
		}
		// Returns true even when no text control exists or it could not be used.
		return true;
	}

	/**
	 * Returns the text control, creating it in the parent on the first call with a
	 * non-null parent.
	 */
	public Text getTextControl(Composite parent)
	{
		if (fTextControl == null && parent != null)
		{
			fModifyListener = new ModifyListener()
			{
				public void modifyText(ModifyEvent e)
				{
					doModifyText(e);
				}
			};

			fTextControl = new Text(parent, SWT.SINGLE | SWT.BORDER);
			// A text set before the control existed appears here. The modify listener is added
			// afterwards, so this initial setText does not notify.
			fTextControl.setText(fText);
			fTextControl.setFont(parent.getFont());
			fTextControl.addModifyListener(fModifyListener);
			fTextControl.setEnabled(isEnabled());
			if (fTextFieldWidgetName != null)
				fTextControl.setData("name", fTextFieldWidgetName); //$NON-NLS-1$
		}
		return fTextControl;
	}

	/**
	 * Names the text widget (its "name" data), so that it can be found by name.
	 */
	public void setTextFieldWidgetName(String name)
	{
		fTextFieldWidgetName = name;
		if (isOkToUse(fTextControl))
			fTextControl.setData("name", name); //$NON-NLS-1$
	}

	private void doModifyText(ModifyEvent e)
	{
		// fText is the field's value and follows the control on every edit. The listener is told
		// even when the control cannot be read.
		if (isOkToUse(fTextControl))
			fText = fTextControl.getText();
		dialogFieldChanged();
	}

	@Override
	protected void updateEnableState()
	{
		super.updateEnableState();
		if (isOkToUse(fTextControl))
			fTextControl.setEnabled(isEnabled());
	}

	public String getText()
	{
		return fText;
	}

	/**
	 * Sets the text; the listener is told of the change.
	 */
	public void setText(String text)
	{
		fText = text == null ? "" : text; //$NON-NLS-1$
		// With a live control, setText fires the modify listener, which updates fText and
		// notifies. Without a control, the listener is told directly. Either way it is told once.
		if (isOkToUse(fTextControl))
			fTextControl.setText(fText);
		else
			dialogFieldChanged();
	}

	/**
	 * Sets the text without telling the listener.
	 */
	public void setTextWithoutUpdate(String text)
	{
		fText = text == null ? "" : text; //$NON-NLS-1$
		if (isOkToUse(fTextControl))
		{
			// The listener is detached around setText, so this change never reaches
			// dialogFieldChanged().
			fTextControl.removeModifyListener(fModifyListener);
			fTextControl.setText(fText);
			fTextControl.addModifyListener(fModifyListener);
		}
	}
}
