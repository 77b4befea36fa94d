/*
 * Decides whether an add-block action is enabled, based on the document partitions under the
 * current text selection. handleSelectionChanged runs on selection changes and again after
 * arrow-key releases. It first checks that the code view is active, then looks up the start and
 * end partitions and adjusts the end with adaptRegion. The final validity test is left to
 * subclasses through isValidSelection and getValidContexts. It also records the start partition
 * for the base class.
 */
package com.adobe.flexbuilder.mxml.editor.code.ui.actions;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.actions.AddBlockAction;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public abstract class MxmlAddBlockAction extends AddBlockAction {
    /**
     * For regions typed "t" or "ct", the lookup moves one character past the selection. An empty
     * selection at offset 10 yields the partition at 11, and a selection at offset 10 with length
     * 5 yields the partition at 16. If that position is beyond the document length, or the lookup
     * fails, the region passed in is returned unchanged.
     */
    public ITypedRegion adaptRegion(ITypedRegion region, IFlexDocument document, ITextSelection textSelection) {
        if (textSelection.isEmpty()) {
            if ((region.getType() == "t" || region.getType() == "ct")) {
                try {
                    if (textSelection.getOffset() + 1 <= document.getLength()) {
                        region = document.getPartition(textSelection.getOffset() + 1);
                    }
                } catch (BadLocationException localBadLocationException) {
                }
            }
        } else {//not empty
            if ((region.getType() == "ct") || (region.getType() == "t")) {
                try {
                    if (textSelection.getOffset() + textSelection.getLength() + 1 <= document.getLength()) {
                        region = document.getPartition(textSelection.getOffset() + textSelection.getLength() + 1);
                    }
                } catch (BadLocationException e) {
                    e.printStackTrace();
                }
            }
        }
        return region;
    }
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Arrow keys move the caret, so after each arrow key is released the enabled state is
     * recomputed from the editor's current selection.
     */
    public void keyReleased(KeyEvent e) {
        if (e.keyCode == SWT.ARROW_DOWN
        		|| e.keyCode == SWT.ARROW_UP
        		|| e.keyCode == SWT.ARROW_LEFT
                        || e.keyCode == SWT.ARROW_RIGHT) {
            ISelection selection = fEditor.getSelectionProvider().getSelection();
            handleSelectionChanged(selection);
        }

    }

    /**
     * A single caret position is valid only when its region type is one of the subclass's valid
     * contexts.
     */
    protected boolean isSingleSelectionValid(String region) {
        java.util.Set<String> contexts = getValidContexts();
        return contexts.contains(region);
    }

    public void handleSelectionChanged(ISelection selection) {
        boolean enable = false;
        ITextSelection textSelection;
        ITypedRegion endRegion;
        try {
            if (this.checkEditorState()) {
                if (selection instanceof ITextSelection) {
                    textSelection = (ITextSelection) selection;
                    IFlexDocument activeDocument = EditorUtility.getActiveDocument();
                    if(activeDocument != null)
                    {
	                    ITypedRegion startRegion = activeDocument.getPartition(textSelection.getOffset());
	
	                    // The end partition is the one that holds the last selected character, at
	                    // offset plus length minus one.
	                    if (textSelection.getLength() > 0) { // Multiple
	                        endRegion = activeDocument.getPartition(textSelection.getOffset()  + textSelection.getLength() - 1);
	                        endRegion = adaptRegion(endRegion, activeDocument, textSelection);
	
	                        enable = isValidSelection(startRegion, endRegion);
	
	                       // If the test failed and the end partition stops exactly where the
	                       // selection ends, the test is retried with the partition right after
	                       // the selection. For example, with offset 10 and length 5, an end
	                       // region covering 12 to 14 ends at 15, so position 15 is tried.
	                       if(!enable && (endRegion.getOffset() + endRegion.getLength()) == ((ITextSelection)selection).getLength() + ((ITextSelection)selection).getOffset())
	                       {
	                           //ensure we are not choosing the end position
	                           if(textSelection.getOffset() + textSelection.getLength() + 1 < activeDocument.getLength())
	                           {
	                        	   endRegion = activeDocument.getPartition(textSelection.getOffset() + textSelection.getLength());
	                               enable = isValidSelection(startRegion, endRegion);

	                           }
	                       }
	
	                        
	                    } else {
	                        ITypedRegion singleRegion = adaptRegion(startRegion, activeDocument, textSelection);
	                        enable = isSingleSelectionValid(singleRegion.getType());
	
	                    }
	                    // This is recorded for every text selection in an active document, whether
	                    // or not the action ends up enabled.
	                    fCurrentContext = startRegion.getType();
	                    fCurrentRegion = startRegion;
                    
                    }
                } else if (selection != null) {
                    // A selection that is not text enables the action without any partition
                    // checks.
                    enable = true;
                }
            }
        } catch (BadLocationException e) {
        }
        // If a partition lookup throws, enable is still false at this point, so the action is
        // disabled.
        setEnabled(enable);
    }

    /**
     * Returns true only while the active editor is a CodeAndDesignEditor whose code view is
     * showing; any other active editor gives false.
     */
    public boolean checkEditorState() {
        if (EditorUtility.getActiveEditor() instanceof CodeAndDesignEditor)
            return ((CodeAndDesignEditor) EditorUtility.getActiveEditor()).isCodeEditorActive();
        
        return false;
    }

    public abstract boolean isValidSelection(ITypedRegion startRegion, ITypedRegion endRegion);
}
