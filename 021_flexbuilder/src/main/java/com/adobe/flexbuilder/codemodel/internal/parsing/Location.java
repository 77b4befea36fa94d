package com.adobe.flexbuilder.codemodel.internal.parsing;

/**
 * Corresponds directly to a linear span of text.
 */
public class Location
{
    /*
     * Offsets of the start and end of the span.
     */
    private int fStart;
    /**
     * Offsets are exclusive at the end: a span from 5 to 8 covers three characters.
     */
    private int fEnd;

    /**
     * Basic constructor.
     */
    public Location(int start, int end, int lineNumber)
    {
        init(start, end, lineNumber);
    }

    public Location(Location location)
    {
        init(location.getStart(), location.getEnd(), location.getLine());
    }

    protected void init(int start, int end, int line)
    {
        fStart = start;
        fEnd = end;
        // setLine does nothing, so the line number given is dropped.
        setLine(line);
    }

    /**
     * Retrieve first character offset
     */
    public int getStart()
    {
        return fStart;
    }

    /**
     * Retrieve end offset.
     */
    public int getEnd()
    {
        return fEnd;
    }

    /**
     * Line information isn't tracked, so this always returns -1.
     */
    public int getLine()
    {
        return -1;
    }

    protected void setLine(int line)
    {}

    /**
     * "Real" is indicated by a non-0 span.
     * 
     * @return true if start and end differ.
     */
    public boolean isReal()
    {
        // A span with start after end still counts as real.
        if (fStart != fEnd)
        {
            return true;
        }
        return false;
    }

    /**
     * "Bogus" is indicated by an empty span.
     * 
     * @return true if start and end are equal.
     */
    public boolean isBogus()
    {
        if (fStart == fEnd)
        {
            return true;
        }
        return false;
    }

    /**
     * Trims characters from the beginning and the end of the span.
     * 
     * @param truncateStart
     *            How many characters to remove from the beginning.
     * @param truncateEnd
     *            How many characters to remove from the end.
     */
    public void truncate(int truncateStart, int truncateEnd)
    {
        fStart += truncateStart;
        fEnd -= truncateEnd;
    }

    /**
     * Shifts the whole span.
     * 
     * @param increment
     *            How many characters to add to the beginning and end of a
     *            logical span.
     */
    public void adjustOffsets(int increment)
    {
        fStart += increment;
        fEnd += increment;
    }
}
