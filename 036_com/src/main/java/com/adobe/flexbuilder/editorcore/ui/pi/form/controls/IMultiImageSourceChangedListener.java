/*
 * Callbacks for a changed image source, given as one path or as multi-source data.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

public interface IMultiImageSourceChangedListener
{
    void singleSourceChanged(String newSinglePath);

    void multiSourceChanged(MultiImageSourceData mmsData);
}
