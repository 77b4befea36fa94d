package com.adobe.flexbuilder.DCDService.extensions;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.wizard.WizardPage;

/**
 * Interface to be implemented to provide wizard pages that prompt user for service 
 * configuration properties.
 * 
 * 
 */
public interface IServiceProperties 
{
	/**
	 * Initializes the projectConfigurationParameters and flex service. Creates the
	 * corresponding fields in the flexService based on the projectConfigurationParameters.
	 * 
	 * @param projectConfigurationParameters
	 * @param flexService Optional IFlexService instance. May be null if the user does not want operations. 
	 * An instance must be given for the script to select operations
	 */
	public void init(HashMap<ProjectConfigParams, String> projectConfigurationParameters, IFlexService flexService);
	
	
	/**
	 * Returns the flexService that is configured by the user. 
	 * 
	 * 
	 * @return
	 */
	public IFlexService getFlexService();
	
	
	
	/**
	 * Returns the ServiceProperties wizard pages
	 * 
	 * 
	 * @return
	 */
	public WizardPage[] getConfigurationPages();
	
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
	 * Handles pressing of Next button. Check validity
	 * of user input/selection. Return true
	 * if it is valid, else return false.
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
}
