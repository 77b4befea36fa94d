package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * This CheckBox control delegates its functionality to the InlineCheckBoxProperty class
 */
public class CheckBoxProperty extends InlineCheckBoxProperty
{

	private Object fData;
	private Composite fComposite;

	/**
	 * Constructs a new checkbox control without a label to the left.
	 * @param id is the core to send to the model when the checkbox changes.
	 * @param name is the label to display to the right of the checkbox.
	 */
	public CheckBoxProperty(String id, String name)
	{
		super(id, name);
	}

	/**
	 * @param id is the core to send to the model when the checkbox changes.
	 * @param name is the label to display to the left of the checkbox.
	 * @param toolTip is the tool tip text.
	 * @param image is the graphic label to display to the left of the checkbox.
	 */
	public CheckBoxProperty(String id, String name, String toolTip, Image image)
	{
		super(id, name, toolTip, image);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);

		// figure out how many columns we need
		int size = 1;
		if (fImage != null)
			size++;
		// One column for the checkbox, plus one for an image and one for a label that is shown and
		// non-empty.
		if (fShouldDisplay && fName.length() > 0)
			size++;

		composite.setLayout(FormControlBuilder.createInternalGridLayout(size));

		if (fData != null)
			composite.setLayoutData(fData);

		fComposite = composite;

		super.createControl(fComposite);
		// Only the checkbox takes part in tab traversal, so labels and images are skipped.
		fComposite.setTabList(new Control[] { fCheckBox });
	}

	/**
	 * @return true because the checkbox wants all the space on the property line it is given. This avoids slapping in empty
	 *         areas between labels and the checkboxes.
	 * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineCheckBoxProperty#isFullWidth()
	 */
	@Override
	public boolean isFullWidth()
	{
		return true;
	}

	/**
	 * A checkbox always wants to span one column.
	 * @return 1 because a checkbox only ever takes one column
	 */
	@Override
	public int getFullWidthColumns()
	{
		return 1;
	}

	public void setLayoutData(Object data)
	{
		// Layout data given before the composite exists is held and applied when createControl
		// runs.
		if (fComposite == null)
			fData = data;
		else
			fComposite.setLayoutData(data);
	}

	@Override
	public Point computeSize(int wHint, int hHint)
	{
		// After disposal, the size hints are returned so layout does not touch a disposed widget.
		if (fComposite.isDisposed())
			return new Point(wHint, hHint);
		return fComposite.computeSize(wHint, hHint);
	}

	@Override
	public void dispose()
	{
		// The inner controls are disposed first and then their composite, if it has been
		// created.
		super.dispose();
		if (fComposite != null)
			fComposite.dispose();
	}
}
