/*
 * Represents an AIR ActionScript project by extending the ActionScript project and handing
 * AIR-specific work to an AIRBasedProjectDelegate it owns: packaging files and excludes, SDK and
 * AIR versions, descriptor lookup and launch URLs. Each constructor and initialize create that
 * delegate, and the forwarding methods assume it already exists. Descriptor creation runs through
 * onApplicationDescriptorCreation, which lets the delegate act first and then notifies registered
 * listeners, dropping any that ask to be removed. Overridden identity hooks (config name, project
 * type, root classes, settings factory, natures) make the superclass build the project as an AIR
 * one.
 */
package com.adobe.flexbuilder.project.air.internal;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptNature;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.ApolloNature;
import com.adobe.flexbuilder.project.air.IAPPXMLCreatorListener;
import com.adobe.flexbuilder.project.air.IApolloActionScriptProject;
import com.adobe.flexbuilder.project.air.IApplicationXMLModelWriter;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.osgi.framework.Version;

public class ApolloActionScriptProject extends ActionScriptProject implements IApolloActionScriptProject
{
	/**
	 * Only assigned inside createDelegate, which never replaces an existing delegate, so one
	 * delegate serves every forwarded AIR query.
	 */
	private AIRBasedProjectDelegate fAIRDelegate;
	/**
	 * Created on the first registration and used as its own lock; it stays null until a listener
	 * is added, so every reader checks for null first.
	 */
	private ArrayList<IAPPXMLCreatorListener> appXMLCreatorListeners;

	public ApolloActionScriptProject(IMutableActionScriptProjectSettings actionScriptSettings,
			boolean createMainApplication, IProgressMonitor monitor)
			throws CoreException
	{
		super(actionScriptSettings, createMainApplication, monitor);
		
		createDelegate();
	}

	public ApolloActionScriptProject(IMutableActionScriptProjectSettings actionScriptSettings,
			IProject project, IProgressMonitor monitor) throws CoreException
	{
		super(actionScriptSettings, project, monitor);
		createDelegate();
	}

	public ApolloActionScriptProject(ActionScriptNature nature, ApolloNature apolloNature,
			IProgressMonitor monitor) throws CoreException
	{
		super(nature, monitor);
		
		createDelegate();
	}

	@Override
	protected void initialize(ActionScriptProjectSettings actionScriptProjectSettings,
			IProject eclipseProj, boolean shouldCreateMainApp,
			IProgressMonitor monitor) throws CoreException
	{
		// the delegate must exist before the superclass initializes the project
		createDelegate();
		super.initialize(actionScriptProjectSettings, eclipseProj, shouldCreateMainApp, monitor);
	}

	@Override
	public String getDefaultApplicationContents(IPath mainAppName)
	{
		return ActionScriptCore.getDefaultApplicationFileContents(this, mainAppName);
	}

	@Override
	public String[] getApplicationRootClasses()
	{
		// Returns the shared static array itself, not a copy, so callers must not modify it.
		return AIR_APPLICATION_ROOT_CLASSES;
	}
	
	@Override
	public IFlexSDKFilter getFlexSDKFilter()
	{
		return AIRBasedProjectDelegate.APOLLO_SDK_FILTER;
	}

	@Override
	protected ActionScriptProjectSettings justCreateDescription()
	{
		// Factory hook that makes the superclass work with Apollo settings, whose build targets
		// are always enabled.
		return new ApolloActionScriptProjectSettings(getProject());
	}
	
	@Override
	@SuppressWarnings("restriction")
	protected void addNatures(IProject eclipseProject, IProgressMonitor monitor) throws CoreException
	{
		// The AIR natures are added before the inherited ActionScript ones.
		AIRBasedProjectDelegate.addNatures(eclipseProject, monitor);
		super.addNatures(eclipseProject, monitor);
	}

	@Override
	public String getConfigName()
	{
		// Identifiers reported for AIR ActionScript projects: config name air and project type
		// apollo-as.
		return "air";
	}
	
	@Override
	public String getProjectType() {
		return "apollo-as";
	}
		
	@Override
	public boolean isWebLaunchable()
	{
		return false;
	}
	
	@Override
	public boolean shouldLoadIntoDesignView(IPath swc) 
	{
		// Either side can veto loading: the delegate is asked first, and the superclass is
		// consulted only when the delegate allows it.
		if (!fAIRDelegate.shouldLoadIntoDesignView(swc))
			return false;
		
		return super.shouldLoadIntoDesignView(swc);
	}
	
	@Override
	protected void updateProjectTrustFile(IProgressMonitor monitor)
	{
		// no trust file for AIR projects
	}


	/**
	 * Holds the ActionScript root classes followed by mx.core.WindowedApplication, filled once by
	 * the static block below.
	 */
	private static final String[] AIR_APPLICATION_ROOT_CLASSES;
	
	static
	{
		List<String> rootClasses = new ArrayList<String>();
		rootClasses.addAll(Arrays.asList(ACTIONSCRIPT_APPLICATION_ROOT_CLASSES));
		rootClasses.add("mx.core.WindowedApplication"); //$NON-NLS-1$
		AIR_APPLICATION_ROOT_CLASSES = rootClasses.toArray(new String[rootClasses.size()]);
	}
	
	/**
	 * The null check makes this idempotent, so the call in initialize and the call after
	 * super(...) in each constructor still leave a single delegate. Because fAIRDelegate has no
	 * field initializer, a delegate created while the superclass constructor runs is kept rather
	 * than reset to null.
	 */
	private void createDelegate()
	{
		if (fAIRDelegate == null)
		{
			fAIRDelegate = new AIRBasedProjectDelegate(this);
		}
	}
	

	/**
	 * This method and the ones below forward their arguments unchanged to the delegate and return
	 * its result.
	 */
	public boolean isDesktopProject()
	{
		return fAIRDelegate.isDesktopProject();
	}

	public Set<IResource> getAirExcludeFiles(String buildTarget, IPath target, IContainer buildOutputContainer)
		throws CoreException
	{
		return fAIRDelegate.getAirExcludeFiles(buildTarget, target, buildOutputContainer);
	}

	public IFile[] getFilesForPackaging(String buildTarget, IPath target, IContainer buildOutputContainer)
		throws CoreException
	{
		return fAIRDelegate.getFilesForPackaging(buildTarget, target, buildOutputContainer);
	}
	
	public Version getAirSDKVersion()
	{
		return fAIRDelegate.getAirSDKVersion();
	}
	
	public Version getAirVersion(IPath appFile)
	{
		return fAIRDelegate.getAirVersion(appFile);
	}
	
	public IFile getLaunchApplicationXml(LaunchMode launchMode, IPath applicationPath, IContainer buildOutputContainer)
	{
		return fAIRDelegate.getLaunchApplicationXml(launchMode, applicationPath, buildOutputContainer);
	}

	public IFile getSourceApplicationXml(IPath applicationPath)
	{
		return fAIRDelegate.getSourceApplicationXml(applicationPath);
	}

	@Override
	public URL getDefaultLaunchURL(LaunchMode launchMode, IFile mainApp,
			IContainer buildOutputContainer)
	{
		return fAIRDelegate.getDefaultLaunchURL(launchMode, mainApp, buildOutputContainer);
	}

	public Set<String> getBuildAutoExcludeExtensions(String buildTarget)
	{
		return fAIRDelegate.getBuildAutoExcludeExtensions(buildTarget);
	}	
	
	public void onApplicationDescriptorCreation(IApplicationXMLModelWriter appXmlModelWriter) 
	{
		// The delegate handles the writer before any listener is told, so listeners always run
		// after it.
		fAIRDelegate.onApplicationDescriptorCreation(appXmlModelWriter);
		informXMLFileCreationListerners(appXmlModelWriter);
	}
	
	public void addAPPXMLCreatorListener(IAPPXMLCreatorListener listener)
	{   
		// Repeated registration of the same listener is ignored; contains compares with the
		// listener's equals.
		if (appXMLCreatorListeners == null)
			appXMLCreatorListeners = new ArrayList<IAPPXMLCreatorListener>();
		
        synchronized (appXMLCreatorListeners) 
        {
            if (!appXMLCreatorListeners.contains(listener)) 
            {
            	appXMLCreatorListeners.add(listener);
            }
        }
    }

	public void removeAPPXMLCreatorListener(IAPPXMLCreatorListener listener)
	{
		if (appXMLCreatorListeners != null)
		{
	        synchronized (appXMLCreatorListeners)
	        {
	            if (appXMLCreatorListeners.contains(listener))
	            {
	            	appXMLCreatorListeners.remove(listener);
	            }
	        }
		}
    }
	
	public void informXMLFileCreationListerners(IApplicationXMLModelWriter appXmlModelWriter)
	{
		if (appXMLCreatorListeners != null)
		{
			ArrayList<IAPPXMLCreatorListener> toBeRmeovedListeners = new ArrayList<IAPPXMLCreatorListener>();
			synchronized (appXMLCreatorListeners)
			{
				for(IAPPXMLCreatorListener listener : appXMLCreatorListeners)
				{
					// A listener returning true asks to be dropped. Removals are collected and
					// applied after the loop, because removing from the list inside the for-each
					// would throw ConcurrentModificationException.
					boolean toRemove = listener.onApplicationDescriptorCreation(this,appXmlModelWriter);
					if (toRemove)
						toBeRmeovedListeners.add(listener);
					
				}
				
				for (int i = 0; i < toBeRmeovedListeners.size(); i++)
				{
					IAPPXMLCreatorListener listener = toBeRmeovedListeners.get(i);
					appXMLCreatorListeners.remove(listener);
				}
			}
		}
	}
	
	public void validateAppXML(IFile appXML,IApolloXMLBuilderContext2 context)
	{
		// application XML validation is disabled
	}
}
