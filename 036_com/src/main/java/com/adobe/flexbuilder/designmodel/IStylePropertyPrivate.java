package com.adobe.flexbuilder.designmodel;

import com.adobe.flexbuilder.cssutils.css.Descriptor;

/**
 * Wraps a StyleProperty. Setup binds it to the parsed descriptor and the owning rule.
 */
public interface IStylePropertyPrivate extends IStyleProperty
{
    /**
     * Called after the property's raw data has been pulled apart to initialize
     * the property with the data.
     */
    public void setup(Descriptor descriptor, IDesignItem semanticParent, StyleRule sr);

    /**
     * Called when a sub-property has by another property using the ihnerit
     * keyword. The IDesignItem parent needs to be updated to be the new next
     * sibling.
     */
    public void reSetup(IDesignItem semanticParent);

    /**
     * Returns the StyleProperty instance for which this wrapper was created.
     * ONLY USE THIS IF YOU KNOW WHAT YOU'RE DOING.
     */
    public StyleProperty getStyleProperty();

    /**
     * Rebinds the wrapper to a different underlying property object.
     */
    public void setStyleProperty(StyleProperty styleProperty);

    /**
     * Checks the wrapper's internal consistency.
     */
    public boolean sanityCheck();
}
