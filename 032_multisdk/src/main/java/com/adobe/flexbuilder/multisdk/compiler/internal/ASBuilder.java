/*
 * Drives one incremental compile of an ActionScript project through a compiler Builder and maps
 * the project's settings onto that compiler's configuration. setup stores the project, target
 * file, incremental builder, SDK and used-SWC set, and later calls read these fields. A build runs
 * the subclass's build hook while a BuildCanceller thread polls for cancellation. An interrupted
 * build is rescheduled through a RebuildJob. applySettings turns the project settings into a
 * BuilderConfiguration, picking Moxie, Gumbo or Hero helpers by SDK version and choosing themes by
 * compatibility mode. saveState and loadState keep the builder's incremental state in a cache file
 * between sessions.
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
import com.adobe.flexbuilder.project.compiler.internal.CompileResult;
import com.adobe.flexbuilder.project.compiler.internal.DebugInfoPrinter;
import com.adobe.flexbuilder.project.compiler.internal.FlexIncrementalBuilder;
import com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity;
import com.adobe.flexbuilder.project.internal.CommandLineArgumentsTokenizer;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.PluginProperties;
import com.adobe.flexbuilder.util.ProjectUtil;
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
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IPathVariableManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Version;

/**
 * Base compiler driver; subclasses supply the Builder and the generated-folder path, and implement
 * the actual compile in the protected build hook.
 */
public abstract class ASBuilder implements IBuilder
{

	/**
	 * Set by setup and cleared by dispose; applySettings, saveState and loadState dereference it,
	 * so setup must run first.
	 */
	protected IActionScriptProject m_asProject;

	protected IFile m_targetFile;

	/**
	 * May be null; every use below checks for null first, and then cancellation-on-interrupt and
	 * rebuild scheduling are skipped.
	 */
	protected FlexIncrementalBuilder m_incrementalProjectBuilder;

	/**
	 * When null, applySettings falls back to the SDK in the project settings.
	 */
	protected IFlexSDK m_flexSDK;

	/**
	 * Passed only to the Hero configuration helper; Gumbo and Moxie get null instead.
	 */
	protected Set<String> m_swcsUsed;
	
	protected static final String GENERATED = "generated";

	protected abstract Builder getBuilder();

	protected abstract IPath getGeneratedFolderPath();

	/**
	 * Copies the setup data into the fields; it must come before any build, settings, or
	 * cache-state call on this instance.
	 */
	public void setup( IBuilderSetupConfig setupData ) throws FileNotFoundException
	{
		m_asProject = setupData.getActionScriptProject();
		m_targetFile = setupData.getTargetFile();
		m_incrementalProjectBuilder = setupData.getIncrementalBuilder();
		m_flexSDK = setupData.getFlexSDK();
		m_swcsUsed = setupData.getSwcsUsed();
	}

	/**
	 * Synchronized together with build, so a running build on this instance finishes before the
	 * project reference is cleared.
	 */
	public synchronized void dispose()
	{
		m_asProject = null;
		m_swcsUsed = null;
	}

	protected abstract boolean build( CompileResult compileResult,
			IProblemManager problemManager, boolean buildAll,
			IProgressMonitor monitor, IFile outputDebugSWF,
			IFile outputReleaseSWF, Map<IFile, String[]> embeddedFonts)
			throws CoreException, IOException;

	/**
	 * Workspace job that touches the project, which marks it changed so the workspace's auto build
	 * runs again.
	 */
	private static class RebuildJob extends WorkspaceJob
	{

		private IProject m_project;

		@Override
		public IStatus runInWorkspace( IProgressMonitor monitor )
		{
			// Touch the project to start an auto build
			if (m_project.isAccessible())
			{
				try
				{
					// touch needs an accessible project, hence the check; a failure is only logged
					// and the job still reports OK.
					m_project.touch(monitor);
				}
				catch (CoreException e)
				{
					GlobalLog.log("Failed to touch project " + m_project.getName() + " on build interrupted", e);
				}
			}

			return Status.OK_STATUS;
		}

		public RebuildJob( IProject project )
		{
			super("Rebuild project " + project.getName());

			m_project = project;
		}
	}

	/**
	 * Returns null when the subclass build reports failure or was interrupted; in the interrupted
	 * case it also cancels the monitor and schedules a rebuild. A cancelled monitor before
	 * compiling throws OperationCanceledException instead.
	 */
	public synchronized CompileResult build( IProblemManager problemManager,
			boolean buildAll, IProgressMonitor monitor, IFile outputDebugSWF,
			IFile outputReleaseSWF, Map<IFile, String[]> embeddedFonts)
			throws CoreException, IOException
	{
		// Saved so the outer finally can restore the caller's context class loader even when
		// cancellation throws.
		ClassLoader contextClassLoader = Thread.currentThread().getContextClassLoader();
		// During the compile, code that resolves classes through the thread context class loader
		// sees the loader of this class.
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());

		try
		{
			// Make sure we stop now before even compiling something.
			if (ASNBridge.getDefault().getProductActionIndicator() > 1)
				throw new OperationCanceledException();

			// Checked before touching any output file, so a cancelled build leaves the SWF
			// attributes unchanged.
			if (monitor.isCanceled())
				throw new OperationCanceledException();

			// Both outputs may be null; removeReadOnlyFlag skips null files.
			removeReadOnlyFlag(outputDebugSWF);
			removeReadOnlyFlag(outputReleaseSWF);

			CompileResult result = new CompileResult();

			boolean buildStatus = false;
			// The canceller thread starts polling right away and must be closed in finally, or it
			// would keep polling the monitor after the compile ended.
			BuildCanceller buildCanceller = BuildCanceller.create(monitor, getBuilder(), m_incrementalProjectBuilder);
			try
			{
				 buildStatus = build(result, problemManager, buildAll,
						monitor, outputDebugSWF, outputReleaseSWF,
						embeddedFonts);
			}
			finally
			{
				buildCanceller.close();
			}

			// For cancelling the build
			if (buildStatus == false && m_incrementalProjectBuilder != null
					&& m_incrementalProjectBuilder.getBuildInterrupted() == true)
			{
				// Build was cancelled, exit this build loop
				DebugInfoPrinter.getInstance().log(
						"Cancelled build, exiting build loop: "
								+ m_incrementalProjectBuilder.getProject().getName());

				// Reschedule the interrupted build
				RebuildJob job = new RebuildJob(m_incrementalProjectBuilder.getProject());
				// The modify rule on the project keeps the rebuild job from running alongside
				// other jobs that hold a conflicting rule on this project.
				job.setPriority(Job.SHORT);
				IProject project = m_incrementalProjectBuilder.getProject();
				job.setRule(project.getWorkspace().getRuleFactory().modifyRule(project));
				job.schedule();

				// Be sure to set canceled so the project builder bails out ASAP
				monitor.setCanceled(true);

				// Null tells the caller no usable result exists; the monitor was cancelled just
				// above so the project builder stops too.
				return null;
			}

			// Refresh the generated folder
			IPath path = getGeneratedFolderPath();
			// Refreshes so files the compiler wrote into the generated folder become visible to
			// the workspace; the null monitor means no progress is reported for it.
			IResource folder = ResourcesPlugin.getWorkspace().getRoot().getFolder(path);
			if (folder != null)
			{
				folder.refreshLocal(IResource.DEPTH_INFINITE, null);
			}

			// Reset the interruption flag whenever build is finished, even if it hasn't been
			// interrupted
			if (buildStatus == true && m_incrementalProjectBuilder != null)
				m_incrementalProjectBuilder.setBuildInterrupted(false);

			// The interrupted flag is reset only after a successful build, so a failed but
			// non-interrupted build keeps any earlier flag value.
			return (buildStatus == true) ? result : null;
		}
		finally
		{
			Thread.currentThread().setContextClassLoader(contextClassLoader);
		}
	}

	/**
	 * Clears only the read-only attribute, and only when the file exists with attributes and is
	 * read-only; other attributes are written back unchanged.
	 */
	private void removeReadOnlyFlag( IFile file ) throws CoreException
	{
		if (file != null)
		{
			ResourceAttributes attrs = file.getResourceAttributes();
			if (attrs != null && attrs.isReadOnly())
			{
				// Remove the read-only flag so the output can be overwritten
				attrs.setReadOnly(false);
				file.setResourceAttributes(attrs);
			}
		}
	}

	/**
	 * A null array adds nothing; files are added in array order.
	 */
	protected static void addEmbeddedFiles( CompileResult compileResult,
			String[] embeddedFiles )
	{
		if (embeddedFiles != null)
		{
			for (int i = 0; i < embeddedFiles.length; i++)
			{
				compileResult.addEmbeddedFile(embeddedFiles[i]);
			}
		}
	}

	/**
	 * Hook for subclasses; when false, applySettings adds neither the main source folder nor the
	 * settings' source path.
	 */
	protected boolean shouldApplySourcePath()
	{
		return true;
	}

	/**
	 * Picks which effective link types go on the external library path. Example: an entry of type
	 * 4 with RSLs on gives types {3, 2} and stays off this path; with RSLs off it matches {3, 2,
	 * 4} and is added.
	 */
	protected File[] computeExternalLibraryPath( IClassPathEntry[] libPath,
			int defaultLinkType, boolean isHeroSDK )
	{
		boolean useRSL = useRuntimeSharedLibraries();
		
		// Forcing RSL mode here keeps type 4 entries off the external path whenever isHeroSDK is
		// true; applySettings passes isHeroSDK only when the remove-unused-RSL setting is also on.
		if (!useRSL && isHeroSDK){
			useRSL = true;
		}
		
		int[] types = null;

		if (useRSL)
		{
			types = new int[] { 3, 2 };
		}
		else
		{
			// Without RSLs, link type 4 entries go to the external path too
			types = new int[] { 3, 2, 4 };
		}
		return classPathToFileList(libPath, defaultLinkType, types);
	}

	/**
	 * Only entries whose effective link type is 1 go on the regular library path.
	 */
	protected File[] computeLibraryPath( IClassPathEntry[] libPath,
			int defaultLinkType )
	{
		return classPathToFileList(libPath, defaultLinkType, new int[] { 1 });
	}

	/**
	 * Gives the RSL URLs of link type 3 entries, or an empty array when the RSL hook is off.
	 */
	protected String[] computeRuntimeSharedLibraryPath(
			IClassPathEntry[] libPath, int defaultLinkType )
	{
		if (useRuntimeSharedLibraries())
			return classPathToRSLUrlList(libPath, defaultLinkType);
		else
			return new String[0];
	}

	/**
	 * Overridable hook; it also decides which link types computeExternalLibraryPath treats as
	 * external.
	 */
	protected boolean useRuntimeSharedLibraries()
	{
		return true;
	}
	
	/**
	 * Overridable hook passed through to the version-specific configuration helpers.
	 */
	protected boolean useConfigFileRuntimeSharedLibraries()
	{
		return false;
	}
	
	/**
	 * Fills the builder's default configuration from the project settings and writes it back at
	 * the end. Later steps can add to or replace what earlier steps set. Themes are added after
	 * the additional arguments have been applied.
	 */
	protected void applySettings( Builder builder, boolean isLibraryProject,
			IBuilderSetupConfig setupData )
	{
		CacheProxy cacheProxy = setupData.getCacheProxy();
		String locale = setupData.getLocale();
		boolean releaseBuild = setupData.isReleaseBuild();

		IActionScriptProjectSettings settings = m_asProject.getProjectSettings();
		
		// The SDK given in setup takes precedence over the project's configured SDK.
		IFlexSDK flexSDK = (m_flexSDK != null ? m_flexSDK : settings.getFlexSDK());

		// The cast assumes the builder's default configuration is a BuilderConfiguration; changes
		// made here take effect only through the final setConfiguration.
		BuilderConfiguration config = (BuilderConfiguration)builder.getDefaultConfiguration();
		
		// Set the path token to Flex SDK config dir
		config.setToken("flexlib", flexSDK.getFlexConfigDir().getAbsolutePath());

		// Tell builder the config name
		config.setToken("configname", m_asProject.getConfigName());

		// Set the path tokens to the linked resources
		IPathVariableManager pathManager = m_asProject.getProject().getWorkspace().getPathVariableManager();
		// Each workspace path variable becomes a config token of the same name, set to the
		// variable's OS path.
		String[] linkedVars = pathManager.getPathVariableNames();
		for (int i=0; i < linkedVars.length; i++)
		{
			config.setToken(linkedVars[i], pathManager.getValue(linkedVars[i]).toOSString());
		}
		
		// Set the output folder token to absolute path
		config.setToken("com.adobe.flex.default.output.directory",m_asProject.getOutputContainer().getLocation().toOSString());
		

		// Fallback link type for class path entries that don't name their own; all the path
		// computations below share it.
		int defaultLinkType = settings.getEffectiveDefaultLinkType();

		IClassPathEntry[] libPath = settings.computeCompilerLibraryPath();
		
		Version flexSDKVersion = flexSDK.getVersion();
		
		// Version comparison covers every SDK at or above FLEX_VERSION_450, not just one exact
		// release.
		boolean isHeroSDK = flexSDKVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0;

		config.enableAccessibility(settings.isGenerateAccessibleSWF());
		config.enableStrictChecking(settings.isStrictCompile());

		// in removeUnusedRSL case we treat the rsl as external
		config.setExternalLibraryPath(computeExternalLibraryPath(libPath,
				defaultLinkType, isHeroSDK && settings.isRemoveUnusedRSL()));

		// An empty list is not set, so the configuration keeps its default library path.
		File[] list = computeLibraryPath(libPath, defaultLinkType);
		if (list.length > 0)
			config.setLibraryPath(list);

		// Empty array when RSLs are disabled, which replaces any RSL list from the defaults.
		config.setRuntimeSharedLibraries(computeRuntimeSharedLibraryPath(
				libPath, defaultLinkType));
		String sourceFolder = getSourceFolderAbsPath(settings);

		if (shouldApplySourcePath())
		{
			// The main source folder is added first, then each source path entry, whatever its
			// link type.
			config.addSourcePath(new File[] { new File(sourceFolder) });
			
			// Add the source paths correctly without regard to link type
			config.addSourcePath(classPathToFileList(settings.getSourcePath(), defaultLinkType, new int[] { LINK_TYPE_ANY }));
		}

		config.showActionScriptWarnings(settings.isShowWarnings());
		config.showBindingWarnings(settings.isShowWarnings());
		config.showDeprecationWarnings(settings.isShowWarnings());
		config.showUnusedTypeSelectorWarnings(settings.isShowWarnings());

		// The context root relative to which URLs should be evaluated.
		config.setContextRoot(settings.getServerContextRoot());

		// A plain substring test, so any occurrence of -target-player in the extra arguments
		// suppresses the target player setting.
		boolean needTargetPlayer = !targetPlayerSpecified(settings.getAdditionalCompilerArgs());

		// Only the Hero branch lets the remove-unused-RSL setting turn on RSL use when the hook is
		// off; it also receives the used-SWC set.
		if (isHeroSDK){

			boolean useRuntimeSharedLibraries = useRuntimeSharedLibraries();
			if (!useRuntimeSharedLibraries)
				useRuntimeSharedLibraries = settings.isRemoveUnusedRSL();
			
			HeroConfiguration.applyMoxieSettings(settings, config, needTargetPlayer, useRuntimeSharedLibraries, useConfigFileRuntimeSharedLibraries(), releaseBuild, m_swcsUsed, flexSDK);
			HeroConfiguration.applyGumboSettings(settings, config);
			HeroConfiguration.applyHeroSettings(settings, config);
			HeroConfiguration.applyPathResolver(builder, m_asProject);
		}
		else if (flexSDKVersion.compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
		{
			// SDKs at or above version 4 but below FLEX_VERSION_450 reach this branch; below
			// version 3 no version-specific settings are applied.
			GumboConfiguration.applyMoxieSettings(settings, config, needTargetPlayer, useRuntimeSharedLibraries(), useConfigFileRuntimeSharedLibraries(), releaseBuild, null, flexSDK);
			GumboConfiguration.applyGumboSettings(settings, config);
			GumboConfiguration.applyPathResolver(builder, m_asProject);
		}
		else if (flexSDKVersion.compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0)
		{
			MoxieConfiguration.applyMoxieSettings(settings, config, needTargetPlayer, useRuntimeSharedLibraries(), useConfigFileRuntimeSharedLibraries(), releaseBuild, null, flexSDK);
			MoxieConfiguration.applyPathResolver(builder, m_asProject);
		}

		// Cache setup reads the same SDK version, so it follows the same version ranges.
		applyCaches(builder, cacheProxy, flexSDK, releaseBuild);

		// For debug support
		config.enableDebugging(true,"");
		
		String additionalCompilerArgs = settings.getAdditionalCompilerArgs();
		// Uncompressed output applies only to non-desktop AIR projects, and any occurrence of
		// -compress in the extra arguments keeps the default.
		if ((m_asProject instanceof IAIRBasedProject) && !((IAIRBasedProject)m_asProject).isDesktopProject()
				&& (additionalCompilerArgs == null || additionalCompilerArgs.indexOf("-compress") < 0)) 
		{
			// Non-desktop AIR projects are built uncompressed unless -compress is given
			config.compress(false);
		}

		// Add netmon.swc through an extra command line flag:
		// -include-libraries "${NETMON_LIB_LOCATION}/netmon.swc"
		if (FlexBuilderInstallation.isFlexBuilder() && !releaseBuild
				&& !isLibraryProject && settings.isIncludeNetmonSwc())
		{
			// The NETMON_LIB_LOCATION variable is resolved against the project settings before the
			// path is built.
			IPath path = new Path("${NETMON_LIB_LOCATION}");
			
			path = PathVariableResolver.resolvePath(path, settings);
			// The leading space keeps the option apart from existing arguments, e.g. "-locale
			// en_US" becomes "-locale en_US -include-libraries \"<resolved>/netmon.swc\"".
			String compNetmonArgs = " -include-libraries \""
					+ path.toOSString() + "/" + "netmon.swc" + "\"";
			
			// If there were no extra arguments, only the netmon option is passed.
			additionalCompilerArgs = (additionalCompilerArgs == null ? "" : additionalCompilerArgs) + compNetmonArgs;
		}

		// Parse additional args, set config
		String[] tokenizedArgs = CommandLineArgumentsTokenizer.tokenize(additionalCompilerArgs);
		
		if (locale != null){
			// A locale from setup replaces whatever locale the tokenized arguments carry.
			tokenizedArgs = CommandLineArgumentsTokenizer.replaceLocale(tokenizedArgs, locale);
		}
		
		// Arguments are applied after the settings above, so explicit command-line options are set
		// last before the theme steps.
		config.setConfiguration(tokenizedArgs);
		
		boolean isMXOnly = m_asProject.isSDK4MXOnlyProject();
		boolean isFlex3Compatible = m_asProject.getProjectSettings().isFlex3CompatibilityMode();
		
		// These are the various possibilities for SDK and compatibility options.  Define themes correctly in each of these cases:
		int sdkVersion = flexSDK.getVersion().getMajor();
		// Only the SDK major version matters here, e.g. any 4.x SDK takes the first branch.
		if (sdkVersion >= 4){
			if (!isFlex3Compatible){
				if (!isMXOnly){
					// 1.  SDK4 (any flavor) in Spark mode
					config = this.setThemeForMXSpark(settings, flexSDK, config);	
				}else{
					// 2.  SDK4 (any flavor) in MX-only mode
					config = this.setThemeForMXOnly(settings, flexSDK, config);
				}
			}else{
				// 3.  SDK4 in 3 compat mode - needs theme, like in SDK3
				config = this.setThemeForFlex3Compatible(settings,flexSDK,config);
			}
			
		}else{
			// 4.  SDK3 (any flavor) - needs theme
			config = this.setThemeForSDK3(settings, flexSDK, config);
		}
		
		// Add the MXFTEText.css theme when FTE is used in MX components
		if (m_asProject.getProjectSettings().isUseFTEInMXComponents())
		{
			// Added on top of whatever theme the branch above set; the file's existence is not
			// checked here.
			IFlexSDK sdk				= flexSDK; 
			IPath    sdkLocation		= sdk.getLocation();
			
			sdkLocation = sdkLocation.append(new org.eclipse.core.runtime.Path("frameworks/projects/spark/MXFTEText.css"));
			File themeFile =  sdkLocation.toFile();
			File[] fteTheme = {themeFile};
			config.addTheme(fteTheme);
		}
		
		// Charts styling is added only for Hero SDKs in MX-only projects, and only if the file
		// exists in the SDK.
		if (isHeroSDK && m_asProject.isSDK4MXOnlyProject()){
			IFlexSDK sdk				= flexSDK; 
			IPath    sdkLocation		= sdk.getLocation();
			
			sdkLocation = sdkLocation.append(new org.eclipse.core.runtime.Path("frameworks/projects/charts/MXCharts.css"));
			File themeFile =  sdkLocation.toFile();
			
			// A missing file is skipped so older SDK layouts without it don't get a nonexistent
			// theme.
			if (themeFile.exists()){
				File[] fteTheme = {themeFile};
				config.addTheme(fteTheme);
			}
		}

		// Set just before the configuration is handed back to the builder.
		setCompilerLicense(config);

		// Must now set the updated configuration on the builder
		builder.setConfiguration(config);
	}

	/**
	 * With no theme or a missing theme folder, nothing is set and the SDK default applies. The
	 * SDK's own Halo theme replaces the theme list; another theme is added on top, with Halo set
	 * first when its base theme is Halo.
	 */
	private BuilderConfiguration setThemeForMXSpark(IActionScriptProjectSettings settings, IFlexSDK flexSDK, BuilderConfiguration config) 
	{
		File[] files = new File[1];
		File[] baseFiles = new File[1];
		
		IFlexTheme setTheme = settings.getFlexTheme();

		// getLocation is resolved again on each call; this test checks the folder, not the main
		// file.
		if (setTheme != null && setTheme.getLocation(settings).toFile().exists())
		{
			files[0] = new File(setTheme.getLocation(settings)
					.append(setTheme.getMain().toString()).toOSString());

			String baseTheme = setTheme.getBaseTheme();
			
			IFlexTheme haloTheme = flexSDK.getThemeFetcher(settings).getHaloTheme();
			
			// Handle the case of the SDK's Halo theme
			if (setTheme.getLocation(settings).equals(haloTheme.getLocation(settings)) && setTheme.getMain().equals(
					haloTheme.getMain()) && setTheme.isSDK()) 
			{
				// setTheme replaces the theme list, so Halo becomes the only theme.
				config.setTheme(files);
			}else{
				
				// The base theme name is compared case-insensitively, so "halo" also matches.
				if (baseTheme != null && baseTheme.equalsIgnoreCase("Halo"))
				{	
					baseFiles[0] =  new File(haloTheme.getLocation(settings).append(
						haloTheme.getMain().toString()).toOSString());
					
					config.setTheme(baseFiles);
				}
				
				// addTheme appends to whatever theme list is current, including the Halo base set
				// just above.
				config.addTheme(files);
			}
		}
		
		return config;
	}
	
	/**
	 * Same as the Spark case except that no chosen theme sets Halo explicitly. A chosen theme
	 * whose folder is missing sets nothing.
	 */
	private BuilderConfiguration setThemeForMXOnly(IActionScriptProjectSettings settings, IFlexSDK flexSDK, BuilderConfiguration config) 
	{
		File[] files = new File[1];
		File[] baseFiles = new File[1];
		
		IFlexTheme setTheme = settings.getFlexTheme();
		IFlexTheme haloTheme = flexSDK.getThemeFetcher(settings).getHaloTheme();

		if (setTheme == null){
			// No theme chosen: use the SDK's Halo theme
			baseFiles[0] =  new File(haloTheme.getLocation(settings).append(
					haloTheme.getMain().toString()).toOSString());
			config.setTheme(baseFiles);
		}else if (setTheme.getLocation(settings).toFile().exists()){
			// The path is built from the theme's location plus its main file name.
			files[0] = new File(setTheme.getLocation(settings)
					.append(setTheme.getMain().toString()).toOSString());

			String baseTheme = setTheme.getBaseTheme();
			if (setTheme.getLocation(settings).equals(haloTheme.getLocation(settings)) && setTheme.getMain().equals(
					haloTheme.getMain()) && setTheme.isSDK()) 
			{
				config.setTheme(files);
			}else{
				if (baseTheme != null && baseTheme.equalsIgnoreCase("Halo")){
					baseFiles[0] =  new File(haloTheme.getLocation(settings).append(
							haloTheme.getMain().toString()).toOSString());
						
					config.setTheme(baseFiles);
				}
				config.addTheme(files);
			}
		}
		return config;
	}
	
	private BuilderConfiguration setThemeForFlex3Compatible(IActionScriptProjectSettings settings, IFlexSDK flexSDK, BuilderConfiguration config) 
	{
		// Same theme handling as for SDK 3
		config = this.setThemeForSDK3(settings, flexSDK, config);
		return config;
	}
	
	/**
	 * Any theme other than the SDK's own Halo theme is added on top of the defaults, and the Halo
	 * theme itself is not added.
	 */
	private BuilderConfiguration setThemeForSDK3(IActionScriptProjectSettings settings, IFlexSDK flexSDK, BuilderConfiguration config) 
	{
		File[] files = new File[1];
		
		IFlexTheme setTheme = settings.getFlexTheme();

		if (setTheme != null && setTheme.getLocation(settings).toFile().exists())
		{
			files[0] = new File(setTheme.getLocation(settings)
					.append(setTheme.getMain().toString()).toOSString());

			IFlexTheme haloTheme = flexSDK.getThemeFetcher(settings).getHaloTheme();
			
			// Any theme other than the SDK's Halo theme is added
			if (!(setTheme.getLocation(settings).equals(haloTheme.getLocation(settings)) && setTheme.getMain().equals(
						haloTheme.getMain()) && setTheme.isSDK()) )
			{
				// The equality test needs location, main file and the SDK flag to all match Halo;
				// a copied Halo outside the SDK is still added.
				config.addTheme(files);
			}
		}
		
		return config;
	}
	
	/**
	 * Builds the license string from the item array and registers it under the "compiler" key.
	 */
	public static void setCompilerLicense( Configuration config )
	{
		// placeholder license serial
		int[] items = new int[] { 0, 0, 0, 0, 0, 0 };

		String s = "";
		for (int i = 0; i < items.length; i++)
		{
			// Hyphens go only between groups, never before the first.
			if (s.length() > 0)
				s += '-';
			String t = Integer.toString(items[i]);
			// Left-pads each number to four digits, e.g. 12 becomes "0012"; a number longer than
			// four digits would trip the assertion.
			while (t.length() < 4)
				t = "0" + t;
			assert t.length() == 4;
			s += t;
		}
		config.setLicense("compiler", s);
	}

	/**
	 * Static so callers can set caches without an ASBuilder instance; for SDKs below version 3
	 * nothing is applied.
	 */
	public static void applyCaches( Builder builder, CacheProxy cacheProxy,
			IFlexSDK flexSDK, boolean releaseBuild )
	{
		// this proxy caching works differently between Flex 3 and Flex 4
		Version version = flexSDK.getVersion();
		
		if (version.compareTo(FlexProjectConstants.FLEX_VERSION_4) >= 0)
		{
			boolean isFlex45 = version.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0;
			
			// The application cache needs both a Hero-level SDK and the global flag.
			if (isFlex45 && FlexProjectCore.USE_APPLICATION_CACHE)
			{
				HeroConfiguration.applyApplicationCache(builder, cacheProxy);
			}
			
			if (FlexProjectCore.USE_GLOBAL_SWC_CACHE)
			{
				GumboConfiguration.applySharedLibraryCache(builder, cacheProxy);
				
				if (isFlex45 && FlexProjectCore.SWC_CACHE_MAX_SIZE > 0)
				{
					// This assigns a static field of SwcCache, so the limit applies to every
					// builder using that class in the JVM, not only this one.
					SwcCache.CACHE_MAX_SIZE = FlexProjectCore.SWC_CACHE_MAX_SIZE;
				}
			}
		}
		else if (version.compareTo(FlexProjectConstants.FLEX_VERSION_3) >= 0)
		{
			MoxieConfiguration.applyLibraryCache(builder, cacheProxy);
		}
	}

	/**
	 * Returns true only for non-null arguments that contain the text anywhere.
	 */
	private boolean targetPlayerSpecified( String additionalCompilerArgs )
	{
		if (additionalCompilerArgs != null)
		{
			if (additionalCompilerArgs.indexOf("-target-player") != -1)
				return true;
			return false;
		}
		return false;
	}

	/**
	 * Gives the OS path of the main source folder, or of the project itself when no folder is set.
	 */
	protected String getSourceFolderAbsPath( IActionScriptProjectSettings settings )
	{
		IPath sourceFolderPath = settings.getMainSourceFolder();
		// A null or zero-segment path means the sources sit at the project root.
		if (sourceFolderPath == null || sourceFolderPath.segmentCount() == 0)
		{
			// The source folder is the root of the project,
			// so use the project location.
			sourceFolderPath = m_asProject.getProject().getLocation();

			return sourceFolderPath.toOSString();
		}

		IFolder sourceFolder = m_asProject.getProject().getFolder(
				sourceFolderPath);
		return sourceFolder.getLocation().toOSString();
	}

	// Matches entries of any link type
	private static int LINK_TYPE_ANY = -1;
	
	/**
	 * Gathers the resolved files of entries whose effective link type is in linkTypes, keeping
	 * path order. Entries with no resolved path are skipped.
	 */
	protected File[] classPathToFileList( IClassPathEntry[] path,
			int defaultLinkType, int[] linkTypes )
	{
		ArrayList<File> result = new ArrayList<File>(path.length);
		for (int i = 0; i < path.length; i++)
		{
			IClassPathEntry entry = path[i];
			// Entries without their own link type get defaultLinkType here.
			int effectiveLinkType = ProjectUtil.getEffectiveLinkType(entry,
					defaultLinkType);

			assert entry.getKind() != 4;

			for (int j = 0; j < linkTypes.length; j++)
			{
				int linkType = linkTypes[j];
				// An entry is added once for each matching element, so a list holding both
				// LINK_TYPE_ANY and the entry's type would add it twice.
				if (linkType == LINK_TYPE_ANY || linkType == effectiveLinkType)
				{
					IPath resolvedPath = entry.getResolvedPath();

					if (resolvedPath != null)
						result.add(new File(resolvedPath.toOSString()));
				}
			}
		}
		File[] arrayResult = new File[result.size()];

		return result.toArray(arrayResult);
	}

	/**
	 * Collects RSL URLs only for entries of effective link type 3, in path order.
	 */
	private static String[] classPathToRSLUrlList( IClassPathEntry[] path,
			int defaultLinkType )
	{
		ArrayList<String> result = new ArrayList<String>(path.length);
		for (int i = 0; i < path.length; i++)
		{
			IClassPathEntry entry = path[i];

			assert entry.getKind() != 4;

			int linkType = ProjectUtil.getEffectiveLinkType(entry,
					defaultLinkType);
			if (linkType == 3)
			{
				result.add(entry.getRslUrl());
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Passes compiler messages to the problem manager as compiler problems on the given
	 * application file.
	 */
	public static class MyLogger implements Logger
	{

		private IActionScriptProject m_asProject;

		private IFile m_application;

		private IProblemManager m_problemManager;

		public MyLogger( IActionScriptProject project, IFile application,
				IProblemManager problemManager )
		{
			m_asProject = project;
			m_application = application;
			m_problemManager = problemManager;
		}

		/**
		 * A null message text becomes "Unknown problem"; a null message path gives a problem with
		 * no path.
		 */
		public void log( Message m, int code, String source )
		{
			String msg = m.toString();
			if (msg == null)
				msg = "Unknown problem";

			// The problem is tied to both the project and the application file, with the message's
			// line, column, source and code kept.
			m_problemManager.logProblem(new Problem(
					messageLevel2ProblemSeverity(m.getLevel()),
					ProblemType.COMPILER_PROBLEM, m_asProject.getProject(),
					m_application, Problem.EMPTY_RESOURCE_ARRAY, m.getPath() == null ? null
							: new org.eclipse.core.runtime.Path(m.getPath()),
					m.getLine(), m.getColumn(), msg, source, code, null));
		}

		/**
		 * Maps "error", "warning" and "info" exactly, with case taken into account.
		 */
		private static ProblemSeverity messageLevel2ProblemSeverity(
				String messageLevel )
		{
			ProblemSeverity result;
			if (messageLevel.equals("error"))
				result = ProblemSeverity.ERROR;
			else if (messageLevel.equals("warning"))
				result = ProblemSeverity.WARNING;
			else if (messageLevel.equals("info"))
				result = ProblemSeverity.INFO;
			else
			{
				// Any other level trips the assertion when assertions are on; otherwise it becomes
				// DEBUG.
				assert false;
				result = ProblemSeverity.DEBUG;
			}
			return result;
		}
	}

	/**
	 * Turns the compiler's absolute percentage reports into the monitor's increments.
	 */
	protected static class MyProgressMeter implements ProgressMeter
	{

		private IProgressMonitor m_monitor;

		private int m_percentDone = 0;

		public MyProgressMeter( IProgressMonitor monitor )
		{
			m_monitor = monitor;
		}

		public void start()
		{
			// Sets a total of 100 units so percentages map one to one onto work units.
			m_monitor.beginTask(null, 100);
		}

		public void end()
		{
			m_monitor.done();
		}

		/**
		 * Example: reports of 10 then 25 give worked(10) then worked(15); a later report of 20 is
		 * ignored.
		 */
		public void percentDone( int newPercentDone )
		{
			int worked = newPercentDone - m_percentDone;
			// Only forward progress is passed on, so the monitor total is never exceeded by
			// repeated or falling reports.
			if (worked > 0)
			{
				m_monitor.worked(worked);
				m_percentDone = newPercentDone;
			}
		}
	}

	/**
	 * Background thread that stops the compiler when the monitor is cancelled or, if enabled, when
	 * the auto build is interrupted.
	 */
	private static class BuildCanceller extends Thread
	{

		private IProgressMonitor m_monitor;

		private Builder m_builder;

		private FlexIncrementalBuilder m_incrementalProjectBuilder;

		/**
		 * Volatile because the build thread sets it through close while this thread reads it.
		 */
		private volatile boolean m_closed;

		/**
		 * Lazily read once and kept for the lifetime of the class.
		 */
		private static Boolean cancelBuildOnInterrupt = null;

		/**
		 * The thread is already running when create returns, so the caller must close it.
		 */
		public static BuildCanceller create( IProgressMonitor monitor,
				Builder builder, FlexIncrementalBuilder incrementalProjectBuilder )
		{
			BuildCanceller result = new BuildCanceller(monitor, builder, incrementalProjectBuilder);
			result.start();
			return result;
		}

		private BuildCanceller( IProgressMonitor monitor, Builder builder,
				FlexIncrementalBuilder incrementalProjectBuilder )
		{
			m_closed = false;
			m_monitor = monitor;
			m_builder = builder;
			m_incrementalProjectBuilder = incrementalProjectBuilder;
		}

		/**
		 * The thread notices within one polling cycle of about 100 ms and ends without stopping
		 * the builder.
		 */
		public void close()
		{
			m_closed = true;
		}

		/**
		 * The option is looked up under the bundle's symbolic name followed by
		 * "/cancelBuildOnInterrupt", defaulting to false.
		 */
		private boolean getCancelBuildOnInterrupt()
		{
			// Check the .options file for the designated option
			if (cancelBuildOnInterrupt == null)
			{
				PluginProperties props = new PluginProperties(
						FlexProjectCore.getDefault().getBundle());
				String pluginIdentifier = FlexProjectCore.getDefault().getBundle().getSymbolicName();
				boolean value = props.getBooleanOption(pluginIdentifier + "/" + "cancelBuildOnInterrupt", false);
				cancelBuildOnInterrupt = new Boolean(value);
			}

			return cancelBuildOnInterrupt.booleanValue();
		}

		/**
		 * Loops until closed, either by close or by stopping the builder itself.
		 */
		public void run()
		{
			while (!m_closed)
			{
				try
				{
					// Polls every 100 ms instead of blocking on the monitor.
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
				}

				// Re-checked after the sleep so a close during the sleep doesn't stop a build that
				// already finished.
				if (!m_closed)
				{
					// Stop the compile when the monitor is cancelled
					if (m_monitor.isCanceled())
					{
						m_builder.stop();

						m_closed = true;
					}
				}

				// This path needs the option to be on, an auto build, and an interrupted
				// incremental builder; a manual build is never stopped here.
				if (getCancelBuildOnInterrupt() == true && m_incrementalProjectBuilder != null
						&& m_closed == false && m_incrementalProjectBuilder.getIsAutoBuild() == true
						&& m_incrementalProjectBuilder.isInterrupted() == true)
				{
					// This will effectively cancel the build process.
					DebugInfoPrinter.getInstance().log(
							"Cancelling build: "
									+ m_incrementalProjectBuilder.getProject().getName());

					// Stopping the builder makes the build hook return, and the interrupted flag
					// set next is what build() later reads to schedule a rebuild.
					m_builder.stop();

					// Set the value to true to indicate that build was
					// indeed interrupted.
					m_incrementalProjectBuilder.setBuildInterrupted(true);

					// Set after the flag so the loop ends and no second stop is issued.
					m_closed = true;
				}
			}
		}
	}

	/**
	 * Writes the builder's incremental state to the project's cache file. A null cache path writes
	 * nothing, and write errors reach the caller.
	 */
	public void saveState() throws IOException
	{
		// Get the FS path for the cache file
		IPath cacheFileFSPath = BuilderManager.getCacheFilePath(m_asProject, m_targetFile);
		if (cacheFileFSPath != null)
		{
			// Delete the cache file if it already exists
			File existingCacheFile = new File(cacheFileFSPath.toOSString());
			// Deletes first so a stale file isn't left behind; the delete result is ignored.
			existingCacheFile.delete();

			// Write out the cache file
			OutputStream outputStream = null;
			try
			{
				outputStream = new BufferedOutputStream(new FileOutputStream(
						cacheFileFSPath.toOSString()));
				// The stream is closed in finally even if save throws.
				getBuilder().save(outputStream);
				DebugInfoPrinter.getInstance().log("    Saved cache file " + cacheFileFSPath.lastSegment());
			}
			finally
			{
				if (outputStream != null)
					outputStream.close();
			}
		}
	}

	/**
	 * Restores the builder's state from the cache file. A missing file leaves the builder as it
	 * is, and a read error makes it clean.
	 */
	public void loadState()
	{
		// Get the FS path for the cache file
		IPath cacheFileFSPath = BuilderManager.getCacheFilePath(m_asProject,
				m_targetFile);
		if (cacheFileFSPath != null)
		{
			InputStream inputStream = null;
			try
			{
				inputStream = new BufferedInputStream(new FileInputStream(
						cacheFileFSPath.toOSString()));
				getBuilder().load(inputStream);
				DebugInfoPrinter.getInstance().log("    Loaded cache file " + cacheFileFSPath.lastSegment());
			}
			catch (FileNotFoundException e)
			{
				// No cache file to load
			}
			catch (IOException e)
			{
				// Cleaning drops any partly loaded state so the next build starts without it.
				getBuilder().clean();
			}
			finally
			{
				if (inputStream != null)
				{
					try
					{
						inputStream.close();
					}
					catch (IOException e)
					{
						// A close failure is only logged, because the load result is already
						// decided.
						GlobalLog.log(null, e);
					}
				}
			}
		}
	}

	/**
	 * Reads the version from the current builder's report.
	 */
	public String getCompilerVersion()
	{
		return getBuilder().getReport().getCompilerVersion();
	}

	/**
	 * Delegates validation, passing whether the arguments belong to a library project.
	 */
	public String validateCompilerArguments( String text, boolean isLibrary )
	{
		return CompilerArgumentValidator.validateCompilerArguments(text, isLibrary);
	}
	
	/**
	 * Copies until end of stream through an 8192-byte buffer and flushes; neither stream is
	 * closed.
	 */
	public static void streamOutput( InputStream in, OutputStream out )
			throws IOException
	{
		int len = 8192;
		byte[] bytes = new byte[len];
		// The loop ends only when read returns -1; zero-byte reads write nothing and continue.
		while ((len = in.read(bytes, 0, len)) != -1)
			out.write(bytes, 0, len);
		out.flush();
	}
}
