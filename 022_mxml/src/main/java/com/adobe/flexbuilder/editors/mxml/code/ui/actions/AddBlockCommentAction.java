package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;

public class AddBlockCommentAction extends MxmlAddBlockAction
{
	/**
	 * Contexts this action accepts, filled once in the constructor and returned by
	 * getValidContexts.
	 */
	private HashSet fSet = new HashSet();
	public AddBlockCommentAction()
	{
		fSet.add("g"); //$NON-NLS-1$
		fSet.add("x"); //$NON-NLS-1$
		fSet.add("ag"); //$NON-NLS-1$
		fSet.add("cs"); //$NON-NLS-1$
	    fSet.add("csml");//$NON-NLS-1$
	    fSet.add("mc");//$NON-NLS-1$
	    fSet.add("c");//$NON-NLS-1$
	    fSet.add("ctg");//$NON-NLS-1$
	    
		setText(Messages.getString("AddBlockCommentAction.0")); //$NON-NLS-1$
	}
	
	public String getPrefix()
	{		
		if ((this.getCurrentContext().equals("g")) || (this.getCurrentContext().equals("c")) || this.getCurrentContext().equals("x"))//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return  "<!--"; //$NON-NLS-1$
		else return "/* "; //$NON-NLS-1$
	}

	public String getSuffix()
	{
		if ((this.getCurrentContext().equals("g")) || (this.getCurrentContext().equals("c")) || this.getCurrentContext().equals("x"))//$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return "-->"; //$NON-NLS-1$
		else return " */"; //$NON-NLS-1$
	}
	
	public HashSet getValidContexts()
	{
		return fSet;
	}
	
	public ISelection getSelection()
	{
		if (EditorUtility.getActiveEditor() instanceof MXMLEditor)
			return ((MXMLEditor) EditorUtility.getActiveEditor()).getCodeEditor().getSelectionProvider().getSelection();
		return null;
	}
	
	protected AbstractFlexEditor getEditor()
	{
		if (EditorUtility.getActiveEditor() instanceof MXMLEditor)
		{
			return ((MXMLEditor) EditorUtility.getActiveEditor()).getCodeEditor();
		}
		 return null;
	}
	
	/**
	 * Partition types that count as already commented; a new set is built on every call.
	 */
	protected HashSet getPartitionCommentIdentifier() {
		HashSet allowedCommentPartitions = new HashSet();
		allowedCommentPartitions.add("c"); //$NON-NLS-1$
		allowedCommentPartitions.add("csml");//$NON-NLS-1$
	    allowedCommentPartitions.add("mc");//$NON-NLS-1$
	    allowedCommentPartitions.add("ctg");//$NON-NLS-1$
	    
	    return allowedCommentPartitions;
	}
	
	/**
	 * removeComment adds this to the region end to reach the end of the suffix, and subtracts the
	 * start value from the region start to reach the prefix; only partition "c" has nonzero values
	 * (3 and 4).
	 */
	protected int getEndPartitionOffset(String partition)
	{
		if (partition.equals("c")) //$NON-NLS-1$
			return 3;
		return 0;
	}
	
	protected int getStartParititionOffset(String partition)
	{
		if (partition.equals("c")) //$NON-NLS-1$
			return 4;
		return 0;
	}
	
	public void run()
	{	
		IFlexDocument document = EditorUtility.getActiveDocument();
		ISelection range = getSelection();

		if (range instanceof TextSelection)
		{
			TextSelection sel = (TextSelection)range;
			// If no selection event has set the context yet, it is computed from the current
			// selection, and the action does nothing if it is still unknown.
			if (fCurrentContext == null)
			{
				handleSelectionChanged(sel);
				
			}
			if(fCurrentContext == null)
			{
				return;
			}
			
			boolean bCanWrite;

			// A combined code and design editor reports whether it can be edited through its code
			// part.
			if (EditorUtility.getActiveEditor() instanceof CodeAndDesignEditor) {
				bCanWrite = ((CodeAndDesignEditor)EditorUtility.getActiveEditor()).getCodeEditorPart().enableEditing();	
			} else {
				bCanWrite = ((AbstractFlexEditor)EditorUtility.getActiveEditor()).enableEditing();
			}

			if (bCanWrite)
			{

				// In "g" the selection itself is tested: the partitions one character after its
				// start and two before its end must both be comment types for the markers to be
				// removed.
				if(fCurrentContext.equals("g")) //$NON-NLS-1$
				{
					try {
						ITypedRegion regionStart = document.getPartition(sel.getOffset() + 1);
						ITypedRegion regionEnd = document.getPartition(sel.getOffset() + sel.getLength() - 2);
						
						if ((getPartitionCommentIdentifier().contains(regionStart.getType())) && (getPartitionCommentIdentifier().contains(regionEnd.getType())))
						{
							removeComment(document, sel);
						}
						else
						{
							addBlock(document, sel);
						}	
					} catch (BadLocationException e) {
						e.printStackTrace();
					}
				}
				else
				{
					if (!(getPartitionCommentIdentifier().contains(fCurrentContext)))
					{
						addBlock(document, sel);
					}
					else
					{
						   // The whole partition region is passed, not the user's selection, so
						   // the entire comment is unwrapped.
						   ITextSelection newSelection = new TextSelection(fCurrentRegion.getOffset(), fCurrentRegion.getLength());
						   removeComment(document, newSelection);
				    }
				}
			}	
		}
	}
	
	private void removeComment(IFlexDocument document, ITextSelection sel)
	{
		try {

			if (document instanceof IDocumentExtension4)
			{
				// Text is deleted only if the trimmed prefix and suffix are found at the computed
				// positions; otherwise the session ends with the document unchanged.
				DocumentRewriteSession session =  ((IDocumentExtension4)document).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);

				int prefixLength = getPrefix().trim().length();
				int suffixLength = getSuffix().trim().length();

				String prefixAboutToDelete = document.get(sel.getOffset() - getStartParititionOffset(fCurrentContext), prefixLength);
				String suffixAboutToDelete = document.get((sel.getOffset() + sel.getLength() + getEndPartitionOffset(fCurrentContext) - suffixLength), suffixLength);
				if (prefixAboutToDelete.equals(getPrefix().trim()) && (suffixAboutToDelete.equals(getSuffix().trim())))
				{
					document.replace(sel.getOffset() - getStartParititionOffset(fCurrentContext), prefixLength, ""); //$NON-NLS-1$
					// The suffix position moves left by prefixLength because the prefix is already
					// gone. For context "c" with offset 14 and length 10, the prefix is read at 10
					// and the suffix at 24, and the suffix is deleted at 20.
					document.replace(sel.getOffset() + sel.getLength() + getEndPartitionOffset(fCurrentContext) - prefixLength - suffixLength, suffixLength, ""); //$NON-NLS-1$
					((IDocumentExtension4)document).stopRewriteSession(session);
				}
				else
				{
					((IDocumentExtension4)document).stopRewriteSession(session);
				}
			}
			else
			{
				ITextSelection newSelection = new TextSelection(fCurrentRegion.getOffset(), fCurrentRegion.getLength());
				// Without rewrite sessions, 2 characters go at the region start; after that shift,
				// offset+length-4 removes the region's last 2 original characters.
				document.replace(newSelection.getOffset(), 2, "");  //$NON-NLS-1$
				document.replace(newSelection.getOffset() + newSelection.getLength() - 4, 2, "");  //$NON-NLS-1$
			}
	    }
		catch (BadLocationException e) {
			
		}
	}
}
