/*
 * Integer codes for each kind of ActionScript token. The token fixer compares token types against
 * these constants with == and in switch cases, so every value must stay distinct.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

/**
 * Token Types.
 *
 */
public interface ASTokenTypes
{
    int EOF                            = 1;
    int NULL_TREE_LOOKAHEAD            = 3;

    int HIDDEN_TOKEN_OFFSET_DIRECTIVE  = 4;
    int HIDDEN_TOKEN_BRACE_OPEN        = 5;
    int HIDDEN_TOKEN_BRACE_CLOSE       = 6;
    int HIDDEN_TOKEN_COMMENT           = 7;
    /**
     * An include directive. resolveIncludes replaces it with copies of the included file's tokens,
     * all placed at the directive's end offset, and drops any semicolons that directly follow it.
     */
    int HIDDEN_TOKEN_INCLUDE           = 8;
    
    int TOKEN_IDENTIFIER                 = 9;
    int TOKEN_LITERAL_NUMBER             = 10;
    int TOKEN_LITERAL_STRING             = 11;
    int TOKEN_LITERAL_BOOLEAN            = 12;
    int TOKEN_LITERAL_ARRAY              = 13;
    /**
     * Also assigned to the pair "void" "0", which doQuickFixes merges into one token.
     */
    int TOKEN_LITERAL_OBJECT             = 14;
    /**
     * Its text tells operators apart; only "as" and "is" cause a placeholder identifier to be
     * inserted after it.
     */
    int TOKEN_OPERATOR_SIMPLE            = 15;
    int TOKEN_OPERATOR_MEMBER_ACCESS     = 16;
    int TOKEN_OPERATOR_ASSIGNMENT        = 17;
    int TOKEN_OPERATOR_COMPLEX           = 18;
    int TOKEN_COMMA                      = 19;
    int TOKEN_COLON                      = 20;
    int TOKEN_BLOCK_OPEN                 = 21;
    int TOKEN_BLOCK_CLOSE                = 22;
    /**
     * When preloading, removeFunctionContents keeps each outermost open/close pair and drops the
     * tokens between them. Nested opens raise the depth count, so the pair that brings it back to
     * zero closes the body.
     */
    int TOKEN_FUNCTION_BLOCK_OPEN        = 23;
    int TOKEN_FUNCTION_BLOCK_CLOSE       = 24;
    int TOKEN_CLASS_BLOCK_OPEN           = 25;
    int TOKEN_CLASS_BLOCK_CLOSE          = 26;
    int TOKEN_PACKAGE_BLOCK_OPEN         = 27;
    int TOKEN_PACKAGE_BLOCK_CLOSE        = 28;
    int TOKEN_PAREN_OPEN                 = 29;
    int TOKEN_PAREN_CLOSE                = 30;
    int TOKEN_SQUARE_OPEN                = 31;
    int TOKEN_SQUARE_CLOSE               = 32;
    int TOKEN_KEYWORD                    = 33;
    int TOKEN_KEYWORD_CATCH              = 34;
    int TOKEN_KEYWORD_CLASS              = 35;
    int TOKEN_KEYWORD_CONST              = 36;
    int TOKEN_KEYWORD_EXTENDS            = 37;
    int TOKEN_KEYWORD_FOR                = 38;
    int TOKEN_KEYWORD_FUNCTION           = 39;
    int TOKEN_KEYWORD_GET                = 40;
    int TOKEN_KEYWORD_IMPLEMENTS         = 41;
    int TOKEN_KEYWORD_IMPORT             = 42;
    int TOKEN_KEYWORD_INTERFACE          = 43;
    int TOKEN_KEYWORD_MODIFIER           = 44 ;
    int TOKEN_KEYWORD_NEW                = 45;
    int TOKEN_KEYWORD_PACKAGE            = 46;
    int TOKEN_KEYWORD_SET                = 47;
    int TOKEN_KEYWORD_VAR                = 48;
    int TOKEN_KEYWORD_WHILE              = 49;
    int TOKEN_SEMICOLON                  = 50;
    /**
     * Built by mergeAttributeTokens from a bracketed group such as [Bindable] that comes before
     * var, function, class or interface, possibly after modifiers.
     */
    int TOKEN_ATTRIBUTE                  = 51;
    int TOKEN_ELLIPSIS                   = 52;
    int TOKEN_BROKEN_ELLIPSIS            = 53;
    int TOKEN_STOP_DIRECTIVE             = 54;
    int TOKEN_OPERATOR_STAR              = 55;
    int TOKEN_KEYWORD_WITH               = 56;
    int TOKEN_LITERAL_REGEXP             = 57;
    int TOKEN_COMPONENT_BLOCK_OPEN       = 58; 
    int TOKEN_COMPONENT_BLOCK_CLOSE      = 59; 

    /**
     * Assigned by doQuickFixes when "function" is followed by "(" or ends the list. No placeholder
     * name is then inserted after it.
     */
    int TOKEN_KEYWORD_ANONYMOUS_FUNCTION = 60;
}
