/*
 * Finds or creates the launch configuration used to rerun a test application, and terminates
 * running processes tied to a project. findLaunchConfiguration returns an existing configuration
 * for the project and application when there is one. Otherwise it builds a working copy through
 * createConfigurationWorkingCopy, fills it per runner version and saves it. The version value
 * picks both the launch configuration type and the populate helper, and these two switches must
 * agree on which versions are Flash and which are AIR.
 */
package com.adobe.flexbuilder.flexunitrunresults.ui;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexide.launching.FlexLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.FlexLaunchUtils;
import com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;

/**
 * Find or create a launch configuration and kill processes associated with a launch
 * configuration.
 *
 */
public class FlexUnitRerunLauncher
{
	/**
	 * Returns a launch configuration associated with this mainApplication.
	 * 
	 * @param mainApplication
	 * @param launchMode
	 * @return launch configuration - the first one found
	 *                              - or a new launch config if there isn't any
	 */	
	public static ILaunchConfiguration findLaunchConfiguration(final int version, 
			                                           IActionScriptProject project,
			                                           final IFile mainApplication,
			                                           final String launchMode)
	{
		IFile appFile = mainApplication; 
		// The lookup goes by project and application file, so an empty list means nothing has been
		// saved yet for this pair and a new configuration is made.
		List<ILaunchConfiguration> launchConfigs = FlexLaunchUtils.findAllLaunchConfigurations(project, appFile); 
		int numLaunchConfigs = launchConfigs.size();
		if (numLaunchConfigs < 1)
		{
			return createConfiguration(version, project, appFile);
		}
		else if (numLaunchConfigs == 1)
		{
			// With one or several matches, the first in list order is returned.
			return launchConfigs.get(0);
		}
		
		return launchConfigs.get(0);
	}
	
	private static ILaunchConfiguration createConfiguration(int version, IActionScriptProject project, IFile application)
	{
		ILaunchConfiguration config = null;
		ILaunchConfigurationWorkingCopy wc = createConfigurationWorkingCopy(version, project, application);
		if (wc != null)
		{
			try
			{
				// Saving turns the working copy into a persisted configuration, and the result of
				// doSave is what the caller gets back.
				config = wc.doSave();
			}
			catch (CoreException exception)
			{
				handleProblemCreatingConfiguration(exception);
				// Failures are swallowed by the handler, so callers must expect null both here and
				// when no working copy could be built.
				return null;
			}
		}
		
		return config;
	}
	
	private static ILaunchConfigurationWorkingCopy createConfigurationWorkingCopy(int version, IActionScriptProject project, IFile application)
	{
		ILaunchConfigurationWorkingCopy wc = null;

		if (application == null) 
		{
			// A null application falls back to the project's main application, so the
			// configuration name and target come from that file.
			application = project.getMainApplication();
		}			

		String appName = application.getName();
		int ix = appName.lastIndexOf('.');
		// Strips only the last extension, so "Main.mxml" becomes "Main", "a.b.mxml" becomes "a.b",
		// and a name without a dot is kept whole.
		if (ix != -1)
			appName = appName.substring(0, ix);

		try
		{
			ILaunchConfigurationType lcType = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType(getLaunchConfigType(version));
			// The launch manager makes the name unique, so a second configuration for "Main" gets
			// a distinct name instead of clashing.
			wc = lcType.newInstance(null, FlexLaunchUtils.getLaunchManager().generateUniqueLaunchConfigurationNameFrom(appName));
			populateDefaultLaunchConfiguration(version, wc, project, application);
		}
		catch (CoreException exception)
		{
			handleProblemCreatingConfiguration(exception);
			return null;
		}

		return wc;
	}
	
	private static void populateAirDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy configuration, IActionScriptProject project, IFile application)
	{
		final ApolloLaunchConfigurationWorkingCopy apolloLaunchConfigurationWorkingCopy = new ApolloLaunchConfigurationWorkingCopy(configuration);
		apolloLaunchConfigurationWorkingCopy.populateDefaultLaunchConfiguration(project);
		apolloLaunchConfigurationWorkingCopy.setApplication(application);
	}

	private static void populateDefaultLaunchConfiguration(int version, ILaunchConfigurationWorkingCopy configuration, IActionScriptProject project, IFile application)
	{
		// Versions 2 and 3 get Flash defaults and every other version gets AIR defaults. This
		// mirrors getLaunchConfigType, so the runner version 4 takes the AIR path in both.
		switch (version)
		{

			case 2:
				populateFlexDefaultLaunchConfiguration(configuration, project, application);
				break;

			case 3:
				populateFlexDefaultLaunchConfiguration(configuration, project, application);
				break;

			default:
				populateAirDefaultLaunchConfiguration(configuration, project, application);
		}
	}
	
	private static void populateFlexDefaultLaunchConfiguration(ILaunchConfigurationWorkingCopy configuration, IActionScriptProject project, IFile application)
	{
		final FlexLaunchConfigurationWorkingCopy flexLaunchConfigurationWorkingCopy = new FlexLaunchConfigurationWorkingCopy(configuration);
		flexLaunchConfigurationWorkingCopy.populateDefaultLaunchConfiguration(project);
		flexLaunchConfigurationWorkingCopy.setApplication(application);
	}
	
	private static String getLaunchConfigType(int version)
	{
		// AIR is the default type, and only versions 2 and 3 switch to the Flash type.
		String retValue = "com.adobe.flexbuilder.debug.launchConfigurationType.apollo"; //$NON-NLS-1$
		switch (version)
		{
		case 2:
		case 3:
			retValue = "com.adobe.flexbuilder.debug.launchConfigurationType.flash"; //$NON-NLS-1$
			break;
		default:
		}
		return retValue;
	}
	
	private static void handleProblemCreatingConfiguration(CoreException exception)
	{
		// Just ignore, we couldn't create the launch config.
	}
	
	/**
	 * Kill processes associated with the passed in completeProjectName
	 * 
	 * @param completeProjectName
	 */
	public static void killProcessesStartedFromTheCurrentProject(String completeProjectName)
	{
		ILaunchManager launchManager = FlexLaunchUtils.getLaunchManager();
		ILaunch[] launches = launchManager.getLaunches();
		if (launches != null)
		{
			for (ILaunch currentLaunch : launches)
			{
				IProcess[] currentProcesses = currentLaunch.getProcesses();
				for (IProcess currentPorcess : currentProcesses)
				{
					try
					{
						if (currentPorcess.canTerminate())
						{
							String processName = currentPorcess.getLabel();
							// Matching is by substring of the process label, so any label
							// containing completeProjectName is terminated. A null label is
							// skipped.
							if (null != processName && processName.indexOf(completeProjectName) != -1)
								currentPorcess.terminate();
						}
					}
					catch (DebugException e)
					{
						// A failure on one process is logged and the loop goes on to the remaining
						// processes and launches.
						FlexUnitPlugin.log(e.getLocalizedMessage(), e);
					}
				}
			}
		}
	}
}
