package com.adobe.flexbuilder.services.PHPService;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.extensions.IServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;

public class PHPServiceWizard implements IServiceWizard
{
	/**
	 * Pages of the wizard
	 */
    public WizardPage[] pages;
	
    protected static ImageRegistry IMAGE_REGISTRY;
	
	/**
	 * service icon.
	 */
	public static final String ICON_PHP_SERVICE = "P_PHPService_60x60_N.png";

	private static URL iconBaseURL = null;

    // flex service for which the wizard will be used
    PHPService newService = new PHPService();
    
	/**
	 * Constructor
	 * Creates both the pages of the service wizard.
	 */
	public PHPServiceWizard()
	{
		// The registry is shared across instances and created only on a UI thread; without a
		// current Display it stays null and no icon is registered.
		if ((IMAGE_REGISTRY == null) && (Display.getCurrent() != null)) {
			IMAGE_REGISTRY = new ImageRegistry();
		}

		if (IMAGE_REGISTRY != null) { // registry exists
    		Bundle bundle = PHPPlugin.getDefault().getBundle();
   			URL resourcelocation = bundle.getEntry("/"); //$NON-NLS-1$
			String pathSuffix = "icons/"; //$NON-NLS-1$
			try {
				// Icons are looked up under "icons/" relative to the bundle root.
				iconBaseURL = new URL(resourcelocation, pathSuffix);
			}
			catch (MalformedURLException e) {
				PHPPlugin.log(e.getMessage(), e);
			}
			finally {
				// Runs even when building the base URL failed; addImageToRegistry then logs the
				// error and returns the missing-image descriptor.
				addImageToRegistry(ICON_PHP_SERVICE); // forcing it to add
			}
		}
    	// create the pages
        pages = new WizardPage[2];
        pages[0] = new PHPConfigurationPage(this);
        pages[1] = new ServicesOperationsPage(this.newService);
	}

    protected static ImageDescriptor addImageToRegistry(String name) {
		try {
			ImageDescriptor desc = ImageDescriptor.createFromURL(createIconFileURL(name));
			// An existing entry is kept because ImageRegistry.put does not accept a key
			// that is already present.
			if (IMAGE_REGISTRY.getDescriptor(name) != null) { // someone else created it first.
				return IMAGE_REGISTRY.getDescriptor(name);
			}
			IMAGE_REGISTRY.put(name, desc);
			return desc;
		}
		catch (MalformedURLException e) {
			PHPPlugin.log(e.getMessage(), e);
		}
		return ImageDescriptor.getMissingImageDescriptor();
    }

	public static URL createIconFileURL(String name) throws MalformedURLException {
		if (iconBaseURL == null) {
			// Thrown when the base URL was never set, so callers fall back to the missing-image
			// descriptor.
			throw new MalformedURLException();
		}
		return new URL(iconBaseURL, name);
	}


	public WizardPage[] getConfigurationPages() {
		return pages;
	}

	/**
	 * Method to return the new service defined with the wizard
	 */
	public IFlexService[] getFlexService()
	{
		// Always an array of one element, whose content may be null if the service was never
		// created.
		return new IFlexService[] { (newService.getFlexService()) };
	}

	/**
	 * Method to return the icon of the service
	 */
	public Image getServiceImage()
	{
		// Returns null for the icon when the registry was never created.
		return IMAGE_REGISTRY == null ? null : IMAGE_REGISTRY.get(ICON_PHP_SERVICE);
	}

	/**
	 * Method to return server type
	 */
	public String getServerType() {
		return Messages.getString("dataServices.page1.ICON_PHP"); //$NON-NLS-1$
	}
	
	/**
	 * Method to return service description
	 */
	public String getServerDescription() {
		return Messages.getString("PHP.ServiceWizardDescription"); //$NON-NLS-1$
	}
	
	/**
	 * Method to return true when finish is pressed
	 */
	public boolean finishPressed() 
	{
		// Finish behaves by page: on the first page it needs the service to be created, on the
		// operations page it runs post-create processing.
		if(((PHPConfigurationPage)this.pages[0]).isCurrentWizardPage())
		{
			if(this.newService.createFlexService()!= null)
				return true;
		}
		else if(((ServicesOperationsPage)this.pages[1]).isCurrentWizardPage())
		{
			this.newService.postCreateProcess();
			return true;
		}
		return false;
	}

	/**
	 * Method to return true when the cancel button is pressed
	 */
	public boolean cancelPressed()
	{
		return true;
	}

	public IFile getLinkedServiceFile(IFolder servicesFolder) {
				
		return newService.createLinkedFileInProject(servicesFolder);
	}

	/**
	 * Called before the wizard starts.
	 * This is where you would pass in the settings for current services
	 * and init any variables
	 */
	public void init(HashMap<ProjectConfigParams, String> projectSettings)
	{
		newService.setProjectSettings(projectSettings);
	}

	/**
	 * Method to return true when finish should be enabled, false when disabled
	 */
	public boolean canFinish()
	{
		//have to do it every time we add a new page to the wizard
		if(((PHPConfigurationPage)this.pages[0]).isCurrentWizardPage() && pages[0].isPageComplete()  || 
        (((ServicesOperationsPage)this.pages[1]).isCurrentWizardPage() &&(pages[1].isPageComplete()))	)
		{
			return true;
		}
		return false;
	}

	public boolean backPressed()
	{
		return true;
	}

	public boolean nextPressed()
	{
		if(((PHPConfigurationPage)this.pages[0]).isCurrentWizardPage())
		{
			// Introspection always runs; when introspectOnNext is false, the previously generated
			// service is used in place of its result.
			IFlexService flexService = this.newService.introspectService();
			if (!newService.introspectOnNext())
			{
				newService.setGeneratedFlexService(newService.getGeneratedFlexService());
				flexService = newService.getGeneratedFlexService();
			}
			
			// Returning false keeps the wizard on the first page when there is no service to show.
			if(flexService == null)
				return false;
			
			//add the service operations to the Operations page
			((ServicesOperationsPage)this.pages[1]).tableViewer.setInput(flexService.getOperations());

			return true;
		}
		
		return false;
	}
}
