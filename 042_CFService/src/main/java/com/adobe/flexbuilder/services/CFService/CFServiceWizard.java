/*
 * Drives a two-page wizard for adding a ColdFusion service, with both pages and the wizard sharing
 * one CFService instance that holds the project settings and the service being built. The
 * constructor registers the wizard icon in a static image registry, but only when running on a UI
 * thread, and then creates the two pages in a fixed order. init must run first to hand the project
 * settings to fService. nextPressed introspects the service and fills the operations page's table.
 * finishPressed creates the service if the user finishes from the first page, then opens the
 * generated sample file when one was produced.
 */
package com.adobe.flexbuilder.services.CFService;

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

public class CFServiceWizard implements IServiceWizard 
{

	public WizardPage[] pages;
	/**
	 * Shared by all wizard instances; it stays null if the first instance is built where
	 * Display.getCurrent() is null, and then getServiceImage returns null.
	 */
	protected static ImageRegistry IMAGE_REGISTRY;
	CFService fService = new CFService();
	private ColdFusionServicePage fServicePage;
	private ServicesOperationsPage fServiceOperationsPage;

	public static final String ICON_CF_SERVICE = "P_CFService_60x60_N.png";//$NON-NLS-1$

	/**
	 * Static and reset by every constructor run that has a registry; createIconFileURL refuses to
	 * resolve icons while it is null.
	 */
	private static URL iconBaseURL = null;

	/**
	 * Constructor.
	 */
	public CFServiceWizard() 
	{
		// create the registry
		if (IMAGE_REGISTRY == null && Display.getCurrent() != null) 
			IMAGE_REGISTRY = new ImageRegistry();

		// add the images to the registry
		if (IMAGE_REGISTRY != null) 
		{
			String pathSuffix = "icons/"; //$NON-NLS-1$

			try 
			{
				iconBaseURL = new URL(CFPlugin.getDefault().getBundle()
						.getEntry("/"), pathSuffix); //$NON-NLS-1$
			} 
			catch (MalformedURLException e) 
			{
				CFPlugin.log(e.getMessage(), e);
			} 
			finally 
			{
				// In finally so the icon is still registered when the base URL failed; the lookup
				// then throws inside addImageToRegistry, which logs it and returns the
				// missing-image descriptor.
				addImageToRegistry(ICON_CF_SERVICE);
			}
		}

		// Order matters: canFinish and nextPressed cast pages[0] to ColdFusionServicePage and
		// pages[1] to ServicesOperationsPage.
		pages = new WizardPage[2];
		fServicePage = new ColdFusionServicePage(this);
		fServiceOperationsPage = new ServicesOperationsPage(this);

		pages[0] = fServicePage;
		pages[1] = fServiceOperationsPage;
	}

	/**
	 * Requires IMAGE_REGISTRY to be non-null, as the constructor guarantees before calling it;
	 * when the key is already registered, the stored descriptor is returned instead of the new
	 * one.
	 */
	protected static ImageDescriptor addImageToRegistry(String path)
	{
		ImageDescriptor result = null;
		URL fullPathString;

		try
		{
			fullPathString = createIconFileURL(path);
			result = ImageDescriptor.createFromURL(fullPathString);
			// Any existing entry is kept because ImageRegistry.put rejects a key that is
			// already registered, which a second wizard instance would otherwise hit.
			if (IMAGE_REGISTRY.getDescriptor(path) != null)
			{
				return IMAGE_REGISTRY.getDescriptor(path);
			}
			IMAGE_REGISTRY.put(path, result);
		}
		catch (MalformedURLException e)
		{
			CFPlugin.log(e.getMessage(), e);
			return ImageDescriptor.getMissingImageDescriptor();
		}

		return result;
	}

	public static URL createIconFileURL(String fileName)
			throws MalformedURLException 
	{
		// A missing base URL is reported as MalformedURLException so that callers handle it in the
		// same catch as a bad file name.
		if (iconBaseURL == null)
			throw new MalformedURLException();
		return new URL(iconBaseURL, fileName);
	}

	public boolean backPressed() 
	{
		return true;
	}

	public boolean canFinish() 
	{
		// Finish is enabled from either page, as long as the page currently shown is complete.
		if ((((ColdFusionServicePage) pages[0]).isCurrentWizardPage() && pages[0].isPageComplete())
				|| (fServiceOperationsPage.isCurrentWizardPage() && pages[1]
						.isPageComplete()))
			return true;

		return false;
	}

	public boolean cancelPressed() 
	{
		return true;
	}

	public boolean finishPressed() 
	{
		// Finishing from the first page skips nextPressed, so the service is created here; a null
		// result returns false and keeps the wizard open.
		if (fServicePage.isCurrentWizardPage())
		{
			if (fService.createFlexService() == null)
				return false;
		}

		if(fService.usedSampleGeneration)
			fService.openFileCreated();

		return true;
	}

	public WizardPage[] getConfigurationPages() 
	{
		return pages;
	}

	public IFlexService[] getFlexService() 
	{
		return new IFlexService[] { fService.getFlexService() };
	}

	public Image getServiceImage() 
	{
		return IMAGE_REGISTRY == null ? null : IMAGE_REGISTRY.get(ICON_CF_SERVICE);
	}

	public String getServerType() 
	{
		return Messages.getString("dataServices.page1.ICON_COLDFUSION");
	}

	public String getServerDescription() 
	{
		return Messages.getString("ColdFusion.ServiceWizardDescription");
	}

	public void init(HashMap<ProjectConfigParams, String> projectSettings) 
	{
		fService.setProjectSettings(projectSettings);
	}

	public boolean nextPressed() 
	{
		if (fServicePage.isCurrentWizardPage()) 
		{
			// A failed introspection returns false, which blocks moving to the operations page.
			IFlexService flexService = fService.introspectService();
			if (flexService == null) 
				return false;

			if(fService.usedRDSForSampleGeneration)
				fService.performAutoTestui(flexService);
			
			((ServicesOperationsPage) pages[1]).tableViewer.setInput(fService
					.getFlexService().getOperations());
			return true;
		}
		// Next from the second page is not handled and always reports false.
		return false;
	}

	public IFile getLinkedServiceFile(IFolder servicesFolder) {
		return fService.createLinkedFileInProject(servicesFolder);
	}
}
