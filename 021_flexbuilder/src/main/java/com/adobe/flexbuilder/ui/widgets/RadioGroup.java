package com.adobe.flexbuilder.ui.widgets;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RadioGroup extends Composite
{
	/**
	 * 	RadioGroup is a convenience class that wraps a composite and lets you easily pair up radio buttons
	 * 	with values.
	 */
	
	private HashMap values;
	private ArrayList changeListeners;
	
	public RadioGroup(Composite parent)
	{
		this(parent, SWT.NONE);
	}
	
	public RadioGroup(Composite parent, int style)
	{
		super(parent, style);
	}
	
	public Button addRadioButton()
	{
		return addRadioButton("", SWT.RADIO, null );
	}
	
	public Button addRadioButton(String label)
	{
		return addRadioButton(label, SWT.RADIO, null );
	}
	
	public Button addRadioButton(String label, Object value)
	{
		return addRadioButton(label, SWT.RADIO, value );
	}
	
	/**
	 * 	Create a new radio button with the given style. This will throw an exception if the style
	 * 	doesn't include SWT.RADIO.
	 */
	public Button addRadioButton(String label, int style, Object value)
	{
		if((style & SWT.RADIO) != SWT.RADIO)
		{
			throw new IllegalArgumentException("Button style must include SWT.RADIO");
		}
		Button b = new Button(this, style);
		b.setText(label);
		RadioButtonSelectionListener listener = new RadioButtonSelectionListener()
		{
			protected void selected(SelectionEvent e) { notifySelect((Button)e.widget); }
		};
		b.addSelectionListener(listener);
		// The map is created lazily, so getSelectedValue() and getSelectedButton() throw
		// NullPointerException until a button has been added.
		if(this.values == null)
		{
			this.values = new HashMap();
		}
		// Keys are the buttons themselves; a null value is allowed and is what getSelectedValue()
		// returns for such a button.
		this.values.put(b, value);
		
		return b;
	}
	
	
	/**
	 * 	Returns the value of the currently-selected button.
	 */
	public Object getSelectedValue()
	{
		return this.values.get(getSelectedButton());
	}
	
	/**
	 * 	Returns the currently-selected button.
	 */
	public Button getSelectedButton()
	{
		// HashMap order is unspecified, so if several buttons report selected (for example with
		// SWT.NO_RADIO_GROUP) which one is returned is not fixed.
		Iterator iter = this.values.keySet().iterator(); 
		while(iter.hasNext())
		{
			Button b = (Button)iter.next();
			if(b.getSelection())
			{
				return b;
			}
		}
		
		// No button is selected, and getSelectedValue() then looks up a null key and returns null.
		return null;
	}

	/**
	 * 	Called when a radio button contained in this RadioGroup is selected.
	 */
	private void notifySelect(Button b)
	{
		if(this.changeListeners != null) 
		{
			Iterator iter = this.changeListeners.iterator();
			while(iter.hasNext())
			{
				IRadioGroupChangeListener listener = (IRadioGroupChangeListener)iter.next();
				// Listeners run in the order they were added, with the value registered for the
				// button.
				listener.valueChange(b, this.values.get(b));
			}
		}
	}
	
	/**
	 * 	Add a RadioGroupChangeListener to listen to changes in button selection.
	 */
	public void addChangeListener(IRadioGroupChangeListener listener)
	{
		if(this.changeListeners == null)
		{
			this.changeListeners = new ArrayList();
		}
		this.changeListeners.add(listener);
	}
	
	
	/**
	 * 	Enable or disable all the radiobuttons contained in this RadioGroup.
	 */
	public void setEnabled(boolean enabled)
	{
		Control[] children = getChildren();
		// Only Button children are changed; the composite's own enabled state is left as it is.
		for(int i=0; i<children.length; i++)
		{
			if(children[i] instanceof Button)
			{
				((Button)children[i]).setEnabled(enabled);
			}
		}
	}

	/**
	 * 	Create a new radio button showing an icon beside its label.
	 */
	public Button addIconRadioButton(String label, org.eclipse.swt.graphics.Image icon)
	{
		Button b = addRadioButton(label, SWT.RADIO, null);
		if(icon != null)
		{
			b.setImage(icon);
		}
		return b;
	}
}
