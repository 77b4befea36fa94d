package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexWorkspaceRunner;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.common.CrossDomainRslEntry;
import com.adobe.flexbuilder.project.compiler.internal.BuilderUtils;
import com.adobe.flexbuilder.project.compiler.internal.FlexProjectBuilder;
import com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderContext;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.compiler.internal.ReleaseProblemManager;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.DirectoryCreator;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.ProjectUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Builder for building flex projects for release.  This will build an
 * application SWF or an SWC from source.
 */
public class ReleaseProjectBuilder implements IFlexProjectBuilderContext {
	
	private final static String DEBUG_SWC_SUFFIX = "_temp"; //$NON-NLS-1$
	/** The number of tasks for the monitor */
	public static final int TOTAL_BUILD_WORK = 22;

	
	private HashMap<IResource, ReleaseProblemManager> problemManagers;
	private IPath outputFolderPath;
	private IFolder outputContainer;
	private FlexProjectBuilder projectBuilder;
	/** the Actionscript or Flex project being built */
	private IActionScriptProject asProject;
	/** the RSL library projects that this build depends on */
	private IFlexLibraryProject[] dependentRSLLibProjects;
	private boolean isDependentRSLLibBuild;
	
	/**
	 * Constructor
	 */
	public ReleaseProjectBuilder(IActionScriptProject asProject) 
	{
		this.asProject = asProject;
		isDependentRSLLibBuild = false;
		this.dependentRSLLibProjects = null;
	}	
	
	public IActionScriptProject getActionScriptProject()
	{
		return asProject;
	}
	
	/**
	 * Builds the release version of the files, writing the given advanced telemetry password
	 * into the SWFs.
	 */
	public IStatus doReleaseBuild(IFile[] files, String locale, IPath outputFolder, String advancedTelemetryPassword, IProgressMonitor monitor)
	{
		this.advancedTelemetryPassword = advancedTelemetryPassword;
		return doReleaseBuild(files, locale, outputFolder, monitor);
	}

	/**
	 * Build the Project specified by project.
	 */
	public IStatus doReleaseBuild(IFile[] files, String locale, IPath outputFolder, IProgressMonitor monitor)
	{	  
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IWorkspaceDescription wsd = workspace.getDescription();
		boolean autoBuildEnabled = wsd.isAutoBuilding();
					
		if (autoBuildEnabled)
		{
			wsd.setAutoBuilding(false);
			try {
				workspace.setDescription(wsd);
			} catch (CoreException e) {
				FlexProjectCore.log("Could not turn off auto building", e); //$NON-NLS-1$
			}
		}
		
		try {
			build(files, outputFolder, locale, monitor);
		} finally {
			// Auto-build is restored only when this call turned it off, so a workspace that had it
			// off stays off even if the build throws.
			if (autoBuildEnabled) {
				wsd.setAutoBuilding(autoBuildEnabled);
				try {
					workspace.setDescription(wsd);
				} catch (CoreException e) {
					FlexProjectCore.log("Could not restore auto building", e); //$NON-NLS-1$
				}
			}
		}
		
		// Gathers the status of every problem manager created during the build, including those
		// for dependent projects, not just the one for this project.
		return getAllBuildStatus();
	}

	private void build(IFile[] files, IPath outputFolder, String locale, IProgressMonitor monitor)
	{
		// A null folder, null file list or empty file list is a silent no-op: nothing is reset and
		// the returned status holds only earlier problems.
		if (outputFolder == null || files == null || files.length == 0)
			return;
		
		IProblemManager problemManager = getProblemManager(this.getProject());
		
		if (problemManager == null)
		{
			return;
		}

		// Clears problems left from an earlier export so that the returned status reflects this
		// run only.
		problemManager.reset();
		
    	if (projectBuilder == null)
    		projectBuilder = new FlexProjectBuilder(this);
    	
    	this.outputFolderPath = outputFolder;

    	// An absolute output path is made relative to the project location when that is possible;
    	// a path still absolute afterwards is later treated as an outside folder and linked in.
    	if (outputFolderPath.isAbsolute())
    		outputFolderPath = PathUtils.absoluteToRelative(outputFolderPath, asProject.getProject().getLocation());
    	
		if (monitor == null)
			monitor = new NullProgressMonitor();
	  	  		    	
		IFile mainFile = null;
    	try
    	{		    		
    		IActionScriptProject asProject = getActionScriptProject();
    		mainFile = (asProject == null)? null: asProject.getMainApplication();
    			    			    		
    		// Missing project settings, no main application or a closed project is reported as a
    		// transient configuration error, and no build is run.
    		if (asProject == null || mainFile == null || getProject() == null ||
					!getProject().isAccessible())
    		{
    			String message =
    				Messages.getString(
						"FlexIncrementalBuilder.projectPropertiesFilesCouldNotBeRead"); //$NON-NLS-1$
    			problemManager.logProblem(
    					new Problem(
    							ProblemSeverity.ERROR,
    							ProblemType.TRANSIENT_PROJECT_CONFIGURATION_PROBLEM,
    							getProject(),
    							mainFile,
    							message,
    							null));
    			return;
    		}
    		
	    	monitor.beginTask(
	    			MessageFormat.format(
	    					Messages.getString("ReleaseProjectBuilder.building"),  //$NON-NLS-1$
	    					new Object[] { getProject().getName() }),
	    			TOTAL_BUILD_WORK);
	    	
	    	// Dependent projects use 2 of the 22 work units and the main build uses 20, which adds
	    	// up to TOTAL_BUILD_WORK.
	    	buildDependentProjects(monitor, problemManager, locale);
	    	
	    	// The main project is never built in RSL library mode, even when the last dependent
	    	// built was an RSL library.
	    	isDependentRSLLibBuild = false;
	    	projectBuilder.build(IncrementalProjectBuilder.FULL_BUILD, 
	    			files, 
	    			locale,
	    			new SubProgressMonitor(monitor, 20, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
	    	
	    	// Each RSL library was rebuilt into its debug SWC path, so the release output is
	    	// thrown away and the debug SWC saved under the "_temp" name is copied back and then
	    	// deleted.
	    	if (dependentRSLLibProjects != null) {
	    		// restore the debug SWCs in the dependent RSL projects before
	    		// we return.
	    		for (int i = 0; i < dependentRSLLibProjects.length; i++) {
	    			IFlexLibraryProject libProject = dependentRSLLibProjects[i];
	    			IFile releaseSWC = libProject.getOutputDebugSWCFile();
	    			try {
	    				if (releaseSWC.exists())
	    					releaseSWC.delete(true, null);
	    				IPath name = new Path(libProject.getProjectSettings().getProjectName() + 
	    									  DEBUG_SWC_SUFFIX + ".swc");
		    			IFile debugSWC = libProject.getOutputContainer().getFile(name);
		    			if (debugSWC.exists()) {
		    				debugSWC.copy(releaseSWC.getFullPath(), true, null);
		    				debugSWC.delete(true, null);
	    					libProject.getOutputDebugSWCFile().setDerived(true);
		    			}
	    			} catch (CoreException ce) {
	    				FlexProjectCore.log(new Status(IStatus.WARNING,
	    						FlexProjectCore.getDefault().getBundle().getSymbolicName(),
	    						43, 
	    						"Warning: Could not restore debug SWCs after export release.", ce));
	    			}
	    		}
	    		// Cleared so that a second export with this builder does not restore the same
	    		// libraries again.
	    		dependentRSLLibProjects = null;
	    	}
    	}
		catch (CoreException ce)
		{
			problemManager.logPersistentProjectConfigurationProblem(ce.getLocalizedMessage(), 
					ProblemSeverity.ERROR);
			FlexProjectCore.log(new Status(IStatus.ERROR,
					FlexProjectCore.getDefault().getBundle().getSymbolicName(),
					43, 
					"Uncaught exception in compiler", ce));
		}
    	finally
    	{
    		monitor.done();
    	}
	}
	
	/**
	 * Build any projects that the current project depends on.  These projects will
	 * use this builder context.
	 */
	public void buildDependentProjects(IProgressMonitor monitor,
			IProblemManager problemManager, String locale)
	{
		// Takes the 2 dependent-project units out of the caller's monitor.
		monitor = new SubProgressMonitor(monitor, 2,
				SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK);
		// asProject, outputFolderPath and outputContainer are changed for each dependent build,
		// because the shared context must answer for that project; the finally block puts them
		// back.
		IActionScriptProject savedASProject = asProject;
		IPath savedOutputPath = outputFolderPath;
		IFolder savedOutputContainer = outputContainer;
		try {
			monitor.beginTask("", 2); //$NON-NLS-1$
			monitor.subTask(
					Messages.getString("ReleaseProjectBuilder.compilingDependentProjects")); //$NON-NLS-1$
			IProject project = getProject();
			// The list can include the current project itself, which is skipped, so each dependent
			// is built once before the main project.
			IProject[] dependentProjects = BuilderUtils.computeReferencedBuildOrder(
					new IProject[] {project} );
			monitor.worked(1);
			
			// library projects that the current project uses as RSLs
			ArrayList<IFlexLibraryProject> rslLibraryProjects = new ArrayList<IFlexLibraryProject>();
			
			// build the referenced projects
			for (int i=0; i < dependentProjects.length; i++) {
				if (!savedASProject.getProject().equals(dependentProjects[i])) {
					IActionScriptProject proj = FlexProjectManager.getActionScriptOrFlexProject(dependentProjects[i]); 
					if (proj != null) {
						asProject = proj;
						// Clears the cached container so that getOutputContainer resolves the
						// folder for the dependent project rather than the main one.
						this.outputContainer = null;
						// remember which folder we're building so we can delete it later
						// if it didn't exist
						IContainer outputFolder = getOutputContainer();
						// Cleared again so that the builder works out the container afresh for
						// this project.
						this.outputContainer = null;
						IContainer createdFolder = null;
						IContainer parentFolder = outputFolder;
						// Walks up at most the number of path segments, leaving createdFolder as
						// the highest ancestor that does not exist yet. For example, with a/b/c
						// where only a exists, createdFolder ends up as a/b.
						int segmentCount = outputFolder.getProjectRelativePath().segmentCount();
						for (int k=0; k < segmentCount; k++) {
							if (parentFolder.exists())
								break;
							createdFolder = parentFolder;
							parentFolder = parentFolder.getParent();
						}
						if (proj instanceof IFlexLibraryProject) {
							// check if the current project depends on this library project
							// as a Runtime Shared Library (RSL)
							isDependentRSLLibBuild = isLibraryProjectRSL(savedASProject, 
									(IFlexLibraryProject)proj);
							// The flag is read by preBuild, so it has to be set before the builder
							// below is created and run.
							if (isDependentRSLLibBuild) {
								rslLibraryProjects.add((IFlexLibraryProject)proj);
								IFile debugSWC = ((IFlexLibraryProject)proj).getOutputDebugSWCFile();
								if (debugSWC.exists()) {
									// The temporary copy sits next to the debug SWC as
									// <projectName>_temp.swc, and the restore step in build looks
									// for this same name.
									IPath name = new Path(proj.getProjectSettings().getProjectName() + 
														  DEBUG_SWC_SUFFIX + ".swc");
					    			IFile temp = proj.getOutputContainer().getFile(name);
	    							try {
	    								// keep a temporary copy of the current debug SWC
	    								debugSWC.copy(temp.getFullPath(), true, null);
	    			    				// now mark the copy as derived
	    								proj.getOutputContainer().getFile(name).setDerived(true);
	    							} catch (CoreException ce) {
	    								FlexProjectCore.log(new Status(IStatus.WARNING,
	    										FlexProjectCore.getDefault().getBundle().getSymbolicName(),
	    										43, 
	    										"Warning: Could not restore copy debug SWCs before creating release SWC.", ce));
	    							}
								}
							}
						}
						FlexProjectBuilder builder = new FlexProjectBuilder(this);
						// A clean build with no files builds the whole dependent project using
						// this context's output settings.
						builder.build(IncrementalProjectBuilder.CLEAN_BUILD,
								new IFile[0],
									locale, monitor);
						// delete the folder if necessary
						if (createdFolder != null && createdFolder.exists()) {
							// Deletes only folders that did not exist before this build, so the
							// dependent project's tree looks the same as before.
							createdFolder.delete(true, null);
						}
						// turn off RSL compile mode cause it could have been
						// set in the above build
						isDependentRSLLibBuild = false;
					}
					else {
						// log warning that referenced project is not ActionScript or Flex
						String projname = dependentProjects[i].getName();
						problemManager.logPersistentProjectConfigurationProblem(
								MessageFormat.format(
										Messages.getString("ReleaseProjectBuilder.dependentProjectError"), //$NON-NLS-1$
										new Object[] {projname}), ProblemSeverity.WARNING);
					}
				}
			}
			// Only libraries used as auto-extracted RSLs are recorded; build restores their debug
			// SWCs after the main build.
			dependentRSLLibProjects = rslLibraryProjects.toArray(new IFlexLibraryProject[0]);
			
		} catch (CoreException ce) {
			FlexProjectCore.log(ce.getLocalizedMessage(), ce);
			problemManager.logProblem(new Problem(ProblemSeverity.ERROR,
					ProblemType.TRANSIENT_PROJECT_CONFIGURATION_PROBLEM,
					this.getProject(), 
					this.getActionScriptProject().getMainApplication(),
					Messages.getString("ReleaseProjectBuilder.couldNotBuildDependentProjects"), //$NON-NLS-1$
					null));
		} finally {
			monitor.done();
			asProject = savedASProject;
			outputFolderPath = savedOutputPath;
			outputContainer = savedOutputContainer;
		}
	}
	
	/**
	 * Create the output folder.  This will first make sure all parent
	 * folders exist.  Then if the output folder is located in the project,
	 * it creates it as a folder.  Otherwise it will create is as a linked
	 * folder.     
	 */
	private IContainer createOutputFolder(IProgressMonitor monitor)
			throws CoreException
	{
		// note: if the outputFolder is located in a java directory, then a folder
		// location will be invalid, so just to be safe call mkdirs before creating
		// link
		final boolean isOutputLocal = !outputFolderPath.isAbsolute(); 
		// This cast is valid because getOutputContainer always returns a project folder.
		final IFolder folder = (IFolder) getOutputContainer();
		final IPath outputFolderLocation = outputFolderPath;
		
		IWorkspaceRunnable runnable = new IWorkspaceRunnable()
		{
			public void run(IProgressMonitor monitor) throws CoreException
			{
				if (monitor == null)
					monitor = new NullProgressMonitor();
				
				// A local folder that already exists is only marked derived. An external one is
				// still checked so that a link gets created when needed.
				if (folder.exists() && isOutputLocal)
				{
					// set the folder as derived in case this happened to a link
					folder.setDerived(true);
					return;
				}
				
				monitor.beginTask(Messages.getString("ReleaseProjectBuilder.creatingOutputDirectory"), 10); //$NON-NLS-1$
				
				try
				{
					DirectoryCreator.createAncestors(folder, subMonitor(monitor, 4), isOutputLocal); 
					
					if (isOutputLocal)
					{
						if (!folder.exists())
							folder.create(true, true, subMonitor(monitor, 3));
					}
					else
					{
						File file = outputFolderLocation.toFile();
						if (!file.exists()) {
							boolean result = file.mkdirs();
							if (result == false) {
								GlobalLog.log("failed to create replease project folders");
							}
						}
						
						
						// When an external folder already exists, it must be a link to this same
						// location; getOutputContainer skips any bin-release folder for which that
						// is not true.
						assert !folder.exists() || (folder.isLinked() && 
										folder.getLocation().equals(outputFolderPath));
						
						if (!folder.exists())
							folder.createLink(outputFolderLocation, IResource.FORCE, subMonitor(monitor, 3));
					}
					
					// mark the output folder as derived
					folder.setDerived(true);
				}
				finally
				{
					monitor.done();
				}
			}
		};

		ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRuleFactory().createRule(folder);
		// While the resource tree is locked the change cannot run now, so it is queued as a system
		// job. In that case this method returns before the folder exists, and errors show up only
		// in the job status.
		if(ResourcesPlugin.getWorkspace().isTreeLocked()) {
			Job job = new Job(Messages.getString("ReleaseProjectBuilder.creatingOutputDirectory")) { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor)
				{
					IStatus status;
					try {
						FlexWorkspaceRunner.run(runnable, rule, IWorkspace.AVOID_UPDATE, monitor);
						status = Status.OK_STATUS;
					} catch (CoreException e) {
						status = new Status(IStatus.ERROR,
								FlexProjectCore.getDefault().getBundle().getSymbolicName(),
								43, "Error creating output folder.", e);
					}
					return status;
				}
			};
			job.setSystem(true);
			job.setRule(rule);
			job.schedule();
		}
		else
			FlexWorkspaceRunner.run(runnable, rule, IWorkspace.AVOID_UPDATE, monitor);
 
		return folder;
	}
	
	/**
	 * Creates subProgressMonitor if monitor is non-null
	 */
	private static IProgressMonitor subMonitor(IProgressMonitor monitor, int i)
	{
		// Passing null through keeps callers that accept a null monitor working.
		if (monitor == null)
			return null;
		
		return new SubProgressMonitor(monitor, i);
	}

	/**
	 * @see com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderContext#getProject()
	 */
	public IProject getProject()
	{
		if (asProject != null)
			return asProject.getProject();

		return null;
	}

	/**
	 * @see com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderContext#getOutputContainer()
	 */
	public IContainer getOutputContainer()
	{
		if (outputContainer == null)
		{
			IFolder folder;
			boolean isOutputLocal = !outputFolderPath.isAbsolute();
			if (!isOutputLocal) 
			{
				// An external output gets a linked folder named bin-release, bin-release1,
				// bin-release2 and so on, choosing the first name that is free or already linked
				// to this location.
				IFolder temp = asProject.getProject().getFolder("bin-release"); //$NON-NLS-1$
				int i=1;
				while (temp.exists() &&
					   (!temp.isLinked() || 
						 !temp.getLocation().equals(outputFolderPath))) {
					temp = asProject.getProject().getFolder(
							"bin-release" + i++); //$NON-NLS-1$
				}
				folder = temp;
			}
			else 
				folder = asProject.getProject().getFolder(outputFolderPath);
			// Cached until it is reset, so later calls during one build all see the same folder.
			this.outputContainer = folder;
		}
		
		return outputContainer;
	}
	
	/**
	 * Check the outputFolder to be sure it is valid, then create the outputFolder
	 */
	public void checkOutputFolder(IProgressMonitor monitor)
			throws CoreException
	{
		IFolder outFolder = (IFolder)getOutputContainer();
		
		File file = outFolder.getLocation().toFile();
		
		// Before we do anything else, check to see if this folder
		// already exists on the disk, but not as a child
		// of the parent folder (i.e. the case is different).
		// If so, we have a problem, a containment mismatch,
		// that needs to be reported as such.
		if (file.exists() && !outFolder.exists())
		{
			String errorMessage =
				com.adobe.flexbuilder.project.actionscript.internal.Messages.getString(
					"ActionScriptProjectDescription.projectLocationFolderExistsDifferentCase"); //$NON-NLS-1$

			throw FlexProjectCore.createCoreException(
					MessageFormat.format(errorMessage, new Object[] { outFolder.getName() } ), null);
		}
	
		createOutputFolder(monitor);
	}

	/**
	 * @see com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderContext#getDelta(org.eclipse.core.resources.IProject)
	 */
	public IResourceDelta getDelta(IProject project)
	{
		// Always null, because release builds are full builds and never incremental.
		return null;
	}
	
	/**
	 * @see com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderContext#getOutputDebugSWFFile(org.eclipse.core.resources.IFile)
	 */
	public IFile getOutputDebugSWFFile(IFile buildItem)
	{
		// ignore this
		return null;
	}

	/**
	 * @see com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderContext#getOutputReleaseSWFFile(org.eclipse.core.resources.IFile)
	 */
	public IFile getOutputReleaseSWFFile(IFile buildItem)
	{
		IPath fileNamePath;
		if (asProject != null &&		    
			asProject.isApplication(buildItem))
		{
			// In the case the mxml file is a main application file and it is 
			// outside of the source root, LaunchMode.toSWFLaunchPath 
			// cannot make sourceRelativePath, so we use a simple file name
			// intead.		    	
			fileNamePath = new Path(buildItem.getName());
		}
		else
		{			
			// Reached when asProject is null or buildItem is not an application.
			fileNamePath = asProject.makeSourceRelativePath(buildItem);
		}
				
		// outputContainer has to be resolved already (through getOutputContainer) before this is
		// called.
		return outputContainer.getFile(LaunchMode.RUN.toSWFLaunchPath(fileNamePath));
	}
	
	/**
	 * @see com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderContext#getProblemManager(org.eclipse.core.resources.IResource)
	 */
	public IProblemManager getProblemManager(IResource resource)
	{		
		if (problemManagers == null)
		{
			problemManagers = new HashMap<IResource, ReleaseProblemManager>();
		}
		
		// Problem managers are cached for each resource so that problems from several builds in
		// one export end up in one status.
		ReleaseProblemManager problemManager = problemManagers.get(resource);
		
		if (problemManager != null)
		{
			return problemManager;
		}
		else
		{
		
			if (resource instanceof IFile)
			{
				// create a new problem manager for this resource
				problemManager =
					new ReleaseProblemManager(
							getProject(),
							(IFile) resource,
							null);
			}
			else
			{
				problemManager =
					new ReleaseProblemManager(
							getProject(),
							null,
							null);
			}
			
			problemManagers.put(resource, problemManager);
		}
		
		return problemManager;
	}
	
	/**
	 * @return Status with all errors and warnings from the build
	 */
	private IStatus getAllBuildStatus()
	{
		MultiStatus allStatus = new MultiStatus(
				FlexProjectCore.getDefault().getBundle().getSymbolicName(),
				43, Messages.getString("ExportReleaseVersionWizard.error.reason"), null); //$NON-NLS-1$
		
		ReleaseProblemManager problemManager = null;
		
		// Returns an empty status if no problem manager has been created; doReleaseBuild always calls
		// it, and an early return in build happens before one exists.
		if (problemManagers == null)
			return allStatus;
		Iterator<IResource> it = problemManagers.keySet().iterator();
		while (it.hasNext())
		{
			problemManager = problemManagers.get(it.next());
			
			allStatus.add(problemManager.getStatus());
		}
		
		return allStatus;
	}

	/**
	 * @see com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderContext#shouldCompile(int)
	 */
	public int shouldCompile(int kind) {
		
		return kind;
	}

	/**
	 * @see com.adobe.flexbuilder.project.compiler.internal.IFlexProjectBuilderContext#shouldBuildItem(org.eclipse.core.resources.IFile)
	 */
	public boolean shouldBuildItem(IFile file) {
		
		return true;
	}

	/**
	 * Configure the setup data and return the builder for this type
	 */
	public IBuilder preBuild(IBuilderSetupConfig setupConfig) throws CoreException, FileNotFoundException {
		
		setupConfig.setActionScriptProject(asProject);
		// This is what switches a dependent library build into producing a release SWC in place of
		// its debug SWC.
		setupConfig.setReleaseLibraryBuild(isDependentRSLLibBuild);
		
		return BuilderFactory.createBuilder(setupConfig);
	}
	
	/** 
	 * @see IFlexProjectBuilderContext#postBuild(IBuilder, IFile)
	 */
	public void postBuild(IBuilder builder, IFile buildItem) {
		builder.dispose();
	}
	
	/**
	 * Determine if libProject is used by asProject as an RSL library whose
	 * SWF is auto-extracted.
	 */
	private boolean isLibraryProjectRSL(IActionScriptProject asProject, IFlexLibraryProject libProject) {
		IClassPathEntry[] entries = asProject.getProjectSettings().getLibraryPath();
		int defaultLinkType = asProject.getProjectSettings().getDefaultLinkType();
		
		if (entries != null) {
			for (int i=0; i < entries.length; i++) {
				IClassPathEntry entry = entries[i];
				// Only library file entries are looked at, and only those linked as RSL
				// or cross-domain RSL with auto-extract turned on count as RSLs.
				if (entry.getKind() == IClassPathEntry.KIND_LIBRARY_FILE) {
					int linkType = ProjectUtil.getEffectiveLinkType(
										entry,
										defaultLinkType);
					boolean match = false;
					if (linkType == IClassPathEntry.LINK_TYPE_CROSS_DOMAIN_RSL) {
						// also need to check auto-extract and cross-domain rsls
						boolean isAutoExtract = false;
						CrossDomainRslEntry[] crossDomainRsls =  entry.getCrossDomainRsls();
						if (crossDomainRsls != null) {
							for (CrossDomainRslEntry crossDomainRsl : crossDomainRsls)  {
								if (crossDomainRsl.getAutoExtractSwf()) {
									isAutoExtract = true;
									break;
								}
							}
						}
						if (isAutoExtract) {
							match = true;
						}
					} else if (linkType == IClassPathEntry.LINK_TYPE_RSL && entry.getAutoExtractSwf()) {
						match = true;
					}
					
					if (match) {
						// Matches by comparing the entry's value with the library's debug SWC
						// workspace path as a string.
						if (libProject.getOutputDebugSWCFile().getFullPath().toString().equals(entry.getValue()))
							return true;
					}
				}
			}
		}
		
		return false;
	}

	/** The advanced telemetry password of the release build, or null. */
	private String advancedTelemetryPassword;

	/**
	 * The password the release build writes into the SWFs to protect advanced telemetry, or null.
	 */
	public String getAdvancedTelemetryPassword()
	{
		return advancedTelemetryPassword;
	}
}
