package com.adobe.flexbuilder.designmodel;

/**
 * Property with a setter that writes the value directly.
 */
public interface IPropertyPrivate extends IProperty
{
    /**
     * Sets this property's value directly on disk.
     * <p>
     * Note on the current default: deleting properties is a feature to add, and
     * is thus not automatically supported; an attempt to assign an empty value is
     * an error case.
     */
    void setValue(String value) throws ModelEditException;
}
