package com.adobe.flexbuilder.project.actionscript;

import com.adobe.flexbuilder.project.IActionScriptWorker;

import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.Module;
import com.adobe.flexbuilder.project.themes.IFlexTheme;
import com.adobe.flexbuilder.util.FlashPlayerVersion;

import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Used to modify immutable settings.
 * 
 */
public interface IMutableActionScriptProjectSettings extends IActionScriptProjectSettings {
	/**
	 * Each setter changes only this clone. Changes take effect when it is passed to
	 * IActionScriptProject.setProjectDescription.
	 */
	void setAdditionalCompilerArgs( String value );
	/**
	 * Paths are relative to the source path, matching getApplicationPaths.
	 */
	void setApplicationPaths( IPath[] value );
	void setModules( Module[] modules );
	/**
	 * Entries are relative to the project, matching getSourcePath.
	 */
	void setSourcePath( IClassPathEntry[] value );
	void setCopyDependentFiles( boolean value );
	void setUseFTEInMXComponents( boolean value );
	
	void setGenerateAccessibleSWF( boolean value );
	
	/**
	 * Enable or disable strict compilation.
	 * @param value true to enable, false to disable
	 * @see com.adobe.ide.as.mxmlparser.core.ICompilerConstants#STRICT_COMPILE
	 */
	void setStrictCompile( boolean value );
	
	/**
	 * Show warnings?
	 * @param value true to enable, false to disable
	 * @see com.adobe.ide.as.mxmlparser.core.ICompilerConstants#SHOW_WARNINGS
	 */
	void setShowWarnings( boolean value );

	/**
	 * Whether or not to include Netmon SWC
	 * @param value
	 * @see com.adobe.ide.as.mxmlparser.core.ICompilerConstants#INCLUDE_NETMON_SWC 
	 */
	void setIncludeNetmonSwc( boolean value );

	/**
	 * These setters match the isVerifyDigests and isRemoveUnusedRSL getters.
	 */
	void setVerifyDigests( boolean value );
	void setRemoveUnusedRSL( boolean value );
	/**
	 * Stores only the explicit library path. Framework libraries are added when the compiler
	 * library path is computed.
	 */
	void setLibraryPath( IClassPathEntry[] value );
	void setMainApplicationPath( IPath value );
	/**
	 * Sets the project output folder. The overload below sets it for one named build target.
	 */
	void setOutputFolder( IPath value );
	
	/**
	 * Sets the output folder for a single named build target.
	 */
	void setOutputFolder(IPath outputFolderPath, String target);
	
	/**
	 * Keys are destination stylesheet paths and values are source files in the project, as in
	 * getBuildCSSFiles.
	 */
	void setBuildCSSFiles(Map<IPath, IPath> cssFiles);

	/**
	 * Base URL used when launching the application.
	 */
	void setRootURL( String value );	
	/**
	 * Setting the main source folder and the source folder independently can leave them out of
	 * step. Keep them consistent.
	 */
	void setMainSourceFolder( IPath path );
	void setSourceFolder( IPath folder );
	/**
	 * Entries that attach sources to libraries.
	 */
	void setSourceAttachmentPaths( IClassPathEntry[] value );
	
	/**
	 * Validates the settings, strict or non-strict.
	 * @param strict Whether appslash, jar (or rb.jar), and RSL paths are allowed.
	 * @return {@link org.eclipse.core.runtime.IStatus#OK} if valid
	 */
	IStatus validate( boolean strict );
	
	/**
	 * Set the target player version for the project
	 * @param targetPlayer
	 */
	void setTargetPlayerVersion(FlashPlayerVersion targetPlayer);
	
	/**
	 * Set whether to generate the HTML wrappers
	 * @param bEnable
	 */
	void setGenerateHTMLWrappers(boolean bEnable);
	
	/**
	 * Set whether to enable version check for the Flash Player 
	 * @param bEnable
	 */
	void setHTMLPlayerVersionCheck(boolean bEnable);
	
	
	/**
	 * Set whether the HTML template configures Express Install
	 * @param bEnable
	 */
	void setHTMLExpressInstall(boolean bEnable);
	
	/**
	 * Set whether the HTML template enables Flex history management
	 * @param bEnable
	 */
	void setEnableHistoryManagement(boolean bEnable);

	/**
	 * Sets the Flex SDK name.
	 * @param sdkName
	 */
	void setFlexSDKName(String sdkName);

	/**
	 * While a theme is set, the SDK cannot be changed in the UI.
	 */
	public void setFlexTheme(IFlexTheme flexTheme);

	/**
	 * Selects an AIR-compatible manifest.
	 */
	void setUseAIRConfig(boolean bEnable);
	
	/**
	 * Sets the link type. One of {@link IClassPathEntry#RSL_MERGED},
	 * {@link IClassPathEntry#RSL} or {@link IClassPathEntry#RSL_DEFAULT} depending on SDK.
	 * @param linkType
	 */
	void setDefaultLinkType( int linkType );

	/**
	 * Exclusions are stored per source path and read back by getAirExcludePaths(source).
	 */
	void setAirExcludePaths(IPath path, IPath[] exclude);
	
	/**
	 * Controls whether Flash Catalyst compatibility validation happens when publishing.
	 * @param publishCompatibility
	 */
	void setValidateFlashCatalystCompatibility( boolean publishCompatibility );
	
	/**
	 * Sets the output folder on disk to where debug links to source view information.
	 * @param destination
	 */
	void setPublishSourceSettings( PublishSourceSettings destination );
	
	/**
	 * These setters match the RSL getters above.
	 */
	void setUseDebugRSLSwfs(boolean bEnable);
	
	void setAutoRSLOrdering(boolean bEnable);
	
	void setFlex3CompatibilityMode( boolean compatibilityMode );
	
	/**
	 * Brings the stored settings format to the current version.
	 */
	void upgradeProjectSettingsVersion();

	/**
	 * Turns analytics on. disableAnalytics turns it off, and isAnalyticsEnabled reads the current
	 * state.
	 */
	void enableAnalytics();
	void disableAnalytics();

	/**
	 * Stores settings under the given target name.
	 */
	void setBuildTargetSettings(String buildTargetName, IMutableActionScriptBuildTargetSettings settings );
	
	/**
	 * Retrieve the target corresponding to the provided name.  Changes to the
	 * returned IMutableActionScriptBuildTargetSettings will not
	 * be reflected in the parent IMutableActionScriptProjectSettings.
	 * @param buildTargetName of the target to be fetched
	 * @return 
	 */
	public IMutableActionScriptBuildTargetSettings getBuildTargetSettingsClone(String buildTargetName);
	
	/**
	 * Retrieve the target corresponding to the provided name.  It is removed
	 * from the parent IMutableActionScriptProjectSettings once returned.
	 * @param buildTargetName of the target to be fetched
	 * @return
	 */
	public IMutableActionScriptBuildTargetSettings removeBuildTarget(String buildTargetName);

	/**
	 * Sets the settings of the named build target of the platform.
	 */
	public void setBuildTargetSettings(String platformId, String buildTargetName, IMutableActionScriptBuildTargetSettings settings);

	/**
	 * @return a clone of the named build target of the platform, or null
	 */
	public IMutableActionScriptBuildTargetSettings getBuildTargetSettingsClone(String platformId, String buildTargetName);

	/**
	 * Removes the named build target of the platform.
	 * @return the removed build target settings, or null
	 */
	public IMutableActionScriptBuildTargetSettings removeBuildTarget(String platformId, String buildTargetName);

	/**
	 * Removes all build targets of the platform.
	 */
	public void removeAllBuildTargets(String platformId);

	public void setWorkers(IActionScriptWorker[] workers);

	public void setWorkerManagerFilePath(String filePath);
	
	/**
	 * Sentinel player version of 0.0.0, meaning "use the SDK minimum". Compare by equality, not as
	 * a real version.
	 */
	public static final FlashPlayerVersion USE_MINIMUM_PLAYER_FOR_SDK = new FlashPlayerVersion("0.0.0"); //$NON-NLS-1$
	public void enableAdvancedTeletemetry(boolean advancedTelemetryNeeded);

	public void setAdvancedTelemetryPassword(String password);

	public void setUseFlashSDK(boolean flashSDK);

	/**
	 * Clears the cached compiler library path and the computed dependency order.
	 */
	public void invalidateLibraryPathCaches();
}
