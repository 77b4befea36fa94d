/*
 * Supplies undo and redo actions that forward to the text-operation target of the model's MXML
 * code editor, and installs or clears them as global handlers on a view's action bars. The
 * constructor builds both actions once. Each use* method then rewires the shared action bars for
 * one editing mode and calls updateActionBars so the workbench picks up the change. Enablement is
 * recomputed from the current code editor whenever document actions are installed and after each
 * operation, since the editor behind the model can change between calls.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.view;

import com.adobe.flexbuilder.editors.mxml.MXMLEditor;
import com.adobe.flexbuilder.editors.mxml.code.MXMLCodeEditor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.IPropertiesModel;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.ITextOperationTarget;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.actions.ActionFactory;

/**
 * This class keeps track of the editor actions,
 * which can vary depending on the current editing mode.
 */
public class EditorActions
{
    /**
     * Source of the MXML editor, read again on every lookup so the target follows whichever editor
     * the model currently reports.
     */
    private IPropertiesModel myModel;
    private IActionBars myActionBars;

    /**
     * Built once in the constructor and reused; only their enabled state changes afterwards.
     */
    private Action myDocUndoAction;
    private Action myDocRedoAction;

    public EditorActions(IPropertiesModel inModel, IActionBars inActionBars)
    {
        myModel = inModel;
        myActionBars = inActionBars;

        makeDocActions();
    }

    public IActionBars getActionBars()
    {
        return myActionBars;
    }


    public void useDocumentActions()
    {
        // Recomputes enablement before installing so the handlers don't show state left from an
        // earlier operation.
        updateDocumentActions();
        myActionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), myDocUndoAction);
        myActionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), myDocRedoAction);

        // Null handlers leave these global commands with no handler while document actions are in
        // use; useFormActions leaves them as they were.
        myActionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), null);
        myActionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
        myActionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
        myActionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), null);
        myActionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
        myActionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), null);

        myActionBars.updateActionBars();
    }

    public void useFormActions()
    {
        updateDocumentActions();
        myActionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), myDocUndoAction);
        myActionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), myDocRedoAction);
        myActionBars.updateActionBars();
    }

    public void useEditorActions()
    {
        // Clears only undo and redo; cut, copy and the rest keep whatever handler they had.
        myActionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);
        myActionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);

        myActionBars.updateActionBars();
    }


    private void makeDocActions()
    {
        myDocUndoAction = new Action()
        {
            public void run()
            {
                doDocumentOperation(ITextOperationTarget.UNDO);
            }
        };

        myDocRedoAction = new Action()
        {
            public void run()
            {
                doDocumentOperation(ITextOperationTarget.REDO);
            }
        };
    }

    private void updateDocumentActions()
    {
        // An action is enabled only when every step of the lookup succeeds and the target reports
        // it can do that operation now.
        myDocUndoAction.setEnabled(getDocumentOperationTarget(ITextOperationTarget.UNDO) != null);
        myDocRedoAction.setEnabled(getDocumentOperationTarget(ITextOperationTarget.REDO) != null);
    }

    private void doDocumentOperation(int inOperation)
    {
        // The target is fetched at run time rather than stored, so a closed or switched editor
        // yields null and nothing happens.
        ITextOperationTarget theTarget = getDocumentOperationTarget(inOperation);
        if (theTarget != null)
        {
            theTarget.doOperation(inOperation);
            // Refreshes both actions, since undoing can change whether redo is possible and the
            // other way round.
            updateDocumentActions();
        }
    }


    private ITextOperationTarget getDocumentOperationTarget(int inOperation)
    {
        // Returns null at the first missing link: no editor, no code editor, no adapter, or an
        // operation the target can't do now.
        MXMLEditor theEditor = myModel.getMXMLEditor();
        if (theEditor == null)
        {
            return null;
        }
        
        MXMLCodeEditor theCodeEditor = theEditor.getCodeEditor();
        if (theCodeEditor == null)
        {
            return null;
        }

        // The adapter type is looked up by name once and cached.
        ITextOperationTarget theTarget = (ITextOperationTarget) theCodeEditor.getAdapter(textOperationTargetClass!=null ? 
                textOperationTargetClass :
                    (textOperationTargetClass=findClass("org.eclipse.jface.text.ITextOperationTarget")));
       
        if (theTarget != null)
        {
            if (theTarget.canDoOperation(inOperation) == false)
            {
                theTarget = null;
            }
        }
        
        return theTarget;
    }

    /**
     * Filled on first lookup and shared by all instances; findClass turns ClassNotFoundException
     * into NoClassDefFoundError, so a missing class surfaces as an error rather than a null
     * target.
     */
    static Class textOperationTargetClass;
    static Class findClass(String className){
        try { return Class.forName(className); }
        catch (ClassNotFoundException cnfse) { throw new NoClassDefFoundError(cnfse.getMessage());}
    }
    
}
