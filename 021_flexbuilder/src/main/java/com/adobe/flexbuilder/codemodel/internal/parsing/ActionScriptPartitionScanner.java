/*
 * Splits ActionScript text into partition tokens of types 1 to 5 using RawScriptPartitioner over a
 * FakingReader with four appended fake characters. A type 3 token may be replaced by a type 6 "/"
 * and the rest re-scanned. The choice depends on the token before it and, after a "<" or ">", on
 * characters read from the document at offset-shifted positions. At end of input, tokens in the
 * fake tail are trimmed or removed. The returned locations use raw lexer columns; offset is used
 * only for document lookups.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.CommonToken;
import antlr.Token;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;

public class ActionScriptPartitionScanner extends BaseTokenizerWithFakeCharacters
        implements IPartitionScanner
{
    /**
     * Cleared and refilled on each parseTokens call, which returns this same list.
     */
    private List fTokenList = new ArrayList();
    
    /**
     * Reads tokens until the lexer returns null, keeping types 1 to 5 with their raw-column
     * locations.
     */
    public List parseTokens(Reader textToParse, IDocument doc, int offset)
    {
        String fakeCharacters = "\"\'*/";
    FakingReader fakingReader = new FakingReader(textToParse, fakeCharacters);

    fTokenList.clear();
    
    RawScriptPartitioner lexer = new RawScriptPartitioner(fakingReader);
    boolean gotException = false;
    Token activeToken = null;
    Token previousActiveToken = null;
    
    while (true)
    {
        gotException = true;
        while (gotException)
        {
            try
            {
                activeToken = lexer.nextToken();
                gotException = false;
                
                if (activeToken != null)
                {
                    // a type 3 token may have to be re-read as a lone "/",
                    // depending on the token before it
                    if (activeToken.getType() == 3)
                    {
                        boolean replaceWithSlash = true;
                        // Previous type 7 or 8 keeps the type 3 token, previous type 6 needs
                        // further checks, and any other previous type replaces it.
                        switch (previousActiveToken.getType())
                        {
                        case 6:
                            int start = -1;
                            try
                            {
                                // A previous type 6 whose text is neither "<" nor ">" keeps the
                                // token.
                                if (previousActiveToken.getText().compareTo("<") != 0
                                        && previousActiveToken.getText().compareTo(">") != 0)
                                {
                                    replaceWithSlash = false;
                                }
                                else
                                {
                                    // For a token at column 10 with offset 100 and text length 5,
                                    // start is 113; the checks then read document positions 115
                                    // (just past the token) and 113.
                                    start = activeToken.getColumn() + offset + 
                                        activeToken.getText().length();
                                    start = start - 2;
                                    
                                    // If either position is at or past the document length, the
                                    // condition fails and the token is still replaced.
                                    int docLength = doc.getLength();
                                    
                                    // keep the token unless the document shows
                                    // a "<" before or a ">" after it
                                    if ((docLength > start + 2 &&
                                         doc.getChar (start + 2) != '>') &&
                                        (docLength > start &&
                                         doc.getChar (start) != '<'))
                                    {
                                        replaceWithSlash = false;
                                    }
                                }
                            }
                            catch (Exception e)
                            {
                                // Any failure while reading the document keeps the type 3 token.
                                replaceWithSlash = false;
                            }
                            break;
                        case 7:
                        case 8:
                            replaceWithSlash = false;
                            break;
                        default:
                            break;
                        }
                        if (replaceWithSlash)
                        {
                            // The "/" keeps the original column, and retry makes the lexer re-scan
                            // the remaining text after it.
                            int column = activeToken.getColumn();
                            activeToken = new CommonToken (6,
                                                           "/");
                            activeToken.setColumn(column);
                            lexer.retry();
                        }
                    }
                    // A replacing "/" becomes the previous token too, so it steers the next type 3
                    // decision.
                    previousActiveToken = activeToken;
                }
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
            // The lexer's final column minus the four fake characters; not shifted by offset,
            // matching the token locations.
            int realSize = lexer.getColumn() - fakeCharacters.length();
            removeFakeTokens(realSize, fTokenList);
            return fTokenList;
        }

        String textValue = activeToken.getText();

        // build a Location to track the token
        int Start = activeToken.getColumn();
        int end = Start + textValue.length();
        int line = activeToken.getLine();

        Location currentLocation = new Location(Start, end, line);

        switch (activeToken.getType())
        {
        // A replacing "/" is type 6, so it is not added here.
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
            fTokenList.add(new ASToken(activeToken.getType(),
                                       currentLocation,
                                       textValue));
            break;

        // hide any tokens that we shouldn't deal with
        default:
            break;
        }
    }
    }

    /**
     * Called by removeFakeTokens to rebuild a trimmed token as an ASToken.
     */
    protected TokenBase buildToken(int type, Location location, String text)
    {
        return new ASToken(type, location, text);
    }
}
