/*
 * Applies a project's runtime shared library (RSL), target player and digest settings to a
 * compiler BuilderConfiguration, installs a path resolver with a project and workspace fallback on
 * a Builder, and gives application builders a shared SWC cache. The three public static methods
 * are independent, and a caller uses whichever it needs. In applyMoxieSettings, an SDK-specific
 * adaptor supplies one RSLSettings per library. The first library replaces the configuration's RSL
 * path with set calls and later ones append with add calls, while worker builds link the same
 * libraries as ordinary libraries instead of RSLs.
 */
package com.adobe.flexbuilder.multisdk.compiler.internal;

import org.apache.flex.compiler.config.RSLSettings;
import com.adobe.flexbuilder.codemodel.internal.rsls.FlashBuilderRSLAdaptorFactory;
import com.adobe.flexbuilder.codemodel.internal.rsls.IFlashBuilderRSLAdaptor;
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

public class MoxieConfiguration {
	
	public static void applyMoxieSettings(IActionScriptProject asProject, IActionScriptProjectSettings projectSettings, BuilderConfiguration configuration, boolean setTargetPlayer, boolean usePrebuiltRSLs, boolean usePropertyFileRSLSettings, boolean releaseBuild, Set <String> compiledSWCs, IFlexSDK flexSDK, boolean isWorker) {
		// Debug RSL SWFs count only outside release builds, and when they do, digest verification
		// is switched off at the end whatever the project setting says.
		boolean useDebugRSLSwfs = projectSettings.isUseDebugRSLSwfs() && !releaseBuild;
		
		// There are three cases: prebuilt RSLs without property-file settings go through the
		// adaptor, no RSLs clears the RSL path, and when property-file settings are used the RSL
		// configuration is not touched.
		if (usePrebuiltRSLs && !usePropertyFileRSLSettings) {
			// The adaptor can be null for an SDK, in which case nothing is added and the reset
			// further down clears the RSL path.
			IFlashBuilderRSLAdaptor rslAdaptor = FlashBuilderRSLAdaptorFactory.getFlashBuilderRSLAdaptor(flexSDK);
			
			boolean firstForceLoadRSL=false;
			boolean appDomainEnabled = false;
			
			List <RSLSettings> externalSWCs = null;

			// This turns true once the first library has been handled, so that only the first one
			// uses the replacing set calls and every later one uses add calls.
			boolean firstNormalRSL=false;
			
			// Worker builds gather library files here instead of registering RSLs, and they are
			// added to the plain library path after the loop.
			ArrayList <File> allWorkerRSLs = new ArrayList<File>();
			
			if (rslAdaptor != null) {
				List <RSLSettings> settings = rslAdaptor.getProjectRSLCompilerInfo(asProject, projectSettings, releaseBuild, compiledSWCs);
				externalSWCs = rslAdaptor.getExcludedRSLCompilerInfo();
				firstForceLoadRSL = false;
				appDomainEnabled = rslAdaptor.isApplicationDomainTargetEnabled();
				boolean forceRSLLoadEnabled = rslAdaptor.isForceLoadEnabled();
				
				for (RSLSettings setting : settings) {
					List<RSLSettings.RSLAndPolicyFileURLPair> rslURLs = setting.getRSLURLs();
					// These are parallel arrays in getRSLURLs order, so index i holds the RSL URL
					// and the policy URL of the same pair; for example, two pairs give two-element
					// arrays in both.
					String[] rslURLsArray = new String[rslURLs.size()];
					String[] rslPolicyFileURLsArray = new String[rslURLs.size()];
					
					int i=0;
					for (RSLSettings.RSLAndPolicyFileURLPair rslAndPolicy : rslURLs) {
						rslURLsArray[i] = rslAndPolicy.getRSLURL();
						rslPolicyFileURLsArray[i] = rslAndPolicy.getPolicyFileURL();
						i++;
					}
					
					// With settings [A, B], A goes in through setRuntimeSharedLibraryPath, which
					// drops any earlier RSL path, and B is appended through
					// addRuntimeSharedLibraryPath.
					if (!firstNormalRSL) {
						if (isWorker) {
							allWorkerRSLs.add(new File(setting.getLibraryFile().getPath()));
						} else {
							configuration.setRuntimeSharedLibraryPath(setting.getLibraryFile().getPath(), rslURLsArray, rslPolicyFileURLsArray);
							if (appDomainEnabled) {
								configuration.setApplicationDomainForRuntimeSharedLibraryPath(setting.getLibraryFile(), setting.getApplicationDomain().getApplicationDomainValue());
							}
						}
						firstNormalRSL=true;
					} else {
						if (isWorker) {
							allWorkerRSLs.add(new File(setting.getLibraryFile().getPath()));
						} else {
							configuration.addRuntimeSharedLibraryPath(setting.getLibraryFile().getPath(), rslURLsArray, rslPolicyFileURLsArray);
							if (appDomainEnabled) {
								configuration.addApplicationDomainForRuntimeSharedLibraryPath(setting.getLibraryFile(), setting.getApplicationDomain().getApplicationDomainValue());
							}
						}
						
					}
					
					// Force-loaded libraries follow the same first-set-then-add pattern and are
					// ignored for workers.
					if (!isWorker && setting.isForceLoad() && !firstForceLoadRSL) {
						configuration.setForceRuntimeSharedLibraryPaths(new File [] {setting.getLibraryFile()});
						firstForceLoadRSL=true;
					} else if (!isWorker && setting.isForceLoad()) {
						configuration.addForceRuntimeSharedLibraryPaths(new File [] {setting.getLibraryFile()});
					}
				}
				
				// When force-loading is enabled but no library was flagged, an empty array is set
				// so that the force list is cleared.
				if (!isWorker && forceRSLLoadEnabled && !firstForceLoadRSL) {
					// Boo! We really need an API for forcing no RSLs.
					configuration.setForceRuntimeSharedLibraryPaths(new File[0]);
				}
				
				// Workers get their RSL libraries compiled in through the library path, and then
				// the RSL path is cleared.
				if (isWorker) {
					configuration.addLibraryPath(allWorkerRSLs.toArray(new File[0]));
					configuration.setRuntimeSharedLibraryPath("", new String [] {}, new String[] {});
				}
			}
			
			// This also runs when the adaptor is null or returned no settings, leaving an empty
			// RSL path and, if application domains are enabled, a null domain setting.
			if (firstNormalRSL == false) {
				// reset RSLs
				configuration.setRuntimeSharedLibraryPath("", new String[0], new String[0]);
				if (appDomainEnabled) {
					configuration.setApplicationDomainForRuntimeSharedLibraryPath(null, null);
				}
			}
			
			// Excluded libraries go on the external library path, so their classes are compiled
			// against but not linked into the output.
			if (!isWorker && externalSWCs != null) {
				// external libraries
				List <File> libraryFiles = new ArrayList <File>(externalSWCs.size());
				
				for (RSLSettings externalSWC : externalSWCs) {
					libraryFiles.add(externalSWC.getLibraryFile());
				}

				configuration.addExternalLibraryPath(libraryFiles.toArray(new File [0]));
			}
			
		} else if (!usePropertyFileRSLSettings) {
			// not using RSLs and not using the config file RSL settings
			configuration.setRuntimeSharedLibraryPath("", new String[0], new String[0]);
		}
		
		if (setTargetPlayer) {
			FlashPlayerVersion targetPlayerVersion = projectSettings.getTargetPlayerVersion();
			configuration.setTargetPlayer(targetPlayerVersion.getMajor(), targetPlayerVersion.getMinor(), targetPlayerVersion.getRevision());
		}
		
		configuration.enableDigestVerification(projectSettings.isVerifyDigests() && !useDebugRSLSwfs);
		// Shadowed device font warnings are always switched off.
		configuration.showShadowedDeviceFontWarnings(false);
	}
	
	public static void applyPathResolver(Builder builder, IActionScriptProject asProject) {
		builder.setPathResolver(new AsProjectPathResolver(asProject));
	}
	
	/**
	 * The resolver first asks ProjectSourcePathResolver, and only when that returns null does it
	 * try a lookup relative to the project or the workspace.
	 */
	private static class AsProjectPathResolver extends ProjectSourcePathResolver implements PathResolver {

		public AsProjectPathResolver(IActionScriptProject project) {
			super(project);
		}
		
		@Override
		public File resolve(String str) {
			File retval = super.resolve(str);
			if(retval == null) {
				// fall back to a project-relative or workspace-relative lookup
				IPath path;
				// A leading "//" or "\\" is given a null device so that the string is taken as a
				// path with no device prefix.
				if (str.startsWith("//") || str.startsWith("\\\\")) {
					path = new Path(null, str);
				} else {
					path = new Path(str);
				}
				// Only relative paths, or absolute paths with no device, are tried. For example,
				// "src/a.as" is looked up in the project, "/Other/libs/b.swc" is looked up from
				// the workspace root, and "C:/x" stays null.
				if (!path.isAbsolute() || path.getDevice() == null) {
					IResource resource = null;
					if(!path.isAbsolute()) {
						resource = project.getProject().findMember(path);	
					} else {
						resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
					}
					if (resource != null && resource.exists()) {
						retval = resource.getLocation().toFile();
					}
				}
			}
			return retval;
		}
	}
	
	/**
	 * Builders that are not an Application are left unchanged. A null broker sets a null SWC
	 * cache, and otherwise the broker lazily gets a LibraryCache that later calls with the same
	 * broker reuse.
	 */
	public static void applyLibraryCache(Builder builder, CacheProxy cacheBroker) {
		if (builder instanceof Application == false) {
			return;
		}
		
		Application app = (Application)builder;
		LibraryCache cache = null;
		
		if (cacheBroker != null) {
			if (cacheBroker.getLibraryCache() == null) {
				cacheBroker.setLibraryCache(new LibraryCache());
			}
			
			cache = (LibraryCache)cacheBroker.getLibraryCache();
		}
		app.setSwcCache(cache);
	}
	
}
