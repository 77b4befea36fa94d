package com.adobe.flexide.editorcore.partitioner;

/**
 * This is something that can yield min and max values, either as a contigous or sparse range.
 */
public interface IRange
{
    /**
     * For a sparse range, this is only the lowest bound, not a guarantee that every value is
     * present.
     */
    public int getMin();
    
    public int getMax();
}
