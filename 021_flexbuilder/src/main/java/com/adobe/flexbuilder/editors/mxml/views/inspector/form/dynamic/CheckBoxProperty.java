/*
 * Wraps the inherited inline check box in its own grid composite so the check box, its optional
 * image and its optional label share one layout cell. Layout data given before the control exists
 * is held and applied once the composite is created.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormControlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class CheckBoxProperty extends InlineCheckBoxProperty {

	private Object fData;
	private Composite fComposite;

	public CheckBoxProperty(String id, String name) {
		super(id, name);
	}

	public CheckBoxProperty(String id, String name, Image image)
	{
		super(id, name, image);
	}

	protected void createControl(Composite parent) 
	{
		Composite composite = new Composite(parent, SWT.NONE);
		// One column for the check box, plus one each for an image and a shown, non-empty name;
		// with both present the grid has 3 columns.
		int columns = 1;
		if(fImage != null)
		{
			columns++;
		}
		if(fShouldDisplay && fName.length() > 0)
		{
			columns++;
		}		
		composite.setLayout(FormControlBuilder.createInternalGridLayout(columns));

		if(fData != null)
		{
			composite.setLayoutData(fData);
		}

		fComposite = composite;
		super.createControl(fComposite);
		// Tabbing stops only at the check box, not at the label or image.
		fComposite.setTabList(new Control[] { fCheckBox } );
	}

	public void setLayoutData(Object data)
	{
		if(fComposite == null)
		{
			fData = data;
		}
		else
		{
			fComposite.setLayoutData(data);
		}
	}

	public Point computeSize(int wHint, int hHint)
	{
		// Once the composite is disposed, the caller's hints are returned unchanged.
		if(fComposite.isDisposed())
		{
			return new Point(wHint, hHint);
		}
		return fComposite.computeSize(wHint, hHint);
	}

	public void dispose()
	{
		super.dispose();
		if (fComposite != null)
			fComposite.dispose();
	}

}
