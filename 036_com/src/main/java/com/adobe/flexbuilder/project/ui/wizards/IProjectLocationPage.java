package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;

/**
 * A wizard page that holds the project location. Pages on other wizard steps can ask it to
 * re-check itself.
 */
public interface IProjectLocationPage
    extends IWizardPage
{
    void rememberState();
    
    void reset();
    
    void applySettings(IMutableActionScriptProjectSettings desc);
    
    /**
     * Validates the location of the given project.
     * 
     * @param project The project.
     * @param location The project location.
     * @param projectName The project name.
     */
    public IStatus validateProjectLocation(IProject project, IPath location, String projectName);

    /**
     * ProjectBuildPathsPage calls this when it is hidden, so the location page is checked again
     * after the temporary project is removed.
     */
    public void doValidatePage();
    
    public IFlexSDK getSelectedFlexSDK();
}
