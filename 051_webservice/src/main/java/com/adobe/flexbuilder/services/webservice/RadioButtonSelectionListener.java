/*
 * Base selection listener that passes only selection-on events from radio buttons to the subclass
 * hook. Default selection is treated like a normal selection. Any other widget is rejected with an
 * IllegalArgumentException.
 */
package com.adobe.flexbuilder.services.webservice;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

public abstract class RadioButtonSelectionListener implements SelectionListener 
{
    public void widgetDefaultSelected(SelectionEvent e) 
    {
        widgetSelected(e);
        
    }

    public void widgetSelected(SelectionEvent e) 
    {
        if (e.widget instanceof Button && (e.widget.getStyle()&SWT.RADIO) == SWT.RADIO)
        {
            Button b = (Button) e.widget;
            // Radio buttons also fire a selection event when they are turned off, and this check
            // drops those events.
            if (b.getSelection())
                selected(e);
        }
        else
            throw new IllegalArgumentException("RadioButtonSelectionListener may only listen to radio buttons.");
    }
    
    protected abstract void selected(SelectionEvent e);

}
