package com.adobe.flexbuilder.editorcore.ui.pi.controls;

/**
 * A listener that will notify the listener that the value has changed.
 */
public interface IFileChangedListener
{
    /**
     * Called with the new path text, which can be empty.
     */
    public void fileChanged( String newFile );
}
