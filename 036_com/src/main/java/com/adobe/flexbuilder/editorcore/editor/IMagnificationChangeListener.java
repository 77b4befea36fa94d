package com.adobe.flexbuilder.editorcore.editor;

/**
 * The interface implemented by classes that want to listen to 
 * notifications about changes to the magnification at which the SWF 
 * is displayed.
 */
public interface IMagnificationChangeListener
{
    /**
     * Called when the magnification at which the SWF is displayed changes.
     */
    void magnificationChanged();
}
