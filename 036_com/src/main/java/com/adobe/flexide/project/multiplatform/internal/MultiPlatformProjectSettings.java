/*
 * Holds the persisted settings of a multi-platform project on top of the AIR project settings,
 * with build targets that each carry one platform's settings. Every build target the base creates
 * comes from createBuildTargetSettings as a MultiPlatformBuildTargetSettings. That is why
 * getPlatformSettings can cast what getBuildTargetSettings returns, and why removePlatform only
 * has to remove a build target. The library setup points at the SDK's AIR mobile configuration: a
 * default exclusion list of framework SWCs, the airmobile config path, and a tooling library path
 * extended with the mobile theme SWC. General validation runs the platform checks before the base
 * checks, while SDK validation runs the base check before MultiPlatformProjectCore.
 */
package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/**
 * Intermediate holder of project settings that have been loaded from a persistent source but before they are created
 * into an IProjectCore object.  Intermediate classes also called for Natures that need to override project specific
 * settings for classes
 */
public class MultiPlatformProjectSettings extends ApolloProjectSettings implements
                                                                            IMutableMultiPlatformProjectSettings
{
    /**
     * Each constructor only forwards to the matching base constructor. This class keeps no
     * multi-platform state beyond what the base and its build targets hold.
     */
    public MultiPlatformProjectSettings( String projectName
                             ,IPath projectLocation
                             ,FlexServerType defaultServerType )
    {
        super( projectName, projectLocation, defaultServerType );
    }
    
    public MultiPlatformProjectSettings( ActionScriptProjectSettings baseSettings, FlexServerType defaultServerType )
    {
        super( baseSettings, defaultServerType );
    }

    public MultiPlatformProjectSettings( ApolloProjectSettings description )
    {
        super( description );
    }

    public MultiPlatformProjectSettings( FlexProjectSettings description )
    {
        super( description );
    }    
    
    public MultiPlatformProjectSettings( IProject project )
    {
        super( project );
    }
    
    @Override
    public ActionScriptProjectSettings createClone()
    {
        // Copies through a single-argument constructor, keeping the multi-platform type that
        // doSetProjectDescription in MultiPlatformProject requires.
        return new MultiPlatformProjectSettings( this );
    }
    
    //------------------------------------------------------------------------
    // Protected Methods
    //------------------------------------------------------------------------
    
    /**
     * Return the default library exclusion list
     */
    @Override
    protected IClassPathEntry[] getDefaultLibraryPathExclusionList()
    {
        // Each entry uses KIND_LIBRARY_FILE and is resolved against these settings, with
        // ${PROJECT_FRAMEWORKS} expanded per the project's SDK. The list names libraries kept off
        // the default library path.
        return new IClassPathEntry[] {
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/datavisualization.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/automation_dmv.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/automation.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/automation_agent.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/automation_flashflexkit.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/qtp.swc", //$NON-NLS-1$
                        this),

                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc", //$NON-NLS-1$
                        this),

                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/air/applicationupdater.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/air/applicationupdater_ui.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/utilities.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/air/airspark.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc", //$NON-NLS-1$
                        this),
                
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/air/airframework.swc", //$NON-NLS-1$
                        this),
                
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/flex.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/core.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/netmon.swc", //$NON-NLS-1$
                        this),
                
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/automation_air.swc", //$NON-NLS-1$
                        this),
                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/qtp_air.swc", //$NON-NLS-1$
                        this),

                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc", //$NON-NLS-1$
                        this),

                ClassPathEntryFactory.newEntry(
                        IClassPathEntry.KIND_LIBRARY_FILE,
                        "${PROJECT_FRAMEWORKS}/libs/sparkskins.swc", //$NON-NLS-1$
                        this),

        };
    }


    @Override
    public IMultiPlatformBuildTargetSettings getPlatformSettings(String buildTargetName)
    {
        // Looks the target up by name in the base; null is passed through when no target has that
        // name.
        IApolloBuildTargetSettings settings = super.getBuildTargetSettings(buildTargetName);
        // The assertion runs only when assertions are enabled. Without them, a target of another
        // type reaches the cast below and throws ClassCastException.
        assert settings == null || (settings instanceof IMultiPlatformBuildTargetSettings);
        
        return (IMultiPlatformBuildTargetSettings)settings;
    }

    @Override
    public IPlatform[] getPlatforms()
    {
        // Hands every build target currently in the base's map to the helper in
        // MultiPlatformActionScriptProjectSettings.
        return MultiPlatformActionScriptProjectSettings.getPlatforms(super.buildTargets.buildTargetsMap.values());        
    }
    
    @Override
    public void removePlatform (String name)
    {
        // Platforms are stored as build targets keyed by name, and a new target takes its name as
        // its platform ID, so removing the target removes the platform.
        super.removeBuildTarget(name);
    }

    /*
     *  This is a path into the SDK directory structure to find the framework configuration
     *  file that is to be used to compile AIR mobile applications, found in the
     *  "frameworks" directory as "airmobile-config.xml".
     */
    public String getFlexConfigPath()
    {
        // The ${PROJECT_FRAMEWORKS} variable is left unresolved here, unlike in
        // computeToolingLibraryPathInternal, which resolves its paths before building an entry.
        return "${PROJECT_FRAMEWORKS}/airmobile-config.xml";
    }

    @Override
    protected MultiPlatformBuildTargetSettings createBuildTargetSettings(String targetName)
    {
        // Factory hook for each new target: the name becomes the platform ID and triggers that
        // platform's defaults, as set up in the MultiPlatformBuildTargetSettings constructor.
        return new MultiPlatformBuildTargetSettings(targetName);
    }

    protected boolean isBuildTargetsEnabled()
    {
        return true;
    }
    
	@Override
    public int getAirDefaultLinkTypeFromSDK(IFlexSDK flexSdk)
    {
        // Both SDK queries here pass true to the SDK. flexSdk must be non-null because it is
        // dereferenced directly.
        return flexSdk.getAirDefaultLinkType(true);
    }

    @Override
    public FlashPlayerVersion getAirTargetPlayerVersionFromSDK(IFlexSDK flexSdk)
    {
        return flexSdk.getAirTargetPlayerVersion(true);
    }
	
	/**
	 * The first non-OK status wins. If a platform check fails, it returns before the base
	 * validation runs, so a project with both a platform error and a base error reports only the
	 * platform error.
	 */
	@Override 
    public IStatus validate(boolean checkFilePaths)
    {
        // First we call the platform-specific validate:
        IStatus status = MultiPlatformActionScriptProjectSettings.callPlatformValidate(this);
        if (!status.isOK()) {
            return status;
        }
    
		return super.validate();
	}
    
    @Override
    public IStatus validateFlexSDK()
    {
        // The order is the reverse of validate: the base SDK check must pass before
        // MultiPlatformProjectCore applies its own SDK check, whose result is returned as is.
        IStatus superStatus = super.validateFlexSDK();
        if (!superStatus.isOK()) {
            return superStatus;
        }
        
        return MultiPlatformProjectCore.validateFlexSDK(this);
    }

		
	/**
	 * Compute the default/tooling library path
	 */
	@Override
	protected List<IClassPathEntry> computeToolingLibraryPathInternal()
	{
		// Keeps every base entry and appends the mobile theme SWC last.
		List<IClassPathEntry> libPath = super.computeToolingLibraryPathInternal();
				
		// The mobile.swc requires special processing because we have to set a source listing 
		// so the compiler knows its library classes are defined in the list of source directories.
		IPath mobileSwcPath = PathVariableResolver.resolvePath(
				new Path("${PROJECT_FRAMEWORKS}/themes/Mobile/mobile.swc"), this); //$NON-NLS-1$
				
		// Both paths are resolved against these settings first, and toOSString gives them the
		// host's separators. The entry therefore holds a literal path rather than a
		// ${PROJECT_FRAMEWORKS} reference.
		IClassPathEntry swc = ClassPathEntryFactory.newEntry(IClassPathEntry.KIND_LIBRARY_FILE, mobileSwcPath.toOSString(), this);
		IPath srcPath = PathVariableResolver.resolvePath(
				new Path("${PROJECT_FRAMEWORKS}/projects/mobiletheme/src"), this); //$NON-NLS-1$
		
		// Links the SWC to the mobile theme source folder before the entry is added to the list.
		swc.setSourceValue(srcPath.toOSString());
		libPath.add(swc);
		 
		return libPath;
	}
}
