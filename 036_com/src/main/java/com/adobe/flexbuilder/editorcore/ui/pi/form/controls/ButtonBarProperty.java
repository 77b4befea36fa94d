/*
 * Binds a ButtonBar to model attributes in one of two modes. In radio mode, a single radio
 * property's value is the id of the selected button. In toggle mode, each button maps to its own
 * independent toggle property. The add methods choose the mode, and assertions keep the modes from
 * being mixed. This object receives the bar's clicks and routes each one to the radio property, or
 * to the toggle whose property id matches the button id; that property then writes its new value
 * with updateAttribute.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexide.editorcore.ui.controls.AbstractButton;
import com.adobe.flexide.editorcore.ui.controls.ButtonBar;
import com.adobe.flexide.editorcore.ui.controls.IClickListener;
import com.adobe.flexide.editorcore.ui.controls.ToggleButton;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

public class ButtonBarProperty implements IProperty, IClickListener
{
	protected ButtonBar fBar;

	/**
	 * Headless properties whose widgets live in the shared bar. Enabling, reset and error messages
	 * are unsupported per property, and every input counts as valid.
	 */
	protected abstract class InternalPropertyBase extends HeadlessProperty
	{
		@Override
		public void setEnabled(boolean enabled)
		{
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isInputValid(String input)
		{
			return true;
		}

		@Override
		public String getValidationErrorMessage()
		{
			throw new UnsupportedOperationException();
		}

		@Override
		protected void reset()
		{
			throw new UnsupportedOperationException();
		}
	}

	protected class ToggleProperty extends InternalPropertyBase
	{
		protected String upValue;
		protected String downValue;

		public ToggleProperty(String id, String upValue, String downValue)
		{
			super();
			setId(id);
			this.upValue = upValue;
			this.downValue = downValue;
		}

		@Override
		protected void updateFromString(String value)
		{
			// A data binding cannot map to a button state, so the binding text becomes the tooltip
			// and the button shows as unselected.
			if (!AttributeItem.valueIsADataBinding(value))
			{
				if (value == null || value.length() == 0)
				{
					value = getDefaultValue();
				}
				// The button is selected only when the value equals downValue. For example, with
				// up "a" and down "b", "b" selects it, while "a" or any other value deselects it.
				fBar.setButtonSelected(fId, value.equals(downValue));
			}
			else
			{
				fBar.setButtonToolTip(fId, value);
				fBar.setButtonSelected(fId, false);
			}
		}

		public void buttonClicked()
		{
			// A selected button writes downValue; an unselected one writes upValue.
			String newValue = fBar.getButtonSelected(fId) ? downValue : upValue;
			updateAttribute(newValue);
		}
	}

	protected class RadioProperty extends InternalPropertyBase
	{
		public RadioProperty(String id)
		{
			super();
			setId(id);
		}

		@Override
		public void disconnect()
		{
			fBar.setButtonSelected(fId, false);
			super.disconnect();
		}

		@Override
		protected void updateFromString(String value)
		{
			if (AttributeItem.valueIsADataBinding(value))
			{
				// A binding deselects every button and puts the binding text in each tooltip.
				for (String id : fBar.getButtons())
				{
					fBar.setButtonToolTip(id, value);
					fBar.setButtonSelected(id, false);
				}
				return;
			}

			if (value == null || value.length() == 0)
			{
				value = getDefaultValue();
			}
			// The value is used as a button id, so it must match a value passed to addRadioButton.
			fBar.setButtonSelected(value, true);
		}

		public void buttonClicked(String buttonId)
		{
			// Deselecting the chosen button writes the empty string.
			String newValue = fBar.getButtonSelected(buttonId) ? buttonId : "";
			updateAttribute(newValue);
		}
	}

	/**
	 * Toggle properties keyed by property id, which is also the button id; the map stays empty in
	 * radio mode.
	 */
	protected HashMap<String, ToggleProperty> fProperties = new HashMap<String, ToggleProperty>();
	protected RadioProperty fProperty;

	public ButtonBar getButtonBar()
	{
		return fBar;
	}

	public ButtonBarProperty(Composite parent, int style, int hSpan)
	{
		fBar = FormControlBuilder.createButtonBar(parent, style, hSpan);
		fBar.addClickListener(this);
	}

	public ToggleButton addRadioButton(String propertyId, String value, Image upImage, Image downImage, Image disabledImage,
			String toolTip)
	{
		ToggleButton button = fBar.addToggleButton(value, upImage, downImage, disabledImage, Property.formatTooltip(toolTip));
		// Only the first radio button creates the radio property, so later propertyId arguments
		// are ignored. Each radio button's id is its value.
		if (fProperty == null)
		{
			assert fProperties.size() == 0;
			fProperty = new RadioProperty(propertyId);
		}
		return button;
	}

	public ToggleButton addToggleButton(String propertyId, String upValue, String downValue, Image upImage, Image downImage,
			Image disabledImage, String toolTip)
	{
		ToggleButton button = fBar.addToggleButton(propertyId, upImage, downImage, disabledImage, Property.formatTooltip(toolTip));
		assert fProperty == null;
		// A repeated propertyId replaces the earlier toggle property in the map.
		fProperties.put(propertyId, new ToggleProperty(propertyId, upValue, downValue));

		return button;
	}

	public String getId()
	{
		return "";
	}

	public String getName()
	{
		return "";
	}

	public void setLayoutData(Object data)
	{
		fBar.setLayoutData(data);
	}

	public boolean isFullWidth()
	{
		throw new UnsupportedOperationException();
	}

	public int getFullWidthColumns()
	{
		throw new UnsupportedOperationException();
	}

	public void connect(Composite parent, IPropertiesModel model)
	{
		connect(model);
	}

	public void connect(IPropertiesModel model)
	{
		// The bar is created on every connect, before the inner properties are connected.
		fBar.create();
		if (fProperty == null)
		{
			for (ToggleProperty next : fProperties.values())
			{
				next.connect(model);
			}
		}
		else
		{
			// Disconnecting first also deselects a button through RadioProperty.disconnect, before
			// the property reconnects.
			fProperty.disconnect();
			fProperty.connect(model);
		}
	}

	public void disconnect()
	{
		if (fProperty != null)
		{
			fProperty.disconnect();
		}

		for (Iterator<String> iterator = fProperties.keySet().iterator(); iterator.hasNext();)
		{
			((Property)fProperties.get(iterator.next())).disconnect();
		}
	}

	public boolean isDisconnected()
	{
		return true;
	}

	public void clicked(AbstractButton button)
	{
		// In toggle mode, the button id is the key into fProperties.
		if (fProperty != null)
		{
			fProperty.buttonClicked(button.getId());
		}
		else
		{
			ToggleProperty prop = fProperties.get(button.getId());
			prop.buttonClicked();
		}
	}

	public void doubleClicked(AbstractButton button)
	{
	}

	public IProperty newIPropertyFromObject()
	{
		throw new UnsupportedOperationException();
	}

	public void dispose()
	{
		// Inner properties are disconnected before the bar they update is disposed.
		disconnect();
		fBar.dispose();
	}

	public void setEnabled(boolean enabled)
	{
		fBar.setBarEnabled(enabled);
	}

	public boolean getButtonSelected(String id)
	{
		return fBar.getButtonSelected(id);
	}

	public void addDirectClickListener(IClickListener listener)
	{
		// Registers the listener on the bar directly, outside clicked's routing to properties.
		fBar.addClickListener(listener);
	}
}
