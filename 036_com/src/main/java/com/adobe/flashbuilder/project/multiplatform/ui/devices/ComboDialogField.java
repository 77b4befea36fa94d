package com.adobe.flashbuilder.project.multiplatform.ui.devices;

import com.adobe.flexbuilder.editors.derived.ui.DialogField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

/**
 * Dialog field made of a label and a read-only drop-down list.
 */
public class ComboDialogField extends DialogField
{
	private String fText = ""; //$NON-NLS-1$
	private String[] fItems = new String[0];
	private Combo fComboControl;

	public ComboDialogField()
	{
		super();
	}

	@Override
	public Control[] doFillIntoGrid(Composite parent, int nColumns)
	{
		// The label takes one column and the combo spans the rest, so 3 columns give the combo a
		// span of 2.
		assertEnoughColumns(nColumns);

		Label label = getLabelControl(parent);
		label.setLayoutData(gridDataForLabel(1));
		Combo combo = getComboControl(parent);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.horizontalSpan = nColumns - 1;
		combo.setLayoutData(gd);

		return new Control[] { label, combo };
	}

	@Override
	public int getNumberOfControls()
	{
		return 2;
	}

	/**
	 * Returns the combo, creating it in the parent on the first call with a non-null parent.
	 */
	public Combo getComboControl(Composite parent)
	{
		// A null parent never creates the combo and returns the existing one or null.
		if (fComboControl == null && parent != null)
		{
			fComboControl = new Combo(parent, SWT.READ_ONLY | SWT.DROP_DOWN);
			fComboControl.setFont(parent.getFont());
			// Items and text set before the combo existed are applied here.
			fComboControl.setItems(fItems);
			fComboControl.setText(fText);
			fComboControl.setEnabled(isEnabled());
			fComboControl.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// fText is updated before dialogFieldChanged, so the listener's getText sees
					// the new choice.
					fText = fComboControl.getText();
					dialogFieldChanged();
				}
			});
		}
		return fComboControl;
	}

	@Override
	protected void updateEnableState()
	{
		super.updateEnableState();
		if (isOkToUse(fComboControl))
			fComboControl.setEnabled(isEnabled());
	}

	public void setItems(String[] items)
	{
		// The array is kept, not copied, and the current text is left unchanged.
		fItems = items;
		if (isOkToUse(fComboControl))
			fComboControl.setItems(items);
	}

	/**
	 * Selects the item at the index; the listener is told of the change.
	 */
	public void setSelectedItem(int index)
	{
		// An index out of range is ignored, with no text change and no notification.
		if (index >= 0 && index < fItems.length)
			setText(fItems[index]);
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
		// Null becomes the empty string, so getText never returns null.
		fText = text == null ? "" : text; //$NON-NLS-1$
		if (isOkToUse(fComboControl))
			fComboControl.setText(fText);
		// The listener is told even when the text did not change.
		dialogFieldChanged();
	}
}
