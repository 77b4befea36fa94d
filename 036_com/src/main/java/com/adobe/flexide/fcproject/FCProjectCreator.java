/*
 * Builds Flex application and library projects set up for Flash Catalyst compatibility. Each
 * creator fills in mutable project settings, trims the SDK library path through
 * filterSDKLibraryPath, and then asks FlexProjectManager to create the project. Application
 * creation also removes the default library, deletes the half-made project on failure, and
 * registers the result with the code model. Any CoreException from creation comes back as a
 * CreateProjectException.
 */
package com.adobe.flexide.fcproject;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.project.ClassPathEntryFactory;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.IFlexLibraryProject;
import com.adobe.flexbuilder.project.IFlexProject;
import com.adobe.flexbuilder.project.IFlexSDKClassPathEntry;
import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.IMutableFlexProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class FCProjectCreator
{    
	/**
	 * Checked wrapper for a CoreException raised while creating a project, so callers deal with a
	 * single failure type.
	 */
	public static class CreateProjectException extends Exception
	{
		private static final long serialVersionUID = -407914547434860588L;

		public CreateProjectException(String msg, Throwable cause)
		{
			super(msg, cause);
		}

		public CreateProjectException(Throwable cause)
		{
			super(cause);
		}
	}
	
    public static IFlexProject createProject(String projectName, boolean createMainApp) throws CreateProjectException
    {
		IMutableFlexProjectSettings settings = FlexProjectManager.createFlexProjectDescription(projectName, null, false, FlexServerType.NO_SERVER);
		// The SDK chosen by the new settings supplies both the theme lookup and the SDK name
		// stored below.
		IFlexSDK sdk = settings.getFlexSDK();
		settings.setMainSourceFolder(new Path("src"));
		IPath mainApp = new Path("Main.mxml");
		settings.setMainApplicationPath(mainApp);
		settings.setApplicationPaths(new IPath[] {mainApp});
		// Uses the SDK's "wireframe" theme, found through the theme fetcher for these settings.
		settings.setFlexTheme(sdk.getThemeFetcher(settings).getSDKTheme("wireframe"));
		settings.setValidateFlashCatalystCompatibility(true);
		settings.setFlexSDKName(sdk.getName());
		
		// Exclude the unneeded framework libraries from the library path.
		filterSDKLibraryPath(settings);
		
		// Declared outside the try so the catch block can delete a project that was created before
		// a later step failed; if createFlexProject itself throws, project is still null and
		// nothing is deleted.
		IFlexProject project = null;
		try
		{
			project = FlexProjectManager.createFlexProject(settings, createMainApp, null);
			assert project != null;
			FlexProjectManager.removeFlexDefaultLib(project);
		}
		catch (CoreException createEx)
		{
			// Clean up after any failure
			if (project != null)
			{
				try 
				{
					// Deletes the Eclipse project without forcing and without a progress monitor.
					project.getProject().delete(false, null);
				}
				catch (CoreException deleteEx)
				{
					// With assertions disabled, a failed cleanup is only logged and the original
					// creation error is still thrown below.
					assert false;
					GlobalLog.logFatal("Failed to clean up after failing to create a project", deleteEx);
				}
			}
			throw new CreateProjectException(createEx);
		}

		// Register the new project with the code model if it isn't already.
		if (!CMFactory.getRegistrar().isProjectRegistered(project.getProject()))
		{
		    CMFactory.getRegistrar().registerProject(project.getProject(), null);
		}
		
		return project;
    }
    
    /**
	 * Creates a new library project used for an export.
	 * 
	 * @param projectName
	 *            The project name.
	 * @param location
	 *            Where to host the project.
	 * 
	 */
	public static IFlexLibraryProject createLibraryProjectForExport(String projectName, IPath location) throws CreateProjectException
	{
		assert projectName != null;
		assert location != null;

		IMutableFlexLibraryProjectSettings settings = FlexProjectManager.createFlexLibraryProjectDescription(projectName, location, false);
		settings.setGenerateHTMLWrappers(false);
		settings.setMainSourceFolder(new Path("src"));
		settings.setValidateFlashCatalystCompatibility(true);
		
		filterSDKLibraryPath(settings);

		try
		{
			// Creation runs with a no-op progress monitor, so no progress is reported.
			return FlexProjectManager.createFlexLibraryProject(settings, new NullProgressMonitor());
		}
		catch (CoreException e)
		{
			throw new CreateProjectException(e);
		}
	}

	/**
	 * Hack method that removes SDK library path entries from the default library path.
	 * 
	 * @param settings
	 *            The settings for a project.
	 */
	public static void filterSDKLibraryPath(IMutableActionScriptProjectSettings settings)
	{
		// The SDK entry in this array is changed in place, and the same array is then written back
		// with setLibraryPath so the settings see the change.
		IClassPathEntry[] cpEntries = settings.getLibraryPath();
		for (IClassPathEntry cpEntry : cpEntries)
		{
			if (cpEntry instanceof IFlexSDKClassPathEntry)
			{
				IFlexSDKClassPathEntry sdkEntry = (IFlexSDKClassPathEntry) cpEntry;
				// Clears every existing exclusion first, so the list ends up holding only the five
				// framework SWCs added below.
				for (IClassPathEntry entry : sdkEntry.getExcludedEntries())
				{
					sdkEntry.removeFromExclusionList(entry);
				}

				sdkEntry.addToExclusionList(ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/advancedgrids.swc", settings));
				sdkEntry.addToExclusionList(ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/charts.swc", settings));
				sdkEntry.addToExclusionList(ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/core.swc", settings));
				sdkEntry.addToExclusionList(ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/mx/mx.swc", settings));
				sdkEntry.addToExclusionList(ClassPathEntryFactory.newEntry(3, "${PROJECT_FRAMEWORKS}/libs/spark_dmv.swc", settings));

				settings.setLibraryPath(cpEntries);
				// Only the first SDK entry found is changed; any later ones are left as they are.
				return;
			}
		}

		// If no SDK entry exists, the settings are left unchanged, and this fails only when
		// assertions are enabled.
		assert false : "Never found SDK lib path entry";
	}
}
