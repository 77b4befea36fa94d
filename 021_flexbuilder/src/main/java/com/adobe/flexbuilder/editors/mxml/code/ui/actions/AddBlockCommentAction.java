/*
 * Wraps a selection in the MXML code editor with comment delimiters, and is valid in the contexts
 * "g", "x" and "ag". The inherited AddBlockAction calls back into these getters. getPrefix and
 * getSuffix pick delimiters from the current context. getSelection, checkEditorState and getEditor
 * look up the active editor and yield null or false unless it is an MXMLEditor; when it is, they
 * use its code editor.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;

import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;

public class AddBlockCommentAction extends AddBlockAction {

    /**
     * Constructor
     */
    public AddBlockCommentAction() {
        // fSet is already allocated here, even though it is declared at the end of the class,
        // because field initializers run before the constructor body.
        fSet.add("g"); //$NON-NLS-1$
        fSet.add("x"); //$NON-NLS-1$
        fSet.add("ag"); //$NON-NLS-1$
        setText(Messages.getString("AddBlockCommentAction.0")); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getPrefix()
     */
    public String getPrefix() {
    	// In context "ag" the block uses slash-star delimiters, and every other context gets XML
    	// comment delimiters. getSuffix makes the same test, so the two halves match as long as
    	// the context does not change between the calls.
    	if(getCurrentContext().equals("ag")) { //$NON-NLS-1$
    		return "/* "; //$NON-NLS-1$
    	}
    	return "<!--"; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getSuffix()
     */
    public String getSuffix() {
    	if(getCurrentContext().equals("ag")) { //$NON-NLS-1$
    		return " */"; //$NON-NLS-1$
    	}
    	return " -->"; //$NON-NLS-1$
    }

    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getValidContexts()
     */
    public HashSet getValidContexts() {
    	// The live set is returned, not a copy, so a caller that changes it changes the contexts
    	// this action accepts.
    	return fSet;
    }
    
    /**
     * Returns the selection of the active MXML editor's code editor, or null.
     */
    public ISelection getSelection() {
        ISelection s = null;
        if(EditorUtility.getActiveEditor() instanceof MXMLEditor) {
            s = ((MXMLEditor) EditorUtility.getActiveEditor()).getCodeEditor().getSelectionProvider().getSelection();
        }
    	return s;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#checkEditorState()
     */
    public boolean checkEditorState() {
        boolean result = false;
        if(EditorUtility.getActiveEditor() instanceof MXMLEditor) {
            result = ((MXMLEditor) EditorUtility.getActiveEditor()).isCodeEditorActive();
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getEditor()
     */
    protected AbstractFlexEditor getEditor() {
        AbstractFlexEditor result = null;
       
        if (EditorUtility.getActiveEditor() instanceof MXMLEditor) {
            result = ((MXMLEditor) EditorUtility.getActiveEditor()).getCodeEditor();
        }
        return result;
    }

    
    private HashSet fSet = new HashSet();
}
