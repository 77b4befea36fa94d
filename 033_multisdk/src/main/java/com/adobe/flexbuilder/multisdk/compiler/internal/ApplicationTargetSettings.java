package com.adobe.flexbuilder.multisdk.compiler.internal;

import org.apache.flex.compiler.config.RSLSettings;
import org.apache.flex.compiler.targets.ITargetSettings;
import org.apache.flex.compiler.targets.TargetSettingsProxy;
import com.adobe.flexbuilder.codemodel.internal.rsls.FlashBuilderRSLAdaptorFactory;
import com.adobe.flexbuilder.codemodel.internal.rsls.IFlashBuilderRSLAdaptor;
import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.compiler.IBuilderSetupConfig;
import com.adobe.flexbuilder.project.compiler.internal.BuildUtils;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * ApplicationTargetSettings is a proxy that provides target settings
 * that can either be for an application or a library target.
 * 
 */
public class ApplicationTargetSettings extends TargetSettingsProxy
{
    //--------------------------------------------------------------------------
    //
    //  Literals
    //
    //--------------------------------------------------------------------------
    
    /**
     * The project instance.
     */
    protected final IActionScriptProject project;
    
    /** The builder settings */
    protected final IActionScriptProjectSettings settings;

    /** The setup data for this builder  */
    protected final IBuilderSetupConfig setupData;
    
    /**
     * Whether or not this target is a library project
     */
    protected final boolean isLibraryProject;

    /**
     * The full list of library SWCs, which can be either normal SWCs
     * or CAS Modules.
     */
    protected Collection<File> includeLibraries;

    /**
     * Whether or not to remove unused RSL paths from the application.
     */
    protected boolean removeUnusedRuntimeSharedLibraryPaths;

    /**
     * The set of RSLs, in order of linkage
     */
    protected List<RSLSettings> runtimeSharedLibraryPath;    
    
    /**
     * The set of external libraries. External libraries are LinkageType.External
     * or LinkageType.RuntimeLoaded SWC files.
     */
    protected Collection<File> externalLibraryPath;

    /**
     * Whether or not to verify the digests of the RSLs
     */
    protected boolean verifyDigests;
    
    /**
     * The root file name for this target
     */
    private String rootFileName;
    
    /**
     * The root class name for this target (AS library target only)
     */
    protected String rootClassName;
    
    /**
     * Whether or not debug is turned on for this target.
     */
    protected boolean debugEnabled = true;

    /**
     * A collection of external class definitions
     */
    protected Collection<String> externs;

    /**
     * Whether or not the SWF file is optimized
     */
    private boolean isOptimized;
    
    /**
     * Whether or not to use runtime shared libraries
     */
    private boolean useRuntimeSharedLibraries = true;

    /**
     * Whether or not to use config file runtime shared libraries
     */
    private boolean useConfigFileRuntimeSharedLibraries = false;
    
    //--------------------------------------------------------------------------
    //
    //  Constructor
    //
    //--------------------------------------------------------------------------

    /**
     * Target settings for a normal Flash Builder application project. The
     * proxy class allows for other target types (library projects, CAS modules,
     * etc) to be modeled as either an application or a library.
     * 
     * @param isLibraryProject
     *            whether or not the project is a library
     * @param project
     *            the resource project
     * @param settings
     *            the Flash Builder settings for this project
     */
    public ApplicationTargetSettings(ITargetSettings baseTargetSettings,
            IBuilderSetupConfig setupData,
            IActionScriptProject project,
            IActionScriptProjectSettings settings,
            boolean isLibraryProject)
    {
        // Values this proxy does not override come from the wrapped base settings.
        super(baseTargetSettings);
        this.baseTargetSettings = baseTargetSettings;
        this.setupData = setupData;
        this.project = project;
        this.settings = settings;
        this.isLibraryProject = isLibraryProject;
    }
    
    /** The wrapped settings, for the values the compiler's proxy does not pass on (the proxy of
     *  the served compiler leaves these to subclasses). */
    private final ITargetSettings baseTargetSettings;

    public boolean getMxmlChildrenAsData()
    {
        return baseTargetSettings.getMxmlChildrenAsData();
    }

    public String[] getMxmlImplicitImports()
    {
        return baseTargetSettings.getMxmlImplicitImports();
    }

    public boolean isTelemetryEnabled()
    {
        return baseTargetSettings.isTelemetryEnabled();
    }

    public boolean allowSubclassOverrides()
    {
        return baseTargetSettings.allowSubclassOverrides();
    }

    public boolean getAllowSubclassOverrides()
    {
        return baseTargetSettings.getAllowSubclassOverrides();
    }

    public boolean getInfoFlex()
    {
        return baseTargetSettings.getInfoFlex();
    }

    public java.util.List<String> getExcludeDefaultsCSSFiles()
    {
        return baseTargetSettings.getExcludeDefaultsCSSFiles();
    }

    //--------------------------------------------------------------------------
    //
    //  ApplicationTargetSettings methods
    //
    //--------------------------------------------------------------------------
    
    /** {@inheritDoc} */
    public Collection<File> getExternalLibraryPath()
    {
        return externalLibraryPath;
    }
    
    /** {@inheritDoc} */
    public boolean verifyDigests()
    {
        return this.verifyDigests;
    }
    
    /** {@inheritDoc} */
    public boolean isDebugEnabled()
    {
        return debugEnabled;
    }
    
    /**
     * Set the debug on the target settings
     */
    public void setDebugEnabled(boolean debugEnabled)
    {
        this.debugEnabled  = debugEnabled;
    }
    
    /** {@inheritDoc} */
    public Collection<File> getIncludeLibraries()
    {
        return includeLibraries;
    }

    /** {@inheritDoc} */
    public boolean removeUnusedRuntimeSharedLibraryPaths()
    {
        return removeUnusedRuntimeSharedLibraryPaths;
    }

    /** {@inheritDoc} */
    public List<RSLSettings> getRuntimeSharedLibraryPath()
    {
        return runtimeSharedLibraryPath;
    }    
    
    /**
     * Retrieves the root source filename for this target.
     */
    public String getRootSourceFileName()
    {
        // Callers must set the root file name before calling this; the assertion only runs when
        // assertions are enabled, otherwise null comes back.
        assert rootFileName != null : "root file name must be set before it is retrieved!"; //$NON-NLS-1$
        return rootFileName;
    }
    
    /**
     * Sets the root file name for this target.
     */
    public void setRootFilename(String rootFileName)
    {
        this.rootFileName = rootFileName;
    }

    /**
     * Retrieves the root class name for this target. This is only used if this target
     * represents a library project that wants to represent a library SWC with a root
     * class name specified in the manifest.
     * 
     * @returns the root class name if one exists, and null otherwise.
     */
    public String getRootClassName()
    {
    	return this.rootClassName;
    }
    
    /**
     * Set the root class name
     */
    public void setRootClassName(String rootClassName)
    {
    	this.rootClassName = rootClassName;
    }
    
    /** {@inheritDoc} */
    public Collection<String> getExterns()
    {
        return externs;
    }
    
    /**
     * Set the externs
     */
    public void setExterns(Collection<String> externs)
    {
        this.externs = externs;
    }
    
    /** {@inheritDoc} */
    public boolean isOptimized()
    {
    	return isOptimized;
    }

    /**
     * Set whether or not the SWF should be optimized.
     */
    public void setIsOptimized(boolean val)
    {
    	isOptimized = val;
    }

    /**
     * Initialize this target.
     */
    public void initialize()
    {
        // Each value is copied from the base settings first so that the project-specific step that
        // follows can override it.
        includeLibraries = super.getIncludeLibraries();

        debugEnabled = super.isDebugEnabled();
        
        externs = super.getExterns();

        isOptimized = super.isOptimized();
        
        runtimeSharedLibraryPath = super.getRuntimeSharedLibraryPath();
        
        removeUnusedRuntimeSharedLibraryPaths = super.removeUnusedRuntimeSharedLibraryPaths();
        
        externalLibraryPath = super.getExternalLibraryPath();

        verifyDigests = super.verifyDigests();
        
        // this method sets up Flash Builder specific settings, so it is invoked last
        setupProjectSpecificSettings();
    }

    /**
     * Sets up the external library path and the RSLs from the project settings.
     */
    private void setupProjectSpecificSettings()
    {
        // get the project settings
        int defaultLinkType = settings.getEffectiveDefaultLinkType();
        
            // the default library path
        IClassPathEntry libPath[] = project.computeCompilerLibraryPath();
        
        // use the project setting
        boolean useRuntimeSharedLibraries = useRuntimeSharedLibraries();

        // the SDK of the project
        IFlexSDK flexSDK = settings.getFlexSDK();

        // Flex 4.5 and newer is called Hero here, and only those SDKs honour the project's
        // remove-unused-RSL setting.
        boolean isHeroSDK = (flexSDK.getVersion().compareTo( FlexProjectConstants.FLEX_VERSION_450 ) >= 0);
        
        // use the project setting
        removeUnusedRuntimeSharedLibraryPaths = isHeroSDK ? settings.isRemoveUnusedRSL() : false;

        // set up the external library path for this application
        externalLibraryPath = BuildUtils.computeExternalLibraryPath(
            libPath, 
            defaultLinkType, 
            isHeroSDK ? settings.isRemoveUnusedRSL() : false,
            useRuntimeSharedLibraries);
        
        // These two read the values set by the builder through the setters, not the builder's own
        // methods.
        boolean useConfigFileRuntimeSharedLibraries = useConfigFileRuntimeSharedLibraries();
        
        // A release build changes which RSL entries are chosen and also turns off local debug
        // RSLs.
        boolean isReleaseBuild = setupData.isReleaseBuild();
        
        // swcs used by the project
        Set<String> swcsUsed = setupData.getSwcsUsed();

        // SDKs older than Flex 3 leave setupRSL false, so the RSL list and digest setting keep the
        // values copied from the base settings.
        boolean setupRSL = false;
        if (isHeroSDK)
        {
            // use the project setting
            if ( !useRuntimeSharedLibraries )
            {
                // On Hero SDKs, a project whose setting removes unused RSLs turns RSLs back on
                // even when the builder disabled them.
                useRuntimeSharedLibraries = settings.isRemoveUnusedRSL();
            }

            setupRSL = true;
        }
        else if ( flexSDK.getVersion().compareTo( FlexProjectConstants.FLEX_VERSION_4 ) >= 0
                || flexSDK.getVersion().compareTo( FlexProjectConstants.FLEX_VERSION_3 ) >= 0 )
        {
            // setup RSLs and swcExcludes compiler arguments
            setupRSL = true;
        }
        
        if (setupRSL)
            setupRSLs(settings, useRuntimeSharedLibraries, useConfigFileRuntimeSharedLibraries, isReleaseBuild, swcsUsed, flexSDK);
    }
    
    /**
     * Sets options for Runtime Shared Libraries (RSLs) for this application
     */
    private void setupRSLs(IActionScriptProjectSettings projectSettings, boolean useRSLs, boolean useConfigFileRSLSettings, boolean isReleaseBuild, Set<String> swcsUsed, IFlexSDK flexSDK)
    {       
        // local debug RSL SWFs are only used in debug builds
        boolean localDebugging = projectSettings.isUseDebugRSLSwfs() && !isReleaseBuild;
        
        // When config-file RSLs are in use, the list copied from the configurator is left as it
        // is; only the digest setting is recomputed below.
        if ( useRSLs && !useConfigFileRSLSettings )
        {
            // determine the SDK factory
            IFlashBuilderRSLAdaptor builderRSLAdaptor = FlashBuilderRSLAdaptorFactory.getFlashBuilderRSLAdaptor( flexSDK );
        
            // the excluded RSLs
            List<RSLSettings> excludedRSLs = null;
            
            // reset the RSL list
            runtimeSharedLibraryPath = new ArrayList<RSLSettings>( 0 );
            
            // Without an adaptor for this SDK the RSL list stays empty and no libraries are
            // excluded.
            if ( builderRSLAdaptor != null )
            {
                // get the RSL compiler settings
                List<RSLSettings> rslCompilerList = builderRSLAdaptor.getProjectRSLCompilerInfo( project, 
                        projectSettings, isReleaseBuild, swcsUsed );
                
                // get the excluded RSLs
                excludedRSLs = builderRSLAdaptor.getExcludedRSLCompilerInfo();
                
                // List order is kept, because RSLs are linked in this order.
                runtimeSharedLibraryPath.addAll( rslCompilerList );
            }
            
            // add the excluded RSLs to the swc excludes
            if ( excludedRSLs != null )
            {
                List<File> excludedSWCs = new ArrayList<File>( excludedRSLs.size() );
                
                for ( RSLSettings excludeRSL : excludedRSLs )
                {
                    excludedSWCs.add( excludeRSL.getLibraryFile() );
                }
                
                // Excluded RSL libraries are moved to the external path so that they are not
                // compiled into the SWF.
                externalLibraryPath.addAll(excludedSWCs);
            }
        }
        
        // digests are not verified when local debug RSL SWFs are used
        verifyDigests = projectSettings.isVerifyDigests() && !localDebugging;
    }
    
    /**
     * Get the value of the useRuntimeSharedLibraries build setting.
     * 
     * @return The value of the setting.
     */
    public boolean useRuntimeSharedLibraries()
    {
        return useRuntimeSharedLibraries;
    }
    
    /**
     * Set the value of the useRuntimeSharedLibraries build setting.
     * 
     * @param value - boolean
     */
    public void setUseRuntimeSharedLibraries(boolean value)
    {
        useRuntimeSharedLibraries = value;
    }
    
    /**
     * Get the value of the useConfigFileRuntimeSharedLibraries  build setting.
     * 
     * @return The value of the setting.
     */
    public boolean useConfigFileRuntimeSharedLibraries()
    {
        return useConfigFileRuntimeSharedLibraries;
    }
    
    /**
     * Set the value of the useConfigFileRuntimeSharedLibraries build setting.
     * 
     * @param value - boolean
     */
    public void setUseConfigFileRuntimeSharedLibraries(boolean value)
    {
        useConfigFileRuntimeSharedLibraries = value;
    }
    
    /**
     * Get the Telemetry password
     */
    public String getAdvancedTelemetryPassword()
    {
        // The password is read from the setup data on every call and is not stored in the proxy.
        return setupData.getAdvancedTelemetryPassword();
    }
}
