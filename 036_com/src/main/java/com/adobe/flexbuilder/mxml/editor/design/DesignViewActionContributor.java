/*
 * Contributes the design-view menu and rebinds the workbench's global edit actions whenever the
 * active editor changes. For an MXMLDesignEditor, Select All and Delete come from the design
 * editor, while Undo, Redo and Revert come from its underlying code editor. Cut, Copy, Paste and
 * Print are left unbound, and any other editor leaves every one of these handlers cleared. The
 * owned ModifyActions supplies the menu, gets its key bindings registered and is told which design
 * editor is current.
 */
package com.adobe.flexbuilder.mxml.editor.design;

import com.adobe.flexbuilder.editorcore.editor.DesignEditorPart;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.EditorActionBarContributor;
import org.eclipse.ui.texteditor.ITextEditor;

public class DesignViewActionContributor extends EditorActionBarContributor
{
   private ModifyActions myModifyActions = new ModifyActions();

   public DesignViewActionContributor()
   {
      super();
   }

   public void contributeToMenu(IMenuManager menuManager)
   {
      myModifyActions.createMenu(menuManager);
   }

   public void setActiveEditor(IEditorPart targetEditor)
   {
      super.setActiveEditor(targetEditor);

      IActionBars actionBars = getActionBars();

      // Without action bars nothing is rebound, but ModifyActions is still given the new editor at
      // the end.
      if (actionBars != null)
      {
         MXMLDesignEditor editor = null;
         ITextEditor codeEditor = null;

         if (targetEditor instanceof MXMLDesignEditor)
         {
            editor = (MXMLDesignEditor)targetEditor;
            // Both variables stay null for any other editor type, and getAction then returns null,
            // so each handler below ends up cleared.
            codeEditor = ((MXMLDesignEditor)targetEditor).getMXMLEditor().getCodeEditor();
         }

         IAction action = null;

         // re-initialize SelectAll action
         actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
         action = getAction(editor, ActionFactory.SELECT_ALL.getId());
         actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), action);
         // Key bindings are registered only when a design editor is active.
         if(editor!=null)
         	editor.getSite().getKeyBindingService().registerAction(action);

         // re-initialize Undo action
         actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);
         action = getAction(codeEditor, ActionFactory.UNDO.getId());
         actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), action);
         if(editor!=null)
         	editor.getSite().getKeyBindingService().registerAction(action);

         // re-initialize Redo action
         actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);
         action = getAction(codeEditor, ActionFactory.REDO.getId());
         actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), action);
         if(editor!=null)
         	editor.getSite().getKeyBindingService().registerAction(action);

         // re-initialize Cut action
         actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), null);

         // re-initialize Copy action
         actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);

         // re-initialize Paste action
         actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);

         // re-initialize Delete action
         actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), null);
         action = getAction(editor, ActionFactory.DELETE.getId());
         actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), action);
         if(editor!=null)
         	editor.getSite().getKeyBindingService().registerAction(action);

         // re-initialize Revert action
         actionBars.setGlobalActionHandler(ActionFactory.REVERT.getId(), null);
         action = getAction(codeEditor, ActionFactory.REVERT.getId());
         actionBars.setGlobalActionHandler(ActionFactory.REVERT.getId(), action);
         if(editor!=null)
         	editor.getSite().getKeyBindingService().registerAction(action);

         // re-initialize Print action
         actionBars.setGlobalActionHandler(ActionFactory.PRINT.getId(), null);
         // Print stays unbound; at this point the ModifyActions key bindings are registered with
         // the design editor's site.
         if(editor!=null)
        	 myModifyActions.registerActions(editor.getSite().getKeyBindingService());

         // Pushes the new handlers to the workbench before the window's active page is switched to
         // the page that hosts the MXML editor's design part.
         actionBars.updateActionBars();
         IWorkbench workbench = PlatformUI.getWorkbench();
         IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();        
         if(workbenchWindow!=null && editor!=null)
         {
        	 workbenchWindow.setActivePage(editor.getMXMLEditor().getDesignEditor().getEditorSite()
 	                .getPage()); 
         }
      }

      // Runs even when no action bars exist. It passes null for a non-design editor, so
      // ModifyActions drops the previous design editor.
      myModifyActions.setDesignEditor( (targetEditor instanceof MXMLDesignEditor) ? (MXMLDesignEditor)targetEditor
            : null);
   }

   public void dispose()
   {
      // ModifyActions is disposed before the superclass releases its own state.
      myModifyActions.dispose();
      super.dispose();
   }

   /**
    * Both overloads return null when the editor or the id is null, which lets setActiveEditor pass
    * null editors straight through.
    */
   protected final IAction getAction(DesignEditorPart editor, String actionId)
   {
      return editor != null && actionId != null ? editor.getAction(actionId) : null;
   }

   protected final IAction getAction(ITextEditor editor, String actionId)
   {
      return editor != null && actionId != null ? editor.getAction(actionId) : null;
   }

   public ModifyActions getModifyActions()
   {
      return myModifyActions;
   }
}
