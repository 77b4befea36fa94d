package com.adobe.flexbuilder.editorcore.editor;

/**
 * The interface implemented by classes that want to listen to 
 * notifications about changes to the magnification at which art 
 * boards are displayed.
 */
public interface IArtBoardMagnificationChangeListener
{
    /**
     * Called when the magnification at which art boards are displayed changes.
     * @param inMagnification The new magnification of the art boards.
     */
    void magnificationChanged(double inMagnification);
}
