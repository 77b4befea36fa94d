/*
 * Runs a two-page service wizard over one shared WebService model: a first page chosen from the
 * project settings, then an operations page. init must run before any button callback, because it
 * stores the settings in the model and builds both pages around that same model. Pressing Next or
 * Finish on the first page builds the flex service, lists duplicate operations in a dialog and
 * sends SOAP port errors to the operations page. Finishing on the operations page creates the
 * selected operations and entities. A static image registry holds the wizard icon.
 */
package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IServiceWizard;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

public class WEBServiceWizard implements IServiceWizard
{
	/**
	 * Both pages receive this same instance in init, so the service that nextPressed builds is the
	 * one finishPressed and getFlexService read.
	 */
	private WebService fWebService = new WebService();
	/**
	 * Null until init runs, which fills it with exactly two pages: the first page at index 0 and
	 * the operations page at index 1.
	 */
	public WizardPage[] fPages;
	
	// images
	protected static ImageRegistry IMAGE_REGISTRY;
	public static final String ICON_WEB_SERVICE = "P_WSDLService_60x60_N.png";
	/**
	 * Set only by the constructor, and only when a registry exists; while it stays null,
	 * createIconFileURL throws and the icon is not registered.
	 */
	private static URL iconBaseURL = null;

	public HashMap <ProjectConfigParams, String> projectSettings; 
	private WEBServicePage fServicePage;
	private WEBServiceOperationsPage fServiceOperationsPage;
	
	public WEBServiceWizard()
	{
		// init image registry
		if ( IMAGE_REGISTRY == null && Display.getCurrent() != null )
		{
			IMAGE_REGISTRY = new ImageRegistry();
		}
		if (IMAGE_REGISTRY != null )
		{
			String iconPath = "icons/"; //$NON-NLS-1$
			try
			{
				iconBaseURL = new URL(
					WEBServicePlugin.getDefault().getBundle().getEntry("/"), iconPath); //$NON-NLS-1$
			}
			catch(MalformedURLException e)
			{
				WEBServicePlugin.log(e.getMessage(), e);
			}
			finally
			{
				// Runs even when the base URL failed, so addImageToRegistry gets the chance to log
				// the failure and fall back to the missing-image descriptor.
				addImageToRegistry(ICON_WEB_SERVICE);
			}
		}
	}
	
	public boolean backPressed()
	{
		//--- see
		// com.adobe.flexbuilder.DCDService.ui.wizard.ServiceWizard.backButtonPressed()
		//--- when back is possible we return true, if back is not possible we re-implement this method
		return true;
	}

	/**
	 * The two page types are checked with different methods: isCurrentPage for the first page and
	 * isCurrentWizardPage for the operations page.
	 */
	public boolean canFinish()
	{
		//---specifies how finish is enabled in each page
		if( (fServicePage.isCurrentPage() && fServicePage.isPageComplete()) || (fServiceOperationsPage.isCurrentWizardPage() && fServiceOperationsPage.isPageComplete()))
		{
			return true;
		}
		else
		{
			return false;		
		}
	}

	public boolean cancelPressed()
	{
		return true;
	}

	public boolean finishPressed()
	{
		//---- called when finish is pressed on either page
		if(fServicePage.isCurrentPage()) 
		{
			// A null service falls through to the final return false, which keeps the wizard open.
			IFlexService service = fWebService.createFlexService();
			if(service!=null)
			{
				if( fWebService.hadDuplicateOperations())
				{
					StringBuffer dupOps = new StringBuffer();
					for( IFlexServiceOperation op : fWebService.getDuplicateOperations())
					{
						dupOps.append( DCRADServiceUtility.getOperationExpression(op) + "\n"); //$NON-NLS-1$
					}
					MessageDialog.openInformation( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
							PlaceStringResources.getString( "ServiceWizard.duplicateOperationTitle" ),
						PlaceStringResources.getString( "ServiceWizard.duplicateOperationMessage") + "\n"+ dupOps.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// On port errors, finishing is refused: the operations page is shown, marked
				// incomplete, and the user must pick operations there.
				if(fWebService.portErrors())
				{
					fServiceOperationsPage.setOperations(fWebService.getOperationSignatures());
					fServiceOperationsPage.setPageComplete(false);
					fServicePage.getWizard().getContainer().showPage(fServiceOperationsPage);
					return false;
				}
				return true;
			}
		}
		else
		{
			if( fServiceOperationsPage.isCurrentWizardPage() )
			{
				// Finish succeeds here only if the model reports that creating the selected
				// operations and entities worked.
				if (fWebService.createOperationsAndEntities(fServiceOperationsPage.getSelectedOperations()))
				{
					return true;
				}
			}
		}
		return false;
	}

	//---overriden api's Added additionally
	public WizardPage[] getConfigurationPages()
	{
		return fPages;
	}

	public IFlexService[] getFlexService()
	{
		return new IFlexService[] { fWebService.getFlexService() };
	}

	public String getServerType()
	{
		return PlaceStringResources.getString("dataServices.page1.ICON_WEB_SERVICE");
	}

	public Image getServiceImage()
	{
		// Null when no registry was created; a registered icon whose URL failed gives null as
		// well.
		return IMAGE_REGISTRY == null ? null : IMAGE_REGISTRY.get(ICON_WEB_SERVICE);
	}

	public void init(HashMap <ProjectConfigParams, String> projectSettings)
	{	
		//---------called when user chooses web service option------//
		this.projectSettings = projectSettings; 
		fWebService.setProjectSettings(projectSettings);
		fPages = new WizardPage[2];
		String serverRootUrl = projectSettings.get(ProjectConfigParams.SERVER_ROOT_URL);
		String serverContextRoot = projectSettings.get(ProjectConfigParams.SERVER_CONTEXT_ROOT);
		// StringUtils.isEmpty treats null and "" alike. Example: a root URL of "" and a null
		// context root, outside isCalledFromFB, give the extension page; a non-empty value for
		// either gives the default page.
		if(StringUtils.isEmpty(serverRootUrl) && StringUtils.isEmpty(serverContextRoot) && !ServiceWizard.isCalledFromFB())
		{
			fServicePage = new WEBServiceExtensionPage(this,fWebService);
		} 
		else 
		{
			fServicePage = new WEBServiceDefaultPage(this,fWebService);
		} 
		fServiceOperationsPage = new WEBServiceOperationsPage(this,fWebService);
		fPages[0] = fServicePage;
		fPages[1] = fServiceOperationsPage;
	}

	public boolean nextPressed() 
	{
		if(fServicePage.isCurrentPage())
		{
			// An unchanged URL skips the rebuild. urlChanged is reset only after a successful
			// build, so a null service returns false with the flag still set, and the next press
			// tries again.
			if (!fServicePage.urlChanged)
				return true;

			IFlexService service = fWebService.createFlexService();
			if(service!=null)
			{
				// flag SOAP port errors on the operations page
				if(fWebService.portErrors())
				{
					String errorMsg = PlaceStringResources.getString("WSDLIntrospection.soapErrorMessage");
					fServiceOperationsPage.setMessage(errorMsg,IMessageProvider.ERROR);
					fServiceOperationsPage.setPageComplete(false);
				} 
				else 
				{
					fServiceOperationsPage.setPageComplete(true);
				} 
				// Operations are refreshed whether or not there were port errors, so the page
				// always lists the latest build.
				fServiceOperationsPage.setOperations(fWebService.getOperationSignatures());
				if(fWebService.hadDuplicateOperations())
				{
					StringBuffer dupOps = new StringBuffer();
					for( IFlexServiceOperation op : fWebService.getDuplicateOperations())
					{
						dupOps.append( DCRADServiceUtility.getOperationExpression(op) + "\n"); //$NON-NLS-1$
					}
					MessageDialog.openInformation( PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
							PlaceStringResources.getString( "ServiceWizard.duplicateOperationTitle" ),
						PlaceStringResources.getString( "ServiceWizard.duplicateOperationMessage") + "\n"+ dupOps.toString()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			else 
			{
				return false;
			}
			fServicePage.urlChanged = false;
			return true;
		}
		return true;
	} 
	
	/**
	 * Creates an ImageDescriptor for the icon and adds it to the ImageRegistry.
	 * 
	 * @param icon file name of the icon, also used as registry key
	 * @return the ImageDescriptor created
	 */
	protected static ImageDescriptor addImageToRegistry(String icon)
	{
		try
		{
			ImageDescriptor desc = ImageDescriptor.createFromURL(createIconFileURL(icon));
			// Any earlier entry under the same key is kept, because ImageRegistry rejects
			// a put for a key that already exists, and each new wizard registers the icon again.
			if (IMAGE_REGISTRY.getDescriptor(icon) != null)
				return IMAGE_REGISTRY.getDescriptor(icon);
			IMAGE_REGISTRY.put(icon, desc);
			return desc;
		}
		catch(MalformedURLException e)
		{
			WEBServicePlugin.log(e.getMessage(), e);
		}
		return ImageDescriptor.getMissingImageDescriptor();
	}
	
	/**
	 * 
	 * @param name of icon
	 * @return URL for icon
	 * @throws MalformedURLException
	 */
	public static URL createIconFileURL(String name) throws MalformedURLException
	{
		// A null base means the constructor never built the icons URL, so callers get the same
		// exception type as for a bad URL.
		if (iconBaseURL == null)
			throw new MalformedURLException();
		return new URL(iconBaseURL, name);
	}

	
	public IFile getLinkedServiceFile(IFolder parent)
	{
		// No linked service file is given for web services; the method always returns null.
		return null;
	}

	public String getServerDescription() 
	{
		return PlaceStringResources.getString("WebService.ServiceWizardDescription");
	}
}
