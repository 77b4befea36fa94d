package com.adobe.flexbuilder.editorcore.ui.pi;

import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;
import com.adobe.flexide.editorcore.editor.AbstractFlexEditor;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * EditorActions class is used to install an action handler for undo/redo
 */
public class EditorActions 
{
	public EditorActions(IActionBars inActionBars)
	{
		myActionBars = inActionBars;
		// Both actions must exist before any use* method runs, because updateDocumentActions
		// dereferences them.
		makeDocActions();        
	}
	
	/**
	 * Sets the current properties model. Actions may need to
	 * check the current model state in order to determine their 
	 * enable/disable status, etc. The current model can be null,
	 * indicating that no model is available.
	 */
	 public void setPropertiesModel(IPropertiesModel model)
	 {
	 	// Not re-evaluated here; enablement only refreshes on the next use* call or after an
	 	// operation runs.
	 	myModel = model;
	 }

	 /**
	  *  Turn on actions that act upon the document of the code & design 
	  *  editor.  This installs action handlers for undo/redo and turns 
	  *  off cut/copy/paste/delete, select all and find.
     */
    public void useDocumentActions()
    {
        // Update based on current selection
        updateDocumentActions();
        
        // Hook the undo/redo actions
        myActionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), myDocUndoAction);
        // Undo and redo are always installed as a pair so their enablement stays consistent.
        myActionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), myDocRedoAction);
        
        // Just use the viewer focus handlers for cut/copy/paste/delete
        myActionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), null);
        // A null handler removes the global override, leaving these commands to whichever part has
        // focus.
        myActionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
        myActionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
        myActionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), null);
        myActionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
        
        // Disable Find.
        myActionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), null);
        
        // Update all action bars
       	myActionBars.updateActionBars();
    }

    /**
     * Turn on the undo/redo actions that operate on the document.
     */
    public void useFormActions()
    {
        // Update based on current selection
        updateDocumentActions();
        
        // Hook the undo/redo actions
        myActionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), myDocUndoAction);
        // Unlike useDocumentActions, cut, copy, paste, delete, select all and find keep whatever
        // handlers they already had.
        myActionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), myDocRedoAction);
        
        // Update all action bars
        myActionBars.updateActionBars();
    }

    /**
     * Turn off the undo/redo actions.
     */
    public void useEditorActions()
    {
        // Clear the undo/redo actions        
        myActionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);
        // Clearing to null gives undo and redo back to the active editor's own handlers.
        myActionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);
        
        // Update all action bars
        myActionBars.updateActionBars();
    }

    //////////////////////////////
    // Property Model Document Actions
    //////////////////////////////

    /** The action bars associated with this editor [action registry] */
    private IActionBars myActionBars;
    
    /** The properties model */
    private IPropertiesModel myModel;
    
    /** Edit.Undo document action */
    private Action myDocUndoAction;
    
    /** Edit.Redo document action */
    private Action myDocRedoAction;
    
    /** Make the editor document actions. */
    protected void makeDocActions()
    {
        // Undo
        myDocUndoAction = new Action()
        {
            public void run()
            {
                // Undo and redo share one path that differs only in the operation code.
                doDocumentOperation(ITextOperationTarget.UNDO);
            }
        };
        
        // Redo
        myDocRedoAction = new Action()
        {
            public void run()
            {
                doDocumentOperation(ITextOperationTarget.REDO);
            }
        };
    }
 
    /** Update the state of the editor document actions. */
    protected void updateDocumentActions()
    {
        // Enabled only when a full chain of model, editor, code editor and operation target exists
        // and the target accepts the operation.
        myDocUndoAction.setEnabled(getDocumentOperationTarget(ITextOperationTarget.UNDO) != null);
        myDocRedoAction.setEnabled(getDocumentOperationTarget(ITextOperationTarget.REDO) != null);
    }
    
	/** Perform the specified document operation */
	protected void doDocumentOperation(int inOperation)
	{
		ITextOperationTarget target = getDocumentOperationTarget(inOperation);
		if (target != null) 
        {
			// With no target the call does nothing, and the enablement is left unchanged.
			target.doOperation(inOperation);
			// Undo or redo changes what is possible next, so both actions are refreshed.
			updateDocumentActions();
		}
	}
	
    /** Return the operation target for the specified document operation */
    protected ITextOperationTarget getDocumentOperationTarget(int inOperation)
    {
        // Every null link in the chain ends the lookup with null rather than an exception.
        if (myModel == null)
            return null;
        CodeAndDesignEditor theEditor = myModel.getEditor();
        if (theEditor == null)
            return null;
        AbstractFlexEditor codeEditor = theEditor.getCodeEditorPart();
        if (codeEditor == null)
            return null;
	    ITextOperationTarget textOpTarget = (ITextOperationTarget) codeEditor.getAdapter(ITextOperationTarget.class);
	    if (textOpTarget == null) 
	        return null;
	    // A target that cannot perform the operation counts as no target, which disables the
	    // matching action.
	    if (!textOpTarget.canDoOperation(inOperation)) 
	        return null;
        return textOpTarget;
    }
}
