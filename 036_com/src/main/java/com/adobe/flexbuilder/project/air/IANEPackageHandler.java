package com.adobe.flexbuilder.project.air;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

/**
 * Provides packaging related operations for supporting Native Extensions.
 */
public interface IANEPackageHandler 
{
	public static final int PACKAGING_ERROR = 1;		
	public static final int PACKAGING_WARNING = 2;
	public static final int PACKAGING_INFO = 3;
	public static final String ANE_EXTENSION = "";
	/**
	 * Returns the platform id.
	 */
	String getPlatformId();	

	/**
	 * @param project
	 * 
	 * @param createNewFromConventionalMappingPath
	 * 			  Flip to tell if you want a new folder be created if not found
	 *  
	 * @return folderPath
	 *            The folderPath of that project containing ANEs for packaging
	 */
	IPath getANEFolder(IActionScriptProject project, boolean createNewFromConventionalMappingPath);
	
	
	/**
	 * 
	 *  @param project
	 *  @param buildType
	 *  
	 *  @return ANEPaths for a build
	 */
	IPath [] getANEpaths(IActionScriptProject project, String buildType);

	
	/**
	 * @param project
	 * 
	 * @param appXml
	 *            The Application XML file to be modified
	 * 
	 * @return PACKAGING_WARNING
	 *            if NativeExtension node is absent
     *         PACKAGING_ERROR
	 *            if some other error occurs
	 *         PACKAGING_INFO
	 *            if NativeExtension node is present successfully added
	 */
	int modifyAppXMLforPackaging(IActionScriptProject project, IFile appXml);

	/**
	 * @param project
	 * 
	 * @param appXml
	 *            The Application XML file to be modified
	 * 
	 * @return PACKAGING_WARNING
	 *            if NativeExtension node is absent
     *         PACKAGING_ERROR
	 *            if some other error occurs
	 *         PACKAGING_INFO
	 *            if NativeExtension node is present successfully added
	 */
	int modifyAppXMLforPackaging(IActionScriptProject project, IFile appXml, String buildType);

	/**
	 * Reverses the effects of modifyAppXMLforPackaging
	 * @param project
	 * 
	 * @param appXml
	 *            The Application XML file to be modified
	 */
	void removeAllNativeExtensionEntryFromXML(IAIRBasedProject project, IFile appXml);

	/**
	 * Returns true if AIR SDK being used supports Native SDK Packaging
	 */
	boolean isNativeSDKPackagingSupported();
	
	/**
	 * Returns Path to folder containing native folders (Manifests, Library, Applications)
	 */
	String getNativeSDKFolderPath(IAIRBasedProject project);

	/**
	 * @return true if Path to folder containing native folders (Manifests, Library, Applications) is correct
	 */
	boolean isNativeSDKFolderPathUsageValid(String nativeSDKFolderPath);

	/**
	 * Shows a packaging error message.
	 * @param project
	 * @param title
	 * @param message
	 */
	boolean showAnePackagingErrorMessage(IActionScriptProject project, String title, String message);
	
	/**
	 * Returns name of Platform to be passed to ADL for Launching purposes
	 */
	String getADLLaunchPlatformName();

	/**
	 * Returns the status of packaging the project's native extensions for this platform when
	 * launching on the given platform (OK when there is no error)
	 */
	IStatus getAnePackagingErrorMessage(IActionScriptProject project, String launchingPlatformId);
}
