/*
 * Adapts the project wizard and its server options page to IServerOptionsUIHost, so shared server
 * options UI can read project data and report status without knowing either class. Project name
 * and locations, output folder controls, the Flex SDK, server flags and the wizard-wide validate
 * go to the wizard. Title, description, messages, page completion and the page-level validatePage
 * go to the page. Server type, output folder and WAR location read or write the wizard's server
 * configuration, fetched again on each call, so every change lands in the one object the wizard
 * keeps.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

/**
 * Host for server options UI in wizard control
 */
public class ServerOptionsWizardHost implements IServerOptionsUIHost
{

	/**
	 * Both references are stored without null checks; they must be non-null before any interface
	 * method is called.
	 */
	public ServerOptionsWizardHost(AbstractFlexProjectWizard wizard, FlexProjectServerOptionsPage wizardPage)
	{
		this.wizard = wizard;
		this.wizardPage = wizardPage;
	}

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#getCurrentProjectLocation()
     */
    public IPath getCurrentProjectLocation()
    {
        return wizard.getCurrentProjectLocation();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#getDefaultOutputLocationAbs(java.lang.String)
     */
    public IPath getDefaultOutputLocationAbs(String projectName)
    {
        return wizard.getDefaultOutputLocationAbs(projectName);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#getProjectName()
     */
    public String getProjectName()
    {
        return wizard.getProjectName();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#getShell()
     */
    public Shell getShell()
    {
        return wizard.getShell();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#setDescription(java.lang.String)
     */
    public void setDescription(String description)
    {
    	wizardPage.setDescription(description);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#setErrorMessage(java.lang.String)
     */
    public void setErrorMessage(String message)
    {
    	wizardPage.setErrorMessage(message);
    }

    /**
     * Writes straight into the wizard's server configuration rather than into a copy held here.
     */
    public void setFlexOutputFolder(IPath folder)
    {
        getServerConfiguration().setFlexOutputFolder(folder);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#setIsValid(boolean)
     */
    public void setIsValid(boolean valid)
    {
    	// Validity is expressed as page completion, which the wizard container uses to enable or
    	// disable moving on.
    	wizardPage.setPageComplete(valid);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#setMessage(java.lang.String, int)
     */
    public void setMessage(String message, int type)
    {
    	wizardPage.setMessage(message, type);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#setTitle(java.lang.String)
     */
    public void setTitle(String title)
    {
    	wizardPage.setTitle(title);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#setWarningMessage(java.lang.String)
     */
    public void setWarningMessage(String message)
    {
    	wizardPage.setWarningMessage(message);
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#validatePage()
     */
    public boolean validatePage()
    {
        // Runs the page's own check, while validate below returns the status of the whole wizard.
        return wizardPage.validatePage();
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#validate()
     */
    public IStatus validate()
    {
        return wizard.validate();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#isNewProject()
     */
    public boolean isNewProject()
    {
        return wizard.isNewProject();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#isNewFlexNature()
     */
    public boolean isNewFlexNature()
    {
        return wizard.isNewFlexNature();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#hasOutputFolderControls()
     */
    public boolean hasOutputFolderControls()
    {
        return wizard.hasOutputFolderControls();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#getMessage()
     */
    public String getMessage()
    {
    	return wizardPage.getMessage();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#getMessageType()
     */
    public int getMessageType()
    {
    	return wizardPage.getMessageType();
    }

    public FlexServerType getFlexServerType()
    {
        // Read from the wizard's configuration on each call, so it reflects the latest server type
        // chosen.
        return getServerConfiguration().getFlexServerType();
    }

    public void setFlexWarLocation(String flexWarLocation)
    {
        // Like the output folder, the WAR location is stored on the wizard's shared server
        // configuration.
        getServerConfiguration().setFlexWarLocation(flexWarLocation);
    }   
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#getServerConfiguration()
     */
    public FlexServerConfiguration getServerConfiguration()
    {
        return wizard.getServerConfiguration();
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#useLcds()
     */
    public boolean useLcds()
    {
        return wizard.useLcds();
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#useBlazeDs()
     */
    public boolean useBlazeDs()
    {
        return wizard.useBlazeDs();
    }    

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#initializeServerConfiguration()
     */
    public void initializeServerConfiguration()
    {
        // do nothing.
    }   
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#isDefaultOutputLocation()
     */
    public boolean isDefaultOutputLocation()
    {
        // Always true in the wizard, so callers treat the output location as the default one.
        return true;
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#getFlexSDK()
     */
    public IFlexSDK getFlexSDK()
    {
        // Returns whatever SDK the wizard currently has selected, so it can change between calls.
        return wizard.getSelectedFlexSDK();
    }
    
    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#isRequireOutputLocationOnServer()
     */
    public boolean isRequireOutputLocationOnServer() 
    {
        // Because isAIRProject negates isASProject, an output location on the server is required
        // exactly when the wizard reports an ActionScript project.
        return !isAIRProject();
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost#isAIRProject()
     */
    public boolean isAIRProject() 
    {
        // Reports AIR for every wizard whose isASProject returns false; there is no separate AIR
        // check here.
        return !wizard.isASProject();
    }


    /** The wizard this host is handling */
    protected AbstractFlexProjectWizard wizard;
    /** The page this host is hooking up to */
    protected FlexProjectServerOptionsPage wizardPage;


    
}
