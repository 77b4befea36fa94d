package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ActionScriptEditor;
import com.adobe.flexide.editorcore.EditorUtility;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;
import com.adobe.flexide.editorcore.ui.actions.AddBlockSimpleAction;

import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.events.KeyEvent;

/**
 * 
 * This is an action to insert a comment block
 * 
 */
public class AddBlockCommentAction extends AddBlockSimpleAction
{
	/**
	 * Content types in which the block comment may be inserted; "mc" is also the only partition
	 * treated as an existing comment.
	 */
	private HashSet<String> fSet;
	
	/**
	 * Constructor
	 */
	public AddBlockCommentAction()
	{
		super();
		
		fSet = new HashSet<String>();
		// These are partition type names used as identifiers; the same "ag" value is checked by
		// other actions in this package.
		fSet.add("ag"); //$NON-NLS-1$
		fSet.add("mc"); //$NON-NLS-1$
		
		setText(Messages.getString("AddBlockCommentAction.0")); //$NON-NLS-1$
	}
	
	/**
	 * Return the comment start identifier i.e. /*
	 * 
	 *  @return The comment start string
	 */
	public String getPrefix()
	{
		return "/*";
	}
	
	/**
	 * Return the comment end identifier i.e. *\/
	 * 
	 *  @return The comment end string
	 */
	public String getSuffix()
	{
		return "*/";
	}
	
	/**
	 * Return the content types supported by this action
	 * 
	 *  @return A set of string identifying the content types supported
	 */
	public HashSet<String> getValidContexts()
	{
		return fSet;
	}
	
	/**
	 * Return the current selection
	 * 
	 *  @return The editor current selection
	 */
	public ISelection getSelection()
	{
		// Unlike getEditor(), this casts without checking, so it fails if the active editor is not
		// an ActionScriptEditor.
		return ((ActionScriptEditor)EditorUtility.getActiveEditor()).getSelectionProvider().getSelection();
	}
	
	/**
	 * The action is always enabled
	 */
	public boolean checkEditorState()
	{
		// Editor state is not checked here, so enablement depends only on the inherited logic.
		return true;
	}
	
	/**
	* Key pressed events are ignored by this action.
	*/
	public void keyPressed(KeyEvent e)
	{
	}
	
	/**
	* Key released events are ignored by this action.
	*/
	public void keyReleased(KeyEvent e)
	{
	}
	
	/**
	 * Return the active editor if it is a ActionScriptEditor, null otherwise
	 * 
	 *  @return The active ActionScript editor
	 */
	protected AbstractFlexEditor getEditor()
	{
		// getActiveEditor() is called twice; both calls must return the same editor for the cast
		// to be sound.
		if (EditorUtility.getActiveEditor() instanceof ActionScriptEditor)
			return (ActionScriptEditor)EditorUtility.getActiveEditor();
		return null;
	}

	/**
	 * Return the partition supported by this action
	 * 
	 *  @return A set of string identifying the partition supported
	 */
	protected HashSet<String> getPartitionCommentIdentifier()
	{
		// A fresh set is built on every call, so callers may modify it without affecting later
		// calls.
		HashSet<String> allowedCommentPartitions = new HashSet<String>();
		allowedCommentPartitions.add("mc"); //$NON-NLS-1$
		return allowedCommentPartitions;
	}

	/**
	 * Return the offset that has to be added to the end of a comment block
	 * 
	 *  @param partition The partition
	 *  
	 *  @return An integer value
	 */
	protected int getEndPartitionOffset(String partition)
	{
		// Zero means comment boundaries are used as found, with no adjustment for delimiter
		// length.
		return 0;
	}

	/**
	 * Return the offset that has to be added to the start of a comment block
	 * 
	 *  @param partition The partition
	 *  
	 *  @return An integer value
	 */
	protected int getStartParititionOffset(String partition)
	{
		return 0;
	}
}
