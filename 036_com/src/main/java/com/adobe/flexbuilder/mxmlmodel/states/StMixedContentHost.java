/*
 * Stateful wrapper that the factory creates for base IMixedContentHost items. It inherits all
 * behaviour from StMXMLItem and overrides only the short-string label.
 */
package com.adobe.flexbuilder.mxmlmodel.states;

/**
 * Stateful model item for IMixedContentHost
 * @exclude
 */
class StMixedContentHost extends StMXMLItem
{
    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------
    
    public StMixedContentHost() {}

    //--------------------------------------------------------------------------
    //
    //  Methods
    //
    //--------------------------------------------------------------------------

    /**
     * @return String StMixedContentHost
     */
    public String toShortString()
    {
        return "StMixedContentHost";
    }
}
