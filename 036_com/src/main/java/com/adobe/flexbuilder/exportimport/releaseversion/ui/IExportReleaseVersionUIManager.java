package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.exportimport.releaseversion.IExportReleaseVersionManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

/**
 * This class acts as a manager to allow specific UI to be contributed to the export/package/build rel version wizard, 
 * for example so that the wizard can contribute extra pages and specific page contributions. The get APIs in the interface
 * are used by the wizard to get the content contributions, but they can be null. This class is mainly there to allow
 * the wizard to load and make calls into the appropriate classes. 
 */
public interface IExportReleaseVersionUIManager
{	
	/**
	 * Returns the custom content for the main page of the wizard.  
	 * 
	 * @return the content, or null if there is none
	 */
	public IExportReleaseVersionMainPageContent getMainPageContent();

	/**
	 * Returns the custom content for the build/packaging page of the wizard.  
	 * 
	 * @return the content, or null if there is none
	 */
	public IExportReleaseVersionBuildPackagingPageContent getBuildPackagingPageContent(IApolloBuildTargetSettings.IPackageType packageType);

	/**
	 * Called as the last step before the packaging is kicked off. The UI manager has the opportunity to
	 * prevent the packaging from continuing.
	 * 
     * @param manager the current manager building the release
     * @param packageType the selected packageType to be released
     * @param destination the selected destination
     * @param project the project being packaged 
     * @param application the application being packaged 
     * @param applicationName the application name being packaged
	 * @param shell the shell that can be used for displaying UI if necessary
	 * @param monitor a progress monitor
	 * 
	 * @return true if packaging should continue, false if it should stop
	 */
	public boolean preExportCheck(IExportReleaseVersionManager manager, IApolloBuildTargetSettings.IPackageType packageType, IPath destination,
			                      IActionScriptProject project, IFile application, String applicationName,
			                      Shell shell, IProgressMonitor monitor);

}
