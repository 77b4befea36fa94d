/*
 * Adds a DebugHostInfo.xml file to a multi-platform package when debug info is turned on for the
 * project. Through CreateXMLUtility it records whether the launch targets a device and what this
 * machine's IP address is, then writes the file into the project's output folder. It then
 * refreshes that folder in the workspace so the file can be returned as an IFile. When debug info
 * is off, or the refresh fails, it returns null.
 */
package com.adobe.flashbuilder.launching.multiplatform.contributor;

import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.packaging.IMultiPlatformPackagingContributor;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.MultiPlatformNetworkUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public class MultiPlatformPackagingContributor implements
		IMultiPlatformPackagingContributor {

	@Override
	public Collection<IFile> contributeFilesToPackage(
			IMultiPlatformActionScriptProject project,
			IFile[] filesToPackage, boolean isLaunchOnDevice) {
		
		String projectName = project.getProject().getName();
		
		if(MultiPlatformPackagingContributorPlugin.getDefault().isIncludeDebugInfo(projectName)){
			
			IPath outputFolderPath = project.getOutputContainer().getLocation();
			
			CreateXMLUtility xmlInstance = CreateXMLUtility.getInstance();
			if(xmlInstance != null){
				xmlInstance.init();
				xmlInstance.addDataNode(CreateXMLUtility.ON_DEVICE_FLAG, isLaunchOnDevice+"");
				xmlInstance.addDataNode(CreateXMLUtility.HOST_IP, getDebugHost());
				xmlInstance.persistDataNodes();
				// Writes only when a value changed, when the file is missing, or when the folder
				// differs from the last write.
				CreateXMLUtility.getInstance().writeFile(outputFolderPath);
			}
			try {
				IFolder outputFolder = 
								project.getProject().getFolder(outputFolderPath.lastSegment());
				// The file was written with java.io, so the workspace may not know about it until
				// this refresh, and exists() below would return false.
				outputFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
				IFile newFile = outputFolder.getFile(CreateXMLUtility.XML_FILE_NAME);
				
				ArrayList<IFile> files = new ArrayList<IFile>();
				boolean alreadyExists = false; 
				// Compares absolute OS paths so the file is not packaged twice when the caller
				// already included it.
				for(int i = 0; i < filesToPackage.length; i++) {
					if((filesToPackage[i].getLocation().toOSString()).equals(
							newFile.getLocation().toOSString())) {
						alreadyExists = true;
						break;
					}
				}
				// An empty list is returned when the file is already listed or was not written.
				if(!alreadyExists && newFile.exists())
					files.add(newFile);
				return files;
			} catch (CoreException e) {
				GlobalLog.log(e.getLocalizedMessage(), e);
				return null;
			}	
		}
		
		return null;
	}

	private String getDebugHost(){
		String hostAddress = null;
		
		// Prefers the address chosen for the preferred network interface and falls back to the
		// local host address; returns null when neither resolves.
		NetworkInterface netint = MultiPlatformNetworkUtils.getPreferredNetworkInterface();
		if(netint != null){
			InetAddress address = MultiPlatformNetworkUtils.getPreferredInetAddressForNetworkInterface(netint);
			if(address != null){
				hostAddress = address.getHostAddress();
			}
		}
		if(hostAddress != null) {
			return hostAddress;
		}
		
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
			return hostAddress;
		} catch (UnknownHostException e) {
			GlobalLog.log(e.getLocalizedMessage(), e);
			return null;
		}
	}
}
