/*
 * Represents an ActionScript project built for several mobile platforms, extending the AIR
 * ActionScript project. Adding natures installs the multiplatform natures and caches the
 * multiplatform nature, whose monitor guards settings cloning. Settings applied through
 * doSetProjectDescription must be of the multiplatform settings type. Build excludes and
 * application descriptor creation are extended across every platform the MultiPlatformManager
 * reports. App XML validation is handed to each platform that is enabled in the settings and
 * implements IPlatform3.
 */
package com.adobe.flexide.project.multiplatform.internal;

import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.air.internal.ApolloActionScriptProject;
import com.adobe.flexbuilder.project.compiler.BuilderFactory;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IMultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.IMutableMultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatform3;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class MultiPlatformActionScriptProject extends ApolloActionScriptProject implements IMultiPlatformActionScriptProject
{
    public final static String PROJECT_TYPE = "multiplatform-as";
    
    /**
     * Registers the builder class name with BuilderFactory once, at class load, before any
     * instance exists.
     */
    static
    {
        BuilderFactory.register(MultiPlatformActionScriptProject.class, "com.adobe.flexbuilder.multisdk.apollo.build.ApolloItemBuilder");
    }

    /**
     * Cached multiplatform nature, set by the third constructor or by addNatures.
     * getMultiPlatformProjectSettingsClone locks on it, so it must be non-null before that call.
     */
    private MultiPlatformNature nature;

    /**
     * Neither this constructor nor the next sets nature directly.
     */
    public MultiPlatformActionScriptProject(IMutableMultiPlatformActionScriptProjectSettings projectSettings, boolean createMainApplication, IProgressMonitor monitor) throws CoreException
    {
        super(projectSettings, createMainApplication, monitor);
    }
    
    public MultiPlatformActionScriptProject(IMutableMultiPlatformActionScriptProjectSettings projectSettings, IProject eclipseProj, IProgressMonitor monitor) throws CoreException
    {
        super(projectSettings, eclipseProj, monitor);
    }

    public MultiPlatformActionScriptProject(ActionScriptNature actionscriptNature, ApolloNature apolloNature, MultiPlatformNature mpmNature, IProgressMonitor monitor) throws CoreException
    {
        super(actionscriptNature, apolloNature, monitor);
        nature = mpmNature;
    }

    @Override
    protected void addNatures(IProject project, IProgressMonitor monitor) throws CoreException
    {
        // Adds the multiplatform ActionScript nature only if it is absent, then writes the changed
        // description back. The progress monitor gets 3 units of work when one is given.
        if (!project.hasNature("com.adobe.flexide.project.multiplatform.multiplatformasnature"))
        {
            IProjectDescription eclipseProjDescr = project.getDescription();
            ActionScriptProject.addNature(eclipseProjDescr, "com.adobe.flexide.project.multiplatform.multiplatformasnature");
            project.setDescription(eclipseProjDescr, 0,
                    monitor == null ? null : new SubProgressMonitor(monitor, 3));
        }

        // Runs before getNature so the lookup sees the natures this call adds; Eclipse's getNature
        // returns null for a nature the project lacks.
        MultiPlatformProjectCore.addNatures(project, monitor);

        nature = ((MultiPlatformNature) project
                .getNature("com.adobe.flexide.project.multiplatform.multiplatformnature"));
        // The superclass natures are added last, after nature has been cached.
        super.addNatures(project, monitor);
    }

    /**
     * Supplies the settings type for this project, which is the type doSetProjectDescription
     * accepts.
     */
    protected ActionScriptProjectSettings justCreateDescription()
    {
        return new MultiPlatformActionScriptProjectSettings(getProject());
    }

    public IMultiPlatformActionScriptProjectSettings getMultiPlatformProjectSettings()
    {
        // Casts the inherited description without a null check, so a null description is returned
        // as null.
        return (IMultiPlatformActionScriptProjectSettings) description;
    }

    public IMutableMultiPlatformActionScriptProjectSettings getMultiPlatformProjectSettingsClone()
    {
        // Synchronizing on a still-null nature throws NullPointerException. A null description
        // yields null rather than a clone.
        synchronized (nature)
        {
            if (description == null)
            {
                return null;
            }

            return (IMutableMultiPlatformActionScriptProjectSettings) description.createClone();
        }
    }

    @Override
    protected void doSetProjectDescription(ActionScriptProjectSettings newSettings, IProgressMonitor monitor) throws CoreException
    {
        // Rejects any other settings type before the superclass applies it, so settings set
        // through this path can be cast to the multiplatform interfaces above.
        if (!(newSettings instanceof MultiPlatformActionScriptProjectSettings))
        {
            throw new IllegalArgumentException("Cannot apply settings from a different project type");
        }
        super.doSetProjectDescription(newSettings, monitor);
    }

    public String getProjectType()
    {
        return PROJECT_TYPE;
    }
    
    public String getConfigName()
    {
    	// Names the compiler configuration for this project type; getFlexConfigPath in the
    	// settings points at the matching airmobile-config.xml.
    	return "airmobile";
    }
    
    public boolean isSDK4MXOnlyProject()
    {
        return false;
    }

    public boolean isDesktopProject()
    {
        return false;
    }
    
    public IFlexSDKFilter getFlexSDKFilter()
    {
        return MultiPlatformProjectCore.MULTI_PLATFORM_SDK_FILTER;
    }
    
    @Override
    public Set<String> getBuildAutoExcludeExtensions(String target)
    {
    	// Adds the excluded extensions of every registered platform, enabled in this project or
    	// not, to the set the superclass returns. That set is changed in place, so it must be
    	// modifiable.
    	Set<String> autoExclude = super.getBuildAutoExcludeExtensions(target);
    	
        for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms())
        {
        	autoExclude.addAll(platform.getBuildAutoExcludeExtensions());
        }
        
    	return autoExclude;
    }
    
    @Override
    public void onApplicationDescriptorCreation(IApplicationXMLModelWriter appXmlModelWriter)
    {
        super.onApplicationDescriptorCreation(appXmlModelWriter);
        // After the superclass writes the descriptor, each registered platform, enabled or not,
        // also writes to it, using its permissions from the plugin and its default additional
        // settings.
        for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms())
        {
        	List<IPlatformPermissions> platformPermissions = MultiPlatformPlugin.getDefault().getPlatformPermissions(platform.getPlatformId());
        	platform.onApplicationDescriptorCreation(this, appXmlModelWriter, platformPermissions, platform.getDefaultAdditionalSettingsData());
        }
    }
    
    public void validateAppXML(IFile application, IApolloXMLBuilderContext2 xmlBuilderCtx)
    {
    	IMultiPlatformActionScriptProjectSettings settings = this.getMultiPlatformProjectSettings();
    	// Without settings nothing is validated.
    	if (settings == null) return;

        for (IPlatform platform : MultiPlatformManager.getManager().getPlatforms())
        {
        	IApolloBuildTargetSettings buildTargetSettings = settings.getBuildTargetSettings(platform.getPlatformId());
        	// Platforms with no build target, or with a target that is not multiplatform, are
        	// skipped; instanceof is false for null.
        	if (buildTargetSettings instanceof IMultiPlatformBuildTargetSettings)
        	{
        		IMultiPlatformBuildTargetSettings mpBuildTargetSettings = (IMultiPlatformBuildTargetSettings)buildTargetSettings;
        		// Only enabled targets whose platform implements IPlatform3 check the app XML;
        		// other platforms are passed over without any status.
        		if(mpBuildTargetSettings.getEnabled() && platform instanceof IPlatform3)
        		{
        			((IPlatform3)platform).validateAppXml(this, application, xmlBuilderCtx);
        		}
            }
        }
    }
    
}
