package com.adobe.flexbuilder.designmodel;

/**
 *  An IProperty is a design item that represents a property that appears as a nested like:
 *   &lt;Button id="b1"&gt;
 *      &lt;myUserDefinedProperty&gt;true&lt;/myUserDefinedProperty&gt;
 *   &lt;/Button&gt;
 *   @exclude
 *
 */
public interface IProperty extends IDesignItem
{

    /* the value, unparsed as a string. */
    String getStringValue();
    /**
     * The parsed value, as opposed to the unparsed string from getStringValue.
     */
    Object getValue();
}
