package com.adobe.flexbuilder.ui.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

abstract public class RadioButtonSelectionListener implements SelectionListener
{
	/**
	 * 	Provides a convenience class that will only delegate to selected() when a radio button 
	 *  is actually selected (as opposed to deselected).
	 *  
	 *  subclasses should override selected(SelectionEvent e);
	 */
		
	public void widgetDefaultSelected(SelectionEvent e)
	{
		// Default selection goes through the same radio check, so selected() fires only for a
		// radio button that ends up selected.
		widgetSelected(e);
	}

	public void widgetSelected(SelectionEvent e)
	{
		// if the widget isn't a Button with the SWT.RADIO style, throw an exception
		if(!(e.widget instanceof Button)  || (e.widget.getStyle() & SWT.RADIO) != SWT.RADIO)
		{
			throw new IllegalArgumentException("RadioButtonSelectionListener may only listen " +
												"to radio buttons.");
		}
		else
		{
			Button b = (Button)e.widget;
			// SWT sends a selection event to both the button being deselected and the one being
			// selected; only the latter reaches selected().
			if(b.getSelection()) { selected(e); }
		}
	}
	
	protected void selected(SelectionEvent event) {}
}
