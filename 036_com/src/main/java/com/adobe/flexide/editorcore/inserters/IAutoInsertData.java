package com.adobe.flexide.editorcore.inserters;

import org.eclipse.core.runtime.IAdaptable;

/**
 * Describes one text replacement. Both offsets are absolute, and the cursor target is optional.
 */
public interface IAutoInsertData extends IAdaptable {

    /**
     * Content to insert.
     */
    public abstract String getText();

    /**
     * Absolute cursor position after insertion.
     */
    public abstract int getCursorOffset();

    /**
     * True if cursor position exists.
     */
    public abstract boolean hasCursorOffset();

    /**
     * Absolute offset where insertion should take place.
     */
    public abstract int getOffset();

    /**
     * Number of characters up to and including the offset to replaced.
     */
    public abstract int getReplaceLength();

}
