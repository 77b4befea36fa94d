/*
 * Edits a color attribute through a ColorChooser, optionally preceded by an image and a label. The
 * side value LEFT or RIGHT is passed unchanged to the chooser's constructor. Chooser edits arrive
 * in colorChanged and go to updateAttribute, while isInputValid writes each candidate into the
 * item and keeps the earlier string so reset can restore both model and control.
 * newIPropertyFromObject copies id, name, side, image and label flag but no controls or item.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.controls.ColorChooser;
import com.adobe.flexbuilder.editors.mxml.views.inspector.controls.IColorChangedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class InlineColorProperty extends Property implements IColorChangedListener
{
	protected ColorChooser fChooser;
	
	protected AttributeItem fItem;
    
    /**
     * False by default, so a label is drawn only after setShouldDisplayLabel(true).
     */
    protected boolean fShouldDisplay;
    
	public static final int LEFT = 1;
	public static final int RIGHT = 2;
    
    /**
     * RIGHT unless a constructor with a side argument is used.
     */
    private int fSide = RIGHT;
    
    protected Image fImage;
    
    private String fOldValue;
	
	public InlineColorProperty(String id, String name)
	{
        setId(id);
        setName(name);
        fSide = RIGHT;
    }

    public InlineColorProperty(String id, String name, int side)
    {
        setId(id);
        setName(name);
        fSide = side;
    }
    
    /**
     * The name is kept for the tooltips while the label is turned off.
     */
    public InlineColorProperty(String id, Image image, String name, int side)
    {
        setId(id);
        fImage = image;
        fSide = side;
        fName = name;
        fShouldDisplay = false;
    }
    
    /**
     * Needs createControl to have run first.
     */
    public void setEnabled(boolean isEnabled) {
        fChooser.setEnabled(isEnabled);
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
		if (fItem == null){
            /*do nothing*/
        }
		else {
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
        if (fItem != null) {
            return fItem.getReasonForInvalidity();
        }
        return null;
	}
	
	protected void createControl(Composite parent){
        
        // Attribute Image
        if (fImage != null) {
			Label image = new Label(parent, SWT.NONE);
			image.setImage(fImage);
			
			// set tooltip
            image.setToolTipText(formatTooltip(fName));
		}
        
        // property label
        if (fShouldDisplay && fName != null) {
			// Unlike the check box property, an empty but non-null name still gets a label.
			createPropertyLabel(parent, fName);
		}

		// color chooser
        fChooser = new ColorChooser(parent, fSide);
		
		// add tooltip to color chooser
		fChooser.setToolTipText(formatTooltip(fName));
		// The chooser reports new values through colorChanged.
		fChooser.addColorChangedListener(this);
		
		fChooser.addFocusListener(new FocusListener(){
            public void focusLost(FocusEvent e)
            {
                doFocusLost();
                
            }

            public void focusGained(FocusEvent e)
            {
                doFocusGained();
                
            }
		    
		});
        
	}
	
	public void colorChanged(String newRGB){
		updateAttribute(newRGB);
	}

	public void setValue(String value)
	{
        if (fChooser != null) fChooser.setInitialValue(value);
	}

	public Point computeSize(int wHint, int hHint) {
        if(fChooser.isDisposed()){
            return new Point(wHint, hHint); 
        } else
            return fChooser.computeSize(wHint, hHint);
	}
    
    public void dispose(){
        // Base cleanup runs first; the image reference is then dropped and the chooser disposed if
        // it was created.
        super.dispose();
        fImage = null;
        if (fChooser != null)
            fChooser.dispose();
    }
	
	protected void initialize(AttributeItem item)
	{
		// only initialize with a valid item
        if (item != null) {
            // A null item is ignored, so any earlier item stays in use.
            fItem = item;
            setValue(item.getStringValue());
        }
	}

	/**
	 * The model is restored only with an item, while the control is updated whenever a saved value
	 * exists and the chooser is alive.
	 */
	protected void reset() {
        // reset if we have a valid item
        if (fItem != null) {
            // reset the model
            fItem.setValue(fOldValue);
        }
            
        // only do work on control if it exists
        if (fOldValue != null && !fChooser.isDisposed()) {
            // set new value
            setValue(fOldValue);
        }
                
        // can't reuse old value, so just clobber
        fOldValue = ""; //$NON-NLS-1$
		
	}
	
	public IProperty newIPropertyFromObject()
	{
        InlineColorProperty prop = null;
        if (fImage != null) prop = new InlineColorProperty(fId, fImage, fName, fSide);
		else prop = new InlineColorProperty(fId, fName, fSide);
        // Copied explicitly because the constructors otherwise leave the flag false.
        prop.setShouldDisplayLabel(fShouldDisplay);
        return prop;
	}
}
