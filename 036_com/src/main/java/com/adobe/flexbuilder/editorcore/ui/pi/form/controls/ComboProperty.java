package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Combobox control, contained in a grid layout.
 */
public class ComboProperty extends InlineComboProperty
{
	protected Composite fComposite;
	protected Object fData;

	/**
	 * Constructor
	 * @param id is the core to send to the model when the combo value changes. For no core attribute, just send the
	 *        empty string.
	 * @param toolTip is the text that appears as a tool tip for the graphic label.
	 * @param image is the graphic label to display to the left of the combo box.
	 */
	public ComboProperty(String id, String toolTip, Image image)
	{
		super(id, toolTip, image);
	}

	/**
	 * @param id is the core to send to the model when the combo value changes. For no core attribute, just send the
	 *        empty string.
	 * @param name is the label to display to the left of the combo box.
	 */
	public ComboProperty(String id, String name)
	{
		super(id, name);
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
		// One column for the combo, plus one for an image and one for a label that is shown and
		// non-empty.
		if (fShouldDisplay && fName.length() > 0)
			size++;

		composite.setLayout(FormControlBuilder.createInternalGridLayout(size));

		if (fData != null)
			composite.setLayoutData(fData);

		fComposite = composite;

		super.createControl(fComposite);
		// Only the combo takes part in tab traversal within the composite.
		fComposite.setTabList(new Control[]
		{ fCombo });
	}

	public void setLayoutData(Object data)
	{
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

	@Override
	public void dispose()
	{
		super.dispose();
		// Null-checked because dispose can run before createControl has built the composite.
		if (fComposite != null)
			fComposite.dispose();
	}
	
	/**
	 * Sets the bounds of the composite holding the combo box.
	 */
	public void setBounds(int x, int y, int width, int height)
	{
		// These setters must not be called before createControl, because fComposite is still null
		// then.
		fComposite.setBounds(x, y, width, height);
	}
	
	/**
	 * Sets the bounds of the composite holding the combo box.
	 */
	public void setBounds(Rectangle rect)
	{
		fComposite.setBounds(rect);
	}
	
	/**
	 * Sets the size of the composite holding the combo box.
	 */
	public void setSize(int width, int height)
	{
		fComposite.setSize(width, height);
	}

}
