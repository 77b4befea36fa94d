package com.adobe.flexbuilder.flashbridge.actions;

import com.adobe.flexbuilder.flashbridge.FlashProProjectWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Window-level action that opens the Flash Pro project wizard with no existing project.
 */
public class CreateFlashProjectAction implements IWorkbenchWindowActionDelegate
{
    private IWorkbenchWindow myWindow;

    
    public CreateFlashProjectAction()
    {
    }

    /**
     * The action has been activated. The argument of the
     * method represents the 'real' action sitting
     * in the workbench UI.
     * @see IWorkbenchWindowActionDelegate#run
     */
	public void run(IAction action)
	{
	   // Until init has supplied a window, running the action does nothing.
	   if (myWindow == null) return;
	   final Runnable r = new Runnable() 
	   {
           public void run() 
           {
		        
			    WizardDialog dlg = new WizardDialog(Display.getCurrent().getActiveShell(), new FlashProProjectWizard());
			    // The page size is fixed at 500 by 350 before the dialog opens.
			    dlg.setPageSize(500, 350);
			    dlg.open();
       		  			   
		    }
       };
       Display display = Display.getCurrent();
       
       // Off the UI thread getCurrent is null, so the wizard is run synchronously on the workbench
       // display.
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
     * Selection in the workbench has been changed. We 
     * can change the state of the 'real' action here
     * if we want, but this can only happen after 
     * the delegate has been created.
     * @see IWorkbenchWindowActionDelegate#selectionChanged
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    /**
     * We can use this method to dispose of any system
     * resources we previously allocated.
     * @see IWorkbenchWindowActionDelegate#dispose
     */
    public void dispose()
    {
    }

    /**
     * Caches the window; the action only runs once a window is set.
     * @see IWorkbenchWindowActionDelegate#init
     */
    public void init(IWorkbenchWindow window)
    {
        this.myWindow = window;        
    }
}
