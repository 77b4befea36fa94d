package com.adobe.flexbuilder.editorcore.ui.pi.model;

/**
 * Callbacks from an IPropertiesModel. attributeChanged carries a single attribute, so a listener
 * can refresh just that entry instead of reloading the view.
 */
public interface IPropertiesModelListener
{
    /** The Selection mode has changed it's state */
    public void displayStateChanged(int oldState, int newState);
    
    /** Notification that selection is about to change */
    public void displayComponentAboutToChange();
    
    /** A selection has changed and the view need to be reloaded */
    public void displayComponentChanged();
    
    /** An attribute value changed, just update that one */
    public void attributeChanged(IAttributeHolder inAttribute);
    
}
