/*
 * Inserts an ASDoc comment next to the caret, and enables the action only while the caret is in
 * the "ag" partition. run puts the comment at the start of the caret's line, or at the start of
 * the line that holds the name of the enclosing function. It then moves the caret to the offset
 * that the document returns. handleSelectionChanged works out enablement again on each selection
 * change.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import org.apache.flex.compiler.tree.as.IFunctionNode;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IFunctionDefinition;
import com.adobe.flexbuilder.codemodel.tree.ASOffsetInformation;
import org.apache.flex.compiler.tree.as.IASNode;
import com.adobe.flexide.as.core.document.ASDocument;
import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.ui.actions.SelectionAwareAction;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.viewers.ISelection;

/**
 * Action for creating ASDoc comments at the cursor.
 */
public class CreateASDocAction extends SelectionAwareAction
{
	/**
	 * Constructor
	 */
	public CreateASDocAction()
	{
		setText(Messages.getString("CreateASDocAction.0")); //$NON-NLS-1$
	}
    
    public void run()
    {
		// With no editor or no open document there is nothing to edit, so the action returns
		// without doing anything.
		if ((fEditor == null) || (fEditor.getCurrentActiveDocument() == null))
			return;
		
		IFlexDocument activeDocument = fEditor.getCurrentActiveDocument();
		
		try
		{
			int ipOffset = fEditor.getInsertionPointOffset();
			IRegion region = activeDocument.getLineInformationOfOffset(ipOffset);
			ITypedRegion partitionReg = activeDocument.getPartition(ipOffset);
			
			// Comments are inserted only in the "ag" partition; in any other partition run ends
			// with no change.
			if (partitionReg.getType().equals("ag")) //$NON-NLS-1$
			{
				// The offset lookup, the node search and the insertion all run inside one
				// synchronized block on CMFactory's lock object.
				synchronized (CMFactory.getLockObject())
				{
					ASOffsetInformation oi = ((ASDocument)activeDocument).getOffsetInformation(ipOffset);
					IASNode containingFunction = oi.getContainingNodeOfType(IFunctionNode.class);
					
					int offset = region.getOffset();
					
					if (containingFunction != null)
					{
						IRegion r = activeDocument.getLineInformationOfOffset(((IFunctionNode)containingFunction).getNameStart());
						
						offset = r.getOffset();
					}
					
					// When enableEditing returns false, nothing is inserted and the caret stays
					// where it is.
					if (fEditor.enableEditing())
					{
						offset = ((ASDocument)activeDocument).insertASDocComment(offset);
						
						// A negative result from insertASDocComment leaves the caret in place;
						// otherwise an empty selection is placed at the returned offset and
						// revealed.
						if (offset > -1)
						{
							fEditor.selectAndRevealInCodeView(offset,0);
						}
					}
				}
			}
		}
		catch(BadLocationException e)
		{
		}
    }
    
    /**
     * Update the enablement of the action whenever selection changes.
     */
    public void handleSelectionChanged(ISelection selection)
    {
		IFlexDocument activeDocument = fEditor.getCurrentActiveDocument();
		
		if(activeDocument != null && selection instanceof ITextSelection)
		{
			ITextSelection textSelection = (ITextSelection)selection;
			
			try
			{
				ITypedRegion region = activeDocument.getPartition(textSelection.getOffset());
				
				// If the partition or its type is null, the return below still runs, so the
				// previous enablement stays as it was.
				if (region != null)
				{
					String type = region.getType();
					
					if (type != null)
					{
						// only enable this action in the default ActionScript partition
						setEnabled(type.equals("ag")); //$NON-NLS-1$
					}
				}
				
				return;
			}
			catch(BadLocationException e)
			{
			}
		}
		
		// Reached only for a null document, a non-text selection, or a BadLocationException from
		// getPartition.
		setEnabled(false);
    }
}
