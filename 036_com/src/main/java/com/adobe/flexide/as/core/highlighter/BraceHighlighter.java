/*
 * Matches square brackets by giving '[' and ']' and their bracket token kinds to the stack-based
 * token search inherited from AbstractBalencedHighlighter.
 */
package com.adobe.flexide.as.core.highlighter;

import org.apache.flex.compiler.parsing.IASToken;

public class BraceHighlighter extends AbstractBalencedHighlighter
{
    @Override
    protected char getOpenToken()
    {
        return '[';
    }

    @Override
    protected IASToken.ASTokenKind getOpenTokenKind()
    {
        return IASToken.ASTokenKind.BRACKET_OPEN;
    }

    @Override
    protected char getCloseToken()
    {
        return ']';
    }

    @Override
    protected IASToken.ASTokenKind getCloseTokenKind()
    {
        return IASToken.ASTokenKind.BRACKET_CLOSE;
    }
}
