package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Class that describes core properties for a Flex Library project.
 */
public class FlexLibraryCore
{
    static final public String NATURE_ID = "com.adobe.flexbuilder.project.flexlibnature"; //$NON-NLS-1$
    
    private FlexLibraryCore() {}
    
    /**
     * Gets the Flex library project for a resource in the workspace.
     * 
     * @param resource  The resource for which to find the corresponding project.
     * @return The project corresponding to the resource.
     */
    static public IFlexLibraryProject getProject( IResource resource )
    {
    	
        // The nature check below guards the cast; a resource in a project without the library
        // nature yields null rather than a ClassCastException.
        IProject project = ActionScriptCore.getEclipseProject(resource);
        if (project==null)
        	return null;
        
        try
        {
            // getNature throws CoreException for a closed or missing project; that case is logged
            // and treated as "not a library project".
            IProjectNature nature = project.getNature(FlexLibraryCore.NATURE_ID);
            if( nature == null )
                return null;
            
            // Safe to cast only because the library nature was found above; ActionScriptCore is
            // expected to return the library subtype for such projects.
            return (IFlexLibraryProject)ActionScriptCore.getProject( resource );
        }
        catch (CoreException ce)
        {
            FlexProjectCore.log( "Error fetching flex library project nature for " + project.getName(), ce); //$NON-NLS-1$
        }

        return null;
    }

    /**
     * Gets all of the Flex library projects in the system.
     * 
     * @return An array of all Flex library projects; empty if none.
     */
    static public IFlexLibraryProject[] getAllProjects()
    {
        // Starts as an empty array so callers never get null, even when the workspace has no
        // projects.
        IFlexLibraryProject[] ret = new IFlexLibraryProject[0];
        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
        IProject[] allProjects = root.getProjects();
        if (allProjects != null && allProjects.length > 0)
        {
            ArrayList< IFlexLibraryProject > flexLibProjects = new ArrayList< IFlexLibraryProject >();
            for ( int i = 0; i < allProjects.length; i++ )
            {
                // Non-library projects return null and are skipped, so the result holds only
                // library projects, in workspace order.
                IFlexLibraryProject fProj = getProject( allProjects[i] );
                if (fProj != null)
                {
                    flexLibProjects.add( fProj );
                }           
            }
            
            ret = flexLibProjects.toArray( new IFlexLibraryProject[0] );
            
            return ret;
        }

        return ret;
    }

    /**
     * Gets the Flex library project with the specified name.
     * 
     * @param name The name of the library project to find.
     * @return A Flex library project with the specified name, or null if there is no such project. 
     */
    static public IFlexLibraryProject getFlexLibraryProjectByName( String name )
    {
    	// getProject on the workspace root rejects a null name, so null is answered up front.
    	if( name == null ) return null;
    	IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
    	// The root returns a handle even for names with no project behind it; exists() below
    	// filters those out.
    	IProject   proj = root.getProject(name);

    	if( proj != null && proj.exists() )
    	{
    		return getProject( proj );
    	}

    	return null;
    }

    /** 
     * Creates a settings object for a Flex library project.
     * 
     * @param projectName                   The name of the project.
     * @param projectLocation               The location of the project in the file system, or null if the default location is to be used.
     * @param useHTMLWrapperFromNoneDefault Any custom HTML wrapper.
     * @param useMultiPlatformConfig        If set to true, the project will be compiled using configuration and build entries for multiplatform.
     *                                      Note that setting this value to true also requires that the project's version of the SDK must be at least 4.5.
     * @param fcCompatible                  If set to true, the project will be compiled in Flash Catalyst compatible mode.
     * @return The settings object.
     */
    static public IMutableFlexLibraryProjectSettings createProjectDescription( String projectName,
                                                                              IPath projectLocation,
                                                                              boolean useHTMLWrapperFromNoneDefault,
                                                                              boolean useMultiPlatformConfig,
                                                                              boolean fcCompatible )
    {
        return createProjectDescription( projectName, projectLocation, useHTMLWrapperFromNoneDefault,
                useMultiPlatformConfig, fcCompatible, false );
    }

    /** 
     * Creates a settings object for a Flex library project, or for an ActionScript library
     * project (isASOnly) that builds without the Flex framework.
     */
    static public IMutableFlexLibraryProjectSettings createProjectDescription( String projectName,
                                                                              IPath projectLocation,
                                                                              boolean useHTMLWrapperFromNoneDefault,
                                                                              boolean useMultiPlatformConfig,
                                                                              boolean fcCompatible,
                                                                              boolean isASOnly )
    {
        FlexLibraryProjectSettings result = new FlexLibraryProjectSettings( projectName, projectLocation, 
                useHTMLWrapperFromNoneDefault, useMultiPlatformConfig, fcCompatible, isASOnly );
        // Runs the post-load step so the new settings start in the same state as settings read
        // from disk.
        result.onLoaded();
        
        return result;
    }

    /** 
     * If you have a reference to an {@link ActionScriptProjectSettings} object that already has all
     * the other properties set and need a Flex library
     * project settings object, then this is the API that should be used.
     * 
     * @param actionScriptProjectSettings The {@link ActionScriptProjectSettings} to use.
     * @return An object to manage the Flex library settings for the project.
     */
    static public IMutableFlexLibraryProjectSettings createProjectDescription(IActionScriptProjectSettings actionScriptProjectSettings)
    {
        // The library settings copy fields from the concrete ActionScriptProjectSettings class, so
        // any other implementation of the interface is rejected.
        if (!(actionScriptProjectSettings instanceof ActionScriptProjectSettings)) {
            throw new IllegalArgumentException("Incompatible IActionScriptProjectSettings implementation"); //$NON-NLS-1$
        }
        
        return new FlexLibraryProjectSettings((ActionScriptProjectSettings)actionScriptProjectSettings);
    }
    
    /**
     * Gets the default location for a Flex library project.
     * 
     * @param projectName The name of the project.
     * @return The default location.
     */
    static public IPath getDefaultProjectLocation( String projectName )
    {
        IPath projectLocation = FlexProjectCore.getDefaultProjectLocation();
        // Null when no default location is known; the project name is not appended in that case.
        if (projectLocation==null)
            return null;

        return projectLocation.append(projectName);
    }

    /**
     * Gets the fully qualified class name for an AS or MXML file.
     * 
     * @param file An ActionScript or MXML file in the project.
     * @return The fully qualified class name, such as <code>flex.components.Button</code>.
     *         Returns null if no class name can be derived for the file.
     */
    static public String getClassNameForFile(IFile file) {
        // Built up from path segments; an empty result means no segments were present and is
        // reported as null.
        String className = ""; //$NON-NLS-1$
        if (file != null) {
            IProject project = file.getProject();
            IFlexLibraryProject flexLibProject = FlexLibraryCore.getProject(project);
            if (flexLibProject == null) {
                return null;
            }
            
            // The path is relative to a source folder, so package folders become the dotted
            // prefix: src/a/b/C.as gives a.b.C.
            IPath relSrcPath = flexLibProject.makeSourceRelativePath(file);
            relSrcPath = relSrcPath.removeFileExtension();
            // Segments are joined with dots, with none after the last one.
            for (int j = 0; j < relSrcPath.segmentCount(); j++) {
                className += relSrcPath.segment(j);
                if (j < relSrcPath.segmentCount() - 1) {
                    className += "."; //$NON-NLS-1$
                }
            }
            
            if (className.length() > 0) {
                return className;
            }
            
            return null;
        }
        
        return null;
    }
    
    /**
     * Gets the Flex library project corresponding to a SWC file. Any ActionScript/Flex project
     * can potentially have a reference to multiple SWCs that may come from different Flex library 
     * projects. This method gets the right one for a given SWC file, if applicable.
     * 
     * @param projectContext An ActionScript project to search.
     * @param absoluteSwcPath The absolute path of the SWC file.
     * @return The Flex library project corresponding to a SWC file. 
     */
    public static IFlexLibraryProject getFlexLibraryProjectForSwcFile(IActionScriptProject projectContext, IPath absoluteSwcPath) {
        IFlexLibraryProject libraryProject = null;
        // No settings means no library path to search, so the result is null.
        if (projectContext == null || projectContext.getProjectSettings() == null) {
            return libraryProject;
        }
        
        // Matching is exact path equality against each resolved entry; the first match wins and
        // null means the SWC came from no library project.
        IClassPathEntry entries[] = projectContext.getProjectSettings().computeToolingLibraryPath();
        for (IClassPathEntry entry : entries) {
            if (entry.getResolvedPath().equals(absoluteSwcPath)) {
                libraryProject = entry.getFlexLibraryProject();
                break;
            }
        }
        
        return libraryProject;
    }

    public static boolean isMultiPlatformConfigLibraryProject(IActionScriptProject asProject) {
        if(asProject instanceof IFlexLibraryProject) {
            return ((IFlexLibraryProject) asProject).getFlexLibraryProjectSettings().useMultiPlatformConfig();
        }
        return false;
    }

    // Rejects SDKs older than 4.5.0; otherwise delegates to the standard ActionScript SDK filter.
    public static IFlexSDKFilter MULTI_PLATFORM_LIBRARY_SDK_FILTER = new IFlexSDKFilter() {
        public IStatus filter(IFlexSDK flexSDK) {
            // Multiplatform libraries need SDK 4.5.0 or later; older SDKs get an error status
            // naming the SDK, newer ones still pass through the normal filter.
            if (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) < 0) {
                String message = MessageFormat.format(Messages.getString("FlexLibraryProject.sdkDoesNotSupportMobile"), flexSDK.getName()); //$NON-NLS-1$
                return new Status(Status.ERROR, "com.adobe.flexbuilder.project", 0, message, null); //$NON-NLS-1$
            }
            return ActionScriptProjectSettings.FLEX_SDK_FILTER.filter(flexSDK);
        }
    }; 


}
