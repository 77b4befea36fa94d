package com.adobe.flexbuilder.mxmlmodel.states;

import com.adobe.flexbuilder.mxmlmodel.IData;

/**
 * Stateful item for object tags
 * @exclude
 */
class StObjectTag
    extends StComponentInstance
    implements IData
{ 
    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------
    
    public StObjectTag() {}
}
