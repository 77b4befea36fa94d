package com.adobe.flexbuilder.css.editor.code.ui.actions;

import com.adobe.flexide.editorcore.document.IFlexDocument;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.ui.actions.AddBlockSimpleAction;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.KeyEvent;

public class ToggleCSSCommentAction extends AddBlockSimpleAction
{
	private HashSet<String> fSet;
	private AbstractFlexEditor fEditor;
	
	public ToggleCSSCommentAction()
	{
		super();
		// Partition types where the toggle applies. getPartitionCommentIdentifier separately
		// allows only "csml".
		fSet = new HashSet<String>();
		fSet.add("cs"); //$NON-NLS-1$
		fSet.add("csml"); //$NON-NLS-1$
		
		setText(Messages.getString("ToggleComment.0")); //$NON-NLS-1$
	}

	public void install(AbstractFlexEditor editor)
	{
		fEditor = editor;
		super.install(editor);
	}
	
	public void uninstall()
	{
		// The set is not rebuilt on a later install, so getValidContexts returns null after this.
		fSet.clear();
		fSet = null;		
		fEditor= null;
		super.uninstall();
	}
	
	private String fCurrentContext = null;
	
	public String getPrefix()
	{
		return "/*"; //$NON-NLS-1$
	}
	
	public String getSuffix()
	{
		return "*/"; //$NON-NLS-1$
	}
	
	public HashSet<String> getValidContexts()
	{
		return fSet;
	}
	
	public boolean checkEditorState()
	{		
		return true;
	}
	
	public void keyPressed(KeyEvent e){}
	public void keyReleased(KeyEvent e){}
		
	protected AbstractFlexEditor getEditor()
	{
		return fEditor;
	}
	
	protected String getCurrentContext()
	{
		return fCurrentContext;
	}
	
	protected int getEndPartitionOffset(String partition)
	{
		return 0;
	}
	
	protected HashSet<String> getPartitionCommentIdentifier()
	{
		HashSet<String> allowerdCommnetPartitions = new HashSet<String>();
		allowerdCommnetPartitions.add("csml"); //$NON-NLS-1$
		return allowerdCommnetPartitions;
	}
	
	protected int getStartParititionOffset(String partition)
	{
		return 0;
	}
	
	public ISelection getSelection()
	{
		TextSelection selection = (TextSelection) fEditor.getSelectionProvider().getSelection();
		// With nothing selected, the caret's whole line becomes the selection. For example, a
		// caret inside a line that starts at 10 and is 15 characters long gives TextSelection(10,
		// 15).
		if (selection.getLength() == 0)
		{
			int offset = fEditor.getInsertionPointOffset();
			try 
			{
				IFlexDocument currentActiveDocument = fEditor.getCurrentActiveDocument();
				
				IRegion region  = currentActiveDocument.getLineInformationOfOffset(offset);
				selection = new TextSelection(region.getOffset(),region.getLength());
			} 
			catch (BadLocationException e) 
			{
				// A caret offset outside the document gives null instead of a selection.
				return null;
			}		
		}
		else
		{
			IFlexDocument currentActiveDocument = fEditor.getCurrentActiveDocument();
			try 
			{	
				
				IRegion startLine = currentActiveDocument.getLineInformation(selection.getStartLine());
				IRegion endLine = currentActiveDocument.getLineInformation(selection.getEndLine());
				int offset = startLine.getOffset();
				// The length runs from the start of the first line to the end of the last, without
				// its line delimiter. For example, lines starting at 10 and 40, with the last 8
				// long, give 40 + 8 - 10 = 38.
				int lenght = endLine.getOffset() + endLine.getLength() - startLine.getOffset();
				selection = new TextSelection(offset,lenght);
			} catch (BadLocationException e) 
			{
				// On failure the unexpanded selection is returned as is.
				e.printStackTrace();
			}

		}
		return selection;
	}
}
