package com.adobe.flexbuilder.editorcore.editor;

/**
 * Interface implemented by classes wanting to receive notifications about
 * changes to a multi-page editor.
 */
public interface IMultiPageListener
{
    /**
     * Called when a new page is about to be shown. This is called before the
     * pageChanged method.
     * @param multiPageEditor The multi-page editor having its current page changed.
     * @param newPageIndex The index of the page about to be displayed.
     */
    void pageAboutToChange(CodeAndDesignEditor multiPageEditor, int newPageIndex);
    
    /**
     * Called when a new page is visible and ready to receive input.
     * @param multiPageEditor The multi-page editor having its current page changed.
     * @param newPageIndex The index of the page just shown.
     */
    void pageChanged(CodeAndDesignEditor multiPageEditor, int newPageIndex);
    
    /**
     * Called before the editor and all its pages are disposed of.
     * @param multiPageEditor The multi-page editor disposing itself.
     */
    void editorAboutToDispose(CodeAndDesignEditor multiPageEditor);
    
    /**
     * Signals to the clients of this interface that the design view has been ready to use.
     * The design view is ready when the underlying SWF assets have been loaded into the design view DOM.
     * @param multiPageEditor The multi-page editor whose design view is ready.
     */
    void designViewReady(CodeAndDesignEditor multiPageEditor);
}
