package com.adobe.flexbuilder.cssutils.css;

import java.util.ArrayList;

/**
 * The rules of a style sheet, in source order.
 */
public class RuleList extends ArrayList<Rule>
{
    private static final long serialVersionUID = 1L;

    public int getLength()
    {
        return size();
    }

    public Rule item(int index)
    {
        // Like get, this throws IndexOutOfBoundsException for an index outside 0 to getLength() -
        // 1.
        return get(index);
    }
}
