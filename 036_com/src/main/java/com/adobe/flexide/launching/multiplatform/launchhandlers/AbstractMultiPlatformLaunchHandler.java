package com.adobe.flexide.launching.multiplatform.launchhandlers;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.packaging.IMultiPlatformPackagingContributor;
import com.adobe.flexide.launching.multiplatform.packaging.MultiPlatformPackagingContributorManager;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * Abstract multiplatform launch handler. Base class used by platform-specific 
 * multiplatform launch handlers.
 */
public abstract class AbstractMultiPlatformLaunchHandler implements
		IMultiPlatformLaunchHandler {
	
	protected IMultiPlatformLaunchHandler[] childLaunchHandlers;
	
	protected Process fSystemProcess;
	
	public boolean canClearApplicationData()
	{
		return true;
	}

	public boolean isEnabledForLaunchMode(String mode)
	{		
		// Modes are compared case-sensitively, and any other mode string disables the handler; a
		// null mode throws a NullPointerException.
		if (mode.equals("run") || mode.equals("debug") || mode.equals("profile")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			return true;
		return false;
	}
	
	public boolean isLaunchNeeded(IFlexLaunchConfiguration launchConfiguration, String mode)
	{
		// default behavior is to launch only in debug mode
		return mode.equals("debug"); //$NON-NLS-1$
	}
	
	public void setChildLaunchHandlers(IMultiPlatformLaunchHandler[] children)
	{
		childLaunchHandlers = children;
	}
	
	public IMultiPlatformLaunchHandler[] getChildLaunchHandlers()
	{
		return childLaunchHandlers;
	}
		
	/**
	 * Helper method that calls the packaging contributors to add
	 * further files to the files to package.
	 */
	protected IFile[] getAllFilesToPackage(IMultiPlatformActionScriptProject project, IFile[] filesToPackage, boolean isLaunchOnDevice) 
	{		
		// Call extension points
		IMultiPlatformPackagingContributor[] packagingexts = MultiPlatformPackagingContributorManager.getManager().getPlatformPackagingExtensions();
		if (packagingexts != null)
		{
			// Add external files
			ArrayList<IFile> addedFiles = new ArrayList<IFile>();
			for (int i=0; i < packagingexts.length; i++)
			{
				Collection<IFile> files = packagingexts[i].contributeFilesToPackage(project, filesToPackage, isLaunchOnDevice);
				// A contributor that returns null is skipped, so it adds nothing and does not
				// abort the loop.
				if (files != null)
				{
					addedFiles.addAll(files);
				}
			}
			
			// If there are any new files, we need to return an array with the added files and the original ones
			if (!addedFiles.isEmpty())
			{
				// filesToPackage must be non-null here, because it is only dereferenced once at
				// least one contributor has added files.
				for (int i=0; i < filesToPackage.length; i++)
				{
					addedFiles.add(filesToPackage[i]);
				}
				return addedFiles.toArray(new IFile[0]);	
			}
			else
			{
				return filesToPackage;
			}
		}
		return filesToPackage;
	}
	
	/**
	 * Return the ane folder for platform  
	 * @param actionscriptproject
	 * @param platformId
	 * @return ane folder
	 */
	protected IPath getANEFolder(IActionScriptProject actionscriptproject, String platformId)
	{
		// get the handler
		IANEPackageHandler handler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
		if (handler != null)
		{
			return handler.getANEFolder(actionscriptproject, false);
		}
		return null;
	}	
	
	/**
	 * Return the native sdk folder for a platform
	 * @param actionscriptproject
	 * @param platformId
	 * @return native sdk folder
	 */
	protected String getNativeSDKFolderPath(IActionScriptProject actionscriptproject, String platformId)
	{
		// For projects that are not AIR-based, this returns null without looking up a handler.
		if (actionscriptproject instanceof IAIRBasedProject)
		{
			// get the handler
			IANEPackageHandler handler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
			if (handler != null)
			{
				return handler.getNativeSDKFolderPath((IAIRBasedProject)actionscriptproject);
			}
		}
		return null;
	}
	
	
	/**
	 * Add properties to a descriptor for packaging 
	 * @param actionscriptproject
	 * @param descriptor
	 * @param platformId
	 * @return boolean if users wants to continue to package or not
	 */
	protected boolean applyNativeExtensionDetails(IActionScriptProject actionscriptproject, IFile descriptor, 
			String platformId, boolean captured)
	{
		// Packaging proceeds by default when no ANE handler exists for the platform. In that case
		// the descriptor is left untouched.
		boolean yesToPackaging = true;
		
		// get the handler
		IANEPackageHandler handler = ANEPackageHandler.getHandler().getPlatformANEHandlder(platformId);
		if (handler != null)
		{
			if (captured){
				// The user's answer to the error prompt decides whether the descriptor gets
				// modified and what the caller is told.
				yesToPackaging = handler.showAnePackagingErrorMessage(actionscriptproject, platformId, null);
			}
			if (yesToPackaging) {
				handler.modifyAppXMLforPackaging(actionscriptproject, descriptor);
			}			
		}
		return yesToPackaging;
	}
	
	/**
	 * Returns system process associated with the selected Launch Handler.
	 */
	public Process getSystemProcess(){
		return fSystemProcess;
	}
}
