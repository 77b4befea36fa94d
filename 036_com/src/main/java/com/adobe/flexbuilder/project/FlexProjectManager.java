package com.adobe.flexbuilder.project;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectDescriptionFile;
import com.adobe.flexbuilder.project.actionscript.internal.ActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProject;
import com.adobe.flexbuilder.project.internal.FlexLibraryProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.project.internal.FlexProjectDescriptionFile;
import com.adobe.flexbuilder.project.internal.FlexProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.util.WebXmlHelper;
import com.adobe.flexbuilder.util.XMLUtil;
import com.adobe.flexbuilder.utils.osnative.OSNative;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Version;
import org.w3c.dom.Document;

/**
 * <code>FlexProjectManager</code> is a helper class used to retrieve Flex-specific elements
 * from the Eclipse workspace. For example, it is used to retrieve the {@link IFlexProject} 
 * associated with an {@link IResource}.
 * 
 */
public class FlexProjectManager
{
	
	/**
	 * Disallow instantiation of this class.
	 */
	private FlexProjectManager()
	{
		// nothing
	}

	
	/**
	 * Returns the {@link IFlexProject} that is associated with the input resource.
	 * 
	 * For example, if the input resource is a source file that is contained
	 * within a Flex project, then this method will return the IFlexProject object
	 * representing that Flex project.
	 * 
	 * @param resource The resource whose Flex project is to be retrieved.
	 * 
	 * @return If the resource is associated with a Flex project, then the IFlexProject of that Flex
	 * project is returned. Returns null otherwise.
	 */
	public static IFlexProject getFlexProject(IResource resource)
	{
		// Return null if it doesn't belong to a project.
		IProject project = ActionScriptCore.getEclipseProject(resource);
		if (project == null)
			return null;
		
		try {
			// Return null if the project isn't Flex.
			if (project.getNature("com.adobe.flexbuilder.project.flexnature") == null)
				return null;

			// Success.
			return (IFlexProject)ActionScriptCore.getProject(resource);
		} catch (CoreException e) {
			// A CoreException here, for example from a closed project, is logged and reported as
			// "not a Flex project".
			FlexProjectCore.log("Error fetching flex project nature for " + project.getName(), e);
			return null;
		}
	}
	
	/**
	 * Returns the {@link IFlexProject} with the input name, or null if no such Flex project exists.
	 * 
	 * @param name The name of the Flex project to retrieve.
	 * @return The Flex project with the input name.
	 */
	public static IFlexProject getFlexProjectByName(String name)
	{
		if (name == null)
			return null;
		// IWorkspaceRoot.getProject returns a handle even for a name with no project, so the
		// exists() check is what decides the result.
		IProject project = getProject(name);
		if (project != null && project.exists())
			return getFlexProject(project);
		return null;
	}
	
	/**
	 * Retrieve the IProject with the input name, or null if it does not exist.
	 * 
	 * @param name The name of the project to retrieve.
	 * @return The IProject with the input name.
	 */
	private static IProject getProject(String name)
	{
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		return root.getProject(name);		
	}
	
	/**
	 * Returns an array of all the Flex projects in the Eclipse workspace. If there are none, then
	 * an array with zero elements is returned.
	 * 
	 * @return All the Flex projects in the Eclipse workspace.
	 */
	public static IFlexProject[] getFlexProjects()
	{
		// Starting from an empty array means callers never receive null.
		IFlexProject ret[] = {};
		
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		final IProject[] allProjects 	=	root.getProjects();
		
		if(allProjects != null && allProjects.length > 0)
		{
			IFlexProject fProj;
			ArrayList flexProjects = new ArrayList();
			for (int i = 0; i < allProjects.length; i++) {			
				fProj = getFlexProject(allProjects[i]);
				if (fProj != null)
					flexProjects.add(fProj);
			}
		
			ret = (IFlexProject[])flexProjects.toArray(new IFlexProject[flexProjects.size()]);
			return ret;
		}
	
		return ret;
	}	
	
	/**
	 * Returns an array of all the ActionScript and Flex projects in the Eclipse workspace. If there are none, then
	 * an array with zero elements is returned.
	 * 
	 * @return All the ActionScript and Flex projects in the Eclipse workspace.
	 */
	public static IActionScriptProject[] getActionScriptAndFlexProjects()
	{
		return ActionScriptCore.getAllProjects();
	}
	
	/**
	 * Returns an array of all the ActionScript and Flex projects in the Eclipse workspace that are 
	 * "fully initialized" (fully loaded by the AS Model). If there are none, then
	 * an array with zero elements is returned.
	 * 
	 * @return All the fully initialized ActionScript and Flex projects in the Eclipse workspace.
	 */
	public static IActionScriptProject[] getFullyInitializedActionScriptAndFlexProjects()
	{
		return ActionScriptCore.getAllFullyInitializedProjects();
	}
	
	/**
	 * Validate a local server path.  This method is used to determine whether or not a user has selected
	 * a valid path on their filesystem in which to do Flex development.  Valid paths typically point to
	 * either the flex server webroot or the flex.war file contents.  A valid path is determined based
	 * if the path contains either the /WEB-INF/flex/flex-config.xml or the /WEB-INF/flex/services-config.xml
	 * 
	 * @param path IPath path to a local web root, flex.war contents on disk, or a file system server root
	 * @param monitor IProgressMonitor 
	 * @return Status return an error status if applicable
	 */
	public static IStatus validateServerRoot(IPath path, String serverURL, IProgressMonitor monitor, FlexServerType serverType)
	{
		return FlexProjectManager.validateServerRoot(path, serverURL, monitor, false, serverType);
	}
	
	/**
	 * Validate a local server path.  This method is used to determine whether or not a user has selected
	 * a valid path on their filesystem in which to do Flex development.  Valid paths typically point to
	 * either the flex server webroot or the flex.war file contents.  A valid path is determined based
	 * if the path contains either the /WEB-INF/flex/flex-config.xml or the /WEB-INF/flex/services-config.xml
	 * 
	 * @param path IPath path to a local web root, flex.war contents on disk, or a file system server root
	 * @param monitor IProgressMonitor 
	 * @param shortMessage boolean by default error messages contain a lot of information.  This flag sets
	 * the message to be off the minimum needed to tell a user there's a problem.
	 * @return Status return an error status if applicable
	 */
	public static IStatus validateServerRoot(IPath path, String serverURL, IProgressMonitor monitor,boolean shortMessage, FlexServerType serverType)
	{		
		// The task has two units and one is marked done right away. The finally block always calls
		// done(), so every return path closes the monitor.
		if (monitor != null)
		{
			monitor.beginTask(Messages.getString("FlexProjectManager.validatingServerRoot"), 2);
			monitor.worked(1);
		}
		
		try	
		{				
			if (path == null)
				return createErrorStatus(Messages.getString("FlexProjectManager.serverRootIsEmpty"));
			
			// Translate the path to a non-variable path so you can pass it to String URL.
			IPath rpath = PathVariableResolver.resolvePath(path, null);
			// Script server types are checked by a live round trip through serverURL. All other
			// types are checked only by looking for Flex config files on disk.
			if (serverType == FlexServerType.ASP_SERVER || 
				serverType == FlexServerType.CF_NO_REMOTE_SERVER ||
				serverType == FlexServerType.JSP_SERVER ||				
				serverType == FlexServerType.PHP_SERVER) 
			{	
				File webroot = rpath.toFile();
				if (!webroot.exists())
				{						
					String msg = shortMessage ? Messages.getString("FlexProjectManager.serverRootNotExistsShort") : Messages.getString("FlexProjectManager.serverRootNotExists");
					return createErrorStatus(msg);
				}
				
				IStatus status = validateScriptAndServerURL(rpath.toOSString(), serverURL);
				// A WARNING from the URL check is raised to ERROR here, so any outcome other than
				// the INFO success fails validation.
				if (status.getSeverity() == IStatus.WARNING || status.getSeverity() == IStatus.ERROR)
				{
					return createErrorStatus(status.getMessage());
				}				
			}
 			else
			{
				File configFile = 	rpath.append("/WEB-INF/flex/flex-config.xml").toFile();
				File servicesFile = rpath.append("/WEB-INF/flex/services-config.xml").toFile();
				
				// Either config file alone is enough for the root to count as valid.
				if (!configFile.exists() && !servicesFile.exists())
				{						
					String msg = shortMessage ? Messages.getString("FlexProjectManager.serverRootIsInvalidShort") : Messages.getString("FlexProjectManager.serverRootIsInvalid");
					return createErrorStatus(msg);
				}
			}			
			
			// Everything tested succeeded, return OK.
			return Status.OK_STATUS;
		}
		finally
		{
			if (monitor != null)
				monitor.done();
		}
	}
	
	
	/**
	 * Validate the PHP/Script server URL, such PHP and WEB
	 * 
	 * @param serverRoot root of server.
	 * @param serverURL url corresponding to the server root.
	 * @return an info status if the test page was served from the URL, otherwise a warning status.
	 */
	public static IStatus validateScriptAndServerURL(String serverRoot, String serverURL)
	{
		// 1 Create the temp file in serverRoot
		// 2 Connect to the server URL and read the response
		// 3 Compare the result to check if the serverURL is valid.
		// 4 delete file if success or error occurs.
		File file = null;
		FileOutputStream out = null;
		try
		{
			// The probe file must be created inside serverRoot so that the web server can serve
			// it. If that folder is missing or not writable, the outer catch returns
			// cantCreateFile.
			file = File.createTempFile("flex_wizard_project_test_script_server_", ".htm",  //$NON-NLS-1$ //$NON-NLS-2$
					new File(serverRoot));
			String message = Messages.getString("validate.phpServer.html"); //$NON-NLS-1$
			out = new FileOutputStream(file);
			out.write(message.getBytes());
			out.close();
			Socket so = new Socket();
			InputStream in = null;
			InputStreamReader inReader = null;
			BufferedReader reader = null;
			OutputStream outStream = null;
			PrintWriter writer = null;
			try
			{			
				IPath p = new Path(serverURL);
				if (!p.hasTrailingSeparator())
					serverURL += "/"; //$NON-NLS-1$
				serverURL += file.getName();
				
				URL url = new URL(serverURL);
				// setSoTimeout bounds each read of the response at 5000 ms, so a server that
				// accepts the connection but never answers ends in an IOException and a
				// cantOpenURL warning. The connect call below has no timeout of its own.
				so.setSoTimeout(5000);
				InetSocketAddress address = new InetSocketAddress(url.getHost(), url.getPort() > 0 ? 
						url.getPort() : url.getDefaultPort());
				so.connect(address);
				outStream = so.getOutputStream();
				writer = new PrintWriter(outStream, false);
				// This is a plain HTTP/1.0 request written directly to the socket, not
				// URLConnection. The server closes the connection after one response, which is
				// what ends the readLine loop below.
				writer.print("GET " + url.getFile() + " HTTP/1.0\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
				writer.print("Accept: text/plain, text/html, text/*\r\n"); //$NON-NLS-1$
				writer.print("\r\n"); //$NON-NLS-1$
				writer.flush();
				
	            // Read the response.
				in = so.getInputStream();
				inReader = new InputStreamReader(in);
	            reader = new BufferedReader(inReader);

	            String line;
	            boolean serverResponded = false;
	            while ((line = reader.readLine()) != null) 
	            {
					// Any line containing the text written into the temp file proves that the URL
					// maps onto serverRoot. This returns at once as INFO, which validateServerRoot
					// treats as a pass.
					if (line.indexOf(message) != -1) 
						return createInfoStatus(Messages.getString("validate.phpServer.validateOK")); //$NON-NLS-1$
					
					// A "200 OK" status without the marker text means something answered at that
					// URL but did not serve this file. That is reported as a wrong path rather
					// than as an unreachable server.
					if (line.indexOf("200 OK") != -1) // the temp file was found on the server. //$NON-NLS-1$
						serverResponded = true;
	            }
				if(serverResponded)
					return createWarningStatus(Messages.getString("validate.phpServer.errors.pathIsWrong")); //$NON-NLS-1$
			}
			catch (MalformedURLException e)
			{
				return createWarningStatus(Messages.getString("validate.phpServer.errors.phpUrl")); //$NON-NLS-1$
			}
			catch (IOException e)
			{
				return createWarningStatus(Messages.getString("validate.phpServer.errors.cantOpenURL")); //$NON-NLS-1$
			}
			finally
			{
				if (reader != null)
					reader.close();
				if (inReader != null)
					inReader.close();
				if (in != null)
					in.close();
				if (so != null)
					so.close();
				if (writer != null)
					writer.close();
				if (outStream != null)
					outStream.close();			
			}
			// Reached when the stream ended with neither the marker text nor a 200 status, for
			// example on a 404.
			return createWarningStatus(Messages.getString("validate.phpServer.errors.cantOpenURL")); //$NON-NLS-1$
		}		
		catch (IOException e)
		{			
			return createWarningStatus(Messages.getString("validate.phpServer.errors.cantCreateFile"));
		}
		finally
		{
			// The probe file is deleted on every exit, including the early returns inside the try.
			// Only the name prefix and the ".htm" suffix are fixed; File.createTempFile supplies a
			// unique middle part.
			if (file != null && file.exists())
			{
				file.delete();
			}
		}
	}
	

	/**
     * Creates the Plugin's "Status.ERROR" message.
     * 
     * @param message The message of the status.
     * @return The new status.
     */
	private static Status createErrorStatus(String message)
	{
		return new Status(IStatus.ERROR, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 
				43, message, null);		
	}

	/**
     * Creates the Plugin's "Status.WARNING" message.
     * 
     * @param message The message of the status.
     * @return The new status.
     */

	private static Status createWarningStatus(String message)
	{
		return new Status(IStatus.WARNING, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 
				43, message, null);	
	}
	
	/**
     * Creates the Plugin's "Status.INFO" message.
     * 
     * @param message The message of the status.
     * @return The new status.
     */
	private static Status createInfoStatus(String message)
	{
		return new Status(IStatus.INFO, FlexProjectCore.getDefault().getBundle().getSymbolicName(), 
				43, message, null);
	}
	

	
	/**
	 * Creates a new {@link IMutableFlexProjectSettings} based on the given arguments.
	 */
	public static IMutableFlexProjectSettings createFlexProjectDescription(String projectName, IPath projectLocation, boolean overrideHTMLWrapperDefault, FlexServerType flexServerType) 
		throws IllegalArgumentException
	{
		FlexProjectSettings settings = new FlexProjectSettings(projectName, projectLocation, overrideHTMLWrapperDefault,flexServerType);
		// onLoaded runs before the settings are handed out. The overload that copies ActionScript
		// settings does not call it.
		settings.onLoaded();
		return settings;
	}
	
	
	/**
	 * Create a {@link IMutableFlexProjectSettings} from the given IActionScriptProjectSettings
	 * and FlexServerType. 
	 * 
	 * @return IMutableFlexProjectSettings The newly created IMutableFlexProjectSettings
	 * @throws IllegalArgumentException if the settings are not an ActionScriptProjectSettings
	 */
	public static IMutableFlexProjectSettings createFlexProjectDescription(IActionScriptProjectSettings actionScriptProjectSettings, FlexServerType serverType)
	{
		// The concrete class is required because FlexProjectSettings is built from the internal
		// ActionScriptProjectSettings fields.
		if (!(actionScriptProjectSettings instanceof ActionScriptProjectSettings))
		{			
			throw new IllegalArgumentException("Incompatible IActionScriptProjectSettings implementation");
		}
		else
		{			
			return new FlexProjectSettings((ActionScriptProjectSettings)actionScriptProjectSettings, serverType);
		}
	}

	
	/**
	 * Creates a new Flex project from the input Flex project settings.
	 * 
	 * @param flexProjectSettings Modifiable description of the project settings
	 * to be used when the project is created.
	 * @param monitor Progress monitor for the project creation.
	 * @throws CoreException
	 */
	public static IFlexProject createFlexProject(IMutableFlexProjectSettings flexProjectSettings, IProgressMonitor monitor) 
		throws CoreException
	{
		// Unlike the overloads below, this one never creates the default libs folder.
		return new FlexProject(flexProjectSettings, true, monitor);
	}
	
	
	public static IFlexProject createFlexProject(IMutableFlexProjectSettings flexProjectSettings, boolean shouldCreateMainApp, IProgressMonitor monitor) 
		throws CoreException
	{
		FlexProject project = new FlexProject(flexProjectSettings, shouldCreateMainApp, monitor);
		// Add libs folder to project.
		createFlexDefaultLib(flexProjectSettings,project,monitor);
		return project;
	}
	
	
	/**
	 * Creates a new Flex project and adds its default libs folder.
	 * 
	 * @param flexProjectSettings settings used to create the project
	 * @param shouldCreateMainApp whether the main application is created
	 * @param shouldCreateLibPath whether the library path is created
	 * @param monitor progress monitor
	 * @return the newly created project
	 * @throws CoreException
	 */
	public static IFlexProject createFlexProject(IMutableFlexProjectSettings flexProjectSettings, boolean shouldCreateMainApp, boolean shouldCreateLibPath, IProgressMonitor monitor) 
		throws CoreException
	{
		FlexProject project = new FlexProject(flexProjectSettings, shouldCreateMainApp, shouldCreateLibPath, monitor);
		// Add libs folder to project.
		createFlexDefaultLib(flexProjectSettings,project,monitor);
		return project;
	}
	
	
	public static void createFlexDefaultLib(IMutableFlexProjectSettings flexProjectSettings, IFlexProject project,IProgressMonitor monitor)
		throws CoreException
	{
		// The folder is created only if the library path still has an entry whose value equals the
		// default name ("flex_libs" for J2EE, "libs" otherwise). Only the first such entry is
		// acted on.
		String val = getDefaultFlexLibsName(flexProjectSettings.getFlexServerType());
		IClassPathEntry libs[] = flexProjectSettings.getLibraryPath();				
		for (int i = 0; i < libs.length; i++)
		{
			IClassPathEntry entry = libs[i];
			if (val.equals(entry.getValue()))				
			{
				IFolder folder = project.getProject().getFolder(val);				
				if (!folder.exists())
				{	
					// FORCE with local set to true creates the folder even if the workspace is out
					// of sync with the file system.
					folder.create(IResource.FORCE, true, monitor);					
				}				
				break;
			}
		}
	}
	
	
	public static void removeFlexDefaultLib(IFlexProject project)
		throws CoreException
	{
		// The work is done on a clone, and only the setProjectDescription call below applies the
		// changes to the project.
		IMutableFlexProjectSettings flexProjectSettings = project.getFlexProjectSettingsClone();
		
		String val = getDefaultFlexLibsName(flexProjectSettings.getFlexServerType());
		IClassPathEntry libs[] = flexProjectSettings.getLibraryPath();
		ArrayList newLibs = new ArrayList();		
		for (int i = 0; i < libs.length; i++)
		{
			 IClassPathEntry entry = libs[i];
			if (val.equals(entry.getValue()))				
			{
				IFolder folder = project.getProject().getFolder(val);				
				if (folder.exists())
				{
					// This deletes the folder together with all its contents. Every matching
					// library path entry is dropped, not just the first.
					folder.delete(true, null);				
				}				
			}
			else
			{
				newLibs.add(entry);
			}				
		}
		
		flexProjectSettings.setLibraryPath((IClassPathEntry[])newLibs.toArray(new IClassPathEntry[0]));
		project.setProjectDescription(flexProjectSettings, null);
	}

	public static void createDefaultLib(IActionScriptProject project,IProgressMonitor monitor)
		throws CoreException
	{
		// This ignores the server type and always uses "libs", unlike createFlexDefaultLib.
		String val = "libs";
		IClassPathEntry libs[] = project.getProjectSettings().getLibraryPath();				
		for (int i = 0; i < libs.length; i++)
		{
			IClassPathEntry entry = libs[i];
			if (val.equals(entry.getValue()))				
			{
				IFolder folder = project.getProject().getFolder(val);				
				if (!folder.exists())
				{	
					folder.create(IResource.FORCE, true, monitor);					
				}				
				break;
			}
		}
	}

	/**
	 * Creates a new Flex project that points to the input project location, and
	 * by default (unless an alternate output folder is already set up) creates
	 * an output folder for the user.
	 * 
	 * For example if the projectLocation points to the default workspace folder,
	 * then the newly created project will also be inside the workspace
	 * folder. This is an easy way to create a Flex project without having
	 * to deal with any settings files; it is easy because the user doesn't need
	 * to set a source path folder.
	 * 
	 * @param projectName The name of the newly created project.
	 * @param projectLocation The location of the newly created project.
	 * @param monitor Monitors progress for project creation.
	 * 
	 * @return The newly created project.
	 * 
	 * @throws CoreException
	 */
	public static IFlexProject createSimpleFlexProject(String projectName, IPath projectLocation, IProgressMonitor monitor) 
		throws CoreException
	{
		IMutableFlexProjectSettings flexProjectSettings = createFlexProjectDescription(projectName, projectLocation, false, FlexServerType.NO_SERVER);
		return createFlexProject(flexProjectSettings, true, monitor);
	}
	
	public static IFlexProject createSimpleFlex3Project(String projectName, IPath projectLocation, IProgressMonitor monitor) 
		throws CoreException
	{
		IMutableFlexProjectSettings flexProjectSettings = createFlexProjectDescription(projectName, projectLocation, false, FlexServerType.NO_SERVER);		
		IFlexSDK[] sdks = FlexProjectCore.getDefault().getFlexSDKPreferences().getItems();
		String sdkName = "";		
		for(IFlexSDK sdk : sdks)
		{
			// The first SDK in preference order with major version 3 is used. If there is none,
			// sdkName keeps its initial value.
			if(sdk.getVersion().getMajor() == FlexProjectConstants.FLEX_VERSION_3.getMajor())
			{
				sdkName = sdk.getName();
				break;
			}			
		}
		
		flexProjectSettings.setFlexSDKName(sdkName);
		return createFlexProject(flexProjectSettings, true, monitor);
	}
	
	/**
	 * Create a <code>SimpleFlexProject</code>
	 * @param projectName project name
	 * @param projectLocation project location
	 * @param mainAppName main application name
	 * @param applicationPaths the application paths for additional applications
	 * @param compilerArgs the additional compiler arguments
	 * @param monitor progress monitor
	 * @return IFlexProject the newly created project
	 * @throws CoreException
	 */
	public static IFlexProject createSimpleFlexProject(String projectName, IPath projectLocation, String mainAppName, IPath[] applicationPaths, String compilerArgs, IProgressMonitor monitor) 
		throws CoreException
	{
		IMutableFlexProjectSettings flexProjectSettings = createFlexProjectDescription(projectName, projectLocation, false, FlexServerType.NO_SERVER);
		if (mainAppName != null)
			flexProjectSettings.setMainApplicationPath(new Path(mainAppName));
		if (applicationPaths != null)
			flexProjectSettings.setApplicationPaths(applicationPaths);
		if (compilerArgs != null)
			flexProjectSettings.setAdditionalCompilerArgs(compilerArgs);
		return createFlexProject(flexProjectSettings, true, monitor);
	}

	
	/**
	 * Creates a new {@link IMutableFlexLibraryProjectSettings} based on the given arguments.
	 */
	public static IMutableFlexLibraryProjectSettings createFlexLibraryProjectDescription(String projectName, IPath projectLocation, boolean overrideHTMLWrapperDefault)
	{
	    return createFlexLibraryProjectDescription(projectName, projectLocation, overrideHTMLWrapperDefault, false, false, false);
	}
		
	/**
	 * Creates a new {@link IMutableFlexLibraryProjectSettings} based on the given arguments.
	 */
	public static IMutableFlexLibraryProjectSettings createFlexLibraryProjectDescription(String projectName, IPath projectLocation, boolean overrideHTMLWrapperDefault, boolean useMultiPlatformConfig, boolean isFCCompatible, boolean isASOnly)
	{
		FlexLibraryProjectSettings settings = new FlexLibraryProjectSettings(projectName, projectLocation, overrideHTMLWrapperDefault, useMultiPlatformConfig, isFCCompatible, isASOnly);
		settings.onLoaded();
		return settings;
	}

	
	/**
	 * Creates a new Flex library project from the input Flex project settings.
	 * 
	 * @param flexLibProjectSettings Modifiable description of the library project settings
	 * to be used when the library project is created.
	 * @param monitor Progress monitor for the library project creation.
	 * @throws CoreException
	 */
	public static IFlexLibraryProject createFlexLibraryProject(IMutableFlexLibraryProjectSettings flexLibProjectSettings, IProgressMonitor monitor) 
		throws CoreException
	{
		return new FlexLibraryProject(flexLibProjectSettings, monitor);
	}

	
	/**
	 * Retrieves the ActionScript or Flex project containing this resource. 
	 * If the resource is an ActionScript or Flex project, then that project 
	 * is returned. If the resource is not inside an ActionScript or Flex 
	 * project, then null may be returned.
	 * 
	 * Unlike {@link #getFlexProject(IResource)}, this does not perform a check to 
	 * ensure that the resource has an ActionScript or Flex nature.
	 * 
	 * @param resource The resource whose ActionScript or Flex project is
	 * to be retrieved.
	 * 
	 * @return The ActionScript or Flex project containing the resource; if
	 * the resource is not inside an ActionScript or Flex project, then null
	 * may be returned.
	 */
	public static IActionScriptProject getActionScriptOrFlexProject(IResource resource)
	{ 
		return ActionScriptCore.getProject(resource);
	}
	
	/**
	 * Retrieves the ActionScript or Flex project with the given name, or null if 
	 * no such project exists.
	 * 
	 * @param projectName The name of the ActionScript or Flex project to retrieve.
	 * @return The ActionScript or Flex project with the given name, or null if no such project exists.
	 */
	public static IActionScriptProject getActionScriptOrFlexProject(String projectName) 
	{
		IProject project = getProject(projectName);
		if (project != null && project.exists())
			return getActionScriptOrFlexProject(project);
		return null;
	}

	/**
	 * Returns the default namespaces for the given project (Flex or ActionScript).
	 * 
	 * @param project The ActionScript or Flex project.
	 * 
	 * @return The default namespaces used for the given project.
	 */
	public static String[] getDefaultNamespaces(IActionScriptProject project)
	{		
		ArrayList<String> namespaces = new ArrayList<String>();
		
		IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
		
		Version v = sdk.getVersion();
		
		// Flex 3 compatibility mode forces the single 2006 MXML namespace even on a version 4 or
		// later SDK.
		if ((v.getMajor() == 3) || project.getProjectSettings().isFlex3CompatibilityMode() )
		{
			namespaces.add(new String("http://www.adobe.com/2006/mxml"));			
		}
		else if(v.getMajor() >= 4)
		{
			//add fx library
			namespaces.add(new String("http://ns.adobe.com/mxml/2009"));
			
			// we need to check the backward project type here, is it sdk 4.0 mx project or sdk 4.0 spark project
			if(!project.isSDK4MXOnlyProject())
			{
			    namespaces.add(new String("library://ns.adobe.com/flex/spark"));			
			}
			
            // AIR mobile projects never get the mx namespace; desktop AIR projects follow the
            // spark-only rule. For example, a default desktop SDK 4 project gets three namespaces:
            // fx, spark and mx.
            boolean isAirMobile = project instanceof IAIRBasedProject && !((IAIRBasedProject) project).isDesktopProject(); 
			
            if( !isAirMobile && !project.isSDK4SparkOnlyProject())
            {
			    namespaces.add(new String("library://ns.adobe.com/flex/mx"));			
            }			         				
		}
		else
		{
			// An SDK major version below 3 without compatibility mode fails this assertion. With
			// assertions disabled, an empty array is returned.
			assert false : "Unknown SDK major version " + v.getMajor();
		}
		
		return namespaces.toArray(new String[0]);		
	}


	/**
	 * Returns the default directory in the file system on which the Flex server
	 * is installed.  This uses the LiveCycle Data Services registry key, falling
	 * back to the Flex Data Services key, for the standalone installed web root.
	 * 
	 * Example, if this method returned "C:\ProgramFiles\Adobe\LiveCycle Data Services\"
	 * then your web root would be some child folder of that i.e. tomcat\webapps\lcds or
	 * j2ee\lcds etc.
	 * 
	 * @return An IPath of the default Flex Server Root Directory
	 */
	public static IPath getDefaultFlexServerRootDirectory()
	{
		IPath defaultDir = getRegistryPath("HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\LiveCycle Data Services", "InstallDirectory");
		if (defaultDir == null)
		{	
			defaultDir = getRegistryPath("HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\Flex Data Services", "InstallDirectory");
		}
		
		if (defaultDir == null)
		{
			// When no install is found, an empty relative path is returned instead of null.
			defaultDir = new Path("");
		}
		else
		{
			// The LCDS web application folder is appended only when a registry value was found.
			defaultDir = defaultDir.append("tomcat/webapps/lcds");
		}
		
		return defaultDir;
	}
	
	/**
	 * Returns the default directory in the file system on which the CF server
	 * is installed.  This key would let cf users install flex projects into
	 * their local ColdFusion webroot.
	 * 
	 * Example, if this method returned "C:\ProgramFiles\Adobe\ColdFusion 7\"
	 * then your web root would child folder wwwroot.
	 * 
	 * @return An IPath of the default Flex Server Root Directory
	 */
	public static IPath getCFServerRootDirectory()
	{
		// Installs are probed from newest to oldest, so ColdFusion 9 wins when several are
		// present.
		IPath defaultDir = getRegistryPath("HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\Install Data\\Adobe ColdFusion 9", "CFMXRoot");
		
		if (defaultDir == null)
		{	
			defaultDir = getRegistryPath("HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\Install Data\\Adobe ColdFusion 8", "CFMXRoot");
		}		
		
		if (defaultDir == null)
		{
			defaultDir = getRegistryPath("HKEY_LOCAL_MACHINE\\SOFTWARE\\Macromedia\\Install Data\\ColdFusion MX 7", "CFMXRoot");
		}
		
		if (defaultDir == null)
		{
			defaultDir = new Path("");
		}
		else
		{
			defaultDir = defaultDir.append("wwwroot");
		}
		
		return defaultDir;
	}
	
	public static boolean isCF8(IPath path)
	{
		IPath defaultDir = getRegistryPath("HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\Install Data\\Adobe ColdFusion 8", "CFMXRoot");
		// True only when path equals the ColdFusion 8 root plus "wwwroot" and that folder exists.
		if(defaultDir != null && defaultDir.append("wwwroot").equals(path)) 
		{
			if(defaultDir.append("wwwroot").toFile().exists())			
				return true;			
		}
		return false;
	}
	
	/**
	 * utility method used in isLCDS26orHigherInstalled and isLCDS251Installed
	 * to make sure that the fds.swc file exists.
	 * 
	 * @param webRoot root web application path
	 * @return true if the fds.swc file exists
	 */
	private static boolean hasFdsSwc(IPath webRoot)
    {
        if (webRoot != null)
        {
        	IPath path = webRoot.append("/WEB-INF/flex/libs/fds.swc");
            if (path.toFile().exists())
                return true;
        }
        return false;
    }
	
	private static boolean hasMessagingDataLib(IPath webRoot)
    {
        if (webRoot != null)
        {
        	IPath path = webRoot.append("WEB-INF/lib/flex-messaging-data.jar");
            if (path.toFile().exists())
                return true;
        }
        return false;
    }
	
	private static boolean hasMessagingCoreLib(IPath webRoot)
    {
        if (webRoot != null)
        {
        	IPath path = webRoot.append("WEB-INF/lib/flex-messaging-core.jar");
            if (path.toFile().exists())
                return true;
        }
        return false;
    }
	
	public static boolean isLCDS26orHigherInstalled(IPath webRoot)
	{
		// hasFdsSwc returns false for a null webRoot, so the short-circuit prevents webRoot.append
		// from ever running on null.
		if (hasFdsSwc(webRoot) && hasMessagingDataLib(webRoot) && hasMessagingCoreLib(webRoot))
		{
			// verify that the player fds.swc exists so that we know we have a newer version of LCDS/FDS than 2.5
			IPath path = webRoot.append("/WEB-INF/flex/libs/player/playerfds.swc");
	        if (path.toFile().exists())
	            return true;
		}
		
		return false;
	}
	
	public static boolean isLCDS251Installed(IPath webRoot)
    {
        if (webRoot != null)
        {
        	// LCDS 2.5.1 is recognised by the single flex-messaging.jar, whereas 2.6 and higher
        	// split it into core and data jars.
        	IPath path = (webRoot.append("WEB-INF/lib")).append("flex-messaging.jar");
            if (path.toFile().exists() && hasFdsSwc(webRoot))
            {
            	return true;
            }
        }
        return false;
    }
	
	public static boolean isLCDSinstalled(IPath webRoot)
	{
		return isLCDS26orHigherInstalled(webRoot) || isLCDS251Installed(webRoot);		
	}

	public static boolean isBlazeDSinstalled(IPath webRoot)
    {
        if (webRoot != null)
        {
        	IPath path =  (webRoot.append("WEB-INF")).append("flex");
        	// BlazeDS is told apart from LCDS 2.6 or higher by the absence of
        	// flex-messaging-data.jar, because both ship flex-messaging-core.jar.
        	if (path.toFile().exists() && hasMessagingCoreLib(webRoot) && !hasMessagingDataLib(webRoot))
        		return true;
        }
        return false;
    }
	
	public static boolean isCFwithBlazeDSInstalled(IPath cfRoot)
    {
        if (cfRoot !=null)
        {        	
        	// This is the same BlazeDS rule as for a web root, applied to the jars in the
        	// ColdFusion lib folder.
        	if(!(cfRoot.append("lib").append("flex-messaging-data.jar").toFile().exists()))        	                
	        	if(cfRoot.append("lib").append("flex-messaging-core.jar").toFile().exists())        	                
	            	return true;
        }
        return false;
    }
	
	public static boolean isCFwithLCDS251Installed(IPath cfRoot, IPath webRoot)
    {
        if (cfRoot != null)
        {        	
        	IPath path = cfRoot.append("lib").append("flex-messaging.jar");
            // The jar is looked up under cfRoot but fds.swc under webRoot. A null webRoot makes
            // the result false.
            if (path.toFile().exists() && hasFdsSwc(webRoot))            
            {
            	return true;
            }
        }
        return false;
    }
	
    public static boolean isCFwithLCDS26OrHigherInstalled(IPath cfRoot, IPath webRoot)
    {
        if (cfRoot != null)
        {
            if(cfRoot.append("lib").append("flex-messaging-data.jar").toFile().exists() &&
                cfRoot.append("lib").append("flex-messaging-core.jar").toFile().exists() && hasFdsSwc(webRoot))
            {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Gets the minimum sdk version parameter from version.properties inside the server's fds.swc
	 * 
	 * @param serverRoot -- root of the server whose fds.swc holds version.properties
	 * @return version of the minimum sdk needed to run the server this fds.swc belongs to
	 */
	public static Version getServerMinimumSDKVersion(IPath serverRoot)
	{
		// The result falls back to FLEX_VERSION_3 when no server is detected, when serverRoot is
		// null, or when fds.swc holds no readable minimumSDKVersion entry.
		Version sdkVersion = FlexProjectConstants.FLEX_VERSION_3;
		
		// BlazeDS is recognised before LCDS and always maps to FLEX_VERSION_340 without opening
		// any archive.
		if(isBlazeDSinstalled(serverRoot)) 
		{
			sdkVersion = FlexProjectConstants.FLEX_VERSION_340;
		}
		else
		{
			// no BlazeDS; check for LCDS 2.6 or higher
			if(isLCDS26orHigherInstalled(serverRoot))				
			{
				// Check fds.swc to get min version
				IPath fdsSwcPath = serverRoot.append("/WEB-INF/flex/libs/fds.swc");
				// Only servers detected as LCDS 2.6 or higher have their fds.swc read. Other
				// layouts keep the FLEX_VERSION_3 default.
				if(fdsSwcPath.toFile().exists())
				{ 
					ZipFile fdsSwcZip = null;
					BufferedReader reader = null;
					try 
					{
						fdsSwcZip = new ZipFile(fdsSwcPath.toFile());
						ZipEntry versionProps = fdsSwcZip.getEntry("version.properties");
						if(versionProps != null)
						{
							InputStream in = fdsSwcZip.getInputStream(versionProps);
							if(in != null)
							{
								reader = new BufferedReader(new InputStreamReader(in));
								for(String line = reader.readLine(); line != null; line = reader.readLine())
								{
									if(line.startsWith("minimumSDKVersion"))
									{
										// The value is the text after the last '='. The key must
										// come before it (index > 0). For example,
										// "minimumSDKVersion=3.2.0" gives Version 3.2.0.
										int index = line.lastIndexOf("=");
										if(index > 0)
										{
											String versionText = line.substring(index + 1);
											try
											{
												sdkVersion = new Version(versionText.trim());
											}
											catch(Exception e)
											{
												//Ignore the exception.  If there is a problem reading the contents of the
												//properties file, then we should assume this is fx3 sdk
											}
											// The search stops at the first matching line that
											// contains an '=', even if its value failed to parse.
											// In that case the default version is kept.
											break;
										}
									}
								}
							}
						}
					} 
					catch (IOException e) {
						//Ignore this exception.  If there is a problem reading the contents
						//of the fx SDK, then we should just assume this is fx3 sdk
					}
					finally
					{
						try
						{
							if(reader != null)
								reader.close();
						}
						catch(IOException e)
						{
							//Ignore the exception.
						}
						try
						{
							if(fdsSwcZip != null)
								fdsSwcZip.close();
						}
						catch(IOException e)
						{
							//Ignore the exception.  If there is a problem reading the contents
							//of the fx SDK, then we should just assume this is fx3 sdk
						}
					}
				}
			}
		}
		
		return sdkVersion;
	}
	
	/**
	 * Read a value from some key in the registry.  This behaves differently depending on which
	 * platform you're running on.  On Win, this is just a registry key, while on OSX, this method
	 * would search some internal constants to find how the users mac registry keys and values map.
	 * 
	 * @param regKey the registry key
	 * @param regKeyValue the value name under the key
	 * @return the path found for the key, or null
	 */
	private static IPath getRegistryPath(String regKey, String regKeyValue)
	{
		if (Platform.getOS().equals(Platform.OS_WIN32))
		{
			Object value = OSNative.queryWindowsRegistry(regKey, regKeyValue);
			// Only string registry values are used; any other type is treated as not found.
			if (value != null && (value instanceof String))
			{
				return new Path((String)value);
			}
		}
		else if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
			// For cf7, 8 and 9, the mac install paths are hard coded.
			if (regKey.equals("HKEY_LOCAL_MACHINE\\SOFTWARE\\Macromedia\\Install Data\\ColdFusion MX 7"))
			{
				String path = "/Applications/ColdFusionMX7/";
				File f = new File(path);
				if (f.exists())
				{
					return new Path(path);
				}
			}			
			else if(regKey.equals("HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\Install Data\\Adobe ColdFusion 8"))
			{
			    String path = "/Applications/ColdFusion8/";
                File f = new File(path);
                if (f.exists())
                {
                    return new Path(path);
                }
			}
			else if(regKey.equals("HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\Install Data\\Adobe ColdFusion 9"))
			{				
			    String path = "/Applications/ColdFusion9/";
                File f = new File(path);
                if (f.exists())
                {
                    return new Path(path);
                }
			}
			else
			{
				// ColdFusion 7, 8 and 9 are matched above by their fixed install folders. Every
				// other key goes through this table, and a mapped path counts only if it exists on
				// disk.
				String path = MacRegistryConstants.get(regKey, regKeyValue);
				if (path != null)
				{
					File f = new File(path);
					if (f.exists())
					{
						return new Path(path);
					}
				}
			}
		}
		
		// Operating systems other than Windows and Mac OS X always get null.
		return null;
	}
	
	
	
	private static final class MacRegistryConstants
	{
		private final static HashMap<String,String> registeryValues = new HashMap<String,String>();
		
		public static void add(String regKey, String regField, String value)
		{
			registeryValues.put(getKey(regKey, regField), value);
		}
		
		public static String get(String regKey, String regField)
		{
			return registeryValues.get(getKey(regKey, regField));
		}
		
		private static String getKey(String regKey, String regField)
		{
			// Key and field are joined with no separator. For example,
			// "HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\LiveCycle Data Services" and
			// "InstallDirectory" form one map key.
			return regKey + regField;
		}
	}
	
	static
	{
		// This is the only Mac mapping. The Flex Data Services key used by
		// getDefaultFlexServerRootDirectory has none, so that lookup yields null on Mac.
		MacRegistryConstants.add("HKEY_LOCAL_MACHINE\\SOFTWARE\\Adobe\\LiveCycle Data Services", 
					  "InstallDirectory", 
					  "/Applications/lcds");
	}
	
	
	/**
	 * Checks to see whether the given resource is a special resource (i.e. something
	 * that should not be included as a navigation element for the Flex projects
	 * view).
	 * 
	 * @param resource Resource to be checked as a special resource.
	 * @return true, if the resource is a special resource (e.g. if the resource
	 * is the output folder of a Flex project); otherwise, return false.
	 */
	public static boolean isSpecialResource(IResource resource)
	{
		if (resource instanceof IFolder)
		{
			// Don't show the Flex project output folder.
			IActionScriptProject parentASProject = getActionScriptOrFlexProject(resource);
			// The output folder is hidden whatever its name, because it is compared against the
			// project's configured output container.
			if (parentASProject != null && 
					resource.equals(parentASProject.getOutputContainer()))
			{
				return true;
			}
			
			// Special folders directly under the project
			if (resource.getParent() instanceof IProject)
			{
				// These three names are hidden only when they sit directly under a project. A
				// ".svn" folder is hidden at any depth.
				if (resource.getName().equals(".settings"))
					return true;
				if (resource.getName().equals("html-template"))
					return true;
				if (resource.getName().equals(".model"))
					return true;
			}
			
			// subversion
			if (resource.getName().equals(".svn"))
				return true;
		}
		
		// Don't show the project description file.
		if (resource instanceof IFile)
		{ 
			IPath projectRelativePath = resource.getProjectRelativePath();
			
			// Description files are matched by their path relative to the project, so a file with
			// the same name in a subfolder is still shown.
			if (projectRelativePath.equals(ActionScriptProjectDescriptionFile.PROJECT_DESCRIPTION_FILE) ||
				projectRelativePath.equals(FlexProjectDescriptionFile.PROJECT_DESCRIPTION_FILE) ||
				projectRelativePath.equals(FlexLibraryProjectDescriptionFile.PROJECT_DESCRIPTION_FILE) ||
				projectRelativePath.equals(FlexProjectConstants.ECLIPSE_PROJECT_FILE))
			{
				return true;
			}
			
			// don't show launch files
			String extension = "." + resource.getFileExtension();
			// getFileExtension() returns null for a file with no extension, and the concatenation
			// then gives ".null", which does not match.
			if (extension.equals(".launch"))
			    return true;
		}
		return false;
	}


	/**
	 * Filters out all projects that do not have the AS or Flex nature.
	 * 
	 * @param projects Array of projects to be filtered.
	 * 
	 * @return A subset of the input projects, with all non-AS or non-Flex projects removed.
	 */
	public static IProject[] filterProjects( IProject [] projects )
	{
		ArrayList<IProject> filtered = new ArrayList<IProject>( projects.length );
		IProject project;
		
		for( int i = 0; i < projects.length; i++ )
		{
			project = projects[ i ];
			// getNature needs an open project, so closed projects are skipped instead of throwing.
			if( project.isAccessible() )
			{
				try
				{
					// The Flex nature is checked first, so a project with either nature is kept
					// exactly once.
					IProjectNature nature = project.getNature( "com.adobe.flexbuilder.project.flexnature" );
					if( nature == null )
						nature = project.getNature( "com.adobe.flexbuilder.project.actionscriptnature" );
					if( nature != null )
						filtered.add( project );
				}
				catch( CoreException e )
				{}
			}
		}

		return filtered.toArray( new IProject[ filtered.size() ] );	
	}
	

	/**
	 * Returns whether the user has any ActionScript or Flex projects in their workspace.
	 * 
	 * @return true, if the user has any ActionScript or Flex projects; otherwise, return false.
	 */
	public static boolean hasActionScriptOrFlexProject()
	{
		IProject [] projects =  ResourcesPlugin.getWorkspace().getRoot().getProjects();
		
		for( int i = 0; i < projects.length; i++ )
		{
			if (ActionScriptCore.hasProject(projects[i]))
				return true;
		}
		
		return false;
	}


	/*
	 * The default source folder name is "flex_src" for J2EE
	 * servers and "src" otherwise.
	 */
	public static String getDefaultSourceFolderName( FlexServerType type )
	{
		// The J2EE name keeps Flex sources apart from the server project's own source folder name.
		if (type == FlexServerType.J2EE_SERVER)
			return "flex_src";
		else
			return "src";
	}
	
	/*
	 * The default libs folder name is "flex_libs" for J2EE
	 * servers and "libs" otherwise.
	 */
	public static String getDefaultFlexLibsName( FlexServerType type )
	{
		if (type == FlexServerType.J2EE_SERVER)
			return "flex_libs";
		else
			return "libs";		
	}

    /**
     * Determines if a string representation of a URL is valid and if so
     * it checks to see if there is a host in the url.  I.e. http://
     * is not valid, http://www is.
     */
	public static boolean validateURL(String urlText) 
	{   
		try 
		{        
			URL theURL = new URL(urlText);
			
			if (theURL != null)
			{
				if (theURL.getHost() != null && theURL.getHost().length() > 0)
				{
					return true;
				}
			}
			return false;
		} 
		catch (MalformedURLException e) 
		{       
			return false;   
		}
	}
	
	public static boolean canWriteToFolder(File folder)
	{
		boolean retValue = false;
		if (folder != null && folder.isDirectory())
		{			
			try
			{
				File child = new File(folder, "read_only_check");
				// An existing probe file is taken as proof of writability without any write being
				// attempted.
				if (child.exists())
				{
					// the check file already exists; treat the folder as writable
					return true;
				}
				else
				{
					// this will try to create it, if this succeeds, you still need
					// to delete the file we created.
					retValue = child.createNewFile();
					// The probe file is deleted whether or not it was created. createNewFile
					// returns false if another process created it first, and then the folder is
					// reported as not writable.
					child.delete();
					return retValue;
				}
								
			}
			catch (IOException e)
			{
				return retValue;
			}
		}		
		
		return retValue;
	}
	
	
	/**
	 * Validates local files entry names with the minimum requirements of the
	 * given flex.war local entries
	 * 
	 * @param path IPath to the local location of the flex.war file 
	 */
	public static ValidateFlexWarVO validateFlexWarFile(IPath path)
	{		
		ZipFile flexWar = null;
		ValidateFlexWarVO ret = new ValidateFlexWarVO();
		try {
			flexWar = new ZipFile(path.toFile());
			
			String webXml = (new Path("WEB-INF").append("web.xml")).toString();
			// Zip entry names have no leading '/'. makeRelative strips it, and Path.toString
			// always uses '/' separators, so lookups behave the same on every platform.
			String fdsSwc = (new Path("/WEB-INF/flex/libs/fds.swc")).makeRelative().toString();
			String playerfdsSwc = (new Path("/WEB-INF/flex/libs/player/playerfds.swc")).makeRelative().toString();
			String airfdsSwc = (new Path("/WEB-INF/flex/libs/air/airfds.swc")).makeRelative().toString();
			String servicesConfig = (new Path("/WEB-INF/flex/services-config.xml")).makeRelative().toString();	
			ZipEntry entry = flexWar.getEntry(webXml);	
			// Without WEB-INF/web.xml the archive is not inspected further, and the result comes
			// back without any flag set.
			if (entry == null) return ret; 
			
			Document webxmlDoc = XMLUtil.toDocument(flexWar.getInputStream(entry));
			ret.setHasWebTierCompiler(WebXmlHelper.existsServlet(webxmlDoc, WebXmlHelper.flexMxmlServlet) != null);
			ret.setHasMessageBroker(WebXmlHelper.existsServlet(webxmlDoc, WebXmlHelper.flexMessBrokerServlet) != null);
						
			// Validity depends only on services-config.xml being present. The fds flags are
			// reported separately.
			if(flexWar.getEntry(servicesConfig) != null)
			{
				ret.setValid(true);
			}
						
			if(flexWar.getEntry(fdsSwc) != null)
			{
				ret.setHasFds(true);				
			}
				
			if(flexWar.getEntry(playerfdsSwc) != null)
			{
				ret.setHasPlayerFds(true);				
			}
			
			if(flexWar.getEntry(airfdsSwc) != null)
			{
				ret.setHasAirFds(true);				
			}
			
		}
		catch (FileNotFoundException e)
		{
			// Each failure is logged and whatever flags were set before it are still returned.
			FlexProjectCore.log("flex.war file couldn't be found", e);
		}
		catch (IOException e)
		{
			FlexProjectCore.log("couldn't read flex.war entries", e);
		}
		catch (CoreException e)
		{
			FlexProjectCore.log("couldn't read web.xml content", e);
		}		
		finally
		{
			if (flexWar != null)
			{
				try
				{
					flexWar.close();
				}
				catch (IOException e)
				{
					// pass, can't do anything here
				}	
			}
		}
		
		return ret;
	}
	
	/***
	 * Resolves file templates based on a template id.
	 * 
	 * @param templateId -- The id of the template to resolve.
	 * @param project -- The IActionScriptProject to be used for the template.
	 * @param parameterTable --  A table of parameter keys and their values.  
	 */
	public static String getFileTemplateContent(String templateId, IActionScriptProject project, IFileTemplatesParameterTable parameterTable)
	{
		return FlexProjectCore.getDefault().getFileTemplateResolver().resolveTemplate(templateId, project, parameterTable);
		
	}
	
	/***
	 * Resolves the source file template based on a project.
	 * This template is the class which should be generated on new project creation.
	 * 
	 * @param project -- The project for which the template should be resolved.
	 * @param parameterTable --  A table of parameter keys and their values.  
	 */
	public static String getFileTemplateContentForNewProject(IActionScriptProject project, IFileTemplatesParameterTable parameterTable)
	{
		return FlexProjectCore.getDefault().getFileTemplateResolver().resolveTemplateForNewProject(project, parameterTable);
		
	}

}
