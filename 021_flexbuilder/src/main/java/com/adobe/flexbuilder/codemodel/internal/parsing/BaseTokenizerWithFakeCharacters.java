package com.adobe.flexbuilder.codemodel.internal.parsing;

import java.util.List;

public abstract class BaseTokenizerWithFakeCharacters
{
    protected abstract TokenBase buildToken(int type, Location loc, String txt);
        
    /**
     * Works from the end backward and assumes the tokens are in increasing offset order, so it
     * stops at the first token that ends within the real text.
     */
    protected void removeFakeTokens(int realSize, List tokenList)
    {
    for (int i = tokenList.size() - 1; i >= 0; i--)
    {
        TokenBase token = (TokenBase)tokenList.get(i);
        Location location = token.getLocation();
        
        // once a token ends within the real text, nothing earlier needs
        // trimming
        if (location.getEnd() <= realSize)
        {
            break;
        }
        
        // if we've got a location that spans a range of real characters, we 
        // need to truncate these tokens down to include only real text
        if (location.getStart() < realSize && location.getEnd() > realSize)
        {
            Location newLocation = new Location(location.getStart(), realSize,
                                                location.getLine());
            // the length of valid token characters is the start/end delta
            int length = newLocation.getEnd() - newLocation.getStart();
            // Trimmed tokens are rebuilt with the subclass's buildToken so they keep their
            // concrete type.
            tokenList.set(i,
                          buildToken(token.getType(),
                                       newLocation, 
                                       token.toString().substring(0, length)));
        }
        // tokens made only of fake characters are removed
        else
        {
            tokenList.remove(i);
        }
    }
    }
}
