package com.adobe.flexbuilder.editors.css.design;

import com.adobe.flexbuilder.editors.common.editor.AbstractFlexEditor;
import com.adobe.flexbuilder.editorcore.editor.CodeAndDesignEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Action bar contributor for the CSS Design surface
 */
public class CSSActionContributor extends EditorActionBarContributor {

    private CSSDesignViewActions myActions = new CSSDesignViewActions();

    public CSSActionContributor()
    {
    }

    public void contributeToMenu(IMenuManager menuManager)
    {
    	
        myActions.createMenu(menuManager);
    }

    /**
     * Rewires global undo and redo to the text editor that sits under the design editor, so both
     * views share one undo history.
     */
    public void setActiveEditor(IEditorPart part)
    {
        super.setActiveEditor(part);

        IActionBars actionBars = getActionBars();
        if (actionBars != null)
        {
            // keep an eye on the design editor
            // it might be null
            CSSDesignEditor designEditor = null;

            // track the text editor
            AbstractFlexEditor textEditor = null;

            // if the part is one of our designEditors
            if (part instanceof CSSDesignEditor)
            {
                // Assumes the parent editor is a CodeAndDesignEditor; any other parent makes this
                // cast throw.
                designEditor = (CSSDesignEditor) part;

                // hook up the underlying text editor
                textEditor = ((CodeAndDesignEditor)designEditor.getParentEditor()).getCodeEditorPart();
            }

            // force the global undo-redo action handlers for the action bars to null
            actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);

            // now, get the undo action
            IAction undoAction = getAction(textEditor, ActionFactory.UNDO.getId());

            // associate the new editor's undo action with the action handler
            actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), undoAction);

            // the designEditor will be null if not one of our editors
            if(designEditor != null) {
            	// Registering with the key binding service lets the shortcut reach the action
            	// while the design surface has focus.
            	designEditor.getSite().getKeyBindingService().registerAction(undoAction);
            }

            // Same process here, clean up the global action handlers for redo
            actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);

            // get the new redo action
            IAction redoAction = getAction(textEditor, ActionFactory.REDO.getId());

            // set the this editor's redo action with the action handler
            actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), redoAction);

            // the designEditor will be null if not one of our editors
            if(designEditor != null) {
            	designEditor.getSite().getKeyBindingService().registerAction(redoAction);
            }

            // if the designer editor is not null, register the actions
            if (designEditor != null) {
            	myActions.registerActions(designEditor.getSite().getKeyBindingService());
            }

            // Without this refresh the menus and toolbars keep showing the old handlers.
            actionBars.updateActionBars();

            IWorkbenchWindow activeWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            if (activeWindow != null) {
            	// make the design editor's page the active page of the window
            	if (designEditor != null)
            	{
	            	activeWindow.setActivePage(designEditor.getEditorSite().getPage());
            	}
            }
		} // if action bars exist

        // This runs even when there are no action bars, so myActions always follows the current
        // part and is cleared for other editors.
        if (part instanceof CSSDesignEditor) {
        	myActions.setDesignEditor((CSSDesignEditor)part);
        } else {
        	myActions.setDesignEditor(null);
        }
    }

    public void dispose()
    {
        myActions.dispose();
        super.dispose();
    }

    protected final IAction getAction(CSSDesignEditor textEditor, String id)
    {
        // Both overloads return null rather than throwing when the editor or id is null.
        return (textEditor == null || id == null ? null : textEditor.getAction(id));
    }

    protected final IAction getAction(ITextEditor textEditor, String id)
    {
        return (textEditor == null || id == null ? null : textEditor.getAction(id));
    }
}
