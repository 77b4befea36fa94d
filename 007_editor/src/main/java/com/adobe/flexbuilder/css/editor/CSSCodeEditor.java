/*
 * Provides the CSS source editor, which runs either on its own or as a page inside a parent editor
 * part. createActions builds three editor actions and registers each under the key that the CSS
 * action contributor later looks up, and dispose uninstalls them again. When a parent part is
 * held, close is deferred to the UI thread and closes the parent part instead of this page.
 * getAdapter supplies an undo context built on this editor's undo manager.
 */
package com.adobe.flexbuilder.css.editor;

import com.adobe.flexbuilder.css.editor.code.ui.actions.CSSGotoDefinitionAction;
import com.adobe.flexbuilder.css.editor.code.ui.actions.ToggleCSSCommentAction;
import com.adobe.flexbuilder.css.editor.ui.actions.CSSAutoIndentAction;
import com.adobe.flexide.css.core.code.CSSCoreEditor;
import com.adobe.flexide.css.core.code.CSSSourceViewerConfig;
import com.adobe.flexide.editorcore.editor.FlexSourceViewerConfiguration;

import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.commands.operations.ObjectUndoContext;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class CSSCodeEditor extends CSSCoreEditor
{
   /////////////////////////////////////////////////////////////////////////////
       
   /**
    * CSS editor may be opened without IEditorPart container
    */
   public CSSCodeEditor()
   {
      // Standalone form: no parent part is kept, so close goes straight to the superclass.
      super();
   }
   
   /////////////////////////////////////////////////////////////////////////////
     
   public CSSCodeEditor(IEditorPart inParentEditor)
   {
      // Keeping the parent makes close shut the whole parent part rather than just this page.
      fEditorPart = inParentEditor;
   }

   /////////////////////////////////////////////////////////////////////////////
       
   @Override
   protected FlexSourceViewerConfiguration createSourceViewerConfig()
   {
      // The viewer configuration is built around this editor's graphics manager.
      return new CSSSourceViewerConfig(getGraphicsManager());     
   }
   
   /////////////////////////////////////////////////////////////////////////////
      
   @Override
   protected void displayHelp() throws CoreException
   {
      // TODO: CSS editor - display help       
   }
 
   ////////////////////////////////////////////////////////////////////////////
      
   @Override
   public void close(boolean save)
   {
      // Is this in the context of a parent editor?
      if (fEditorPart == null)
         super.close(save);
      else
      {  
         // Sanity checking is switched off before the close is deferred, so it stays off from this
         // point until the page is actually closed.
         enableSanityChecking(false);
        
         // The anonymous Runnable can only capture a final local, so the parameter is copied here.
         final boolean saveMe = save;
         Display display = PlatformUI.getWorkbench().getDisplay();
         // asyncExec queues the close on the UI thread, so this method returns before the parent
         // is closed; by the time it runs, the editor may already be disposed.
         display.asyncExec(new Runnable()
         {
            public void run()
            {
               // Ignore if editor has been disposed
               if (getSourceViewer() != null)
                  getSite().getPage().closeEditor(fEditorPart, saveMe);  
            }
         });
      }
   }
  
   ////////////////////////////////////////////////////////////////////////////
    
   public String[] getShowInTargetIds()
   {
      // The package explorer is the only target offered for Show In.
      String flexPackageExplorerID = "com.adobe.flexbuilder.packageexplorer";
      return new String[] { flexPackageExplorerID };
   }

   ////////////////////////////////////////////////////////////////////////////
   
   @Override
   protected void createActions()
   {
      // The superclass actions are created first, and the three actions below are added alongside
      // them.
      super.createActions();

      fToggleCSSCommentAction = new ToggleCSSCommentAction();
      // The definition id ties the action to its command and key binding, while the setAction key
      // is what CSSActionsContributor passes to getAction.
      fToggleCSSCommentAction.setActionDefinitionId("com.adobe.flexbuilder.css.editor.toggle.comment.action"); //$NON-NLS-1$
      this.setAction("com.adobe.flexbuilder.css.editor.toggle.comment.action", fToggleCSSCommentAction); //$NON-NLS-1$
      fToggleCSSCommentAction.install(this);
      
      fAutoIndentAction = new CSSAutoIndentAction();
      // The definition id and the registration key differ here, so a rename must update the key in
      // both this class and the contributor.
      fAutoIndentAction.setActionDefinitionId("com.adobe.flexbuilder.as.editor.organize.autoindent"); //$NON-NLS-1$
      this.setAction("com.adobe.flexbuilder.as.editor.ui.actions.organize.AutoIndentAction", fAutoIndentAction); //$NON-NLS-1$
      fAutoIndentAction.install(this);
      // Of the three actions, only auto-indent is explicitly enabled here.
      fAutoIndentAction.setEnabled(true);
      
      fGotoDefinitionAction = new CSSGotoDefinitionAction();
      fGotoDefinitionAction.setActionDefinitionId("com.adobe.flexbuilder.as.editor.go.to.definition"); //$NON-NLS-1$
      this.setAction("com.adobe.flexbuilder.as.editor.ui.GotoDefinitionAction", fGotoDefinitionAction); //$NON-NLS-1$
      fGotoDefinitionAction.install(this);
   }
   
   ////////////////////////////////////////////////////////////////////////////
   
   /**
    * Uninstalls the editor actions and drops the reference to the parent editor part.
    */
   @Override
   public void dispose()
   {
      // The null checks cover a dispose that runs before createActions has built the actions.
      if (fToggleCSSCommentAction != null)
         fToggleCSSCommentAction.uninstall();

      if (fAutoIndentAction != null)
         fAutoIndentAction.uninstall();

      if (fGotoDefinitionAction != null)
         fGotoDefinitionAction.uninstall();
      
      fEditorPart = null;
      
      // The superclass is disposed last, after the actions are uninstalled.
      super.dispose();
   }
   
   ///////////////////////////////////////////////////////////////////////////
   
   @SuppressWarnings("rawtypes")
   @Override
   public Object getAdapter(Class adapter)
   {
      // Each call builds a new ObjectUndoContext around the current undo manager; all other
      // adapter types go to the superclass.
      if (adapter.equals(IUndoContext.class))
         return new ObjectUndoContext( getUndoManager() );
      return super.getAdapter(adapter);      
   }   
   
   ///////////////////////////////////////////////////////////////////////////

   private IEditorPart fEditorPart;
   /**
    * These three action fields are null until createActions runs and are uninstalled in dispose.
    */
   private ToggleCSSCommentAction fToggleCSSCommentAction;
   private CSSAutoIndentAction fAutoIndentAction;
   private CSSGotoDefinitionAction fGotoDefinitionAction;
}
