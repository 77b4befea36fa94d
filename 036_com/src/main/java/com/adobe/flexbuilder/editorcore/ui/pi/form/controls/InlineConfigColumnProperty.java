package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.grid.datagrid.DataGridColumnConfigDialog;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wrapper for Button property control.
 */
public class InlineConfigColumnProperty extends Property
{
	protected boolean fShouldDisplay = true;
	protected Image fImage;
	protected Button button;
	
	public InlineConfigColumnProperty(String id, String name)
	{
		setId(id);
		setName(name);
	}
	
	// icons
	public InlineConfigColumnProperty(String id, String toolTip, Image i)
	{
		setId(id);
		fImage = i;
		
		// used for the tooltip and button text
		fName = toolTip;
		
		// if image - don't show label
		fShouldDisplay = false;
	}
	
    public void setValue(String value)
    {
    	// nothing to do
    }
    
    /**
     * Under normal circumstances, this object has an associated string, 
     * which shows as a label. This allows the label to be hidden.
     * 
     * @param shouldDisplay - true to show the label, false for no label.
     */
    public void setShouldDisplayLabel(boolean shouldDisplay)
    {
    	fShouldDisplay = shouldDisplay;
    }
    
	/**
	 * There is no value to check, so every input is accepted.
	 */
	public boolean isInputValid(String input)
	{
        return true;
	}
	
	public String getValidationErrorMessage()
	{
		return null;
	}
	
	protected void createControl(Composite parent)
	{
		// the image
		if (fImage != null) 
		{
			Label image = new Label(parent, SWT.NONE);
			image.setImage(fImage);

			GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1);
            image.setLayoutData(gd);
        	image.setToolTipText(this.formatTooltip(fName));
		}
		
		button = new Button(parent, SWT.PUSH);
		// The GridData span of 2 is applied only when the label is shown. An icon button keeps the
		// default layout next to its image.
		if (fShouldDisplay && fName.length() > 0)
		{
			button.setText(fName);
			
			GridData gd = new GridData(SWT.CENTER, SWT.CENTER, false, false);
			gd.horizontalSpan = 2;

			button.setLayoutData(gd);
		}
		
		// The text is set again unconditionally, so even an icon button shows fName as its text.
		button.setText(fName);
        button.setToolTipText(this.formatTooltip(fName));
        button.addSelectionListener(new SelectionListener()
		{
			// Default selection and normal selection both open the dialog for the currently
			// selected design item.
			public void widgetDefaultSelected(SelectionEvent e)
			{
				DataGridColumnConfigDialog.show(fModel.getMySelectedItem());
			}
			
			public void widgetSelected(SelectionEvent e)
			{
				DataGridColumnConfigDialog.show(fModel.getMySelectedItem());
			}
		});
	}
    public void setEnabled(boolean enabled)
    {
    	// button exists only after createControl. Calling this earlier throws.
    	button.setEnabled(enabled);
    }
    
	public Point computeSize(int wHint, int hHint)
	{
		if(button.isDisposed())
		{
			return new Point(wHint, hHint);
		}
		return button.computeSize(wHint, hHint);
	}
		
	public IProperty newIPropertyFromObject()
	{
		if (fImage != null)
		{
			return new InlineConfigColumnProperty(fId, fName, fImage);
		}
		return new InlineConfigColumnProperty(fId, fName);
	}

	@Override
	protected void initialize(AttributeItem item)
	{
		// nothing to do
	}

	@Override
	protected void reset()
	{
		// nothing to do
	}
	
}
