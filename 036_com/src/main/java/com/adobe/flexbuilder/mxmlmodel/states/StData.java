/*
 * Stateful wrapper that the factory creates for base IData items. It adds nothing to StMXMLItem
 * except a fixed short-string label.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IData;

/**
 * Stateful model item for IData
 * @exclude
 */
class StData extends StMXMLItem implements IData
{
    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------
    
    public StData() {}

    //--------------------------------------------------------------------------
    //
    //  Methods
    //
    //--------------------------------------------------------------------------

    /**
     * @return String
     */
    public String toShortString()
    {
        return "StData";
    }
}
