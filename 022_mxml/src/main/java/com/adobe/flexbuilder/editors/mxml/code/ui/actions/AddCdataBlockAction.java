/*
 * Wraps the selected lines in a CDATA section in contexts "ag" and "g". writeChange puts
 * "<![CDATA[" on the first selected line, indents the selected text one level deeper, and closes
 * with "]]>" on its own line. Releasing an arrow key re-runs handleSelectionChanged, so the
 * context follows the caret.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;

public class AddCdataBlockAction extends MxmlAddBlockAction
{
	private HashSet fSet = new HashSet();
	
	public AddCdataBlockAction()
	{
		fSet.add("ag"); //$NON-NLS-1$
		fSet.add("g"); //$NON-NLS-1$
		
		setText(Messages.getString("AddCdataBlockAction.0")); //$NON-NLS-1$
	}
	
	public String getPrefix()
	{
		return "<![CDATA["; //$NON-NLS-1$
	}

	public String getSuffix()
	{
		return "]]>"; //$NON-NLS-1$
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
	 * Empty set, so no partition counts as commented here, and both partition offsets are zero.
	 */
	protected HashSet getPartitionCommentIdentifier() {
		HashSet allowedCommentPartitioner = new HashSet();
		
		return allowedCommentPartitioner;
	}
	
	
	protected int getEndPartitionOffset(String partition)
	{
		return 0;
	}
	
	protected int getStartParititionOffset(String partition)
	{
		return 0;
	}
	
	protected void writeChange(IFlexDocument document, ITextSelection sel) throws BadLocationException
	{
		String indent = FlexProjectCore.getDefault().getIndentString();

		// lets find the count of whitespace from the selection start
		int s;
		// Skips leading spaces and tabs in the selected text to reach its first non-blank
		// character, whose line whitespace is copied onto the inserted lines.
		for (s=0; s<sel.getText().length(); s++)
		{
			String c = sel.getText().substring(s, s+1);
			if (c.equals(" ") || c.equals("\t") || c.equals(indent))
			{
				continue;
			}
			break;
		}
		int offset = sel.getOffset() + s;

		// get the whitespace for the range
		String whitespace = document.getLineWhitespace(offset);
		int whitespaceLength = whitespace.length();

		// get start line information
		int lineOffset = document.getLineOffset(sel.getStartLine());
		int startLine = sel.getStartLine();
		int endLine = sel.getEndLine();
		
	    // Nothing is written unless the document has more than endLine + 2 lines, because the
	    // suffix goes at the start of line endLine + 2.
	    if (document.getNumberOfLines() > endLine + 2)
	    {
			document.replace(lineOffset + whitespaceLength, 0,  getPrefix()+"\n"+ indent + whitespace); //$NON-NLS-1$

			for (int i=1; i<=(endLine-startLine); i++)
			{
				document.replace(document.getLineOffset(startLine +i+1), 0, indent);
			}
			
			document.replace(document.getLineOffset(endLine+2), 0, whitespace + getSuffix()+ "\n"); //$NON-NLS-1$
	    }
	}
	
	/**
	 * @see org.eclipse.swt.events.KeyListener#keyPressed(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyPressed(KeyEvent e)
	{
	}
	
	/**
	 * @see org.eclipse.swt.events.KeyListener#keyReleased(org.eclipse.swt.events.KeyEvent)
	 */
	public void keyReleased(KeyEvent e)
	{
		// After an arrow key, the context is recomputed from the editor's current selection.
		if (e.keyCode == SWT.ARROW_LEFT || e.keyCode == SWT.ARROW_RIGHT
				|| e.keyCode == SWT.ARROW_UP || e.keyCode == SWT.ARROW_DOWN)
		{
			ISelection selection = fEditor.getSelectionProvider().getSelection();
			handleSelectionChanged(selection);
		}
	}
}
