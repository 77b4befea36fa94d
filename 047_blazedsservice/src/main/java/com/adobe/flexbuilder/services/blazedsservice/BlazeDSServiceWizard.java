package com.adobe.flexbuilder.services.blazedsservice;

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

/**
 * Implements the IServiceWizard interface.
 */
public class BlazeDSServiceWizard implements IServiceWizard
{
	// wizard pages
	WizardPage[] wizardPages;
	
	// J2EE service - required for introspection
	private J2EEService service = new J2EEService("BlazeDS");
	
	// variables needed to handle icon for wizard
	protected static ImageRegistry IMAGE_REGISTRY;
		
	public static final String ICON_BlazeDS_SERVICE = "P_BlazeDS_60x60_N.png";
	
	
    private static URL iconBaseURL = null;

    public BlazeDSServiceWizard()
    {
        initializeImage(); 
    }

    /**
     * Initialize wizard image.
     */
    private void initializeImage()
    {
        // The registry is static and shared by all wizard instances, so it is created only once,
        // and only on a UI thread.
        if (IMAGE_REGISTRY == null){
        	// Without a current Display no registry is created and the icon is never registered,
        	// so getServiceImage returns null.
        	if(Display.getCurrent() == null) {
        		return;
        	}
        	IMAGE_REGISTRY = new ImageRegistry();
        }

        String pathSuffix = "icons/"; //$NON-NLS-1$

        // The finally block registers the icon even when the base URL could not be built;
        // createIconFileURL then throws and the missing-image descriptor is returned instead.
        try
        {
            iconBaseURL = new URL(BlazeDSServicePlugin.getDefault().getBundle().getEntry(
                    "/"), pathSuffix); //$NON-NLS-1$
        }
        catch (MalformedURLException e)
        {
            BlazeDSServicePlugin.log(e.getMessage(), e);
        }
        finally
        {
            addImageToRegistry(BlazeDSServiceWizard.ICON_BlazeDS_SERVICE);
        }
    }

    /**
     * Create image to use in this page.
     */
    protected static ImageDescriptor addImageToRegistry(String key)
    {
        try
        {
            ImageDescriptor desc = ImageDescriptor.createFromURL(createIconFileURL(key));

            // Any existing entry is kept, since each new wizard instance registers the
            // same key again.
            if (IMAGE_REGISTRY.getDescriptor(key) != null) {
                return IMAGE_REGISTRY.getDescriptor(key);
            }

            IMAGE_REGISTRY.put(key, desc);

            return desc;
        }
        catch (MalformedURLException e)
        {
            BlazeDSServicePlugin.log(e.getMessage(), e);
            return ImageDescriptor.getMissingImageDescriptor();
        }
    }

    /**
     * Create an URL for an icon.
     * 
     * @throws MalformedURLException if the icon base URL is not set
     */
    public static URL createIconFileURL(String name) throws MalformedURLException
    {
        // A null base URL is reported as MalformedURLException so that callers handle it through
        // the same path as a malformed URL.
        if (iconBaseURL == null) {
            throw new MalformedURLException();
        }

        return new URL(iconBaseURL, name);
    }

	public boolean backPressed() 
	{
		return true;
	}
	
	/**
	 * See if the last page is currently being shown - if so then allow finish.
	 */
	public boolean canFinish() 
	{
	 	// Only the first page is checked, because init always creates exactly one page; calling
	 	// this before init throws a NullPointerException.
	 	if (((J2EEServicePage) wizardPages[0]).isCurrentWizardPage() && wizardPages[0].isPageComplete()) 
	 	{
	 		return true;
	 	}
		return false;
	}

	public boolean cancelPressed() {
		return true;
	}

	/**
	 * Called when the finish button is pressed. This is a good place to
	 * introspect the service to create the FlexService objects that represent
	 * the service.
	 * @return true if the page should be closed.
	 */
	public boolean finishPressed() 
	{
		// perform introspection on the service
		try 
		{
			return introspectService();
		} 
		catch (Exception e) 
		{
			// On any exception an error dialog is shown and false is returned, which keeps the
			// wizard open.
			MessageDialog.openError(wizardPages[0].getShell(), 
									Messages.getString("J2EEServicePage.Introspection.errorTitle"), 
									e.getMessage());
		}
		return false;
	}

    /**
     * Peforms service introspection on the J2EE service created by the wizard.
     * @return true if introspection finished without errors, or if the user confirmed
     * despite destinations that could not be imported
     */
    private boolean introspectService()
    {
        J2EEServicePage page = (J2EEServicePage)wizardPages[0];
        service.createflexServices(page.selectedDestinationInfos);
        // Only the first recorded exception is shown to the user, even if several destinations
        // failed.
        if (service.destinationExceptionMap.size() > 0)
        {
            Map.Entry<String, Exception> entry = service.destinationExceptionMap.entrySet()
                    .iterator().next();
            MessageDialog.openError(wizardPages[0].getShell(), Messages
                    .getString("J2EEServicePage.Introspection.errorTitle"), entry.getValue()
                    .getLocalizedMessage()
                    + "\n"
                    + Messages.getString("J2EEServicePage.IntrospectionProblemMessage", 
                            new Object[]
                            {entry.getKey()}));

            return false;
        }
        else if (service.unableToImportDestinationIDs.size() > 0) 
        {
        	// If we are here, no exception was thrown but some destinations could not be imported,
        	// so we let the user know.
        	return MessageDialog.openConfirm(page.getShell(), 
        			Messages.getString("J2EEServicePage.ImportProblemDialog.Title"),
        			Messages.getString("J2EEServicePage.ImportProblemDialog.Description", 
        			new Object[] {service.unableToImportDestinationIDs}));
        }
        else 
        {
        	return true;
        }
	}

	/**
	 * The wizard pages.
	 */
	public WizardPage[] getConfigurationPages() 
	{
		return wizardPages;
	}

	/**
	 * The flex services that were created when introspecting the service.
	 */
	public IFlexService[] getFlexService()
	{
		return service.getFlexServices();
	}

	public String getServerType() {
		// label for combo box
		return Messages.getString("BlazedsServiceWizard.label");
	}

	public Image getServiceImage() {
		return IMAGE_REGISTRY == null ? null : IMAGE_REGISTRY.get(ICON_BlazeDS_SERVICE); //$NON-NLS-1$
	}

	/**
     * Passes the project settings to the service and sets up the wizard page.
     */
	public void init(HashMap<ProjectConfigParams, String> projectSettings) 
	{
		// setup page
		service.setProjectSettings(projectSettings);
		// The page array is rebuilt on every init, so the page always reflects the latest project
		// settings.
		wizardPages = new WizardPage[1];
		wizardPages[0] = new J2EEServicePage("", projectSettings, service);
	}

	public boolean nextPressed() {
		// The wizard has a single page, so there is never a next page to move to.
		return false;
	}
    
    public IFile getLinkedServiceFile(IFolder servicesFolder) {
        return null;
    }

    public String getServerDescription()
    {
        return Messages.getString("BlazeDS.ServiceWizardDescription"); //$NON-NLS-1$
    }   
}
