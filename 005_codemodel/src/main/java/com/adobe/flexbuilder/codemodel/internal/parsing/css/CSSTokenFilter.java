/*
 * Accepts from a CSS token stream only tokens of types 4, 9, 1 and 7, rejecting every other type,
 * including comments (type 8).
 */
package com.adobe.flexbuilder.codemodel.internal.parsing.css;

import org.apache.flex.compiler.internal.parsing.ITokenStreamFilter;
import org.apache.flex.compiler.parsing.ICMToken;

public class CSSTokenFilter implements ITokenStreamFilter
{

    public boolean accept(ICMToken token)
    {
        // keep names, string literals, values and selectors
        switch (token.getType())
        {
            case 4:
            case 9:
            case 1:
            case 7:
                return true;
            default:
                return false;
        }

    }

}
