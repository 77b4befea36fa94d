package com.adobe.flexbuilder.designmodel;

public interface IStyleBlockPrivate extends IStyleBlock
{
    /**
     * Edits the text of the block, with the delimiter used between lines.
     */
    public void editText(int start, int newLength, String delimiter);

    /**
     * Accesses the StyleBlock from which this
     * {@link IStyleBlock} is derived.
     */
    public StyleBlock getStyleBlock();

    public void changing(DesignModelEvent dme);

    public void changed(DesignModelEvent dme);
    
    /**
     * Records the block's validity together with the message and position of the last parse error.
     */
    public void setValid(boolean valid, String errorMessage, int errorPosition);
}
