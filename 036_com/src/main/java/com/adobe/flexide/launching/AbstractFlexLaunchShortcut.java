package com.adobe.flexide.launching;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import org.apache.flex.compiler.definitions.IClassDefinition;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.debug.ui.ILaunchShortcut;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;

/**
 * <p>
 * 
 * AbstractFlexLaunchShortcut is the abstract implementation of a Flex launch
 * shortcut.  It contains code for launching Flex applications
 * on the specified project. 
 * 
 * For example, you can select a project in the package explorer and
 * click on the launch menu. Here, AbstractFlexLaunchShortcut will launch 
 * the main application of the project.
 * 
 * In the same way, if you open (or select) a file in your project, 
 * AbstractFlexLaunchShortcut will launch it as an application. If the file
 * is not yet an application, it is added to the project's application list
 * when it is a valid root class; otherwise the project's main application
 * is launched instead.
 * 
 */
public abstract class AbstractFlexLaunchShortcut implements ILaunchShortcut
{
	// ------------------------------------------------------------------------
	// 
	// Methods
	// 
	// ------------------------------------------------------------------------

	// 
	// Abstract methods
	// 
	
	/**
	 * getLaunchConfigType - This abstract method guides the implementations
	 * to return the real launch configuration type used to create flex launch
	 * configurations.
	 * 
	 */
	public abstract String getLaunchConfigType();
  
	/**
	 * Populate the default launch configuration with the necessary settings
	 * for launching the application or library.
	 * 
	 * @param config The default launch configuration to be filled in.
     * @param flexProject actionscript project supports debugging
     * @param applicationFile the application to be launched
	 */
	public abstract void populateDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy config, IActionScriptProject flexProject,
                                                            IFile applicationFile);

	/**
	 * Return {@code true} if this launch shortcut is appropriate for this
	 * project.
	 * 
	 * @param flexProject
	 */
	public abstract boolean isRightLaunchTypeFor(IActionScriptProject flexProject);

	// 
	// From ILaunchShortcut
	// 
	
	/**
	 * Launches an ActionScript MXML application, based on the selected resource. If the
	 * selected resource is not an application, launch the default application of the
	 * associated project.
	 * 
	 * @param selection the structured selection
	 */
	public void launch(ISelection selection, String mode)
	{       
        // Both stay null when the selection holds no resource of an ActionScript or Flex project;
        // the protected launch then receives a null project and does nothing.
        IActionScriptProject flexProject = null;
        IFile application = null;
        // A non-structured selection, such as a text selection, is ignored and falls through to
        // launch with null project and application.
        if (selection != null && !selection.isEmpty() && selection instanceof IStructuredSelection)
        {
            IStructuredSelection ss = (IStructuredSelection)selection;
            if (!ss.isEmpty())
            {
                Object firstElement = ss.getFirstElement();
                IResource resource = null;

                // Tree elements that are not resources themselves are asked for an IResource
                // adapter; if that yields null, nothing is resolved.
                if (firstElement instanceof IResource) {
                    resource = (IResource)firstElement;
                } else if (firstElement instanceof IAdaptable) {
                    IAdaptable adaptable = (IAdaptable) firstElement;
                    resource = adaptable.getAdapter(IResource.class);
                }

                if (resource != null) {
                    // The project is resolved before the application because
                    // getOrCreateApplication asserts the resource belongs to this same project.
                    flexProject = getActionScriptProject(resource.getProject());
                    if (flexProject != null)
                        application = getOrCreateApplication(flexProject, resource);
                }
            }
        }
        launch(flexProject, application, mode);		
	}

	
    /**
     * Launches a MXML application for the file open in the given editor.
     * 
     * @param editor editor
     * @param mode launch mode
     */
	public void launch(IEditorPart editor, String mode)
	{        
        IActionScriptProject flexProject = null;
		// The editor input may not adapt to IFile, for example a file outside the workspace, in
		// which case both project and file stay null.
		IEditorInput input = editor.getEditorInput();
        IFile file = input.getAdapter(IFile.class);
        if (file != null){
            flexProject = FlexProjectManager.getActionScriptOrFlexProject(file
                    .getProject());
        }
        // Only called when the editor holds a workspace file of an ActionScript or Flex project;
        // otherwise both stay null.
        IFile application = null;
        if (flexProject != null)
            application = getOrCreateApplication(flexProject, file);
        launch(flexProject, application, mode);
	}

    /**
     * Launch the right MXML application file for the given flex project.
     * @param flexProject flex project; cannot be null
     * @param application application file to launch
     * @param mode launch mode
     */
    protected void launch(IActionScriptProject flexProject, IFile application, String mode){
        // Each subclass handles only its own kind of project; a missing project or a project of
        // another kind is silently ignored so another shortcut can take it.
        if (flexProject == null || !isRightLaunchTypeFor(flexProject)){
            return;
        }
        
        // Library projects have no application to create a configuration from, so only the last
        // configuration launched in the matching launch group is reused.
        if (flexProject instanceof IFlexLibraryProject)
        {
            String id = IDebugUIConstants.ID_RUN_LAUNCH_GROUP;
            if (mode.equals(LaunchMode.DEBUG))
            {
                id = IDebugUIConstants.ID_DEBUG_LAUNCH_GROUP;
            }
            else if (mode.equals(LaunchMode.PROFILE))
            {
                id = IDebugUIConstants.ID_PROFILE_LAUNCH_GROUP;
            }
            // The launch group follows the mode: run by default, debug or profile when the mode
            // matches; any other mode uses the run group.
            ILaunchConfiguration config = DebugUITools.getLastLaunch(id);
            if (config != null && config.exists())
            {
                FlexLaunchConfiguration flc = new FlexLaunchConfiguration(config);
                String projName = flc.getProjectName();
                // A last launch with no project name is treated as unusable and reported the same
                // way as a failed creation.
                if (projName != null && projName.length() > 0)
                {
                    DebugUITools.launch(config, mode);
                    return;
                }
            }
            // If the LaunchConfiguration wasn't valid, simulate the error from the creation of
            // new LaunchConfiguration
            String message = Messages.getString("AbstractFlexLaunchShortcut.libraryNotLaunchable"); //$NON-NLS-1$
            String bundleID = FlexLaunchingPlugin.getDefault().getBundle().getSymbolicName();
            // The error is wrapped in a CoreException so the subclass reports it through the same
            // path as a failed configuration save.
            CoreException e1 = new CoreException(new Status(Status.ERROR, bundleID, message));
            handleProblemCreatingConfiguration(e1);
            return;
        }
        
        // A null result means the user cancelled the chooser or creation failed; nothing is
        // launched then.
        ILaunchConfiguration launchConfiguration = findLaunchConfiguration(
                flexProject, application, mode);
        if (launchConfiguration != null) {
            DebugUITools.launch(launchConfiguration, mode);
        }
    }
	/**
	 * The method findLaunchConfiguration will look for all launch configurations that are
	 * associated with an application in a project. If the list of launch configurations is
     * empty, then we create a new one for the application; if there is exactly one, it is
     * used; otherwise, one is chosen through chooseFlexLaunchConfiguration.
	 * 
     * @param flexProject The Flex project containing the application we want to launch/debug
     * @param application The application we want to launch/debug
     * @param mode Whether we are debugging, running or profiling the application
	 * @return launch configuration found or created.
	 */
	public ILaunchConfiguration findLaunchConfiguration(IActionScriptProject flexProject, IFile application, String mode)
	{		
		// With zero matches a new configuration is created and saved; with one it is reused
		// without prompting.
		List<ILaunchConfiguration> configurations = FlexLaunchUtils.findAllLaunchConfigurations(flexProject, application);
		
		int count = configurations.size();
        if (count < 1) {
            // No existing config so we must create one
            return createConfiguration(flexProject, application);
        } 
        
        if (count == 1) {
            // Found 1 existing config; use it
            return configurations.get(0);
        }
        
        // else more than 1
        ILaunchConfiguration configuration = chooseFlexLaunchConfiguration(configurations, mode);
        if (configuration != null) {
        	return configuration;
        }

        return null;
	}
		
	/**
	 * Prompts the user to choose a configuration that they would like to launch
	 * or profile.
	 * 
	 * @param configList list of configurations to choose from
	 * @param mode launch mode ("run", "debug" or "profile")
	 * @return the configuration selected by the user or {@code null} if 
     * user selects cancel
	 */
	protected abstract ILaunchConfiguration chooseFlexLaunchConfiguration(List<ILaunchConfiguration> configList, String mode);

    // ------------------------------------------------------------------------
    // 
    // Subroutines
    // 
    // ------------------------------------------------------------------------
    /**
     * Create a new launch configuraiton for the given application file.
     * 
     * @param flexProject source flex project
     * @param application application file to launch
     * @return new launch configuration, or null if problems occurred
     */
    public ILaunchConfiguration createConfiguration(IActionScriptProject flexProject, IFile application)
    {
        ILaunchConfiguration config = null;
        // A null working copy has already been reported by createConfigurationWorkingCopy, so null
        // is returned without a second report.
        ILaunchConfigurationWorkingCopy workingCopy = createConfigurationWorkingCopy(flexProject, application);
        if (workingCopy != null) {
          try {
              config = workingCopy.doSave();
          } catch (CoreException exception) {
              // A failed save is reported here and null returned; callers treat null as "do not
              // launch".
              handleProblemCreatingConfiguration(exception);
              return null;
          }
        }
        return config;
    }
    
    /**
     * Creates a new launch configuration working copy for the given project and
     * the given application to be launched.
     * 
     * @param project project to create working copy for
     * @param application application to launch in this working copy
     * @return new launch configuration, or null if problems occurred
     */
    public ILaunchConfigurationWorkingCopy createConfigurationWorkingCopy(IActionScriptProject project, IFile application)
    {
      ILaunchConfigurationWorkingCopy wc = null;
      // With no application given, the project's main application supplies both the configuration
      // name and its target.
      if (application == null)
      {
          application = project.getMainApplication();
      }
      String name = application.getName();
      
      // Remove the extension if it's there
      int dotIndex = name.lastIndexOf('.');
      if (dotIndex != -1)
          name = name.substring(0, dotIndex);
      
      try
      {
        ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(getLaunchConfigType());
        // The launch manager appends a suffix when the name is taken, so repeated creation for one
        // file never collides with an existing configuration.
        wc = type.newInstance(null, FlexLaunchUtils.getLaunchManager().generateUniqueLaunchConfigurationNameFrom(name));
        populateDefaultLaunchConfiguration(wc, project, application);
        return wc;
      } 
      catch (CoreException exception)
      {
        handleProblemCreatingConfiguration(exception);
        return null;
      }
    }
    
    /**
     * Potentially notify of a problem with the launch configuration creation
     * 
     * @param exception
     */
    protected abstract void handleProblemCreatingConfiguration(CoreException exception);
	
	/**
	 * Retrieve the associated ActionScript or Flex project.
	 * 
     * @param project project to find Flex or ActionScript project for
	 * @return ActionScript project
	 */
	private IActionScriptProject getActionScriptProject(IProject project)
	{
        return FlexProjectManager.getActionScriptOrFlexProject(project);
    }

    /**
     * Retrieve the IFile for the resource.  If the resource is a file, we look to see
     * if it's an application. If it's not an application, we attempt to register it as one.
     * If it cannot be an application, then we simply return the project's main application instead.
     * 
     * @param flexProject flex project to check application in
     * @param resource resource to return IFile for
     * @return Returns IFile for application within the flex project, or null if not found
     */
    private IFile getOrCreateApplication(IActionScriptProject flexProject, IResource resource)
    {
        assert FlexProjectManager.getActionScriptOrFlexProject(resource.getProject()).equals(flexProject);
        // Folders and projects skip the per-file checks and go straight to the main application.
        boolean usingSelected = (resource.getType() == IResource.FILE);
        if (usingSelected)
        {
            IFile potentialApplication = (IFile)resource;

            if (flexProject.isApplication(potentialApplication)){
                // We've got one
                return (IFile) resource;
            }
            
            // Registering a non-application file changes the project's application list as a side
            // effect of launching.
            IFile application = addApplicationToProject(flexProject, potentialApplication);
            if (application != null){
                // This is an application now
                return application;
            }
            // Else, looks like this file can't be an application. 
        }
        
        // Reached for non-file resources and for files that cannot be applications; may return
        // null if the project has no main application.
        return flexProject.getMainApplication();
    }

    /**
     * Potentially adds given file to the application list of the given project.
     * Also performs necessary checks to determine if the given file can be added
     * to the application list.
     * 
     * @param flexProject project to potentially add application to
     * @param file flex MXML file to add if valid
     * @return new application file or null if not added
     */
    public static IFile addApplicationToProject(IActionScriptProject flexProject, IFile file){
        // Only files whose class extends an application root class qualify; the broader launchable
        // classes are not accepted here.
        if (isInstanceOfLaunchableRootClass(file, true)){
            // Make sure the file can be an application to the Build properties
            
            IPath path = flexProject.getMainSourceRelativePath(file);
            // preUserAddApplication decides whether the path may be added; if it refuses, nothing
            // is added and null is returned.
            if(ApplicationList.preUserAddApplication(flexProject, path)){
                // But it isn't currently registered as an application so 
                // try to add it as one:
                try {
                    ApplicationList.addApplication(flexProject, path, false, null);
                    return file;
                } catch (CoreException coreException) {
                    // A failed add is only logged, and the caller falls back to the main
                    // application.
                    GlobalLog.log("Failed to add app to app list",coreException);
                }
            }
        }
        return null;
    }

    /**
     * This method ensures the instance of class of an MXML file belongs
     * in the syntax tree of the project it is included in, using
     * the application list if specified.
     * @param mxmlRootFile the mxml file to be checked
     * @param applicationsOnly true if it should only check application root classes
     * @return true if the file can be used as a launchable file
     */
    public static boolean isInstanceOfLaunchableRootClass(IFile mxmlRootFile, boolean applicationsOnly)
    {
       
        // Register the project with CM before synchronizing on lockObject
        if (!CMFactory.getRegistrar().isProjectRegistered(mxmlRootFile.getProject()))
        {
            // Registration happens outside the code model lock, as the comment above requires;
            // registering while holding it is to be avoided.
            CMFactory.getRegistrar().registerProject(mxmlRootFile.getProject(), null);
        }

        // The lookup key is the file's base name with no package, e.g. "src/app/Main.mxml" gives
        // "Main".
        String mxmlName = getApplicationName(mxmlRootFile);
       
        // Index queries run under the shared code model lock so the index is not changed while it
        // is read.
        synchronized (CMFactory.getLockObject())
        {
	        com.adobe.flexbuilder.codemodel.project.IProject project = 
	            CMFactory.getManager().getProjectFor(mxmlRootFile.getProject());
	        
	        
	        if (project != null)
	        {
	            // The "className" index may be absent; the overload below treats a null index as
	            // not launchable.
	            IClassNameIndex classNameIndex = (IClassNameIndex)project.getIndex("className");
	            if (isInstanceOfLaunchableRootClass(mxmlRootFile.getProject(), classNameIndex, mxmlName, applicationsOnly))
	            {           
	                return true;
	            }
	        }
        }
            
        return false;
    }
    
   /**
    * This method ensures the instance of class of an MXML file belongs
    * in the syntax tree of the project it is included in, using
    * the application list if specified.
    * @param project the project containing the mxml file
    * @param classNameIndex the class name index associated with the project
    * @param qualifiedName the name of the mxml file (including any packaging)
    * @param applicationsOnly true if it should only check application root classes
    * @return true if the file can be used as a lauchable file
    */

   public static boolean isInstanceOfLaunchableRootClass(
            IProject project,
            IClassNameIndex classNameIndex,
            String qualifiedName,
            boolean applicationsOnly)
    {
        if (classNameIndex != null)
        {
            IActionScriptProject flexProject = ActionScriptCore.getProject(project);
            if (flexProject != null)
            {
                // applicationsOnly selects the narrower list of application root classes instead
                // of all launchable root classes.
                String[] launchableRootClasses = applicationsOnly ? 
                        flexProject.getApplicationRootClasses() : flexProject.getLaunchableRootClasses();
                IClassDefinition potentialApplication = classNameIndex.getByQualifiedName(qualifiedName);
                
                // Did we find a match?
                if (potentialApplication != null)
                {	                
                    // If we extended the target flex app class we are
                    // an application
                    for (int i = 0; i < launchableRootClasses.length; i++)
                    {
                        // Any single matching base class is enough; an unknown class name gives
                        // false.
                        if (potentialApplication.isInstanceOf(launchableRootClasses[i], CMFactory.getManager().getCompilerProjectForDefinition(potentialApplication)))
                        {
                            return true;
                        }
                    }       
                }
            }
        } 
        
        return false;
    }
   
   public static String getApplicationName(IFile mxmlFile)
   {
	   // Uses the workspace path, so only the file name without extension is returned, never a
	   // folder.
	   return mxmlFile.getFullPath().removeFileExtension().lastSegment();
   }

}
