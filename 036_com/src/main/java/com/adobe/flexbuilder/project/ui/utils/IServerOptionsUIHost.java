package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.wizards.FlexServerConfiguration;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

/**
 * Interface describing the host class of the server options UI.  This allows re-use of the widget code.
 * @private
 */
public interface IServerOptionsUIHost
{
	/**
	 * Gives the shell of the page hosting the server options widgets.
	 */
	public Shell getShell();
	public void setWarningMessage(String message);
	public void setErrorMessage(String message);
	public void setMessage(String message, int messageType);
	public String getMessage();
	public int getMessageType();
	
	//TODO: don't really like these as they already have those in Wizard class  
	public void setTitle(String newTitle);
	public void setDescription(String newDescription);	
	
	/**
	 * Gives the location the project is being created in or already has.
	 */
	public IPath getCurrentProjectLocation();
	public String getProjectName();
	
	public boolean isNewProject();
	public boolean isNewFlexNature();
	public boolean hasOutputFolderControls();
	/**
	 * initializeServerConfiguration prepares the configuration this returns.
	 */
	public FlexServerConfiguration getServerConfiguration();
	public void initializeServerConfiguration();
	public boolean useLcds();
	public boolean useBlazeDs();
	/**
	 * Turns the given output location into an absolute path.
	 */
	public IPath getDefaultOutputLocationAbs(String outputLocation);
	public boolean isDefaultOutputLocation();
	public boolean isRequireOutputLocationOnServer();
	public IFlexSDK getFlexSDK();
	/**
	 * validatePage and validate both report on the host's current input; this records the outcome.
	 */
	public void setIsValid(boolean valid);
	public boolean validatePage();
	
	public IStatus validate();
	public boolean isAIRProject();
}
