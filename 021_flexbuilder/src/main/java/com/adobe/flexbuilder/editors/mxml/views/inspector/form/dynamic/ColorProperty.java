/*
 * Places the inherited inline color control inside its own grid composite together with its
 * optional image and label. Layout data passed before creation is stored and applied when the
 * composite is built, and sizing and disposal go through that composite.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormControlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class ColorProperty extends InlineColorProperty {

	private Composite fComposite;
	private Object fData;

	public ColorProperty(String id, String name, int style) {
		super(id, name, style);
	}

	public ColorProperty(String id, String name, Image image, int style) {
		// The superclass takes the image before the name, the reverse of this constructor.
		super(id, image, name, style);
	}

	public ColorProperty(String id, String name) {
		super(id, name);
	}

	protected void createControl(Composite parent) {
		
		int style = SWT.NONE;
		
		Composite composite = new Composite(parent, style);
	
		// Adds a column for an image and one for a shown, non-null name; unlike the check box, an
		// empty name still gets a column.
		int columns = 1;
		
		if (fImage != null) columns++;
		if (fShouldDisplay && fName != null) columns++;
	
		composite.setLayout(FormControlBuilder.createInternalGridLayout(columns));
		
		if(fData != null)
		{
			composite.setLayoutData(fData);
		}
		
		fComposite = composite;	
		
		super.createControl(fComposite);

	}
	
	public void setLayoutData(Object data) {
		// Before createControl runs the data is only stored; after that it goes straight to the
		// composite.
		if (fComposite == null)
			fData = data;
		else 
			fComposite.setLayoutData(data);
	}

	public Point computeSize(int wHint, int hHint) {
		
		if(fComposite.isDisposed())
			return new Point(wHint, hHint);
		
		return fComposite.computeSize(wHint, hHint);
	}
	
	public void dispose() {

		super.dispose();
		
		if (fComposite != null)
			fComposite.dispose();
	}
	
}
