/*
 * Turns CSS text into the entries a search index records. The constructor tokenizes the whole
 * reader at once and keeps only selector tokens (type 7) and ClassReference values (type 1). It
 * rewrites each kept token so that its text and offsets cover just a type, an id or an unqualified
 * class name. next() then hands these prepared tokens out in order. The reader is kept only so
 * that close() can close it.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.internal.parsing.TokenBase;
import org.apache.flex.compiler.workspaces.IIndexingReader;
import com.adobe.flexbuilder.codemodel.css.ICSSToken;
import com.adobe.flexbuilder.codemodel.internal.parsing.css.CSSToken;
import com.adobe.flexbuilder.codemodel.internal.parsing.css.CSSTokenizer;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CSSIndexingReader implements IIndexingReader
{
    private final Reader reader;
    private final List<TokenBase> tokens;
    /**
     * The three alternatives are tried left to right. A namespaced selector such as s|Button
     * captures the type after the bar and an optional #id. A bare #id captures only the id.
     * Anything else captures the text before the first colon. Pseudo-class parts after a colon are
     * matched but never captured.
     */
    private static final Pattern selectorPattern = Pattern.compile(
            "(?:[^\\|]*\\|{1}([^:#]+)(?:(#[^:]+)|:(?:.*))*)" +
            "|" + "(?:(#[^:]+))" + "|" + "(?:([^:]+)(?::.*)*)");
    private static final Pattern classReferencePattern = Pattern.compile(
            "ClassReference\\(\\p{Space}*\"([^\"]+)\"\\p{Space}*\\)");
    private int currentIndex;

    public CSSIndexingReader(String fileName, int initialOffset, Reader reader)
    {
        CSSTokenizer tokenizer = new CSSTokenizer();
        // initialOffset is passed to the tokenizer so that every token offset is shifted by it, as
        // when the CSS is a block inside a larger document.
        Collection<ICSSToken> cssTokens = tokenizer.parseTokens(reader, initialOffset);
        tokens = new ArrayList<TokenBase>(cssTokens.size());
        for (ICSSToken cssToken : cssTokens)
        {
            // Tokens of any other type add nothing, so the list holds only selector names, ids and
            // class names.
            updateSelectorsAndClassReferences(cssToken, tokens);
        }
        currentIndex = 0;
        this.reader = reader;
    }

    @Override
    public void close() throws IOException
    {
        reader.close();
    }

    private static void updateSelectorsAndClassReferences(ICSSToken token, List<TokenBase> tokens)
    {
        // token type 7: selector
        if (token.getType() == 7)
        {
            CSSToken cssToken = (CSSToken) token;
            Matcher matcher = selectorPattern.matcher(token.getText());
            String type = null;
            String id = null;
            int idStart = 0;
            int idEnd = 0;

            if (matcher.find())
            {
                // Each of the four groups is checked. A captured group that starts with # becomes
                // the id and any other becomes the type, so a later group replaces an earlier one
                // of the same kind.
                for (int i = 1; i < matcher.groupCount() + 1; i++)
                {
                    String text = matcher.group(i);
                    if (text != null)
                    {
                        if (text.startsWith("#"))
                        {
                            id = text;
                            idStart = matcher.start(i);
                            idEnd = matcher.end(i);
                        }
                        else
                        {
                            type = text;
                        }
                    }
                }
            }
            // The original token is reused for the type and keeps its own start and end. When no
            // type was captured, that token is dropped and only the id, if any, is kept.
            if (type != null)
            {
                cssToken.setText(type);
                tokens.add(cssToken);
            }
            if (id != null)
            {
                // Example: s|Button#ok at offset 100 gives group 1 Button and group 2 #ok spanning
                // 8 to 11. The new token has text ok and spans 108 to 111, with the # inside that
                // range.
                CSSToken cssIDToken = new CSSToken(7,
                        token.getStart() + idStart,
                        token.getStart() + idEnd,
                        token.getLine(), token.getColumn(),
                        id.substring(1));
                tokens.add(cssIDToken);
            }
        }
        // token type 1: may hold a ClassReference("...") value
        else if (token.getType() == 1)
        {
            CSSToken cssToken = (CSSToken) token;
            String text = token.getText();
            Matcher matcher = classReferencePattern.matcher(text);
            // matches() requires the whole token text to be the ClassReference call. A value with
            // anything around it adds no token.
            if (matcher.matches())
            {
                assert(matcher.groupCount() == 1);
                String qualifiedClassName = matcher.group(1);
                int lastDotIndex = qualifiedClassName.lastIndexOf('.');
                // Example: ClassReference("mx.controls.Button") at offset 100 has its last dot at
                // 11, so the name starts at 12. Group 1 starts at 16, so the token becomes Button
                // spanning 128 to 134.
                int classNameIndex = (lastDotIndex == -1) ? 0 : lastDotIndex + 1;
                String className = qualifiedClassName.substring(classNameIndex);

                // absolute start offset of the unqualified class name
                classNameIndex += matcher.start(1) + cssToken.getStart();

                cssToken.setText(className);
                cssToken.setStart(classNameIndex);
                cssToken.setEnd(classNameIndex + className.length());
                tokens.add(cssToken);
            }
        }
    }

    @Override
    public TokenBase next()
    {
        TokenBase nextToken;
        // Once the tokens run out the list is cleared, and every later call still returns null
        // because currentIndex stays at or above the new size of zero.
        if (currentIndex >= tokens.size())
        {
            tokens.clear();
            return null;
        }
        else
        {
            nextToken = tokens.get(currentIndex);
            currentIndex++;
        }
        return nextToken;
    }
}
