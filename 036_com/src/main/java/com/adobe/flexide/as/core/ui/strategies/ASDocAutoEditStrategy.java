/*
 * Handles Enter and Tab inside ASDoc comments: Enter keeps the indentation through the inherited
 * generic smart indent and then continues the comment with an asterisk, Tab goes to the inherited
 * tab handling, and all other edits pass through.
 */
package com.adobe.flexide.as.core.ui.strategies;

import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.strategies.FlexAbstractAutoEditStrategy;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;

public class ASDocAutoEditStrategy extends FlexAbstractAutoEditStrategy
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
                smartIndentAfterNewlineGeneric(document, command);
                
                // smartIndentAfterNewlineGeneric has already rewritten command.text, so this
                // appends to its result; when it already ends in a space only the asterisk and a
                // space are added, so \n plus a space becomes \n * and \n\t becomes \n\t * .
                if (command.text.endsWith(" ")) //$NON-NLS-1$
                {
                    command.text += "* "; //$NON-NLS-1$
                }
                else
                {
                    command.text += " * "; //$NON-NLS-1$
                }
            }
            else if (text != null && text.length() == 1)
            {
                smartIndentOnKeypress(document, command);
            }
        }
        catch (Throwable t)
        {
            // Any failure is logged instead of reaching the editor.
            ASCorePlugin.log(t.getLocalizedMessage(), t);
            command = origCommand;
        }
    }

    /**
     * Only Tab is handled; every other single character is inserted unchanged.
     */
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
