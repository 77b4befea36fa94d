package com.adobe.flexide.editorcore.extensions;

import org.eclipse.ui.IEditorPart;

/**
 * Adapts an editor to other types; callers should check isAdaptable before calling getAdapter.
 */
public interface IEditorAdapter
{
    /**
     * Returns a boolean value as to whether this adapter can be adapted to the specified type.
     */
    public boolean isAdaptable(Class type);

    /**
     * Return an Object adapted to the specified type from the specified editor.
     */
    public Object getAdapter(Class type, IEditorPart editor);
    
}
