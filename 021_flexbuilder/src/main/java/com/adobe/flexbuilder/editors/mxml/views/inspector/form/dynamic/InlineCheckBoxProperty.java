/*
 * Presents a boolean attribute as an SWT check box, optionally preceded by an image and a label.
 * Values travel as strings: setValue parses them with Boolean.valueOf, and selection, default
 * selection and the Enter key report Boolean.toString of the box state to updateAttribute.
 * isInputValid writes the candidate into the item and keeps the earlier string for reset. Layout
 * data given before the box exists is held in fCData and applied when createControl builds it.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;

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

public class InlineCheckBoxProperty extends Property
{
    private AttributeItem fItem;
    /**
     * True by default; the image constructor sets it false so the image stands in for the text
     * label.
     */
    protected boolean fShouldDisplay = true;
    protected Image fImage;
    private String fOldValue;
    protected Button fCheckBox;
    /**
     * Pending layout data for the box, cleared once applied.
     */
    private Object fCData;
    
    public InlineCheckBoxProperty(String id, String name)
	{
        setId(id);
        setName(name);
    }
    
    /**
     * The name still feeds the tooltips even though the label is off.
     */
    public InlineCheckBoxProperty(String id, String name, Image image)
	{
        setId(id);
        fImage = image;
        fName = name;
        fShouldDisplay = false;
    }
    
	//VCL
	public void setValue(String value)
	{
        if (fCheckBox != null && !fCheckBox.isDisposed()){
            // Only "true" in any letter case checks the box; for example "TRUE" checks it, while
            // "yes", "1" or null uncheck it.
            Boolean val = Boolean.valueOf(value);
            fCheckBox.setSelection(val.booleanValue());
        }
	}
	
	/**
	 * Set whether the property should display its label.
	 * 
	 * @param shouldDisplay <code>true</code> if the property 
	 * should display the label.
	 */
	public void setShouldDisplayLabel(boolean shouldDisplay)
	{
		fShouldDisplay = shouldDisplay;
	}

	public boolean isInputValid(String newValue)
	{
		boolean retVal = false;
		
		// Without an item the input is rejected and fOldValue is left unchanged.
		if (fItem != null) {
			fOldValue = fItem.getStringValue(); // need this for reset()
            fItem.setValue(newValue);
            
			if(fItem.hasValidValue()){
                retVal = true;
            }
			else{
                retVal = false;
            }
		}
        return retVal;
    }

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic.Property#getValidationErrorMessage()
	 */
	public String getValidationErrorMessage()
	{
		return fItem == null ? null : fItem.getReasonForInvalidity();
	}
	
	protected void createControl(Composite parent)
	{
        // Attribute Image
        if (fImage != null) {
			// Widgets are added in order, so the parent receives image, label and box in that
			// sequence.
			Label image = new Label(parent, SWT.NONE);
			image.setImage(fImage);
            image.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false, 1, 1)); // center image
            
			// set tooltip
            image.setToolTipText(formatTooltip(fName));
		}
        
        // property label
        if (fShouldDisplay && fName.length() > 0) {
			// Skipped for an empty name, so no blank label takes up a cell.
			createPropertyLabel(parent, fName);
		}

		// check box
        fCheckBox = new Button(parent, SWT.CHECK);
        SelectionListener selectionListener = new SelectionListener()
		{
			public void widgetDefaultSelected(SelectionEvent e)
			{
                // widgetSelected delegates here, so both events report the same "true" or "false"
                // string.
                updateAttribute( Boolean.toString(fCheckBox.getSelection()) );
			}

			public void widgetSelected(SelectionEvent e)
			{
                widgetDefaultSelected(e);
			}
        };
        fCheckBox.addSelectionListener(selectionListener);
        
        fCheckBox.addFocusListener(new FocusListener(){
            public void focusLost(FocusEvent e)
            {
                toString();
                doFocusLost();
            }

            public void focusGained(FocusEvent e)
            {
                // Draws a focus rectangle over the box, one pixel shorter than its height, and
                // disposes the GC at once.
                GC gc = new GC(fCheckBox);
                // Draw 1 pixel focus ring
                gc.drawFocus(0,0, fCheckBox.getBounds().width , fCheckBox.getBounds().height-1);
                gc.dispose();
                
                doFocusGained();
            }
            
        });  
        
        fCheckBox.addKeyListener(new KeyListener(){

            public void keyReleased(KeyEvent e)
            {
                // Enter on either key flips the box through setValue and then reports the new
                // state; a checked box becomes unchecked and "false" is sent.
                if(e.keyCode == SWT.KEYPAD_CR  || e.keyCode == SWT.CR){
                    // Enter toggles the visible check state through setValue, then updates the
                    // attribute to match.
                    setValue(Boolean.toString(!fCheckBox.getSelection()));
                    updateAttribute( Boolean.toString(fCheckBox.getSelection()) );
                }                
            }

            public void keyPressed(KeyEvent e)
            {
                //empty
            }
            
        });
        
        // Applied once and cleared, so later calls go straight to the box through
        // setLayoutDataOnCheckbox.
        if(fCData != null ){
            fCheckBox.setLayoutData(fCData);
            fCData = null;
        }
        
		// add tooltip to check box
		fCheckBox.setToolTipText(formatTooltip(fName));
	}
	
	public void setLayoutDataOnCheckbox(Object layoutData)
	{
	    if(fCheckBox != null)
	        fCheckBox.setLayoutData(layoutData);   
	    else{
	        // Stored until createControl creates the box.
	        fCData = layoutData;
	    }
    }

    protected void reset()
	{
        // reset if we have a valid control
        if (fItem != null) {
		   // Runs only with an item, and writes the saved value back even when it is null.
		   fItem.setValue(fOldValue);
            
            // only do work on control if it exists
            if (fOldValue != null) {
                // set new value
                if(!fCheckBox.isDisposed())
                {
                    setValue(fOldValue);
                }
            } else {
                // With no saved value the box is simply unchecked.
                if(!fCheckBox.isDisposed())
                    fCheckBox.setSelection(false);
                }
                
                // can't reuse old value, so just clobber
                fOldValue = ""; //$NON-NLS-1$
        }

	}
    
    public Point computeSize(int wHint, int hHint) {
        if(fCheckBox.isDisposed()){
            return new Point(wHint, hHint); 
        } 
        else
            return fCheckBox.computeSize(wHint, hHint);
    }

	protected void initialize(AttributeItem item)
	{
        // The item is stored even if null, but the box is only updated when one is given; the box
        // must already exist.
        fItem = item;
		// only initialize the control if we have one
        if(fItem != null && !fCheckBox.isDisposed())  
            setValue(item.getStringValue());
	}
	
	//VCL
	public IProperty newIPropertyFromObject()
	{
	    // The copy keeps id, name and image; its label flag comes from the chosen constructor
	    // rather than from fShouldDisplay.
	    if(fImage !=null)
	    {
	        return new InlineCheckBoxProperty(fId, fName, fImage);
	    }
		return new InlineCheckBoxProperty(fId, fName);
	}
}
