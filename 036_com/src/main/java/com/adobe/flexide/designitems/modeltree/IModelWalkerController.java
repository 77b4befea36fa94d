package com.adobe.flexide.designitems.modeltree;

import com.adobe.flexbuilder.mxmlmodel.IMXMLItem;

/**
 * Interface for an object that controls whether the interpretation of a model
 * should go on.
 */
public interface IModelWalkerController 
{
    /**
     * Returns true if model loading has been canceled.
     */
    public boolean isModelLoadingCancelled();
    
    /**
     * This is called for each child item that is about to be in a model or item property when being interpreted.
     * <p>
     * NOTE: inChildItem may be the model root and attached at the top of a component, 
     * and therefore not have a bounding rectangle.
     */
    public boolean continueModelInterpretation(IMXMLItem inChildItem);
}
