package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import com.adobe.flexbuilder.editorcore.ui.pi.model.AttributeItem;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;

/**
 * A property using Property's API to manage a model value without
 * a visual control of its own.
 */
public abstract class HeadlessProperty extends Property
{

    /**
     * Ignores the passed value and updates from the current model value.
     * @see com.adobe.flexbuilder.editorcore.ui.pi.form.controls.Property#setValue(java.lang.String)
     */
    public void setValue(String newValue)
    {
        // The argument is ignored; the state always comes from the current model attribute.
        updateFromString( getAttributeItem( getId()).getStringValue());
    }


    /**
     * A null attribute leaves the state unchanged.
     */
    protected void initialize(AttributeItem attribute)
    {
        if (attribute != null)
        {
            updateFromString( attribute.getStringValue());
        }
    }


    /**
     * Assigns the internal state of the headless, does not perfom validation.
     * @param uiValue value for headless property's value.
     */
    protected abstract void updateFromString( String uiValue);    


    /**
     * Set the model.  Allowed to be null. 
     * @param newValue model value
     */
    public void setAttribute( String newValue)
    {
        // A null value is passed through to updateAttribute as is.
        updateAttribute( newValue);
    }

    protected void createControl( Composite parent)
    {
        // headless, no control
    }

    public void setEnabled(boolean enabled) {
    }

    public IProperty newIPropertyFromObject()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Headless properties have no control, so they cannot be measured.
     */
    public Point computeSize(int wHint, int hHint)
    {
        throw new UnsupportedOperationException();
    }

}
