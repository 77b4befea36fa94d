/*
 * Edits a color attribute through a ColorSwatch, optionally preceded by an icon label or a text
 * label. createControl builds the widgets and registers this object with the swatch, so user edits
 * come back through colorChanged and go to the attribute via updateAttribute. initialize binds an
 * AttributeItem and shows its value; isInputValid saves the item's prior value in fOldValue before
 * writing the new one, which lets reset put it back. Most methods dereference fChooser, so they
 * expect createControl to have run first.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexide.editorcore.ui.controls.ColorSwatch;
import com.adobe.flexide.editorcore.ui.controls.IColorChangedListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class InlineColorProperty extends Property
	implements IColorChangedListener
{
	protected ColorSwatch fChooser;
	protected Label fPropertyLabel = null;
	protected Label fIconLabel = null;
	private String fTooltip = null;

    protected AttributeItem fItem;
    /**
     * False only for the icon form; newIPropertyFromObject uses it to pick which constructor to
     * copy with.
     */
    protected boolean fShouldDisplay;
    protected Image fImage;
    /**
     * The item's value before the last isInputValid call; reset writes it back and then sets it to
     * "".
     */
    private String fOldValue;
    
	public InlineColorProperty(String id, String name, String tooltip)
	{
		setId(id);
		setName(name);
		fTooltip = tooltip;
		fShouldDisplay = true;
		
		initColors();
	}

	// icons
	public InlineColorProperty(String id, Image i, String tooltip)
	{
		setId(id);
		fImage = i;
		// for the icons' field labels
		setName(tooltip);
		fTooltip = tooltip;
		fShouldDisplay = false;
		
		initColors();
	}
	
    @Override
    public void setEnabled(boolean enabled)
    {
    	fChooser.setEnabled(enabled);
    	// Calls initColors again, as the constructors do, when either color has been disposed,
    	// before they are used as the label foreground below.
    	if (black.isDisposed() || gray.isDisposed())
    	{
    		initColors();
    	}
    	
    	if (fPropertyLabel != null)
    	{
    		fPropertyLabel.setEnabled(enabled);
    		fPropertyLabel.setForeground(enabled ? black : gray);
    	}
    	if (fIconLabel!=null)
    	{
    		fIconLabel.setEnabled(enabled);
    	}
    }
    
    /**
     * Marks the swatch as being part of a gradient.
     * 
     * @param isGradientPart	true if this is a color for a gradient.
     */
    public void setIsGradientPart(boolean isGradientPart)
    {
    	fChooser.setIsGradientPart(isGradientPart);
    }
    
    /**
     * Sets the width of the color swatch.
     * 
     * @param width	A valid pixel count
     */
    public void setSwatchWidth(int width)
    {
    	fChooser.setWidth(width);
    }
    
	public boolean isInputValid(String input)
	{
		if (fItem != null)	// XXX should not have to do this
		{
            // Saved even when the new input turns out valid, so reset always has the last prior
            // value.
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
		if (fItem != null)
		{
			return fItem.getReasonForInvalidity();
		}
		return null;
	}
	
	protected void createControl(Composite parent)
	{
		if (fImage != null)
		{
			fIconLabel = FormControlBuilder.createIconLabel(parent, fImage, formatTooltip(fTooltip), 1);
		}
		// The icon constructor also sets a name, but fShouldDisplay is false there, so only the
		// icon label is created.
		if (fShouldDisplay && fName != null)
		{
			fPropertyLabel = createPropertyLabel(parent, fName);
		}
        
		Composite swatchContainer = parent;
             
        // On Mac OS X the swatch sits in its own one-column composite with 4-pixel margins;
        // elsewhere it goes straight into parent.
        if (NativeControl.isMacOSX())
        {
            swatchContainer = new Composite(parent, SWT.NONE);
            GridLayout layout = new GridLayout(1, false);
            layout.marginWidth = 4;
            layout.marginHeight = 4;
            swatchContainer.setLayout(layout);
        }
        
		fChooser = new ColorSwatch(swatchContainer);
		fChooser.setToolTipText(formatTooltip(fTooltip));
		fChooser.addColorChangedListener(this);
	}

   	public void colorChanged(String newColor)
   	{
   		// The attribute is updated first; if the swatch reports "" and holds no value, it then
   		// shows getDefaultValue() while the attribute keeps "".
   		updateValue(newColor);
    	if (!fChooser.hasValue())
    	{
        	if (newColor.length() == 0)
        	{
        		// We need to set the defaultValue as the value.
        		fChooser.setStringValue(getDefaultValue());
        	}
        }
   	}
    
    protected void updateValue(String value)
    {
    	updateAttribute(value);
    }
    
    /**
     * Sets the color shown by the swatch.
     * 
     * @param value the color value
     */
    public void setValue(String value)
    {
        if (fChooser != null && !fChooser.isDisposed())
        {
        	// Null or empty shows the default with the frame off, while an explicit value turns
        	// the frame on, so the frame marks a value actually set.
        	if (value == null || value.length() == 0)
        	{
    			// We need to restore the default value
    			fChooser.setStringValue(getDefaultValue());
    			// Also, we want to turn off the frame
    			fChooser.showFrame(false);
        	}
        	else
        	{
	        	fChooser.setStringValue(value); 
	        	// Show the frame for the set value
	        	fChooser.showFrame(true);
        	}
        }
    }
  
    
    public boolean hasValue()
    {
    	return fChooser.hasValue();
    }
    
    public String getValue()
    {
    	return fChooser.getStringValue();
    }
    
   	public Point computeSize(int wHint, int hHint)
	{
		// Once the swatch is disposed, the hints are returned unchanged as the size.
		if (fChooser.isDisposed())
		{
			return new Point(wHint, hHint);
		}
		return fChooser.computeSize(wHint, hHint);
	}
   	
   	public Point computeLabelSize(int wHint, int hHint)
   	{
   		if (fPropertyLabel!=null && !fPropertyLabel.isDisposed())
   		{
   			return fPropertyLabel.computeSize(wHint, hHint);
   		}
   		return new Point(wHint, hHint);
   	}
   	
   	public void dispose()
   	{
   		super.dispose();
   		// fChooser exists only after createControl.
   		if (fChooser != null)
   			fChooser.dispose();
   	}
   	

	protected void initialize(AttributeItem item)
	{
		// A null item is ignored, leaving any earlier binding in fItem.
		if (item != null)
		{
			fItem = item;
			setValue(item.getStringValue());
		}
	}
	
	protected void reset() 
	{
		if (fItem != null)
		{
			fItem.setValue(fOldValue);
		}
		
		// With fOldValue null the item is set to null but the swatch is left alone; a second reset
		// then writes "" to both, since fOldValue was set to "" below.
		if (fOldValue != null)
		{
		    if ( ! fChooser.isDisposed() ) 
		    {
			    fChooser.setStringValue(fOldValue);
		    }
		}
		
		fOldValue = "";
	}
	
	public IProperty newIPropertyFromObject()
	{
		InlineColorProperty prop;
		
		// The icon form passes fName, which its constructor set from the tooltip, so the copy gets
		// the same tooltip.
		if (fShouldDisplay)
		{
			prop = new InlineColorProperty(fId, fName, fTooltip);
		}
		else
		{
			prop = new InlineColorProperty(fId, fImage, fName);
		}
		return prop;
	}
}
