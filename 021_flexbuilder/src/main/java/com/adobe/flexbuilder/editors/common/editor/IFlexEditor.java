package com.adobe.flexbuilder.editors.common.editor;

import com.adobe.flexbuilder.editors.common.document.IFlexDocument;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IEditorPart;

/**
 * This interface is implemented by FlexEditors 
 */
public interface IFlexEditor extends IEditorPart {

	/**
	 * Returns the currently active document - either the code document
	 * or the design document
	 * 
	 * FIXME: try to get rid of this
	 * @return IFlexDocument
	 */
	public IFlexDocument getCurrentActiveDocument();

	/**
	 * Offset in the current document where text would be inserted, usually the caret.
	 */
	public int getInsertionPointOffset();
	
	/**
	 * This method is use to force the code editor to activate 
	 * @param highlight - whether or not to briefly highlight the region in the editor
	 */
	public void selectAndRevealInCodeView (int offset, int length, boolean highlight);
	
    /**
     * Selects and reveals the given region in the code editor.
     * @param offset
     * @param length
     */
    public void selectAndRevealInCodeView (int offset, int length);
    
    /**
     * Preference store for this editor, which need not be the plugin-wide store.
     */
    public IPreferenceStore getEditorPreferenceStore();

}
