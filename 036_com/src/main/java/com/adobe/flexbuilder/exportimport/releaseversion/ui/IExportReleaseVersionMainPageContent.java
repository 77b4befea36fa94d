package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import com.adobe.flexbuilder.exportimport.releaseversion.sourcepub.SourcePublishSettings;
import com.adobe.flexbuilder.project.air.IApolloBuildTargetSettings;

import org.eclipse.core.runtime.IPath;

/**
 * Implemented to provide additional content on the "main" wizard page when a release version is exported/packaged 
 * as someting other than an AIR package.
 */
public interface IExportReleaseVersionMainPageContent extends IExportReleaseVersionWizardPageContent 
{
	/**
	 * Returns the destination path entered by the user.
	 * 
	 * @return the destination for this export 
	 */
	public IPath getDestination();

	/**
	 * Returns the package that is selected.
	 * 
	 * @return the package
	 */
	public IApolloBuildTargetSettings.IPackageType getSelectedPackage();
	
	/**
	 * Returns true if this package needs to be packaged.
	 * 
	 * @return true if this package needs to be packaged, false otherwise
	 */
	public boolean isRequirePackaging();
	
	/**
	 * Returns the Source Publish settings.
	 * 
	 * @return the Source Publish settings, or null if there are none
	 */
	public SourcePublishSettings getSourcePublishSettings();
	
	/**
	 * Returns true if we have already checked for overwrite.
	 */
	public boolean checkedForOverwrite();

	/**
	 * Returns the path to the build output folder entered by the user.
	 * 
	 * @return the build output folder for this export 
	 */
	public IPath getBuildOutputFolderPath();
}
