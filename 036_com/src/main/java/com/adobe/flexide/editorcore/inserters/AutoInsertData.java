package com.adobe.flexide.editorcore.inserters;

/**
 * This is the default implementation for an object used in auto insertion.
 */
public class AutoInsertData implements IAutoInsertData {

    /**
     * fText may be null, which means nothing is inserted.
     */
    private String fText;
    /**
     * -1 means no cursor move. Any negative value makes hasCursorOffset return false.
     */
    private int fCursorPosition = -1;
    /**
     * This is an absolute document offset and may be -1.
     */
    private int fOffset;
    private int fLength;

    /**
     * Creates an <code>AutoInsertData</code> object.
     * @param text     the content to be inserted into the document; may be <code>null</code>
     * @param cursorPosition the *absolute* document offset to which the cursor
     *  should be moved; may be <code>-1</code>
     * @param offset  the offset at which text should begin insertion; may be <code>-1</code>
     * @param length   the number of characters to be replaced in the document
     *  by <code>text</code>
     */
    public AutoInsertData(String text,int cursorPosition,int offset,int length) {
        // Stores the given values without checking them. Negative values are kept as passed.
        fText = text;
        this.fCursorPosition = cursorPosition;
        this.fOffset = offset;
        this.fLength = length;
    }

    /**
     * With the default constructor, the text is null, the cursor is -1 so no cursor move is made,
     * and the offset and length are 0.
     */
    public AutoInsertData() {
    }

    public void setText(String buffer) {
        this.fText = buffer;
    }

    /**
     * The cursor offset is absolute in the document, not relative to the inserted text.
     */
    public void setCursorOffset(int fCursorPosition) {
        this.fCursorPosition = fCursorPosition;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.inserters.IAutoInsertData#getText()
     */
    public String getText() {
        return fText;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.inserters.IAutoInsertData#getCursorOffset()
     */
    public int getCursorOffset() {
        return fCursorPosition;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.inserters.IAutoInsertData#hasCursorOffset()
     */
    public boolean hasCursorOffset() {
        // Only non-negative positions count, so 0 is a valid target.
        if (fCursorPosition >= 0)
            return true;

        return false;
    }

    public void setOffset(int offset) {
        this.fOffset = offset;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.inserters.IAutoInsertData#getOffset()
     */
    public int getOffset() {
        return fOffset;
    }

    public void setReplaceLength(int fLength) {
        this.fLength = fLength;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.editorcore.inserters.IAutoInsertData#getReplaceLength()
     */
    public int getReplaceLength() {
        return fLength;
    }

    /**
     * Offers no adapters at all.
     */
    public Object getAdapter(Class adapter) {
        return null;
    }

    @Override
    public String toString() {
        String retVal = new String();
        retVal += "Offset: " + fOffset + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
        retVal += "Length: " + fLength + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
        retVal += "Cursor: " + fCursorPosition + "\n"; //$NON-NLS-1$ //$NON-NLS-2$
        retVal += "Text: " + fText; //$NON-NLS-1$
        return retVal;
    }
}
