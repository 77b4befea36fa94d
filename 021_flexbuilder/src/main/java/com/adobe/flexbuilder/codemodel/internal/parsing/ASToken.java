/*
 * Represents one ActionScript token, whose type, location and text are held by TokenBase, and adds
 * classification on top of it. Each query exists as a static method on a raw type code and as an
 * instance method that passes this token's own type. Callers can therefore classify either a token
 * or a bare code. The rules pair opening and closing brackets, decide which keyword kinds each
 * opener may enclose, flag the kinds that bear on that nesting, and turn a type into a lowercase
 * name.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

public class ASToken extends TokenBase
{
    //======================= construction ====================================

    public ASToken(int type, Location location, String text)
    {
        // Type codes not handled below classify as not open, not close, balancing partner 0, and
        // named _invalid_token_.
        super(type, location, text);
    }

    public ASToken(ASToken other)
    {
        super(other);
    }

    //========================= static utility methods =======================

    static public boolean isBooleanOperator(int tokenType, String text)
    {
        // Only the two raw operator codes are examined; they are compared as numbers rather than
        // through ASTokenTypes names, so they have to be kept in step by hand.
        switch(tokenType)
        {
            // operator token kinds
            case 15 :
            case 18 :
            {
                // The match is exact and case-sensitive, and text must be non-null here because
                // equals is called on it; "&&" or "is" give true, while "+", "=" or "IS" give
                // false.
                if(text.equals("==") ||
                   text.equals("!=") ||
                   text.equals("<") ||
                   text.equals("<=") ||
                   text.equals(">") ||
                   text.equals(">=") ||
                   text.equals("!") ||
                   text.equals("&&") ||
                   text.equals("||") ||
                   text.equals("is"))
                {
                    return true;
                }
                else
                {
                    return false;
                }
            }
            default :
            {
                return false;
            }
        }
    }
    public boolean isBooleanOperator()
    {
        return isBooleanOperator(getTokenType(), getText());
    }

    /**
     * Lists the six opening kinds; component blocks are not among them, so
     * TOKEN_COMPONENT_BLOCK_OPEN gives false.
     */
    static public boolean isOpenToken(int tokenType)
    {
        switch(tokenType)
        {
            case ASTokenTypes.TOKEN_BLOCK_OPEN :
            case ASTokenTypes.TOKEN_FUNCTION_BLOCK_OPEN :
            case ASTokenTypes.TOKEN_CLASS_BLOCK_OPEN :
            case ASTokenTypes.TOKEN_PAREN_OPEN :
            case ASTokenTypes.TOKEN_SQUARE_OPEN :
            case ASTokenTypes.TOKEN_PACKAGE_BLOCK_OPEN :
            {
                return true;
            }
            default :
            {
                return false;
            }
        }
    }
    public boolean isOpenToken()
    {
        return isOpenToken(getTokenType());
    }

    /**
     * Mirrors isOpenToken with the six matching closing kinds, again leaving out component blocks.
     */
    static public boolean isCloseToken(int tokenType)
    {
        switch(tokenType)
        {
            case ASTokenTypes.TOKEN_BLOCK_CLOSE :
            case ASTokenTypes.TOKEN_FUNCTION_BLOCK_CLOSE :
            case ASTokenTypes.TOKEN_CLASS_BLOCK_CLOSE :
            case ASTokenTypes.TOKEN_PAREN_CLOSE :
            case ASTokenTypes.TOKEN_SQUARE_CLOSE :
            case ASTokenTypes.TOKEN_PACKAGE_BLOCK_CLOSE :
            {
                return true;
            }
            default :
            {
                return false;
            }
        }
    }
    public boolean isCloseToken()
    {
        return isCloseToken(getTokenType());
    }

    /**
     * Maps each of the six bracket pairs in both directions, so applying it twice returns the
     * input, for example TOKEN_PAREN_CLOSE gives TOKEN_PAREN_OPEN and back.
     */
    static public int getBalancingToken(int tokenType)
    {
        switch(tokenType)
        {
            case ASTokenTypes.TOKEN_BLOCK_OPEN :
                return ASTokenTypes.TOKEN_BLOCK_CLOSE;
            case ASTokenTypes.TOKEN_BLOCK_CLOSE :
                return ASTokenTypes.TOKEN_BLOCK_OPEN;
            case ASTokenTypes.TOKEN_FUNCTION_BLOCK_OPEN :
                return ASTokenTypes.TOKEN_FUNCTION_BLOCK_CLOSE;
            case ASTokenTypes.TOKEN_FUNCTION_BLOCK_CLOSE :
                return ASTokenTypes.TOKEN_FUNCTION_BLOCK_OPEN;
            case ASTokenTypes.TOKEN_CLASS_BLOCK_OPEN :
                return ASTokenTypes.TOKEN_CLASS_BLOCK_CLOSE;
            case ASTokenTypes.TOKEN_CLASS_BLOCK_CLOSE :
                return ASTokenTypes.TOKEN_CLASS_BLOCK_OPEN;
            case ASTokenTypes.TOKEN_PAREN_OPEN :
                return ASTokenTypes.TOKEN_PAREN_CLOSE;
            case ASTokenTypes.TOKEN_PAREN_CLOSE :
                return ASTokenTypes.TOKEN_PAREN_OPEN;
            case ASTokenTypes.TOKEN_SQUARE_OPEN :
                return ASTokenTypes.TOKEN_SQUARE_CLOSE;
            case ASTokenTypes.TOKEN_SQUARE_CLOSE :
                return ASTokenTypes.TOKEN_SQUARE_OPEN;
            case ASTokenTypes.TOKEN_PACKAGE_BLOCK_OPEN :
                return ASTokenTypes.TOKEN_PACKAGE_BLOCK_CLOSE;
            case ASTokenTypes.TOKEN_PACKAGE_BLOCK_CLOSE :
                return ASTokenTypes.TOKEN_PACKAGE_BLOCK_OPEN;
            // Every other type, including the component block kinds, gives 0, so callers must
            // treat 0 as having no partner.
            default :
                return 0;
        }
    }
    public int getBalancingToken()
    {
        return getBalancingToken(getTokenType());
    }

    /**
     * Flags the plain block braces and the declaration keywords that canContain judges;
     * TOKEN_KEYWORD_ANONYMOUS_FUNCTION is flagged, but no container in canContain refuses it.
     */
    static public boolean canCauseContainmentProblems(int tokenType)
    {
        switch(tokenType)
        {
            case ASTokenTypes.TOKEN_BLOCK_OPEN :
            case ASTokenTypes.TOKEN_BLOCK_CLOSE :
            case ASTokenTypes.TOKEN_KEYWORD_CLASS :
            case ASTokenTypes.TOKEN_KEYWORD_FUNCTION :
            case ASTokenTypes.TOKEN_KEYWORD_INTERFACE :
            case ASTokenTypes.TOKEN_KEYWORD_PACKAGE :
            case ASTokenTypes.TOKEN_KEYWORD_VAR :
            case ASTokenTypes.TOKEN_KEYWORD_ANONYMOUS_FUNCTION :
            {
                return true;
            }
            default :
                return false;
        }
    }
    public boolean canCauseContainmentProblems()
    {
        return canCauseContainmentProblems(getTokenType());
    }

    /**
     * containerType is the opening kind and containedType the kind found inside it. Each opener
     * refuses a fixed set and allows everything else. Any type that is not one of the six openers,
     * including a component block, gives false.
     */
    static public boolean canContain(int containerType, int containedType)
    {
        switch(containerType)
        {
            case ASTokenTypes.TOKEN_BLOCK_OPEN :
            {
                if(containedType == ASTokenTypes.TOKEN_KEYWORD_PACKAGE ||
                        containedType == ASTokenTypes.TOKEN_KEYWORD_CLASS ||
                        containedType == ASTokenTypes.TOKEN_KEYWORD_INTERFACE ||
                        containedType == ASTokenTypes.TOKEN_KEYWORD_FUNCTION)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            // Unlike a plain block or a parenthesis, a function body may hold a named function, so
            // canContain(TOKEN_FUNCTION_BLOCK_OPEN, TOKEN_KEYWORD_FUNCTION) is true.
            case ASTokenTypes.TOKEN_FUNCTION_BLOCK_OPEN :
            {
                if(containedType == ASTokenTypes.TOKEN_KEYWORD_PACKAGE ||
                        containedType == ASTokenTypes.TOKEN_KEYWORD_CLASS ||
                        containedType == ASTokenTypes.TOKEN_KEYWORD_INTERFACE)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            case ASTokenTypes.TOKEN_PACKAGE_BLOCK_OPEN :
            {
                if(containedType == ASTokenTypes.TOKEN_KEYWORD_PACKAGE)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }
            // Like a package body, a class body refuses only a nested package, so class,
            // interface, function and var keywords are all allowed inside it.
            case ASTokenTypes.TOKEN_CLASS_BLOCK_OPEN :
            {
                if(containedType == ASTokenTypes.TOKEN_KEYWORD_PACKAGE)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }

            case ASTokenTypes.TOKEN_PAREN_OPEN :
            {
                if(containedType == ASTokenTypes.TOKEN_KEYWORD_PACKAGE ||
                    containedType == ASTokenTypes.TOKEN_KEYWORD_CLASS ||
                    containedType == ASTokenTypes.TOKEN_KEYWORD_INTERFACE ||
                    containedType == ASTokenTypes.TOKEN_KEYWORD_FUNCTION)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }

            // Square brackets are the strictest opener: besides the declaration keywords they
            // refuse var and plain braces, so canContain(TOKEN_SQUARE_OPEN, TOKEN_KEYWORD_VAR) is
            // false while a parenthesis allows var.
            case ASTokenTypes.TOKEN_SQUARE_OPEN :
            {
                if(containedType == ASTokenTypes.TOKEN_KEYWORD_PACKAGE ||
                    containedType == ASTokenTypes.TOKEN_KEYWORD_CLASS ||
                    containedType == ASTokenTypes.TOKEN_KEYWORD_INTERFACE ||
                    containedType == ASTokenTypes.TOKEN_KEYWORD_FUNCTION ||
                    containedType == ASTokenTypes.TOKEN_KEYWORD_VAR ||
                    containedType == ASTokenTypes.TOKEN_BLOCK_OPEN ||
                    containedType == ASTokenTypes.TOKEN_BLOCK_CLOSE)
                {
                    return false;
                }
                else
                {
                    return true;
                }
            }


            default :
            {
                return false;
            }
        }
    }
    /**
     * This token acts as the container, so call it on the opening token and pass the kind found
     * inside.
     */
    public boolean canContain(int containedType)
    {
        return canContain(getTokenType(), containedType);
    }

    /**
     * Derives a lowercase name from getTypeString; for example TOKEN_KEYWORD_VAR becomes
     * keyword_var, and all three raw operator codes become operator.
     */
    public String getAdaptableName()
    {
        String result = getTypeString();

        // replaceFirst takes a regular expression, and TOKEN_ has no special characters so it
        // matches literally; it must run before toLowerCase because the match is case-sensitive.
        result = result.replaceFirst("TOKEN_", "");
        result = result.toLowerCase();
        // No name returned by getTypeString here contains a parenthesis or space, so these
        // replacements only change names from a subclass that overrides the protected
        // getTypeString.
        result = result.replace('(', '_');
        result = result.replace(')', '_');
        result = result.replace(' ', '_');

        return result;
    }

    /**
     * Maps each known type code to the name of its constant; being protected, it lets subclasses
     * supply names for further codes.
     */
    protected String getTypeString()
    {
        switch(getTokenType())
        {
            case ASTokenTypes.TOKEN_IDENTIFIER :
            {
                return "TOKEN_IDENTIFIER";
            }
            case ASTokenTypes.TOKEN_LITERAL_NUMBER :
            {
                return "TOKEN_LITERAL_NUMBER";
            }
            case ASTokenTypes.TOKEN_LITERAL_STRING :
            {
                return "TOKEN_LITERAL_STRING";
            }
            case ASTokenTypes.TOKEN_LITERAL_BOOLEAN :
            {
                return "TOKEN_LITERAL_BOOLEAN";
            }
            case ASTokenTypes.TOKEN_LITERAL_ARRAY :
            {
                return "TOKEN_LITERAL_ARRAY";
            }
            case ASTokenTypes.TOKEN_LITERAL_OBJECT :
            {
                return "TOKEN_LITERAL_OBJECT";
            }
            case ASTokenTypes.TOKEN_LITERAL_REGEXP :
            {
                return "TOKEN_LITERAL_REGEXP";
            }
            // operator token kinds
            case 15 :
            case 18 :
            case 55 :
            {
                // The raw code 55 also maps to TOKEN_OPERATOR here, although isBooleanOperator
                // only examines 15 and 18.
                return "TOKEN_OPERATOR";
            }
            case ASTokenTypes.TOKEN_OPERATOR_MEMBER_ACCESS :
            {
                return "TOKEN_OPERATOR_MEMBER_ACCESS";
            }
            case ASTokenTypes.TOKEN_OPERATOR_ASSIGNMENT :
            {
                return "TOKEN_OPERATOR_ASSIGNMENT";
            }
            case ASTokenTypes.TOKEN_COMMA :
            {
                return "TOKEN_COMMA";
            }
            case ASTokenTypes.TOKEN_COLON :
            {
                return "TOKEN_COLON";
            }
            case ASTokenTypes.TOKEN_BLOCK_OPEN :
            {
                return "TOKEN_BLOCK_OPEN";
            }
            case ASTokenTypes.TOKEN_BLOCK_CLOSE :
            {
                return "TOKEN_BLOCK_CLOSE";
            }
            case ASTokenTypes.TOKEN_FUNCTION_BLOCK_OPEN :
            {
                return "TOKEN_FUNCTION_BLOCK_OPEN";
            }
            case ASTokenTypes.TOKEN_FUNCTION_BLOCK_CLOSE :
            {
                return "TOKEN_FUNCTION_BLOCK_CLOSE";
            }
            case ASTokenTypes.TOKEN_CLASS_BLOCK_OPEN :
            {
                return "TOKEN_CLASS_BLOCK_OPEN";
            }
            case ASTokenTypes.TOKEN_CLASS_BLOCK_CLOSE :
            {
                return "TOKEN_CLASS_BLOCK_CLOSE";
            }
            case ASTokenTypes.TOKEN_PACKAGE_BLOCK_OPEN :
            {
                return "TOKEN_PACKAGE_BLOCK_OPEN";
            }
            case ASTokenTypes.TOKEN_PACKAGE_BLOCK_CLOSE :
            {
                return "TOKEN_PACKAGE_BLOCK_CLOSE";
            }
            case ASTokenTypes.TOKEN_COMPONENT_BLOCK_OPEN :
            {
                return "TOKEN_COMPONENT_BLOCK_OPEN";
            }
            case ASTokenTypes.TOKEN_COMPONENT_BLOCK_CLOSE :
            {
                return "TOKEN_COMPONENT_BLOCK_CLOSE";
            }
            case ASTokenTypes.TOKEN_PAREN_OPEN :
            {
                return "TOKEN_PAREN_OPEN";
            }
            case ASTokenTypes.TOKEN_PAREN_CLOSE :
            {
                return "TOKEN_PAREN_CLOSE";
            }
            case ASTokenTypes.TOKEN_SQUARE_OPEN :
            {
                return "TOKEN_SQUARE_OPEN";
            }
            case ASTokenTypes.TOKEN_SQUARE_CLOSE :
            {
                return "TOKEN_SQUARE_CLOSE";
            }
            case ASTokenTypes.TOKEN_ATTRIBUTE :
            {
                return "TOKEN_ATTRIBUTE";
            }
            case ASTokenTypes.TOKEN_ELLIPSIS :
            {
                return "TOKEN_ELLIPSIS";
            }
            case ASTokenTypes.TOKEN_BROKEN_ELLIPSIS :
            {
                return "TOKEN_BROKEN_ELLIPSIS";
            }
            case ASTokenTypes.TOKEN_STOP_DIRECTIVE :
            {
                return "TOKEN_STOP_DIRECTIVE";
            }
            case ASTokenTypes.TOKEN_KEYWORD :
            {
                return "TOKEN_KEYWORD";
            }
            case ASTokenTypes.TOKEN_KEYWORD_MODIFIER :
            {
                return "TOKEN_KEYWORD_MODIFIER";
            }
            case ASTokenTypes.TOKEN_KEYWORD_PACKAGE :
            {
                return "TOKEN_KEYWORD_PACKAGE";
            }
            case ASTokenTypes.TOKEN_KEYWORD_INTERFACE :
            {
                return "TOKEN_KEYWORD_INTERFACE";
            }
            case ASTokenTypes.TOKEN_KEYWORD_CLASS :
            {
                return "TOKEN_KEYWORD_CLASS";
            }
            case ASTokenTypes.TOKEN_KEYWORD_FUNCTION :
            {
                return "TOKEN_KEYWORD_FUNCTION";
            }
            case ASTokenTypes.TOKEN_KEYWORD_ANONYMOUS_FUNCTION :
            {
                return "TOKEN_KEYWORD_ANONYMOUS_FUNCTION";
            }
            case ASTokenTypes.TOKEN_KEYWORD_EXTENDS :
            {
                return "TOKEN_KEYWORD_EXTENDS";
            }
            case ASTokenTypes.TOKEN_KEYWORD_IMPLEMENTS :
            {
                return "TOKEN_KEYWORD_IMPLEMENTS";
            }
            case ASTokenTypes.TOKEN_KEYWORD_IMPORT :
            {
                return "TOKEN_KEYWORD_IMPORT";
            }
            case ASTokenTypes.TOKEN_KEYWORD_VAR :
            {
                return "TOKEN_KEYWORD_VAR";
            }
            case ASTokenTypes.TOKEN_KEYWORD_CONST :
            {
                return "TOKEN_KEYWORD_CONST";
            }
            case ASTokenTypes.TOKEN_KEYWORD_GET :
            {
                return "TOKEN_KEYWORD_GET";
            }
            case ASTokenTypes.TOKEN_KEYWORD_SET :
            {
                return "TOKEN_KEYWORD_SET";
            }
            case ASTokenTypes.TOKEN_KEYWORD_NEW :
            {
                return "TOKEN_KEYWORD_NEW";
            }
            case ASTokenTypes.TOKEN_KEYWORD_FOR :
            {
                return "TOKEN_KEYWORD_FOR";
            }
            case ASTokenTypes.TOKEN_KEYWORD_WHILE :
            {
                return "TOKEN_KEYWORD_WHILE";
            }
            case ASTokenTypes.TOKEN_KEYWORD_WITH :
            {
                return "TOKEN_KEYWORD_WITH";
            }
            case ASTokenTypes.TOKEN_KEYWORD_CATCH :
            {
                return "TOKEN_KEYWORD_CATCH";
            }
            case ASTokenTypes.TOKEN_SEMICOLON :
            {
                return "TOKEN_SEMICOLON";
            }
        }

        // Unlisted types fall through to this fixed string, which getAdaptableName leaves
        // unchanged because its lowercase "token" does not match the uppercase prefix.
        return "_invalid_token_";
    }
}
