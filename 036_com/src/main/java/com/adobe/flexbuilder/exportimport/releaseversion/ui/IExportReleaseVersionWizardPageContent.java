package com.adobe.flexbuilder.exportimport.releaseversion.ui;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Composite;

/**
 * Interface to be used by partners providing content contributions to the Export Release Version Wizard.
 */
public interface IExportReleaseVersionWizardPageContent 
{
	/**
	 * Creates the controls that will be displayed to the user.
	 * 
	 * This will not be called if there is no content displayed (if it is not required)
	 */
	public void createControls(Composite parent);

	/**
	 * If the content is to be shown, then initialize anything that is required. This will be called before any updates, after createControls().
	 */
	public void initialize();
	
	/**
	 * Call to indicate that you should release any resources you hold.
	 * Note that this may not be called (if no content was required for example), so the method createControls may not have been called.
	 */
	public void dispose();

	/**
	 * Load any needed settings. This can include settings like default destination.
	 */
	public void loadSettings();

	/**
	 * Save any needed settings. This can cover the build/packaging process, for example settings that are part of the AIR descriptor.
	 * 
	 * @throws CoreException if there was a problem saving (a message <b>must</b> be contained within the exception)
	 */
	public void saveSettings() throws CoreException;
	
	/**
	 * Notification to the page content that a change has occurred.
	 * 
	 * @see IExportReleaseVersionUIConstants
	 */
	public void update(int changedProperty, Object value);
	
	/**
	 * Call this method to verify the data supplied by the user. If data is missing
	 * or invalid from the user point of view then an IStatus that has an appropriate severity
	 * should be returned, which will then be reflected into the wizard. It must be one of WARNING,
	 * ERROR or CANCEL. If it the validation passes (i.e. no missing or invalid errors for OK), 
	 * then it should return OK
	 * 
	 * @return an IStatus that is one of IStatus.OK, IStatus.WARNING, IStatus.ERROR or IStatus.CANCEL. 
	 */
	public IStatus validate();

	/**
	 * Sets the Wizard Page through which the user interacts with this content. This method is called
	 * prior to <code>createControls()</code>.
	 */
	public void setWizardPage(IExportReleaseVersionWizardPage page);
}
