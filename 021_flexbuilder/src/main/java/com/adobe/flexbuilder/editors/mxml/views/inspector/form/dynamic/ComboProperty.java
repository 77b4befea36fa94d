/*
 * Puts the inherited inline combo in its own grid composite with its optional image and label, so
 * the whole group is sized, moved and disposed as one. Layout data given before creation is stored
 * until the composite exists. The bounds and size setters act on the composite rather than on the
 * combo.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormControlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboProperty extends InlineComboProperty {

    protected Composite fComposite;
    protected Object fData;

    public ComboProperty(String id, String name, Image image) {
        super(id, name, image);
    }

    public ComboProperty(String id, String name){
        super(id, name);
    }
    
    protected void createControl(Composite parent) {
		
		int style = SWT.NONE;
		
		Composite composite = new Composite(parent, style);
		
		// Example: an image and a displayed name give 1 + 1 + 1 = 3 grid columns.
		int columns = 1;
		
		if (fImage != null) columns++;
		if (fShouldDisplay && fName.length() > 0) columns++;
		
		composite.setLayout(FormControlBuilder.createInternalGridLayout(columns));
		
		if(fData != null)
		{
			composite.setLayoutData(fData);
		}
		
		fComposite = composite;	
		
		super.createControl(fComposite);
		
		// Keyboard focus skips the label and image and lands only on the combo.
		fComposite.setTabList(new Control [] {
				fCombo
		});

	}
    
    public void setLayoutData(Object data) {
		if (fComposite == null)
			fData = data;
		else 
			fComposite.setLayoutData(data);
	}
    
    public Point computeSize(int wHint, int hHint) {
		
		// A disposed wrapper cannot compute a size, so the hints are returned as they are.
		if(fComposite.isDisposed())
			return new Point(wHint, hHint);
		
		return fComposite.computeSize(wHint, hHint);
	}
    
	public void dispose() {
	
		// The inline parts are released before their wrapper composite is disposed.
		super.dispose();
		
		fComposite.dispose();
	}
	
	/**
	 * Moves the wrapper, so the combo and its label and image move together.
	 */
	public void setBounds(int x, int y, int width,  int height)
	{
		fComposite.setBounds(x, y, width, height);
	}
	
	public void setBounds(Rectangle rect)
	{
		fComposite.setBounds(rect);
	}
	
	public void setSize(int width, int height)
	{
		fComposite.setSize(width, height);
	}
    
}
