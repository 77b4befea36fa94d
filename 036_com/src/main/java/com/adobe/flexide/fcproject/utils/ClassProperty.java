package com.adobe.flexide.fcproject.utils;

import com.adobe.flexbuilder.mxmlmodel.IMXMLProperty;
import com.adobe.flexbuilder.mxmlmodel.IPropertyHolder;

/**
 * A configurable matcher for a property of a component.
 */
public class ClassProperty
{
    /**
     * The name of the property to match
     */
    public final String propertyName;
    
    /**
     * The class of the parent component to match
     */
    public final String holderClass;
    
    /**
     * Whether to match if the parent component is a subclass of holderClass
     */
    public final boolean inherits;
    
    /**
     * Constructor
     */
    public ClassProperty(String holderClass, String propName, boolean inherits)
    {
        assert holderClass != null;
        assert propName != null;
        
        this.holderClass = holderClass;
        propertyName = propName;
        this.inherits = inherits;
    }

    /**
     * Constructor. Also matches subclasses of the parent component class
     */
    public ClassProperty(String holderClass, String propName)
    {
        this(holderClass, propName, true);
    }
    
    /**
     * @param holder
     * @param prop
     * @return true if prop is named propertyName, and holder has type holderClass
     */
    public boolean matches(IPropertyHolder holder, IMXMLProperty prop)
    {
        // The property name is checked first, so the holder's class is only consulted for
        // properties with the right name.
        if (propertyName.equals(prop.getPropertyName()))
        {
            // With inherits set, subclasses of holderClass match too; otherwise the holder's class
            // must equal holderClass exactly.
            if (inherits)
                return holder.isInstanceOf(holderClass);
            else 
                return holderClass.equals(holder.getAsClass());
        }
        else
            return false;
    }
}
