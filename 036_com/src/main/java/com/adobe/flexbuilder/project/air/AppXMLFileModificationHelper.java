/*
 * Locates an AIR project's application descriptor XML and wraps it for editing. getAppXMLCreator
 * resolves the descriptor from a given file or from the main application's location, and returns
 * an AppXMLCreator only when that file exists and is writable. getAppXMLModel reads the model
 * through it, and writeToFile writes it back. getFileForURL maps a URL or path back to a workspace
 * file inside the project location.
 */
package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.net.URI;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.osgi.framework.Version;

public class AppXMLFileModificationHelper
{

	private static IPath getMainFilePath(IAIRBasedProject p)
	{
		// Resolves the main application path against the main source container; getLocation yields
		// the file-system path.
		return p.getMainSourceContainer().getFile(new Path(getMainFileName(p))).getLocation();
	}

	private static String getMainFileName(IActionScriptProject p)
	{
		IMutableActionScriptProjectSettings settings = p.getProjectSettingsClone();
		return settings.getMainApplicationPath().toOSString();
	}

	public static AppXMLCreator getAppXMLCreator(IAIRBasedProject airProject, IFlexSDK flexSDK, IFile apXMLFile,
			IAPPXMLCreatorListener appXMLListener)
	{
		if (flexSDK == null)
		{
			// A null SDK falls back to the SDK configured in the project settings.
			flexSDK = airProject.getProjectSettings().getFlexSDK();
		}

		IPath mainFilePath = AppXMLFileModificationHelper.getMainFilePath(airProject);
		boolean appXmlExists = false;
		IPath appXMLPath = (apXMLFile != null) ? apXMLFile.getLocation() : null;
		if (appXMLPath == null)
		{
			if (mainFilePath != null)
			{
				// With no descriptor file given, or one without a location, the path is derived
				// from the main application file.
				appXMLPath = ApolloProjectCore.getSourceApplicationXmlPath(mainFilePath);
			}
		}

		if (appXMLPath != null)
		{
			appXmlExists = appXMLPath.toFile().exists();
		}

		if (!appXmlExists)
		{
			if (appXMLListener != null)
			{
				// When the descriptor is missing, the listener is registered on the project
				// instead and no creator is returned.
				airProject.addAPPXMLCreatorListener(appXMLListener);
			}
			return null;
		}

		// check if app xml file has write permission
		if (appXMLPath != null && !appXMLPath.toFile().canWrite())
			return null;

		// instantiate appXMLCreator to modify file
		AppXMLCreator appXMLCreator = new AppXMLCreator(appXMLPath, mainFilePath.toOSString(), flexSDK);
		return appXMLCreator;

	}

	public static ApplicationXMLModel getAppXMLModel(IAIRBasedProject project, IFile apXMLFile)
	{
		IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
		// The listener is null, so a missing descriptor registers nothing and yields a null model.
		AppXMLCreator appXMLCreator = AppXMLFileModificationHelper.getAppXMLCreator(project, flexSDK, apXMLFile, null);

		if (appXMLCreator == null)
		{
			return null;
		}

		return appXMLCreator.getModel();
	}

	public static Version getAIRVerion(IAIRBasedProject apolloPrj)
	{
		IFile app = apolloPrj.getMainApplication();
		// A missing or nonexistent main application gives null rather than a version.
		if (app == null || !app.exists())
		{
			return null;
		}

		// The AIR version is looked up by the main application's source-relative path.
		IPath path = apolloPrj.makeSourceRelativePath(app);
		return apolloPrj.getAirVersion(path);
	}

	public static void writeToFile(AppXMLCreator appXMLCreator)
	{
		if (appXMLCreator == null)
			return;

		try
		{
			// Failures are logged, not thrown, so callers get no error signal.
			appXMLCreator.create(null, null);
		}
		catch (CoreException e)
		{
			GlobalLog.log("Error executing application.xml wizard", e); //$NON-NLS-1$
		}
	}

	/**
	 * Retrieve the IFile for the app launch xml using the passed URL as the location.
	 * 
	 * @param airProject IAIRBasedProject
	 * @param url String
	 * @return IFile of app launch xml
	 */
	public static IFile getFileForURL(IAIRBasedProject airProject, String url)
	{
		IResource lauchXML = null;

		try
		{
			// the url may have special characters in it that need to be escaped
			String absoluteXMPPath = null;

			// escape the url and grab the file path; a drive letter parses as a scheme, so
			// anything but a file URL or a plain path is used as it is
			URI uri = new URI(null, url, null);
			String scheme = uri.getScheme();
			// For example, "file:/ws/proj/app.xml" yields "/ws/proj/app.xml", while
			// "C:/ws/app.xml" parses with scheme "C" and is kept unchanged.
			absoluteXMPPath = (scheme == null || "file".equalsIgnoreCase(scheme)) ? uri.getPath() : url; //$NON-NLS-1$
			if (absoluteXMPPath == null)
			{
				return null;
			}

			Path newPath = new Path(absoluteXMPPath);
			IActionScriptProjectSettings settings = airProject.getProjectSettings();
			IPath projectLocation = settings.getProjectLocation();

			IPath appXMlPath = null;

			if (projectLocation != null)
			{
				// With project location /ws/proj and path /ws/proj/src/app.xml, both segments
				// match, so "src/app.xml" is looked up in the project; paths outside the location
				// stay null.
				int matchCount = newPath.matchingFirstSegments(projectLocation);
				if (matchCount == projectLocation.segmentCount())
				{
					appXMlPath = newPath.removeFirstSegments(projectLocation.segmentCount());
				}
			}

			if (appXMlPath != null)
			{
				lauchXML = airProject.getProject().findMember(appXMlPath);
			}

			if (lauchXML != null && lauchXML instanceof IFile)
			{
				return (IFile) lauchXML;
			}
		}
		catch (Exception e)
		{
			// Any exception, including a URI syntax error, is logged and null is returned.
			GlobalLog.log(e.getLocalizedMessage());
		}

		return null;
	}
}
