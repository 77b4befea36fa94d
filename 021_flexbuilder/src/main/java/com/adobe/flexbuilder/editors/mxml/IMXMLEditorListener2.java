package com.adobe.flexbuilder.editors.mxml;

/**
 * Listener for changes to an MXML editor. Instances of this interface receive
 * additional callbacks besides {@link #pageChanged(MXMLEditor)}.
 */
public interface IMXMLEditorListener2 extends IMXMLEditorListener
{
    /**
     * Called just before the specified MXML editor switches to a new page
     * (design->code or vice-versa).
     */
    public void pageAboutToChange(MXMLEditor editor, int newPageIndex);
}
