package com.adobe.flexide.designitems.surface;

import com.adobe.flexbuilder.mxmlmodel.IMXMLModel;

/**
 *  This listener is an opportunity for a tool to participate
 *  in the process of refreshing once the FXG component SWFs
 *  are loaded.
 */
public class IFXGComponentManagerListener
{
    /**
     * The symbols/components of a new swf file are now ready for use.
     * 
     * @param inModel The Design Surface Model
     */
    public void notifyAllSwfsLoaded(IMXMLModel inModel)
    {
    }
}
