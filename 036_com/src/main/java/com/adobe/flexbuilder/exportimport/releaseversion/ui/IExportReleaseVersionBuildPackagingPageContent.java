package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import org.eclipse.core.resources.IContainer;

/**
 * Implemented to control the build/packaging page
 */
public interface IExportReleaseVersionBuildPackagingPageContent extends IExportReleaseVersionWizardPageContent 
{
	/**
	 * Returns the page type that is supported by this page content.
	 * 
	 * @return the page type
	 */
	public String getPageType();

	/**
	 * Called prior to the content being required so that any resources associated with the build, for example an
	 * output location, may be determined and provided to the page content.
	 */
	public void setBuildOutputContainer(IContainer container);

	/**
	 * Called to indicate that validation has been completed. Must be called no matter what the return value 
	 * of {@link #validate()}
	 */
	public void validationCompleted();
}
