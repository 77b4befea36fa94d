package com.adobe.flexbuilder.editors.mxml;

/**
 * Listener for changes to an MXML editor.
 */
public interface IMXMLEditorListener
{
    /**
     * Called when the specified MXML editor switches to a new page (design->code
     * or vice-versa).
     */
    public void pageChanged(MXMLEditor editor);
}
