/*
 * Lexes CSS text with RawCSSTokenizer into CSSToken objects of raw types 1 to 7, with every
 * location shifted by a caller-given amount. No fake characters are added. A lexer Exception is
 * rethrown wrapped in a RuntimeException, and an Error is rethrown as is.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.Token;

import com.adobe.flexbuilder.codemodel.css.CSSToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CSSTokenizer
{
    /**
     * Cleared at the start of each parseTokens call and returned directly, so an earlier result is
     * overwritten.
     */
    protected ArrayList fTokenList = new ArrayList();
	
    public CSSTokenizer()
	{
		super();
	}

	/**
	 * Reads tokens until the lexer returns null; the first failure ends the call by throwing.
	 */
	public List parseTokens(Reader textToParse, int offsetAdjustment)
	{
        fTokenList.clear();
        
        RawCSSTokenizer lexer = new RawCSSTokenizer(textToParse);
        boolean gotException = false;
        Token activeToken = null;
	
        while (true)
        {
            gotException = true;
            while (gotException)
            {
                try
                {
                    activeToken = lexer.nextToken();
                    gotException = false;
                }
				catch (Exception e)
				{
					// pass tokenizer failures on to the caller
					throw new RuntimeException(e);
				}
				catch (Error e)
				{
					// the same for Errors
					throw e;
				}
            }

            // no more tokens
            if (activeToken == null)
            {
                return fTokenList;
            }

            String textValue = activeToken.getText();

            // build a Location to track the token, shifted by the given
            // adjustment
                Location currentLocation = null;

                // A token at column 5 with adjustment 100 spans 105 to 105 plus its text length.
                int start = activeToken.getColumn() + offsetAdjustment;
            int end = start + textValue.length();
            int line = activeToken.getLine();
            
                currentLocation = new Location(start, end, line);
            switch (activeToken.getType())
            {
            // hide any tokens that we shouldn't deal with
            default:
                break;

            // Every other raw type is dropped.
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                fTokenList.add(new CSSToken(activeToken.getType(), currentLocation,
                               textValue));
                break;

            }
        }
	}

}
