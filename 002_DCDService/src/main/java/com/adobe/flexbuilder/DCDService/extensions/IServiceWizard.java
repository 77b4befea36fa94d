package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Image;

/**
 * Interface to be implemented by the custom Service wizards.
 * This class takes care of prompting the user for service details as well as performs introspection
 * <p>
 * 
 */
public interface IServiceWizard
{
	/**
	 * Initializes the projectConfigurationParameters.
	 * 
	 * 
	 * @param projectConfigurationParameters
	 */
	public void init(HashMap<ProjectConfigParams, String> projectConfigurationParameters);
	
	
	/**
	 * The wizard to perform the introspection and add operations and types to this instance
	 * of the IFlexService created and pass it back to the wizard using this method. If
	 * not wizard is used, return null.
	 * 
	 * 
	 * @return
	 */
	public IFlexService[] getFlexService();
	
	
	/**
	 * Returns any introspection wizard pages
	 * 
	 * 
	 * @return
	 */
	public WizardPage[] getConfigurationPages();
	
	/**
	 * Get watermark image for the login page
	 * 
	 * 
	 */
	public Image getServiceImage();
	
	/**
	 * Return the server type corresponding to this Wizard
	 * 
	 * @return
	 */
	public String getServerType();
	
	/**
	 * Checks if the service properties that will be 
	 * used for introspection have valid values
	 * 
	 * @return
	 */
	public boolean canFinish();
	
	/**
	 * Called when Finish button is pressed.
	 * Configures the final service properties,
	 * returns true if property configuration was 
	 * successfully done, else false
	 * 
	 * @return
	 */
	public boolean finishPressed();
	
	/**
	 * Cancels changes done
	 * 
	 * @return
	 */
	public boolean cancelPressed();
	
	
	/**
	 * Handles pressing of Next button. Checks validity
	 * of user input/selection. Return true
	 * if it is valid, else return false.
	 * 
	 * Presentation of error message must be taken care of. 
	 * @return
	 */
	public boolean nextPressed();
	
	/**
	 * Handles pressing of Back button. Returns
	 * true to return to the main page or false
	 * to return to the second page.
	 * 
	 * @return
	 */
	public boolean backPressed();
	
	/**
	 * Return the workspace file of the linked or created service file by the wizard.
	 * The folder and project that will contain this file has already been specified by the user in the first page of the wizard
	 * and is expected to be returned by this method or null if some error occurred while creating the file
	 * 
	 * @return
	 */
	public IFile getLinkedServiceFile(IFolder pageFolder);
	
	
	/**
	 * Return any description required for the server type that is corresponding to this wizard.
	 * If there is no description to be shown, return null.
	 * 
	 * @return
	 */
	public String getServerDescription();
	
}
