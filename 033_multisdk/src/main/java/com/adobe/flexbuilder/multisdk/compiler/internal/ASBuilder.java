/*
 * Configures and runs Flex SDK compilations for one ActionScript project target inside an Eclipse
 * workspace, with subclasses supplying the compiler Builder and the actual compile step. Callers
 * call setup first, then build, which wraps the subclass build hook with class-loader switching,
 * cancellation polling, rebuild scheduling after an interrupted auto-build, and a refresh of the
 * generated-source folder. applySettings turns project settings, the chosen SDK's version,
 * workspace path variables and the additional compiler arguments into a BuilderConfiguration,
 * including themes and caches. saveState and loadState persist the builder's incremental cache to
 * a per-target file, and the nested logger and progress meter pass compiler messages and progress
 * to Eclipse problems and monitors.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.compiler.BuilderManager;
import com.adobe.flexbuilder.project.compiler.CacheProxy;
import com.adobe.flexbuilder.project.compiler.IBuilder;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.IProblemManager;
import com.adobe.flexbuilder.project.compiler.Problem;
import com.adobe.flexbuilder.project.compiler.ProblemType;
import com.adobe.flexbuilder.project.compiler.internal.BuildUtils;
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.compiler.internal.DebugInfoPrinter;
import com.adobe.flexbuilder.project.compiler.internal.FlexIncrementalBuilder;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flex2.compiler.swc.SwcCache;
import flex2.tools.flexbuilder.BuilderConfiguration;
import flex2.tools.oem.Builder;
import flex2.tools.oem.Configuration;
import flex2.tools.oem.Logger;
import flex2.tools.oem.Message;
import flex2.tools.oem.ProgressMeter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;

/**
 * Holds per-target state filled in by setup; build, applySettings, saveState and loadState all
 * dereference m_asProject, so setup must run before any of them and dispose afterwards makes them
 * unusable.
 */
public abstract class ASBuilder implements IBuilder 
{
	// dependencies and output
	protected IActionScriptProject m_asProject;
	protected IFile m_targetFile;
	/**
	 * May be null; every use below checks it before reading or resetting the build-interrupted
	 * flag.
	 */
	protected FlexIncrementalBuilder m_incrementalProjectBuilder;
	/**
	 * When non-null, overrides the SDK from the project settings in applySettings.
	 */
	protected IFlexSDK m_flexSDK;

	/**
	 * Passed to the configuration only on the SDK 4.5+ path; the 4.x and 3.x paths pass null
	 * instead.
	 */
	protected Set<String> m_swcsUsed;
	protected String advnacedTelemetryPassword;

	protected static final String GENERATED = "generated"; //$NON-NLS-1$
	
	/**
	 * Copies the project, target file, incremental builder, SDK, SWC set and telemetry value from
	 * the setup data into the fields that later calls read.
	 */
	@Override
	public void setup( IBuilderSetupConfig setupData ) throws FileNotFoundException
	{	
		m_asProject = setupData.getActionScriptProject();
		m_targetFile = setupData.getTargetFile();
		
		m_incrementalProjectBuilder = setupData.getIncrementalBuilder();	
		m_flexSDK = setupData.getFlexSDK();	
		m_swcsUsed = setupData.getSwcsUsed();	
		advnacedTelemetryPassword = setupData.getAdvancedTelemetryPassword();
	}
	
	/**
	 * Synchronized like the public build, so a dispose on this instance waits for a running build
	 * to finish before clearing the project and SWC set.
	 */
	public synchronized void dispose()
	{
		m_asProject = null;
		m_swcsUsed = null;
	}
	
	/**
	 * Subclass compile step invoked by the public build; it fills result and returns true on
	 * success, while a false return combined with the incremental builder's interrupted flag makes
	 * the caller schedule a rebuild.
	 */
	protected abstract boolean build(IFile file, CompileResult result, IProblemManager problemManager,
			boolean bUsingBuildPath, IProgressMonitor monitor, IFile outputSWFFile, IFile outputSWFFileNonDebug, 
			Map<IFile, String[]> changedOrRemovedASAndMXMLFilesWithAssociatedBundles) throws CoreException, IOException;

	/**
	 * Supplies the compiler Builder that the canceller stops, that saveState and loadState
	 * serialize, and that getCompilerVersion queries.
	 */
	protected abstract Builder getBuilder();	
	
	/**
	 * Used for refreshing generated resources.
	 */
	protected abstract IPath getGeneratedFolderPath();
	
	/**
	 * A Job that touches a project so that an interrupted build gets run again.
	 */
	private static class RebuildJob extends WorkspaceJob
	{
		/**
		 * The project to touch; it is checked for accessibility when the job runs, not when it is
		 * created.
		 */
		private IProject m_project;
		
		public RebuildJob(IProject p)
		{
			super("Rebuild project " + p.getName()); //$NON-NLS-1$
			m_project = p;
		}
		
		/**
		 * Touching the project marks it changed so the workspace builders run again; a touch
		 * failure is only logged and the job still reports OK status.
		 */
		public IStatus runInWorkspace(IProgressMonitor monitor)
		{
			if (m_project.isAccessible())
			{
				try
				{
					m_project.touch(monitor);
				}
				catch (CoreException e)
				{
					GlobalLog.log("Failed to touch project " + m_project.getName() + " on build interrupted", e);
				}
			}
			
			return Status.OK_STATUS;
		}
	}

	/* Uses the builder object when build()ing */
	public synchronized CompileResult build(IFile file, IProblemManager problemManager,
						boolean bUsingBuildPath, IProgressMonitor monitor, IFile outputSWFFile, IFile outputSWFFileNonDebug,
						Map<IFile, String[]> changedOrRemovedASAndMXMLFilesWithAssociatedBundles) throws CoreException, IOException
	{
		// Compile with this plugin's class loader as the context class loader, restoring the original afterwards.
		Thread currentThread = Thread.currentThread();
		ClassLoader originalContextLoader = currentThread.getContextClassLoader();
		currentThread.setContextClassLoader(getClass().getClassLoader());
		try {
			
			// Treat the build as cancelled if the product action indicator is above 1.
			ASNBridge bridge = ASNBridge.getDefault();
			// Both cancellation checks run before the output files are modified or the canceller
			// thread is started.
			if (bridge.getProductActionIndicator() > 1)
	        	throw new OperationCanceledException();		
			
			// Check to see if the compile was cancelled.
			if (monitor.isCanceled())
				throw new OperationCanceledException();
			
			// Clear the read-only flag on the output files.
			BuildUtils.removeReadOnlyFlag(outputSWFFile);
			// Both the debug and non-debug output files lose their read-only flag so the compiler
			// can overwrite them.
			BuildUtils.removeReadOnlyFlag(outputSWFFileNonDebug);
			
			CompileResult result = new CompileResult();
			boolean bRet = false;
			// Starts the polling thread before the compile so a monitor cancel or a waiting
			// auto-build can stop the builder mid-compile.
			BuildCanceller buildCanceller = BuildCanceller.create(monitor, getBuilder(), m_incrementalProjectBuilder);
			
			try {
				bRet = build(file, result, problemManager, bUsingBuildPath,
						monitor, outputSWFFile, outputSWFFileNonDebug, 
						changedOrRemovedASAndMXMLFilesWithAssociatedBundles);
			}
			finally {
				// Closing in finally stops the polling loop even when the hook throws; the thread
				// exits after its current 100 ms sleep.
				buildCanceller.close();
			}
			
			// Only a failed compile whose interrupt flag was set, normally by BuildCanceller,
			// takes this path; an ordinary compile failure falls through to the refresh and
			// returns null.
			if (!bRet && m_incrementalProjectBuilder != null && m_incrementalProjectBuilder.getBuildInterrupted())
			{
				DebugInfoPrinter.getInstance().log("Cancelled build, exiting build loop: " + m_incrementalProjectBuilder.getProject().getName()); //$NON-NLS-1$
				
				// The build was interrupted; schedule a job that touches the project
				// so that the interrupted build gets run again.
				RebuildJob job = new RebuildJob(m_incrementalProjectBuilder.getProject());
				// The modify rule on the project keeps the touch from running alongside other jobs
				// that modify that project.
				job.setPriority(WorkspaceJob.SHORT);
				IProject project = m_incrementalProjectBuilder.getProject();
				job.setRule(project.getWorkspace().getRuleFactory().modifyRule(project));
				job.schedule();
				
				// Marking the monitor canceled tells the caller the build was abandoned rather
				// than failed; the interrupt flag stays set until a later successful build clears
				// it.
				monitor.setCanceled(true);
				return null;
			}
			
			// Refresh the generated folder to pick up changes that the builder made
			IPath generatedFolderPath = getGeneratedFolderPath();
			// Runs after every non-interrupted build, successful or not, so files the compiler
			// wrote under the generated folder become visible in the workspace.
			IResource res = ResourcesPlugin.getWorkspace().getRoot().getFolder(generatedFolderPath);
			if (res != null)
				res.refreshLocal(IResource.DEPTH_INFINITE, null);
			
			// Reset the flag for interrupted builds
			if (bRet && m_incrementalProjectBuilder != null)
				m_incrementalProjectBuilder.setBuildInterrupted(false);
			
			// Callers get the filled result only on success; a failed compile returns null even
			// though its problems were already logged.
			return bRet ? result : null;
		}
		finally {
			// Restored in finally, so the original loader comes back even when a cancellation or
			// compile exception escapes.
			currentThread.setContextClassLoader(originalContextLoader);
		}
	}
	
	/**
	 * A null array adds nothing; otherwise each path is recorded on the result in array order.
	 */
	protected static void addEmbeddedFiles(CompileResult result, String nativeRelativePaths[])
	{
		if (nativeRelativePaths != null)
			for (int i = 0; i < nativeRelativePaths.length; ++i)
				result.addEmbeddedFile(nativeRelativePaths[i]);
	}
	
	/**
	 * Subclasses can return false to skip adding the source folder and source path entries in
	 * applySettings.
	 */
	protected boolean shouldApplySourcePath()
	{
		return true;
	}
	
	/**
	 * Builds the external library path from the entries whose link type is in the chosen list: {3,
	 * 2} when RSLs are in effect, {3, 2, 4} otherwise. applySettings passes the project's
	 * remove-unused-RSL setting here for SDK 4.5+ and false for older SDKs, so with RSLs turned
	 * off and that setting on, useRSL becomes true and type 4 entries are dropped.
	 */
	protected File[] computeExternalLibraryPath(IClassPathEntry[] libPath, int defaultLinkType, boolean isHeroSDK)
	{
		boolean useRSL = useRuntimeSharedLibraries();
		/**
		 * If RSLs are not used but isHeroSDK is set, behave as if RSLs are used, so that
		 * merged-code libraries are left out of the external library path.
		 */
		if(!useRSL)
			if(isHeroSDK)
				useRSL = true;
		int[] types = useRSL ? new int[] {3, 2}
			: new int[] {3, 2, 4};
		List<File> result = BuildUtils.classPathToFileList(libPath, defaultLinkType, types);
		return result.toArray(new File[result.size()]);
	}
	
	/**
	 * Only entries of link type 1 go on the regular library path.
	 */
	protected File[] computeLibraryPath(IClassPathEntry[] libPath, int defaultLinkType)
	{
		List<File> result = BuildUtils.classPathToFileList(libPath, defaultLinkType,
				new int[] {1});
		return result.toArray(new File[result.size()]);
	}
	
	/**
	 * When RSLs are turned off this returns an empty array, so setRuntimeSharedLibraries receives
	 * no URLs rather than null.
	 */
	protected String[] computeRuntimeSharedLibraryPath(IClassPathEntry[] libPath, int defaultLinkType) 
	{
		if (useRuntimeSharedLibraries())
		{
			List<String> result = BuildUtils.classPathToRSLUrlList(libPath, defaultLinkType);
			return result.toArray(new String[result.size()]);
		}
		else
		{
			return new String[0];
		}
	}
	
	/**
	 * Default hook for subclasses; it feeds the external library path, the RSL URL list and the
	 * version-specific configuration.
	 */
	protected boolean useRuntimeSharedLibraries()
	{
		return true;
	}
	
	protected boolean useConfigFileRuntimeSharedLibraries()
	{
		return false;
	}
	
	/**
	 * Builds the compiler configuration in a fixed order: tokens, library and source paths,
	 * warnings, version-specific settings, caches, debugging, compression, network monitor
	 * arguments, additional arguments, themes, license. The themes are applied after
	 * setConfiguration(args) has processed the additional arguments, and the finished config is
	 * installed on the builder only at the end.
	 */
	protected void applySettings(Builder builder, boolean isLibrary, IBuilderSetupConfig setupData)
	{
		CacheProxy cacheProxy = setupData.getCacheProxy();
		String locale = setupData.getLocale();
		boolean releaseBuild = setupData.isReleaseBuild();
		
		IActionScriptProjectSettings props = m_asProject.getProjectSettings();
		// The SDK from setup takes precedence; its version selects the configuration branch, the
		// cache setup and the theme handling below.
		IFlexSDK flexSDK = (m_flexSDK != null) ? m_flexSDK : props.getFlexSDK();
		
		File flexConfigDir = flexSDK.getFlexConfigDir();	

		// Starts from the builder's default configuration, cast to the BuilderConfiguration type
		// so the token and theme methods are available.
		BuilderConfiguration config = (BuilderConfiguration)builder.getDefaultConfiguration();	
		
		// Initialize tokens
		config.setToken("flexlib", flexConfigDir.getAbsolutePath());
		
        // initialize the configname token
		config.setToken("configname", m_asProject.getConfigName());
		
		// Resolve all linked variables for the project.
		IPathVariableManager pathManager = m_asProject.getProject().getWorkspace().getPathVariableManager();
		String[] linkedVars = pathManager.getPathVariableNames();
		
		// Every workspace path variable becomes a token of the same name, resolved to an OS path,
		// so config files and arguments that use those variables can be expanded.
		for (int i = 0; i < linkedVars.length; i++)
			config.setToken(linkedVars[i], pathManager.getValue(linkedVars[i]).toOSString());	
		
		// Default output directory token
		config.setToken("com.adobe.flex.default.output.directory", m_asProject.getOutputContainer().getLocation().toOSString());		

	    // get all the necessary info to compile the project
		int defaultLinkType = props.getEffectiveDefaultLinkType();
		IClassPathEntry[] libPath = m_asProject.computeCompilerLibraryPath();
		
		// True for SDKs at FLEX_VERSION_450 or later; this decides the RSL handling, the
		// configuration branch and the MXCharts theme below.
		boolean isHeroSDK = (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0);
		
		// Example args: -accessible=true 
	    config.enableAccessibility(props.isGenerateAccessibleSWF());
	    
	    // Example args: -strict=true
	    config.enableStrictChecking(props.isStrictCompile());
	    
	    // Example args: -external-library-path+=c:\flex2\libs -external-library-path+=c:\mysdks\libs 
		config.setExternalLibraryPath(computeExternalLibraryPath(libPath, defaultLinkType, 
				isHeroSDK ? props.isRemoveUnusedRSL() : false ));
		
		// Example args: -library-path+=c:\flex2\libs -library-path+=c:\mysdks\libs 
		File[] list = computeLibraryPath(libPath, defaultLinkType);
		// The library path is only set when at least one type 1 entry exists, leaving the default
		// untouched otherwise.
		if (list.length > 0)
			config.setLibraryPath(list);
		
		// Example args: -runtime-shared-libraries+=http://localhost:9999/f9rsl.swf;your-README.html <dev build>
	    // add runtime shared libraries if we have it
		config.setRuntimeSharedLibraries(computeRuntimeSharedLibraryPath(libPath, defaultLinkType));
		
		// Example args: -source-path="c:\My Projects\MyTest" -source-path c:\flex2\something -source-path c:\libs\other
		String sourceFolder = BuildUtils.getSourceFolderAbsPath(m_asProject, props);
		// The project source folder is added before the entries from the project's source path,
		// which are taken whatever their link type.
		if (shouldApplySourcePath())
		{
			config.addSourcePath(new File[] { new File(sourceFolder) });
		    List<File> result = BuildUtils.classPathToFileList(props.getSourcePath(), defaultLinkType, new int[] {BuildUtils.LINK_TYPE_ANY});
	        config.addSourcePath(result.toArray(new File[result.size()]));
		}
		
	    // Show compiler warnings according to the project setting.
		config.showActionScriptWarnings(props.isShowWarnings());
		// One project setting switches all four warning categories together.
		config.showBindingWarnings(props.isShowWarnings());
		config.showDeprecationWarnings(props.isShowWarnings());
		config.showUnusedTypeSelectorWarnings(props.isShowWarnings());
		
		// Add server context root
		config.setContextRoot(props.getServerContextRoot());

		// A target player is needed only if -target-player isn't among the additional arguments.
		boolean needTargetPlayer = !targetPlayerSpecified(props.getAdditionalCompilerArgs());
		// Whether the current target file is a worker is passed to each version-specific
		// configuration call.
		boolean currentTargetFileWorker = isCurrentTargetFileWorker();
		
		// Branches from newest to oldest SDK: 4.5+ gets the Moxie, Gumbo and Hero settings plus a
		// path resolver, 4.x gets Moxie and Gumbo, 3.x gets Moxie only, and older SDKs get no
		// version-specific settings.
		if (isHeroSDK)
		{
			// Removing unused RSLs also needs RSL handling.
			boolean useRuntimeSharedLibraries = useRuntimeSharedLibraries();
			// On 4.5+ with RSLs turned off, the remove-unused-RSL setting turns RSL handling back
			// on for the configuration, matching computeExternalLibraryPath.
			if (!useRuntimeSharedLibraries)
				useRuntimeSharedLibraries = props.isRemoveUnusedRSL();
			
			HeroConfiguration.applyMoxieSettings(setupData.getActionScriptProject(), 
					props, config, needTargetPlayer, useRuntimeSharedLibraries, useConfigFileRuntimeSharedLibraries(), 
					releaseBuild, this.m_swcsUsed, flexSDK, currentTargetFileWorker);
			
			HeroConfiguration.applyGumboSettings(props, config);
			
			HeroConfiguration.applyHeroSettings(props, config);
			
			HeroConfiguration.applyPathResolver(builder, m_asProject);
		}
		else if (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
		{			
			GumboConfiguration.applyMoxieSettings(setupData.getActionScriptProject(), props, 
					config, needTargetPlayer, useRuntimeSharedLibraries(), useConfigFileRuntimeSharedLibraries(), 
					releaseBuild, null, flexSDK, currentTargetFileWorker);
			
			GumboConfiguration.applyGumboSettings(props, config);
			
			GumboConfiguration.applyPathResolver(builder, m_asProject);
		}
		else if (flexSDK.getVersion().compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0)
		{
			MoxieConfiguration.applyMoxieSettings(setupData.getActionScriptProject(), props, 
					config, needTargetPlayer, useRuntimeSharedLibraries(), useConfigFileRuntimeSharedLibraries(),
					releaseBuild,null, flexSDK, currentTargetFileWorker); 
			
			MoxieConfiguration.applyPathResolver(builder, m_asProject);
		}
		
		// Applied after the version branch, using the same SDK and release flag.
		applyCaches(builder, cacheProxy, flexSDK, releaseBuild);
		
		// Enable debugging
		config.enableDebugging(true, "");
		
		// This string may be extended below with network monitor arguments before it is tokenized.
		String additionalCompilerArgs = props.getAdditionalCompilerArgs();
		
		// For non-desktop AIR projects, turn compression off unless the user
		// passed -compress in the additional arguments
		if( m_asProject instanceof IAIRBasedProject && 
			!((IAIRBasedProject)m_asProject).isDesktopProject() &&
			( additionalCompilerArgs == null || additionalCompilerArgs.indexOf( "-compress" ) < 0 ) )
		{
			// Any occurrence of "-compress" in the arguments, such as -compress=true or
			// -compress=false, leaves compression to those arguments; otherwise non-desktop AIR
			// projects compile uncompressed.
			config.compress(false);
		}
		
		// Supply the -include-libraries option and include the network monitor swc
		if ( FlexBuilderInstallation.isFlexBuilder() && !releaseBuild && !isLibrary )
		{
			// Only debug builds of applications inside a Flex Builder installation with the
			// setting enabled get the network monitor SWC.
			if (props.isIncludeNetmonSwc())
			{
				IPath path = new Path("${NETMON_LIB_LOCATION}");
				String compNetmonArgs = " -include-libraries \"";
		
				// checking for multiplatform nature and resolving the Device related NetworkMonitor lib location and util lbs.
				try{
					// Projects with the multiplatform nature use the device network monitor
					// library and also get the two device util libraries on the library path; if
					// hasNature throws, the error is logged and the default location is kept.
					if(this.m_asProject.getProject().hasNature("com.adobe.flexide.project.multiplatform.multiplatformnature")){
						path = new Path("${NETMON_DEVICE_LIB_LOCATION}");
						IPath utilLibpath = new Path("${DEVICE_DEBUG_UTIL}");
						utilLibpath = PathVariableResolver.resolvePath(utilLibpath, props);
						IPath utilLocaleLibpath = new Path("${DEVICE_DEBUG_LOCALE_UTIL}");
						utilLocaleLibpath = PathVariableResolver.resolvePath(utilLocaleLibpath, props);
						File[] files = {new File(utilLibpath.toOSString()),new File(utilLocaleLibpath.toOSString())};
						config.addLibraryPath(files);
					}
				}
				catch(CoreException ce){
					GlobalLog.log(ce.getMessage());
				}
				// The path variable is resolved against the project settings before being quoted
				// into the argument.
				path = PathVariableResolver.resolvePath(path, props);
				compNetmonArgs += (path.toOSString() + "\"");
				// A null argument string becomes empty first, so it ends up as just the
				// leading-space include-libraries option with the quoted path.
				additionalCompilerArgs = (additionalCompilerArgs == null ? "" : additionalCompilerArgs) + compNetmonArgs;
			}
		}		
		
		// Tokenizing happens after the network monitor text is appended, so that option is parsed
		// with the user's arguments.
		String[] args = CommandLineArgumentsTokenizer.tokenize(additionalCompilerArgs);
		
        // Override the locale. Our project's explicit locale
        // supersedes a user-specified -locale argument
        if( locale != null )
        {
        	// A non-null project locale replaces any -locale value from the tokenized arguments; a
        	// null locale leaves them as they are.
        	args = CommandLineArgumentsTokenizer.replaceLocale(args, locale);
        }
        
		// Now set the configuration on the builder
		config.setConfiguration(args);
		
		// For SDK 4 projects, if the Flex 3 Compatibility
		// flag is enabled, Spark themes should not be used
		
		boolean isMXOnly = m_asProject.isSDK4MXOnlyProject();
		boolean isFlex3Compatible = m_asProject.getProjectSettings().isFlex3CompatibilityMode();
		
		// Only the major version is compared here, while the branches above compare full versions.
		int sdkVersion = flexSDK.getVersion().getMajor();
		
		/** For SDK 4 projects the theme handling depends on the project mode. */ 
		if(sdkVersion >= 4)
		{
			// On SDK 4 and later, Flex 3 compatibility mode uses the SDK 3 theme rules; otherwise
			// MX-only projects and MX plus Spark projects each have their own rules.
			if(!isFlex3Compatible)
			{
				if(!isMXOnly)
					config = setThemeForMXSpark(props, flexSDK, config);
				else
					config = setThemeForMXOnly(props, flexSDK, config);
			}
			else
				config = setThemeForFlex3Compatible(props, flexSDK, config);
		}
		else
		{
			/** The project theme is added if it is not the same as the sdk default theme. */
			config = setThemeForSDK3(props, flexSDK, config);
		}
		
		// The MXFTEText.css path is built under the location of the SDK used for this compile and
		// added as an extra theme.
		if (m_asProject.getProjectSettings().isUseFTEInMXComponents())
		{
			// The FTE stylesheet comes from the SDK being compiled with.
			IFlexSDK flex4SDK = flexSDK;
			IPath flex4Location = flex4SDK.getLocation();
			flex4Location = flex4Location.append(new Path("frameworks/projects/spark/MXFTEText.css")); //$NON-NLS-1$
			File fteTheme = flex4Location.toFile();
			File[] themes = new File[] {fteTheme};
			config.addTheme(themes);
		}
		
		// MX-only projects on SDK 4.5+ also get MXCharts.css in the theme if it exists.
		if (isHeroSDK && m_asProject.isSDK4MXOnlyProject())
		{
			// Only added when MXCharts.css exists in that SDK, so SDKs without the file compile as
			// before.
			IFlexSDK sdk = flexSDK;
			IPath sdkLocation = sdk.getLocation();
			sdkLocation = sdkLocation.append(new Path("frameworks/projects/charts/MXCharts.css")); //$NON-NLS-1$
			File mxCharts = sdkLocation.toFile();
			if(mxCharts.exists())
			{
				File[] themes = new File[] {mxCharts};
				config.addTheme(themes);
			}
		}

        // Set licensing
        setCompilerLicense(config);
		
		// The builder gets the configuration only after every setting above, including the
		// license, has been applied.
		builder.setConfiguration(config);
	}
	
	/**
	 * Delegates to the project with the target file saved by setup.
	 */
	private boolean isCurrentTargetFileWorker()
	{
		return m_asProject.isWorker(m_targetFile);
	}

	/**
	 * When the project theme is set and its folder exists: if it is the SDK's own Halo theme, it
	 * replaces the theme list; otherwise, if its base theme is Halo in any case, the Halo theme
	 * replaces the list first, and then the project theme is added. A null or missing theme leaves
	 * the configuration as it was.
	 */
	private BuilderConfiguration setThemeForMXSpark(IActionScriptProjectSettings props,
			IFlexSDK flexSDK, BuilderConfiguration config) {
		
		File[] themes = new File[1];

		File[] sparkThemes = new File[1];
		IFlexTheme flexTheme = props.getFlexTheme();
		if (flexTheme != null && flexTheme.getLocation(props).toFile().exists())
		{
			themes[0] = new File(flexTheme.getLocation(props).append(flexTheme.getMain().toString()).toOSString());
			
			String baseTheme = flexTheme.getBaseTheme();
			
			IFlexTheme haloTheme = flexSDK.getThemeFetcher(props).getHaloTheme();
			
			if(flexTheme.getLocation(props).equals(haloTheme.getLocation(props)) && flexTheme.getMain().equals(haloTheme.getMain()) && flexTheme.isSDK())
				config.setTheme(themes);
			else{
				if(baseTheme != null)
				{
					if(baseTheme.equalsIgnoreCase("Halo"))
					{
						sparkThemes[0] = new File(haloTheme.getLocation(props).append(haloTheme.getMain().toString()).toOSString());
						config.setTheme(sparkThemes);
					}
				}

				config.addTheme(themes);					
			}
		}
		
		return config;
	}

	/**
	 * Unlike the MX plus Spark case, a null project theme sets the SDK's Halo theme. A theme whose
	 * folder is missing changes nothing, an exact SDK Halo theme replaces the list, a Halo-based
	 * theme sets Halo and adds itself, and any other theme is only added.
	 */
	private BuilderConfiguration setThemeForMXOnly(IActionScriptProjectSettings props,
			IFlexSDK flexSDK, BuilderConfiguration config) {

		File[] themes = new File[1];

		File[] mxThemes = new File[1];
		IFlexTheme flexTheme = props.getFlexTheme();
		IFlexTheme haloTheme = flexSDK.getThemeFetcher(props).getHaloTheme();
		
			if(flexTheme == null)
			{
				mxThemes[0] = new File(haloTheme.getLocation(props).append(haloTheme.getMain().toString()).toOSString());
				config.setTheme(mxThemes);
			}
			else if (flexTheme.getLocation(props).toFile().exists())
			{
				themes[0] = new File(flexTheme.getLocation(props).append(flexTheme.getMain().toString()).toOSString());
					
				String baseTheme = flexTheme.getBaseTheme();
				
				if(flexTheme.getLocation(props).equals(haloTheme.getLocation(props)) && flexTheme.getMain().equals(haloTheme.getMain()) && flexTheme.isSDK())
					config.setTheme(themes);
				else if(baseTheme != null && baseTheme.equalsIgnoreCase("Halo"))
				{
					mxThemes[0] = new File(haloTheme.getLocation(props).append(haloTheme.getMain().toString()).toOSString());
					config.setTheme(mxThemes);
					config.addTheme(themes);
				}
				else
					config.addTheme(themes);
			}
			

		return config;
	}

	/**
	 * The config is passed through and returned, so the MX-only and MX plus Spark rules do not
	 * apply in this mode.
	 */
	private BuilderConfiguration setThemeForFlex3Compatible(IActionScriptProjectSettings props,
			IFlexSDK flexSDK, BuilderConfiguration config) {
		// Flex 3 compatibility mode uses the SDK 3 theme handling.
		config = setThemeForSDK3(props, flexSDK, config);
		return config;
	}
	
	/**
	 * A null theme or a theme whose folder does not exist leaves the configuration unchanged.
	 */
	private BuilderConfiguration setThemeForSDK3(IActionScriptProjectSettings props,
			IFlexSDK flexSDK, BuilderConfiguration config) {
		/** 
		 * The project theme is added only if it differs from the sdk default Halo theme.
		 */
		File[] themes = new File[1];
		
		IFlexTheme flexTheme = props.getFlexTheme();
		
		if (flexTheme != null && flexTheme.getLocation(props).toFile().exists())
		{
			themes[0] = new File(flexTheme.getLocation(props).append(flexTheme.getMain().toString()).toOSString());
			
			IFlexTheme haloTheme = flexSDK.getThemeFetcher(props).getHaloTheme();
			
			if(!flexTheme.getLocation(props).equals(haloTheme.getLocation(props)) || !flexTheme.getMain().equals(haloTheme.getMain())  || !flexTheme.isSDK())
				config.addTheme(themes);
		}
		
		return config;
	}

	
	/**
	 * Builds the value by left-padding each number in the array with zeros to four digits and
	 * joining the groups with hyphens, then sets it as the compiler license.
	 */
	public static void setCompilerLicense (Configuration configuration)
    {
        int[] license = new int[] { 0, 0, 0, 0, 0, 0 };

        String licenseString = "";
        for(int i=0; i<license.length; i++)
        {
            if(licenseString.length()> 0)
                licenseString += '-';
            String sn = Integer.toString(license[i]);
            while(sn.length() < 4)
                sn = '0'+ sn;
            assert(sn.length()==4);

            licenseString += sn;
        }

        configuration.setLicense("compiler", licenseString);
    }

	/**
	 * On SDK 4.5+, the application cache depends on the USE_APPLICATION_CACHE flag. On SDK 4+, the
	 * shared SWC cache depends on the global flag, and 3.x gets the library cache. Older SDKs get
	 * no cache.
	 */
	public static void applyCaches(Builder builder, CacheProxy cacheProxy, IFlexSDK flexSDK, boolean releaseBuild)
	{
		Version version = flexSDK.getVersion();
		
		if ( version.compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0 )
		{
			boolean isFlex45 = ( ( version.compareTo(FlexProjectConstants.FLEX_VERSION_450) ) >= 0 );
			if (isFlex45)
			{
				if (FlexProjectCore.USE_APPLICATION_CACHE)
				{
					HeroConfiguration.applyApplicationCache(builder, cacheProxy);
				}
			}
			
			if (FlexProjectCore.USE_GLOBAL_SWC_CACHE)
			{
				GumboConfiguration.applySharedLibraryCache(builder, cacheProxy);
			
				if ( isFlex45 && FlexProjectCore.SWC_CACHE_MAX_SIZE > 0 )
				{
					// This assigns a static field on SwcCache, so the size limit applies across
					// the process, not only to this builder.
					SwcCache.CACHE_MAX_SIZE = FlexProjectCore.SWC_CACHE_MAX_SIZE;
				}
			}
		}
		else if ( version.compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0 )
		{
			MoxieConfiguration.applyLibraryCache(builder, cacheProxy);
		}
	}
	
	/**
	 * A plain substring test: any text that contains -target-player counts, wherever it appears in
	 * the arguments.
	 */
	private boolean targetPlayerSpecified(String additionalArgs) {
		if (additionalArgs != null)
		{
			if (additionalArgs.indexOf("-target-player") != -1)
				return true;
		}
		
		return false;
	}   
	
	/**
	 * Converts each compiler message into a compiler Problem on the project and application file
	 * and passes it to the problem manager right away.
	 */
	public static class MyLogger implements Logger
	{
		private IActionScriptProject m_asProject;
		private IFile m_application;
		private IProblemManager m_problemManager;
		
		public MyLogger(IActionScriptProject asProject, IFile application, IProblemManager problemManager)
		{
			m_asProject = asProject;
			m_application = application;
			m_problemManager = problemManager;
		}

		public void log(Message message, int indexInLog, String sourceTypeTag)
		{
			String msg = message.toString();
			// A null message text is replaced so every logged problem has a description.
			if (msg == null)
				msg = "Unknown problem"; //$NON-NLS-1$
			// A message without a path gets a null location, which still carries the line, column,
			// source type tag and log index.
			Problem problem = new Problem(messageLevel2ProblemSeverity(message.getLevel()),
					ProblemType.COMPILER_PROBLEM,
					m_asProject.getProject(),
					m_application,
					Problem.EMPTY_RESOURCE_ARRAY,
					message.getPath() == null ? null : new Path(message.getPath()),
					message.getLine(),
					message.getColumn(),
					msg,
					sourceTypeTag,
					indexInLog,
					null);
			m_problemManager.logProblem(problem);
		}
		
		/**
		 * Maps the level strings error, warning and info; any other level trips the assertion when
		 * assertions are enabled and otherwise maps to DEBUG.
		 */
		private static ProblemSeverity messageLevel2ProblemSeverity(String messageLevel)
		{
			ProblemSeverity result;
			
			if (messageLevel.equals("error"))
				result = ProblemSeverity.ERROR;
			else if (messageLevel.equals("warning"))
				result = ProblemSeverity.WARNING;
			else if (messageLevel.equals("info"))
				result = ProblemSeverity.INFO;
			else {assert(false); result = ProblemSeverity.DEBUG;}
			
			return result;
		}
	}
	
	/**
	 * Adapts the compiler's percentage progress to an Eclipse monitor that start opens with 100
	 * units of work.
	 */
	protected static class MyProgressMeter implements ProgressMeter
	{
		private IProgressMonitor m_monitor;
		private int m_percentDone = 0;
		
		public MyProgressMeter(IProgressMonitor monitor)
		{
			m_monitor = monitor;
		}
		
		public void start()
		{
			m_monitor.beginTask(null, 100);			
		}

		public void end()
		{
			m_monitor.done();
		}

		/**
		 * Reports only increases: calls with 10 and then 35 report 10 and 25 units, and a later 30
		 * is ignored because its delta is negative.
		 */
		public void percentDone(int percent)
		{
			int delta = percent - m_percentDone;
			if (delta > 0)
			{
				m_monitor.worked(delta);
				m_percentDone = percent;
			}
		}
	}
	
	/**
	 * Handles cancelling the build.  Set monitor.setCanceled() outside this thread and this thread
	 * will send a signal to the builder to cancel its current processing. 
	 */
	private static class BuildCanceller extends Thread
	{
		private IProgressMonitor m_monitor;
		private Builder m_builder;
		private FlexIncrementalBuilder m_incrementalProjectBuilder;
		/**
		 * Volatile because close runs on the build thread while run reads the flag on the polling
		 * thread.
		 */
		private volatile boolean m_closed = false;
		
		/**
		 * Create and start the BuildCanceller.
		 * 
		 * @param monitor the progress monitor that will be set if the user wants to cancel the build
		 * @param builder the builder being used
		 * @param incrementalProjectBuilder the incremental project builder calling the build, used
		 * to get the interrupted status. May be null.
		 */
		public static BuildCanceller create(IProgressMonitor monitor, Builder builder, FlexIncrementalBuilder incrementalProjectBuilder)
		{
			// The thread starts before create returns, so it is already polling when the compile
			// begins.
			BuildCanceller result = new BuildCanceller(monitor, builder, incrementalProjectBuilder);
			result.start();
			return result;
		}
		
		private BuildCanceller(IProgressMonitor monitor, Builder builder, FlexIncrementalBuilder incrementalProjectBuilder)
		{
			m_monitor = monitor;
			m_builder = builder;
			m_incrementalProjectBuilder = incrementalProjectBuilder;
		}
		
		public void close()
		{
			m_closed = true;
		}
		
		/** preference set to true if builds should be stopped when other builds are ready to run */
		private static Boolean cancelBuildOnInterrupt = null;
		
		/**
		 * Get the static cancelBuildOnInterrupt boolean code preference value
		 */
		private boolean getCancelBuildOnInterrupt()
		{
			// Read from plugin options once, on the first call, and cached in the static field for
			// every later canceller; null means not read yet.
			if ( cancelBuildOnInterrupt == null )
			{
				PluginProperties props = new PluginProperties( FlexProjectCore.getDefault().getBundle() );
				
				String pluginIdentifier = FlexProjectCore.getDefault().getBundle().getSymbolicName();
				boolean value = props.getBooleanOption(pluginIdentifier + "/cancelBuildOnInterrupt", false);

				cancelBuildOnInterrupt = new Boolean(value);
			}
			
			return cancelBuildOnInterrupt.booleanValue();
		}
		
		public void run()
		{
			while (!m_closed)
			{
				// Every 100 ms check if the monitor is canceled.
				try {
					// An interrupt only ends this sleep early; the loop still checks the flags
					// before continuing.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{					
				}
				
				// Rechecking the closed flag keeps a cancel that arrives after close from stopping
				// the builder; after a stop the flag is set so the loop ends.
				if (!m_closed && m_monitor.isCanceled())
				{
					m_builder.stop();
					m_closed = true;
				}
				
				/*
				 * Allows stopping builds if two scenarios occur
				 * 
				 * 1) The current build is being run from the auto-build queue
				 * 2) Another build job is ready to run
				 * 
				 * This code will cause the current build to be cancelled if it's safe to cancel (it's auto-building)
				 * and another job is ready to run.
				 */
				if (	getCancelBuildOnInterrupt() &&
						m_incrementalProjectBuilder != null &&
						!m_closed && 
						m_incrementalProjectBuilder.getIsAutoBuild() &&
						m_incrementalProjectBuilder.isInterrupted() )
				{
					DebugInfoPrinter.getInstance().log("Cancelling build: " + m_incrementalProjectBuilder.getProject().getName()); //$NON-NLS-1$
					m_builder.stop();
					// Setting the interrupt flag here is what lets the public build tell a stop
					// from an ordinary failure and schedule the rebuild job.
					m_incrementalProjectBuilder.setBuildInterrupted(true);
					m_closed = true;
				}
			}
		}
	}

	/**
	 * Deletes any existing cache file, then writes the builder's state to the per-target path;
	 * save failures propagate after the stream is closed. A null cache path skips saving.
	 */
	public void saveState() throws IOException
	{
		IPath cacheFilePath = BuilderManager.getCacheFilePath(m_asProject, m_targetFile); 
		if (cacheFilePath != null)
		{
			File oldFile = new File(cacheFilePath.toOSString());
			oldFile.delete();
		
			OutputStream os = null;
			try {
				os = new BufferedOutputStream(new FileOutputStream(cacheFilePath.toOSString()));
				getBuilder().save(os);
				DebugInfoPrinter.getInstance().log("    Saved cache file " + cacheFilePath.lastSegment()); //$NON-NLS-1$
			}
			finally {
				if (os != null)
					os.close();
			}
		}
	}
	
	/**
	 * A missing cache file is ignored, and an unreadable one makes the builder clean its state so
	 * the next build starts from nothing. A failure while closing the stream is only logged.
	 */
	public void loadState()
	{
		IPath cacheFilePath = BuilderManager.getCacheFilePath(m_asProject, m_targetFile); 
		if (cacheFilePath != null)
		{
			InputStream is = null;
			try {
				is = new BufferedInputStream(new FileInputStream(cacheFilePath.toOSString()));
				getBuilder().load(is);
				DebugInfoPrinter.getInstance().log("    Loaded cache file " + cacheFilePath.lastSegment()); //$NON-NLS-1$
			}
			catch (FileNotFoundException fnfe)
			{
				; // no cache file yet
			}
			catch (IOException ioe)
			{
				// The cache file exists but failed to load; rebuild from scratch.
				getBuilder().clean();
			}
			finally
			{
				if (is != null)
				{
					try {
						is.close();
					} catch (IOException e) {
						GlobalLog.log(null, e);
					}
				}
			}
		}
	}
	
	/**
	 * Reads the version from the builder's report, so the subclass builder must be available when
	 * this is called.
	 */
	public String getCompilerVersion()
	{
		return getBuilder().getReport().getCompilerVersion();
	}
	
	/**
	 * Delegates to the validator with the library flag, returning whatever it returns.
	 */
	public String validateCompilerArguments(String args, boolean isLibrary)
	{
		return CompilerArgumentValidator.validateCompilerArguments(args, isLibrary);
	}
	
	/**
	 * Copies bytes from in to out through an 8192-byte buffer until read returns -1, then flushes
	 * out; neither stream is closed here.
	 */
	public static void streamOutput(InputStream in, OutputStream out) throws IOException
	{
		final int len = 8192;
		byte[] bytes = new byte[len];
		int read = len;
		while ((read = in.read(bytes, 0, read)) != -1)
			out.write(bytes, 0, read);		
		out.flush();
	}
}
