package com.adobe.flexbuilder.services.StaticContentService.ui;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.ServiceWizardActionEnum;
import com.adobe.flexbuilder.DCDService.extensions.IServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.services.StaticContentService.Messages;
import com.adobe.flexbuilder.services.StaticContentService.StaticContentServicePlugin;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLService;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLServiceFactory;
import com.adobe.flexbuilder.services.StaticContentService.xml.XMLServiceUtility;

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

@SuppressWarnings("restriction")
public class XMLServiceWizard implements IServiceWizard {

	protected static ImageRegistry IMAGE_REGISTRY;

	private static final String ICON_XML_SERVICE = "P_XMLService_60x60_N.png";

	private static URL iconBaseURL = null;

	private XMLService xmlService;

	{
		initializeIcons();
	}

	public void init(HashMap<ProjectConfigParams, String> projectSettings) {
		// An empty name marks a new service; the factory then builds a plain XMLService.
		xmlService = XMLServiceFactory.getXMLService("",
				XMLServiceUtility.getEntities(), projectSettings);
		fPages = new WizardPage[1];
		fPages[0] = new StaticServicePage(ServiceWizardActionEnum.ConnectService, xmlService);
	}

	public String getServerDescription() {
		return Messages.getString("StaticContent.ServiceDescription"); //$NON-NLS-1$
	}

	public String getServerType() {
		return Messages.getString("StaticContent.page1.ICON_XML_SERVICE"); //$NON-NLS-1$
	}

	public WizardPage[] getConfigurationPages() {

		return fPages;

	}

	public IFlexService[] getFlexService() {
		return new IFlexService [] {xmlService.getFlexService()};
	}

	/**
	 * @return the service image to use for this service type
	 */
	public Image getServiceImage() {
		// Returns null if the registry was never created because no display was current.
		return IMAGE_REGISTRY == null ? null : IMAGE_REGISTRY.get(ICON_XML_SERVICE);
	}

	/**
	 * Add the given image to the image registry.
	 * 
	 * @param name
	 *            the image file name
	 */
	private static ImageDescriptor addImageToRegistry(String name) {

		try {
			ImageDescriptor icon = ImageDescriptor
					.createFromURL(createIconFileURL(name));
			// Keeps any earlier entry so a repeated call does not fail on a duplicate key.
			if (IMAGE_REGISTRY.get(name) != null) {
				return IMAGE_REGISTRY.getDescriptor(name);
			}
			IMAGE_REGISTRY.put(name, icon);

			return icon;
		} catch (MalformedURLException e) {
			StaticContentServicePlugin.log(e.getMessage(), e);
			return ImageDescriptor.getMissingImageDescriptor();
		}

	}

	/**
	 * Create an URL for an icon with the given name.
	 * 
	 * @param name
	 *            the image file name
	 * @throws MalformedURLException
	 *             if the icon base URL has not been initialized
	 */
	public static URL createIconFileURL(String name)
			throws MalformedURLException {
		// Signals that initializeIcons has not set the base yet.
		if (iconBaseURL == null) {
			throw new MalformedURLException();
		}

		return new URL(iconBaseURL, name);
	}

	/* private fields. */
	private WizardPage[] fPages;

	/**
	 * Initialize each of the images.
	 */
	private void initializeIcons() {

		if (IMAGE_REGISTRY == null) {
			// Without a current display, i.e. off the UI thread, no registry is built and no icon
			// is loaded.
			if (Display.getCurrent() == null) {
				return;
			}

			IMAGE_REGISTRY = new ImageRegistry();
		}
		String pathSuffix = "icons/";
		try {

			// Icons are looked up under icons/ in the plugin bundle's root.
			iconBaseURL = new URL(StaticContentServicePlugin.getDefault()
					.getBundle().getEntry("/"), pathSuffix);
		} catch (MalformedURLException e) {
			StaticContentServicePlugin.log(e.getMessage(), e);
			return;
		} finally {
			addImageToRegistry(ICON_XML_SERVICE);
		}
	}

	/**
	 * Return true to enable the Back button.
	 */
	public boolean backPressed() {
		return true;
	}

	/**
	 * Return true to enable the Finish button.
	 */
	public boolean canFinish() {
		// The wizard has a single page, so its completeness decides Finish.
		return fPages[0].isPageComplete();
	}

	/**
	 * Return true to enable the Cancel button.
	 */
	public boolean cancelPressed() {
		return true;
	}

	/**
	 * Updates the flex service and lets the wizard finish.
	 */
	public boolean finishPressed() {
		xmlService.updateFlexService();
		return true;
	}

	public boolean nextPressed() {

		// there is only one page
		return false;
	}

	public IFile getLinkedServiceFile(IFolder servicesFolder) {
		return xmlService.createLinkedFileInProject(servicesFolder);
	}
}
