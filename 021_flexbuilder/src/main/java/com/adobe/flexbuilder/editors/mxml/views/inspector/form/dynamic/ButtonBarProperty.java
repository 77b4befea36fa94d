/*
 * Presents one property as a bar of toggle buttons and keeps their pressed state in step with the
 * attribute values in the properties model. Each added button gets a private BasicProperty keyed
 * by the button's value string, and that object does the real model connection and attribute
 * writes. connect builds the bar and sets each button from its attribute; clicked writes the value
 * back. The bar itself reports an empty id and name.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form.dynamic;

import com.adobe.flexbuilder.editors.mxml.ui.controls.AbstractButton;
import com.adobe.flexbuilder.editors.mxml.ui.controls.ButtonBar;
import com.adobe.flexbuilder.editors.mxml.ui.controls.IClickListener;
import com.adobe.flexbuilder.editors.mxml.ui.controls.ToggleButton;
import com.adobe.flexbuilder.editors.mxml.views.inspector.attributes.AttributeItem;
import com.adobe.flexbuilder.editors.mxml.views.inspector.form.FormControlBuilder;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

public class ButtonBarProperty implements IProperty, IClickListener {

	/**
	 * One per toggle button; it knows its button's value and presses that button only when the
	 * attribute holds exactly that value.
	 */
	private class BasicProperty extends Property
	{
		private AttributeItem fItem;
		private String fButton;

		public BasicProperty(String id, String inButtonId)
		{
			setId(id);
			
			fButton = inButtonId;
		}

		// IProperty implementation
		public void setValue(String value)
		{			

			// Any other value, including a different button's value, releases this button.
			if (!value.equals(fButton))
			{
				fBar.setButtonSelected(fButton, false);
			}
			else
			{
				fBar.setButtonSelected(fButton, true);
			}
		}

		public boolean isInputValid(String input)
		{
			return true;
		}

		public String getValidationErrorMessage()
		{
			return fItem.getReasonForInvalidity();
		}

		protected void createControl(Composite parent)
		{
			// Do nothing
		}

		public Point computeSize(int wHint, int hHint)
		{
			return new Point(0,0);
		}

		protected void initialize(AttributeItem item)
		{
			fItem = item;
		}

		public void dispose()
		{
			super.dispose();
		}

		/**
		 * The outer bar reports itself disconnected, so each child reports the opposite to take
		 * part in connection.
		 */
		public boolean isDisconnected()
		{
			// Always false because ButtonBarProperty's isDisconnected always returns true.
			return false; 
		}

		public IProperty newIPropertyFromObject()
		{
			// Copies the property id and button value but not the connected AttributeItem.
			return new BasicProperty(fId, fButton);
		}

		protected void reset()
		{
			// Do nothing
		}
	};

	ButtonBar fBar;
	/**
	 * Maps a button value string to its BasicProperty; adding a second button with the same value
	 * replaces the earlier entry.
	 */
	private HashMap fProperties = new HashMap();
	private int fStyle;
	private int fSpan;

	public ButtonBarProperty(Composite parent, int style, int hSpan)
	{
		fBar = FormControlBuilder.createButtonBar(parent, style, hSpan);
		fBar.addClickListener(this);
		fSpan = hSpan;
		fStyle = style;
	}

	/**
	 * Several buttons may share one propertyId; each is told apart by its value, which also serves
	 * as the button id.
	 */
	public void addToggleButton(String propertyId, String value, Image upImage, Image downImage, String toolTip)
	{
	    fBar.addToggleButton(value, upImage, downImage, Property.formatTooltip(toolTip));
		fProperties.put(value, new BasicProperty(propertyId, value));
	}

	public void addToggleButton(String propertyId, String value, Image upImage, Image downImage, Image disabledImage, String toolTip)
	{
	    fBar.addToggleButton(value, upImage, downImage, disabledImage, Property.formatTooltip(toolTip));
		fProperties.put(value, new BasicProperty(propertyId, value));
	}

	// IProperty implementation
	public String getId()
	{
		return "";
	}

	public void setLayoutData(Object data)
	{
		fBar.setLayoutData(data);
	}

	public void connect(Composite parent, IPropertiesModel model)
	{
		connect(model);
	}

	/**
	 * The bar is created first, then every button is set independently from the model, so the
	 * map's iteration order does not matter.
	 */
	public void connect(IPropertiesModel model)
	{
		fBar.create();
		Iterator it = fProperties.keySet().iterator();
		while(it.hasNext())
		{
			Object next = it.next();
			((BasicProperty)fProperties.get(next)).connect(model);

			String propertyId = ((BasicProperty)fProperties.get(next)).getId();

			AttributeItem attributeByName = model.getAttributeByName(propertyId);

			// A missing attribute releases the button.
			if(attributeByName != null)
			{
				String value = attributeByName.getStringValue();
				if(!AttributeItem.valueIsADataBinding(value))
				{
					// For example, with buttons "left" and "right" and an attribute value of
					// "left", only "left" is pressed.
					if(value != null && value.equals(next))
					{
						fBar.setButtonSelected((String) next, true);
					}
					else
					{
						fBar.setButtonSelected((String) next, false);
					}
				}
				else
				{
					// A data-binding expression cannot match any button, so the button is released
					// and shows the binding text as its tooltip.
					fBar.setButtonToolTip((String) next, value);
					fBar.setButtonSelected((String) next, false);
				}
			}
			else
			{
				fBar.setButtonSelected((String) next, false);
			}
		}
	}

	public void disconnect()
	{
		Iterator iterator = fProperties.keySet().iterator();
		while(iterator.hasNext())
		{
			((Property)fProperties.get(iterator.next())).disconnect();
		}
	}

	public boolean isDisconnected()
	{
		return true;
	}

	/**
	 * Only toggle buttons registered through addToggleButton are handled; any other button id or
	 * button type is ignored.
	 */
	public void clicked(AbstractButton button)
	{
		Object object = fProperties.get(button.getId());
	
		if(object != null)
		{
			if(button instanceof ToggleButton)
			{
				// state 1 means the toggle button is pressed
				if(((ToggleButton)button).getState() == 1)
				{
					((BasicProperty)object).updateAttribute(button.getId());	
				}
				else
				{
					((BasicProperty)object).updateAttribute(null);
				}
			}
		}
	}

	/**
	 * The copy gets a fresh bar on the same parent with the same style and span but no buttons, so
	 * callers must add the toggle buttons again.
	 */
	public IProperty newIPropertyFromObject()
	{
		return new ButtonBarProperty(fBar.getParent(), fStyle, fSpan);
	}

	public void dispose()
	{
		// Disconnect all of our children prior to disposing ourself.
		disconnect();
		fBar.dispose();
	}
	
	public void setEnabled(boolean enabled)
	{
		fBar.setBarEnabled(enabled);
	}

	public String getName()
	{
		return "";
	}
}
