package com.adobe.flexbuilder.editors.css.code.ui.actions;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.document.IFlexDocument;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction;
import com.adobe.flexbuilder.editors.css.CSSEditor;

import java.util.HashSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.KeyEvent;

public class ToggleCSSCommentAction extends AddBlockAction
{
	private HashSet fSet;
	public ToggleCSSCommentAction()
	{
		fSet = new HashSet();
		fSet.add("cs"); //$NON-NLS-1$
		fSet.add("csml"); //$NON-NLS-1$
		this.setText(Messages.getString("ToggleComment.0")); //$NON-NLS-1$
	}
	
	/**
	 * Set only by install; getSelection dereferences it, while getEditor looks up the active
	 * editor instead.
	 */
	private AbstractFlexEditor fEditor;
	public void install(AbstractFlexEditor editor)
	{
		fEditor = editor;
		super.install(fEditor);
	}
	
	private String fCurrentContext = null;
	public String getPrefix()
	{
		return "/* "; //$NON-NLS-1$
	}

	public String getSuffix()
	{
		return " */"; //$NON-NLS-1$
	}

	public HashSet getValidContexts()
	{
		return fSet;
	}

	public ISelection getSelection()
	{
		if (EditorUtility.getActiveEditor() instanceof CSSEditor)
		{
			CSSEditor textEditor = (CSSEditor)EditorUtility.getActiveEditor();
			TextSelection retSelection = (TextSelection)
				textEditor.getCodeEditor().getSelectionProvider().getSelection();

			// Example: a caret at offset 10 on a line that starts at 5 with length 20 gives the
			// selection (5, 20). A bad offset makes the method return null.
			if (retSelection.getLength() == 0)
			{
				// no selection: use the whole line of the insertion point
				int offset = fEditor.getInsertionPointOffset();
				try
				{
					IRegion region = fEditor.getCurrentActiveDocument()
						.getLineInformationOfOffset(offset);
					retSelection = new TextSelection(region.getOffset(),region.getLength());
				}
				catch (BadLocationException e)
				{
					return null;
				}
			}
			else
			{
				IFlexDocument textDocument = this.fEditor.getCurrentActiveDocument();


				try
				{
					// Create a new selection
					int selectionStartLine =retSelection.getStartLine();
					int selectionEndLine = retSelection.getEndLine();

					IRegion startLineInfo = textDocument.getLineInformation(selectionStartLine);
					IRegion endLineInfo = textDocument.getLineInformation(selectionEndLine);

					int newSelectionOffset = startLineInfo.getOffset();
					// Example: a selection starting on a line at offset 40 and ending on a line at
					// offset 100 of length 15 gives offset 40 and length 75. That covers the last
					// line's text but not its delimiter.
					int newSelectionLength = (endLineInfo.getOffset() + endLineInfo.getLength())
						- startLineInfo.getOffset();
					retSelection = new TextSelection(newSelectionOffset,newSelectionLength);
				}
				catch (BadLocationException e)
				{
					// On failure the original, unwidened selection falls through and is returned.
					e.printStackTrace();
				}
			}

			return retSelection;
		}
		return null;
	}

	public boolean checkEditorState()
	{
		return true;
	}

	protected AbstractFlexEditor getEditor()
	{
		if (EditorUtility.getActiveEditor() instanceof CSSEditor)
		{
			return ((CSSEditor)EditorUtility.getActiveEditor()).getCodeEditor();
		}
		return null;
	}

	protected String getCurrentContext()
	{
		return this.fCurrentContext;
	}

	protected int getEndPartitionOffset(String sTestString)
	{
		return 0;
	}

	protected HashSet getPartitionCommentIdentifier()
	{
		HashSet newSet = new HashSet();
		newSet.add("csml"); //$NON-NLS-1$
		return newSet;
	}

	protected int getStartParititionOffset(String sTestString)
	{
		return 0;
	}

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
		
	}
}
