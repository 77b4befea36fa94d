/*
 * Copies an ActionScript project's RSL, target player and digest settings into a compiler
 * BuilderConfiguration, and attaches a workspace-aware path resolver and a SWC cache to a Builder.
 * applyMoxieSettings gets an SDK-specific adaptor from the factory, asks it for the project's RSL
 * entries, and writes them into the configuration. The first entry replaces the existing list and
 * later entries are appended. SWCs the adaptor reports as excluded go to the external library
 * path. The three apply methods share no state and can be called in any order.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import com.adobe.flexbuilder.multisdk.compiler.rsls.FlashBuilderRSLAdaptorFactory;
import com.adobe.flexbuilder.multisdk.compiler.rsls.IFlashBuilderRSLAdaptor;
import com.adobe.flexbuilder.multisdk.compiler.rsls.RSLCompilerInfo;
import com.adobe.flexbuilder.project.ProjectSourcePathResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.CacheProxy;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.FlashPlayerVersion;

import flex2.tools.flexbuilder.BuilderConfiguration;
import flex2.tools.oem.Application;
import flex2.tools.oem.Builder;
import flex2.tools.oem.LibraryCache;
import flex2.tools.oem.PathResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Apply settings to the BuilderConfiguration.
 */
public class MoxieConfiguration {

	public static void applyMoxieSettings(IActionScriptProjectSettings projectSettings, 
			BuilderConfiguration config,
			boolean setTargetPlayer,
			boolean useRSLs,
			boolean useConfigFileRSLSettings,
			boolean releaseBuild,
			Set<String> swcsUsed,
			IFlexSDK flexSDK) {
		
		// Do not use debug RSL .swf's in a release build.
		boolean useLocalDebugRSLSwfs = (projectSettings.isUseDebugRSLSwfs() &&
									    !releaseBuild);

		// RSLs are computed here only when they are enabled and the config file's own RSL settings
		// are not kept; when the config file is used, no RSL path is touched at all.
		if (useRSLs && !useConfigFileRSLSettings) {			
			// The factory returns null for a null SDK; the loop is then skipped and the RSL path
			// is cleared further down.
			IFlashBuilderRSLAdaptor builderRSLAdaptor =
				FlashBuilderRSLAdaptorFactory.getFlashBuilderRSLAdaptor(
					flexSDK);
					
			List<RSLCompilerInfo> excludedRSLs = null;
			boolean isFirstRSLSet = false;
			boolean isApplicationDomainTargetEnabled = false;
			if (builderRSLAdaptor != null) {
				
				boolean isForceLoadEnabled = false;
				List<RSLCompilerInfo> rslCompilerList = 
					builderRSLAdaptor.getProjectRSLCompilerInfo(
						projectSettings, releaseBuild, swcsUsed);
				excludedRSLs = builderRSLAdaptor.getExcludedRSLCompilerInfo();
				boolean isFirstForceLoadRSL = false;

				isApplicationDomainTargetEnabled =
					builderRSLAdaptor.isApplicationDomainTargetEnabled();
				isForceLoadEnabled = builderRSLAdaptor.isForceLoadEnabled();

				for (RSLCompilerInfo rslCompilerInfo : rslCompilerList) {
					
					// The first entry uses set calls so it replaces whatever list the
					// configuration already held, and each later entry is appended; with entries A
					// and B, A replaces the list and B follows it.
					if (!isFirstRSLSet) {						
						config.setRuntimeSharedLibraryPath( // could set in the config file.
							rslCompilerInfo.swc,
							rslCompilerInfo.rslUrls,
							rslCompilerInfo.policyFileUrls);
						if (isApplicationDomainTargetEnabled) {
							config.setApplicationDomainForRuntimeSharedLibraryPath(
							new File(rslCompilerInfo.swc), rslCompilerInfo.domain);
						}
						isFirstRSLSet = true; 
					} else {
						config.addRuntimeSharedLibraryPath( // could set in the config file.
							rslCompilerInfo.swc,
							rslCompilerInfo.rslUrls,
							rslCompilerInfo.policyFileUrls);
						if (isApplicationDomainTargetEnabled) {
							config.addApplicationDomainForRuntimeSharedLibraryPath(
								new File(rslCompilerInfo.swc), rslCompilerInfo.domain);
						}
					}

					// Force-load uses the same replace-then-append pattern with its own flag,
					// because only entries with shouldForceLoad take part.
					if (isForceLoadEnabled && rslCompilerInfo.shouldForceLoad) {
						if (!isFirstForceLoadRSL) {
							config.setForceRuntimeSharedLibraryPaths(
								new File[] { new File(rslCompilerInfo.swc) });
							isFirstForceLoadRSL = true; 
						} else {
							config.addForceRuntimeSharedLibraryPaths(
								new File[] { new File(rslCompilerInfo.swc) } );
						}
					}
				}	

				// If force load is supported but no entry asked for it, an empty array replaces
				// any inherited force-load list.
				if (isForceLoadEnabled && !isFirstForceLoadRSL) {
					config.setForceRuntimeSharedLibraryPaths(new File[0]);
				}
			}

			// No entries written (null adaptor or empty list) resets the RSL path to an empty swc
			// with no URLs.
			if (!isFirstRSLSet) 
				config.setRuntimeSharedLibraryPath("", 
						new String[0],
						new String[0]);

			// With application domain targeting enabled, also clear the
			// application domain setting when there are no RSLs.
			if (!isFirstRSLSet && isApplicationDomainTargetEnabled) {
				config.setApplicationDomainForRuntimeSharedLibraryPath(null, null);
			}			

			// Only an adaptor that filtered by swcsUsed reports exclusions; their SWC files are
			// added to the external library path.
			if (excludedRSLs != null) {
				List<File> excludedSWCs = new ArrayList<File>(excludedRSLs.size());

				for (RSLCompilerInfo excludeRSL : excludedRSLs) 
				{
					excludedSWCs.add(new File(excludeRSL.swc));
				}

				config.addExternalLibraryPath(excludedSWCs.toArray(new File[0]));
			}
		} else if (!useConfigFileRSLSettings)	{
			// Clear the RSL file list in the config file.
			config.setRuntimeSharedLibraryPath("", 
				new String[0], 
				new String[0]);
		}

		if (setTargetPlayer) {
			FlashPlayerVersion pv = projectSettings.getTargetPlayerVersion();
			config.setTargetPlayer(pv.getMajor(), pv.getMinor(), pv.getRevision());
		}

		// Digest checks are turned off whenever local debug RSL swfs are in use, even if the
		// project asks for verification.
		config.enableDigestVerification(
			projectSettings.isVerifyDigests() && !useLocalDebugRSLSwfs);

		// Turn off the shadowed device font warnings.
		config.showShadowedDeviceFontWarnings(false);
	} 

	/**
	 * Apply the given path resolver
	 * @param builder The builder
	 */
	public static void applyPathResolver(Builder builder,IActionScriptProject asProject) 
	{
		builder.setPathResolver(new AsProjectPathResolver(asProject));
	}

	/**
	 * Path resolver for resolving library paths in the project's workspace
	 */
	private static class AsProjectPathResolver extends ProjectSourcePathResolver implements PathResolver
	{	
		public AsProjectPathResolver(IActionScriptProject project)
		{
			super(project);
		}

		/**
		 * Tries the parent source path resolver first; only when it returns null is the path
		 * looked up in the project or the workspace, and null is returned if nothing matches.
		 */
		public File resolve(String path) 
		{
			File f = super.resolve(path);
			if (f == null)
			{
				// Now check for absolute or project relative paths.
				// But don't assume project relative if 
				    // it's an UNC or an Absolute path.
				IPath thePath;
				// Two leading slashes or backslashes mark a UNC path, which is built with a null
				// device so it is not taken as project relative.
				if (path.startsWith("//") || path.startsWith("\\\\")){
						       thePath = new Path(null,path);
				}else{
					   thePath = new Path(path);
				}
				
				if (!thePath.isAbsolute())
			    {
					IResource res = project.getProject().findMember(thePath);
					if (res != null && res.exists())
					{
						f = res.getLocation().toFile();																
					}
				}
				else if (thePath.getDevice() == null) 
				{
						// An absolute path with no device, such as /OtherProject/libs/a.swc, is
						// looked up from the workspace root; paths with a device are left
						// unresolved.
						IResource res = ResourcesPlugin.getWorkspace().getRoot().findMember(thePath);   
						if (res != null && res.exists()) {                                                   
						   f = res.getLocation().toFile();                                                                         
						}                                                   
				}				
			}	        
			return f;
		}

	}

	/**
	 * Applies the cache proxy to the given builder
	 * @param builder The builder
	 * @param cacheProxy The cache Proxy 
	 */
	public static void applyLibraryCache(Builder builder, CacheProxy cacheProxy)
	{
		// Only Application builders accept a SWC cache; other builders are returned from
		// unchanged.
		if (!(builder instanceof Application)) {
			return;
		}
		
		Application theBuilder = (Application)builder; 
		LibraryCache libraryCache = null;
		// The cache is created once and stored in the proxy so later builds that share the proxy
		// reuse it; a null proxy leads to null being passed to setSwcCache.
		if (cacheProxy != null) {			
			if (cacheProxy.getLibraryCache() == null) {
				cacheProxy.setLibraryCache( new LibraryCache() );
			}
			libraryCache = (LibraryCache)cacheProxy.getLibraryCache();				
		}
		
		theBuilder.setSwcCache(libraryCache);
	}
}
