package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.CommonToken;
import antlr.Token;

import com.adobe.flexbuilder.project.asn.ASNBridge;

/**
 * Base for raw tokenizers; builds no tokens once Flex Builder has expired.
 */
public abstract class BaseRawTokenizer
{
    /**
     * Column of the current match; used as the start of built tokens.
     */
    public abstract int getColumn();

    /**
     *  False when Flex Builder has expired, which keeps tokens from being
     *  built at all.
     */
    private final boolean fBuild = ! ASNBridge.getDefault().isFlexBuilderExpired();
    
    /**
     *   Builds a token with the given type, text and column.
     */
    protected Token buildToken(int type, String text, int column)
    {
        if (!fBuild)
        {
            // Callers can get null from buildToken here, and that looks the same as end of input
            // to the scanners' loops.
            return null;
        }

        CommonToken result = new CommonToken(type, text);
        result.setColumn(column);

        return result;
    }

    protected Token buildToken(int type)
    {
            return buildToken(type, yytext(), getColumn());
    }
    
    /**
     *  Methods to allow multiple tokens to be collapsed into one.
     */
    protected int fAggregateStart;
    protected StringBuffer fAggregateContents;
    /**
     * Starts collecting text at the current match; buildAggregateToken uses this match's column as
     * the token start.
     */
    protected void startAggregate()
    {
        fAggregateStart = getColumn();
        fAggregateContents = new StringBuffer();
        fAggregateContents.append(yytext());
    }
    protected void continueAggregate()
    {
        fAggregateContents.append(yytext());
    }
    /**
     * Requires an earlier startAggregate; the contents are cleared, so calling it twice without
     * restarting throws NullPointerException.
     */
    protected Token buildAggregateToken(int type)
    {
        String contents = fAggregateContents.toString();
        fAggregateContents = null;
        return buildToken(type, contents, fAggregateStart);
    }
    
    public abstract String yytext();
    /**
     * Current match text followed by the given line in parentheses, for example "foo (12)".
     */
    protected String getContext(int line)
    {
        StringBuffer context = new StringBuffer(String.valueOf(yytext()));
        context.append(" (");
        context.append(line);
        context.append(")");
        return context.toString();
    }
}
