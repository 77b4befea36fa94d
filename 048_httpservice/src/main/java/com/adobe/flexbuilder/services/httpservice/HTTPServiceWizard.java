/*
 * Connects a new HTTP service. init reads the project name and model file location from the
 * settings, builds a fresh HTTPService with one ConnectService page on it, and finishPressed calls
 * updateFlexService. The constructor sets up a static image registry and icon base URL, shared by
 * all instances, that supply the wizard's icon; the server type and description come from the
 * message bundle. fPages stays null until init runs, so canFinish and finishPressed require init
 * first.
 */
package com.adobe.flexbuilder.services.httpservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.ServiceWizardActionEnum;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Service wizard for connecting an HTTP service. It provides its own
 * icon, server type and description.
 * 
 */
@SuppressWarnings("restriction")
public class HTTPServiceWizard implements IServiceWizard
{
	public WizardPage[] fPages;

	private HTTPService fHTTPService;

	/**
	 * Created only when a wizard is constructed on a thread that has a current Display; otherwise
	 * it stays null and getServiceImage returns null.
	 */
	protected static ImageRegistry IMAGE_REGISTRY;

	public final static String ICON_HTTP_SERVICE = "P_HTTPService_60x60_N.png";

	/**
	 * Set from the plugin bundle root plus "icons/"; it stays null if that URL cannot be built.
	 */
	private static URL iconBaseURL = null;
	public HTTPServiceWizard()
	{
		if (IMAGE_REGISTRY == null && Display.getCurrent() != null)
		{
			IMAGE_REGISTRY = new ImageRegistry();
		}
		if (IMAGE_REGISTRY != null)
		{
			// Find the icons directory
			String pathSuffix = "icons/";
			// The finally block registers the icon even when the base URL failed;
			// createIconFileURL then throws, and addImageToRegistry logs the error and falls back
			// to the missing-image descriptor.
			try
			{
				// Example: with a bundle root entry R, the base is "icons/" resolved against R,
				// and createIconFileURL then resolves "P_HTTPService_60x60_N.png" against that
				// base, giving R's icons/P_HTTPService_60x60_N.png.
				iconBaseURL = new URL(HTTPServicePlugin.getDefault()
						.getBundle().getEntry("/"), pathSuffix);
			}
			catch (MalformedURLException e)
			{
				HTTPServicePlugin.log(e.getMessage(), e);
			}
			finally
			{

				// add the icon image to the image registry
				addImageToRegistry(ICON_HTTP_SERVICE);

			}
		}
	}

	/**
	 * Requires IMAGE_REGISTRY to be non-null, which the constructor checks before calling it.
	 */
	protected static ImageDescriptor addImageToRegistry(String imageName)
	{
		try
		{
			ImageDescriptor desc = ImageDescriptor
					.createFromURL(createIconFileURL(imageName));
			// An older image under the same name is kept, since put rejects a key that is
			// already registered and every new wizard registers the icon again.
			if (IMAGE_REGISTRY.getDescriptor(imageName) != null)
			{
				return IMAGE_REGISTRY.getDescriptor(imageName);
			}
			IMAGE_REGISTRY.put(imageName, desc);
			return desc;
		}
		catch (MalformedURLException e)
		{
			HTTPServicePlugin.log(e.getMessage(), e);
		}
		// Reached only after a MalformedURLException, so callers always get a non-null descriptor.
		return ImageDescriptor.getMissingImageDescriptor();
	}

	public static URL createIconFileURL(String iconName)
			throws MalformedURLException
	{
		if (iconBaseURL == null)
		{
			// A missing base is reported the same way as a malformed URL, so addImageToRegistry
			// handles both in its catch.
			throw new MalformedURLException();
		}
		return new URL(iconBaseURL, iconName);
	}

	@Override
	public boolean backPressed()
	{
		return true;
	}

	@Override
	public boolean canFinish()
	{
		if (fPages[0].isPageComplete())
		{
			return true;
		}
		return false;
	}

	@Override
	public boolean cancelPressed()
	{
		return true;
	}

	@Override
	public boolean finishPressed()
	{
		if ("macosx".equals(Platform.getOS()))
		{
			((com.adobe.flexbuilder.services.httpservice.HTTPServicePage) fPages[0])
					.getControl().setFocus();
		}
		fHTTPService.updateFlexService();
		return true;
	}

	@Override
	public WizardPage[] getConfigurationPages()
	{
		return fPages;
	}

	@Override
	public IFlexService[] getFlexService()
	{
		// Always a one-element array holding the wrapped service.
		return new IFlexService[]{fHTTPService.getFlexService()};
	}

	@Override
	public IFile getLinkedServiceFile(IFolder servicesFolder)
	{
		return null;
	}

	@Override
	public String getServerType()
	{
		return Messages.getString("dataServices.page1.ICON_HTTP_SERVICE");
	}

	@Override
	public String getServerDescription()
	{
		return Messages.getString("HTTP.ServiceWizardDescription");
	}
	
	@Override
	public Image getServiceImage()
	{
		return IMAGE_REGISTRY == null ? null : IMAGE_REGISTRY.get(ICON_HTTP_SERVICE);
	}

	@Override
	public void init(HashMap<ProjectConfigParams, String> projectSettings)
	{
		IProject project = DCRADServiceUtility
				.getProject(projectSettings
						.get(ProjectConfigParams.PROJECT_NAME));
		String modelFilePath = projectSettings
				.get(ProjectConfigParams.MODEL_FILE_LOCATION);

		fPages = new WizardPage[1];
		// The new wrapper gets null as its first argument, unlike the properties wizard, which
		// passes an existing IFlexService; it starts from the project and model file path.
		fHTTPService = new HTTPService(null, project, modelFilePath);
		fPages[0] = new com.adobe.flexbuilder.services.httpservice.HTTPServicePage(
				ServiceWizardActionEnum.ConnectService, fHTTPService);
		fHTTPService.setProjectSettings(projectSettings);

	}

	@Override
	public boolean nextPressed()
	{
		// There is only one page, so there is no next page.
		return false;
	}

}
