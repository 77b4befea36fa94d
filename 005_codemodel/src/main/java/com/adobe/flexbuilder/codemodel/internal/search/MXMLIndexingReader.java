/*
 * Produces one token stream for indexing an MXML file by interleaving two tokenizers, one for MXML
 * markup and one for ActionScript found inside text, CDATA and quoted attribute values. A mode
 * flag records which tokenizer is currently being drained. Each embedded section is handed to the
 * ActionScript tokenizer with its file offset, line and column, so returned positions refer to the
 * MXML file. Opening and closing tag names are trimmed to their local name before being returned.
 */
package com.adobe.flexbuilder.codemodel.internal.search;

import org.apache.flex.compiler.filespecs.FileSpecification;
import org.apache.flex.compiler.internal.parsing.TokenBase;
import org.apache.flex.compiler.internal.parsing.as.ASToken;
import org.apache.flex.compiler.internal.parsing.as.StreamingASTokenizer;
import org.apache.flex.compiler.internal.parsing.mxml.MXMLToken;
import org.apache.flex.compiler.internal.parsing.mxml.MXMLTokenizer;
import org.apache.flex.compiler.parsing.MXMLTokenTypes;
import org.apache.flex.compiler.workspaces.IIndexingReader;
import org.apache.flex.utils.NonLockingStringReader;

import java.io.IOException;
import java.io.Reader;

public class MXMLIndexingReader
        implements IIndexingReader
{
    /**
     * True while tokens come from the MXML tokenizer; false while an embedded ActionScript section
     * is being drained.
     */
    private boolean fMXMLMode = true;
    private MXMLTokenizer fMXMLTokenizer;

    private StreamingASTokenizer fASTokenizer;

    public MXMLIndexingReader(String fileName, Reader reader)
    {
        fMXMLTokenizer = new MXMLTokenizer(new FileSpecification(fileName));
        fMXMLTokenizer.setReader(reader);
        fMXMLTokenizer.setIsRepairing(false);


        fASTokenizer = StreamingASTokenizer.createForMXMLIndexing(fileName);
        // Includes are not followed, so only this file's text is tokenized.
        fASTokenizer.setFollowIncludes(false);
    }

    @Override
    public TokenBase next()
    {
        if (!fMXMLMode)
        {
            // Filtered ActionScript tokens are returned until the section runs out; then the mode
            // flips back and the next MXML token is read.
            ASToken next = fASTokenizer.next(ASTokenFilter.INDEXING_TOKEN_FILTER);

            if (next != null)
            {
                return next;
            }
            else
            {
                fMXMLMode = true;
            }
        }

        MXMLToken token = fMXMLTokenizer.nextToken();

        if (token == null)
        {
            return null;
        }

        switch (token.getType())
        {
            // hand the whole token text to the AS tokenizer
            case MXMLTokenTypes.TOKEN_TEXT:
            {
                // The recursive call returns the section's first token, or, if the section yields
                // none, moves on to the next MXML token.
                fASTokenizer.setReader(new NonLockingStringReader(token.getText()), token.getStart(), token.getLine(), token.getColumn());
                fMXMLMode = false;

                return next();
            }

            case MXMLTokenTypes.TOKEN_CDATA:
            {
                // Trims as many leading characters as "<![CDATA[" has (9) and, when the section is
                // closed, as many trailing characters as "]]>" has (3).
                token.truncate("<![CDATA[".length(), token.getText().endsWith("]]>") ? "]]>".length() : 0);
                String tokenText = token.getText();

                fASTokenizer.setReader(new NonLockingStringReader(tokenText), token.getStart(), token.getLine(), token.getColumn());
                fMXMLMode = false;

                return next();
            }

            case MXMLTokenTypes.TOKEN_STRING:
            {
                // Drops the surrounding quotes, e.g. "init()" becomes init().
                token.truncate(1, 1);
                String tokenText = token.getText();

                fASTokenizer.setReader(new NonLockingStringReader(tokenText), token.getStart(), token.getLine(), token.getColumn());
                fMXMLMode = false;

                return next();
            }

            case MXMLTokenTypes.TOKEN_OPEN_TAG_START:
            {
                String tokenText = token.getText();

                // Keeps only the local name: "<s:Button" loses everything through the colon and
                // "<Button" loses just the '<', so both become Button.
                int colonIndex = tokenText.indexOf(':');

                if (colonIndex != -1)
                {
                    token.truncate(colonIndex + 1, 0);
                }
                else
                {
                    token.truncate(1, 0);
                }

                break;
            }

            case MXMLTokenTypes.TOKEN_CLOSE_TAG_START:
            {
                String tokenText = token.getText();

                int colonIndex = tokenText.indexOf(':');

                if (colonIndex != -1)
                {
                    token.truncate(colonIndex + 1, 0);
                }
                else
                {
                    // Without a prefix the two characters of "</" are removed, so "</Button"
                    // becomes Button.
                    token.truncate(2, 0);
                }

                break;
            }

            // these tokens are returned unchanged
            case MXMLTokenTypes.TOKEN_NAME:
            case MXMLTokenTypes.TOKEN_XMLNS:
            {
                break;
            }
        }

        // Token types not handled above are returned unchanged as well.
        return token;
    }

    @Override
    public void close() throws IOException
    {
        fMXMLTokenizer.close();
    }
}
