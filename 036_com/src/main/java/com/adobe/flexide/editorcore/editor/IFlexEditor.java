/*
 * Shared contract for Flex editors: the active document, caret offset and selected range,
 * selecting and revealing a range in the code view with or without focus, the editor preference
 * store, refresh of and access to the source viewer, and whether editing is enabled.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IEditorPart;

public interface IFlexEditor extends IEditorPart {

    public IFlexDocument getCurrentActiveDocument();
    public int getInsertionPointOffset();
    public Point getSelectedRange();
    public void selectAndRevealInCodeView(int offset, int length, boolean focus);
    public void selectAndRevealInCodeView(int offset, int length);
    public IPreferenceStore getEditorPreferenceStore();
    public void refreshSourceViewer();
    public boolean enableEditing();
    public ISourceViewer getISourceViewer();
}
