package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.internal.FlexIncrementalBuilder;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Acts as a struct for Builder construction.
 */
public class BuilderSetupConfig implements IBuilderSetupConfig
{
	/**
	 * Plain holder for builder inputs. Any field may be null, depending on which constructor was
	 * used, and the setters can fill fields in afterwards.
	 */
	protected IActionScriptProject fActionScriptProject;
	protected IFlexSDK fSDK;
	protected IFile fTargetFile;
	protected FlexIncrementalBuilder fIncrementalBuilder;
	protected CacheProxy fCacheProxy;
	protected String fLocale;
	protected boolean fReleaseBuild;
	protected Set<String> fSwcsUsed;
	/**
	 * Every constructor starts this as false. Only setReleaseLibraryBuild turns it on.
	 */
	protected boolean fReleaseLibraryBuild;
	
	/**
	 * Shared by all constructors, so every field is assigned. Parameters that are not supplied
	 * become null.
	 */
	private void init(IActionScriptProject asProject, IFlexSDK sdk, IFile targetFile, FlexIncrementalBuilder incrBuilder, CacheProxy cacheProxy,
			String locale, boolean releaseBuild, Set<String> swcsUsed)
	{
		fActionScriptProject = asProject;
		fSDK = sdk;
		fTargetFile = targetFile;
		fIncrementalBuilder = incrBuilder;
		fCacheProxy = cacheProxy;
		fLocale = locale;
		fReleaseBuild = releaseBuild;
		fSwcsUsed = swcsUsed;
		fReleaseLibraryBuild = false;
	}
	
	/**
	 * Constructor.
	 * @param asProject	Project.
	 * @param sdk Flex SDK used.
	 * @param targetFile Application file.
	 * @param incrBuilder The incremental builder.
	 * @param cacheProxy
	 * @param locale
	 * @param releaseBuild
	 * @param swcsUsed 
	 */
	public BuilderSetupConfig(IActionScriptProject asProject, IFlexSDK sdk, IFile targetFile, FlexIncrementalBuilder incrBuilder, CacheProxy cacheProxy,
                              String locale, boolean releaseBuild, Set<String> swcsUsed)
	{
		// The sets and objects are stored as given, not copied, so later changes by the caller
		// show through.
		init(asProject, sdk, targetFile, incrBuilder, cacheProxy, locale, releaseBuild, swcsUsed);
	}
	
	/**
	 * Constructor without project, SDK, incremental builder and SWCs.
	 * @param targetFile Application file.
	 * @param cacheProxy
	 * @param locale
	 * @param releaseBuild
	 */
	public BuilderSetupConfig(IFile targetFile, CacheProxy cacheProxy, String locale, boolean releaseBuild)
	{
		// The project is null here. BuilderManager.getBuilder uses it as a map key, so
		// setActionScriptProject should be called before that.
		init(null, null, targetFile, null, cacheProxy, locale, releaseBuild, null);
	}
	
	/**
	 * Constructor without project, SDK, incremental builder and SWCs, for a build that writes
	 * the given advanced telemetry password into the SWF.
	 */
	public BuilderSetupConfig(IFile targetFile, CacheProxy cacheProxy, String locale, boolean releaseBuild, String advancedTelemetryPassword)
	{
		this(targetFile, cacheProxy, locale, releaseBuild);
		this.advancedTelemetryPassword = advancedTelemetryPassword;
	}

	/**
	 * Constructor without SDK and SWCs.
	 * @param asProject Project.
	 * @param application Application file.
	 * @param incrementalBuilder The incremental builder.
	 * @param cacheProxy
	 * @param locale
	 * @param releaseBuild
	 */
	public BuilderSetupConfig(IActionScriptProject asProject,
							  IFile application,
							  FlexIncrementalBuilder incrementalBuilder,
							  CacheProxy cacheProxy,
							  String locale, boolean releaseBuild)
	{
		// The SDK and SWC set start null. setFlexSDK and setSwcsUsed can supply them later.
		init(asProject, null, application, incrementalBuilder, cacheProxy, locale, releaseBuild, null);
	}

	/**
	 * @return The AS project.
	 */
	public IActionScriptProject getActionScriptProject()
	{
		return fActionScriptProject;
	}
	
	/**
	 * @return The Flex SDK.
	 */
	public IFlexSDK getFlexSDK()
	{
		return fSDK;
	}

	/**
	 * @return The target (application) file. 
	 * @see IBuilderSetupConfig#getTargetFile()
	 */
	public IFile getTargetFile()
	{
		return fTargetFile;
	}
	
	/**
	 * @return The incremental builder.
	 */
	public FlexIncrementalBuilder getIncrementalBuilder()
	{
		return fIncrementalBuilder;
	}

	/**
	 * @return The cache proxy used by the builder.
	 */
	public CacheProxy getCacheProxy()
	{
		return fCacheProxy;
	}

	/**
	 * Gets the locale of this build config.
	 * 
	 * @return Locale or null.
	 */
	public String getLocale()
	{
		return fLocale;
	}

	/**
	 * @return True if release build.
	 */
	public boolean isReleaseBuild()
	{
		return fReleaseBuild;
	}

	/**
	 * @return Set of SWC names used by the project. 
	 */
	public Set<String> getSwcsUsed()
	{
		return fSwcsUsed;
	}
	
	public void setActionScriptProject(IActionScriptProject project)
	{
		fActionScriptProject = project;
	}
	
	public void setIncrementalBuilder(FlexIncrementalBuilder flexIncrementalBuilder)
	{
		this.fIncrementalBuilder = flexIncrementalBuilder;
	}
	
	/**
	 * @param swcsUsed Set of SWC names used by the project.
	 */
	public void setSwcsUsed(Set<String> swcsUsed)
	{
		this.fSwcsUsed = swcsUsed;
	}

	public void setFlexSDK(IFlexSDK flexSDK)
	{
		this.fSDK = flexSDK;
	}

	public boolean isReleaseLibraryBuild()
	{
		return fReleaseLibraryBuild;
	}

	public void setReleaseLibraryBuild(boolean value)
	{
		fReleaseLibraryBuild = value;
	}

	private String advancedTelemetryPassword;

	private boolean buildSwfForFlexUnit;

	/**
	 * @return the password that protects advanced telemetry in the SWF, or null
	 */
	public String getAdvancedTelemetryPassword()
	{
		return advancedTelemetryPassword;
	}

	/**
	 * @return whether a library is built as a test SWF for FlexUnit rather than as a SWC
	 */
	public boolean isBuildSwfForFlexUnit()
	{
		return buildSwfForFlexUnit;
	}

	public void setBuildSwfForFlexUnit(boolean value)
	{
		buildSwfForFlexUnit = value;
	}
}
