/*
 * Wraps a selection in the MXML code editor in a CDATA section, and is valid only in the contexts
 * "ag" and "g". Unlike the comment action, its prefix and suffix are fixed. Its editor lookups
 * return null or false unless the active editor is an MXMLEditor, and then they use that editor's
 * code editor.
 */
package com.adobe.flexbuilder.editors.mxml.code.ui.actions;

import com.adobe.flexbuilder.editors.common.EditorUtility;
import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction;
import com.adobe.flexbuilder.editors.mxml.MXMLEditor;

import java.util.HashSet;

import org.eclipse.jface.viewers.ISelection;

/**
 * CDATA block wrap action
 */
public class AddCdataBlockAction extends AddBlockAction {

    /**
     * Constructor
     */
    public AddCdataBlockAction() {
        // The set is filled once here, and getValidContexts hands out this same instance.
        fSet.add("ag"); //$NON-NLS-1$
        fSet.add("g"); //$NON-NLS-1$
        setText(Messages.getString("AddCdataBlockAction.0")); //$NON-NLS-1$
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getPrefix()
     */
    public String getPrefix() {
    	// The prefix is the same for every context; its trailing space pairs with the space before
    	// the closing marker in getSuffix.
    	return "<![CDATA[ "; //$NON-NLS-1$
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getSuffix()
     */
    public String getSuffix() {
    	return " ]]>"; //$NON-NLS-1$
    }

    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.editors.common.ui.actions.AddBlockAction#getValidContexts()
     */
    public HashSet getValidContexts() {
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
            // True only when the active editor is an MXMLEditor whose code editor is active; any
            // other editor gives false.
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
            // Null whenever another kind of editor is active, so callers must handle having no
            // editor.
            result = ((MXMLEditor) EditorUtility.getActiveEditor()).getCodeEditor();
        }
        return result;
    }

    
    private HashSet fSet = new HashSet();
}
