package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.build.IApolloXMLBuilderContext2;

import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.osgi.framework.Version;

/***
 * Interface allowing access to AIR-specific capabilities in a project.
 */
public interface IAIRBasedProject extends IActionScriptProject
{
	/***
	 * Returns the preferred launch application XML for the specified launch mode
	 * @param launchMode The launch mode for which we want the launch app.xml path.
	 * @param application The application xml path
	 * @param rootLocation The root folder for which the launch path will be resolved
	 * @return A path to the launch application xml.
	 */
	public IFile getLaunchApplicationXml(LaunchMode launchMode, IPath application, IContainer rootLocation);

	/***
	 * Returns the source application XML file.
	 * @param application
	 *            The path to the application file.
	 * @return a source application XML file.
	 */
	public IFile getSourceApplicationXml(IPath application);

	/***
	 * Returns the version of the AIR SDK used by this project.
	 */
	public Version getAirSDKVersion();

	/***
	 * Returns the AIR version for the given application.
	 */
	public Version getAirVersion(IPath application);
	
	/***
	 * Returns a set of air files to exclude during packaging.
	 * 
	 * @param buildVersionToExclude The build target version that we're excluding.
	 * @param appXmlPath The app xml file path.
	 * @param rootFolder The root folder to resolve the files against.
	 * @return The set of files or null.
	 * @throws CoreException
	 */
	public Set<IResource> getAirExcludeFiles(String buildVersionToExclude, IPath appXmlPath, IContainer rootFolder) throws CoreException;

	/***
	 * Returns the file objects for this project for the Air Packaging / Build process 
	 */
	public IFile[] getFilesForPackaging(String target, IPath application, IContainer rootLocation) throws CoreException;

	/***
	 * Returns true if the project represents a DeskTop profile project or false for a Mobile profile project. 
	 */
	public boolean isDesktopProject();
	
	/***
	 * Returns auto exclude file exception list based on the project and the build target.
	 */
	public Set<String> getBuildAutoExcludeExtensions(String buildTarget);
	
	/***
	 * Called when an application descriptor is created.
	 */
	public void onApplicationDescriptorCreation(IApplicationXMLModelWriter model);
	
 	/***
	 * Registers or unregisters a listener for application descriptor creation.
	 */
	public void addAPPXMLCreatorListener(IAPPXMLCreatorListener listener);
	public void removeAPPXMLCreatorListener(IAPPXMLCreatorListener listener); 
	
	/***
	 * Notifies the registered listeners of the descriptor creation.
	 */
	public void informXMLFileCreationListerners(IApplicationXMLModelWriter model);
	
	/***
	 * Validate the App XML file against the project settings. 
	 */
	public void validateAppXML(IFile appXMLFile, IApolloXMLBuilderContext2 builderFactory);
}
