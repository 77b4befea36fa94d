/*
 * Supplies AddBlockAction with what it needs to wrap text in a block comment: a prefix, a suffix,
 * the set of valid partition types and the current selection. The base class drives the action.
 * This subclass only answers its queries, reading the active editor again each time one is asked.
 */
package com.adobe.flexbuilder.editors.actionscript.ui.actions;

import com.adobe.flexbuilder.editors.actionscript.ActionScriptEditor;
import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction;

import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;

/**
 * Handles adding a block comment
 *
 */
public class AddBlockCommentAction extends AddBlockAction {

	/**
	 * valid content types
	 */
	private HashSet fSet = new HashSet();
	
	/**
	 * Ctor
	 */
	public AddBlockCommentAction(){
		// The only entry in the content-type set that getValidContexts returns.
		fSet.add("ag"); //$NON-NLS-1$
		setText(Messages.getString("AddBlockCommentAction.0")); //$NON-NLS-1$
	}
	
	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getPrefix()
	 */
	public String getPrefix(){
		// The trailing space here and the leading space in getSuffix put one space between each
		// comment mark and the enclosed text.
		return "/* "; //$NON-NLS-1$
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getSuffix()
	 */
	public String getSuffix(){
		return " */"; //$NON-NLS-1$
	}
	
	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getValidContexts()
	 */
	public HashSet getValidContexts(){
		// The same set instance is returned on every call, so a caller that changes it changes
		// this action's valid contexts.
		return fSet;
	}

	/**
	 * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getSelection()
	 */
	public ISelection getSelection(){
		// Casts the active editor without the instanceof check that getEditor makes.
		return ((ActionScriptEditor) EditorUtility.getActiveEditor()).getSelectionProvider().getSelection();
	}
	
	/**
	 * Always allows the action
	 * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#checkEditorState()
	 */
	public boolean checkEditorState(){
		// Returning true means this class adds no editor-state condition of its own.
		return true;
	}

	/**
	 * Retrieve the current active editor
	 * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getEditor()
	 */
	 protected AbstractFlexEditor getEditor(){
		// Returns null when the active editor is not an ActionScriptEditor, including when there
		// is no active editor, because instanceof is false for null.
		if(EditorUtility.getActiveEditor() instanceof ActionScriptEditor){
			return (ActionScriptEditor)EditorUtility.getActiveEditor();
	    }
	    else {
	    	return null;
	    }
	}
}
