/*
 * Settings for AIR ActionScript projects, layered on the ActionScript settings: every constructor
 * and isBuildTargetsEnabled force build targets on, useAIRConfig is fixed to true, and
 * build-target settings are created as ApolloBuildTargetSettings so getBuildTargetSettings can
 * narrow them to the Apollo interface. It also supplies the default list of framework libraries
 * kept off the library path. When upgrading settings that have no target named default, it creates
 * one carrying the main application's AIR exclude paths; otherwise the superclass upgrade runs.
 */
package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ApolloActionScriptProjectSettings extends ActionScriptProjectSettings
implements IMutableApolloActionScriptProjectSettings
{
    public ApolloActionScriptProjectSettings(String projectName, IPath fileName)
    {
    	super(projectName, fileName, true);

    	// Set after super returns, so this value overrides anything the superclass constructor
    	// assigned to the field.
    	this.isBuildTargetsEnabled = true;
    }
    
    public ApolloActionScriptProjectSettings(ActionScriptProjectSettings version)
    {
    	super(version);
    	
    	// build targets are always enabled
    	this.isBuildTargetsEnabled = true;
    }
 
    /**
     * Picked over the ActionScriptProjectSettings overload whenever the argument's static type is
     * this class, as in createClone.
     */
    public ApolloActionScriptProjectSettings(ApolloActionScriptProjectSettings version)
    {
    	super(version);
    	
    	// build targets are always enabled
    	this.isBuildTargetsEnabled = true;
    }
   
    public ApolloActionScriptProjectSettings(IProject project)
    {
    	super(project);
    	
    	// build targets are always enabled
    	this.isBuildTargetsEnabled = true;
    }
    
    @Override
    public ApolloActionScriptProjectSettings createClone()
    {
    	// Goes through the constructor taking this class, so the clone is the Apollo type with
    	// build targets enabled.
    	return new ApolloActionScriptProjectSettings(this);
    }
    
    @Override
    public boolean useAIRConfig() 
    {
    	// Ignores any stored value and returns the AIR default, which is always true.
    	return getDefaultUseAIRConfigValue();
    }
    
	@Override
	protected boolean getDefaultUseAIRConfigValue()
	{
	    return true;
	}

	/**
	 * A new array is built on each call, so callers may change the result without affecting later
	 * calls.
	 */
	@Override
	protected IClassPathEntry[] getDefaultLibraryPathExclusionList()
	{	
		// Framework libraries left out of the library path by default. charts.swc appears twice,
		// and the locale entry uses KIND_PATH where all others use KIND_LIBRARY_FILE.
		return new IClassPathEntry[] {
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/framework.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/rpc.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/charts.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_charts.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_agent.swc", this),//$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_flashflexkit.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/qtp.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH, "${PROJECT_FRAMEWORKS}/locale/{locale}", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/netmon.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_air.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/spark.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/qtp_air.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/videoPlayer.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/air/airspark.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/air/airframework.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/flash-integration.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/charts.swc", this), //$NON-NLS-1$
			ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc", this), //$NON-NLS-1$
		};
		
	}
	
	@Override
	protected ApolloBuildTargetSettings createBuildTargetSettings(String name)
	{
		// Every build target made here is Apollo-typed, which the cast in getBuildTargetSettings
		// relies on.
		return new ApolloBuildTargetSettings(name);
	}
	
    @Override
	public IApolloBuildTargetSettings getBuildTargetSettings(String targetName)
	{
		IActionScriptBuildTargetSettings tempSettings = super.getBuildTargetSettings(targetName);
		
		if(tempSettings != null)
		{
			// The assert runs only with assertions enabled; without them, a target of another type
			// fails at the cast below with ClassCastException.
			assert(tempSettings instanceof IApolloBuildTargetSettings);
			
			return (IApolloBuildTargetSettings) tempSettings;
		}
		
    	// Passes on the superclass's null unchanged when it finds no settings for that name.
    	return null;
	}

    /**
     * Fixed at true regardless of the isBuildTargetsEnabled field.
     */
    @Override
	protected boolean isBuildTargetsEnabled() 
	{
		return true;
	}

	/**
	 * The checks short-circuit in order, so size and containsKey are called only on a non-null
	 * map. Example: a map holding only a target named ios has no default key, so a default target
	 * is created and the superclass upgrade is skipped; a map that already holds default goes to
	 * the superclass instead.
	 */
	@Override
	protected void createDefaultBuildTargetsWhenUpgrading() 
	{
		// containsKey checks the map's target names for "default".
		if((this.buildTargets.buildTargetsMap == null) || 
				(this.buildTargets.buildTargetsMap.size() == 0) ||
				(this.buildTargets.buildTargetsMap.containsKey("default") == false))
		{
			// Typed as the mutable Apollo interface so that its exclude paths can be set before it
			// is stored.
			IMutableApolloBuildTargetSettings defaultBuildTarget = createBuildTargetSettings("default");
			
			// Carry over the AIR exclude paths of the main application.
			IPath[] exclusionPaths = getAirExcludePaths(getMainApplicationPath());
			
			// A null result leaves the new target with its own initial exclude paths.
			if(exclusionPaths != null)
				defaultBuildTarget.setAirExcludePaths(exclusionPaths);				

			// Stored under the same name the check above looks for, so a later upgrade call takes
			// the superclass branch.
			setBuildTargetSettings("default", defaultBuildTarget);
		}
		else
		{
			super.createDefaultBuildTargetsWhenUpgrading();
		}
	}
}
