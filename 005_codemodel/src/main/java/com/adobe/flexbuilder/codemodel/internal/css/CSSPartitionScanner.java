/*
 * Produces the token list for the partitioner by delegating to CSSTokenizer with a fixed filter
 * that keeps only token types 8 and 9.
 */
package com.adobe.flexbuilder.codemodel.internal.css;

import org.apache.flex.compiler.internal.parsing.ITokenStreamFilter;
import org.apache.flex.compiler.parsing.ICMToken;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.internal.parsing.css.CSSTokenizer;
import com.adobe.flexbuilder.codemodel.project.IDocumentSpecification;
import com.adobe.flexbuilder.codemodel.tooling.partitioner.IPartitionScanner;

import java.io.Reader;
import java.util.List;

public class CSSPartitionScanner implements IPartitionScanner
{
    @Override
    public List<ICSSToken> parseTokens(Reader text, IDocumentSpecification document, int initialOffset)
    {
        // Tokenizing is always started at offset 0 with the shared filter.
        return CSSTokenizer.getTokensForPartitioner(text, 0, FILTER);
    }    

    private static final ITokenStreamFilter FILTER = new ITokenStreamFilter()
    {
        @Override
        public boolean accept(ICMToken theToken)
        {
            // The filter keeps no state and decides from the token type alone: it accepts types 8
            // and 9 and rejects every other type.
            switch(theToken.getType())
            {
                case 8:
                case 9:
                    
                    return true;

                default:
                    
                    return false;
            }
        }
    };    
}
