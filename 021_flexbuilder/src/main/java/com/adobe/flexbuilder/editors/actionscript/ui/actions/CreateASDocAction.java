/*
 * Inserts a generated documentation-comment stub at the start of the caret's line, but only when
 * the caret sits in a partition of type "ag". run reads the active document and editor, finds the
 * line start, asks ASDocGenerator for the stub and inserts it there, then places the caret at the
 * offset the generator returns. handleSelectionChanged enables the action for the same partition
 * type at the selection offset and disables it in the other cases it handles.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.asdoc.ASDocGenerator;
import com.adobe.flexbuilder.editors.actionscript.asdoc.ASDocInsertionData;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.IFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.actions.SelectionAwareAction;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.ISelection;

public class CreateASDocAction extends SelectionAwareAction {
	
	
	public CreateASDocAction() {
		setText(Messages.getString("CreateASDocAction.0")); //$NON-NLS-1$
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		IFlexDocument doc = EditorUtility.getActiveDocument();
		if (doc != null) {
			IFlexEditor editor = EditorUtility.getActiveEditor();
			if (editor != null) {
				// A BadLocationException from any of these lookups ends the action silently,
				// leaving the document unchanged.
				try {
					int offset = editor.getInsertionPointOffset();
					IRegion region = doc.getLineInformationOfOffset(offset);
					ITypedRegion partition = doc.getPartition(offset);
					// Only the partition at the caret is checked, but the stub is built from the
					// line start, not from the caret.
					if (partition.getType().equals("ag")) { //$NON-NLS-1$
						//insert the asdoc stub at the start of the line
						ASDocInsertionData result = ASDocGenerator.buildASDocStub(doc, region.getOffset());
						// A null result means there is no stub to insert, and the document is left
						// unchanged.
						if (result != null) {
							doc.replace(region.getOffset(), 0, result.text);
							// This runs after the insert, so result.offset is taken as a position
							// in the updated document.
							editor.selectAndRevealInCodeView(result.offset, 0);
						}
					}
				} catch (BadLocationException e) {
					
				}
			}
		}
	}
	
	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.actions.SelectionAwareAction#handleSelectionChanged(org.eclipse.jface.viewers.ISelection)
	 */
	public void handleSelectionChanged(ISelection selection){
		IFlexDocument doc = EditorUtility.getActiveDocument();
		if(doc != null && selection instanceof ITextSelection){
			ITextSelection textSelection = (ITextSelection)selection;
			// This repeats the doc check from the enclosing condition and is always true here.
			if (doc != null) {
				try {
					ITypedRegion region = doc.getPartition(textSelection.getOffset());
					if (region == null) {
						return;
					}
					
					String partition = region.getType();
					// A null partition type keeps the previous enabled state, because the method
					// then returns without setting it.
					if (partition != null)
						setEnabled(partition.equals("ag")); //$NON-NLS-1$
					return;
				} catch (BadLocationException e) {
					// fall through
				}
			}
		}
		// Reached when there is no document, the selection is not a text selection, or the
		// partition lookup throws; a null partition region returns earlier and keeps the previous
		// state.
		setEnabled(false);
	}
	
	
	
}
