package com.adobe.flexbuilder.editors.css.code.ui.actions;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction;
import com.adobe.flexbuilder.editors.css.CSSEditor;

import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.KeyEvent;

public class AddBlockCommentAction extends AddBlockAction
{
	private HashSet fSet;
	
	public AddBlockCommentAction()
	{
		// The context set is built once per instance, and getValidContexts returns this same
		// object on every call, so any change a caller makes to it affects this action.
		fSet = new HashSet();
		fSet.add("cs"); //$NON-NLS-1$
		fSet.add("csml"); //$NON-NLS-1$
		this.setText(Messages.getString("AddBlockCommentAction.0")); //$NON-NLS-1$
	}
	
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

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
		
	}

	public ISelection getSelection()
	{
		if (EditorUtility.getActiveEditor() instanceof CSSEditor)
		{
			CSSEditor textEditor = (CSSEditor)EditorUtility.getActiveEditor();
			ISelection selection;
			// The selection is returned as the provider gives it, without being widened to whole
			// lines.
			selection = (ISelection)(
				textEditor.getCodeEditor().getSelectionProvider().getSelection());
			return selection;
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
	
    protected HashSet getPartitionCommentIdentifier()
    {
		// A new set is built on each call, holding only "csml", the narrower of the two context
		// names.
		HashSet set = new HashSet();
		set.add("csml"); //$NON-NLS-1$
		return set;
    }
    
    
	
	protected int getStartParititionOffset(String sTestString)
	{
		return 0;
	}

	
	protected int getEndPartitionOffset(String sTestString)
	{	
		return 0;
	}
}
