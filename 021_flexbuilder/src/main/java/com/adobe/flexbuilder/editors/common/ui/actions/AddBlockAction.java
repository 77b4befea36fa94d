package com.adobe.flexbuilder.editors.common.ui.actions;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Event;

/**
 * Actions that generate edits on the document should extend from here.
 * The action is disabled when one of the ITypedRegion partitions in
 * a selection range is not valid in the current context.
 */
public abstract class AddBlockAction extends SelectionAwareAction {
	
	private String fCurrentContext = null;
	
	public abstract String getPrefix();
	public abstract String getSuffix();
	public abstract HashSet getValidContexts();
	public abstract ISelection getSelection();
	public abstract boolean checkEditorState();
	protected abstract AbstractFlexEditor getEditor();
	
	/**
	 * Returns the partition type found at the start of the selection
	 *  during the last selection change.
	 */
	protected String getCurrentContext()
	{
		return fCurrentContext;
	}

	public void run()
	{
		ISelection range = getSelection();
		if (range instanceof TextSelection)
		{
			TextSelection sel = (TextSelection)range;
			IFlexDocument document = EditorUtility.getActiveDocument();
			
			try {
				
				// A null context means no selection change has been evaluated yet, so it is
				// computed from this selection first. If it is still null, the document had no
				// active instance and nothing is inserted.
				if (fCurrentContext == null)
				{
					handleSelectionChanged(sel);
				}
				if (fCurrentContext == null)
				{
					return; // not a valid context for this document
				}
				
				// Both inserts run in one sequential rewrite session when the document supports
				// it, so listeners see a single batch of edits.
				if (document instanceof IDocumentExtension4) {
					IDocumentExtension4 extension = (IDocumentExtension4) document;
					DocumentRewriteSession session = extension.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
					try {
						document.replace(sel.getOffset(), 0, getPrefix());
						document.replace(sel.getOffset() + sel.getLength() + getPrefix().length(), //
								0, getSuffix());
					} finally {
						extension.stopRewriteSession(session);
					}
				} else {
					document.replace(sel.getOffset(), 0, getPrefix());
					document.replace(sel.getOffset() + sel.getLength() + getPrefix().length(), //
							0, getSuffix());
				}	
				
			} catch (BadLocationException e) {
			}
		}
	}
		
	public void runWithEvent(Event event) {
		run();
	}
	
	/**
	 * Enables the action only when the editor state allows it and the selection's partitions are
	 * in getValidContexts().
	 */
	public void handleSelectionChanged(ISelection selection)
	{
		boolean enable = false;

		try
		{
			if ( checkEditorState() )
			{
				if (selection instanceof ITextSelection)
				{
					// many of these actions only make sense when the insertion point is in a valid context			
					ITextSelection textSelection = (ITextSelection)selection;
					IFlexDocument activeDocument = EditorUtility.getActiveDocument();
					
					if (activeDocument != null)
					{
						ITypedRegion region = activeDocument.getPartition( //
								textSelection.getOffset());
						if (textSelection.getLength() > 0)
						{
							// if we have a selection, the user could select 
							// all of the current context, which makes SELECTED 
							// blocks reasonable
							ITypedRegion region2 = activeDocument.getPartition( //
									textSelection.getOffset() + textSelection.getLength());
				
							// the only time it is really valid to select a range
							// crossing context boundaries is when the cursor begins
							// in the valid context
							enable = getValidContexts().contains( region.getType() ) //
									&& region.getType().equals( region2.getType() );
							
							// When the selection ends exactly where its end partition ends, the
							// lookup at the end offset may land on the boundary. Probing one
							// character further checks the partition that follows. The bound keeps
							// that probe inside the document.
							if (!enable &&
								((region2.getOffset() + region2.getLength()) == ((ITextSelection) selection).getLength() + ((ITextSelection) selection).getOffset()) &&
								textSelection.getOffset() + textSelection.getLength() + 1 < activeDocument.getLength())
								{
									// if the partition ends exactly at the selection end, try one more position
									region2 = activeDocument.getPartition( //
											textSelection.getOffset() + textSelection.getLength() + 1);
									enable = getValidContexts().contains( region.getType() ) //
									&& region.getType().equals( region2.getType() );
								}
						}
						else
						{
							// just take the context of the starting position
							enable = getValidContexts().contains( region.getType() );
						}
						
						// The start partition is recorded even when the action ends up disabled. A
						// later run therefore does not re-check validity.
						fCurrentContext = region.getType();
					}
				}
				else if (selection != null)
				{
					// Non-text selections leave the action enabled without any partition check.
					enable = true;
				}
			}
		}
		catch (BadLocationException e)
		{
			// the selection no longer fits the document; leave the action disabled
		}
		
		// A failed partition lookup still reaches this line with enable false.
		setEnabled(enable);
		
	}
}
