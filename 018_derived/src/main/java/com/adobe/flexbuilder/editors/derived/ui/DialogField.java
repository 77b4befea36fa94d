package com.adobe.flexbuilder.editors.derived.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Base of the dialog fields: a label, placed with its controls in a grid layout,
 * with a listener that is told when the field changes.
 */
public class DialogField
{
	private Label fLabel;
	protected String fLabelText;
	private IDialogFieldListener fDialogFieldListener;
	private boolean fEnabled;

	public DialogField()
	{
		fEnabled = true;
		fLabel = null;
		fLabelText = ""; //$NON-NLS-1$
	}

	/**
	 * Sets the label of the dialog field.
	 */
	public void setLabelText(String labeltext)
	{
		// Null becomes the empty string, so fLabelText is never null after this call.
		fLabelText = labeltext == null ? "" : labeltext; //$NON-NLS-1$
		// The label may not exist yet or may be disposed. The text is kept in fLabelText and
		// applied when the label is created.
		if (isOkToUse(fLabel))
			fLabel.setText(fLabelText);
	}

	public final void setDialogFieldListener(IDialogFieldListener listener)
	{
		fDialogFieldListener = listener;
	}

	/**
	 * Tells the listener that the field has changed.
	 */
	public void dialogFieldChanged()
	{
		if (fDialogFieldListener != null)
			fDialogFieldListener.dialogFieldChanged(this);
	}

	/**
	 * Gives the focus to the field's main control. Returns false when it could not.
	 */
	public boolean setFocus()
	{
		// The base field has only a label, so there is nothing to focus. Subclasses with an input
		// control override this.
		return false;
	}

	/**
	 * Creates the field's controls in the given composite, which must have a grid layout
	 * with at least getNumberOfControls() columns.
	 */
	public Control[] doFillIntoGrid(Composite parent, int nColumns)
	{
		// Throws IllegalArgumentException when nColumns is below getNumberOfControls().
		assertEnoughColumns(nColumns);
		Label label = getLabelControl(parent);
		label.setLayoutData(gridDataForLabel(nColumns));
		return new Control[] { label };
	}

	/**
	 * Number of columns the field takes in doFillIntoGrid.
	 */
	public int getNumberOfControls()
	{
		return 1;
	}

	protected static GridData gridDataForLabel(int span)
	{
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gd.horizontalSpan = span;
		return gd;
	}

	/**
	 * Returns the label control, creating it in the parent on the first call with a
	 * non-null parent.
	 */
	public Label getLabelControl(Composite parent)
	{
		if (fLabel == null && parent != null)
		{
			fLabel = new Label(parent, SWT.LEFT | SWT.WRAP);
			fLabel.setFont(parent.getFont());
			// A label created late still takes the enabled state set before it existed.
			fLabel.setEnabled(fEnabled);
			if (fLabelText != null && !"".equals(fLabelText)) //$NON-NLS-1$
			{
				fLabel.setText(fLabelText);
			}
			else
			{
				// an empty label keeps its grid cell but shows nothing
				fLabel.setText("."); //$NON-NLS-1$
				fLabel.setVisible(false);
			}
		}
		return fLabel;
	}

	/**
	 * Creates a spacer control filling one column.
	 */
	public static Control createEmptySpace(Composite parent)
	{
		return createEmptySpace(parent, 1);
	}

	/**
	 * Creates a spacer control filling the given number of columns.
	 */
	public static Control createEmptySpace(Composite parent, int span)
	{
		Label label = new Label(parent, SWT.LEFT);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		gd.horizontalSpan = span;
		gd.horizontalIndent = 0;
		// Zero size hints let the spacer take up its column while adding no width or height of its
		// own.
		gd.widthHint = 0;
		gd.heightHint = 0;
		label.setLayoutData(gd);
		return label;
	}

	protected final boolean isOkToUse(Control control)
	{
		// Display.getCurrent() is null off the UI thread. SWT widgets may only be touched on that
		// thread, so such calls only update the fields.
		return control != null && Display.getCurrent() != null && !control.isDisposed();
	}

	public final void setEnabled(boolean enabled)
	{
		// Only a real change calls updateEnableState().
		if (enabled != fEnabled)
		{
			fEnabled = enabled;
			updateEnableState();
		}
	}

	protected void updateEnableState()
	{
		if (fLabel != null)
			fLabel.setEnabled(fEnabled);
	}

	public final boolean isEnabled()
	{
		return fEnabled;
	}

	protected final void assertEnoughColumns(int nColumns)
	{
		if (nColumns < getNumberOfControls())
			throw new IllegalArgumentException("given number of columns is too small"); //$NON-NLS-1$
	}
}
