/*
 * Reads ActionScript text through one reusable raw tokenizer and returns only the tokens of types
 * 123, 5, 8, 28, 18 and 13, skipping every other type. setInput must run before nextPartition,
 * because it creates the tokenizer on first use, points it at the new reader and records the
 * document that the brace check reads characters from. parseTokens drives that sequence: it resets
 * the input, then keeps calling nextPartition until it returns null, storing a clone of each token
 * it gets.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing.as;

import org.apache.flex.compiler.internal.parsing.as.ASToken;
import org.apache.flex.compiler.internal.parsing.as.RawASTokenizer;
import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IStreamingPartitionScanner;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ActionScriptPartitionScanner implements IStreamingPartitionScanner
{
    private RawASTokenizer fTokenizer;

    private IDocumentSpecification fDocument;

    public List<ICMToken> parseTokens(Reader input, IDocumentSpecification document, int offset) 
    {
        List<ICMToken> tokens = new ArrayList<ICMToken>(8012);
        setInput(input, document);
        ASToken t = nextPartition();
        while (t != null)
        {
            // Clones are stored because the list must outlive later nextPartition calls that work
            // on the returned token.
            tokens.add(t.clone());
            t = nextPartition();
        }
        return tokens;
    }

    @Override
    public void setInput(Reader reader, IDocumentSpecification spec)
    {
        // The tokenizer is built once, with comment collection on, and later calls only rebind it
        // through yyreset.
        if (fTokenizer == null)
        {
            fTokenizer = new RawASTokenizer();
            fTokenizer.setCollectComments(true);
        }
        fTokenizer.yyreset(reader);
        fDocument = spec;
    }
    
    @Override
    public ASToken nextPartition()
    {
        ASToken token = null;
        boolean retry = false;
        do
        {
            retry = true;
            // Any Exception or Error thrown by nextToken is swallowed and the read is tried again,
            // so a failure never reaches the caller.
            while (retry)
            {
                try
                {
                    retry = false;
                    token = fTokenizer.nextToken();
                }
                catch(Exception ex)
                {
                    retry = true;
                    token = null;
                }
                catch(Error ex)
                {
                    retry = true;
                    token = null;
                }
            }

            if (token == null)
                return null;
            
            switch (token.getType())
            {
                // For a brace token, if reading either neighbouring character throws, the break
                // leaves the switch and the token is skipped like an unkept type.
                case 123:
                    try
                    {
                        // a brace between two '<' characters yields an empty placeholder token
                        if (fDocument.getChar(token.getStart()-1) == '<' && 
                            fDocument.getChar(token.getEnd()-2) == '<')
                        {
                            // The placeholder has type 4, zero start and end, line and column -1
                            // and empty text, so callers get it instead of the brace.
                            return new ASToken(4, 0, 0, -1, -1, "");
                        }
                    }
                    catch(Exception ex)
                    {
                        break;
                    }
                    
                    int accessibleType = 123;
                    token.setType(accessibleType);
                    return token;
                case 5:
                    accessibleType = 5;
                    token.setType(accessibleType);
                    return token;
                case 8:
                    accessibleType = 8;
                    token.setType(accessibleType);
                    return token;
                case 28:
                    accessibleType = 28;
                    token.setType(accessibleType);
                    return token;
                case 18:
                    accessibleType = 18;
                    token.setType(accessibleType);
                    return token;
                // Type 13 is reported as type 18, and its start moves to the first quote inside
                // its text. For example, text x"ab" starting at 10 becomes start 11.
                case 13:
                    accessibleType = 18;
                    token.setType(accessibleType);
                    // pull out the double quoted strings first
                    int start = token.getText().indexOf('"');
                    if (start != -1)
                    {
                        token.setStart(token.getStart() + start);
                        return token;
                    }
                    start = token.getText().indexOf('\'');
                    if (start != -1)
                    {
                        token.setStart(token.getStart() + start);
                        return token;
                    }
                // A type 13 token with no quote falls through to here and is skipped, even though
                // its type was already changed to 18.
                default:
                    break;
            }
            // other tokens are skipped
        } while (token != null);
        return null;
    }
}
