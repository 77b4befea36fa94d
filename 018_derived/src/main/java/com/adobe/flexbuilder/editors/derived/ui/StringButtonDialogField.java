package com.adobe.flexbuilder.editors.derived.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog field made of a label, a text and a button (e.g. "Browse...").
 */
public class StringButtonDialogField extends StringDialogField
{
	private Button fBrowseButton;
	private String fBrowseButtonLabel;
	private IStringButtonAdapter fStringButtonAdapter;
	private boolean fButtonEnabled;

	public StringButtonDialogField(IStringButtonAdapter adapter)
	{
		super();
		fStringButtonAdapter = adapter;
		fBrowseButtonLabel = "Browse..."; //$NON-NLS-1$
		fButtonEnabled = true;
	}

	public void setButtonLabel(String label)
	{
		fBrowseButtonLabel = label;
		if (isOkToUse(fBrowseButton))
			fBrowseButton.setText(label);
	}

	/**
	 * The button was pressed: the adapter is called.
	 */
	public void changeControlPressed()
	{
		fStringButtonAdapter.changeControlPressed(this);
	}

	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns)
	{
		assertEnoughColumns(nColumns);

		Label label = getLabelControl(parent);
		label.setLayoutData(gridDataForLabel(1));
		Text text = getTextControl(parent);
		// The text spans the columns left after the label and the button. For example, 5 columns
		// give the text a span of 3.
		text.setLayoutData(gridDataForText(nColumns - 2));
		Button button = getChangeControl(parent);
		button.setLayoutData(gridDataForButton(button, 1));

		return new Control[] { label, text, button };
	}

	@Override
	public int getNumberOfControls()
	{
		return 3;
	}

	protected static GridData gridDataForButton(Button button, int span)
	{
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		// The button keeps its own width, so any spare width goes to the text.
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = span;
		return gd;
	}

	/**
	 * Returns the button, creating it in the parent on the first call with a non-null parent.
	 */
	public Button getChangeControl(Composite parent)
	{
		if (fBrowseButton == null && parent != null)
		{
			fBrowseButton = new Button(parent, SWT.PUSH);
			fBrowseButton.setFont(parent.getFont());
			fBrowseButton.setText(fBrowseButtonLabel);
			// The button is enabled only when both the field and the button itself are enabled.
			fBrowseButton.setEnabled(isEnabled() && fButtonEnabled);
			fBrowseButton.addSelectionListener(new SelectionListener()
			{
				// Default selection, as well as a plain click, calls the adapter.
				public void widgetDefaultSelected(SelectionEvent e)
				{
					changeControlPressed();
				}

				public void widgetSelected(SelectionEvent e)
				{
					changeControlPressed();
				}
			});
		}
		return fBrowseButton;
	}

	/**
	 * Enables or disables the button alone.
	 */
	public void enableButton(boolean enable)
	{
		if (isOkToUse(fBrowseButton))
			fBrowseButton.setEnabled(isEnabled() && enable);
		// The flag is stored even when there is no button yet. getChangeControl() and
		// updateEnableState() read it later.
		fButtonEnabled = enable;
	}

	@Override
	protected void updateEnableState()
	{
		super.updateEnableState();
		if (isOkToUse(fBrowseButton))
			fBrowseButton.setEnabled(isEnabled() && fButtonEnabled);
	}
}
