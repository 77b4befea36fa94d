package com.adobe.flexide.editorcore.ui.actions;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedPosition;

/**
 * Smart "Home" action: moves the caret to the first non-whitespace
 * character of the current line, or to the start of the line if the
 * caret is already at that character.
 *
 * If a shift-action is set, then the caret is moved and the current
 * selection will be extended.
 */
public class SmartHomeAction extends Action
{
    protected AbstractFlexEditor fEditor;
    private boolean fShiftAction = false;
    /**
     * Never read or written by the shown code.
     */
    int fSelectionStart = 0;

    public void install(AbstractFlexEditor editor)
    {
        fEditor = editor;
    }

    public void uninstall()
    {
        fEditor = null;
    }

    @Override
    public void run()
    {
        try
        {
            TextSelection selection = (TextSelection)(fEditor.getSelectionProvider().getSelection());
            IFlexDocument document = fEditor.getCurrentActiveDocument();
            if (document == null)
            {
                return;
            }

            int caretOffset = fEditor.getInsertionPointOffset();
            // -1 means no insertion point; the caret is then taken as the end of the document.
            if (caretOffset == -1)
            {
                caretOffset = document.getLength();
            }
            int start = selection.getOffset();
            int end = start + selection.getLength();
            boolean selectionWasForward = fEditor.isCaretAtEndOfSelection(selection);

            // The line is taken from the caret, while linked-mode lookup below uses the selection
            // start.
            IRegion line = document.getLineInformationOfOffset(caretOffset);

            // Get the offset of the first character after any leading whitespace
            int endOfWhiteSpace = document.findEndOfWhitespace(line.getOffset(), line.getOffset() + line.getLength());

            // In linked mode, use the start of the linked position containing the selection instead
            LinkedModeModel model = LinkedModeModel.getModel(document, start);
            // Inside a linked position, Home targets the position's start instead of the first
            // non-whitespace character.
            if (model != null)
            {
                LinkedPosition template = new LinkedPosition(document, start, 0);
                LinkedPosition linkedPosition = model.findPosition (template);
                if (linkedPosition != null)
                {
                    endOfWhiteSpace = linkedPosition.getOffset ();
                }
            }

            int newCaretOffset;
            // A caret past or before the target goes to the target; only a caret exactly at it
            // toggles to the line start.
            if (caretOffset > endOfWhiteSpace)
            {
                newCaretOffset = endOfWhiteSpace;
            }
            else if (caretOffset == endOfWhiteSpace)
            {
                newCaretOffset = line.getOffset();
            }
            else
            {
                newCaretOffset = endOfWhiteSpace;
            }


            if (!fShiftAction)
            {
                fEditor.selectAndReveal(newCaretOffset, 0);
            }
            else if (selectionWasForward)
            {
                // Forward selection keeps its start as the anchor; a new offset before start gives
                // a negative length, reversing the selection.
                fEditor.selectAndReveal(start, newCaretOffset - start);
            }
            else
            {
                // Backward selection keeps its end as the anchor with a negative length. Example:
                // end 20, new offset 12 selects 20 with length -8.
                fEditor.selectAndReveal(end, -(end - newCaretOffset));
            }

        }
        catch (BadLocationException e)
        {
        }
    }

    public void setShiftAction(boolean shift)
    {
        fShiftAction = shift;
    }
}
