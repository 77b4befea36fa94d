/*
 * Rewrites keystrokes in the ActionScript editor before they reach the document.
 * customizeDocumentCommand sorts each command into a newline insertion, a single typed character,
 * or a multi-character insertion that is not all whitespace, and hands it to inherited helpers
 * from FlexAbstractAutoEditStrategy together with a new ASAutoIndent; each branch is gated by an
 * editor-core preference. Commands on documents that are not IFlexDocument pass through unchanged,
 * and any Throwable is logged rather than propagated to the editor.
 */
package com.adobe.flexide.as.core.ui.strategies;

import com.adobe.flexbuilder.codemodel.scanner.ScannerFactory;
import com.adobe.flexide.as.core.ASCorePlugin;
import com.adobe.flexide.as.core.format.ASAutoIndent;
import com.adobe.flexide.editorcore.EditorCore;
import com.adobe.flexide.editorcore.WhitespaceUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.strategies.FlexAbstractAutoEditStrategy;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentCommand;
import org.eclipse.jface.text.IDocument;

public class ASAutoEditStrategy extends FlexAbstractAutoEditStrategy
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

            // Only a pure insertion of a line delimiter counts as Enter; Enter typed over a
            // selection has length above zero and falls through to the later branches.
            if (command.length == 0 && text != null && WhitespaceUtility.isLineDelimiter(document, text))
            {
                Character prevChar = WhitespaceUtility.getPrecedingNonWhitespaceChar((IFlexDocument)document, command.offset);

                // Auto-add a close brace after the newline, only if the braces are not already balanced.
                if (prevChar != null && prevChar.charValue() == '{' && EditorCore.getDefault().getPreferenceStore().getBoolean("autoInsertCloseBraces") //$NON-NLS-1$
                    && !ScannerFactory.getBalancingScanner().areBracesBalancedOrOverbalanced(document.get()))
                {
                    // When the scanner reports the braces as balanced or overbalanced, no brace is
                    // added and the else-if branches decide the indent instead.
                    autoAddCloseBraceAfterNewline((IFlexDocument)document, command, new ASAutoIndent());
                }
                else if (EditorCore.getDefault().getPreferenceStore().getBoolean("autoIndentNewLines")) //$NON-NLS-1$
                {
                    autoIndentAfterNewline((IFlexDocument)document, command, new ASAutoIndent());
                }
                else
                {
                    // No auto-indent, but smart-indent with same indent as previous line
                    smartIndentAfterNewlineGeneric(document, command);
                }
            }
            else if (text != null && text.length() == 1)
            {
                // Any single character lands here, including a lone \n typed over a selection;
                // only tab, e, { and } are acted on.
                smartIndentOnKeypress((IFlexDocument)document, command);
            }
            else if (text != null && text.length() > 1 && text.trim().length() > 0)
            {
                // Blank multi-character text, such as a CR LF typed over a selection, matches no
                // branch and is left alone; non-blank text is reindented only when indentOnPaste
                // is set.
                if (EditorCore.getDefault().getPreferenceStore().getBoolean("indentOnPaste")) //$NON-NLS-1$
                {
                    smartPaste((IFlexDocument)document, command, new ASAutoIndent());
                }
            }
        }
        catch (Throwable t)
        {
            ASCorePlugin.log(t.getLocalizedMessage(), t);
            command = origCommand;
        }
    }

    /**
     * Reindents when the typed character can change a line's indentation and it would be the first
     * non-blank text on its line.
     */
    private void smartIndentOnKeypress(IFlexDocument document, DocumentCommand command)
    {
        try
        {
            IPreferenceStore editorStore = EditorCore.getDefault().getPreferenceStore();
            
            switch (command.text.charAt(0))
            {
                case '\t':
                {
                    handleTabKey(document, command);
                    break;
                }
                // For a line of four spaces then els, with the caret after the s, the three
                // characters before the caret are els and only whitespace precedes them, so the
                // typed e completes else and the line is reindented; xels or a els are left alone.
                case 'e':
                {
                    if (editorStore.getBoolean("autoIndentBraces") && //$NON-NLS-1$
                        (command.offset >= 4) &&
                        (document.getLength() > 0) &&
                        (document.get(command.offset - 3, 3).equals("els")) && //$NON-NLS-1$
                        (WhitespaceUtility.isPrecededOnlyByWhitespace(document, command.offset - 3)))
                    {
                        // This is the final 'e' of an 'else'
                        autoIndentLineContainingNewCharacter(document, command, new ASAutoIndent());
                    }
                    break;
                }
                // Reindent lines containing newly typed brace characters
                case '{':
                // The { case falls through into this one, so both braces share the same check.
                case '}':
                    if (editorStore.getBoolean("autoIndentBraces") && //$NON-NLS-1$
                        WhitespaceUtility.isPrecededOnlyByWhitespace(document, command.offset))
                    {
                        autoIndentLineContainingNewCharacter(document, command, new ASAutoIndent());
                    }
                break;
            }
        }
        catch (BadLocationException e)
        {
            // A bad offset is only logged, and the keypress still goes ahead.
            ASCorePlugin.log(e.getLocalizedMessage(), e);
        }
    }
}
