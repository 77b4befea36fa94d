package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.swt.graphics.Image;

/**
 * An <code>IProperty</code> class that is represented by a drop down list
 * containing a fixed set of options.
 * 
 */
public class StaticListProperty extends ComboProperty
{
	/**
	 * Array of String values with which the property is initialized.
	 */
	protected String[] fData;

	/**
	 * Creates a new <code>StaticListProperty</code> with an image.
	 * 
	 * @param inPropertyID
	 *            ID of the property, for example "dataType".
	 * @param inLabel
	 *            Label to display for this property, for example "Data Type".
	 * @param inImage
	 *            Image to display for this property, for example the image for
	 *            the Number data type.
	 * @param inData
	 *            Array of potential values for this property, for example
	 *            Any/Number/String.
	 */
	public StaticListProperty(String inPropertyID, String inLabel, Image inImage,
			String[] inData)
	{
		super(inPropertyID, inLabel, inImage);
		setData(inData);
	}

	/**
	 * Creates a new <code>StaticListProperty</code> using a single line
	 * property.
	 * 
	 * @param inPropertyID
	 *            ID of the property, for example "dataType".
	 * @param inLabel
	 *            Label to display for this property, for example "Data Type".
	 * @param inData
	 *            Array of potential values for this property, for example
	 *            Any/Number/String.
	 */
	public StaticListProperty(String inPropertyID, String inLabel, String[] inData)
	{
		super(inPropertyID, inLabel);
		setData(inData);
	}

	/**
	 * Changes the data that this property represents.
	 * 
	 * @param inData
	 *            New array of values.
	 */
	protected void setData(String[] inData)
	{
		fData = inData;
		// Previous options are dropped so only the new list is accepted. A null array throws
		// NullPointerException.
		fValidOptions.clear();
		for (int i = 0; i < inData.length; i++)
		{
			addValidOption(inData[i]);
		}
	}

	@Override
	public void setValue(String inValue)
	{
		if (hasCombo())
		{
			// The model echoes the value back while a selection is being committed; it is ignored
			// so the user's choice is not overwritten.
			if (comboProxy.isSelectionInProgress())
			{
				return;
			}
			if (inValue == null)
			{
				inValue = ""; //$NON-NLS-1$
			}
			// combobox
			String items[] = getItems();

			for (int i = 0; i < items.length; i++)
			{
				if (items[i].equals(inValue))
				{
					select(i);
					return;
				}
			}
			// value not among the items: show it as text
			{
				// A value that is not one of the items, such as a binding expression, is shown as
				// free text instead of being dropped.
				setText(inValue);
			}

		}
	}

	@Override
	protected void initialize(AttributeItem inAttrItem)
	{
		// A null attribute leaves the combo and fItem as they were.
		if (inAttrItem != null)
		{
			fItem = inAttrItem;
			// The items are rebuilt from fData on every initialize, so a setData call takes effect
			// on the next connect.
			removeAll();

			for (int i = 0; i < fData.length; i++)
			{
				add(fData[i]);
			}

			setValue(inAttrItem.getStringValue());
		}
	}

	@Override
	public IProperty newIPropertyFromObject()
	{
		// The copy is an inline variant, not another StaticListProperty.
		if (fImage != null)
			return new InlineStaticListProperty(fId, fName, fImage, fData);
		return new InlineStaticListProperty(fId, fName, fData);
	}
}
