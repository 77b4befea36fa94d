/*
 * Holds one CSS token on top of TokenBase and translates its numeric type in two ways: into a
 * CSSTokenKind for codes 1 to 20, and into a "TOKEN_" name for codes 1 to 11. The same token also
 * serves as a leaf adaptable node. Its node name is derived from the type name, and it offers
 * start, end and string attributes.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing.css;

import org.apache.flex.compiler.internal.parsing.TokenBase;
import org.apache.flex.compiler.parsing.ICMToken;
import org.apache.flex.compiler.testing.IAdaptableNode;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;

public class CSSToken extends TokenBase implements ICSSToken, IAdaptableNode
{

    public CSSToken(int asTokenType, int start, int end, int line, int column, CharSequence s)
    {
        super(asTokenType, start, end, line, column, s);
    }

    /**
     * Copy constructor.
     */
    public CSSToken(CSSToken other)
    {
        super(other);
    }

    /**
     * Returns a new token with the same position and text. The receiver keeps its old type.
     */
    public ICMToken changeType(int newType)
    {
        return new CSSToken(newType, getStart(), getEnd(), getLine(), getColumn(), getText());
    }

    @Override
    public String getAdaptableName()
    {
        // For type 2, "TOKEN_LBRACE" becomes "LBRACE" and then "lbrace". A type with no name gives
        // "invalid token", which replaceFirst leaves alone.
        String temp = getTypeString();
        temp = temp.replaceFirst("TOKEN_", "");
        temp = temp.toLowerCase();
        return temp;
    }

    @Override
    public String[] getAdaptableAttributes()
    {
        String[] attributes = { "start", "end", "string" };
        return attributes;
    }

    @Override
    public String getAdaptableAttribute(String name)
    {
        if ("start".equals(name))
            return String.valueOf(getStart());
        else if ("end".equals(name))
            return String.valueOf(getEnd());
        else if ("string".equals(name))
            return getText();
        // Any attribute name other than the three listed gives an empty string, never null.
        return "";
    }

    @Override
    public IAdaptableNode[] getAdaptableChildren()
    {
        // A token has no children and returns null, not an empty array, so callers must check for
        // null.
        return null;
    }

    @Override
    public CSSTokenKind getTokenKind()
    {
        // Codes 12 to 20 have a kind here but no name in getTypeString, so their adaptable name is
        // "invalid token".
        int typeCSS = getType();
        switch(typeCSS)
        {
            case 8:
                return CSSTokenKind.COMMENT;
            case 4:
                return CSSTokenKind.NAME;
            case 1:
                return CSSTokenKind.VALUE;
            case 5:
                return CSSTokenKind.COLON;
            case 6:
                return CSSTokenKind.SEMICOLON;
            case 7:
                return CSSTokenKind.SELECTOR;
            case 2:
                return CSSTokenKind.OPEN_BRACE;
            case 3:
                return CSSTokenKind.CLOSE_BRACE;
            case 12:
                return CSSTokenKind.OPEN_ROUND_BRACE;    
            case 13:
                return CSSTokenKind.CLOSE_ROUND_BRACE;
            case 9:
                return CSSTokenKind.STRING_LITERAL;
            case 10:
                return CSSTokenKind.AT_RULE;
            case 11:
                return CSSTokenKind.AT_VALUE;
            case 14:
                return CSSTokenKind.MEDIA_TYPE;
            case 15:
                return CSSTokenKind.MEDIA_FEATURE_NAME;
            case 16:
                return CSSTokenKind.MEDIA_FEATURE_VALUE;
            case 18:
                return CSSTokenKind.OR;
            case 17:
                return CSSTokenKind.AND;
            case 19:
                return CSSTokenKind.NOT;
            case 20:
                return CSSTokenKind.ONLY;
            default:
                return CSSTokenKind.UNKNOWN;
        }
    }

    public String getTypeString()
    {
        // Names and kinds do not line up word for word: code 2 is named TOKEN_LBRACE but its kind
        // is OPEN_BRACE.
        switch (getType())
        {
            case 8:
                return "TOKEN_COMMENT";
            case 4:
                return "TOKEN_NAME";
            case 1:
                return "TOKEN_VALUE";
            case 5:
                return "TOKEN_COLON";
            case 6:
                return "TOKEN_SEMICOLON";
            case 7:
                return "TOKEN_SELECTOR";
            case 2:
                return "TOKEN_LBRACE";
            case 3:
                return "TOKEN_RBRACE";    
            case 9:
                return "TOKEN_STRING_LITERAL";
            case 10:
                return "TOKEN_AT_RULE";
            case 11:
                return "TOKEN_AT_VALUE";
        }
        return "invalid token";
    }
}
