package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.swt.graphics.Image;

/**
 * Combo box whose entries are a fixed list of strings; values outside the list are still shown as
 * typed text.
 */
public class InlineStaticListProperty extends InlineComboProperty
{
	private String[] fData;

	public InlineStaticListProperty(String id, String toolTip, Image image, String[] data)
	{
		super(id, toolTip, image);
		fData = data;
		// adding data to the valid options so that we can tell whether a value
		// is custom or not
		for (int i = 0; i < data.length; i++)
			this.addValidOption(data[i]);
	}

	public InlineStaticListProperty(String id, String name, String[] data)
	{
		super(id, name);
		fData = data;
		// adding data to the valid options so that we can tell whether a value
		// is custom or not
		for (int i = 0; i < data.length; i++)
			this.addValidOption(data[i]);
	}

	public void setValue(String value)
	{
		if (hasCombo())
		{
			// Null is shown as empty text, unless "" is itself one of the entries, in which case
			// that entry is selected.
			if (value == null)
				value = ""; //$NON-NLS-1$

			String[] items = getItems();
			for (int i = 0; i < items.length; i++)
			{
				if (items[i].equals(value))
				{
					select(i);
					return;
				}
			}

			setText(value);
		}
	}

	protected void initialize(AttributeItem item)
	{
		if (item != null)
		{
			fItem = item;
			// The items are rebuilt from fData each time, so calling initialize more than once
			// never adds duplicate entries.
			removeAll();
			for (int i = 0; i < fData.length; i++)
			{
				add(fData[i]);
			}
			setValue(item.getStringValue());
		}
	}

	public IProperty newIPropertyFromObject()
	{
		if (fImage != null)
		{
			return new InlineStaticListProperty(fId, fName, fImage, fData);
		}
		else
		{
			return new InlineStaticListProperty(fId, fName, fData);
		}
	}
}
