/*
 * Adapts a list to ANTLR's TokenStream: elements come back in list order, then one shared EOF
 * token on every later call.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.Token;
import antlr.TokenStream;

import java.util.Iterator;
import java.util.List;

public class GenericTokenStream implements TokenStream
{
    protected List fTokens;
    protected Iterator fTokenIterator;
    protected Token fEOFToken;
    
    public GenericTokenStream (List tokens)
    {
        super ();
        fTokens = tokens;
        fTokenIterator = tokens.iterator ();
        fEOFToken = new Token (Token.EOF_TYPE);
    }

    public Token nextToken()
    {
        if (fTokenIterator.hasNext ())
        {
            // Each element is cast to Token, so the list must hold only Token objects.
            return (Token)fTokenIterator.next ();
        }
        return fEOFToken;
    }

}
