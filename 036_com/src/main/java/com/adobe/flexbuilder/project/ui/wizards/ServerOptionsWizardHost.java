/*
 * Adapts a Flex project wizard and its server options page to the server options UI host interface
 * by pure delegation. Message, title, description and completion calls go to the page. Project
 * facts such as name, location, SDK and server choices come from the wizard. Server settings are
 * read and written on the configuration object the wizard returns. Only the two references given
 * at construction are kept, so every call reflects the wizard's current values.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.utils.IServerOptionsUIHost;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

/**
 * This class is a concrete implementation of <code>IServerOptionsUIHost</code>
 * interface. It forwards calls to its wizard and wizard page.
 */
public class ServerOptionsWizardHost implements IServerOptionsUIHost
{
    /**
     * Both references are used unchecked, so a null passed to the constructor surfaces only as a
     * NullPointerException on the first call that uses it.
     */
    protected AbstractFlexProjectWizard wizard;
    
    protected FlexProjectServerOptionsPage wizardPage;
    
    public ServerOptionsWizardHost( AbstractFlexProjectWizard wizard,
                                    FlexProjectServerOptionsPage wizardPage )
    {
        this.wizard = wizard;
        this.wizardPage = wizardPage;
    }
    
    /*
     * IServerOptionsUIHost.
     */

    public void setDescription( String description )
    {
        this.wizardPage.setDescription(description);
    }

    public void setErrorMessage( String message )
    {
        this.wizardPage.setErrorMessage(message);
    }

    public void setFlexOutputFolder( IPath outputFolder )
    {
        // The configuration is fetched from the wizard on every call rather than held here, so
        // this writes into whichever configuration the wizard holds at that moment;
        // setFlexWarLocation and getFlexServerType work the same way.
        this.getServerConfiguration().setFlexOutputFolder(outputFolder);
    }

    public void setIsValid( boolean isValid )
    {
        // Marking the page complete is what lets the wizard move past it, so an invalid state
        // blocks Next and Finish for this page.
        this.wizardPage.setPageComplete(isValid);
    }

    public void setMessage( String message, int messageType )
    {
        this.wizardPage.setMessage(message, messageType);
    }

    public void setTitle( String title )
    {
        this.wizardPage.setTitle(title);
    }

    public void setWarningMessage( String message )
    {
        this.wizardPage.setWarningMessage(message);
    }
    
    public boolean validatePage()
    {
        return this.wizardPage.validatePage();
    }
    
    public IStatus validate()
    {
        return this.wizard.validate();
    }

    public boolean isNewProject()
    {
        return this.wizard.isNewProject();
    }

    public boolean isNewFlexNature()
    {
        return this.wizard.isNewFlexNature();
    }
    
    public boolean hasOutputFolderControls()
    {
        return this.wizard.hasOutputFolderControls();
    }
    
    public IPath getCurrentProjectLocation()
    {
        return this.wizard.getCurrentProjectLocation();
    }
    
    public IPath getDefaultOutputLocationAbs(String projectName)
    {
        return this.wizard.getDefaultOutputLocationAbs(projectName);
    }
    
    public String getMessage()
    {
        return this.wizardPage.getMessage();
    }
    
    public int getMessageType()
    {
        return this.wizardPage.getMessageType();
    }
    
    public Shell getShell()
    {
        return this.wizard.getShell();
    }
    
    /*
     * FlexServerConfiguration mapping methods
     */
    
    public FlexServerType getFlexServerType()
    {
        return this.getServerConfiguration().getFlexServerType();
    }
    
    public String getProjectName()
    {
        return this.wizard.getProjectName();
    }

    public void setFlexWarLocation(String warLocation) {
        this.getServerConfiguration().setFlexWarLocation( warLocation);
    }
    
    public void initializeServerConfiguration()
    {
    }
    
    public FlexServerConfiguration getServerConfiguration()
    {
        return this.wizard.getServerConfiguration();
    }
    
    public boolean useLcds()
    {
        return this.wizard.useLcds();
    }
    
    public boolean useBlazeDs()
    {
        return this.wizard.useBlazeDs();
    }
    
    public boolean isDefaultOutputLocation()
    {
		return true;
    }

    public boolean isAIRProject()
    {
    	// Any project the wizard does not report as an ActionScript project counts as AIR here.
    	return !this.wizard.isASProject();
    }
    
    public boolean isRequireOutputLocationOnServer()
    {
    	// For example, when the wizard reports an ActionScript project, isAIRProject returns false
    	// and this returns true.
    	return !this.isAIRProject();
    }
    
	public IFlexSDK getFlexSDK() {
		return this.wizard.getSelectedFlexSDK();
	}
}
