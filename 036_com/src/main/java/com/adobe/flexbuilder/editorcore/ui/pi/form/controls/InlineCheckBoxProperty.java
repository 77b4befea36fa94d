package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wrapper for CheckBox.
 */
public class InlineCheckBoxProperty extends Property
{
	private AttributeItem fItem;
	protected boolean fShouldDisplay = true;
	protected Image fImage;
	private String fOldValue;
	protected Button fCheckBox;
	private Object fCData;
	protected String fToolTip;
	private Label fLeftLabel;
	protected Boolean fIsLabelOnRight = true;
	
	public InlineCheckBoxProperty(String id, String name)
	{
		setId(id);
		setName(name);
		fToolTip = name;
	}
	
	public InlineCheckBoxProperty(String id, String name, String toolTip, Image image)
	{
		setId(id);
		setName(name);
		fImage = image;
		
		// A null tool tip falls back to the property name, so the image label and the check box
		// always get some hover text.
		fToolTip = toolTip != null ? toolTip : name;
		
		// if image - don't show label
		fShouldDisplay = false;
	}
	
    public void setValue(String value)
    {
	    // The widget may be missing before createControl or gone after disposal; both cases are
	    // ignored quietly.
	    if (fCheckBox != null && !fCheckBox.isDisposed())
	    {
    		if (value == null || value.length() == 0)
    		{
    			value = getDefaultValue();
    		}
		    // Boolean.valueOf is true only for "true" in any case, so any other text, including a
		    // default that is not boolean, clears the box.
		    Boolean val = Boolean.valueOf(value);
    		fCheckBox.setSelection(val.booleanValue());
	    }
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
    
	public boolean isInputValid(String input)
	{
		if (fItem != null)	// XXX should not have to do this
		{
		    // The current value is saved before the attribute is overwritten, so reset() can
		    // restore it when the input is rejected.
		    fOldValue = fItem.getStringValue();
			fItem.setValue(input);
			if (fItem.hasValidValue())
			{
				return true;
			}
		}
		
		// The error message will be sent to the error handler by the caller.
		return false;
	}

	public String getValidationErrorMessage()
	{
		// Returns null if no item has been bound through initialize.
		return fItem == null ? null : fItem.getReasonForInvalidity();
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
        	image.setToolTipText(this.formatTooltip(fToolTip));
		}
		
		// Sets the label for the control. There are two kinds of check boxes,
		// with the label on the right or on the left.
		if (!fIsLabelOnRight)
		{
			fLeftLabel = new Label(parent, SWT.NONE);
		}
		
		fCheckBox = new Button(parent, SWT.CHECK);
		if (fShouldDisplay && fName.length() > 0)
		{
			GridData gd = new GridData();
			if (fIsLabelOnRight)
			{
				fCheckBox.setText(fName);
				// With the text on the check box itself, the button spans both grid columns. On
				// the left, the label takes one column and the box the other.
				gd.horizontalSpan = 2;
			}
			else
			{
				fCheckBox.setText("");
				gd.horizontalSpan = 1;
				
				fLeftLabel.setText(fName);
				
				GridData labelData = new GridData();
				labelData.horizontalAlignment = GridData.END;
				fLeftLabel.setLayoutData(labelData);
			}
			
			fCheckBox.setLayoutData(gd);
		}
		
		fCheckBox.addSelectionListener(new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
				// Both selection callbacks push the same "true"/"false" string to the attribute.
				updateAttribute(Boolean.toString(fCheckBox.getSelection()));
			}
			
			public void widgetSelected(SelectionEvent e)
			{
				this.widgetDefaultSelected(e);
			}
		});
		
		fCheckBox.addFocusListener(new FocusListener()
		{
			public void focusLost(FocusEvent e)
			{
				this.toString();
				
				doFocusLost();
			}
			
			public void focusGained(FocusEvent e)
			{
				// A focus rectangle is drawn by hand over the button's bounds. The GC is disposed
				// at once because it holds a native resource.
				GC gc = new GC(fCheckBox);
				gc.drawFocus(0, 0, fCheckBox.getBounds().width, fCheckBox.getBounds().height - 1);
				gc.dispose();
				
				doFocusGained();
			}
		});
		
		fCheckBox.addKeyListener(new KeyListener()
		{
			public void keyReleased(KeyEvent e)
			{
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) 
				{
					// Enter flips the box through setValue, which changes only the widget, then
					// updates the attribute to match.
					setValue(Boolean.toString(!fCheckBox.getSelection()));
					updateAttribute(Boolean.toString(fCheckBox.getSelection()));
				}
			}

			public void keyPressed(KeyEvent e)
			{
			}
		});
		
		// Layout data stored by setLayoutDataOnCheckbox before the control existed is applied
		// here. It overrides the GridData set above and is used only once.
		if (fCData != null)
		{
			fCheckBox.setLayoutData(fCData);
			fCData = null;
		}
		fCheckBox.setToolTipText(this.formatTooltip(fToolTip));
	}
	
	/**
	 * Sets whether this is a control with the label on the left
	 * (false) or the right (true)
	 * 
	 * @param isLabelOnRightSide	false if the label is on the left,
	 * true if on the right.
	 */
	public void setLabelOnRight(boolean isLabelOnRightSide)
	{
		fIsLabelOnRight = isLabelOnRightSide;
	}
	
    public void setLayoutDataOnCheckbox(Object data)
    {
        if (fCheckBox != null)
        {
        	fCheckBox.setLayoutData(data);
        }
        else
        {
        	fCData = data;
        }
    }
    
    public void setEnabled(boolean enabled)
    {
    	fCheckBox.setEnabled(enabled);
    }
    
	protected void reset()
	{
		if (fItem != null)
		{
			fItem.setValue(fOldValue);
			
			// If there is no saved value, the box is cleared rather than set from the default
			// value.
			if (fOldValue != null)
			{
			    if ( ! fCheckBox.isDisposed() ) 
			    {
				    setValue(fOldValue);
			    }
			}
			else
			{
				if ( ! fCheckBox.isDisposed() ) 
				{
					// if null, reset to false
					fCheckBox.setSelection(false);
				}
			}
			// After a reset the saved value becomes "", so a second reset writes "" to the item
			// and shows the default value.
			fOldValue = "";
		}
	}
	
	public Point computeSize(int wHint, int hHint)
	{
		if (fCheckBox.isDisposed())
		{
			return new Point(wHint, hHint);
		}
		return fCheckBox.computeSize(wHint, hHint);
	}
	
	protected void initialize(AttributeItem item)
	{
		fItem = item;
		// fCheckBox is dereferenced, so initialize must run after createControl.
		if (fItem != null && !fCheckBox.isDisposed())
		{
			setValue(item.getStringValue());
		}
	}
	
	public IProperty newIPropertyFromObject()
	{
		InlineCheckBoxProperty prop = null;
		
		if (fImage != null)
		{
			prop = new InlineCheckBoxProperty(fId, fName, fToolTip, fImage);
		}
		else
		{
			prop = new InlineCheckBoxProperty(fId, fName);
		}
		// Only the id, name, tool tip, image and label side are copied. Label visibility and
		// pending layout data are not.
		prop.setLabelOnRight(fIsLabelOnRight);
		return prop;
	}

}
