/*
 * Lists the inputs a builder is created from: project, SDK, target file, incremental builder,
 * cache proxy, locale, release flags, the SWCs used, telemetry password and a FlexUnit flag.
 * Project, SDK, incremental builder and SWCs also have setters, so callers can fill them in after
 * construction.
 */
package com.adobe.flexbuilder.project.compiler;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.compiler.internal.FlexIncrementalBuilder;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.util.Set;

import org.eclipse.core.resources.IFile;

/**
 * Interface for objects (usually passed into Builder constructors) that
 * store necessary data for construction of a Builder.
 *
 */
public interface IBuilderSetupConfig
{
	public IActionScriptProject getActionScriptProject();
	public void setActionScriptProject(IActionScriptProject project);
	public IFlexSDK getFlexSDK();
	/**
	 * BuilderManager uses this file, together with the project, as the key of its builder cache.
	 */
	public IFile getTargetFile();
	public FlexIncrementalBuilder getIncrementalBuilder();
	public CacheProxy getCacheProxy();
	public String getLocale();
	public boolean isReleaseBuild();
	public boolean isReleaseLibraryBuild();
	public void setReleaseLibraryBuild(boolean value);
	public Set<String> getSwcsUsed();
	
	public void setIncrementalBuilder(FlexIncrementalBuilder flexIncrementalBuilder);
	public void setSwcsUsed(Set<String> swcsUsed);
	public void setFlexSDK(IFlexSDK flexSDK);


	/**
	 * May be null when no password was given.
	 */
	public String getAdvancedTelemetryPassword();

	public boolean isBuildSwfForFlexUnit();
}
