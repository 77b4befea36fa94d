package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.AbstractXMLModel;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.air.internal.ApolloActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.ApolloActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.air.internal.ApolloProjectSettings;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.util.FileCreator;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.widgets.Shell;

/**
 * Factory for AIR-based projects.
 */
public class ApolloProjectCore
{
	private ApolloProjectCore()
	{

	}

	/**
	 * @param projectSettings
	 *            Settings to use for the project
	 * @param createMainApplication
	 *            This parameter determines whether the project's main application file should be
	 *            created.
	 * @param monitor
	 *            Progress monitor
	 * @return an instance of a new AIR-based application project.
	 * @throws CoreException
	 */
	public static IApolloProject createApolloProject(IMutableApolloProjectSettings projectSettings, boolean createMainApplication, IProgressMonitor monitor) throws CoreException
	{
		ApolloProject sp = new ApolloProject(projectSettings, createMainApplication, monitor);
		FlexProjectManager.createFlexDefaultLib(projectSettings, sp, monitor);
		return sp;
	}

	public static IMutableApolloProjectSettings createApolloSettings(String name, IPath projectFullPath, FlexServerType serverType)
	{
		ApolloProjectSettings settings = new ApolloProjectSettings(name, projectFullPath, serverType);
		settings.onLoaded();
		return settings;
	}
	
	/**
	 * @param projectSettings
	 *            Settings to create the project with
	 * @param createMainApplication
	 *            This parameter determines whether the project's main application file should be
	 *            created.
	 * @param monitor
	 *            Progress monitor
	 * @return an instance of a new AIR-based application project.
	 * @throws CoreException
	 */
	public static IApolloActionScriptProject createApolloActionScriptProject(IMutableApolloActionScriptProjectSettings projectSettings, boolean createMainApplication, IProgressMonitor monitor) throws CoreException
	{
		ApolloActionScriptProject project = new ApolloActionScriptProject(projectSettings, createMainApplication, monitor);
		return project;
	}

	/**
	 * Construct a new settings object
	 * @param name The Project's name
	 * @param projectFullPath The new project's path
	 * @return Settings
	 */
	public static IMutableApolloActionScriptProjectSettings createApolloActionScriptSettings(String name, IPath projectFullPath)
	{
		ApolloActionScriptProjectSettings settings = new ApolloActionScriptProjectSettings(name, projectFullPath);
		settings.onLoaded();
		return settings;
	}

	/**
	 * Constructor for a project build target
	 * @param buildTarget The build target
	 * @return Settings
	 */
	public static IMutableApolloBuildTargetSettings createBuildTargetSettings(String buildTarget)
	{
		ApolloBuildTargetSettings settings = new ApolloBuildTargetSettings(buildTarget);
		return settings;
	}

	/**
	 * Creates the settings of the named build target of the platform, based on the given standard
	 * build target (or null).
	 */
	public static IMutableApolloBuildTargetSettings createBuildTargetSettings(String platformId, String buildTargetName, String standardBuildTargetName)
	{
		ApolloBuildTargetSettings settings = new ApolloBuildTargetSettings(platformId);
		settings.setBuildTarget(platformId, buildTargetName, standardBuildTargetName);
		return settings;
	}

	/**
	 * @param application The path to the application file
	 * @return The path to the author-time descriptor.
	 */
	public static IPath getSourceApplicationXmlPath(IPath application)
	{
		return addSuffix(application, "-app.xml");
	}

	public static IPath getLaunchApplicationXml(LaunchMode launchMode, IPath application)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("-app");
		sb.append(launchMode.getLaunchPathExtension());
		sb.append(".xml");
		return addSuffix(application, sb.toString());
	}

	private static IPath addSuffix(IPath file, String suffix)
	{
		String fileName = file.lastSegment();
		int fileExtI = fileName.lastIndexOf(".");
		if (fileExtI == -1)
		{
			fileExtI = fileName.length();
		}
		StringBuilder newName = new StringBuilder();
		newName.append(fileName.substring(0, fileExtI));
		newName.append(suffix);
		return file.removeLastSegments(1).append(newName.toString());
	}

	/**
	 * @return True if there is at least one AIR-based project in the workspace. Otherwise, returns
	 *         false.
	 */
	public static boolean hasApolloProject()
	{
		if (filterForApolloProjects(ResourcesPlugin.getWorkspace().getRoot().getProjects()).length > 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * @param projects
	 *            Array of project.
	 * @return A filtered array of projects that are AIR-based projects.
	 */
	public static IProject[] filterForApolloProjects(IProject[] projects)
	{
		ArrayList<IProject> filtered = new ArrayList<IProject>(projects.length);
		for (int i = 0; i < projects.length; ++i)
		{
			IProject p = projects[i];
			if (p.isAccessible() == false)
			{
				continue;
			}
			try
			{
				if (p.getNature(ApolloNature.NATURE_ID) != null)
				{
					filtered.add(p);
				}
			}
			catch (CoreException e)
			{
			}
		}
		return filtered.toArray(new IProject[filtered.size()]);
	}

	/**
	 * Writes the specified application xml model to the specified path. If an application already
	 * exists at that path, it will be overwritten.
	 * @param model
	 *            The model to write out.
	 * @param appXmlPath
	 *            The path of the app xml file.
	 * @throws CoreException
	 *             Thrown if an error occurs.
	 */
	public static void createAppXML(ApplicationXMLModel model, IPath appXmlPath) throws CoreException
	{
		createAppXML(model, appXmlPath, null, null);
	}

	public static IApplicationXMLModel getAppXMLModel(IPath appXmlPath)
	{
		InputStream in = null;
		try
		{
			in = new FileInputStream(appXmlPath.toFile());
			return new ApplicationXMLModel(in);
		}
		catch (final FileNotFoundException e)
		{
			// log
			GlobalLog.log(e.getMessage(), e);
		}
		catch (final AbstractXMLModel.FileReadException e)
		{
			// log
			GlobalLog.log(e.getMessage(), e);
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (final IOException e)
			{
				// do nothing
			}
		}
		return null;
	}
	
	/**
	 * Writes the specified application xml model to the specified path. If an application already
	 * exists at that path, it will be overwritten.
	 * @param model
	 *            The model to write out.
	 * @param appXmlPath
	 *            The path of the app xml file.
	 * @param context
	 * @param shell
	 * @throws CoreException
	 *             Thrown if an error occurs.
	 */
	public static void createAppXML(ApplicationXMLModel model, IPath appXmlPath, IRunnableContext context, Shell shell) throws CoreException
	{
		InputStream contents = XMLUtil.toInputStream(model.generate(), 4);
		
		FileCreator creator = new FileCreator(appXmlPath, contents);
		creator.create(context, shell, true);
	}

	/**
	 * Retrieve an AIR project from a resource
	 * @param resource
	 * @return Project or null if not an AIR project
	 */
	public static IApolloProject getApolloProject(IResource resource)
	{
		IProject project = ActionScriptCore.getEclipseProject(resource);
		
		if (project == null)
		{
			return null;
		}
		
		try
		{
			if (project.getNature(ApolloNature.NATURE_ID) == null)
			{
				return null;
			}
			
			return (IApolloProject) ActionScriptCore.getProject(resource);
		}
		catch (CoreException ce)
		{
			FlexProjectCore.log("Error fetching air project nature for " + project.getName(), ce);
		}

		return null;
	}
	
	public static IAIRBasedProject getAIRProject(IResource resource)
	{
		IProject project = ActionScriptCore.getEclipseProject(resource);
		
		if (project == null)
		{
			return null;
		}
		
		try
		{
			if (project.getNature(ApolloNature.NATURE_ID) == null)
			{
				return null;
			}
			
			return (IAIRBasedProject) ActionScriptCore.getProject(resource);
		}
		catch (CoreException ce)
		{
			FlexProjectCore.log("Error fetching air project nature for " + project.getName(), ce);
		}

		return null;
	}
}
