package com.adobe.flexbuilder.designmodel;

/**
 * Reports the current text selection as text, offset and length.
 */
public interface ISelectionQuery {
    /**
     * @return The selected text
     */
    String getSelectedText();

    /**
     * @return The offset of the beginning of the selection
     */
    int getSelectionOffset();

    /**
     * @return The length of the selection
     */
    int getSelectionLength();
}
