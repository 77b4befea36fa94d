package com.adobe.flexbuilder.services.lcdsservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.extensions.IServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.j2eeservice.J2EEService;
import com.adobe.flexbuilder.services.j2eeservice.J2EEServicePage;
import com.adobe.flexbuilder.services.j2eeservice.Messages;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class LCDSServiceWizard implements IServiceWizard
{
	// The list of pages used in the j2ee service wizard
	WizardPage[] pages;
	
	// An instance of the j2ee service which contains all the service related info
    private J2EEService j2eeService = new J2EEService("LCDS");
	
	// Registry holding the images used by this wizard
	protected static ImageRegistry IMAGE_REGISTRY = null;
	
	// Base URL for all icons
	private static URL iconBaseURL = null;
	
	/**
	 * The class constructor.
	 */
	public LCDSServiceWizard()
	{
		initializeImage();
	}
	
	/**
	 * Sets the image by loading it from the plugin directory.
	 */
	private void initializeImage()
	{
		// Initialize the image registry if necessary
		if (IMAGE_REGISTRY == null)
		{
			// Without a current display the registry stays null and the method returns before the
			// icon is added, so getServiceImage then returns null.
			if (Display.getCurrent() == null)
			{
				// The image registry can only be created on a thread that
				// has a current display; otherwise no icons are registered.
				return;
			}
			
			IMAGE_REGISTRY = new ImageRegistry();
		}
		
		// Set the location of all the icons
		String pathSuffix = "icons/"; //$NON-NLS-1$
		try
		{
			// The base URL is the "icons/" folder resolved against the bundle root, so icon names
			// resolve relative to it; a missing trailing slash would replace the last path segment
			// instead of appending.
			iconBaseURL = new URL(LCDSServicePlugin.getDefault().getBundle().getEntry("/"), pathSuffix); //$NON-NLS-1$
		}
		catch (MalformedURLException e)
		{
			LCDSServicePlugin.log(e.getMessage(), e);
			// Returning here does not skip the finally block, so the icon is still registered;
			// with iconBaseURL unset, createIconFileURL throws and the registry gets the
			// missing-image descriptor path instead.
			return;
		}
		finally
		{
			// Store the LCDS icon in the registry
			addImageToRegistry(ICON_LCDS_SERVICE);
		}
	}
	
	/**
	 * Convenience method for adding an image to the image registry.
	 * 
	 * @param String name - The file name of the image to be stored in the registry.
	 * @return ImageDescriptor - The Image descriptor for this image.
	 */
	protected static ImageDescriptor addImageToRegistry(String name)
	{
		ImageDescriptor id = null;
		
		try
		{
			id = ImageDescriptor.createFromURL(createIconFileURL(name));
			
			// ImageRegistry.put rejects a key that is already present, so an existing entry is
			// kept; every new wizard instance registers the icon against the shared static
			// registry again.
			if (IMAGE_REGISTRY.getDescriptor(name) != null)
			{
				return IMAGE_REGISTRY.getDescriptor(name);
			}
			
			IMAGE_REGISTRY.put(name, id);
		}
		catch (MalformedURLException e)
		{
			LCDSServicePlugin.log(e.getMessage(), e);
			id = ImageDescriptor.getMissingImageDescriptor();
		}
		
		return id;
	}
	
	/**
	 * Constructs a valid URL for an image file.
	 * 
	 * @param String iconName - The name of the icon file.
	 * @return URL - The URL of the icon file.
	 * @throws MalformedURLException
	 */
	public static URL createIconFileURL(String iconName) throws MalformedURLException
	{
		// A null base means the bundle URL could not be built; throwing lets addImageToRegistry
		// fall back to the missing-image descriptor instead of failing with a null pointer.
		if (iconBaseURL == null)
			throw new MalformedURLException();
		
		return new URL(iconBaseURL, iconName);
	}
	
	/**
	 * Convenience name for the image icon for LCDS
	 */
	public static final String ICON_LCDS_SERVICE = "P_ADEP_60x60_N.png"; //$NON-NLS-1$
	
	/**
	 * This handler allows the wizard page to handle the behavior of the back
	 * button being pressed. If your wizard is on the first page and all logic
	 * for dynamically determining pages has been handled here, then your wizard
	 * should block back page history.
	 * 
	 * @return <code>true</code> if the last page can be displayed in this
	 *         callback; <code>false</code> if the previous page should be
	 *         displayed.
	 */
	public boolean backPressed()
	{
		// Back navigation is always allowed; this wizard keeps no page state that needs guarding.
		return true;
	}
	
	/**
	 * This method is used to allow early exit from the last page of the wizard.
	 * Since it is possible that the service wizard supports multiple
	 * configuration pages, we want to ensure there is an explicit way to end
	 * the page, so we are providing an "exit" option.
	 */
	public boolean canFinish()
	{
		// Finishing is allowed only when the configuration page is current and complete
		if (((J2EEServicePage)pages[0]).isCurrentWizardPage())
		{
			if (pages[0].isPageComplete())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This handler allows the wizard page to prevent the wizard from being
	 * canceled. Some wizard implementations have unique requirements around
	 * cancel due to their service server.
	 * 
	 * @return <code>true</code> if the wizard can be closed in this callback;
	 *         <code>false</code> to prevent the wizard from canceling.
	 */
	public boolean cancelPressed()
	{
		return true;
	}
	
	/**
	 * This handler is called when the user presses next.
	 * 
	 * @return <code>true</code> if the next page should be displayed;
	 *         <code>false</code> to block forward page progression.
	 */
	public boolean nextPressed()
	{
		// Forward progression is always blocked because there is only one configuration page.
		return false;
	}
	
	/**
	 * Called when Finish is pressed; introspects the selected destinations.
	 * 
	 * @return True if the wizard may finish, false if finishing is aborted.
	 */
	public boolean finishPressed() 
	{
		try
		{
			// Introspect the services here.
			return ( this.introspectService() );
		}
		catch (Exception ex)
		{
			// Any exception during introspection is shown to the user and turns into a refused
			// finish rather than propagating.
			MessageDialog.openError(pages[0].getShell(), 
									Messages.getString("J2EEServicePage.Introspection.errorTitle"),  //$NON-NLS-1$
									ex.getMessage());
		}
		
		return false;
	}
	
	private boolean introspectService()
	{
		
		// pages is only filled by init, so this and every other pages[0] access assumes init has
		// already been called.
		J2EEServicePage j2eeServicePage = (J2EEServicePage)pages[0];
		
		// Create the flex services for the selected destinations
		j2eeService.createflexServices(j2eeServicePage.selectedDestinationInfos);
		
		// Only the first destination failure is reported; finishing is blocked while any
		// destination raised an exception.
		if(j2eeService.destinationExceptionMap.size() > 0)
		{
			Map.Entry<String,Exception> entry = j2eeService.destinationExceptionMap.entrySet().iterator().next();
			MessageDialog.openError(pages[0].getShell(), 
						Messages.getString("J2EEServicePage.Introspection.errorTitle"),  //$NON-NLS-1$
						entry.getValue().getLocalizedMessage() + "\n" +  					//$NON-NLS-1$
						Messages.getString("J2EEServicePage.IntrospectionProblemMessage",  	//$NON-NLS-1$
								new Object[] { entry.getKey() }));
			return false;
		}
		else if ( j2eeService.unableToImportDestinationIDs.size() > 0)
		{
			// Destinations that could not be imported do not block finishing on their own; the
			// user's confirm or cancel decides whether the wizard finishes.
			return MessageDialog.openConfirm( j2eeServicePage.getShell(),
											  Messages.getString("J2EEServicePage.ImportProblemDialog.Title"), //$NON-NLS-1$
											  Messages.getString("J2EEServicePage.ImportProblemDialog.Description", //$NON-NLS-1$
											  new Object[] 
                                              { j2eeService.unableToImportDestinationIDs } ) );
		}
		
		return true;
	}

	/**
	 * Returns the configuration pages used for this service
	 */
	public WizardPage[] getConfigurationPages()
	{
		return pages;
	}
	
	/**
	 * Returns the current service instance 
	 */
	public IFlexService[] getFlexService()
	{
		return j2eeService.getFlexServices();
	}

	/**
	 * Returns the server type label
	 */
	public String getServerType()
	{
		return Messages.getString("LCDSServiceWizard.label"); //$NON-NLS-1$
	}
	
	/**
	 * Returns the LCDS icon 
	 */
	public Image getServiceImage()
	{
		// Returns null if the icon was never registered or the registry itself was never
		// created.
		return IMAGE_REGISTRY == null ? null : IMAGE_REGISTRY.get(ICON_LCDS_SERVICE);
	}
	
	/** 
	 * Called to initialize the wizard with projectConfigParameter values
	 */
	public void init(HashMap<ProjectConfigParams, String> projectConfigParameter)
	{
		// Store the project config parameters within the J2EE service object
		j2eeService.setProjectSettings( projectConfigParameter);
		
		// Set the wizard pages
		// For J2EE service, we have only one configuration page
		pages = new WizardPage[1];
		// The page shares the same j2eeService instance, so destinations selected on the page are
		// the ones introspected at finish.
		pages[0] = new J2EEServicePage("",projectConfigParameter, j2eeService); //$NON-NLS-1$
	}

	/**
	 * Method to get the file link to be associated with the service.
	 * Returns null for J2EE service.
	 */
	public IFile getLinkedServiceFile( IFolder servicesFolder )
	{
		return null;
	}

	public String getServerDescription() 
	{
		return Messages.getString("LCDS.ServiceWizardDescription"); //$NON-NLS-1$
	}
}
