package com.adobe.flexbuilder.dcrad.commands;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizardInputParams;
import com.adobe.flexbuilder.dcrad.core.internal.ServicesManager;
import com.adobe.flexbuilder.dcrad.utils.DCRADUtility;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;

import java.util.ArrayList;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;
import org.eclipse.core.commands.IHandlerListener;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyDialogAction;

/**
 * The Handler for Service properties command. This command is invoked when the
 * user desires to edit (or configure server properties) the active DCRAD
 * project.
 */
public class LaunchProperties implements IHandler
{
     // page ID for FlexServerPropertyPage.
    private final static String serverPropertyPage = "com.adobe.flexbuilder.project.ui.FlexServerPropertyPage";
    
    // page ID for ApolloServerPropertyPage
    private final static String airserverPropertyPage = "com.adobe.flexbuilder.editorcore.ui.project.ApolloServerPropertyPage";
    
    // page id for multiplatform server property page
    private final static String multiplatformserverPropertyPage = "com.adobe.flexbuilder.editorcore.ui.project.MultiPlatformServerPropertyPage";
    
    /**
     * Execute handler to perform the command. This handler launches the
     * Project properties dialog for the active project.
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // The dialog action reads its target project from this provider, so it must hold the
        // selection before the action is created.
        ISelectionProvider selection = new ProjectSelectionProvider();
        ArrayList<IProject> projects = new ArrayList<IProject>();
        IActionScriptProject project = ServicesManager.getInstance()
                .getActiveProject();

        // Throws NullPointerException when there is no active project; nothing earlier checks for
        // one.
        projects.add(project.getProject());
        StructuredSelection stsel = new StructuredSelection(projects);
        selection.setSelection(stsel);

        // Needs an active workbench window; outside the UI thread getActiveWorkbenchWindow() can
        // return null.
        PropertyDialogAction pdAction = new PropertyDialogAction(PlatformUI
                .getWorkbench().getActiveWorkbenchWindow().getShell(),
                selection);
        if (pdAction.isApplicableForSelection())
        {
            // This first dialog is used only to pick the starting page; it is never opened.
            PreferenceDialog dialog = pdAction.createDialog();
            if (dialog != null)
            {
                // by default open the servertype page with air server.
                if (project.getProjectSettings().useAIRConfig())
                {
                	// Multi-platform projects are checked first, so a project that is both
                	// multi-platform and IFlexProject gets the multi-platform page.
                	if(project instanceof IMultiPlatformProject){
                		dialog.setSelectedNode(multiplatformserverPropertyPage);
                	}else if(project instanceof IFlexProject){
                		dialog.setSelectedNode(airserverPropertyPage);
                	}
                }
                else
                    dialog.setSelectedNode(serverPropertyPage);

                // A second dialog is created and opened, so the page chosen on the first one is
                // not carried over by this object; keep this in mind when changing the page
                // selection.
                dialog = pdAction.createDialog();
                if (dialog != null && dialog.open() == Window.OK)
                {
                    // if OK pressed, only then automatically launch the wizard.
                    if (project instanceof FlexProject)
                    {
                        FlexProject p = (FlexProject) project;
                        // May be null when the command is run without this parameter; the equals
                        // below is called on the project's own type, so a null here only means the
                        // wizard is not started directly.
                        String serverType = event.getParameter("com.adobe.flexbuilder.dcrad.LaunchServerType");
                        ServicesManager mgr = ServicesManager.getInstance();
                        ServiceWizardInputParams params = new ServiceWizardInputParams(DCRADUtility.getActiveProjectSettings(), mgr
                                .getServices(), mgr.getAllTypes(mgr
                                .getActiveProject()), DCRADUtility.getServicesFolder(mgr
                                .getActiveProject()), DCRADUtility.getHelpIDs());
                        // Either wizard may return null when the user cancels; the null check
                        // below covers that.
                        IFlexService[] services;
                        // only if the servertype specified to the startup command is same as the default servertype of the project, launch the service wizard directly. 
                        if(DCRADUtility.getDCDServerTypeFromProjectServerType(p).equals(serverType))
                        	services = ServiceWizard.createServiceDirectly(params, serverType);
                        else
                        	services = ServiceWizard.createService(params);
                        
                        if (services != null)
                        {
                          for(IFlexService service: services){
                            // Each service is added one at a time against the active shell, in the
                            // order the wizard returned them.
                            mgr.addService(PlatformUI.getWorkbench().getDisplay()
                                    .getActiveShell(), service);
                          }
                        }
                    }
                }
            }
        }
        // The handler result is unused; callers get null whether or not the dialog was confirmed.
        return null;
    }

    /**
     * Implementation of this interface.
     * 
     * @return true
     */
    public boolean isEnabled()
    {
        return true;
    }

    /**
     * Implementation of this interface.
     * 
     * @return true
     */
    public boolean isHandled()
    {
        return true;
    }

    /**
     * Implementation of this interface.
     */
    public void addHandlerListener(IHandlerListener handlerListener)
    {
    }

    /**
     * Implementation of this interface.
     */
    public void dispose()
    {
    }

    /**
     * Implementation of this interface.
     */
    public void removeHandlerListener(IHandlerListener handlerListener)
    {
    }

    /**
     * This class is a simple implementation of ISelectionProvider interface to
     * return a project to a list of associated actions.
     */
    private class ProjectSelectionProvider implements ISelectionProvider
    {
        /**
         * Holds whatever was last set; stays null until setSelection is called.
         */
        ISelection selectedProject = null;

        /**
         * Implementation of this interface.
         */
        public void addSelectionChangedListener(ISelectionChangedListener listener)
        {
        }

        /**
         * Implementation of this interface.
         */
        public ISelection getSelection()
        {
            return selectedProject;
        }

        /**
         * Implementation of this interface.
         */
        public void removeSelectionChangedListener(
                ISelectionChangedListener listener)
        {
        }

        /**
         * Implementation of this interface.
         */
        public void setSelection(ISelection selection)
        {
            selectedProject = selection;
        }
    }
}
