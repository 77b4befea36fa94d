/*
 * Models a Flex application project in the Eclipse workspace, with two compile modes. In
 * tool-compile mode, doFlexInitialization adds the framework libraries and the -locale and
 * -services compiler arguments to the settings. In server-compile mode, source and library paths
 * come from a flex-config.xml found under the server root, and the output folder is cleared.
 * Applying settings goes through doSetProjectDescription, which stores them through the superclass
 * and then, if the server root changed, schedules a background job that refreshes the config and
 * relinks flex-config.xml. The cached FlexConfigFile and the settings clone are guarded by the
 * flexNature object, which addNatures assigns.
 */
package com.adobe.flexbuilder.project.internal;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.XMLNamespaceManifestPath;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.DefaultWebApplication;
import com.adobe.flexbuilder.util.PathUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;

public class FlexProject extends FlexBasedProject implements IFlexProject, FlexProjectConstants
{
    /**
     * Returned as the same array instance by every call to getApplicationRootClasses.
     */
    protected final static String FLEX_APPLICATION_ROOT_CLASSES[] = {
        "mx.core.Application"
    };
    
    private FlexNature            flexNature;
    private FlexConfigFile        flexConfig;
    
    public FlexProject(ActionScriptNature projectNature, final FlexNature flexNature, IProgressMonitor monitor)
        throws CoreException
    {
        super(projectNature, monitor);
        this.flexNature = flexNature;
    }

    public FlexProject(final IMutableFlexProjectSettings settings, final boolean useDefaultBehavior, final IProgressMonitor monitor)
        throws CoreException
    {
        // doFlexInitialization runs as the argument expression, so the settings are changed before
        // the superclass constructor receives them; setProjectDescription is then called with the
        // same changed object.
        super(doFlexInitialization(settings), useDefaultBehavior, monitor);
        setProjectDescription(settings, monitor);
    }
    
    public FlexProject(final IMutableFlexProjectSettings settings, final IProject currentProject, final IProgressMonitor monitor)
        throws CoreException
    {
        super(doFlexInitialization(settings), currentProject, monitor);
        setProjectDescription(settings, monitor);
    }
    
    /**
     * Changes the given settings in place and returns that same object. Example for tool compile
     * with existing arguments "-debug" and a server root R: the locale step gives "-locale
     * <locale> -debug", and the services step then prepends "-services
     * \"R/WEB-INF/flex/services-config.xml\"", so services ends up first.
     */
    private static IMutableActionScriptProjectSettings doFlexInitialization(final IMutableFlexProjectSettings settings)
    {
        if (settings.isToolCompile()) {
            LibPathUpdater libraryPath = new LibPathUpdater(settings.getLibraryPath());
            libraryPath.addSwcIfNew("${FRAMEWORKS}/libs/framework.swc", "${FRAMEWORKS}/source");
            libraryPath.addSwcIfNew("${FRAMEWORKS}/libs/rpc.swc");
            libraryPath.addSwcIfNew("${FRAMEWORKS}/libs/charts.swc", "${FRAMEWORKS}/source");
            libraryPath.addPathIfNew("${FRAMEWORKS}/locale/{locale}");
            
            String extraCompilerArgs = settings.getAdditionalCompilerArgs();
            if (extraCompilerArgs == null)
				extraCompilerArgs = ""; //$NON-NLS-1$
            
            // A plain substring test, so any existing argument text containing "-locale" stops the
            // default locale from being added.
            if (extraCompilerArgs.indexOf("-locale") < 0) //$NON-NLS-1$
            {
                StringBuffer b = new StringBuffer("-locale "); //$NON-NLS-1$
                b.append(FlexBuilderInstallation.getLocale());
                // Adds a space only when other arguments follow, so an empty argument string gives
                // no trailing space.
                b.append(argsPrefix(extraCompilerArgs));
                b.append(extraCompilerArgs);
                extraCompilerArgs = b.toString();
            }
            
            if (settings.getFlexServerType() != FlexServerType.NO_SERVER)
            {
                if (settings.getServerRoot() != null && extraCompilerArgs.indexOf("-services") < 0) //$NON-NLS-1$
                {
                    IPath config = settings.getServerRoot().removeTrailingSeparator();
                    config = config.append("/WEB-INF/flex/services-config.xml"); //$NON-NLS-1$
                    StringBuffer b = new StringBuffer("-services "); //$NON-NLS-1$
                    // Quoting keeps a server path that contains spaces together as one argument.
                    b.append("\"").append(config.toOSString()).append("\"");
                    b.append(argsPrefix(extraCompilerArgs));
                    b.append(extraCompilerArgs);
                    extraCompilerArgs = b.toString();
                }
                if (settings.getServerRoot() != null)
                {
                    IPath fdsSwc = settings.getServerRoot().removeTrailingSeparator();
                    fdsSwc = fdsSwc.append("/WEB-INF/flex/libs/fds.swc"); //$NON-NLS-1$
                    // fds.swc is added only if the file is actually present under the server root.
                    if (fdsSwc.toFile().exists())
                        libraryPath.addSwcIfNew(fdsSwc.toOSString());
                }
            }
            
            settings.setLibraryPath(libraryPath.getLibraryPath());
            settings.setSourceAttachmentPaths(libraryPath.getSourceAttachmentPaths());
            settings.setAdditionalCompilerArgs(extraCompilerArgs);
        }
        else
        {
            // Server compile: the output folder is cleared and both path lists are replaced by
            // what the config file gives.
            settings.setOutputFolderLocation(null);
            settings.setOutputFolder(new Path("")); //$NON-NLS-1$
            refreshFromConfigFile(settings);
        }
        return settings;
    }
    
    private static String argsPrefix(final String extraCompilerArgs)
    {
        return extraCompilerArgs.length() == 0 ? "" : " ";
    }
    
    public String getProjectType()
    {
        return "flex"; //$NON-NLS-1$
    }

    public boolean isToolCompile()
    {
        return getFlexProjectSettings().isToolCompile();
    }

    protected boolean isLaunchableExtension(final String extension)
    {
        // Case-insensitive, so "MXML" also counts as launchable.
        return extension.equalsIgnoreCase("mxml"); //$NON-NLS-1$
    }

    public String[] getApplicationRootClasses()
    {
        return FLEX_APPLICATION_ROOT_CLASSES;
    }

    protected ActionScriptProjectSettings createDescription()
    {
        FlexProjectSettings description = new FlexProjectSettings(getProject());
        // For server compile, the persisted source and library paths are always replaced by the
        // config file's paths on load.
        if (!description.isToolCompile())
            refreshFromConfigFile(description);
        return description;
    }
    
    /**
     * Server-compile projects that use a server take their manifests from flex-config.xml.
     * Tool-compile projects, and any project where that yields nothing, use the built-in MXML
     * namespace manifest instead. Tool-compile projects then get the manifests named in compiler
     * arguments placed before the built-in one.
     */
    public XMLNamespaceManifestPath[] getManifestPaths()
    {
        XMLNamespaceManifestPath[] manifestPaths = new XMLNamespaceManifestPath[0];
        if (!getFlexProjectSettings().isToolCompile() && getFlexProjectSettings().getFlexServerType() != FlexServerType.NO_SERVER)
        {
            try
            {
                FlexConfigFile config = getFlexConfig(false);
                if (config != null)
                    manifestPaths = config.getManifestPaths();
            }
            catch (CoreException ce)
            {
                // The error is only logged; the empty result then falls through to the built-in
                // manifest below.
                FlexProjectCore.log("Non-fatal error reading manifest paths from flex-config.xml", ce); //$NON-NLS-1$
            }
        }

        if (getFlexProjectSettings().isToolCompile() || manifestPaths.length == 0)
        {
            XMLNamespaceManifestPath xnmp = getBuiltInManifestPath("http://www.adobe.com/2006/mxml",
                    new DefaultWebApplication().getMXMLManifestFile());
            manifestPaths = new XMLNamespaceManifestPath[] {xnmp};
        }

        // Add the manifests for compiler arguments
        if (getFlexProjectSettings().isToolCompile())
        {
            List manifests = getManifestPathsFromCompilerArguments();
            manifests.addAll(Arrays.asList(manifestPaths));
            manifestPaths = (XMLNamespaceManifestPath[]) manifests.toArray(new XMLNamespaceManifestPath[0]);
        }
        
        return manifestPaths;
    }
    
    /**
     * Only updates the project trust file for tool-compile projects.
     */
    protected void updateProjectTrustFile(IProgressMonitor monitor)
    {
        // If there are no settings yet, just return.
        if(getFlexProjectSettings() == null) {
            return;
        }
        
        // Server-compile projects never update the trust file.
        if (getFlexProjectSettings().isToolCompile())
        {
            super.updateProjectTrustFile(monitor);
        }
    }

    /**
     * Does nothing for tool-compile projects. Scheduling the job returns at once, so the config
     * refresh and linking happen later, after this method's monitor has already been marked done
     * in the finally block.
     */
    protected void updateServerCompileSettings(final IFlexProjectSettings oldDescription, IProgressMonitor monitor) throws CoreException
    {
        try
        {
            if (getFlexProjectSettings().isToolCompile())
                return;
            if (monitor == null)
                monitor = new NullProgressMonitor();
            monitor.beginTask(Messages.getString("FlexProject.updatingServerCompileSettings"), 4); //$NON-NLS-1$
            
            // Before doing anything, check to see if the server root folder has changed at all.
            if (isServerRootFolderChanged(oldDescription))
            {
                // The job's run parameter shadows the outer monitor, so the SubProgressMonitor
                // used for createLink reports to the job's monitor, not the caller's.
                Job updateJob = new Job(Messages.getString("FlexProject.settingProjectDescription")) { //$NON-NLS-1$
                    protected IStatus run(final IProgressMonitor monitor)
                    {
                        // Each caught CoreException overwrites status, so the job reports only the
                        // last failure.
                        IStatus status = Status.OK_STATUS;

                        // Update the flex-config.xml file.
                        if (oldDescription != null)
                        {
                            try
                            {
                                refreshConfigFile();
                            }
                            catch (IllegalStateException ise)
                            {
                                // refreshConfigFile throws IllegalStateException only for
                                // tool-compile projects; the assert marks reaching that here as
                                // unexpected.
                                assert false;
                            }
                            catch (CoreException ce)
                            {
                                status = ce.getStatus();
                            }
                        }

                        // Update the flex-config file link if necessary.
                        if (getFlexProjectSettings().getServerRoot() != null)
                        {
                            IPath configLocation = getFlexProjectSettings().getServerRoot().append("/WEB-INF/flex/flex-config.xml"); //$NON-NLS-1$
                            File configFile = configLocation.toFile();
                            if (configFile.exists())
                            {
                                // See if there's already a flex-config.xml file linked in the project
                                final IFile linkedConfigFile = getProject().getFile("flex-config.xml"); //$NON-NLS-1$
                                boolean linkFileNeeded = false;
                                if (linkedConfigFile.exists())
                                {
                                    // Check to see if the path of the flex-config.xml file is different.
                                    // If it is, delete the current linked file
                                    IPath currentConfigPath = linkedConfigFile.getLocation();
                                    // Only a link to a different location is replaced; a
                                    // non-linked file named flex-config.xml is kept, and then no
                                    // link is created.
                                    if (linkedConfigFile.isLinked() && !currentConfigPath.toFile().getAbsolutePath().equals(configFile.getAbsolutePath()))
                                    {
                                        // Delete the existing link
                                        try
                                        {
                                            linkedConfigFile.delete(true, true, monitor);
                                            linkFileNeeded = true;
                                        }
                                        catch (CoreException ce)
                                        {
                                            status = ce.getStatus();
                                        }
                                    }
                                }
                                else
                                {
                                    linkFileNeeded = true;
                                }
                                
                                if (linkFileNeeded)
                                {
                                    try
                                    {
                                        // FORCE lets the link be created even though the resource
                                        // tree may not be in sync with the file system.
                                        linkedConfigFile.createLink(configLocation, IResource.FORCE, (monitor == null ? null : new SubProgressMonitor(monitor, 3)));
                                    }
                                    catch (CoreException ce)
                                    {
                                        status = ce.getStatus();
                                    }
                                }
                            }
                        }
                        
                        return status;
                    }
                };
                
                // The modify rule on the project keeps this job from running alongside other jobs
                // holding a conflicting rule, and setSystem(true) marks it as a system job.
                updateJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().modifyRule(getProject()));
                updateJob.setSystem(true);
                updateJob.schedule();
            }
        }
        finally
        {
            if (monitor != null)
                monitor.done();
        }
    }
    
    protected boolean isServerRootFolderChanged(IFlexProjectSettings oldDescription)
    {
        // This is a new project, so treat that the project has changed
        if (oldDescription == null)
            return true;
        
        if (!areEqual(getFlexProjectSettings().getServerRoot(), oldDescription.getServerRoot()))
            return true;
        return false;
    }
    
    protected FlexConfigFile getFlexConfig(boolean forceRefresh) throws CoreException
    {
        synchronized (flexNature)
        {
            // When forceRefresh is set but the server root is null, the earlier cached instance,
            // which may be null, is returned unchanged.
            if (flexConfig == null || forceRefresh)
            {
                IPath serverRoot = getFlexProjectSettings().getServerRoot();
                if (serverRoot != null)
                    flexConfig = new FlexConfigFile(serverRoot);
            }
            return flexConfig;
        }
    }
    
    public void refreshConfigFile() throws CoreException
    {
        if (getFlexProjectSettings().isToolCompile())
            throw new IllegalStateException();
        
        FlexConfigFile config = getFlexConfig(true);
        // Changes are made on a clone and applied only if the config gave a source or library
        // path; with neither, the settings are left as they are.
        IMutableActionScriptProjectSettings settings = getProjectSettingsClone();
        if (config != null)
        {
            boolean modified = false;
            IClassPathEntry[] sourcePath = config.getClassPath();
            IClassPathEntry[] libraryPath = config.getLibraryPath();
            if (sourcePath != null)
            {
                settings.setSourcePath(sourcePath);
                modified = true;
            }
            if (libraryPath != null)
            {
                settings.setLibraryPath(libraryPath);
                modified = true;
            }
            
            if (modified)
                setProjectDescription(settings, null);
        }
    }

    /**
     * Leaves the settings with empty arrays rather than null when there is no server root or the
     * config has no paths.
     */
    private static void refreshFromConfigFile(IMutableFlexProjectSettings settings)
    {
        assert !settings.isToolCompile();
        
        FlexConfigFile config = null;
        IPath serverRoot = settings.getServerRoot();
        if (serverRoot != null)
            config = new FlexConfigFile(serverRoot);
        
        IClassPathEntry[] sourcePathEntries = null;
        IClassPathEntry[] libraryPathEntries = null;

        if (config != null)
        {
            sourcePathEntries = config.getClassPath();
            libraryPathEntries = config.getLibraryPath();
        }
        
        if (sourcePathEntries == null)
            sourcePathEntries = new IClassPathEntry[0];
        if (libraryPathEntries == null)
            libraryPathEntries = new IClassPathEntry[0];
        
        settings.setSourcePath(sourcePathEntries);
        settings.setLibraryPath(libraryPathEntries);
    }

    public String getDefaultApplicationContents(IPath fileLocation)
    {
        return FlexProjectManager.getDefaultMXMLApplicationFileContents().contents;
    }
    
    public String getDefaultMXMLApplicationContents(String newName)
    {
        return FlexProjectManager.getDefaultMXMLApplicationFileContents(newName).contents;
    }

    public IMutableFlexProjectSettings getFlexProjectSettingsClone()
    {
        synchronized(flexNature)
		{
			if(description == null) {
				return null;
			}
			
            // Returns a clone, so changes reach the project only through setProjectDescription.
            return (IMutableFlexProjectSettings)description.createClone();
		}
    }

    public IFlexProjectSettings getFlexProjectSettings()
    {
        return (IFlexProjectSettings)description;
    }
    
    protected void doSetProjectDescription(ActionScriptProjectSettings description2, IProgressMonitor monitor) throws CoreException
    {
        if (!(description2 instanceof FlexProjectSettings))
            throw new IllegalArgumentException("Cannot apply settings from a different project type"); //$NON-NLS-1$
        
        // The old description is captured before the superclass replaces it, so
        // updateServerCompileSettings can compare server roots.
        IFlexProjectSettings oldDescription = (IFlexProjectSettings)description;
        super.doSetProjectDescription(description2, monitor);
        updateServerCompileSettings(oldDescription, monitor);
        updateProjectTrustFile(monitor);
    }
    
    public URL getDefaultLaunchURL(LaunchMode launchMode, IFile resourceToLaunch)
    {
        URL launchURL = null;
        if (!getFlexProjectSettings().isToolCompile())
        {
            // If the output folder for the swfs is not underneath the server root
            // folder for a server compile project, we will end up not being able to
            // get a launch URL.
            IPath contextRoot = getFlexProjectSettings().getServerRoot();
            IPath outputPath = PathUtils.absoluteToRelative(resourceToLaunch.getLocation(), contextRoot);
            String serverRootURLString = getFlexProjectSettings().getServerRootURL().toString();
            if (!serverRootURLString.endsWith("/")) //$NON-NLS-1$
                serverRootURLString += "/"; //$NON-NLS-1$
            
            try
            {
                launchURL = new URL(serverRootURLString + outputPath.makeRelative().toString());
            }
            catch (MalformedURLException mue)
            {
                // Just return null URL
                FlexProjectCore.log("Could not get default launch URL", mue); //$NON-NLS-1$
            }
        }
        else
        {
            IContainer outputFolder = getOutputContainer();
            
            String launchURLString = null;
            // Projects without a server use the superclass's launch URL.
            if (getFlexProjectSettings().getFlexServerType() == FlexServerType.NO_SERVER)
                return super.getDefaultLaunchURL(launchMode, resourceToLaunch);
            
            //Check and see if we have the user modified entry
            URL rootModifiedLaunchURL = getRootLaunchURL(getLaunchPath(launchMode, resourceToLaunch));
            if (rootModifiedLaunchURL != null)
                return rootModifiedLaunchURL;
            
            IPath outputRelativePath = outputFolder.getLocation(); 
            if (outputRelativePath.isAbsolute())
            {
                outputRelativePath = PathUtils.absoluteToRelative(outputRelativePath, getFlexProjectSettings().getServerRoot());
                // If absoluteToRelative() doesn't return relative paths, fall back to a default path.
                if (outputRelativePath.isAbsolute())
                    outputRelativePath = defaultServerRelativePath();
            }
            
            String rootURLString = getFlexProjectSettings().getServerRootURL().toString();
            if (!rootURLString.endsWith("/")) //$NON-NLS-1$
                rootURLString = new StringBuffer(rootURLString).append("/").toString(); //$NON-NLS-1$
            
            try
            {
                // Get the workspace path location of the app depending on launch mode 
                IPath outputFilePath = resourceToLaunch.getFullPath();
                // The launch file name depends on whether HTML wrappers are generated; only its
                // last segment is used, joined to the output folder path.
                if (getProjectSettings().isGenerateHTMLWrappers())
                    outputFilePath = launchMode.toHTMLLaunchPath(outputFilePath);
                else
                    outputFilePath = launchMode.toSWFLaunchPath(outputFilePath);
                String outputFileName = outputFilePath.lastSegment();
                launchURLString = new StringBuffer(rootURLString).append(trimSeparators(outputRelativePath)).append("/").append(outputFileName).toString();  //$NON-NLS-1$
                launchURL = new URL(launchURLString);
            }
            catch (MalformedURLException mue)
            {
                // Just return null URL...
                FlexProjectCore.log("Could not get default launch URL", mue); //$NON-NLS-1$
            }

        }
        
        return launchURL;
    }

    /**
     * For an output folder under the project, returns the path from the project folder down.
     * Example: project /ws/proj and output /ws/proj/bin give prefix "/ws" (length 3), so the
     * result is "/proj/bin"; trimSeparators later turns it into "proj/bin". Otherwise, it falls
     * back to the project name.
     */
    private IPath defaultServerRelativePath()
    {
        IPath projRoot = getProject().getLocation();
        IPath outputFolder = getOutputContainer().getLocation();
        if (!projRoot.isPrefixOf(outputFolder))
            return new Path(getProjectSettings().getProjectName());
        
        String prevPath = projRoot.removeLastSegments(1).toPortableString();
        prevPath = outputFolder.toPortableString().substring(prevPath.length());
        return Path.fromPortableString(prevPath);
    }
    
    private String trimSeparators(IPath path)
    {
        // Example: "/bin/" becomes "bin"; an empty path stays empty.
        String ret = path.removeTrailingSeparator().toString();
        // An empty path has no leading separator to remove.
        if (ret.length() > 0 && ret.charAt(0) == '/')
            ret = ret.substring(1);
        return ret;
    }

    //---------------------------------------------------------------------
    
    protected void addNatures(IProject currentProject, IProgressMonitor monitor) throws CoreException
    {
        // Add the flex nature to the project description if it is missing
        if (!currentProject.hasNature("com.adobe.flexbuilder.project.flexnature")) //$NON-NLS-1$
        {
            // The project description is changed and written back only when the nature is missing,
            // with 3 units of the caller's monitor.
            IProjectDescription description = currentProject.getDescription();
            addNature(description, "com.adobe.flexbuilder.project.flexnature"); //$NON-NLS-1$
            currentProject.setDescription(description, IResource.NONE, (monitor == null ? null : new SubProgressMonitor(monitor, 3)));
        }
        
        // Keep a reference to the flex nature, then let the superclass add its natures.
        flexNature = (FlexNature)currentProject.getNature("com.adobe.flexbuilder.project.flexnature"); //$NON-NLS-1$
        super.addNatures(currentProject, monitor);
    }

    //---------------------------------------------------------------------
    
    private final static Set EXTENSIONS;
    static
    {
        // A shared set that getValidApplicationExtensions returns as is, with ".mxml" as its only
        // entry.
        EXTENSIONS = new HashSet(1);
        EXTENSIONS.add(".mxml"); //$NON-NLS-1$
    }
    
    public Set getValidApplicationExtensions()
    {
        return EXTENSIONS;
    }
    
    public String getDefaultApplicationExtension()
    {
        return ".mxml"; //$NON-NLS-1$
    }
}
