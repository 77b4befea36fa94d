package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.IActionScriptWorker;

import com.adobe.flexbuilder.project.ApplicationDomainCollection;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.FlashPlayerVersion;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

/**
 * Used to return immutable settings.
 * 
 */
public interface IActionScriptProjectSettings {

	/**
	 * Additional compiler arguments to be passed to the command line compiler.
	 * @return compiler arguments
	 */
	String getAdditionalCompilerArgs();

	/**
	 * Application files, each relative to the source path, as with getMainApplicationPath.
	 */
	IPath[] getApplicationPaths();

	/**
	 * Modules compiled along with the applications.
	 */
	Module[] getModules();
	
	/**
	 * Source paths for compiling the application.
	 * @return Source folders in the project relative to the project
	 */
	IClassPathEntry[] getSourcePath();

	/**
	 * Returns the real library path that we should use for the our compilers. Flex has a different semantic,
	 * where we always implicitly include the Flex framework libraries. {@link #computeCompilerLibraryPath()} takes care of this.
	 */
	IClassPathEntry[] getLibraryPath();
	
	/**
	 * Convenience method. Intended for the UI.
	 * @see #getLibraryPath()
	 * @see #computeCompilerLibraryPath()
	 */
	public IClassPathEntry[] getDefaultLibraryPath();
	
	/**
	 * Path to the Flex compiler configuration file.
	 */
	String getFlexConfigPath();
	
	/**
	 * This is just a wrapper for {@link #getLibraryPath()}
	 * @see #getLibraryPath()
	 * @return
	 */
	IClassPathEntry[] computeCompilerLibraryPath();
	
	/**
	 * Library path used for tooling such as code model, as distinct from
	 * computeCompilerLibraryPath.
	 */
	IClassPathEntry[] computeToolingLibraryPath();
		
	/**
	 * Drops any cached derived values so they are recomputed from the current settings.
	 */
	void invalidateCaches();

	/**
	 * @return the ActionScript workers of the project (never null)
	 */
	public IActionScriptWorker[] getWorkers();

	/**
	 * @return the path of the class that manages the project's workers, or null
	 */
	public String getWorkerManagerFilePath();
	
	/**
	 * Returns one of {@link IClassPathEntry#RSL_DEFAULT} or {@link IClassPathEntry#RSL_MERGED}.
	 * @return Flex RSL link type.
	 */
	int getDefaultLinkType();
	
	/**
	 * If getDefaultLinkType is RSL_DEFAULT, then returns either {@link IClassPathEntry#RSL_MERGED} 
	 * or {@link IClassPathEntry#RSL} depending on the Flex SDK.
	 * @return either getDefaultLinkType or whatever is appropriate by the flex release
	 */
	int getEffectiveDefaultLinkType();

	/**
	 * Main Application
	 * @return Main Application relative to the SourcePath.
	 */
	IPath getMainApplicationPath();
	
	/**
	 * Only relevant if {@link #isLocalOutputFolder()} is {@code true}
	 * @return Folder to write output files to.
	 */
	IPath getOutputFolder();
	
	/**
	 * Either relative to the current workspace or absolute, depending on 
	 * {@link #isLocalOutputFolder()}.
	 * @return
	 */
	IPath getAbsoluteOutputFolder();
	
	/**
	 * Returns unresolved path.
	 * @return
	 */
	IPath getUnresolvedOutputFolderPath();

	/**
	 * @see #getOutputFolder()
	 * @see #isLocalOutputFolder()
	 */
	boolean isLocalOutputFolder();
	
	/**
	 * Base URL for running the app.
	 * @return
	 */
	String getRootURL();
	
	/**
	 * Main source folder.
	 * @return
	 */
	IPath getMainSourceFolder();
		
	/**
	 * 
	 * @return absolute path to the sources.
	 */
	IPath getSourceFolder();
	
	/**
	 * Project name. The lock preferences use the same name as their key.
	 */
	String getProjectName();

	/**
	 * Path to the project folder on disk. 
	 * 
	 * TODO: we should be using IResource#getLocationURI() since we don't want/need to be filesystem specific 
	 * @return
	 */
	IPath getProjectLocation();
	
	/**
	 * Entries that attach sources to libraries, used for navigation.
	 */
	IClassPathEntry[] getSourceAttachmentPaths();
	
	/**
	 * Mapping of destination stylesheets file to source file in project.
	 * @return
	 */
	Map<IPath, IPath> getBuildCSSFiles();
	
	/**
	 * Whether non-source files are copied into the output folder.
	 */
	boolean isCopyDependentFiles();
	
	/**
	 * These flags each switch one compiler option.
	 */
	boolean isUseFTEInMXComponents();
	boolean isGenerateAccessibleSWF();
	
	/**
	 * @return strict compile
	 */
	boolean isStrictCompile();
	
	/**
	 * Show warnings during compilation?
	 * @return
	 */
	boolean isShowWarnings();

	/**
	 * Whether to include netmon.swc in the project.
	 * 
	 */
	boolean isIncludeNetmonSwc();

	/**
	 * Controls RSL digest checking and the removal of unused RSLs when linking.
	 */
	boolean isVerifyDigests();
	boolean isRemoveUnusedRSL();
	/**
	 * Enables compatibility with Flex 3 behaviour. Compare getUseFlex3CompatibilityMode in the
	 * upgrader.
	 */
	boolean isFlex3CompatibilityMode();


	/**
	 * List of project references used in {@link com.adobe.flexbuilder.mxmlparser.core.internal.build.DependencyCollector}.
	 * 
	 * The projects that source code depends on should be added as a project reference so Eclipse understands how to
	 * recompile.
	 * 
	 * Should not include a framework project (if available) since this gets added automatically.
	 * @return
	 */
	public IProject[] computeDynamicReferences();	
		

	/**
	 * Get the target player version for the project
	 * @return the target player version
	 */
	FlashPlayerVersion getTargetPlayerVersion();
	
	/**
	 * When true, the target player follows the SDK minimum instead of getTargetPlayerVersion. See
	 * USE_MINIMUM_PLAYER_FOR_SDK.
	 */
	boolean isUseMinimumPlayerVersionForSDK();

	/**
	 *  Get whether to generate the HTML wrappers
	 * @return
	 */
	boolean isGenerateHTMLWrappers();
	
	
	/**
	 * Get whether version check for the Flash Player is enabled
	 * @return
	 */
	boolean isHTMLPlayerVersionCheck();
	
	
	/**
	 * Get whether the HTML template configures Flash Player Express Install
	 * @return
	 */
	boolean isHTMLExpressInstall();
	
	/**
	 * Get whether the HTML template enables Flex history management
	 * @return
	 */
	boolean isEnableHistoryManagement();
	
	/**
	 * Context root during project launch
	 * @return server context root
	 */
	String getServerContextRoot();

	/**
	 * This is not necessarily unique in the workspace and 
	 * is used for displaying in the UI
	 * @return SDK Name or null
	 */
	String getFlexSDKName();

	/**
	 * The resolved SDK. The name alone is not unique in the workspace.
	 */
	IFlexSDK getFlexSDK();

	/**
	 * If theme is set, then SDK cannot be changed on the UI.
	 * @return the theme.
	 */
	public IFlexTheme getFlexTheme();

	/**
	 * Whether to generate air compatible manifest
	 * @return
	 */
	boolean useAIRConfig();

	/**
	 * Whether the SDK configuration may be changed.
	 * @return
	 */
	boolean canChangeSDKConfig();

	/**
	 * Project identifier, intended to be unique, unlike the project name.
	 */
	String getProjectUUID();
	
	/**
	 * Returns handle to the Temporary Actionscript properties file, after resource merger if that applies
	 * @return
	 */
	File getTemporaryActionScriptPropertiesFile();
	
	/**
	 * TODO: Move to a AIR mixin interface.
	 * Returns directories to be excluded during AIR packaging
	 * @return
	 */
	IPath[] getAirExcludePaths(IPath source);
	
	/**
	 * Settings for publishing the source view.
	 * @return
	 */
	public PublishSourceSettings getPublishSourceSettings();

	/**
	 * These flags control RSL linking and analytics.
	 */
	public boolean isUseDebugRSLSwfs();
	
	public boolean isAutoRSLOrdering();
	
	public boolean isAnalyticsEnabled();
	
	/**
	 * Names accepted by getBuildTargetSettings.
	 */
	public String[] getBuildTargets();

	/**
	 * Settings for one named target, as returned for each entry of getBuildTargets.
	 */
	public IActionScriptBuildTargetSettings getBuildTargetSettings(String target);

	/**
	 * Settings of the named build target of the platform (null or "any" names the platform's
	 * first build target).
	 */
	public IActionScriptBuildTargetSettings getBuildTargetSettings(String platformId, String buildTargetName);

	/**
	 * All build targets of the platform.
	 */
	public IActionScriptBuildTargetSettings[] getAllBuildTargetSettings(String platformId);

	/**
	 * The build target currently chosen for the platform (its first one when none is marked).
	 */
	public IActionScriptBuildTargetSettings getCurrentBuildTargetSettings(String platformId);
	
	/**
	 * This flag sets user/built flag in proj settings.
	 */
	public boolean isValidateFlashCatalystCompatibility();

	/**
	 * Retrieves force RSL location
	 */
	public File[] getForceRSLs();
	
	/**
	 * Application domain settings used when loading RSLs.
	 */
	public ApplicationDomainCollection getApplicationDomains();

	/**
	 * @return whether advanced telemetry is written into the application
	 */
	public boolean isAdvancedTeletemetryEnabled();

	/**
	 * @return the password that protects advanced telemetry, or null
	 */
	public String getAdvancedTelemetryPassword();

	/**
	 * @return whether the project builds with the ActionScript-only SDK
	 */
	public boolean getUseFlashSDK();

	/**
	 * @return whether the project builds without the legacy compiler
	 */
	public boolean isLegacyCompilerDisabled();
}
