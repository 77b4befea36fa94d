package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.designmodel.IDesignItem;
import com.adobe.flexbuilder.editorcore.ui.pi.PropertiesView;
import com.adobe.flexbuilder.editorcore.ui.pi.controls.ComboListener;
import com.adobe.flexbuilder.editorcore.ui.pi.form.FormControlBuilder;
import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;
import com.adobe.flexbuilder.editorcore.ui.pi.model.EnumAttribute;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * Wrapper for Combo.
 *
 */
public class InlineComboProperty extends Property
{
	protected Combo fCombo;
    protected ComboListener comboProxy;
    protected AttributeItem fItem;

	protected class EventListener extends ComboListener
	{
		public EventListener (Combo combo)
		{
			super(combo);
		}

		public void focusLost(FocusEvent e)
		{
			doFocusLost();
        	super.focusLost(e);
		}
	
		public void focusGained(FocusEvent e)
		{
			doFocusGained();
	        super.focusGained(e);
		}
	
		/**
		 * A selected row maps to its actual value. Free text goes through getText, which also maps
		 * matching visible text back to the actual value.
		 */
		protected void handleChange(String oldValue, String newValue)
		{
	        String value = null;
	        int selectionIndex = getSelectedIndex();
	
	        /*
	         Note: This code attempts to get the actual value corresponding to
	         the value shown to the user. Lists can show values that differ from
	         the actual values, so we keep a copy of the actual values and use
	         the corresponding one.
	          */
	        if (selectionIndex != -1)
	        {
	            value = getActualValue(selectionIndex);
	        }
	        else
	        {
	            value = getText();
	        }
	
        	// Listener notification and the attribute update share one edit batch, so they count
        	// as a single model change. The finally block closes the batch even if a listener
        	// throws.
        	fModel.getDesignModel().beginEditBatch();
	        try
	        {
		        // 1. notify the added listeners
		        valueChanged(oldValue, value);
		        
		        // 2. then update the attribute
		        updateAttribute(value);
	        }
	        finally
	        {
	        	fModel.getDesignModel().endEditBatch();	
	        }
	
			PropertiesView.useFormActions();
		}
	
		protected String getDefaultValue()
		{
			return InlineComboProperty.this.getDefaultValue();
		}
	}

    /**
     * Allows clients to receive an event whenever the value of the combo box changes
     * 
     * @see addListener
     */
    public static interface IComboChangeListener
    {
        /**
         * Called on each change of a combo-box selection.
         * 
         * @param oldValue the old value
         * @param newValue the new value
         * @param designItem the design item that was selected
         */
        public void comboValueChanged(String oldValue, String newValue, IDesignItem designItem);
    }

	protected boolean fShouldDisplay = true;
	protected Image fImage;
	protected Label fLabel;

	protected boolean fEditable = true;
	private Object fCData;
	protected String fOldValue;
	protected String[] fActualValues = null;

   /** 
    * Store the semantic event listeners as they are administered by this control
    */
    private ArrayList<IComboChangeListener> fChangeListeners = new ArrayList<IComboChangeListener>(5);
    
    /**
     * called whenever the selection changes in the combo
     * 
     * @param oldValue
     * @param newValue
     */
    public void valueChanged(String oldValue, String newValue)
    {
       // notify the added listeners
        Iterator<IComboChangeListener> iter = fChangeListeners.iterator();
        // Listeners are called in the order they were added. Adding or removing one during this
        // loop would make the iterator fail.
        while (iter.hasNext())
        {
            IComboChangeListener listener = iter.next();
            listener.comboValueChanged(oldValue, newValue, fModel.getMySelectedItem());
        }
    }
    
    private boolean fEnabled = true;
    
	public InlineComboProperty(String id, String name)
	{
		setId(id);
		setName(name);
	}
	
	// icons
	public InlineComboProperty(String id, String toolTip, Image i)
	{
		setId(id);
		fImage = i;
		// for the icons' field labels
		fName = toolTip;
		fShouldDisplay = false;
	}
	
	public void setIsEditable(boolean editable)
	{
		fEditable = editable;
	}
	
	public void setEnabled(boolean enabled)
	{
		fEnabled = enabled;
		if (fCombo != null)
		{
			fCombo.setEnabled(fEnabled);
		}
	}
	
	/**
	 * This is intentionally a no-op. Combos take their default from the ComboListener through
	 * getDefaultValue.
	 */
	public void setDefaultValue(String value)
	{
	    //do nothing
	}
	
	public boolean isInputValid(String input)
	{
		if (fItem != null)	// XXX should not have to do this
		{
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
	
    /**
     * Under normal circumstances, this object has an associated string, 
     * which shows as a label. This allows the label to be hidden.
     * 
     * @param shouldDisplay - true to show the label, false for no label.
     */
    public void setShouldDisplayLabel(boolean shouldDisplay)
    {
    	fShouldDisplay = shouldDisplay;
    }
    
	public String getValidationErrorMessage()
	{
		return fItem == null ? null : fItem.getReasonForInvalidity();
	}
	
	protected void add(String item)
	{
    	if (!fCombo.isDisposed())
    	{
    		fCombo.add(item);
    	}
	}
	
	/**
	 * Removes all items from the combo without firing a selection.
	 */
	protected void removeAll()
	{
    	if (!fCombo.isDisposed())
    	{
            /*
             * We are suppressing selection here such that clearing the values
             * doesn't fire off a selection event.
             */
        		
			// Flag combo as in transition
    		comboProxy.setSuppressSelection(true);
    		fCombo.removeAll();
    			// Combo is stable again
    		comboProxy.setSuppressSelection(false);
    	}
	}
	
	protected boolean hasCombo()
	{
		if (fCombo != null && !fCombo.isDisposed())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * Store a custom value in the custom text control
	 * 
	 * It will be returned as the value of the control.
	 * 
	 * @param text	The text to store
	 */
	protected void setText(String text)
	{
    	if (text != null && !fCombo.isDisposed())
    	{
    		comboProxy.setValue(text);
    	}
	}
	
	protected String getText()
	{
		if (!fCombo.isDisposed() && fActualValues != null)
		{
			String[] visibleValues = fCombo.getItems();
			String selectedValue = comboProxy.getValue();
			// Visible and actual values are matched by position only when both arrays have the
			// same length. Otherwise the raw text is returned.
			if (selectedValue != null && visibleValues != null && fActualValues.length == visibleValues.length)
			{
				for (int i=0; i<visibleValues.length; i++)
				{
					if (visibleValues[i].equals(selectedValue))
					{
						return fActualValues[i];
					}
				}
			}
		}
		return fCombo.isDisposed() ? "" : comboProxy.getValue();
	}
	
	protected void createControl(Composite parent)
	{
		if (fImage != null)
		{
			FormControlBuilder.createIconLabel(parent, fImage, formatTooltip(fName), 1);
		}
		if (fShouldDisplay && fName.length() > 0)
		{
			fLabel = createPropertyLabel(parent, fName);
		}
		
		Composite comboParent = getComboComposite(parent);
		
        if (!fEditable)
        {
            // A combo that is not editable is read-only, so only listed items can be chosen.
            fCombo = new Combo(comboParent, SWT.READ_ONLY | SWT.DROP_DOWN | SWT.BORDER);
        }
        else
        {
            fCombo = new Combo (comboParent, SWT.DROP_DOWN | SWT.BORDER);
        }
        
        // This is called before createComboProxy, so subclasses must finish customizing the combo
        // before the listener attaches.
        createCustomValueControls(comboParent);
        
        fCombo.setData("name", fId);
        NativeControl.setSmallControlSize(fCombo);
        
		if (fCData != null)
		{
			fCombo.setLayoutData(fCData);
			fCData = null;
		}
        
        fCombo.setToolTipText(formatTooltip(fName));
        fCombo.setEnabled(fEnabled);
        // comboProxy exists only from here on. Methods such as removeAll and setText must not run
        // before createControl.
        comboProxy = createComboProxy(fCombo);
	}
	
	protected EventListener createComboProxy(Combo combo)
	{
		return new EventListener(combo);
	}

	/**
	 * Get the composite that is the parent of the combo itself.
	 * The returned Composite can be used as the parent of the 
	 * controls created by createCustomValueControls().
	 * 
	 * @param parent the parent composite that will have been passed to the Property 
	 * during its creation.
	 * @return the parent composite, or a new Composite if additional level of 
	 * nesting is needed in the UI
	 */
	protected Composite getComboComposite(Composite parent)
	{
		// In the most common case, the Combo control is immediately
		// nested under the parent
		return parent;
	}
	
	/**
	 * Allow subclasses additional customizations on the Combo instance 
	 * appropriate to their requirements. This should be called during 
	 * control creation, and after the Combo instance was created.
	 * 
	 * Note that before createComboProxy() gets invoked later on, you should
	 * be finished customizing the Combo.
	 * 
	 * @param parent	The Composite where the Combo is nested
	 */
	protected void createCustomValueControls(Composite parent)
	{
	}
	
	public void addOption(String option)
	{
		add(option);
	}
	
    public void setValue(String value)
    {
        if (fCombo != null && !fCombo.isDisposed() )
        {
            // This skips setValue while the user's own selection is being handled, so the model
            // echo does not overwrite it.
            if (comboProxy.isSelectionInProgress())
            {
                return;
            }
            // Matching uses actual values when they are known. The index then selects the matching
            // visible item, which assumes both lists line up.
            String[] items = fActualValues == null ? getItems() : fActualValues;
            int i;
            for (i=0; i<items.length; i++)
            {
                // A null entry with a non-null value throws here, because equals is called on the
                // null entry.
                if (items[i] == null && value == null || items[i].equals(value))
                {
                    select(i);
                    return;
                }
            }
            // We didn't find the value in the list, set the text
            setText(value);
        }
    }

    /**
     * Sets the number of items visible in the drop-down list.
     */
    public void setVisibleItemCount(int count)
    {
    	if (fCombo!=null)
    	{
    		fCombo.setVisibleItemCount(count);
    	}
    }
    
    protected void select(int item)
    {
	    if (!fCombo.isDisposed())
	    {
	    	comboProxy.setValue(fCombo.getItem(item));
	    }
    }
    
    /**
     * Both branches return false, so focus is never returned while updating.
     */
    protected boolean shouldReturnFocusWhenUpdating()
    {
	    if (NativeControl.isWin32())
	    {
	    	// XXX if set to true, this inadvertently jumps the user back to the focused item
	    	return false;
	    }
	    return false;
    }
    
	public Point computeSize(int wHint, int hHint)
	{
		return fCombo.isDisposed() ? new Point(wHint, hHint) : fCombo.computeSize(wHint, hHint);
	}
	
	public void dispose()
	{
		super.dispose();
		fCombo.dispose();
	}
	
	protected String[] getItems()
	{
		return fCombo.isDisposed() ? new String[]{} : fCombo.getItems();
	}
	
	protected String getItem(int index)
	{
		return fCombo.isDisposed() ? "" : fCombo.getItem(index);
	}
	
	protected String getActualValue(int index)
	{
		if (fActualValues != null)
		{
			return fActualValues[index];
		}
		return getItem(index);
	}

	protected int getSelectedIndex()
	{
		return fCombo.isDisposed() ? -1 : fCombo.getSelectionIndex();
	}
	
	protected void initialize(AttributeItem item)
	{
		 // The old options are cleared before the enumerations are reloaded, so repeated
		 // initialize calls do not duplicate entries.
		 removeAll();
		fActualValues = null;
		if (item != null)
		{
			if (item instanceof EnumAttribute)
			{
				String[] enumerations = ((EnumAttribute)item).getEnumerations();
				for (int i = 0; i<enumerations.length; i++)
				{
					add(enumerations[i]);
				}
				// The actual values are kept only for an EnumAttribute; they are cleared above
				// for other item types.
				fActualValues = ((EnumAttribute)item).getActualValues();
			}
	        String stringValue = item.getStringValue();

	        if (stringValue != null)
	        {
	        	setValue(stringValue);
	        }
	        else
	        {
	            // A null value is shown as the empty string.
	            setValue(""); //$NON-NLS-1$
	        }
			fItem = item;
		}
	}
	
    public void setLayoutDataOnCombo(Object data)
    {
        if (fCombo != null)
        {
        	fCombo.setLayoutData(data);
        }
        else
        {
        	fCData = data;
        }
    }
	
	protected void reset()
	{
		// fItem is not null-checked here, unlike in the check-box and color versions.
		fItem.setValue(fOldValue);
		if ( fOldValue != null && !fCombo.isDisposed() )
	    {
    		setText(fOldValue);
	    }
		fOldValue = "";
	}
	
	public IProperty newIPropertyFromObject()
	{
		// The copy keeps only the id, name and image. The editable flag, listeners and actual
		// values are not carried over.
		if (fImage != null)
		{
			return new InlineComboProperty(fId, fName, fImage);
		}
		return new InlineComboProperty(fId, fName);
	}
    
    public void addListener(InlineComboProperty.IComboChangeListener listener)
    {
        fChangeListeners.add(listener);
    }
    
    public void removeListener(InlineComboProperty.IComboChangeListener listener)
    {
        fChangeListeners.remove(listener);
    }
}
