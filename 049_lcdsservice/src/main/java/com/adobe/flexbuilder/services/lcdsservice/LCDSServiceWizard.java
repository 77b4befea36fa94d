/*
 * Runs a one-page service wizard around a J2EEService created with the name "LCDS": init builds
 * the single J2EEServicePage from the project settings, finishPressed introspects the destinations
 * that page selected, and getFlexService returns the services the J2EEService built. The
 * constructor also loads the wizard icon into a static ImageRegistry shared by every instance,
 * which needs an SWT display on the current thread and an icons/ folder in the plugin bundle. init
 * must run before canFinish, finishPressed or getConfigurationPages, because they read the pages
 * array it fills.
 */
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
	/**
	 * Null until init runs; it then holds exactly one J2EEServicePage.
	 */
	WizardPage[] pages;
	private J2EEService j2eeService;

    protected static ImageRegistry IMAGE_REGISTRY;
    public static final String ICON_LCDS_SERVICE = "P_LCDS_60x60_N.png"; //$NON-NLS-1$
    /** Contains the base of the icon URL. */
    private static URL iconBaseURL = null;

    public LCDSServiceWizard()
    {
    	j2eeService = new J2EEService("LCDS");
    	initializeImage();
    }
    
    private void initializeImage() 
    {
        // The registry is created once per class and reused by later instances, so the display
        // check only matters while no registry exists yet.
        if (IMAGE_REGISTRY == null)
        {
            // The SWT workbench will be needed to load the icons.
            if (Display.getCurrent() == null)
            {
                // Without an SWT display the registry is never created; getServiceImage then
                // returns null.
                return;
            }

            IMAGE_REGISTRY = new ImageRegistry();
        }

        String pathSuffix = "icons/"; //$NON-NLS-1$
        try {
        	// If this throws, the finally block still registers the icon, but createIconFileURL
        	// then sees a null base on the first attempt and addImageToRegistry falls back to the
        	// missing-image descriptor.
        	iconBaseURL = new URL(LCDSServicePlugin.getDefault().getBundle()
        			.getEntry("/"), pathSuffix); //$NON-NLS-1$
        } catch (MalformedURLException e) {
        	LCDSServicePlugin.log(e.getMessage(), e);
        	return;
        } finally {
        	// Also add the service icon to the registry
        	addImageToRegistry(ICON_LCDS_SERVICE);
        }    
    }
    
    /**
     * Add an image to the image registry using the supplied filename.
     * 
     * @param fileName
     *            filename of the image, without path. Make sure to include
     *            the extension of the file.
     */
    protected static ImageDescriptor addImageToRegistry(String fileName)
    {
        ImageDescriptor imageDescriptor = null;

        try
        {
            imageDescriptor = ImageDescriptor
                    .createFromURL(createIconFileURL(fileName));
            // An existing key is kept because ImageRegistry.put rejects a key that is
            // already present.
            if (IMAGE_REGISTRY.getDescriptor(fileName) != null)
            {
                return IMAGE_REGISTRY.getDescriptor(fileName);
            }
            IMAGE_REGISTRY.put(fileName, imageDescriptor);
        }
        catch (MalformedURLException e)
        {
        	LCDSServicePlugin.log(e.getMessage(), e);
            // Callers get a placeholder instead of null, and nothing is added to the registry for
            // this file name.
            return ImageDescriptor.getMissingImageDescriptor();
        }

        return imageDescriptor;
    }

    /**
     * Create the URL for an icon with the supplied file name.
     * 
     * @param fileName
     * @return URL
     * @throws MalformedURLException
     */
    public static URL createIconFileURL(String fileName)
            throws MalformedURLException
    {
        // A null base means initializeImage never resolved the bundle folder; throwing here routes
        // that case into the missing-image path of addImageToRegistry.
        if (iconBaseURL == null)
        {
            throw new MalformedURLException();
        }

        // Resolved relative to a base ending in "icons/", so ICON_LCDS_SERVICE becomes the bundle
        // entry icons/P_LCDS_60x60_N.png.
        return new URL(iconBaseURL, fileName);
    }

    public boolean backPressed()
    {
        return true;
    }

    public boolean canFinish()
    {
        // Finish is enabled only while the one page is showing and reports itself complete.
        if(((J2EEServicePage)pages[0]).isCurrentWizardPage() && pages[0].isPageComplete())
             return true;
        return false;
    }

    public boolean cancelPressed()
    {
        return true;
    }

    public boolean finishPressed()
    {
        try
        {
            // Any exception from introspection is shown in an error dialog and vetoes finish by
            // returning false.
            return introspectService();
        } 
        catch (Exception e) 
        {
	        MessageDialog.openError(pages[0].getShell(),
	                Messages.getString("J2EEServicePage.Introspection.errorTitle"), //$NON-NLS-1$
	                e.getMessage());
	        
	        return false;
		}

    }

	/**
	 * Introspect the service.
	 *  
	 * @return true if the introspection succeeded, false otherwise
	 */
	private boolean introspectService() 
	{
        J2EEServicePage servicePage = (J2EEServicePage)pages[0];
        
        j2eeService.createflexServices(servicePage.selectedDestinationInfos);
        
        // Any recorded destination failure blocks finish; only one entry, the first the iterator
        // yields, is reported, with its destination name inserted into the message.
        if (j2eeService.destinationExceptionMap.size() > 0)
        {
    		Map.Entry<String, Exception> exceptionPair = (Map.Entry) j2eeService.destinationExceptionMap.entrySet().iterator().next();
	        MessageDialog.openError(pages[0].getShell(),
	        		Messages.getString("J2EEServicePage.Introspection.errorTitle"), //$NON-NLS-1$ 
	                exceptionPair.getValue().getLocalizedMessage() + "\n" + Messages.getString("J2EEServicePage.IntrospectionProblemMessage",  //$NON-NLS-1$ //$NON-NLS-2$
	                new Object[]{exceptionPair.getKey()}));
	        return false;
        }
        
        // Destinations that could not be imported do not fail outright: the user's answer to the
        // confirm dialog decides whether finish proceeds.
        if (j2eeService.unableToImportDestinationIDs.size() > 0)
        {
        	return MessageDialog.openConfirm(servicePage.getShell(),
        		Messages.getString("J2EEServicePage.ImportProblemDialog.Title"), //$NON-NLS-1$
        		Messages.getString("J2EEServicePage.ImportProblemDialog.Description",  //$NON-NLS-1$
        		new Object[]{j2eeService.unableToImportDestinationIDs}));
        }
                                                                       
		return true;
	}
    

    public WizardPage[] getConfigurationPages()
    {
        return pages;
    }

    public IFlexService[] getFlexService()
    {
    	return j2eeService.getFlexServices();
    }

    public String getServerType()
    {
    	return Messages.getString("LCDSServiceWizard.label"); //$NON-NLS-1$
    }

    public Image getServiceImage()
    {
        // Null when no SWT display existed at construction, because the registry was then never
        // created.
        return IMAGE_REGISTRY == null ? null : IMAGE_REGISTRY.get(ICON_LCDS_SERVICE);
    }

    public void init(HashMap<ProjectConfigParams, String> projectSettings)
    {
    	j2eeService.setProjectSettings(projectSettings);
        pages = new WizardPage[1];
        
        // The page and this wizard share the same J2EEService, so the destinations chosen on the
        // page are what introspectService later passes to createflexServices.
        pages[0] = new J2EEServicePage("", projectSettings, j2eeService);
    }

    public boolean nextPressed()
    {
        return false;
    }

    public IFile getLinkedServiceFile(IFolder servicesFolder)
    {
        return null;
    }

	@Override
	public String getServerDescription() {
		return Messages.getString("LCDS.ServiceWizardDescription"); //$NON-NLS-1$
	}
}
