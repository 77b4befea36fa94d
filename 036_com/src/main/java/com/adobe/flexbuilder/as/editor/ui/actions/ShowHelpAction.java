/*
 * Opens the help page for the ActionScript definition under the caret. run resolves the definition
 * at the caret in the active document and takes its page ID from the definition's help resource
 * adapter; otherwise it keeps the default summary page. openInCHC then builds a parameterized
 * launch-help command with the page ID and a product help configuration and runs it through the
 * workbench handler service.
 */
package com.adobe.flexbuilder.as.editor.ui.actions;

import com.adobe.flexbuilder.as.editor.ActionScriptPlugin;
import com.adobe.flexide.as.core.help.ActionScriptHelpResource;
import com.adobe.flexide.as.core.lookup.ASDefinition;
import com.adobe.flexide.as.core.lookup.LookupManager;
import com.adobe.flexide.editorcore.EditorUtility;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.IParameter;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.help.IHelpResource;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

public class ShowHelpAction extends Action
{
	public ShowHelpAction()
	{
		super();
	}
	
	@Override
	public void run()
	{
	    // default to the main help page when no definition with a help page is found
	   int offset = EditorUtility.getActiveEditor().getInsertionPointOffset();
	   // The definition is resolved at the editor's caret offset in the active document.
	   ASDefinition def = LookupManager.Instance().getDefinition(EditorUtility.getActiveDocument(), offset);
	   String pageID = "class-summary.html"; //$NON-NLS-1$
	   if(def != null) {
		   // Only an ActionScriptHelpResource adapter supplies a page ID; any other adapter, or
		   // none, keeps the default page.
		   IHelpResource resource = (IHelpResource) def.getAdapter(IHelpResource.class);
		   if(resource != null && resource instanceof ActionScriptHelpResource) { 
			   pageID = ((ActionScriptHelpResource)resource).getPageID();
		   }
	   }
	   
	   openInCHC(pageID);
	}
		
	
	   
	   /**
	    * Opens the given help page through the community help launch command.
	    */
	   protected void openInCHC(String pageID)
	   {
		   IWorkbench workbench = ActionScriptPlugin.getDefault().getWorkbench();

			try
			{
				// The command and both of its parameters are looked up by ID. The command runs
				// with a null trigger event, so handlers see no SWT event.
				ICommandService commandService = workbench.getService(ICommandService.class);
				Command launchHelpCmd = commandService.getCommand("com.adobe.flexide.communityhelp.launchHelp"); //$NON-NLS-1$
				IParameter pageIDParam = launchHelpCmd.getParameter("pageID"); //$NON-NLS-1$
				IParameter helpConfig = launchHelpCmd.getParameter("productHelpConfig"); //$NON-NLS-1$
				Parameterization pageIdParameterization = new Parameterization(pageIDParam, pageID);
				Parameterization helpConfigParameterization = new Parameterization(helpConfig, "FlashBuilder_4.6"); //$NON-NLS-1$

				ParameterizedCommand pcmd = new ParameterizedCommand(launchHelpCmd, new Parameterization[] {
						pageIdParameterization, helpConfigParameterization });
				IHandlerService handlerService = workbench.getService(IHandlerService.class);
				handlerService.executeCommand(pcmd, null);
				
			}
			catch (CommandException ex)
			{
				// CommandException covers a command that is undefined, disabled or has no handler;
				// it is only logged, so the user sees no help and no error.
				ActionScriptPlugin.log(ex.getMessage(), ex);
			}
		}

		public void runWithEvent(Event event)
		{
			// The SWT event is ignored; this behaves exactly like run().
			run();
		}
	   
}
