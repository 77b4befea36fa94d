package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A property containing a color swatch widget
 * 
 */
public class ColorProperty extends InlineColorProperty
{
	/**
	 * @param id
	 *            identifier used to set corresponding attribute's value in the
	 *            model
	 * @param name
	 *            The text to be displayed next to the text input
	 * @param toolTip
	 *            The tool tip text
	 */
	public ColorProperty(String id, String name, String toolTip)
	{
		super(id, name, toolTip);
	}

	/**
	 * @param id
	 *            identifier used to set corresponding attribute's value in the
	 *            model
	 * @param toolTip
	 *            The tool tip text for the graphic label
	 * @param image
	 *            The graphic label
	 */
	public ColorProperty(String id, String toolTip, Image image)
	{
		super(id, image, toolTip);
	}


	private Composite fComposite;
	private Object fData;

	@Override
	protected void createControl(Composite parent)
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// figure out how many columns we need
		int size = 1;
		if (fImage != null)
			size++;
		// Unlike the checkbox and combo versions, this only checks that fName is non-null, so an
		// empty displayed name still gets a column.
		if (fShouldDisplay && fName != null)
			size++;

		composite.setLayout(FormControlBuilder.createInternalGridLayout(size));

		if (fData != null)
			composite.setLayoutData(fData);

		fComposite = composite;
		super.createControl(fComposite);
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
		if (fComposite.isDisposed())
			return new Point(wHint, hHint);
		return fComposite.computeSize(wHint, hHint);
	}

	/**
	 * Stores the given data on the composite holding the color swatch.
	 */
	public void setData(String key, String value)
	{
		// Must not be called before createControl, because fComposite is still null then.
		fComposite.setData(key, value);
	}

	@Override
	public void dispose()
	{
		super.dispose();
		if (fComposite != null)
			fComposite.dispose();
	}
}
