package com.adobe.flexbuilder.flashbridge.actions;

import com.adobe.flexbuilder.flashbridge.FlashProProjectUtils;
import com.adobe.flexbuilder.flashbridge.FlashProProjectWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

/**
 * AddFlashProNatureAction represents an action to add a new Flash Pro project
 * or add Flash Pro properties to an existing ActionScript/Flex project
 *
 */
public class AddFlashProNatureAction extends FlashAction implements IObjectActionDelegate
{		
	/**
	 * Constructor , do nothing
	 */
	public AddFlashProNatureAction()
	{
		
	}
	
   /**
    * Removes the Flash Pro nature if the selected project already has it,
    * otherwise opens the wizard that adds it.
    * @param action The action that was run.
    */
   public void run(IAction action) 
   {
	 // Without a project from the selection, the nature status is not checked and the wizard opens
	 // with a null project.
	 if (actionScriptProject != null)
	 {
		 // status 1: the Flash Pro nature is already added
		 if (FlashProProjectUtils.getFlashProNatureStatus(actionScriptProject.getProject()) == 1)
		 {
			 // Status 1 makes the same command a toggle: it removes the nature and returns without
			 // opening the wizard.
			 FlashProProjectUtils.removeFlashProNatureFromProject(actionScriptProject);
			 return;
		 }			 
	 }
	 	
	 final Runnable r = new Runnable() 
	 {
           public void run() 
           {
       		
               // Inside the runnable this is always the UI thread, either directly or through
               // syncExec, so getCurrent is not null here.
               Display display = Display.getCurrent();
               Shell shell = display.getActiveShell();               
               WizardDialog dlg = new WizardDialog(shell, new FlashProProjectWizard(actionScriptProject,FlashProProjectUtils.getString("wizardAddNatureTitle")));
               dlg.open();
               
		    }
      };
      
      // Display.getCurrent is null off the UI thread; the wizard must then be run synchronously on
      // the workbench display.
      Display display = Display.getCurrent();
      if (display == null)
      {
          IWorkbench wb = PlatformUI.getWorkbench();
          display = wb.getDisplay();
          display.syncExec(r);
      }
      else
      {
    	   r.run();
      }            
   }

   /**
    * Handle selection changes; updates the enabled state and the text of the
    * action according to the Flash Pro nature status of the selected project.
    * @param action Action corresponding to
    * @param selection Item in the navigator.
    */
   public void selectionChanged(IAction action, ISelection selection) 
   {
       readSelection(selection);       
       if(actionScriptProject != null)
       {
		   // Statuses 0 and 1 switch the label between add and remove; 2 disables the action; any
		   // other value leaves the action as it was.
		   int status = FlashProProjectUtils.getFlashProNatureStatus(actionScriptProject.getProject());
		   switch (status)
		   {
		       case	0 :
		       		action.setEnabled(true);
		       		action.setText(FlashProProjectUtils.getString("addFlashProNature"));
					break;
		       case 1 :
		       		action.setEnabled(true);
		       		action.setText(FlashProProjectUtils.getString("removeFlashProNature"));
		       		break;
		      // Status 2 changes only the enabled state, so the label stays whatever the last
		      // status set.
		      case 2 :
		      		action.setEnabled(false);
		      		break;
		      default:
		   }													       	    	
       }
   }

   /* (non-Javadoc)
    * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
    */
   public void setActivePart(IAction action, IWorkbenchPart targetPart) 
   {
   }
 
  
}
