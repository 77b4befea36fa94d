package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IMutableApolloProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * These are the persisted settings for ApolloProject. 
 */
public class ApolloProjectSettings extends FlexProjectSettings

	implements IMutableApolloProjectSettings


{

	/**
	 * Constructor 1
	 * 
	 * @param name the project name (should not contain slashes). This name
	 *            becomes the project's base name (as seen in the package
	 *            explorer).
	 * @param loc project location. May be null.
	 * @param serverType the server type
	 */
	public ApolloProjectSettings( String name, IPath loc, FlexServerType serverType)
	{
		super(name, loc, true, serverType);
		// Build targets are always on for AIR; every constructor sets this after the base
		// constructor has run.
		isBuildTargetsEnabled = true;
	}
	
	
    /**
     * Create a default project settings set for a new Flex project.
     * 
     * @param baseSettings
     * @param serverType
     */
    public ApolloProjectSettings( ActionScriptProjectSettings baseSettings, FlexServerType serverType )
    {
        super( baseSettings, serverType );
        isBuildTargetsEnabled = true;
    }	
    
	/**
	 * Copy Constructor
	 * @param copyProjectSettings The settings to copy from
	 */
	public ApolloProjectSettings(ApolloProjectSettings copyProjectSettings)	
	{
		super(copyProjectSettings);
		isBuildTargetsEnabled = true;
	}
	
	public ApolloProjectSettings(FlexProjectSettings copyProjectSettings)	
	{
		super(copyProjectSettings);
		isBuildTargetsEnabled = true;
	}

	protected ApolloProjectSettings(IProject project)
	{
		super (project);
		isBuildTargetsEnabled = true;
	}

	

	/**
	 * Override.
	 * 
	 * @return A deep copy of this IFlexProjectSettings
	 */
	public ActionScriptProjectSettings createClone()
	{
		return new ApolloProjectSettings(this);
	}

	public boolean useAIRConfig()
	{
		// Always true, since the AIR default below is fixed.
		return getDefaultUseAIRConfigValue();
	}
	
    ////////////////////////////////////////////////////////////////////////////
	// Templating 
	////////////////////////////////////////////////////////////////////////////

	/**
	 * Override
	 * @see FlexProjectSettings#getDefaultUseAIRConfigValue()
	 * @return Always return true for Apollo. 
	 */
	protected boolean getDefaultUseAIRConfigValue()
	{
		return true;
	}
	
	
	/**
	 * Override to replace paths involving APOLLO_SDK with paths involving PROJECT_FRAMEWORKS	 
	 * @see ActionScriptProjectSettings#adjustVariableNamesForMoxie()
	 */
	protected void adjustVariableNamesForMoxie()
	{
		super.adjustVariableNamesForMoxie();
		// Rewrites any path under ${APOLLO_SDK}/frameworks to the same path under
		// ${PROJECT_FRAMEWORKS}. For example, ${APOLLO_SDK}/frameworks/libs becomes
		// ${PROJECT_FRAMEWORKS}/libs. The inherited rewrites run first.
		ActionScriptProjectSettings.PathPrefixUpdater  p = new ActionScriptProjectSettings.PathPrefixUpdater(
				new Path("${APOLLO_SDK}/frameworks"), new Path("${PROJECT_FRAMEWORKS}")); //$NON-NLS-1$ //$NON-NLS-2$
		searchReplaceAllPaths( p );
	}

	protected ApolloBuildTargetSettings createBuildTargetSettings(String targetName) 
	{
		// Overrides the factory so every target this project creates is an
		// ApolloBuildTargetSettings.
		return new ApolloBuildTargetSettings(targetName);
	}

	public IApolloBuildTargetSettings getBuildTargetSettings(String targetBuildName)
	{
		// Returns null when no target has that name.
		IActionScriptBuildTargetSettings s = super.getBuildTargetSettings(targetBuildName);
		if( s != null )
		{
			assert( s instanceof IApolloBuildTargetSettings );
			return (IApolloBuildTargetSettings)s;
		}
		
		return null;
	}
	
	protected boolean isBuildTargetsEnabled()
	{
		// Build targets are always enabled for AIR projects.
		return true;
	}
	
	
	protected void createDefaultBuildTargetsWhenUpgrading()
	{
		// default build target was already added to project before
		// update, so don't bother adding it again
    	if (buildTargets.buildTargetsMap != null && 
    			buildTargets.buildTargetsMap.size() != 0 && 
    			buildTargets.buildTargetsMap.containsKey("default")) //$NON-NLS-1$
    	{
    		super.createDefaultBuildTargetsWhenUpgrading();
    	}
    	
    	// otherwise create the default build target, carrying over the saved AIR exclude paths
    	else
    	{
			IMutableApolloBuildTargetSettings newBuildTargetUpdateAIRColumns = 
				createBuildTargetSettings("default"); //$NON-NLS-1$
			// The project-level AIR excludes for the main application move into the new default
			// target, so upgrading keeps them.
			IPath[] airExcludes = getAirExcludePaths(getMainApplicationPath());
			if (airExcludes!=null)
			{
				newBuildTargetUpdateAIRColumns.setAirExcludePaths( airExcludes	);
			}
			// Registered under the name "default"; a target already stored under that key is
			// replaced.
			setBuildTargetSettings("default", newBuildTargetUpdateAIRColumns); //$NON-NLS-1$
    	}
	}

}
