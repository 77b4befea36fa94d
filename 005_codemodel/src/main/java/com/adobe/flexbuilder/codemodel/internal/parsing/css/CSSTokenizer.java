/*
 * Converts CSS text into token lists. The getTokens overloads wrap a reader or string and call
 * parseTokens at offset 0. That adds a filter dropping comments and then reads a RawCSSTokenizer,
 * turning each raw token of type 1 to 20 into a CSSToken. getTokensForPartitioner is a separate
 * static path through RawCSSPartitioner, which yields ICSSTokens directly. That path also appends
 * a closing token when input ends while the partitioner is still inside a string or comment.
 */
package com.adobe.flexbuilder.codemodel.internal.parsing.css;

import antlr.Token;

import org.apache.flex.compiler.internal.parsing.FilteringList;
import org.apache.flex.compiler.internal.parsing.ITokenStreamFilter;
import org.apache.flex.compiler.parsing.ICMToken;
import org.apache.flex.utils.NonLockingStringReader;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.internal.common.CMFactoryInternal;
import com.adobe.flexbuilder.codemodel.scanner.ICSSTokenizer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CSSTokenizer implements ICSSTokenizer
{

    public CSSTokenizer()
    {

    }

    @Override
    public ICSSToken[] getTokens(Reader reader)
    {
        List<ICSSToken> tokens = parseTokens(reader, 0);
        return tokens.toArray(new ICSSToken[0]);
    }

    @Override
    public ICSSToken[] getTokens(String cssString)
    {
        List<ICSSToken> tokens = parseTokens(new NonLockingStringReader(cssString), 0);
        return tokens.toArray(new ICSSToken[0]);
    }

    public List<ICSSToken> parseTokens(Reader input, int offset)
    {
        List<ICSSToken> tokens = null;
        // The filter rejects only type 8 (comments), so all other raw types from 1 to 20 reach the
        // list.
        ITokenStreamFilter filter = new ITokenStreamFilter() 
        {
            public boolean accept(ICMToken token)
            {
                // drop comments
                switch (token.getType())
                {
                    case 8:
                        return false;
                    default:
                        return true;
                }
            }
        };
        tokens = parseTokens(input, offset, filter);
        return tokens;
    }

    @SuppressWarnings("rawtypes")
    public static List<ICSSToken> getTokensForPartitioner(Reader input, int offset, ITokenStreamFilter filter)
    {
        try
        {
            List<ICSSToken> tokens;
            // A null filter keeps every token in a plain list. Otherwise the filter is handed to a
            // FilteringList that receives each add.
            if (filter == null)
                tokens =  new ArrayList<ICSSToken>();
            else
                tokens = new FilteringList(filter);
            
            RawCSSPartitioner tokenizer = new RawCSSPartitioner(input);
            ICSSToken token = tokenizer.nextToken();
            while (token != null)
            {
                tokens.add(token);
                token = tokenizer.nextToken();
            }
            
            // close an unterminated string or comment
            switch (tokenizer.yystate())
            {
                case 2:
                case 4:
                    tokens.add((ICSSToken) tokenizer.buildAggregateToken(9));
                    break;
                    
                case 6:
                    tokens.add((ICSSToken) tokenizer.buildAggregateToken(8));
                    break;
                    
                default:
                    break;
            }
            
            tokenizer.yyclose();
            return tokens;
        }
        catch (IOException ioe)
        {
            // An IOException from reading or closing is rethrown unchecked, and in that case
            // yyclose above is not reached.
            throw new RuntimeException(ioe);
        }
    
    }
    
    @SuppressWarnings("rawtypes")
    public List<ICSSToken> parseTokens(Reader input, int offset, ITokenStreamFilter filter)
    {
        List<ICSSToken> tokens;
        if (filter != null)
            tokens = new FilteringList(filter);
        else
            tokens = new ArrayList<ICSSToken>();
        
        // A new raw tokenizer is made for each call, so calls share no scanner state.
        RawCSSTokenizer tokenizer = new RawCSSTokenizer(input);
        try
        {
            boolean retry;
            Token t = null;
            String tokenString;
            while(true)
            {
                retry = true;
                // Any exception or error from the tokenizer is passed on to the caller; otherwise
                // the loop stops when the tokenizer returns null.
                while (retry)
                {
                    try
                    {
                        retry = false;
                        t = (Token) tokenizer.nextToken();
                    }
                    catch(Exception ex)
                    {
                        throw new RuntimeException(ex);
                    }
                    catch(Error ex)
                    {
                        throw ex;
                    }
                }

                if (t == null)
                    break;
                tokenString = t.getText();
                // Positions come from the column plus the offset, and the end adds the text
                // length. For example, column 4, offset 100 and text "color" give 104 to 109.
                int tokenStart = t.getColumn() + offset;
                int tokenEnd = tokenStart + tokenString.length();
                // Raw types outside 1 to 20 fall through the switch and are dropped without
                // notice.
                switch (t.getType())
                {
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                        // Line and column are stored as the raw tokenizer gave them; only start
                        // and end include the offset.
                        tokens.add(new CSSToken(t.getType(), tokenStart, tokenEnd, t.getLine(), t.getColumn(), tokenString));
                       break;
                }
            }                
            
        }
        finally
        {
            // Closing runs even when reading throws. A failure to close is only logged, so the
            // collected tokens are still returned.
            try
            {
                tokenizer.yyclose();
            }
            catch( IOException ex )
            {
                CMFactoryInternal.getWorkspace().log("Error closing CSS stream", ex);
            }
        }
        return tokens;
    }
}
