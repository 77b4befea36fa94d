/*
 * Decides whether a block-wrapping action is enabled each time the editor selection changes, and
 * records the partition at the selection start for later use by run(). An empty selection
 * qualifies when its adapted partition type is a valid context; a non-empty one also needs its
 * last character to lie in the same partition type.
 */
package com.adobe.flexide.editorcore.ui.actions;

import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.ISelection;

public abstract class AddBlockSimpleAction extends AddBlockAction
{
    @Override
    public void handleSelectionChanged(ISelection selection)
    {
        // Stays false unless a check below passes, so an unready editor or a missing document
        // disables the action.
        boolean enable = false;
        try
        {
            if (checkEditorState())
            {
                if (selection instanceof ITextSelection)
                {
                    ITextSelection textSelection = (ITextSelection)selection;
                    IFlexDocument activeDocument = EditorUtility.getActiveDocument();
                    if(activeDocument != null)
                    {
                        ITypedRegion region = activeDocument.getPartition(textSelection.getOffset());
                        if(textSelection.getLength() > 0)
                        {
                            // The last selected character sits at offset + length - 1, so a
                            // selection at 10 of length 5 looks at offset 14.
                            ITypedRegion region2 = activeDocument.getPartition(textSelection.getOffset() + textSelection.getLength() - 1);
                            region2 = adaptRegion(region2, activeDocument, textSelection);
                            enable = getValidContexts().contains(region.getType()) &&
                                     region.getType().equals(region2.getType());

                            // If the partition of the last selected character ends exactly at the end of
                            // the selection, look at the next character to see if it is part of the
                            // starting partition.
                            if(!enable &&
                               (region2.getOffset() + region2.getLength()) == ((ITextSelection)selection).getLength()+((ITextSelection)selection).getOffset() &&
                               (textSelection.getOffset() + textSelection.getLength() + 1 < activeDocument.getLength()))
                            {
                                region2 = activeDocument.getPartition(textSelection.getOffset() + textSelection.getLength());
                                enable = getValidContexts().contains(region.getType()) &&
                                         region.getType().equals(region2.getType());
                            }
                        }
                        else
                        {
                            // With nothing selected, only the caret's partition type, after any
                            // subclass adaptation, decides.
                            enable = getValidContexts().contains(adaptRegion(region, activeDocument, textSelection).getType());
                        }
                        // Recorded even when the action ends up disabled; run() reads this context
                        // and region to decide between wrapping and removing a comment.
                        fCurrentContext = region.getType();
                        fCurrentRegion = region;
                    }
                }
                else if(selection != null)
                {
                    // A selection that is not textual but is non-null enables the action without
                    // any partition check.
                    enable = true;
                }
            }
        }
        catch (BadLocationException ble)
        {
        }
        // Reached even after a BadLocationException, which leaves the action disabled.
        setEnabled(enable);
    }
}
