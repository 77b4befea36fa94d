package com.adobe.flexbuilder.dcrad.handlers;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams;
import com.adobe.flexbuilder.dcrad.DCRADPlugin;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.dcrad.views.ServiceExplorerView;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

/**
 * Base class for Action Handlers that launch the Data Services wizard. This base implementation
 * supports the ability to launch the wizard, and to populate it with only a specific type of
 * service.
 */
public abstract class ServiceWizardLaunchHandler extends AbstractHandler implements IWorkbenchWindowActionDelegate
{
	/**
	 * Subclasses supply execute; run calls it with a null event, so no subclass may read the event
	 * when invoked as an action delegate.
	 */
	public ServiceWizardLaunchHandler()
	{
	    // Default constructor
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWindowActionDelegate#init(org.eclipse.ui.IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
	    // Interface impl
	}

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        try
        {
            // Called as a menu action there is no command event, so null is passed.
            execute(null);
        }
        catch (ExecutionException e)
        {
            DCRADPlugin.log(e.getLocalizedMessage(), e);
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        // Interface impl
    }

    /**
     * Make sure the given project is configured to use a server that is compatible with the type
     * of service we want to create.
     *
     * @param flexProject Flex project.
     * @param serverForWizard Current server type to check.
     * @return True if the server for this project is compatible with requested wizard.
     */
	protected boolean checkProject(IFlexProject flexProject, String serverForWizard)
	{
	    // An empty project type means no server is configured; the comparison below needs a
	    // non-null value.
	    String projectType = DCRADUtility.getDCDServerTypeFromProjectServerType(flexProject);

	    // Case 1: Curr wizard type exist and same as project type: no error. Just return.
	    if (projectType.equals(serverForWizard)) {
	    	// Matching types are the only case that returns true; every other path shows a dialog
	    	// and returns false.
	    	return true;
	    }

	    // Show error in all the other conditions.
	    Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();

	    // Case 3: Project server type isn't configured
	    if (projectType.equals(""))
	    {
	    	// When the user accepts the error dialog, project properties open so a server can be
	    	// configured; the method still returns false.
	    	if (DCRADServiceUtility.showServerRequiredError(displayShell, serverForWizard))
	    	{
	            // launch project properties.
	            DCRADUtility.launchProjectProperties();
	        }
	    }

	    // Case 2: proj server and wiz server don't match.
	    // Note that at this point we know projectType is already not empty
    	else
        {
            // Reached only for a non-empty type that differs from the wizard's type.
            DCRADServiceUtility.showServerNotMatchingError(displayShell, projectType, serverForWizard);
        }

	    // The caller must not launch the wizard after a false result; the error has already been
	    // shown.
	    return false;
	}

	/**
	 * Returns the active project only when it is a Flex project with an SDK valid for data
	 * connections; in every null case an error dialog has already been shown, so callers just
	 * stop.
	 */
	protected IFlexProject getActiveProject() 
	{
        IActionScriptProject flexProject = ServicesManager.getInstance().getActiveProject();

        if (flexProject != null)
        {
            // Plain ActionScript projects are rejected here, which makes the cast at the end hold.
            if(!(flexProject instanceof IFlexProject))
        	{
        	    // This Project is not an Flex Project so throw an Error Dialog.
        	    showNotFlexErrorDialog();
        	    return null;
        	}

        	if(!DCRADUtility.isValidSDKForDCD(flexProject))
        	{
        		//Display Error Dialog of invalid SDK for data connections
        		final Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
        		DCRADUtility.showInvalidSDKError(displayShell);
        		return null;
        	}
            return (IFlexProject)flexProject;
        }

        // active project is null, show error message
        else
        {
            showNoActiveErrorDialog();
            return null;
        }
    }

    /**
     * When data service menubar option is clicked on no flex project, show error dialog. 
     */
    private void showNotFlexErrorDialog()
    {
        // A single OK button with ERROR as the default index.
        String[] buttons = new String[1];
        buttons[0] = IDialogConstants.OK_LABEL;

        MessageDialog mDialog = new MessageDialog(null,
            Messages.getString("DataServicesMenuAction.flexError"), //$NON-NLS-1$
            null, SWT.getMessage(Messages.getString("DataServicesMenuAction.serverError")), //$NON-NLS-1$
            MessageDialog.ERROR, buttons, MessageDialog.ERROR);

        mDialog.open();
    }

    /**
     * When data service menubar option is clicked with no active project, show error dialog. 
     */
    private void showNoActiveErrorDialog()
    {
        // A single OK button with ERROR as the default index.
        String[] buttons = new String[1];
        buttons[0] = IDialogConstants.OK_LABEL;

        MessageDialog mDialog = new MessageDialog(null,
            Messages.getString("DataServicesMenuAction.activeError"), //$NON-NLS-1$
            null,
            SWT.getMessage(Messages.getString("DataServicesMenuAction.activeErrorMessage")), //$NON-NLS-1$
            MessageDialog.ERROR,
            buttons,
            MessageDialog.ERROR);

        mDialog.open();
    }

    /**
     * Launch the service wizard, and possibly limit it to only working with a specific
     * type of service.  
     * 
     * @param serviceType Type of service, or null to let the user choose any type.
     */
    protected void launchServiceWizard(String serviceType)
    {
    	ServicesManager mgr = ServicesManager.getInstance();
    	// Inputs are built from the active project at launch time, so the wizard sees the services
    	// and types known now.
    	ServiceWizardInputParams params = new ServiceWizardInputParams(DCRADUtility.getActiveProjectSettings(),
                                                                       mgr.getServices(),
                                                                       mgr.getAllTypes(mgr.getActiveProject()),
                                                                       DCRADUtility.getServicesFolder(mgr.getActiveProject()),
                                                                       DCRADUtility.getHelpIDs());

        IFlexService[] newServices;
        if (serviceType == null)
    	{
            // createService lets the user pick the type; createServiceDirectly skips that choice
            // for the given type.
            newServices = ServiceWizard.createService(params);
    	}
    	else
    	{
            newServices =  ServiceWizard.createServiceDirectly(params, serviceType);
    	}

    	// A null result means nothing was created, so the model and the view stay untouched.
    	if (newServices != null)
    	{
	        Shell displayShell = PlatformUI.getWorkbench().getDisplay().getActiveShell();
	        // Services are added to the model before the view is shown so the tree can find the
	        // new nodes.
	        mgr.addServices(displayShell, newServices);

	        final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	        final ServiceExplorerView view;
	        try
	        {
	            final IViewPart part = page.showView("com.adobe.flexbuilder.dcrad.views.DataServicesView");
	            view = (ServiceExplorerView) part;
                // Tree state is saved before expanding so existing open nodes stay open when the
                // new services are revealed.
                if (view != null) {
                    // Open the new services in the tree view
                    view.saveTreeviewState(ServicesManager.getInstance().getActiveProject());
                    view.openServiceNodeInTreeview(newServices);
	            }
	        }
	        catch (Exception e)
	        {
	        	// Services view could not be opened
	            DCRADPlugin.log("Couldn't access Services view ", e); //$NON-NLS-1$
	        }
    	}
    }
}
