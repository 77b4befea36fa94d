package com.adobe.flexbuilder.codemodel.internal.parsing;

import antlr.Token;

import java.io.IOException;
import java.io.Reader;

/**
 * Scans a special stream to determine braces balancing.
 */
public class ActionScriptBalancingScanner
{
    /**
     * Counts brace tokens only; "}{" also counts as balanced, since only the final total is
     * checked.
     */
    public boolean areBracesBalanced(Reader textToParse)
    {
        RawScriptPartitioner lexer = new RawScriptPartitioner(textToParse);
        Token token;
        int braceCount = 0;

        try
        {
            do
            {
                token = lexer.nextToken();
                // A null token ends the loop at end of input.
                if (token != null)
                {
                    switch (token.getType())
                    {
                    case 11:
                        braceCount++;
                        break;
                    case 12:
                        braceCount--;
                        break;
                    }
                }
            }
            while (token != null);
        }
        catch (IOException e)
        {
            // a read failure counts as unbalanced
            return false;
        }

        // balanced only when opening and closing braces cancel out
        if (braceCount == 0)
        {
            return true;
        }
        return false;
    }
}
