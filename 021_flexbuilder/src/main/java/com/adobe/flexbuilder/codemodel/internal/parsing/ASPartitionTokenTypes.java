/*
 * Fixes the integer codes for partition tokens, 1 to 5, and hidden tokens, 6 to 16, used by the
 * ActionScript parsing code.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

public interface ASPartitionTokenTypes
{
    //ASPartition Tokens
    public final static int TOKEN_SINGLE_LINE_COMMENT = 1;
    public final static int TOKEN_MULTI_LINE_COMMENT = 2;
    public final static int TOKEN_REGEX = 3;
    public final static int TOKEN_STRING_LITERAL = 4;
    public final static int TOKEN_ASDOC = 5;

    // Hidden tokens
    public final static int HIDDEN_TOKEN_OPERATOR_SIMPLE = 6;
    public final static int HIDDEN_TOKEN_PAREN_OPEN = 7;
    public final static int HIDDEN_TOKEN_COMMA = 8;
    public final static int HIDDEN_TOKEN_DIGIT = 9;
    public final static int HIDDEN_TOKEN_IDENTIFIER = 10;
    public final static int HIDDEN_TOKEN_OPEN_BRACKET = 11;
    public final static int HIDDEN_TOKEN_CLOSE_BRACKET = 12;

    /**
     * The codes continue from 12 so that no two constants in this interface share a value.
     */
    public final static int HIDDEN_TOKEN_PAREN_CLOSE = 13;
    public final static int HIDDEN_TOKEN_SQUARE_CLOSE = 14;
    public final static int HIDDEN_TOKEN_SQUARE_OPEN = 15;
    public final static int HIDDEN_TOKEN_SEMICOLON = 16;
}
