/*
 * Composite that collects radio buttons in a map from button to an optional value and makes them
 * behave as one exclusive group. Each added button gets a listener that clears every other button
 * in the map, then tells the registered change listeners which button and value were picked. This
 * allows buttons to live in nested composites, where SWT would otherwise group them separately.
 * Both the map and the listener list are created lazily.
 */
package com.adobe.flexbuilder.services.webservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class RadioGroup extends Composite 
{
    /** Collection of created radio buttons */
    private HashMap<Button, Object> values;
    /**
     * Stays null until the first addChangeListener call; notifySelect skips notification while it
     * is null.
     */
    private ArrayList<IRadioGroupChangeListener> changeListeners;
    
    public RadioGroup(Composite parent) 
    {
        // Style 0 means the composite gets no extra style bits.
        this(parent, 0);
    }
    
    public RadioGroup(Composite parent, int style) 
    {
        super(parent, style);
    }
    
    public Button addRadioButton()
    {
        return addRadioButton(this, "", null, SWT.RADIO, null);
    }

    public Button addRadioButton(String label)
    {
        return addRadioButton(this, label, null, SWT.RADIO, null);
    }

    public Button addRadioButton(String label, Object value)
    {
        return addRadioButton(this, label, null, SWT.RADIO, value);
    }

    public Button addIconRadioButton(String label, Image icon)
    {
        return addRadioButton(this, label, icon, SWT.RADIO, null);
    }

    public Button addRadioButton(Composite parent, String label)
    {
        return addRadioButton(parent, label, null, SWT.RADIO, null);
    }

    /**
     * Every public overload passes SWT.RADIO, so the style check only matters for callers within
     * this class.
     */
    private Button addRadioButton(final Composite parent, String label, Image icon, int style, Object value)
    {
        if ((style&SWT.RADIO) != SWT.RADIO)
            throw new IllegalArgumentException("Button style must include SWT.RADIO");
            
        // The parent may be a composite other than this group, through the overload taking a
        // parent. The button is still registered in this group's map.
        final Button b = new Button(parent, style);
        b.setText(label);
        
        if (icon != null)
            b.setImage(icon);
            
        RadioButtonSelectionListener listener = new RadioButtonSelectionListener()
        {
            protected void selected(SelectionEvent e)
            {
                // since buttons inside another composite are
                // not in the same radio group as top level buttons,
                // need to deselect every other button
                
                if (values != null)
                {
                    Iterator<Button> it = values.keySet().iterator();
                    while(it.hasNext())
                    {
                        Button b2 = it.next();
                        // b is the button this listener was created for, so only the newly
                        // selected button keeps its selection.
                        if (b2 != b)
                            b2.setSelection(false);
                    }
                }
            
                // Listeners are notified only after the other buttons have been cleared, so
                // getSelectedButton inside a callback finds just this button.
                notifySelect((Button) e.widget);
            }
        };
        
        b.addSelectionListener(listener);
        
        if (values == null)
            values = new HashMap<Button, Object>();
            
        // The value may be null. In that case getSelectedValue returns null just as it does when
        // nothing is selected.
        values.put(b, value);
        return b;
    }

    /**
     * Return value of currently selected button
     * 
     * @return object of selected button, null if no selection.
     */
    public Object getSelectedValue()
    {
        // values is created by the first addRadioButton call, so at least one button must exist
        // before this is called.
        return values.get(getSelectedButton());
    }

    /**
     * Return currently selected radio button.
     */
    public Button getSelectedButton()
    {
        // HashMap order is unspecified, so if several buttons were selected, whichever comes first
        // in iteration is returned.
        Iterator<Button> iter = values.keySet().iterator();
        while(iter.hasNext())
        {
           Button b = iter.next();           
           if (b.getSelection())
               return b;
        }
        
        return null;
    }

    private void notifySelect(Button b)
    {
        if (changeListeners != null)
        {
            Iterator<IRadioGroupChangeListener> iter = changeListeners.iterator();        
            while(iter.hasNext())
            {
                IRadioGroupChangeListener listener = iter.next();
                listener.valueChange(b, values.get(b));
            }
        }
    }

    public void addChangeListener(IRadioGroupChangeListener listener)
    {
        if (changeListeners == null)
            changeListeners = new ArrayList<IRadioGroupChangeListener>();
            
        changeListeners.add(listener);    
    }
    
    public void setEnabled(boolean enabled)
    {
        // Only direct children are changed. Buttons added under another parent composite keep
        // their enabled state.
        Control [] children = getChildren();
        for (int i = 0; i < children.length; i++)
        {
            if (children[i] instanceof Button)
                ((Button) children[i]).setEnabled(enabled);
        }
    }
}
