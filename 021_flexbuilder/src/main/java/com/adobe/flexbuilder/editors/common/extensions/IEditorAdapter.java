package com.adobe.flexbuilder.editors.common.extensions;

import org.eclipse.ui.IEditorPart;

/**
 * Provides a way to supply either editor, IDocument, or other editor related
 * object state to the formatter, reconciler, etc. 
 */
public interface IEditorAdapter {
	
	/**
	 * Returns if this adpater supports the given type or not.
	 * Will be called before calling getAdapter
	 * @param type - the requested type
	 */
	public boolean isAdaptable (Class type);
	
	/**
	 * Gets an given type from this editor
	 * @param type - the requested type
	 * 
	 */
	public Object getAdapter (Class type, IEditorPart part);
}
