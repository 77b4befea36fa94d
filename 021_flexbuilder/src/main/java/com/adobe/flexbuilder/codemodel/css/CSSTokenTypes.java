/*
 * Integer codes for CSS token types, which the rule-set parser compares and CSSToken.getTypeString
 * turns into names.
 */
package com.adobe.flexbuilder.codemodel.css;

/**
 * Interface defining available token types
 */
public interface CSSTokenTypes
{
    public static final int TOKEN_VALUE = 1; 
    public static final int TOKEN_LBRACE = 2;	    
    public static final int TOKEN_RBRACE = 3;	    
    public static final int TOKEN_NAME = 4;	    
    public static final int TOKEN_COLON = 5;	    
    public static final int TOKEN_SEMICOLON = 6;
    public static final int TOKEN_SELECTOR =7;
    /**
     * getTypeString has no case for this code or the next, so tokens of these types report
     * "invalid token".
     */
    public static final int TOKEN_COMMENT =8;
    public static final int TOKEN_STRING_LITERAL =9;
}
