/*
 * Connects the workbench's global edit actions to the MXML design editor while it is active. On
 * each editor switch, select all, cut, copy, paste and delete are taken from the design editor.
 * Undo, redo and revert come from the code editor inside the same MXML editor. Each handler is
 * cleared, looked up, set, and also registered with the design editor's key binding service. For
 * any other editor, getAction yields null and every handler ends up cleared. A single
 * ModifyActions object supplies the Modify menu, is pointed at the current design editor, and is
 * disposed with the contributor.
 */
package com.adobe.flexbuilder.editors.mxml.design;

import com.adobe.flexbuilder.editors.common.editor.DesignEditorPart;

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
  /**
   * Instances of this class should be created by the framework.
   */
  public DesignViewActionContributor()
  {
    super();
  }
  
  /**
   * @see org.eclipse.ui.part.EditorActionBarContributor#contributeToMenu(org.eclipse.jface.action.IMenuManager)
   */
  public void contributeToMenu(IMenuManager menuManager)
  {
  	// Add the Modify menu
  	myModifyActions.createMenu(menuManager);
  } 
  
  /**
   * Sets the active editor for the contributor.
   * Global action handlers are taken from the editor only if it is
   * an MXMLDesignEditor; otherwise they are cleared.
   *
   * @param editor {@link IEditorPart}
   */
  public void setActiveEditor(IEditorPart editor)
  {
    super.setActiveEditor(editor);

    // When the action bars are not yet available, only the ModifyActions editor is updated, at the
    // end.
    IActionBars actionBars = getActionBars();
    
    if (actionBars != null)
    {
    	MXMLDesignEditor mxmlDesign = null;
      ITextEditor sourceViewer = null;
      
      if (editor instanceof MXMLDesignEditor)
      {
        mxmlDesign = (MXMLDesignEditor)editor;
        
        // Undo, Redo and Revert are taken from the containing code editor
        //  and registered with the MXML design editor's key binding service
        sourceViewer = ((MXMLDesignEditor)editor).getMXMLEditor().getCodeEditor();
      }
      
      IAction action = null;
      
      // Every action below repeats the same steps: clear, look up, set, and register with key
      // bindings only when a design editor is active.
      actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), null);
      action = getAction(mxmlDesign, ActionFactory.SELECT_ALL.getId());
      actionBars.setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), action);
      if (mxmlDesign != null)
      	mxmlDesign.getSite().getKeyBindingService().registerAction( (IAction)action );
      
      actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), null);
      // Undo, redo and revert are looked up on the code editor rather than on the design editor.
      action = getAction(sourceViewer, ActionFactory.UNDO.getId());
      actionBars.setGlobalActionHandler(ActionFactory.UNDO.getId(), action);
      if (mxmlDesign != null)
      	mxmlDesign.getSite().getKeyBindingService().registerAction( (IAction)action );

      actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), null);
      action = getAction(sourceViewer, ActionFactory.REDO.getId());
      actionBars.setGlobalActionHandler(ActionFactory.REDO.getId(), action);
      if (mxmlDesign != null)
      	mxmlDesign.getSite().getKeyBindingService().registerAction( (IAction)action );
      
      actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), null);
      action = getAction(mxmlDesign, ActionFactory.CUT.getId());
      actionBars.setGlobalActionHandler(ActionFactory.CUT.getId(), action);
      if (mxmlDesign != null)
      	mxmlDesign.getSite().getKeyBindingService().registerAction( (IAction)action );
      
      actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), null);
      action = getAction(mxmlDesign, ActionFactory.COPY.getId());
      actionBars.setGlobalActionHandler(ActionFactory.COPY.getId(), action);
      if (mxmlDesign != null)
      	mxmlDesign.getSite().getKeyBindingService().registerAction( (IAction)action );
      
      actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), null);
      action = getAction(mxmlDesign, ActionFactory.PASTE.getId());
      actionBars.setGlobalActionHandler(ActionFactory.PASTE.getId(), action);
      if (mxmlDesign != null)
      	mxmlDesign.getSite().getKeyBindingService().registerAction( (IAction)action );
      
      actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), null);
      action = getAction(mxmlDesign, ActionFactory.DELETE.getId());
      actionBars.setGlobalActionHandler(ActionFactory.DELETE.getId(), action);
      if (mxmlDesign != null)
      	mxmlDesign.getSite().getKeyBindingService().registerAction( (IAction)action );
      
			
			actionBars.setGlobalActionHandler( ActionFactory.REVERT.getId( ), null );
			action = getAction(sourceViewer, ActionFactory.REVERT.getId());
			actionBars.setGlobalActionHandler( ActionFactory.REVERT.getId( ), action );
	    if (mxmlDesign != null)
	    	mxmlDesign.getSite().getKeyBindingService().registerAction( (IAction)action );
      
      // Print is cleared for every editor, and no handler is ever set for it here.
      actionBars.setGlobalActionHandler(ActionFactory.PRINT.getId(), null);
      
      // Modify menu key bindings are registered only for a design editor.
      if (mxmlDesign != null)
      	myModifyActions.registerActions(mxmlDesign.getSite().getKeyBindingService());
      
      // Pushes the handler changes out to menus and toolbars once all of them are set.
      actionBars.updateActionBars();
      
      // this causes the active page to be set to design view
	  	IWorkbench workbench = PlatformUI.getWorkbench();
	  	IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	  	// With no active window, or no design editor, the page is not switched.
	  	if(null != window && mxmlDesign != null)
	  	{
	  	    window.setActivePage( mxmlDesign.getMXMLEditor().getDesignEditor().getEditorSite().getPage());
	  	}	
	  	
	}
    
    // Runs even without action bars, so ModifyActions always holds the current design editor or
    // null.
    myModifyActions.setDesignEditor(editor instanceof MXMLDesignEditor ? (MXMLDesignEditor) editor : null);    
  }
  
  public void dispose()
  {
  	// ModifyActions is disposed first, before the base class disposes itself.
  	myModifyActions.dispose();
  	super.dispose();
	}
  
  protected final IAction getAction(DesignEditorPart mxmlDesignEditor, String actionKey)
  {
    // A null editor or a null key yields null, and the caller installs that as no handler.
    return (mxmlDesignEditor == null || actionKey == null ? null : mxmlDesignEditor.getAction(actionKey));
  }
  
  protected final IAction getAction(ITextEditor sourceViewer, String actionKey)
  {
    return (sourceViewer == null || actionKey == null ? null : sourceViewer.getAction(actionKey));
  }
  
  public ModifyActions getModifyActions()
  {
    return(myModifyActions);
  }  

  /**
   * Created with the contributor and reused across every editor switch.
   */
  private ModifyActions myModifyActions = new ModifyActions();
  
}
