/*
 * Decides whether a workspace build of an ActionScript or Flex project is needed and of what kind,
 * hands the real compile to a lazily created FlexProjectBuilder, and answers that builder's
 * callbacks for output folders, problem managers, builder instances and reports. build turns off
 * workspace auto-refresh, runs the delegate, and for projects with compatibility checking enabled
 * collects the files left uncompiled and passes them to a validator that runs later in a UI job.
 * clean invalidates cached state, clears markers and deletes derived output. shouldCompile reads
 * the resource deltas of this project and its referenced projects. State kept between calls
 * includes the interrupted flag, the auto-build flag that is set only during build, cached problem
 * managers and the validator.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.ISourcePathLinkUpdater;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IProjectFlashCatalystValidator;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.FlashCatalystProblem;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.NotCompiledFilesRepository;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.DirectoryCreator;
import com.adobe.flexbuilder.util.ProjectUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/**
 * This class is the main entry point for the Flex incremental builder. It acts as the
 * {@link IFlexProjectBuilderContext} for a {@link FlexProjectBuilder}, which is created on demand
 * and to which the actual build is delegated.
 */
@SuppressWarnings("rawtypes")
public class FlexIncrementalBuilder extends IncrementalProjectBuilder implements IFlexProjectBuilderContext
{

    /**
     * Shared empty result for builds that do nothing; the builder's return value names the
     * projects whose deltas should be kept for the next build, so returning this asks for none.
     */
    private static final IProject[] EMPTY_PROJECT_ARRAY = new IProject[0];

    /**
     * Created on the first build that gets past the early checks and reused for later builds of
     * this builder instance; it receives this object as its context.
     */
    private FlexProjectBuilder projectBuilder;

    /**
     * Set through setBuildInterrupted and consumed by shouldCompile, which allows one extra
     * incremental build after an interruption even when no resource changed.
     */
    private boolean buildInterrupted = false;
    /**
     * True only while build is running for an AUTO_BUILD; the finally block in build puts it back
     * to false.
     */
    private boolean isAutoBuild = false;
    /**
     * Created on the first validation from the first contributed extension element; if none is
     * contributed it stays null and the registry is checked again on the next validation.
     */
    private IProjectFlashCatalystValidator flashCatalystValidator = null;
    /* (non-Javadoc)
     * @see org.eclipse.core.internal.events.InternalBuilder#clean(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected void clean(IProgressMonitor monitor) throws CoreException
    {
        // The cached state and the markers are cleared before the output checks, so the next build
        // cannot reuse stale results even when this method returns early.
        IActionScriptProject asProject = getActionScriptProject();
        // Clear the cache no matter what.
        BuilderManager.getInstance().invalidateState(asProject.getProject());
        
        // Also, clear the cache for any problems that we may have had.
        getProblemManager(asProject.getMainApplication()).clearMarkers();

        // With no output container on disk there is nothing to delete, but the cache and marker
        // clearing above has already happened.
        final IContainer outputContainer = asProject.getOutputContainer();
        if (outputContainer == null || !outputContainer.exists())
            return;

        ISourcePathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getSourcePathLinkUpdater();
        final List<IResource> deletions = new ArrayList<IResource>(20);
        // Resources are collected first and deleted afterwards, so the tree is not changed while
        // it is being walked and the count is known for the progress task.
        outputContainer.accept(new IResourceVisitor() {
            public boolean visit(IResource resource) throws CoreException
            {
                // Only derived resources below the container are collected, never the container
                // itself; returning true descends into every child, including folders that are not
                // collected.
                if ((resource.isDerived()) && (!resource.equals(outputContainer)))
                {
                    // don't delete source path links
                    if (!(resource instanceof IFolder && linkUpdater.isSourcePathLink((IFolder)resource)))
                    {
                        deletions.add(resource);
                    }
                }
                return true;
            }
        });
        // No progress task is started when there is nothing to delete.
        if (deletions.isEmpty())
            return;
        // A null monitor is allowed; progress and cancellation are handled only when one is given.
        if (monitor != null)
        {
            if (monitor.isCanceled())
                return;
            // One work unit for each collected resource, matching the worked(1) calls in the loop
            // below.
            monitor.beginTask(MessageFormat.format(Messages.getString("FlexIncrementalBuilder.cleaning"), getProject().getName()), deletions.size()); //$NON-NLS-1$
        }
        try
        {
            for (Iterator<IResource> iterator = deletions.iterator(); iterator.hasNext();)
            {
                IResource resource = iterator.next();
                // Read-only resources are deleted too; no monitor is passed, so progress is
                // counted only in this loop.
                BuilderUtils.deleteIncludingReadOnly(resource, null);
                if (monitor != null)
                {
                    // Cancelling stops the loop and leaves the remaining resources in place; the
                    // finally block still calls done.
                    if (monitor.isCanceled())
                        return;
                    monitor.worked(1);
                }
            }
        }
        finally
        {
            if (monitor != null)
            {
                monitor.done();
            }
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.internal.events.InternalBuilder#build(int, java.util.Map, org.eclipse.core.runtime.IProgressMonitor)
     */
    @SuppressWarnings("unchecked")
	@Override
    protected IProject[] build(int kind, final Map args, IProgressMonitor monitor) throws CoreException
    {
    	// A global switch turns off every compile; the builder then reports success with nothing
    	// built.
    	if(!FlexProjectCore.COMPILE)
    	{
    		return EMPTY_PROJECT_ARRAY;
    	}	
        if (getProject() == null || !getProject().isAccessible())
            return EMPTY_PROJECT_ARRAY;
        
        // Exposed through getIsAutoBuild for callbacks made while the delegate runs.
        isAutoBuild = (kind == IncrementalProjectBuilder.AUTO_BUILD);
        IProject[] retVal = EMPTY_PROJECT_ARRAY;
        
        // Automatic workspace refresh is turned off for the whole build; it is turned back on in
        // the finally block, but only if it was on at the start, so an exception cannot leave it
        // off.
        Preferences preferences = ResourcesPlugin.getPlugin().getPluginPreferences();
        boolean autoRefresh = preferences.getBoolean("refresh.enabled");
        if (autoRefresh)
            preferences.setValue("refresh.enabled", false);
        try
        {
            if (projectBuilder == null)
            {
                projectBuilder = new FlexProjectBuilder(this);
            }

            IActionScriptProject project = getActionScriptProject();
            // Null when the project is neither an ActionScript nor a Flex project; the delegate
            // receives the null as is.
            IFile[] applicationFiles = (project == null ? null : project.getApplicationFiles());

            DebugInfoPrinter.getInstance().log("Invoking builder for project: " + getProject().getName());
            // Any kind other than the three tested maps to the "Clean Build" label; the label is
            // used only for the debug log.
            String buildKind = (kind == IncrementalProjectBuilder.AUTO_BUILD ? "Auto Build" : (kind == IncrementalProjectBuilder.FULL_BUILD ? "Full Build" : (kind == IncrementalProjectBuilder.INCREMENTAL_BUILD ? "Incremental Build" : "Clean Build")));
            DebugInfoPrinter.getInstance().log("Build Type: " + buildKind);

            // instanceof is false for null, so a null project never reaches the settings call;
            // only Flex application or library projects with compatibility checking enabled are
            // validated.
            boolean checkForCatalystValidity = (project instanceof IFlexProject || project instanceof IFlexLibraryProject)
            									&& project.getProjectSettings().isValidateFlashCatalystCompatibility();
            if(checkForCatalystValidity)
            {
            	// Collection is switched on and the previous build's data cleared before
            	// compiling, so the list read afterwards covers only this build.
            	NotCompiledFilesRepository.getInstance().setCollectCompilableFiles(project, true);
            	NotCompiledFilesRepository.getInstance().clearUsedFilesMap(project);	
            }
            
            // The delegate's result becomes this method's return value, which names the projects
            // whose deltas are wanted next time.
            retVal = projectBuilder.build(kind, applicationFiles, null, monitor);
            
            // Stays empty when validation is off; it is only used inside the validation branch.
            ArrayList<String> files = new ArrayList<String>();
            if(checkForCatalystValidity)
            {
            	files = NotCompiledFilesRepository.getInstance().getNotcompiledFiles(project);
            	NotCompiledFilesRepository.getInstance().setCollectCompilableFiles(project, false);
            }            
            if(checkForCatalystValidity)
            {
            	// Runs after the compile so the validator sees the problems this build produced.
            	validateFlashCatalystCompatibility(project, files);
            }          

        }
        finally

        {
            if (autoRefresh)
                preferences.setValue("refresh.enabled", true);
            // Cleared even when the build throws, so getIsAutoBuild is false outside a build.
            isAutoBuild = false;
        }
        
        return retVal;
    }

    /**
     * Returns null when the project is not an ActionScript or Flex project.
     */
    public IContainer getOutputContainer()
    {
        IActionScriptProject project = getActionScriptProject();
        return (project == null ? null : project.getOutputContainer());
    }

    /**
     * Setter and getter are both synchronized, so a value written on one thread is seen by a
     * reader on another.
     */
    public synchronized void setBuildInterrupted(boolean value)
    {
        buildInterrupted = value;
    }

    /**
     * Whether a build was interrupted; shouldCompile resets it to false.
     */
    public synchronized boolean getBuildInterrupted()
    {
        return buildInterrupted;
    }

    public boolean getIsAutoBuild()
    {
        return isAutoBuild;
    }

    /**
     * Returns the NEW kind of build that will be done. Could be 0 for nothing to be done.
     */
    public int shouldCompile(int kind)
    {
        // FULL_BUILD and CLEAN_BUILD come back unchanged after the cache is invalidated;
        // AUTO_BUILD and INCREMENTAL_BUILD come back as the same kind, as FULL_BUILD, or as 0 for
        // no build.
        switch (kind)
        {
        case IncrementalProjectBuilder.FULL_BUILD:
        case IncrementalProjectBuilder.CLEAN_BUILD: // Handle the clean build by invalidating the state, actual removal of
                                                    // the markers occurs in the clean.
            BuilderManager.getInstance().invalidateState(getProject());
            return kind;
        case IncrementalProjectBuilder.AUTO_BUILD:
        case IncrementalProjectBuilder.INCREMENTAL_BUILD:
            // One visitor serves this project and every referenced project, so its flags
            // accumulate over the loop and are never reset.
            RecentlyChangedFileVisitor visitor = new RecentlyChangedFileVisitor();

            IProject project = getProject();
            // Empty by default, so if the references cannot be read only this project is checked.
            IProject[] referencedProjects = new IProject[0];
            // check this project and then each referenced project for changes
            try
            {
                referencedProjects = project.getReferencedProjects();
            }
            catch (CoreException e)
            {
                FlexProjectCore.log("Error getting referenced projects", e);
            }

            // The loop first checks this project with index 0, then each referenced project; for
            // references A and B it runs with this project and index 0, then A and index 1, then B
            // and index 2, then stops, so index > 0 means a referenced project is being checked.
            for (int index = 0; project != null;)
            {
                // Currently literally just searching for any changed files.
                IResourceDelta delta = getDelta(project);
                // A null delta is skipped, so that project adds no changes.
                if (delta != null)
                {
                    try
                    {
                        delta.accept(visitor);
                    }
                    catch (CoreException e)
                    {
                        FlexProjectCore.log("Errors processing resource delta", e);
                    }
                }
                // A full rebuild is chosen only while this project itself is checked; a file in a
                // referenced project that sets the flag later cannot trigger it.
                if (visitor.shouldDoFullRebuild() && project.equals(getProject()))
                {
                    BuilderManager.getInstance().invalidateState(getProject());
                    return IncrementalProjectBuilder.FULL_BUILD;
                }
                // The first non-generated change found ends the search; when it came from a
                // referenced project, this project's cached settings are invalidated before
                // building.
                if (visitor.hasNonGeneratedFiles())
                {
                    // changes in a referenced project invalidate this project's cached settings
                    if (index > 0)
                    {
                        IActionScriptProject asProject = getActionScriptProject();
                        if (asProject != null)
                            asProject.getProjectSettings().invalidateCaches();
                    }
                    return kind;
                }
                else if (visitor.hasNewFolderAdded() && project.equals(getProject()))
                {
                    IActionScriptProject asProject = getActionScriptProject();
                    // Without an ActionScript project, a file handle from the project serves as
                    // the key, so getProblemManager still returns a per-file manager.
                    IFile mainApp = (asProject == null ? project.getFile("dummy") : asProject.getMainApplication());
                    IProblemManager problemManager = getProblemManager(mainApp);
                    // A new folder alone leads to a build only if earlier problems exist;
                    // otherwise the loop goes on to the next project.
                    if (problemManager != null && problemManager.hasProblems())
                    {
                        // we want to do an incremental build to clear any possible
                        // phantom errors if we've previously had errors
                        return kind;
                    }
                }

                // Advances to the next referenced project, or ends the loop after the last one.
                if (index < referencedProjects.length)
                    project = referencedProjects[index++];
                else
                    project = null;

                // derived files are only checked in the referenced projects
                visitor.setCheckDerived(true);
            }

            if (visitor.hasNonGeneratedFiles())
            {
                return kind;
            }
            // The flag is consumed here, so an interruption causes one extra build, not repeated
            // ones.
            if (getBuildInterrupted())
            {
                // We want to do this incremental build one more time if it was interrupted.
                setBuildInterrupted(false);
                return kind;
            }
            // 0 tells the caller that nothing needs to be built.
            return 0;
        }
        // Any other kind of build is done as requested.
        return kind;
    }

    /**
     * Walks a resource delta and records whether any non-folder resource changed, whether a folder
     * was added and whether a changed file requires a full rebuild.
     */
    private class RecentlyChangedFileVisitor implements IResourceDeltaVisitor
    {
        private boolean hasNonGeneratedFiles;
        private boolean folderAdded;
        private boolean doFullRebuild;
        private boolean checkDerived;

        public RecentlyChangedFileVisitor()
        {
            super();

            hasNonGeneratedFiles = false;
            folderAdded = false;
            doFullRebuild = false;
            checkDerived = false;
        }

        /**
         * Folders that are source path links are always descended into; derived resources are
         * pruned unless checkDerived is set; other containers are descended into; a file or other
         * resource sets the change flag and stops descent.
         */
        public boolean visit(IResourceDelta delta) throws CoreException
        {
            IResource resource = delta.getResource();

            // Always descend into Flex source path links
            if (resource instanceof IFolder)
            {
                ISourcePathLinkUpdater linkUpdater = FlexProjectCore.getDefault().getSourcePathLinkUpdater();
                if (linkUpdater.isSourcePathLink((IFolder)resource))
                {
                    return true;
                }
            }

            // This check comes after the source path link test, so a derived source path link
            // folder is still descended into.
            if (!checkDerived && resource.isDerived())
            {
                return false;
            }

            // The project root is a container, so the walk always goes past the top of the delta;
            // only an ADDED kind marks a folder as new.
            if (resource instanceof IContainer)
            {
                if (delta.getKind() == IResourceDelta.ADDED)
                    folderAdded = true;
                return true;
            }
            else if (resource instanceof IFile)
            {
                // Any file delta, whether added, removed or changed, is passed to BuilderManager,
                // which decides whether a full rebuild is needed.
                if (BuilderManager.getInstance().projectResourceChanged((IFile)resource))
                    doFullRebuild = true;
            }

            // Reached for files and any other non-container resource, so containers on their own
            // never count as changes.
            hasNonGeneratedFiles = true;
            return false;
        }

        public boolean hasNonGeneratedFiles()
        {
            return hasNonGeneratedFiles;
        }

        public boolean hasNewFolderAdded()
        {
            return folderAdded;
        }

        public boolean shouldDoFullRebuild()
        {
            return doFullRebuild;
        }

        public void setCheckDerived(boolean check)
        {
            checkDerived = check;
        } 
    }

	/**
	 * May return null when the project is neither an ActionScript nor a Flex project.
	 */
	private IActionScriptProject getActionScriptProject() 
	{
		return FlexProjectManager.getActionScriptOrFlexProject(getProject());
	}	
   
   

    /**
     * Created on first use and keyed by application resource; HashMap allows a null key, so the
     * application-independent manager is cached too.
     */
    private HashMap<IResource, ProblemManager> problemManagers;
    /**
     * Log problems to the markers associated with the particular application. If null, it will log the problem as an app
     * independent set of markers.
     * 
     * @param application
     */
    public IProblemManager getProblemManager(IResource application)
	{
          
            // create a problem manager if necessary
        if (problemManagers == null)
        {
            problemManagers = new HashMap<IResource, ProblemManager>();
        }
        ProblemManager manager = problemManagers.get(application);
        if (manager != null)
        {
            return manager;
        }else
        {
            // A file gets markers tied to that application; any other resource, including null,
            // gets an application-independent manager, cached under its own key.
            if (application instanceof IFile)
            {
                manager = new ProblemManager(getProject(), (IFile)application, null);
            }
            else
            {
                manager = new ProblemManager(getProject(), null, null);
            }
            problemManagers.put(application, manager);
            return manager;                
        }
    }
    
	/**
	 * Under isThermo the debug output is never reported; getOutputReleaseSWFFile below does the
	 * reverse.
	 */
	public IFile getOutputDebugSWFFile(IFile targetFile)
	{
        if (FlexBuilderInstallation.isThermo())
            return null;
      
		return getActionScriptProject().getOutputDebugSWFFile(targetFile);
	}
	
	public IFile getOutputReleaseSWFFile(IFile targetFile)
	{
        if (FlexBuilderInstallation.isThermo())
            return getActionScriptProject().getOutputReleaseSWFFile(targetFile);

      return null;
   }

    /**
     * Check that the output folder exists, create if necessary.
     * 
     * @throws CoreException
     */
    public void checkOutputFolder(IProgressMonitor monitor) throws CoreException
    {
        // A null or empty output folder setting means the project root itself is the output
        // container.
        IPath outputFolder = getActionScriptProject().getProjectSettings().getOutputFolder();
        IContainer outFolder = (outputFolder == null || outputFolder.isEmpty() ? getProject() : getProject().getFolder(outputFolder));

        // validate that the path for the linked folder is legal
        IPath absoluteOutputFolder = getActionScriptProject().getProjectSettings().getAbsoluteOutputFolder();
        // The link location is validated only when both paths are present and the stored absolute
        // path is not absolute; a failed validation is thrown as a CoreException.
        if ((outputFolder != null) && (absoluteOutputFolder != null) && !absoluteOutputFolder.isAbsolute())
        {
            IStatus status = ResourcesPlugin.getWorkspace().validateLinkLocation(outFolder, absoluteOutputFolder);
            if (!status.isOK())
            {
                throw new CoreException(status);
            }
        }

        // The folder exists on disk but not in the workspace; the message reports a folder whose
        // name differs only in case.
        File javaFolder = outFolder.getLocation().toFile();
        if (javaFolder.exists() && !outFolder.exists())
        {
            String error = com.adobe.flexbuilder.project.actionscript.internal.Messages
                    .getString("ActionScriptProjectDescription.projectLocationFolderExistsDifferentCase"); //$NON-NLS-1$
            throw FlexProjectCore.createCoreException(MessageFormat.format(error, new Object[] {outFolder.getName()}), null);
        }
        
        // Directories are created only after both checks above pass.
        DirectoryCreator dc = new DirectoryCreator(getActionScriptProject());
                
        dc.createOutputDirectory(monitor);
    }

    /**
     * For Flex 3 SDKs and later, ask the builder manager whether the targetFile needs to be built.
     * 
     * @param targetFile
     */
    public boolean shouldBuildItem(IFile targetFile) 
    {
		// let the builder manager decide if the file should be recompiled.
		IActionScriptProject asProject = getActionScriptProject();
		// With no SDK, or an SDK older than version 3, every target file is built.
		IFlexSDK flexSDK = asProject.getProjectSettings().getFlexSDK();   		
		
		if (flexSDK != null){
			if (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0)
			{       				
				// This project's delta goes to BuilderManager and may be null.
				if (!BuilderManager.getInstance().shouldBuild(asProject, targetFile, getDelta(getProject())))
				{
					DebugInfoPrinter.getInstance().log("        Skipping build, no content updated: " + targetFile.getName());
					return false;
				} 
			}
		}
		return true;
   }

    /**
     * Return the builder instance we'll be using.
     * 
     * @param setupData
     * @throws FileNotFoundException
     */
    public IBuilder preBuild(IBuilderSetupConfig setupData) throws CoreException, FileNotFoundException
    {
        // The setup config is given the project and this builder before BuilderManager chooses the
        // builder.
        setupData.setActionScriptProject(getActionScriptProject());
        setupData.setIncrementalBuilder(this);
        return BuilderManager.getInstance().getBuilder(setupData);
    }

    /**
     * Hand the builder's report, if any, to the manager.
     * 
     * @param builder
     * @param targetFile
     */
    public void postBuild(IBuilder builder, IFile targetFile)
    {
        // Without a report, any report stored earlier for the target is kept.
        if (builder.getReport() != null)
        {            
            BuilderManager.getInstance().setReport(getActionScriptProject(), targetFile, builder.getReport());                
        }
    }
    
    private void validateFlashCatalystCompatibility(final IActionScriptProject project, final ArrayList<String> unUsedFiles)
    {
    	// Any existing problem clears the old compatibility markers here and makes the validator
    	// treat the project as not compiling.
    	final IProblemManager mgr = getProblemManager(project.getMainApplication());
    	boolean hasProblems = false;
       	if(mgr.hasProblems())
       	{
    		mgr.clearCatalystMarkers(project.getProject());
    		hasProblems = true;
    	}
   		final boolean doesProjectCompile = !hasProblems;    	
    	if(flashCatalystValidator == null)
    	{
    		IExtensionRegistry registry = Platform.getExtensionRegistry();
            IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexbuilder.project.projectFlashCatalystValidator");
            // When no validator is contributed, validation is skipped and the field stays null.
            if(elements.length == 0)
            {
            	// no validator is contributed, nothing to check
    			return;            			
            }
            
			// Only the first contributed element is used, even if several exist.
			IConfigurationElement topElem = elements[0];
			try
			{
				flashCatalystValidator = (IProjectFlashCatalystValidator)topElem.createExecutableExtension("class");
			}
			catch (CoreException e)
			{
				FlexProjectCore.log("Error creating Flash Catalyst Validator", e);
				return;
			}    		
    	}
        
        // Validation runs later in the UI thread; the values it uses are captured as finals.
        UIJob job = new UIJob(Messages.getString("FlexIncrementalBuilder.checkingFCCompatibility"))
		{
			public IStatus runInUIThread(IProgressMonitor monitor)
			{
				// The project may have been closed between scheduling and running; the job then
				// cancels.
				if(project.getProject() == null || !project.getProject().isOpen())
				{
					return Status.CANCEL_STATUS;
				}
				
				mgr.clearCatalystMarkers(project.getProject());
				// Unsaved editors produce a warning in place of validation.
				if(ProjectUtil.findUnsavedFilesForProject(project.getProject()))
				{
					mgr.logProblem(FlashCatalystProblem.getFilesNotSavedWarningProblem(project));
				}
				else
				{
					monitor.worked(20);
					// The validator receives the compile result and the list of uncompiled files
					// collected during build.
					flashCatalystValidator.validateFlashCatalystCompatibility(project, doesProjectCompile, unUsedFiles, monitor);
				}
				monitor.done();
				return Status.OK_STATUS;
			}
		};
		// Not a system job, so it shows in the progress views.
		job.setSystem(false);
		job.schedule();    	
    }

    /**
     * The workspace build writes no advanced telemetry password into the SWF; only the release
     * export asks for one.
     */
    public String getAdvancedTelemetryPassword()
    {
        return null;
    }
}
