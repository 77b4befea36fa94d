/*
 * Splits CSS text into partition tokens using RawCSSPartitioner over a FakingReader that appends
 * four fake characters. Only raw types 8 and 9 are kept, as CSSToken objects located by raw lexer
 * column. At end of input, removeFakeTokens trims or drops tokens that reach into the fake tail.
 * The doc and offset parameters are not used.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.Token;

import com.adobe.flexbuilder.codemodel.css.CSSToken;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

public class CSSPartitionScanner extends BaseTokenizerWithFakeCharacters
implements IPartitionScanner
{
	/**
	 * Appended after the real text; its length is subtracted from the final lexer column to get
	 * the real size.
	 */
	private String fFakeCharacters = "\"\'*/";
    /**
     * Cleared and refilled by each parseTokens call and returned directly.
     */
    protected ArrayList fTokenList = new ArrayList();

	public CSSPartitionScanner()
	{
		super();
	}

   
	/**
	 * Reads until the lexer returns null, then trims the fake tail and returns the shared list.
	 */
	public List parseTokens(Reader textToParse, IDocument doc, int offset)
	{
        fTokenList.clear();    
        FakingReader fakingReader = new FakingReader (textToParse, fFakeCharacters);
        
        RawCSSPartitioner lexer = new RawCSSPartitioner(fakingReader);
        boolean gotException = false;
        Token activeToken = null;
	
        while (true)
        {
            gotException = true;
            while (gotException)
            {
                try
                {
                    // Any Exception or Error repeats the read, so a failing token is skipped.
                    activeToken = lexer.nextToken();
                    gotException = false;
                }
                catch (Exception e)
                {
                    // skip tokenizer failures and try the next token
                    gotException = true;
                }
                catch (Error e)
                {
                    // the same for Errors
                    gotException = true;
                }
            }

            // no more tokens
            if (activeToken == null)
            {
                // For example, a final column of 24 gives a real size of 20.
                int realSize = lexer.getColumn() - fFakeCharacters.length ();
                removeFakeTokens (realSize, fTokenList);
                return fTokenList;
            }

            String textValue = activeToken.getText();

            // build a Location to track the token
                Location currentLocation = null;

                int start = activeToken.getColumn();
            int end = start + textValue.length();
            int line = activeToken.getLine();
            
                currentLocation = new Location(start, end, line);
            switch (activeToken.getType())
            {
            // hide any tokens that we shouldn't deal with
            default:
                break;

            // Every other raw type is dropped.
            case 8:
            case 9:
                fTokenList.add(new CSSToken(activeToken.getType(), currentLocation,
                               textValue));
                break;

            }
        }
	}

    /**
     * Lets removeFakeTokens rebuild trimmed tokens as CSSToken.
     */
    protected TokenBase buildToken(int type, Location location, String text)
    {
        return new CSSToken(type, location, text);
    }
}
