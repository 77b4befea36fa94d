/*
 * Holds the settings of a multiplatform ActionScript project on top of the AIR ActionScript
 * settings, keeping one build target per platform ID. The project's platforms are taken from the
 * build targets that are enabled and name a platform. validate runs each platform's own target
 * check and project check before the inherited checks. validateFlexSDK adds the multiplatform SDK
 * check after the AIR one. The class also fixes the framework config path and a default library
 * exclusion list, and it reads the AIR link type and target player version from the SDK.
 */
package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptBuildTargetSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class MultiPlatformActionScriptProjectSettings extends ApolloActionScriptProjectSettings implements IMutableMultiPlatformActionScriptProjectSettings
{
    public MultiPlatformActionScriptProjectSettings(String projectName, IPath projectLocation)
    {
        super(projectName, projectLocation);
    }

    public MultiPlatformActionScriptProjectSettings(ApolloActionScriptProjectSettings apolloMobileProjectSettings)
    {
        super(apolloMobileProjectSettings);
    }
    
    public MultiPlatformActionScriptProjectSettings(ActionScriptProjectSettings airProjectSettings)
    {
        super(airProjectSettings);
    }

    public MultiPlatformActionScriptProjectSettings(IProject eclipseProject)
    {
        super(eclipseProject);
    }

    /**
     * Copy constructor used by createClone; how deeply the fields are copied depends on the
     * superclass.
     */
    public MultiPlatformActionScriptProjectSettings(final MultiPlatformActionScriptProjectSettings objectToCopy)
    {
        super(objectToCopy);
    }

    @Override
    public MultiPlatformActionScriptProjectSettings createClone()
    {
        // Returns the concrete type so callers need no cast; MultiPlatformActionScriptProject
        // casts the result to the mutable interface.
        return new MultiPlatformActionScriptProjectSettings(this);
    }

    /**
     * A new array is built on each call, so a caller may change the result without affecting later
     * calls.
     */
    protected IClassPathEntry[] getDefaultLibraryPathExclusionList()
    {
        // Each entry's path starts with ${PROJECT_FRAMEWORKS} and is resolved against the chosen
        // SDK; only the locale entry uses KIND_PATH, the rest use KIND_LIBRARY_FILE.
        return new IClassPathEntry[] {

        ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/framework.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/rpc.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_PATH, "${PROJECT_FRAMEWORKS}/locale/{locale}",
                        this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/spark.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/videoPlayer.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc",
                        this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc", this),

                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_agent.swc",
                        this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/automation_flashflexkit.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/qtp.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/netmon.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/automation_air.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/qtp_air.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/air/applicationupdater.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/air/applicationupdater_ui.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/utilities.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/authoringsupport.swc",
                        this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/air/airspark.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/air/airframework.swc",
                        this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/flash-integration.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/mobile/mobilecomponents.swc", this),

                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc", this),

                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/charts.swc", this),
                ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc", this) };
    }

    // build targets
    public IPlatform[] getPlatforms()
    {
        // Reads the inherited buildTargetsMap directly, so the order follows that map's values;
        // disabled targets and targets without a platform are left out.
        return getPlatforms(this.buildTargets.buildTargetsMap.values());
    }

    public IMultiPlatformBuildTargetSettings getPlatformSettings(String id)
    {
        // The lookup is by platform ID in the inherited build targets, and a null result is passed
        // on unchanged.
        IApolloBuildTargetSettings apolloSettings = super.getBuildTargetSettings(id);
        
        if (apolloSettings == null)
        	return null;
        
        // There really should never be any non-mp APOLLO
        // build target settings.
        assert(apolloSettings instanceof IMultiPlatformBuildTargetSettings);
        
        // With assertions disabled, a target of another type would make this cast throw
        // ClassCastException.
        return (IMultiPlatformBuildTargetSettings)apolloSettings;
    }

    public void removePlatform(String id)
    {
        // Platforms are keyed by their build target ID, so removing a platform removes its build
        // target.
        this.removeBuildTarget(id);
    }

    @Override
    protected MultiPlatformBuildTargetSettings createBuildTargetSettings(String platformID)
    {
        // Makes the inherited build-target code create multiplatform targets, which
        // getPlatformSettings and getPlatforms depend on.
        return new MultiPlatformBuildTargetSettings(platformID);
    }

    protected boolean isBuildTargetsEnabled()
    {
        return true;
    }
    
    public String getFlexConfigPath()
    {
        // The ${PROJECT_FRAMEWORKS} prefix is resolved against the chosen SDK, as in the exclusion
        // list entries.
        return "${PROJECT_FRAMEWORKS}/airmobile-config.xml";
    }

    /**
     * This query and the player version query below both pass true as the SDK's boolean argument.
     */
    public int getAirDefaultLinkTypeFromSDK(IFlexSDK sdk)
    {
    	return sdk.getAirDefaultLinkType(true);
    }
    
    public FlashPlayerVersion getAirTargetPlayerVersionFromSDK(IFlexSDK sdk)
    {
    	return sdk.getAirTargetPlayerVersion(true);
    }
    
    @Override
    public IStatus validate(final boolean existingProjectOnly)
    {
        // Platform checks run first and their first failure is returned as it is. The inherited
        // validation, which receives existingProjectOnly, runs only when every platform passes.
        IStatus buildTargetsValidationStatus = callPlatformValidate(this);

        if (!buildTargetsValidationStatus.isOK())
        {
            return buildTargetsValidationStatus;
        }

        return super.validate(existingProjectOnly);
    }
    
    @Override
    public IStatus validateFlexSDK()
    {
    	// Run apollo validations first.
        IStatus apolloStatus = super.validateFlexSDK();
        
        // An AIR-level SDK failure stops here, so the multiplatform SDK check only sees SDKs the
        // superclass accepted.
        if (!apolloStatus.isOK())
        {
            return apolloStatus;
        }
        
        return MultiPlatformProjectCore.validateFlexSDK(this);
    }

    // static helpers
    protected static IStatus callPlatformValidate(IMultiPlatformActionScriptProjectSettings settings)
    {
        // With no enabled platforms the loop never runs and OK_STATUS is returned.
        IStatus buildTargetsValidationStatus = Status.OK_STATUS;

        for (IPlatform platform : settings.getPlatforms())
        {
        	// A null from getPlatformSettings would throw NullPointerException at validate.
        	IMultiPlatformBuildTargetSettings settings2 = settings.getPlatformSettings(platform.getPlatformId());
        	// For each platform, its own target settings are validated before the platform checks
        	// the whole settings, and the first non-OK status ends the loop. For example, with
        	// platforms A and B where B's target is invalid, A passes both checks, B's target
        	// status is returned, and B.validateProjectSettings is never called.
        	buildTargetsValidationStatus = settings2.validate();
        	
        	if (!buildTargetsValidationStatus.isOK())
        	{
        		return buildTargetsValidationStatus;
        	}
        	
	    	buildTargetsValidationStatus = platform.validateProjectSettings(settings);
	    	
	    	if (!buildTargetsValidationStatus.isOK())
	        {
	            return buildTargetsValidationStatus;
	        }
        }

        return buildTargetsValidationStatus;
    }
    
    protected static IPlatform[] getPlatforms(Collection<ActionScriptBuildTargetSettings> buildTargets)
    {
        List<IPlatform> platforms = new ArrayList<IPlatform>();
        // Targets that are not multiplatform, are disabled, or have no platform are skipped. The
        // result keeps the collection's iteration order and may be empty.
        for (IActionScriptBuildTargetSettings buildTarget : buildTargets)
        {
        	if (buildTarget instanceof IMultiPlatformBuildTargetSettings)
        	{
        		IMultiPlatformBuildTargetSettings buildTarget2 = (IMultiPlatformBuildTargetSettings)buildTarget;
            	if (buildTarget2.getEnabled())
            	{
	            	IPlatform p = buildTarget2.getPlatform();
	            	if (p != null)
	            	{
	            		platforms.add(p);
	            	}
            	}
        	}
        }
        // An empty list gives a zero-length array, not null.
        return platforms.toArray(new IPlatform[0]);
    }
    
}
