/*
 * Matches parentheses by giving '(' and ')' and the paren token kinds to the stack-based token
 * search inherited from AbstractBalencedHighlighter.
 */
package com.adobe.flexide.as.core.highlighter;

import org.apache.flex.compiler.parsing.IASToken;

public class ParenHighlighter extends AbstractBalencedHighlighter
{
    @Override
    protected char getOpenToken()
    {
        return '(';
    }

    @Override
    protected IASToken.ASTokenKind getOpenTokenKind()
    {
        return IASToken.ASTokenKind.PAREN_OPEN;
    }

    @Override
    protected char getCloseToken()
    {
        return ')';
    }

    @Override
    protected IASToken.ASTokenKind getCloseTokenKind()
    {
        return IASToken.ASTokenKind.PAREN_CLOSE;
    }

}
