/*
 * When Enter is pressed inside a string literal and the wrapLiterals preference is set, splits the
 * literal into two concatenated literals instead of breaking it. The partition at the caret is
 * looked up in the partitioner's cache and adapted to an ASPartition when needed, and its opening
 * delimiter picks the quote character; a literal that began on an earlier line gets the inherited
 * generic indent instead. Tab goes to the inherited tab handling, and a BadLocationException is
 * caught so it does not reach the editor.
 */
package com.adobe.flexide.as.core.ui.strategies;

import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.partitioner.ASPartition;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.partitioner.GenericLanguagePartitioner;
import com.adobe.flexide.editorcore.partitioner.Partition;
import com.adobe.flexide.editorcore.strategies.FlexAbstractAutoEditStrategy;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Position;

public class StringLiteralAutoEditStrategy extends FlexAbstractAutoEditStrategy
{
    /*
     * @see IAutoEditStrategy#customizeDocumentCommand(IDocument, DocumentCommand)
     */
    public void customizeDocumentCommand(IDocument document, DocumentCommand command)
    {
        if (!(document instanceof IFlexDocument))
        {
            return;
        }

        DocumentCommand origCommand = command;
        try
        {
            String text = command.text;
            if (command.length == 0 && text != null && WhitespaceUtility.isLineDelimiter(document, text))
            {
                // Only wrap string literals when the preference is enabled.
                if (ASCorePlugin.getDefault().getPreferenceStore().getBoolean("wrapLiterals")) //$NON-NLS-1$
                {
                    // The partitioner must be a GenericLanguagePartitioner, since it is cast
                    // without a check; the cached partition at the caret decides both the quote
                    // and the start line.
                    IDocumentPartitioner partitioner = document.getDocumentPartitioner();
                    int partitionIndex  = ((GenericLanguagePartitioner)partitioner).findPositionIndexInCache(command.offset);
                    ITypedRegion cache = ((GenericLanguagePartitioner)partitioner).getPositionInCache(partitionIndex);
                    // Stays a double quote unless the literal's opening delimiter turns out to be
                    // a single quote.
                    String quoteString = "\""; //$NON-NLS-1$
                    
                    // A generic Partition may wrap an ActionScript one; it is unwrapped through
                    // getAdapter and kept as it is when no adapter exists.
                    if (!(cache instanceof ASPartition) && cache instanceof Partition)
                    {
                        ITypedRegion asCache = (ITypedRegion)((Partition)cache).getAdapter(ASPartition.class);
                        if (asCache != null)
                        {
                            cache = asCache;
                        }
                    }

                    if (cache instanceof ASPartition)
                    {
                        // The start region covers the literal's opening delimiter, so a literal
                        // opened with a single quote keeps single quotes when split.
                        Position region = ((ASPartition)cache).getStartRegion();
                        String string = document.get(region.offset, region.length);
                        if (string.equals("'")) //$NON-NLS-1$
                        {
                            quoteString = string;
                        }
                    }

                    int line = document.getLineOfOffset(command.offset);
                    // A literal starting on the caret's line is split with quotes, while one that
                    // already spans lines only gets the previous line's indentation.
                    if (document.getLineOfOffset(cache.getOffset()) != line)
                    {
                        // The literal starts on an earlier line; use the default continuation method
                        smartIndentAfterNewlineGeneric(document, command);
                    }
                    else
                    {
                        // Add quotes on either side of the newline.
                        IRegion region = document.getLineInformation(line);
                        // Trimmed, so its first character is the first non-blank one on the line.
                        String lineText = document.get(region.getOffset(), region.getLength()).trim();
                        int linecol = ((IFlexDocument)document).getStartColumnForLineAtOffset(command.offset);
                        // For the line s = "hello world"; with the caret before world, the line
                        // does not start with a quote, so one indent step is added: with a start
                        // column of 4 and indent size 4 the continuation begins at column 8;
                        // pressing Enter again on the new line, which starts with the quote, keeps
                        // column 8.
                        if (lineText.length() < 1 || !lineText.substring(0, 1).equals(quoteString)) // Is this an empty line or is this a wrapped line with no 'concat' operator at the start
                        {
                            linecol += FlexProjectCore.getDefault().getEffectiveIndentSize();
                        }
                        String lineWhitespace = WhitespaceUtility.convertColumnToWhitespace(linecol);
                        // Closes the literal, adds a concatenation, breaks the line and reopens
                        // it: with double quotes and column 8 the first line ends in " + and the
                        // next begins with whitespace up to column 8 followed by ".
                        command.text = quoteString + " +" + text + lineWhitespace + quoteString; //$NON-NLS-1$
                    }
                }
            }
            else if (text != null && text.length() == 1)
            {
                // Among single characters only Tab is acted on.
                smartIndentOnKeypress(document, command);
            }
        }
        catch (BadLocationException e)
        {
            command = origCommand;
        }

    }
    private void smartIndentOnKeypress(IDocument document, DocumentCommand command) throws BadLocationException
    {
        switch(command.text.charAt(0))
        {
            case '\t':
            {
                if (document instanceof IFlexDocument)
                {
                    handleTabKey((IFlexDocument)document, command);
                }
                break;
            }
        }
    }
    
}
