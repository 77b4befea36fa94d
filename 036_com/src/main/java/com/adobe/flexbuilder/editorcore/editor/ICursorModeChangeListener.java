package com.adobe.flexbuilder.editorcore.editor;

/**
 * The interface implemented by classes that want to listen to 
 * notifications about changes to the user cursor mode.
 */
public interface ICursorModeChangeListener
{
    /**
     * Called when the user cursor mode changes.
     * @param inMode The new mode.
     */
    void cursorModeChanged(int inMode);
}
