/*
 * Represents a multi-platform project as an AIR project that builds with the mobile configuration
 * and consults every registered platform. The static block registers the project's item builder
 * with BuilderFactory when the class loads. Construction either goes through the base
 * constructors, where addNatures attaches and records the multi-platform nature, or receives
 * already configured natures directly. Either way, the recorded nature later serves as the lock
 * for cloning the settings. The base holds the settings in description, which must be a
 * MultiPlatformProjectSettings: justCreateDescription creates one and doSetProjectDescription
 * enforces the type. Build exclusions, descriptor creation and app XML validation each loop over
 * all platforms from MultiPlatformManager.
 */
package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.compiler.BuilderFactory;
import com.adobe.flexbuilder.project.internal.FlexNature;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformProjectSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatform3;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.io.File;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * FlexProject implementation for multi-platform projects.
 */
public class MultiPlatformProject extends ApolloProject implements IMultiPlatformProject
{
    
    //------------------------------------------------------------------------
    // Statics
    //------------------------------------------------------------------------

    public static final String PROJECT_TYPE = "multiplatform";
    
    static
    {
        // The builder is registered by project class and builder class name in a static
        // initializer, so registration happens once per class load, before any instance exists.
        BuilderFactory.register(
                MultiPlatformProject.class
               ,"com.adobe.flexbuilder.multisdk.apollo.build.ApolloItemBuilder" //$NON-NLS-1$
                );
    }

       
    //------------------------------------------------------------------------
    // Class Properties
    //------------------------------------------------------------------------
    
    private MultiPlatformNature         nature;
    
            
    //------------------------------------------------------------------------
    // Constructor/ Initialization
    //------------------------------------------------------------------------

    public MultiPlatformProject( 
         IMutableMultiPlatformProjectSettings   projectSettings
        ,boolean                                addMainApplication
        ,IProgressMonitor                       monitor ) throws CoreException
	{
		super( projectSettings, addMainApplication, monitor );
	}

    public MultiPlatformProject(
         IMutableMultiPlatformProjectSettings   projectSettings
        ,IProject                               eclipseProj
        ,IProgressMonitor                       monitor ) throws CoreException
    {
        super( projectSettings, eclipseProj, monitor );
    }

    /**
     * Creates the project from its already configured natures.
     * @param nature
     * @param flexNature
     * @param apolloNature
     * @param mpNature
     * @param monitor
     * @throws CoreException
     */
    public MultiPlatformProject(
         ActionScriptNature nature
        ,FlexNature flexNature
        ,ApolloNature apolloNature
        , MultiPlatformNature mpNature
        ,IProgressMonitor monitor
        ) throws CoreException
    {
        super(nature, flexNature, apolloNature, monitor);
        // This constructor path skips addNatures, so the nature must be stored here. Otherwise
        // getMultiPlatformProjectSettingsClone would throw NullPointerException when it
        // synchronizes on it.
        this.nature = mpNature;
    }

    //------------------------------------------------------------------------
    // Protected Methods
    //------------------------------------------------------------------------

    /**
     * Override from FlexProject to add our own project specific natures
     * @param project Project to apply natures to
     * @param monitor
     */
    @Override
    protected void addNatures( IProject project, IProgressMonitor monitor ) throws CoreException
    {
        // The natures must be added before getNature can find the multi-platform one. Eclipse's
        // getNature returns null for a nature the project lacks, which would leave the field null.
        MultiPlatformProjectCore.addNatures( project, monitor );
        
        nature = (MultiPlatformNature)project.getNature( MultiPlatformNature.NATURE_ID );
        super.addNatures( project, monitor );
    }

    @Override
    protected ActionScriptProjectSettings createDescription()
    {
        // The cast throws ClassCastException if the base returns any other settings type.
        MultiPlatformProjectSettings multiPlatformProjSettings = (MultiPlatformProjectSettings) super.createDescription();

        return multiPlatformProjSettings;
    }

    @Override
    protected ActionScriptProjectSettings justCreateDescription()
    {
        // Creates the multi-platform settings type for this Eclipse project, so the casts in
        // createDescription and getMultiPlatformProjectSettings hold for descriptions made here.
        MultiPlatformProjectSettings multiPlatformProjSettings = new MultiPlatformProjectSettings( this.getProject() );

        return multiPlatformProjSettings;
    }
    
    
    //------------------------------------------------------------------------
    // Public Methods
    //------------------------------------------------------------------------
    
    public IMultiPlatformProjectSettings getMultiPlatformProjectSettings()
    {
        // Returns the live description itself. getMultiPlatformProjectSettingsClone instead
        // returns a separate object built by createClone.
        return (IMultiPlatformProjectSettings)this.description;
    }
    
    public IMutableMultiPlatformProjectSettings getMultiPlatformProjectSettingsClone()
    {
        // Locks on the recorded nature, which must be non-null because synchronizing on null
        // throws NullPointerException. The result is null when no description exists yet.
        synchronized( nature )
        {
            if( description == null )
            {
                return null;
            }
            
            return (IMutableMultiPlatformProjectSettings)this.description.createClone();
        }
    }

    
    @Override
    protected void doSetProjectDescription(
                                                          ActionScriptProjectSettings description
                                                          , IProgressMonitor monitor
                                                          ) throws CoreException
    {
        // Any other settings type, including a plain ApolloProjectSettings, is refused with
        // IllegalArgumentException before the base applies anything.
        if (!(description instanceof MultiPlatformProjectSettings))
        {
            throw new IllegalArgumentException("Cannot apply settings from a different project type");
        }

        super.doSetProjectDescription(description,  monitor);
    }
    
    //------------------------------------------------------------------------
    // Implemented Methods
    //------------------------------------------------------------------------
    @Override
    public String getProjectType()
    {
        return MultiPlatformProject.PROJECT_TYPE;
    }

    @Override
    public String getConfigName()
    {
        return "airmobile";
    }
    
    @Override
    public boolean isSDK4MXOnlyProject()
    {
        return false;
    }

    @Override
    protected File getConfigFile()
    {
        File configFile = null;   
        // With no SDK selected the result is null; otherwise the SDK supplies its AIR mobile
        // config file.
        IFlexSDK flexSDK = this.getProjectSettings().getFlexSDK();
                
        if ( flexSDK != null )
        {                       
            configFile = flexSDK.getAirMobileConfigFile();
        }
        
        return configFile;    
    }

    @Override
    public boolean isDesktopProject()
    {
        return false;
    }
    
    @Override
    public IFlexSDKFilter getFlexSDKFilter() {
        return MultiPlatformProjectCore.MULTI_PLATFORM_SDK_FILTER;
    }
    
    @Override
    public Set<String> getBuildAutoExcludeExtensions(String buildTarget) {
        // Starts from the base exclusions and adds every platform's extensions. Because the result
        // is a Set, duplicates collapse: if two platforms list x and one lists y, the set gains x
        // and y once each.
        Set<String> extensions = super.getBuildAutoExcludeExtensions(buildTarget);
            
        // Add the exclusions for all platforms
        for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms()) {
            extensions.addAll(platform.getBuildAutoExcludeExtensions());
        }
    
        return extensions;
    }
    
    @Override
    public void onApplicationDescriptorCreation(IApplicationXMLModelWriter appXmlModelWriter) {
        // Let every platform contribute to the new application descriptor
        for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms()) {
            // Each platform receives the permissions the plugin holds under its platform ID, plus
            // its own default additional settings data. All platforms write to the same descriptor
            // writer in the order the manager returns them.
            List<IPlatformPermissions> permissions =
                    MultiPlatformPlugin.getDefault().getPlatformPermissions(platform.getPlatformId());
            platform.onApplicationDescriptorCreation(
                    this,
                    appXmlModelWriter,
                    permissions,
                    platform.getDefaultAdditionalSettingsData());
        }
    }

    @Override
    public void validateAppXML(IFile application, IApolloXMLBuilderContext2 context)
    {
        // Without settings there are no build targets to check, so validation is skipped.
        IMultiPlatformProjectSettings settings = this.getMultiPlatformProjectSettings();
        if (settings == null) {
            return;
        }

        for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms()) {
            // A platform is validated only when its build target exists as multi-platform
            // settings, is enabled, and the platform implements IPlatform3. A missing target
            // yields null, which fails the instanceof test.
            IApolloBuildTargetSettings buildTargetSettings = settings.getBuildTargetSettings(platform.getPlatformId());
            if (buildTargetSettings instanceof IMultiPlatformBuildTargetSettings) {
                IMultiPlatformBuildTargetSettings target = (IMultiPlatformBuildTargetSettings)buildTargetSettings;
                if (target.getEnabled()) {
                    if (platform instanceof IPlatform3) {
                        ((IPlatform3)platform).validateAppXml(this, application, context);
                    }
                }
            }
        }
    }
}
