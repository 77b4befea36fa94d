package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.definitions.IClass;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.debug.ui.FlexDebugUIPlugin;
import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugModelPresentation;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

/**
 * Shortcut used from Flex Navigator / Package Explorer to run or debug
 * an ActionScript/Flex project or to run or debug a particular 
 * application file within that project.
 */
public abstract class AbstractFlexLaunchShortcut implements ILaunchShortcut
{
    /**
     * Implements abstract method in inherited interface ILaunchShortcut.launch()
     * 
     * Launches the default application for the given project (passed via the
     * selection) or the specific application file passed via the selection.
     * 
     * @param selection Object describing selected projects/application files (if any)
     * @param mode Is being launched in run mode or debug mode 
     */
    public void launch(ISelection selection, String mode)
    {
        // Both stay null unless the selection yields a resource of an ActionScript or Flex
        // project; launch(project, null, mode) then receives a null project and does nothing.
        IActionScriptProject  project = null;
        IFile                 appFile = null;
        if ((selection != null) && !selection.isEmpty())
        {
            if (selection instanceof IStructuredSelection)
            {
                IStructuredSelection structuredSelection = (IStructuredSelection)selection;
                if (!structuredSelection.isEmpty())
                {
                    Object firstElement = structuredSelection.getFirstElement();

                    IResource resource = null;
                    // A plain resource is used as is; any other element is asked for an IResource
                    // adapter, which may return null and then skips resolution entirely.
                    if (firstElement instanceof IResource)
                    {
                        resource = (IResource)firstElement;
                    }
                    else if (firstElement instanceof IAdaptable)
                    {
                        IAdaptable adaptable = (IAdaptable)firstElement;
                        resource = (IResource) adaptable.getAdapter(IResource.class);
                    }
                    if (resource != null)
                    {
                        IProject project2 = resource.getProject();
                        project = getActionScriptProject(project2);
                        // A selected folder or project yields the main application, while a
                        // selected file may first be registered as an application.
                        if (project != null)
                            appFile = getOrCreateApplication(project, resource);
                    }
                }
            }
        }
        launch(project, appFile, mode);
    }

    /**
     * Returns the actionscript project associated with the given eclipse project.
     */
    private IActionScriptProject getActionScriptProject(IProject project)
    {
        IActionScriptProject asFlexProject = FlexProjectManager.getActionScriptOrFlexProject(project);
        return asFlexProject;
    }

    /**
     * If the resource selected in the Navigator or PackageExplorer is a top-level 
     * actionscript class capable of being launched as an application, it is made 
     * an application of the project prior to launching it.  This provides a one-
     * click launch for, say, a Hello World application where the programmer doesn't
     * have to deal with project properties to make the top level class be the app.
     * 
     * @param project The project
     * @param resource The selected resource in the Navigator
     */
    private IFile getOrCreateApplication(IActionScriptProject project, IResource resource)
    {
        // Precondition: the project must be the ActionScript or Flex project that owns the
        // resource; with assertions disabled a mismatch goes unchecked.
        assert FlexProjectManager.getActionScriptOrFlexProject(resource.getProject()).equals(project);
        IFile appFile;
        if (resource.getType() == IResource.FILE)
        {
            IFile ioFile = (IFile)resource;
            // A file already listed as an application is launched directly, and the application
            // list is left unchanged.
            if (project.isApplication(ioFile))
                appFile = (IFile)resource;
            else
            {
                // Registration only succeeds for a class that derives from an application root
                // class; otherwise the project's main application is launched instead of the
                // selected file.
                IFile appFile2 = addApplicationToProject(project, ioFile);
                if (appFile2 != null)
                    return appFile2;
                appFile = project.getMainApplication();
            }
        }
        else
            appFile = project.getMainApplication();
        return appFile;
    }

    /**
     * Implements abstract method in inherited interface ILaunchShortcut.launch()
     * 
     * Launches the application file currently being viewed in the edition area.
     * 
     * @param editor Item being viewed in the active editor (thought of as an application)
     * @param mode Is being launched in run mode or debug mode 
     */
    public void launch(IEditorPart editor, String mode)
    {
        IActionScriptProject project = null;
        IEditorInput    editorInput = editor.getEditorInput();
        //thought of as app
        IFile           appFile = (IFile)editorInput.getAdapter(IFile.class);
        if (appFile != null)
        {
            IProject eclipseProject = appFile.getProject();
            project = getActionScriptProject(eclipseProject);
        }
        // Only called when the editor holds a workspace file of an ActionScript or Flex project;
        // otherwise both stay null.
        IFile appFile2 = null;
        if (project != null)
            appFile2 = getOrCreateApplication(project, appFile);
        launch(project, appFile2, mode);
    }

    /**
     * Launches the application.
     * For best result, both the project and the application should be specified; 
     * however, a launch with only the project specified is fine too (because the 
     * project specifies the default application).
     * 
     * @param project Project in which the app is found. Can be null; then nothing is launched.
     * @param appFile File representing the application. If null, the default 
     *        project application is used.
     * @param mode Run mode or debug mode.
     */
    protected void launch(IActionScriptProject project, IFile appFile, String mode)
    {
        // The subclass gate runs before any configuration lookup, so a missing project or a wrong
        // project type never creates or saves a configuration.
        if (project == null || !isRightLaunchTypeFor(project))
            return;
        ILaunchConfiguration  launchConfig = findLaunchConfiguration(project, appFile, mode);
        // Null means the user cancelled the chooser or creation failed and was already reported,
        // so nothing is launched.
        if (launchConfig != null)
            DebugUITools.launch(launchConfig, mode);
    }

    /**
     * Called by this class to see if the given project is associated with the right launch type
     * for this particular launching sub-class.  Must be overridden in sub-classes.
     */
    public abstract boolean isRightLaunchTypeFor(IActionScriptProject actionscriptproject);

    /**
     * Returns the string describing the type of this launch configuration shortcut.
     * Must be overridden in sub-classes.
     */
    public abstract String getLaunchConfigType();
        
    /**
     * Finds a launch configuration for the given project and application file.  If the
     * appFile passed is null, the default application for the project is used.
     * 
     * @param project The project.
     * @param appFile The main application to be launched. If null, the default project application is used.
     * @param mode Run mode or debug mode.
     * @return Launch configuration for the given application.  If null is returned, an error occurred.
     */
    public ILaunchConfiguration findLaunchConfiguration(IActionScriptProject project, IFile appFile, String mode)
    {
        // Lookup is by project plus application file, so a null appFile matches whatever the
        // plugin treats as the default application.
        List configs = FlexDebugPlugin.findAllLaunchConfigurations(project, appFile);
    
        //  If no configurations were found, create a new default one
        int size = configs.size();
        // Creating a configuration on first use saves it, so a second launch of the same
        // application finds exactly one and skips the dialog.
        if (size < 1)
            return createConfiguration(project, appFile);
        
        //  If exactly one configuration was found, use it
        if (size == 1)
            return (ILaunchConfiguration)configs.get(0);
        
        //  If more than one config was found, pop up a dialog asking the user to choose one
        ILaunchConfiguration config = chooseConfiguration(configs, mode);
        if (config != null)
            return config;
        
        // A cancelled choice is not replaced by a new configuration; the launch simply does not
        // happen.
        return null;    //  No configuration selected by user (perhaps user cancelled)
    }
    
    /**
     * Lets the user choose one of the given launch configurations.
     * Returns null if the dialog was cancelled.
     */
    public static ILaunchConfiguration chooseConfiguration(List configList, String mode)
    {
        IDebugModelPresentation labelProvider = DebugUITools.newDebugModelPresentation();
        // The label provider is created here so configurations show with their debug presentation;
        // it has to be disposed after the dialog closes.
        ElementListSelectionDialog dialog= new ElementListSelectionDialog(FlexDebugUIPlugin.getShell(), labelProvider);
        dialog.setElements(configList.toArray());
        dialog.setTitle(Messages.getString("FlexLaunchShortcut.ChooseConfigurationDialogTtle"));
        // Only the prompt text depends on mode; any mode other than debug gets the run wording.
        if (mode.equals(ILaunchManager.DEBUG_MODE))
            dialog.setMessage(Messages.getString("FlexLaunchShortcut.ChooseConfigurationToDebugLabel"));
        else
            dialog.setMessage(Messages.getString("FlexLaunchShortcut.ChooseConfigurationToRunLabel"));
        // Single selection keeps getFirstResult meaningful as the one chosen configuration.
        dialog.setMultipleSelection(false);
        
        int result = dialog.open();
        // Disposed before the result is checked so the provider is released whether the user chose
        // OK or cancelled.
        labelProvider.dispose();
        if (result == Window.OK)
            return (ILaunchConfiguration) dialog.getFirstResult();
        
        return null;
    }
        
    /**
     * Create a new ILaunchConfiguration for the application main file or for the
     * project default main application (if no application file was supplied).
     * 
     * @return newly created ILaunchConfiguration
     */
    public ILaunchConfiguration createConfiguration(IActionScriptProject project, IFile appFile)
    {
        ILaunchConfiguration     config = null;
        ILaunchConfigurationWorkingCopy wc = createConfigurationWorkingCopy(project, appFile);
        if (wc != null)
            try {
                // doSave turns the working copy into a persisted configuration; on failure the
                // error is shown and null is returned.
                config = wc.doSave();
            } catch (CoreException exception) {
                reportCreatingConfiguration(exception);
                config = null;
            }
        return config;
    }

    /**
     * Creates an ILaunchConfigurationWorkingCopy for the application main file or for the
     * project default main application (if no application file was supplied).  The
     * working copy is populated with the given information.
     * 
     * @return ILaunchConfigurationWorkingCopy for the  preconfigured launch configuration; null if error occurred.
     */
    public ILaunchConfigurationWorkingCopy createConfigurationWorkingCopy(IActionScriptProject project, IFile appFile)
    {
        ILaunchConfigurationWorkingCopy wc = null;
        // With no file given, the main application is used; if that is also null, getName below
        // throws.
        if (appFile == null)
            appFile = project.getMainApplication();
        
        //  The configuration name is based on the file name without its extension
        String appName = appFile.getName();
        // Only the last extension is stripped: "Main.app.mxml" becomes "Main.app", and a name with
        // no dot is kept whole.
        int lastDot = appName.lastIndexOf('.');
        if (lastDot != -1)
            appName = appName.substring(0, lastDot);
        
        try {
            ILaunchManager launchMgr = DebugPlugin.getDefault().getLaunchManager();
            ILaunchConfigurationType fLaunchConfigType = launchMgr.getLaunchConfigurationType(getLaunchConfigType());
            // The name is made unique against existing configurations, so a second "Main" becomes
            // a distinct name rather than overwriting.
            wc = fLaunchConfigType.newInstance(null, FlexDebugPlugin.getLaunchManager().generateUniqueLaunchConfigurationNameFrom(appName));
        
            // The subclass fills in attributes; a CoreException from it discards the whole working
            // copy.
            populateDefaultLaunchConfiguration(wc, project, appFile);
        } catch (CoreException exception) {
            reportCreatingConfiguration(exception);
            wc = null;
        }
        
        return wc;
    }

    /**
     * Creates a default launch configuration for the given application based on the given project.
     * This function should analyze the passed project and application and fill in default 
     * values for the appropriate properties.
     *
     * @param wc The ILaunchConfigurationWorkingCopy in which to set properties.
     * @param project The project in which the appFile exists.
     * @param appFile The main application file in the project to be launched.
     */
    public abstract void populateDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy wc, IActionScriptProject project, IFile appFile);

    public static void reportCreatingConfiguration(final CoreException exception)
    {
        // Posted with asyncExec so the dialog opens on the UI thread even when the failure happens
        // on another thread, and so the caller does not block.
        Display.getDefault().asyncExec(new Runnable() {
        public void run() {
            Shell shell = FlexDebugUIPlugin.getShell();
            String title  = Messages.getString("FlexLaunchShortcut.ErrorCreatingLaunchConfiguration_MessageTitle");
            String message = Messages.getString("FlexLaunchShortcut.ErrorCreatingLaunchConfiguration_MainMessage");
            ErrorDialog.openError(shell, title, message, exception.getStatus());
        }});
    }
    
    /**
     * If the file passed is an appropriate launchable file, it is added to the project's application
     * list so that it can be launched in the general case. If the file is not a good candidate
     * for launching, does nothing. 
     * @param project Source project.
     * @param f File to be added as an application.
     * @return the file if it has been successfully added as an application, otherwise null
     */
    public static IFile addApplicationToProject(IActionScriptProject project, IFile f)
    {
        IFile appFile = null;
        // The second argument selects application root classes rather than the wider launchable
        // root classes.
        if (isInstanceOfLaunchableRootClass(f, true))
        {
            IPath mainSrcPath = project.getMainSourceRelativePath(f);
            // The pre-add check can refuse the path, and then nothing is added and null is
            // returned.
            if (ApplicationList.preUserAddApplication(project, mainSrcPath))
            {
                try {
                    // A failure here is only logged; the caller falls back to the main
                    // application.
                    ApplicationList.addApplication(project, mainSrcPath, false, null);
                    return f;
                } catch (CoreException e) {
                    FlexDebugUIPlugin.log(e);
                }
            }
        }
        return appFile;
    }
    
    /**
     * Returns true if the given file is a launchable class file
     *
     * @param file Source file.
     * @return true if the given file is a launchable class file.
     */
    public static boolean isInstanceOfLaunchableRootClass(IFile file, boolean includeOnly)
    {
        //  Make sure that the code model knows about the file before checking it
        //  If it's already known, registerProject() has no effect.
        IProject project = file.getProject();
        // Registration must precede the lookup below, or getProjectFor can return null for a
        // project the code model has not seen yet.
        if (!CMFactory.getRegistrar().isProjectRegistered(project))
            CMFactory.getRegistrar().registerProject(project, null);
            
        // Only the bare file name is used, with no package, so the qualified-name lookup below
        // matches only when the class name is the whole qualified name.
        String appName = getApplicationName(file);
        
        boolean ret = false;
        // The code model is read under its shared lock so the index cannot change while it is
        // being queried.
        synchronized (CMFactory.getLockObject()) {
            com.adobe.flexbuilder.codemodel.project.IProject p = CMFactory.getManager().getProjectFor(file.getProject());
            if (p != null) {
                IClassNameIndex nameIndex = (IClassNameIndex)p.getIndex("className");
                ret = isInstanceOfLaunchableRootClass(file.getProject(), nameIndex, appName, includeOnly);
            }
        }
        return ret;
    }

    public static boolean isInstanceOfLaunchableRootClass(
        IProject project, IClassNameIndex nameIndex, String className, boolean includeOnly)
    {
        // A missing index, non-ActionScript project, unknown class or empty root list all give
        // false.
        if (nameIndex != null) {
            // Get the project information.
            IActionScriptProject project2 = ActionScriptCore.getProject(project);
            // Verify we have project information.
            if (project2 != null) {
                // Get instance data.
                String[] rootClasses = includeOnly ? project2
                    .getApplicationRootClasses() : project2
                    .getLaunchableRootClasses();
                IClass type = nameIndex.getByQualifiedName(className);

                if (type != null) {
                    for (int i = 0; i < rootClasses.length; i++) {

                        // launchable if the class derives from one of the root classes
                        if (type.isInstanceOf(rootClasses[i])) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    
    /**
     * Returns application name out of file. This name is used in app list.
     *
     * @param file Source file.
     * @return Application name.
     */
    public static String getApplicationName(IFile file)
    {
        // The extension is removed before taking the last segment: "/P/src/Main.mxml" gives
        // "Main".
        IPath filePath = file.getFullPath().removeFileExtension();
        return filePath.lastSegment();
    }

}
