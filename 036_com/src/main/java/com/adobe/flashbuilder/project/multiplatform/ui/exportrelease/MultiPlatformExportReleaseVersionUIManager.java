/*
 * Supplies the export wizard's page content chosen by package type, and before export asks the
 * user whether to overwrite each file that already exists. preExportCheck asks the multi-platform
 * manager for the same package paths doExport writes, so the files checked match the files
 * produced. A non-AIR export checks one path per platform and stops at the first refusal.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.exportrelease;

import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionBuildPackagingPageContent;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionBuildPackagingPageContent;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionMainPageContent;
import com.adobe.flexbuilder.exportimport.releaseversion.ui.IExportReleaseVersionUIManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings.IPackageType;
import com.adobe.flexide.project.multiplatform.IPlatform;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

public class MultiPlatformExportReleaseVersionUIManager implements IExportReleaseVersionUIManager
{
	public IExportReleaseVersionBuildPackagingPageContent getBuildPackagingPageContent(IPackageType packageType)
	{
		// AIR exports reuse the base packaging page; every other type uses the multi-platform
		// page.
		if (IApolloBuildTargetSettings.IPackageType.AIR.equals(packageType))
		{
			return new ExportReleaseVersionBuildPackagingPageContent();
		}
		return new MultiPlatformExportReleaseVersionBuildPackagingPageContent();
	}
	
	public IExportReleaseVersionMainPageContent getMainPageContent()
	{
		return new MultiPlatformExportReleaseVersionMainPageContent();
	}

	/**
	 * Check with user whether we should overwrite existing files
	 */
	public boolean preExportCheck(IExportReleaseVersionManager manager, IPackageType packageType, IPath destination, IActionScriptProject project, IFile application, String applicationName, Shell shell, IProgressMonitor progressMonitor)
	{
		// Assumes the export manager is the multi-platform one; any other type raises
		// ClassCastException.
		IMultiPlatformExportReleaseVersionManager mpManager = (IMultiPlatformExportReleaseVersionManager) manager;
		
		// Each platform's path is checked in turn; one refusal aborts the export, and an empty
		// platform list passes.
		if (packageType != IPackageType.AIR) // check for all platforms
		{
			for (IPlatform platform: mpManager.getPlatforms())
			{
				IPath finalDestination = mpManager.getPackagePath(destination, platform, packageType);
				
				// check if exists and prompt
				if (finalDestination != null && finalDestination.toFile().exists())
				{
					if (!showOverriteDialog(shell, finalDestination.lastSegment()))
					{
						return false;
					}
				}
			}
			
			return true;
		}
		
		
		// Null platform is accepted because getPackagePath ignores it for AIR.
		IPath finalDestination = mpManager.getPackagePath(destination, null, packageType);
		
		// check if exists and prompt
		if (finalDestination != null && finalDestination.toFile().exists())
		{
			if (!showOverriteDialog(shell, finalDestination.lastSegment()))
			{
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Show Dialog
	 */
	private boolean showOverriteDialog(Shell shell, String filename)
	{
		// Returns true only when the user answers yes to overwriting the named file.
		return MessageDialog.openQuestion(shell, 
						com.adobe.flexbuilder.exportimport.releaseversion.ui.Messages.getString("ExportReleaseVersionWizard.OverwriteTitle"), 
						com.adobe.flexbuilder.exportimport.releaseversion.ui.Messages.format("ExportReleaseVersionWizard.Overwrite", filename)
					);
	}
}
