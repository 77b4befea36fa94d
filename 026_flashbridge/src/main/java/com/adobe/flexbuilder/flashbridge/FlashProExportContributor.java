package com.adobe.flexbuilder.flashbridge;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.fxp.IImportExportContributor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

/**
 *  This is the FlashPro extension to the FXP Import/Export wizard.  On
 *  import it restores the FlashPro nature of the project.
 *  
 */
public class FlashProExportContributor implements IImportExportContributor {
	protected boolean shouldCopyPaths = false; 
	
	public void setShouldCopyPaths(boolean shouldCopy) {
		shouldCopyPaths = shouldCopy;
	}

	/**
	 * @see IImportExportContributor#shouldPackage(IActionScriptProject, IResource)
	 */
	public boolean shouldPackage(IActionScriptProject actionScriptProject, IResource resource) {
		// We don't care about excluding any resource right now.
		return true;
	}
	
	/**
	 * @see IImportExportContributor#notifyExportSuccess(IActionScriptProject)
	 */
	public void notifyExportSuccess(IActionScriptProject actionScriptProject) {
		
		/* We don't currently need to do anything. */
	}

	/**
	 * @see IImportExportContributor#notifyImportSuccess(IActionScriptProject)
	 */
	public void notifyImportSuccess(IActionScriptProject actionScriptProject) { 
		// Only projects that carry the FlashPro nature (status 1) have it restored on import.
		if (actionScriptProject == null)
			return;
		
		IProject project = actionScriptProject.getProject();
		if (project == null)
			return;
		
		int flashProStatus = FlashProProjectUtils.getFlashProNatureStatus(project);
		if (flashProStatus != 1)
			return;
		
		FlashBridgePlugin plugin = FlashBridgePlugin.getDefault();
		if (plugin != null)
		{
			plugin.showFlashActions(true, false);
		}
		
		String[] targetFLAs = FlashProProjectUtils.getFlashProFiles(project, false);
		
			
		// Get the index before rewriting the paths, so it still points at the same entry.
		int index = FlashProProjectUtils.getFlashProFilesDefaultIndex(project);

		// Strip off the "[source path] " prefix.
		for (int i = 0; i < targetFLAs.length; ++i) 
		{
			String curFLA = targetFLAs[i];
			
			// Example: "[source path] a/b.fla" becomes "a/b.fla".
			if (curFLA.startsWith("[source path] ")) 
			{
				targetFLAs[i] = curFLA.substring("[source path] ".length());
			}
		}
		
		FlashProProjectUtils.addFlashProNatureToProject(
			actionScriptProject, targetFLAs, index, shouldCopyPaths);
	}

	/**
	 * @see IImportExportContributor#packageAdditionalResources(IActionScriptProject)
	 */
	public void packageAdditionalResources(IActionScriptProject actionScriptProject) {
		// We don't currently add any additional resources.
	}

}
