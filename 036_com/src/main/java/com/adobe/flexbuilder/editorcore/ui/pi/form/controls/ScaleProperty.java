package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * Implementation of the <code>InlineScaleProperty</code> that is compatible
 * with the <code>IProperty</code> interface.
 * 
 */
public class ScaleProperty extends InlineScaleProperty
{
	/** Parent composite for all controls. */
	private Composite fComposite;

	/** Layout data for <code>fComposite</code>. */
	private Object fData;

	/**
	 * Creates a new scale property.
	 * 
	 * @param inPropertyID
	 *            ID of this property, for example verticalScrollPolicy.
	 * @param inPropertyName
	 *            Property name to display, for example Vertical Scroll Policy.
	 * @param inMin
	 *            Smallest possible value.
	 * @param inMax
	 *            Largest possible value.
	 * @param inIncrement
	 *            Step size, or value increase with each step.
	 */
	public ScaleProperty(String inPropertyID, String inPropertyName,
			int inMin, int inMax, int inIncrement)
	{
		super(inPropertyID, inPropertyName, inMin, inMax, inIncrement);
	}

	/**
	 * Creates a new scale property.
	 * 
	 * @param propertyID
	 *            ID of this property, for example verticalScrollPolicy.
	 * @param propertyName
	 *            Property name to display, for example Vertical Scroll Policy.
	 * @param image
	 *            Image to display above the scale.
	 * @param min
	 *            Smallest possible value.
	 * @param max
	 *            Largest possible value.
	 * @param increment
	 *            Step size, or value increase with each step.
	 */
	public ScaleProperty(String propertyID, String propertyName, 
			Image image, int min, int max, int increment)
	{
		super(propertyID, propertyName, image, min, max, increment);
	}
	
	public ScaleProperty(String propertyID, String propertyName, 
			String nameTooltip, Image image, int min, int max, int increment)
	{
		// The tooltip is passed to the superclass as the name, and the real display name is then
		// set over it.
		super(propertyID, nameTooltip, image, min, max, increment);
		setName(propertyName);
	}

	@Override
	protected void createControl(Composite inParent)
	{
		// create parent composite
		fComposite = new Composite(inParent, SWT.NONE);
		fComposite.setLayout(FormControlBuilder.createInternalGridLayout(2));

		// create controls
		super.createControl(fComposite);

		// Layout data given before the control existed is applied here, after the child controls
		// are created.
		if(fData != null)
			fComposite.setLayoutData(fData);
	}

	@Override
	public Point computeSize(int inWidthHint, int inHeightHint)
	{
		// A disposed composite reports the hints unchanged instead of throwing. This throws
		// NullPointerException if called before createControl.
		if(fComposite.isDisposed())
			return new Point(inWidthHint, inHeightHint);
		return fComposite.computeSize(inWidthHint, inHeightHint);
	}
	
	/**
	 * Before the control exists the data is only stored; createControl applies it later.
	 */
	public void setLayoutData(Object inData)
	{
		if (fComposite != null)
		{
			fComposite.setLayoutData(inData);
		}
		else
		{
			fData = inData;
		}
	}
	
	public void setData(String key, String inData)
	{
		// Requires createControl to have run first, because fComposite is null until then.
		fComposite.setData(key, inData);
	}
	
	@Override
	public IProperty newIPropertyFromObject()
	{
		ScaleProperty newProperty = null;
		
		// The copy keeps the label setting, but the tooltip and min/max constructor forms are not
		// distinguished here.
		if (fImage != null)
		{
			newProperty = new ScaleProperty(fId, fName, fImage, fMin, fMax, fIncrement);
			newProperty.setShouldDisplayLabel(fShouldDisplayLabel);
			newProperty.setIsDouble(fIsDouble);
			
			return newProperty;
		}
		
		newProperty = new ScaleProperty(fId, fName, fMin, fMax, fIncrement);
		newProperty.setShouldDisplayLabel(fShouldDisplayLabel);
		newProperty.setIsDouble(fIsDouble);
		
		return newProperty;
	}
}
