package com.adobe.flexbuilder.cssutils.css;

import org.w3c.css.sac.SelectorList;

/**
 * A rule made of a selector list and its declarations.
 */
public class StyleRule extends Rule
{
    private SelectorList selectorList;

    public StyleRule(SelectorList selectors, String path, int lineNumber)
    {
        // The rule's path and line also go to its declaration block.
        super(STYLE_RULE, path, lineNumber);
        selectorList = selectors;
        // Every style rule owns a declaration block from the start, so the field is never null
        // here.
        declaration = new StyleDeclaration(this, path, lineNumber);
    }

    public SelectorList getSelectorList()
    {
        return selectorList;
    }
}
