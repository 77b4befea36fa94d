/*
 * When a newline is typed at the end of a line, this appends an asterisk to the indented newline
 * from the base strategy, so ASDoc comment lines keep their leading star.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.strategies;

import com.adobe.flexbuilder.editors.common.strategies.FlexDefaultIndentStrategy;
import com.adobe.flexbuilder.editors.common.strategies.WhitespaceUtility;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;

public class ASDocNewlineStrategy extends FlexDefaultIndentStrategy 
{
    public void customizeDocumentCommand(IDocument document, DocumentCommand command)
    {
        try 
        {
            String line;

            if (WhitespaceUtility.isEndOfLine(document, command.text, command.length))
            {
                // The returned newline and indent must be non-empty, since its last character is
                // read next; a BadLocationException leaves the command as typed.
                line = processIndentAfterNewLine(document, command);

                // if the indent ends with a space, append "* ", otherwise append " * "
                if (line.charAt(line.length()-1) == ' ')
                    command.text = line + "* ";
                else
                    command.text = line + " * ";
                return;
            }
        } 
        catch (BadLocationException e) 
        {
        }
    }
}
