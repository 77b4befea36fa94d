package com.adobe.flexide.project.multiplatform;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.AIRBasedProjectDelegate;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexide.project.multiplatform.internal.Messages;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformActionScriptProjectSettings;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformBuildTargetSettings;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformProject;
import com.adobe.flexide.project.multiplatform.internal.MultiPlatformProjectSettings;

import java.io.File;
import java.text.MessageFormat;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * APIs to manage mobile projects.
 *  
 *
 */
public class MultiPlatformProjectCore 
{
	/**
	 * @category IFlexSDKFilter
	 * A filter to filter out pre-mobile sdks.  Only 4.5.0 and up should be accepted
	 */
	public static IFlexSDKFilter MULTI_PLATFORM_SDK_FILTER = new IFlexSDKFilter()
	{
		// Any SDK older than 4.5.0 is rejected here. SDKs at or above that version must also pass
		// the AIR filter.
		public IStatus filter( IFlexSDK flexSDK )
		{
			// compareTo below 0 means older than 4.5.0. For example, 4.1.0 is rejected and 4.5.0
			// itself passes to the AIR filter.
			if( flexSDK.getVersion().compareTo( FlexProjectConstants.FLEX_VERSION_450 ) < 0 )
			{
				//Version is < 4.5.0, so filter out.
				String err_msg = MessageFormat.format( Messages.getString( "MultiPlatformProject.sdkDoesNotSupportMobile" ), flexSDK.getName() ); //$NON-NLS-1$
				return new Status( IStatus.ERROR, MultiPlatformPlugin.PLUGIN_ID, 0, err_msg, null );
			}
	
			// Otherwise, it's 4.5.0 or later, so allow APOLLO filter to complete.
			return AIRBasedProjectDelegate.APOLLO_SDK_FILTER.filter(flexSDK);
		}	
	};
	
	/**
	 * Creates an {@link IMultiPlatformProject}.
	 * 
	 * @param settings An {@link IMutableMultiPlatformProjectSettings} instance to create the project on
	 * @param createMainApp Whether the main application file should be created
	 * @param monitor {@link IProgressMonitor} to monitor the progress of the operaton
	 * @return a new {@link IMultiPlatformProject} for the given {@link IMutableMultiPlatformProjectSettings}
	 * @throws CoreException is thrown on any error
	 */
	public static IMultiPlatformProject createMultiPlatformProject(IMutableMultiPlatformProjectSettings settings, boolean createMainApp, IProgressMonitor monitor) throws CoreException
	{
		IMultiPlatformProject project = new MultiPlatformProject(settings, createMainApp, monitor);
		// The default library setup runs after the project object exists, because it needs the
		// project as an IFlexProject. This cast assumes MultiPlatformProject implements
		// IFlexProject.
		FlexProjectManager.createFlexDefaultLib(settings, (IFlexProject) project, monitor);
		return project;
	}

	/**
	 * Creates the {@link IMutableMultiPlatformProjectSettings} for a new project.
	 * 
	 * @param projectName The project name
	 * @param projectLocation the project location
	 * @param serverType the {@link FlexServerType} of the project
	 * @return a default IMutableMultiPlatformProjectSettings instance
	 */
	public static IMutableMultiPlatformProjectSettings createMultiPlatformProjectSettings( String projectName, IPath projectLocation, FlexServerType serverType )
	{
		MultiPlatformProjectSettings settings = new MultiPlatformProjectSettings(projectName,
																				 projectLocation,
																				 serverType);
		// onLoaded is called before returning so the settings are in their loaded state, as if
		// they had been read from a project.
		settings.onLoaded();
		return settings;
	}
	
	/**
	 * Creates an {@link IMultiPlatformActionScriptProject}.
	 * 
	 * @param settings An {@link IMutableMultiPlatformActionScriptProjectSettings} instance to create the project on
	 * @param createMainApp Whether the main application file should be created
	 * @param monitor {@link IProgressMonitor} to monitor the progress of the operaton
	 * @return a new {@link IMultiPlatformActionScriptProject} for the given {@link IMutableMultiPlatformActionScriptProjectSettings}
	 * @throws CoreException is thrown on any error
	 */
	public static IMultiPlatformActionScriptProject createMultiPlatformActionScriptProject(IMutableMultiPlatformActionScriptProjectSettings settings, boolean createMainApp, IProgressMonitor monitor) throws CoreException
	{
		return new MultiPlatformActionScriptProject(settings, createMainApp, monitor);
	}
	
	/**
	 * Creates the {@link IMutableMultiPlatformActionScriptProjectSettings} for a new project.
	 * 
	 * @param projectName The project name
	 * @param projectLocation the project location
	 * @return a default {@link  IMutableMultiPlatformActionScriptProjectSettings} instance
	 */
	public static IMutableMultiPlatformActionScriptProjectSettings createMultiPlatformActionScriptProjectSettings( String projectName, IPath projectLocation )
	{
		MultiPlatformActionScriptProjectSettings settings = new MultiPlatformActionScriptProjectSettings(projectName,
																		 		 	 projectLocation);
		settings.onLoaded();
		return settings;
	}
	
	/**
	 * Creates the {@link IMutableMultiPlatformBuildTargetSettings} for a {@link IMultiPlatformBuildTarget}.
	 * 
	 * @param platformID the platformID of the {@link IMultiPlatformBuildTarget}.
	 * @return a default {@link IMutableMultiPlatformBuildTargetSettings} instance
	 */
	public static IMutableMultiPlatformBuildTargetSettings createBuildTargetSettings(String platformID)
	{
		MultiPlatformBuildTargetSettings settings = new MultiPlatformBuildTargetSettings(platformID);
		return settings;
	}
	
	/**
	 * Adds the mobile nature to the project
	 * 
	 * @param project The project to add the natures to
	 * @param monitor The progress monitor
	 * @throws CoreException on any error
	 */
	public static void addNatures(IProject project, IProgressMonitor monitor) throws CoreException
	{
		// The nature check makes this idempotent, so calling it twice does not rewrite the project
		// description.
		if ( !project.hasNature( "com.adobe.flexide.project.multiplatform.multiplatformnature" ) ) //$NON-NLS-1$
		{
			IProjectDescription eclipseProjDescr = project.getDescription();
			ActionScriptProject.addNature( eclipseProjDescr, "com.adobe.flexide.project.multiplatform.multiplatformnature" ); //$NON-NLS-1$
			// The description is saved only when a nature was added; a null monitor is passed
			// through as null.
			project.setDescription( eclipseProjDescr, 0, ( monitor == null ? null : new SubProgressMonitor( monitor, 3 ) ) );
		}
	}
	
	/**
	 * Whether a given {@link IActionScriptProject} is project which uses the multi platform build system
	 * 
	 * @param project The project to check
	 * @return true if the project uses the multi platform build system, false otherwise
	 */
	public static boolean isMultiPlatformProject(IActionScriptProject project)
	{
		// Library projects count only when their settings opt into the multiplatform config. Other
		// ActionScript projects never do.
		if (project instanceof IMultiPlatformBasedProject)
			return true;
		else if (project instanceof IFlexLibraryProject)
		{
			IFlexLibraryProjectSettings settings = ((IFlexLibraryProject)project).getFlexLibraryProjectSettings();
			return settings.useMultiPlatformConfig();
		}
		else
			return false;
	}
	
	/**
	 * @param settings The {@link IActionScriptProjectSettings} to validate
	 * @return An {@link IStatus} indicating any error found in the sdk of the project
	 */
	public static IStatus validateFlexSDK(IActionScriptProjectSettings settings)
	{
		IFlexSDK flexSDK = settings.getFlexSDK();
		// A null SDK returns OK here, so a missing SDK must be reported elsewhere.
		if( flexSDK != null )
		{
			File airMobileConfigFile = flexSDK.getAirMobileConfigFile();
			// The SDK must ship an AIR mobile config file on disk, not just declare one.
			if( airMobileConfigFile == null || ! airMobileConfigFile.exists() )
			{
				String err_msg = MessageFormat.format( Messages.getString( "MultiPlatformProject.sdkDoesNotSupportMobile" ),
					    							   flexSDK.getName() );
				return new Status( IStatus.ERROR, MultiPlatformPlugin.PLUGIN_ID, 0, err_msg, null );
			} // end of if
		} // end of if
		return Status.OK_STATUS;
	} 
}
