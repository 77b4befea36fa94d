/*
 * Runs the Eclipse build of one ActionScript, Flex or Flex library project through a context
 * object that supplies the project, output locations, problem managers and per-file compilers.
 * build() first runs a series of configuration checks: SDK features, target player version, server
 * settings, project reference cycles, SDK validity and the output folder. The first check that
 * fails logs a problem and stops the build. The project's workers, applications, CSS files and
 * modules are then compiled in that order through buildItem; a library project compiles only its
 * main application. buildItem records the definitions and library SWCs each compile used.
 * Afterwards build() reports configuration problems, updates HTML wrappers, copies dependent files
 * and copies the RSLs gathered from those SWC sets, keeping embedded-file and SWC history in
 * fields so the next build on the same instance can compare against this one.
 */
package com.adobe.flexbuilder.project.compiler.internal;

import org.apache.flex.compiler.clients.problems.ProblemFormatter;
import org.apache.flex.compiler.clients.problems.ProblemQuery;
import org.apache.flex.compiler.config.Configurator;
import org.apache.flex.compiler.problems.ICompilerProblem;
import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IFlexBasedProject;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.compiler.BuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.CacheProxy;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.project.internal.SourcePathLinkUpdater;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.LocalizationUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.ui.PlatformUI;

/**
 * The core Flex project builder.
 * 
 */
public class FlexProjectBuilder
{
	// the build kinds
	public static final int CLEAN_BUILD = 15;
	/**
	 * AUTO_BUILD and INCREMENTAL_BUILD are the only kinds for which dependent-file copying may use
	 * the resource delta. FULL_BUILD clears every marker of an item, skips the shouldBuildItem
	 * check and drops the previous embedded-file history. FULL_BUILD and CLEAN_BUILD both ask the
	 * compiler for a full compile and clear this project's module RSL records.
	 */
	public static final int AUTO_BUILD = 9;
	public static final int FULL_BUILD = 6;
	public static final int INCREMENTAL_BUILD = 10;

    // problem types that will always be removed upon project build
    private final static ProblemType.CombinedProblemType ALWAYS_REMOVE_PROBLEM_TYPES = new ProblemType.CombinedProblemType(new ProblemType[]{
        ProblemType.INTERNAL_ERROR,
        ProblemType.TRANSIENT_PROJECT_CONFIGURATION_PROBLEM
    });
    
    // the working directory system property; set to the main source folder during a build
    // and restored before returning
    private static final String WORKING_DIRECTORY_PROPERTY = "user.dir"; //$NON-NLS-1$
    
    /**
     * Passed through LocalizationUtil.localizeGoURL and attached to the persistent errors that
     * build() logs for server-compile settings and for an old server install.
     */
    private static final String SERVER_COMPILE_NOT_SUPPORTED_URL = "http://docs.example/go/flexbuilderservercompile";
    private static final String LCDS251_NOT_SUPPORTED_URL = "http://docs.example/go/flexbuilder_convert_old_lcds";
    
    /**
     * Returned when build() stops before compiling, so no referenced projects are reported for
     * that build.
     */
    private static final IProject[] EMPTY_PROJECT_ARRAY = new IProject[0];
	
    private Set<String> embeddedFilesList; // list of all files embedded via [Embed]
    private Set<String> oldEmbeddedFilesList; // list of all files embedded via [Embed] in the last compile
    private Map<String, Set<String>> libraryFilesList; // Map(applicationPath, Set<String: SWC names> )
    /**
     * Records which RSLs each module and its related application use, keyed by project name; it is
     * cleared for this project on full and clean builds and passed to copyAndOptimizeRSLs.
     */
    private FlexModuleRSLMap moduleRSLMap; 
    /**
     * Applications whose library SWC set changed during the current build; modules optimized
     * against one of these are rebuilt even when the context would skip them. It is emptied once
     * all modules are built.
     */
    private Set<IFile> rslsChangedAppMap;
    
    /**
     * Output container used by the last dependent-file copy; an incremental copy with deltas is
     * allowed only if the container is unchanged.
     */
    private IContainer previousOutputContainer;
    /**
     * Set only after a dependent-file copy succeeds and reset when copying is skipped, so deltas
     * are never used without an earlier complete copy.
     */
    private boolean copiedFiles = false;
    
    /**
     * Supplies the project, output files, problem managers, compile decisions and IBuilder
     * instances; it is fixed for the life of this builder.
     */
    private IFlexProjectBuilderContext context;
    
    // definitions produced by each compiled file
    private Map<IFile, String[]> definitions;
    
    /**
     * For clients to be able to be notified when the builder builds.
     */
    private static ArrayList<IFlexProjectBuilderListener> projectBuildListeners = null;
    
    /**
     * Register as a projectBuild listener so this.informProjectBuildListener will be called
     * 
     * @param 	listener 	The listener to register
     */    
    public static void registerProjectBuildListener(IFlexProjectBuilderListener listener){
    	
    	// The list is static, so a listener registered once is told about builds of every project
    	// by every builder instance.
    	if (projectBuildListeners == null) 
    		projectBuildListeners= new ArrayList<IFlexProjectBuilderListener>();
    	
    	// Removing before adding keeps each listener in the list only once and moves a
    	// re-registered listener to the end, so it is notified last.
    	if (projectBuildListeners.contains(listener)){
    		projectBuildListeners.remove(listener);
    	}
    	
    	projectBuildListeners.add(listener);
    }

    /**
     * Notifies the registered listeners that a file has been built.
     * 
     * @param project a compiled Flex project
     * @param targetFile a file that has been compiled.
     * @param definitions the library SWC paths used by the compile
     */
    private static void informProjectBuildListener(IActionScriptProject project, IFile targetFile, String definitions []){
    	
    	// Does nothing until the first registration creates the list; listeners are called
    	// synchronously in registration order, and null entries are passed over.
    	if (projectBuildListeners != null){
    	
    		for (IFlexProjectBuilderListener listener : projectBuildListeners) {

    			if (listener != null){
    				listener.projectIsBuilt(project, targetFile, definitions);
    			}

    		}
    		
    	}
    }
    
    /**
     * The builder keeps state between calls to build(), so one instance should be reused for the
     * same project for incremental comparisons to work.
     */
    public FlexProjectBuilder(IFlexProjectBuilderContext context) {
		this.context = context;
	}

    public IProject getProject() {
    	return context.getProject();
    }
    
	/**
	 * Always returns null; buildItem takes the telemetry password from the context instead of from
	 * this method.
	 */
	public String getAdvancedTelemetryPassword() {
		return null;
	}

    /**
     * build() treats a null result as project properties that could not be read and stops with an
     * error on the main application.
     */
    private ActionScriptProject getActionScriptProject() {  	
    	return (ActionScriptProject)FlexProjectManager.getActionScriptOrFlexProject(getProject());
    }
	    
    /**
	 * Retrieves the problem manager to be used for logging problems for the specified
	 * application file.
	 */
	private IProblemManager getProblemManager(IResource application) {
		return context.getProblemManager(application);
	}
	
    // progress monitor 'chunks' for compiling and deploying artifacts
    // see build()
    private static final int COPY_HTML_TEMPLATES_WORK = 1;
    /**
     * Each compiled item gets 18 ticks of the parent monitor; buildItem spreads its own 19 units
     * (16 for compiling, 3 for copying files) over those ticks through SubMonitor scaling.
     */
    private static final int PER_COMPILE_WORK = 18;
    private static final int COPY_DEPENDENTS_WORK = 1;
    private static final int COPY_RSLS_WORK = 1;
    private static final int BUILD_APPLICATION_CHECK_OUTPUT_FOLDER_WORK = 1;
    private static final int BUILD_APPLICATION_COMPILE_WORK = 16;
    private static final int BUILD_APPLICATION_COPYFILES_WORK = 3;
    private static final int BUILD_APPLICATION_TOTAL_WORK = BUILD_APPLICATION_COMPILE_WORK
                                                            + BUILD_APPLICATION_COPYFILES_WORK;
   
    
    /**
     * Sums the ticks that build() hands out, so the progress bar matches the steps that run.
     * Example: 2 applications, 1 CSS file, 3 modules and no workers give 1 + 18*2 + 18*1 + 18*3 +
     * 0 + 1 + 1 = 111. A library project always gets 1 + 18 + 1 + 1 = 21, whatever
     * applicationFiles holds. For any other project applicationFiles must not be null.
     */
    private int calcBuildTotalWork( IFile applicationFiles[] )
    {	
    	int totalBuildWork = 0;

    	totalBuildWork += COPY_HTML_TEMPLATES_WORK;

    	ActionScriptProject project = getActionScriptProject();

    	// Calculate the total work for each compile and copy step.
    	if( project instanceof IFlexLibraryProject )
    	{
    		// Library projects compile only the main application, so they get a single compile
    		// chunk.
    		totalBuildWork += PER_COMPILE_WORK;
    	}
    	else if( project != null )
    	{
    		// For each MXML file, do: PER_COMPILE_WORK
    		totalBuildWork += (PER_COMPILE_WORK * applicationFiles.length);

    		// For each StyleSheet, do: PER_COMPILE_WORK
    		totalBuildWork += (PER_COMPILE_WORK * project.getProjectSettings().getBuildCSSFiles().size());

    		// For each Module, do: PER_COMPILE_WORK
    		totalBuildWork += (PER_COMPILE_WORK * project.getProjectSettings().getModules().length);

    		// For each Worker, do: PER_COMPILE_WORK
    		totalBuildWork += (PER_COMPILE_WORK * project.getProjectSettings().getWorkers().length);
    	}
    	
    	// Copy dependent files
    	totalBuildWork += COPY_DEPENDENTS_WORK;
    	
    	// Copy RSLs
    	totalBuildWork += COPY_RSLS_WORK;

    	return totalBuildWork;
    }
    
    /**
     * Returns the project's referenced projects after a build, a cycle or an SDK failure, and an
     * empty array on every other early exit. The kind value is filtered through the context, where
     * 0 means nothing is compiled. The locale is passed to each compile. A canceled monitor stops
     * the remaining steps without an error.
     */
    public IProject[] build(int kind, IFile[] applicationFiles, String locale, IProgressMonitor monitor) throws CoreException
    {
    	SubMonitor progress = SubMonitor.convert(monitor, calcBuildTotalWork( applicationFiles ));
    	    	
        // Timing is ended in the outer finally, so every return, including early ones, closes the
        // measurement.
        DebugStats debugStats = new DebugStats("build");
        debugStats.start();
		
		try {
    		    
		    // return if we've globally turned off compile
		    if(!FlexProjectCore.COMPILE) {
		    	// With compiling switched off globally, nothing else runs, not even the template
		    	// copy, and no markers are touched.
		    	return EMPTY_PROJECT_ARRAY;
		    }
	    
		    // Make sure the default HTML templates are all copied over
		    final FlexProjectCore plugin = FlexProjectCore.getDefault();
		    // Runs before the accessibility check, so templates are copied even when the project
		    // is then skipped.
		    plugin.ensureDefaultHTMLTemplatesCopied(progress.newChild(COPY_HTML_TEMPLATES_WORK));
		    
			// A closed or missing project returns at once; user.dir has not been changed yet at
			// this point.
			if(getProject() == null || !getProject().isAccessible()) {
				return EMPTY_PROJECT_ARRAY;
			}
	
			// save the current working directory, we'll restore it before returning
			String oldWorkingDirectory = System.getProperty(WORKING_DIRECTORY_PROPERTY);
	
			// Every path from here on, early returns included, passes through the finally that
			// restores the previous user.dir value.
			try {
				
			    ActionScriptProject project = getActionScriptProject();	    
	
			    // Without a project or main application, a handle to a file named "dummy" in the
			    // project receives the configuration markers; the handle does not have to exist.
			    IFile mainApp = ((project == null) ? getProject().getFile("dummy") : project.getMainApplication());
			    
			    if (mainApp == null) {
			    	mainApp = getProject().getFile("dummy");
			    }
			    if (project == null)
			    {
			    	// Markers are cleared first, so only this error remains on the file.
			    	getProblemManager(mainApp).clearMarkers();
			    	getProblemManager(mainApp).logTransientProjectConfigurationProblem(Messages.getString("FlexIncrementalBuilder.projectPropertiesFilesCouldNotBeRead"),  //$NON-NLS-1$
			    		ProblemSeverity.ERROR);
			    	return EMPTY_PROJECT_ARRAY;
			    }
			    IProblemManager projectProblemManager = getProblemManager(project.getProject());
			    // Project-level markers are cleared once per build that gets this far; later
			    // configuration and RSL problems are logged to this manager.
			    projectProblemManager.clearMarkers();
			    
			    // Check if we can compile the application with the selected Flex SDK
	        	boolean useFTEInMXComponents = project.getProjectSettings().isUseFTEInMXComponents();
	        	IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();

	        	// Example: an SDK whose major version is 3 with FTE in MX components gives 3 < 4,
	        	// so a persistent error is logged and nothing is compiled.
	        	if (useFTEInMXComponents && flexSDK != null && flexSDK.getVersion().getMajor() < 4)
	        	{
	        		getProblemManager(mainApp).logPersistentProjectConfigurationProblem(Messages.getString("FlexIncrementalBuilder.fteInMXWithSDK3"),  //$NON-NLS-1$
	        			ProblemSeverity.ERROR);
	        		return EMPTY_PROJECT_ARRAY;
	        	}
	        	// Applies only to Flex-based projects that are neither AIR-based nor using a Flash
	        	// SDK; the project's target player must not be lower than the SDK's.
	        	if( !(project instanceof IAIRBasedProject) && project instanceof IFlexBasedProject && flexSDK != null && !flexSDK.isFlashSDK() )
	        	{
	        		IFlexBasedProject flexProject = (IFlexBasedProject)project;
	        		
	        		FlashPlayerVersion playerversion = flexProject.getProjectSettings().getTargetPlayerVersion();
	        		FlashPlayerVersion sdkplayerversion = flexSDK.getTargetPlayerVersion();
	        		
	        		// Example: a project targeting 10.0 with an SDK targeting 10.2 compares below
	        		// zero, so both versions are printed in the error and the build stops.
	        		if( playerversion.compareTo(sdkplayerversion) < 0 )
	        		{
	        			getProblemManager(mainApp).clearMarkers();
						getProblemManager(mainApp).logPersistentProjectConfigurationProblem(Messages.formatString( "FlexIncrementalBuilder.invalidTargetPlayerVersion", new String[] { playerversion.toString('.', true, true),  sdkplayerversion.toString('.', true, true) } ), ProblemSeverity.ERROR);
				        return EMPTY_PROJECT_ARRAY;
	        		}
	        	}	
	        	
	            // Check for Server GOOD
	        	if(project instanceof IFlexProject) {
	        		IFlexProject flexProject = (IFlexProject)project;
                    // Only tool compilation is built here; settings that choose another compile
                    // mode stop the build with a persistent error carrying the go link.
                    if (flexProject != null && flexProject.getFlexProjectSettings() != null &&
                            !((FlexProjectSettings)flexProject.getFlexProjectSettings()).isToolCompile()) {
                        getProblemManager(mainApp).logPersistentProjectConfigurationProblem(
                                Messages.getString("FlexIncrementalBuilder.serverCompileNotSupported"),  //$NON-NLS-1$
                                ProblemSeverity.ERROR,
                                LocalizationUtil.localizeGoURL(SERVER_COMPILE_NOT_SUPPORTED_URL));
                        return EMPTY_PROJECT_ARRAY;
	                }
	        	}
                  
                // Check for LCDS251 BAD
                if(project instanceof IFlexProject) {
                    IFlexProject flexProject = (IFlexProject) project;
                    // When the settings report the server feature tested here and a server root is
                    // set, the root is resolved against path variables and checked with
                    // isLCDS251Installed; a positive result stops the build.
                    if (flexProject != null && flexProject.getFlexProjectSettings() != null && flexProject.getFlexProjectSettings().hasServerFeatures(6)) {
                        IPath serverRoot = flexProject.getFlexProjectSettings().getServerRoot();
                        if (serverRoot != null) {
                            serverRoot = PathVariableResolver.resolvePath(serverRoot, flexProject.getFlexProjectSettings());
	                        if (FlexProjectManager.isLCDS251Installed(serverRoot)) {
	                            getProblemManager(mainApp).logPersistentProjectConfigurationProblem(Messages.getString("FlexIncrementalBuilder.oldLcdsNotSupported"),  //$NON-NLS-1$
	                                ProblemSeverity.ERROR,
	                                LocalizationUtil.localizeGoURL(LCDS251_NOT_SUPPORTED_URL));
	                            return EMPTY_PROJECT_ARRAY;
	                        }
                        }
	                }
	        	}
					    
			    // Make sure this project doesn't have a circular dependency.
			    if(hasCircularDependency(getProject())) {
		        	getProblemManager(mainApp).clearMarkers();
		        	getProblemManager(mainApp).logTransientProjectConfigurationProblem(
			        		Messages.getString("FlexIncrementalBuilder.projectCycleDetected") + getProject().getName(), //$NON-NLS-1$
			        		ProblemSeverity.ERROR);
			        // A cycle stops the build but still returns the referenced projects, unlike
			        // the other early exits.
			        return getProject().getReferencedProjects();
			    }
			    
			    // if the SDK for this project is invalid, we won't be able to compile.
			    // mark the root application and abort the build.
			    if(!validateFlexSDK(project, mainApp)) {
			    	// validateFlexSDK has already cleared the main application's markers and
			    	// logged the reason.
			    	return getProject().getReferencedProjects();
			    }

				try {
					// An output folder problem is logged as transient on the main application with
					// the exception's message, and the build returns without compiling.
					context.checkOutputFolder(progress.newChild(BUILD_APPLICATION_CHECK_OUTPUT_FOLDER_WORK));
				}
				catch (CoreException re) {
		    		 getProblemManager(mainApp).logTransientProjectConfigurationProblem(re.getLocalizedMessage(), ProblemSeverity.ERROR);
				     return EMPTY_PROJECT_ARRAY;
				}
				
				// The SDK's build cache is used only when the global SWC cache is switched on and
				// the SDK supplies one; otherwise a fresh CacheProxy is made. For library projects
				// on an SDK older than 4, isSDK3 makes buildItem receive no cache at all.
				CacheProxy cacheProxy = null;
				
				// library projects don't use the global cache for SDK3
				boolean isSDK3 = ((project.getProjectSettings().getFlexSDK() != null) && 
						          (project.getProjectSettings().getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) < 0));
				
				if (FlexProjectCore.USE_GLOBAL_SWC_CACHE) {
				    cacheProxy = (project.getProjectSettings().getFlexSDK() != null) ? project.getProjectSettings().getFlexSDK().getCache(IFlexSDK.CacheType.build) : null;
				}
                if (cacheProxy == null) {
				    cacheProxy = new CacheProxy();
                }
			    // Set the working directory to the location of the main source folder for the compiler.
			    System.setProperty(WORKING_DIRECTORY_PROPERTY, project.getMainSourceContainer().getLocation().toOSString());
				
			    // modify the build kind as necessary; 0 means nothing needs to be compiled
			    kind = context.shouldCompile(kind);

				// The remaining fields are created lazily here on the first build that compiles,
				// and they live on between builds.
				if (kind != 0) {
				    if (embeddedFilesList == null)
				    	embeddedFilesList = new HashSet<String>();
				    if (oldEmbeddedFilesList == null)
				    	oldEmbeddedFilesList = new HashSet<String>();
				    if(libraryFilesList == null)
				    	libraryFilesList = new HashMap<String, Set<String>>();
                    if (moduleRSLMap == null)
                        moduleRSLMap = new FlexModuleRSLMap();
					if (rslsChangedAppMap == null)
						rslsChangedAppMap = new HashSet<IFile>();
				    // On a non-full build the old list takes the previous build's embedded files,
				    // so copyDependents can compare them with this build's list. On a full build
				    // the old list stays empty.
				    oldEmbeddedFilesList.clear();
					// Copy last build's embedded files list to the old so we can keep
					// track of files that need to be deleted before we create the new
					// list
					if (kind != FULL_BUILD)
						oldEmbeddedFilesList.addAll(embeddedFilesList);				
				    embeddedFilesList.clear();
				    // Definitions are collected from scratch on each compiling build; each
				    // successful buildItem adds the entry for its file.
				    definitions = new HashMap<IFile,String[]>();
                    // Full and clean builds drop this project's module RSL records, so modules
                    // rebuild them from fresh compiles.
                    if (moduleRSLMap != null && (kind == FULL_BUILD || kind == CLEAN_BUILD))
                        moduleRSLMap.clear(getProject().getName());
				
                    // Filled while applications compile and applied after all items are built;
                    // workers, CSS files and modules pass null instead.
                    GeneratedHTMLResources generatedHTMLResources = new GeneratedHTMLResources(getProject());
				    IContainer outputContainer = context.getOutputContainer();
				
				    // A linked output folder whose location cannot be resolved gets a transient
				    // error, but the build goes on.
				    if ((outputContainer != null) && (outputContainer.isLinked())) {
				        if (outputContainer.getLocation() == null) {
				            String msg = MessageFormat.format(org.eclipse.core.internal.utils.Messages.localstore_locationUndefined, outputContainer.getFullPath());
						    getProblemManager(mainApp).logTransientProjectConfigurationProblem(msg, ProblemSeverity.ERROR);
				        }
				    }
				
				    // The whole build counts as a release build when the context gives a release
				    // SWF file for the main application.
				    boolean releaseBuild = context.getOutputReleaseSWFFile(mainApp) != null;
				    // build the workers, application files, CSS modules and modules of the project
				    if(!(project instanceof IFlexLibraryProject))
				    {
					    // Order matters: applications are compiled before modules, so
					    // rslsChangedAppMap already holds the applications whose SWCs changed when
					    // buildItem decides whether an optimized module must be rebuilt. A
					    // cancellation between steps skips the later ones.
					    if( !progress.isCanceled() )
						    buildWorkers(project, kind, outputContainer, cacheProxy, progress.newChild(PER_COMPILE_WORK * project.getProjectSettings().getWorkers().length), locale, releaseBuild);
					    for (int i = 0; i < applicationFiles.length; ++i) {
	                        buildItem(applicationFiles[i], kind, generatedHTMLResources, outputContainer, cacheProxy, progress.newChild(PER_COMPILE_WORK), locale, releaseBuild, null);
						    if (progress.isCanceled()) break; 
					    }
					    if( !progress.isCanceled() ) 
						    buildCSSModules(project, kind, outputContainer, cacheProxy, progress.newChild(PER_COMPILE_WORK * project.getProjectSettings().getBuildCSSFiles().size()), locale, releaseBuild);
					    if( !progress.isCanceled() )					
						    buildModules(project, kind, outputContainer, cacheProxy, progress.newChild(PER_COMPILE_WORK * project.getProjectSettings().getModules().length), locale, releaseBuild);
					
					    // Cleared only after the modules have read it; library projects never add
					    // to it, since they build no modules.
					    rslsChangedAppMap.clear();
				    }
				    else
				    {
					    // library projects only build the main application
					    buildItem(mainApp, kind, generatedHTMLResources, outputContainer, 
							      (FlexProjectCore.USE_GLOBAL_SWC_CACHE && !isSDK3) ? cacheProxy : null, 
					                  progress.newChild(PER_COMPILE_WORK), locale, releaseBuild, null);
				    }

				    // With the legacy compiler disabled, the project configurator's own problems
				    // become project markers, and missing library folders are reported after that.
				    if( BuilderUtils.isLegacyCompilerDisabled( project ) )
				    {
					    Configurator configurator = BuilderUtils.getProjectConfigurator( project.getProject() );
					
					    Collection<ICompilerProblem> problems = configurator.getConfigurationProblems();
					
					    Collection<ICompilerProblem> errors = new ArrayList<ICompilerProblem>( 0 );
	                    Collection<ICompilerProblem> warnings = new ArrayList<ICompilerProblem>( 0 );

	                    ProblemQuery problemQuery = new ProblemQuery( configurator.getCompilerProblemSettings() );
	                    problemQuery.addAll(problems);
	                
	                    // The problem settings decide which configuration problems count as errors
	                    // and which as warnings; each one is formatted and logged as a transient
	                    // project problem.
	                    problemQuery.getErrorsAndWarnings( errors, warnings );		
	                
	                    ProblemFormatter formatter = new ProblemFormatter(  );
	                
	                    for( ICompilerProblem error : errors )
	                	    projectProblemManager.logTransientProjectConfigurationProblem( formatter.format( error ), ProblemSeverity.ERROR );
	                
	                    for( ICompilerProblem warning : warnings )
	                	    projectProblemManager.logTransientProjectConfigurationProblem( formatter.format( warning ), ProblemSeverity.WARNING );	                
	                
                        Set<File> libraryFolders = null;
                        // The code model project is read under the factory's shared lock, so the
                        // specification is not changed while its library folders are read.
                        synchronized (CMFactory.getLockObject()) {
                            com.adobe.flexbuilder.codemodel.project.IProject cmProject = CMFactory.getManager().getProjectFor(project.getProject());
                            libraryFolders = cmProject.getSpecification().getLibraryFolders();
                        }
	                
	                    if( libraryFolders != null )
	                    {
		                    for( File file : libraryFolders )
		                    {
		                	    if( !file.exists() )
		                	    {
		                		    IPath path = new Path( file.getAbsolutePath() );
		                		
		                		    // A folder ending in the locale pattern is expanded into one
		                		    // path per project locale, and each expanded path is checked
		                		    // on its own; any other missing folder is reported directly.
		                		    if( path.toPortableString().endsWith( "/locale/{locale}" ) )
		                		    {
		                			    IPath[] libPaths = SourcePathLinkUpdater.resolveLocaleInPath( path, getActionScriptProject().getProjectSettings() );
		                			
		                			    for( int i = 0; i < libPaths.length; i++ )
		                			    {
		                				    IPath libPath = libPaths[i];
		                			
		            					    if( !libPath.toFile().exists() )
		            	                	    projectProblemManager.logTransientProjectConfigurationProblem( Messages.getString( "FlexIncrementalBuilder.folderNotFound") + libPath.toOSString(), ProblemSeverity.ERROR );	                					
		                			    }
		                		    }
		                		    else
		                			    projectProblemManager.logTransientProjectConfigurationProblem( Messages.getString( "FlexIncrementalBuilder.folderNotFound") + file.getAbsolutePath(), ProblemSeverity.ERROR );
		                	    }
		                    }
	                    }
				    }

				    if (!progress.isCanceled()) {
					    // HTML resources collected during application builds are written only if
					    // the build was not canceled.
					    BuilderUtils.updateGeneratedHTMLResources(getProject(), generatedHTMLResources);
				    }	
				    // Dependent files are copied only when the project settings ask for it and the
				    // build was not canceled; otherwise the copy state is reset below.
				    if (!progress.isCanceled() && (project.getProjectSettings().isCopyDependentFiles() == true)) {			
					    try {                        
                            boolean useDeltas = false;
                            // Deltas are used only for auto and incremental builds into the same
                            // output container as the last successful copy; every other case
                            // passes a null delta.
                            switch (kind) 
					        {
					            case AUTO_BUILD:
					            case INCREMENTAL_BUILD:
					        	    if (outputContainer.equals(previousOutputContainer) && copiedFiles) {
					        		    useDeltas = true;
					        	    }
					            break;
					        }
						    // Recorded before copying, so a failed copy still updates the
						    // container, but copiedFiles stays as it was and is set to true only
						    // on success.
						    previousOutputContainer = outputContainer;

                            String compilerArgs = "";
                            if (project.getProjectSettings() != null) {
                               compilerArgs = project.getProjectSettings().getAdditionalCompilerArgs();
                            }

						    // Receives the old and new embedded-file lists built above, along with
						    // any additional compiler arguments from the project settings.
						    BuilderUtils.copyDependents(project, useDeltas ? context.getDelta(getProject()) : null, oldEmbeddedFilesList, embeddedFilesList, 
								    outputContainer, compilerArgs, progress.newChild(COPY_DEPENDENTS_WORK));
						    copiedFiles = true;
					    }
					    catch (CoreException e) {
						    // A copy failure only adds a warning on the main application and an
						    // error-log entry; the build continues.
						    getProblemManager(mainApp).logWarning(Messages.getString("FlexIncrementalBuilder.couldNotCopySomeFilesToTheOutputDirectory"));                //$NON-NLS-1$
						    FlexProjectCore.log("Could not copy dependent files", e);
					    }
				    }
				    else {
					    // The dependent-copy tick is still counted, so the progress total stays
					    // consistent.
					    copiedFiles = false;
					    progress.worked(1);
				    }

				    if( !progress.isCanceled() && project instanceof IFlexProject )
				    {
				        // Same release test as the earlier releaseBuild value, taken from the main
				        // application's release SWF.
				        boolean buildingRelease = context.getOutputReleaseSWFFile(mainApp) != null;
                        // Merges the SWC sets of every compiled application, plus any module sets
                        // stored there, into one set of RSL names; duplicates collapse because it
                        // is a set.
                        Set<String> finalRSLNames = new HashSet<String>();
                        Iterator<Set<String>> it = libraryFilesList.values().iterator();
                        while (it.hasNext()) {
                            Set<String> rslNames = it.next();
                            finalRSLNames.addAll(rslNames);
                        }
                        IStatus status = BuilderUtils.copyAndOptimizeRSLs(project, outputContainer, buildingRelease,
                                finalRSLNames, moduleRSLMap, progress.newChild(COPY_RSLS_WORK));
    				    // Each child of a failed multi-status becomes its own error marker on the
    				    // main application.
    				    if (!status.isOK() && status.isMultiStatus()) {
    					    IStatus[] children = status.getChildren();
    					    for (int i=0; i<children.length; i++) {
    						    getProblemManager(project.getMainApplication()).logTransientProjectConfigurationProblem(
    								    children[i].getMessage(), 
    								    ProblemSeverity.ERROR);
    					    }
    				    }
					
				    }
				    else
					    progress.worked(1);
				}
				
			}
			finally {
			    // user.dir is restored only when it had a value before; on success and on early
			    // returns alike.
			    if (oldWorkingDirectory != null) {
			        System.setProperty(WORKING_DIRECTORY_PROPERTY, oldWorkingDirectory);
			    }
			}
			
			// Reached after a compiling or a no-op build; the referenced projects are returned
			// either way.
			return getProject().getReferencedProjects();
		}
		finally {
			debugStats.end();
			// Marks the whole monitor done, so ticks not used by skipped steps are consumed.
			progress.done();
		}
	}
	
	/**
	 * Iterates the keys of the settings' CSS map, each a project-relative source path; files that
	 * no longer exist are skipped without a problem and without using a tick.
	 */
	private void buildCSSModules(ActionScriptProject project, int kind, IContainer outputContainer, CacheProxy cacheProxy, IProgressMonitor monitor, String locale, boolean releaseBuild)
	{
		Map<IPath, IPath> cssMap = project.getProjectSettings().getBuildCSSFiles();
		
		SubMonitor progress = SubMonitor.convert(monitor, cssMap.size());
		
		try
		{
			Iterator iterator = cssMap.keySet().iterator();
			while(iterator.hasNext())
			{
				IPath sourcePath = (IPath)iterator.next();
				IFile sourceFile = project.getProject().getFile(sourcePath);

				if (sourceFile.exists())
					buildItem(sourceFile, kind, null, outputContainer, cacheProxy, progress.newChild(1), locale, releaseBuild, null);
				if (progress.isCanceled()) {
				    break;
				}
			}
		} finally {
			progress.done();
		}
	}
	
	/**
	 * Compiles each worker file with one tick of its share, stopping at cancellation; workers get
	 * no HTML resources and no module.
	 */
	private void buildWorkers(ActionScriptProject project, int kind, IContainer outputContainer, CacheProxy cacheProxy, IProgressMonitor monitor, String locale, boolean releaseBuild)
	{
	    IFile workers[] = project.getWorkerFiles();
	    SubMonitor progress = SubMonitor.convert(monitor, workers.length);
	    try {
	        for (int i = 0; i < workers.length; ++i) {
                buildItem(workers[i], kind, null, outputContainer, cacheProxy, progress.newChild(1), locale, releaseBuild, null);
	            if (progress.isCanceled()) break; 
	        }
	    }
	    finally {
	        progress.done();
	    }
	}
		
	/**
	 * Passes each Module through to buildItem so its optimization settings can tie it to a related
	 * application; a module whose source is missing is reported by buildItem.
	 */
	private void buildModules(ActionScriptProject project, int kind, IContainer outputContainer, CacheProxy cacheProxy, IProgressMonitor monitor, String locale, boolean releaseBuild)
	{
		Module[] children = project.getProjectSettings().getModules();
		
		SubMonitor progress = SubMonitor.convert(monitor, children.length);
		
		try
		{
			for(int i = 0; i < children.length; i++)
			{
				IPath sourcePath = children[i].getModuleSource();
				IFile sourceFile = project.getProject().getFile(sourcePath);
				
				buildItem(sourceFile, kind, null, outputContainer, cacheProxy, progress.newChild(1), locale, releaseBuild, children[i]);
				if (progress.isCanceled()) {
				    break;
				}
			}
		} finally {
			progress.done();
		}
	}
		
	/**
	 * Compiles one file unless it can be skipped, then records its definitions and library SWCs,
	 * copies its output and calls the context's postBuild. Library-project items are not copied.
	 * Out-of-memory errors and cancellations propagate; every other failure becomes a marker on
	 * the file, so a single bad item does not stop the other items.
	 */
	private void buildItem(IFile targetFile, int kind, GeneratedHTMLResources generatedHTMLResources, 
							IContainer outputContainer, CacheProxy cacheProxy, IProgressMonitor monitor, String locale, boolean releaseBuild, Module module)
	{	
		ActionScriptProject actionScriptProject = getActionScriptProject();
		IFile moduleRelatedAppFile = null;
		// Module optimization and SWC tracking apply only with an SDK of version 4.5.0 or later;
		// without an SDK, both stay off.
		boolean is45OrGreater = false;
		IFlexSDK flexSDK = actionScriptProject.getProjectSettings().getFlexSDK();
		if ( flexSDK != null) {
			is45OrGreater = flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0;
		}
		DebugInfoPrinter.getInstance().log("    Building item: " + targetFile.getFullPath().toOSString());
		
        
		// An optimized module is linked to the application named by its optimization context,
		// whose SWC set is then used for the module's setup and skip decision.
		if (module != null && is45OrGreater) {
		    if (module.isOptimizeEnabled()) {
                IPath relatedApp = module.getOptimizationContext();
                if (relatedApp != null)
                    moduleRelatedAppFile = actionScriptProject.getProject().getFile(relatedApp);
		    }
		}

		// On non-full builds the context decides whether the file needs compiling. An optimized
		// module is forced to compile when its related application's SWCs changed earlier in this
		// build.
		if (kind != FULL_BUILD) {
		    boolean dontSkipModule = false;
	        // If we have a module, check if we need to skip or not based on if we know we need to do a full build of the app
	        // since we know its RSLs changed
		    if (moduleRelatedAppFile != null && rslsChangedAppMap.contains(moduleRelatedAppFile)) {
		        dontSkipModule = true;
            }
		    if (!dontSkipModule && !context.shouldBuildItem(targetFile)) {
		        return;
		    }
		}

		// A full build clears all of the file's markers; other builds clear only internal and
		// transient configuration problems and the other markers, keeping persistent configuration
		// problems.
		if(kind == FULL_BUILD) {
		    getProblemManager(targetFile).clearMarkers();
		}
		else {
		    getProblemManager(targetFile).clearMarkers(ALWAYS_REMOVE_PROBLEM_TYPES);
			getProblemManager(targetFile).clearOtherMarkers();
		}
		
		// A missing file in a library project is still compiled, because its main application may
		// be the "dummy" handle; otherwise a warning is logged and the file is skipped.
		if (!(targetFile.exists() == true || (actionScriptProject instanceof IFlexLibraryProject))) {
			getProblemManager(targetFile).logTransientProjectConfigurationProblem( 
				MessageFormat.format(Messages.getString("FlexIncrementalBuilder.applicationFileDoesNotExist"), new Object[] { targetFile.getProjectRelativePath().toOSString() }),          //$NON-NLS-1$
				ProblemSeverity.WARNING);            
			return;
		}

		IProject project = getProject();
		// Uses 19 units, 16 for the compile and 3 for generating and copying files, scaled into
		// the monitor the caller passed.
		SubMonitor progress = SubMonitor.convert(monitor, MessageFormat.format(Messages.getString("FlexIncrementalBuilder.compiling"), new Object[] { project.getName() }), BUILD_APPLICATION_TOTAL_WORK);		
		try {    
			// The problem manager is reset before the compile so problems from this run can be
			// logged.
			getProblemManager(targetFile).reset();
			
		    IFile outputDebugSWF = context.getOutputDebugSWFFile(targetFile);  
			IFile outputReleaseSWF = context.getOutputReleaseSWFFile(targetFile);

			// Combines the file, cache, locale, release flag and the context's telemetry password
			// for the builder the context creates in preBuild.
			IBuilderSetupConfig setupData = new BuilderSetupConfig(targetFile, cacheProxy, locale, releaseBuild, context.getAdvancedTelemetryPassword());
			
            Set<String> swcsUsedByRelatedApp = null;
			// The related application's SWC set exists only if that application was compiled and
			// stored with a 4.5 or later SDK, in this build or an earlier one; a null set is still
			// passed to the setup.
			if (module != null && is45OrGreater && moduleRelatedAppFile != null) {
			    // optimized module, get swcs used by related application, we need this for setup as well
			    swcsUsedByRelatedApp = this.libraryFilesList.get(moduleRelatedAppFile.getFullPath().toOSString());
                setupData.setSwcsUsed(swcsUsedByRelatedApp);
                if (swcsUsedByRelatedApp != null)
                    moduleRSLMap.addRSLsUsedByApp(project.getName(), module, swcsUsedByRelatedApp);
            }

			// Initialize data for the IBuilder
			IBuilder builder = context.preBuild(setupData);
			// return a compile result for a given application.
			CompileResult result = builder.build(targetFile, getProblemManager(targetFile), kind == FULL_BUILD || kind == CLEAN_BUILD, progress.newChild(BUILD_APPLICATION_COMPILE_WORK), outputDebugSWF, outputReleaseSWF, definitions);

			
			// Only results that report definitions are recorded, and only then are listeners told,
			// with the complete SWC paths of the compile.
			if(result != null && result.getDefinitions() != null){
				// Keep track of all definitions used by this compile
				definitions.put(targetFile, result.getDefinitions());
				
				// Notify the ProjectBuildListener so that this compilation information such as the SWCs that 
				// were used in this compile can be retrieved.
				informProjectBuildListener(actionScriptProject, targetFile, result.getLibrarySwcsCompletePath().toArray( new String [0]));
			}

			// Created here as well as in build(), so the map exists even when buildItem is reached
			// without it.
			if(libraryFilesList == null)
				libraryFilesList = new HashMap<String, Set<String>>();
			
			// Clean up entry for this target file
			String fullTargetFilePath = targetFile.getFullPath().toOSString();
			// The old SWC set is kept only for applications (module null), because only
			// applications feed rslsChangedAppMap. The entry is removed either way and stays
			// removed if no new set is stored.
			Set<String> oldSwcsForApp = null;
			if (libraryFilesList.containsKey(fullTargetFilePath)) {
			    // keep the old Set 
			    if (module == null)
			        oldSwcsForApp = libraryFilesList.get(fullTargetFilePath);
				libraryFilesList.remove(fullTargetFilePath);
			}
			
			// A module's SWCs go to moduleRSLMap, and fall back to libraryFilesList when
			// addRSLsUsedByModule returns false; an application's SWCs always go to
			// libraryFilesList.
			if(result != null && is45OrGreater && result.getLibrarySwcs() != null) {
                boolean storeInLibList = false; 
                if (module != null) {
                   if (!moduleRSLMap.addRSLsUsedByModule(project.getName(), module, result.getLibrarySwcs()))
                       storeInLibList = true;  // add to main map
                } else {
                    storeInLibList = true;
                }
			    if (storeInLibList) {
	                libraryFilesList.put(fullTargetFilePath, result.getLibrarySwcs());
	                // if new and old sets aren't the same, we need to do a build of the related app for this module
	                if (module == null && oldSwcsForApp != null && actionScriptProject.getProjectSettings().isRemoveUnusedRSL() && !result.getLibrarySwcs().equals(oldSwcsForApp)) {
	                    rslsChangedAppMap.add(targetFile);
	                }
			    }
			}      
			
			// Output files, HTML wrappers and embedded-file entries are produced only for
			// non-library projects with a result and no cancellation; otherwise the copy units are
			// counted as done.
			if (!progress.isCanceled() && result != null && !(actionScriptProject instanceof IFlexLibraryProject)) {
        	        BuilderUtils.generateAndCopyFiles(actionScriptProject, targetFile, result, generatedHTMLResources, embeddedFilesList,
        	                getProblemManager(targetFile), outputContainer, outputReleaseSWF, outputDebugSWF, progress.newChild(BUILD_APPLICATION_COPYFILES_WORK), builder.needsHtml());
            } else {
				progress.worked(BUILD_APPLICATION_COPYFILES_WORK);
			}
        	
            // postBuild runs only when the builder produced a result.
            if (result != null) {
                context.postBuild(builder, targetFile);
            }
		}
		catch (OutOfMemoryError oomError) {
			// Out-of-memory errors are rethrown rather than being turned into a marker by the
			// Throwable handler below.
			throw  oomError;  // Rethrow out of memory errors.
		}
		catch (OperationCanceledException cancelledException) {
			// Cancellation propagates to the Eclipse build so the whole build stops.
			throw  cancelledException;
		}
		catch (CoreException ce) {
			// A CoreException becomes a persistent configuration error on the file and is also
			// written to the error log.
			getProblemManager(targetFile).logPersistentProjectConfigurationProblem(		          
					ce.getLocalizedMessage(),
					ProblemSeverity.ERROR);            
			FlexProjectCore.log(new Status(IStatus.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, "Uncaught exception in compiler", ce));
		}
		catch (IOException ioe) {
			// An I/O failure becomes a transient error on the file only, without an error-log
			// entry.
			getProblemManager(targetFile).logTransientProjectConfigurationProblem(		          
					ioe.getLocalizedMessage(), 
					ProblemSeverity.ERROR);            
		}
		catch (Throwable th) {
		    // Any other throwable becomes an internal error on the file, worded for the workbench
		    // or, headless, pointing at the log file location, and the stack trace goes to the
		    // error log.
		    if (!shouldSkipInternalProblem(th)) {
	            String message;
	            if (PlatformUI.isWorkbenchRunning()) {
	                message = Messages.getString("FlexIncrementalBuilder.anInternalBuildErrorHasOccurred"); //$NON-NLS-1$
	            }
	            else {
	                message = MessageFormat.format(Messages.getString("FlexIncrementalBuilder.anInternalBuildErrorHasOccurredHeadless"), //$NON-NLS-1$
	                        (new Object[] {Platform.getLogFileLocation().toOSString()}));
	            }
	            getProblemManager(targetFile).logInternalProblem(message, ProblemSeverity.ERROR);
	            // Log the exception to the error log too.  We do this because the previous message 
	            // does not contain the stack information.
	            FlexProjectCore.log(new Status(IStatus.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 43, "Uncaught exception in compiler", th));
		    }
		}
		finally {
			progress.done();
		}
	}
	
    /**
     * Returns true only when the project's SDK version is 2.0.1 or lower and the message begins
     * with "unable to load SWC". Any exception during the check, such as a missing SDK or a null
     * message, lands in the catch, where the assert raises an AssertionError if assertions are
     * enabled and the method returns false if they are not.
     */
    private boolean shouldSkipInternalProblem(Throwable ex) {
        // "unable to load SWC" errors are not reported for SDKs up to 2.0.1
        try {
            if (ActionScriptCore.getProject(context.getProject()).getProjectSettings().getFlexSDK().getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_201) <= 0) {
                if (ex.getMessage().startsWith("unable to load SWC")) {
                    return true;
                }
            }
        } catch (Exception e) {
            assert false : e;
        }
        return false;
    }

    // Determines whether the current project will cause a build failure
	// because it has a cycle in its dependencies.
	private boolean hasCircularDependency(IProject forProject)
	{
		// Only the exception matters here; the computed build order is discarded.
		try {
		    IProject[] baseProjects = new IProject[] {forProject};
	        getProjectBuildOrder(baseProjects);
		}
		catch (CircularProjectDependency cpd) {
			return true;
		}
	    return false;
	}
	
	/**
	 * Builds a dependency-first order, then walks it backwards, from dependents down to
	 * dependencies. A project that references one already walked, which means one later in the
	 * order, closes a cycle. Example: A references B and B references A; the queue is [B, A]; A is
	 * walked and recorded; B references A, which is recorded, so the exception is thrown.
	 */
	private List<IProject> getProjectBuildOrder(IProject[] forProjects)
	throws CircularProjectDependency
	{		
	    /*
        * get the queue in which projects need to be built based on the
        * dependencies of the baseProjects. traverse the list again to check
        * for circular dependencies.
        */
		List<IProject> buildOrder = new ArrayList<IProject>();
	    HashSet<IProject> visitedProjects = new HashSet<IProject>();
	    getProjectBuildQueue(forProjects, visitedProjects, buildOrder);
	    visitedProjects = new HashSet<IProject>();
	    // visitedProjects is reused with a new meaning: it now holds the projects after index i in
	    // the order.
	    for(int i=buildOrder.size()-1;i>=0;i--){
	    	IProject project=buildOrder.get(i);
	    	IProject refProjects[]=referencedProjectsOf(project);
	    	for(int j=0;j<refProjects.length;j++)
	    	{
	    	    IProject refProject=refProjects[j];
	    	    if(visitedProjects.contains(refProject)){
	    	        throw new CircularProjectDependency("circular dependency from project "+project.getName()
	    	                + " to "+refProject.getName());
	    	    }
	    	}
	    	visitedProjects.add(project);
	    }

	    return buildOrder;
	}
	
	/**
	 * Depth-first traversal that adds each project after its references, so dependencies come
	 * first; the visited set stops repeats and keeps cycles from recursing forever.
	 */
	private void getProjectBuildQueue(IProject[] forProjects, HashSet<IProject> visitedProjects, List<IProject> projectQueue)
	{
	    for(int i=0;i<forProjects.length;i++)
	    {
	        IProject project = forProjects[i];
	        if(!visitedProjects.contains(project))
	        {
	            visitedProjects.add(project);
	            IProject[] referencedProjects = referencedProjectsOf(project);
	            getProjectBuildQueue(referencedProjects, visitedProjects, projectQueue);
	            projectQueue.add(project);
	        }
	    }
	}
	
    /**
     * Closed or missing projects, and projects whose references cannot be read, count as having no
     * references; read failures are also logged.
     */
    private IProject[] referencedProjectsOf(IProject project) {
        IProject[] projects = new IProject[0];
        try {
            if(project!=null && project.isAccessible()) {
                projects=project.getReferencedProjects();
            }
        }
        catch (CoreException e) {
            FlexProjectCore.log("Could not get referenced projects.", e);
            projects = new IProject[0];
        }
        return projects;
    }
    	
    /**
     * Thrown by getProjectBuildOrder and caught only by hasCircularDependency.
     */
    private class CircularProjectDependency extends Exception
	{
		private static final long serialVersionUID = 1L;

		public CircularProjectDependency(String reason)
		{
			super(reason);
		}
	}
	
	/**
	 * Validates the Flex SDK selected for the currently building project.
	 * 
	 * @param project		The project being compiled
	 * @param mainApp			The Main application IFile resource
	 * @return	<code>true</code> if there was no error reported with the SDK configuration,
	 *			<code>false</code> otherwise.
	 */
	private boolean validateFlexSDK(IActionScriptProject project, IFile mainApp) {
		// Checks the SDK first and then, if the SDK is valid, the project settings against it. Any
		// status that is not OK, including an INFO status, clears the main application's markers,
		// logs one persistent problem and returns false. A null SDK gives an error naming the
		// configured SDK in quotes.
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
		
		/*
		 * check for invalid SDKs and invalid SDK config files. 
		 */
		IStatus status = (flexSDK == null) ? null : flexSDK.validate();
		// The SDK name is put in front of the message only when the SDK's own validation failed;
		// settings failures are reported without it.
		boolean sdkNameIsLabel = true; 
		
		/*
		 * if the sdk seems good, check to make sure it is ok with the 
		 * current project settings. these get validated in
		 * ActionScriptProjectSettings
		 */
		if ((status != null) && status.isOK()) {
			// The settings validation replaces the SDK status, so only one of the two messages is
			// ever reported.
			status = ((ActionScriptProjectSettings)project.getProjectSettings()).validateFlexSDK();
			sdkNameIsLabel = false;
		}
		
		/*
		 * if we're good, let the build continue. otherwise, log a
		 * problem.
		 */
		if ((status != null) && status.isOK()) {
			return true;
		}
		
		ProblemSeverity severity;
		String errorMessage;

		// no SDK found for the project
		if (status == null) {
			// Reached only when the project has no SDK, because a non-null SDK always yields a
			// status.
			severity = ProblemSeverity.ERROR;
			errorMessage = Messages.getString("FlexIncrementalBuilder.unknownFlexSDK");
			errorMessage += " \"";
			errorMessage += project.getProjectSettings().getFlexSDKName();
			errorMessage += "\"";
			
		}

		// convert the status code
		else {
			// INFO and WARNING keep their severity; every other severity, such as ERROR or CANCEL,
			// is reported as an error.
			int sdkStatus = status.getSeverity();
			switch (sdkStatus) {
				case IStatus.INFO:
					severity = ProblemSeverity.INFO;
					break;
				case IStatus.WARNING:
					severity = ProblemSeverity.WARNING;
					break;
				default:
					severity = ProblemSeverity.ERROR;
					break;
			}

			// Example: an SDK named "Flex 4.6" failing its own validation gives "Flex 4.6: "
			// followed by the status message.
			String label = "";
			if (sdkNameIsLabel) {
				label = flexSDK.getName() + ": ";
			}
			errorMessage = label + status.getMessage();
		}
		
		// Clearing first leaves only this SDK problem on the main application.
		getProblemManager(mainApp).clearMarkers();
		getProblemManager(mainApp).logPersistentProjectConfigurationProblem(errorMessage, severity);
		return false;
		}
}
