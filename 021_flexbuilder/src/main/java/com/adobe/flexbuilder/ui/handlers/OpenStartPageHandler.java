/*
 * Builds the start-page URL from a bundled welcome page plus query parameters (first-launch flag,
 * edition, product, version), registers the page's folder with the Flash Player trust store, and
 * opens or activates the start page editor. The command entry point pulls the active window from
 * the evaluation context and hands off to execute(window, source), where the source constant
 * decides whether an already-open start page is searched for. A preference in UIPlugin's store
 * marks the workspace as used after the first run. A new workspace also gets a reduced view layout
 * and a maximized shell.
 */
package com.adobe.flexbuilder.ui.handlers;

import com.adobe.flexbuilder.editors.derived.DerivedPlugin;
import com.adobe.flexbuilder.editors.derived.ui.startpage.StartPageEditorInput;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.asn.AbstractFlexLicenseServiceImpl;
import com.adobe.flexbuilder.project.internal.PlayerTrustStore;
import com.adobe.flexbuilder.ui.SharedImages;
import com.adobe.flexbuilder.ui.StartPage;
import com.adobe.flexbuilder.ui.UIPlugin;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.expressions.IEvaluationContext;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Opens the start page.
 */
public class OpenStartPageHandler extends AbstractHandler
{
	/**
	 * Edition codes go out as the edition query parameter and to StartPage.setEdition. The PHP
	 * variants replace the plain ones when ASNBridge reports Zend, so a premium Zend install sends
	 * php_prem.
	 */
	private static final String EDITION_STANDARD = "stnd";
	private static final String EDITION_PREMIUM = "prem";
	private static final String EDITION_PHP_STANDARD = "php_stnd";
	private static final String EDITION_PHP_PREMIUM = "php_prem";
	
	private static final String START_PAGE_EDITOR_ID =
		"com.adobe.flexbuilder.ui.StartPage";
	private static final String TRUST_ENTRY_KEY = "welcomepage";
	
	/**
	 * The $nl$ segment lets the plugin's find pick a locale-specific copy of the welcome page.
	 */
	private static final String WELCOME_URL = "$nl$/welcome/index.html";
	private static final String PRODUCT_CS5 = "CS55";
	private static final String PRODUCT_SALESFORCE = "SF";
	/**
	 * The flag stays false until execute runs with an active page and sets it true, which is how
	 * isNewWorkspace detects a workspace never opened before.
	 */
	private static final String USED_WORKSPACE = "workspace.used";
	
	// Constants for specifying the action type
	public static final int ACTION_MENU = 1;
	/**
	 * With ACTION_MENU, execute looks for an open start page and opens a new one whenever none is
	 * found. ACTION_LAUNCH skips that search, so the page opens only when showing is enabled or
	 * the workspace is new.
	 */
	public static final int ACTION_LAUNCH = 2;
	
	/**
	 * Constructor.
	 */
	public OpenStartPageHandler()
	{
	}

	/**
	 * Called when the Start Page menu item is selected.
	 * @see org.eclipse.core.commands.IHandler#execute(org.eclipse.core.commands.ExecutionEvent)
	 */
	public Object execute(ExecutionEvent event) throws ExecutionException 
	{						
		IWorkbenchWindow window = null;
		
		// Only an IEvaluationContext carries the active window variable; otherwise window stays
		// null and the handler returns without doing anything.
		if (event.getApplicationContext() instanceof IEvaluationContext)
		{
			IEvaluationContext context = (IEvaluationContext)event.getApplicationContext();
			window = (IWorkbenchWindow)context.getVariable(
					"activeWorkbenchWindow");
		}
		
		if (window == null)
			return null;
		
		return execute(window, ACTION_MENU);
	}
	
	public Object execute(IWorkbenchWindow window)
	{
		return execute(window, ACTION_MENU);
	}
	
	public Object execute(IWorkbenchWindow window, int source)
	{
		// If the welcome page cannot be found in the plugin, nothing is opened and null is
		// returned.
		URL welcomeURL = UIPlugin.getDefault().find(new Path(WELCOME_URL));
		
		if (welcomeURL != null)
		{
			try 
			{
				URL localWelcomeURL;
				
				String firstLaunch;
				// The flag is set right after it is first read as unset, so firstLaunch=true is
				// sent only on that call.
				if (ASNBridge.getDefault().getHasDisplayedStartPageAtLeastOneTime(
						AbstractFlexLicenseServiceImpl.DISPLAYED_START_PAGE_ONE_TIME)) {
					firstLaunch = "false";
				} else {
					firstLaunch = "true";
					ASNBridge.getDefault().setHasDisplayedStartPageAtLeastOneTime(
							AbstractFlexLicenseServiceImpl.DISPLAYED_START_PAGE_ONE_TIME, true);
				}
				
				String edition = ASNBridge.getDefault().isFlexBuilderProOrTrial() ? EDITION_PREMIUM : EDITION_STANDARD;
				
				// Zend Studio gets a PHP edition
				if (ASNBridge.getDefault().isZend())
				{
					edition = (edition.equals(EDITION_PREMIUM) ? EDITION_PHP_PREMIUM : EDITION_PHP_STANDARD);
				}
				
				// The Salesforce check runs before the CS5 check, so it wins when both hold; when
				// neither holds, no productType parameter is added.
				String product = FlexBuilderInstallation.isSalesForceBundle() ? 
						PRODUCT_SALESFORCE : (FlexBuilderInstallation.isCS5Suite() ? PRODUCT_CS5 : null);
				String productParam = "";
				
				if (product != null) {
					productParam = "&productType=" + product;
				}
				
				String version = FlexBuilderInstallation.getFlexBuilderUserVisibleApplicationVersion();
				
				// Remove the periods from the product version
				version = version.replace(".", ""); //$NON-NLS-1$ $NON-NLS-2$
						
				// For example, edition prem, product SF and version "4.7" give a query of
				// ?firstLaunch=false&edition=prem&productType=SF&version=47 appended to the
				// encoded file URL.
				localWelcomeURL = new URL(
					StartPage.encodeURL(FileLocator.toFileURL(welcomeURL)) + 
					"?firstLaunch=" + firstLaunch + "&edition=" + edition + productParam +
					"&version=" + version);
				
				StartPage.setEdition(edition);
				
				// getFile returns the path without the query string, so the trust path is based on
				// the page file itself.
				updateTrustFile(localWelcomeURL.getFile());
				
				IWorkbenchPage page = window.getActivePage();
				// The query is stored statically before the editor opens so that the start page
				// input can read it.
				StartPageEditorInput.setStartPageQueryURL(localWelcomeURL.getQuery());
				
				if (page != null)
				{
					IEditorReference[] er = page.getEditorReferences();		        
					 	        
					boolean foundStartPage = false;
					
					// This preference lives in DerivedPlugin's store, not in UIPlugin's store
					// where USED_WORKSPACE is kept.
					boolean showStartPage = !DerivedPlugin.getDefault().getPreferenceStore()
						.getBoolean("doNotShowStartPage");
					
					if (source == ACTION_MENU)
					{
						// If the start page is already open, remember it and
						// activate the first instance unless in "don't show on startup" mode
						for (int i = 0; i < er.length; i++)
						{
							String factoryId = er[i].getFactoryId();
							
							if (factoryId != null && factoryId.equals(StartPageEditorInput.ELEMENT_FACTORY_ID))
							{
								// getEditor(true) restores a not-yet-materialized editor, so the
								// instanceof check sees the real part.
								IEditorPart part = er[i].getEditor(true);
								
								if (part instanceof StartPage)
								{
									if (showStartPage)
										page.activate(part);
									foundStartPage = true;
									break;
								}
							}
						}
					}
					
					// This is read before USED_WORKSPACE is set at the end of this block, so it is
					// true only on the first run in a workspace.
					boolean newWorkspace = isNewWorkspace();
					
					if (newWorkspace)
						setupFirstLaunchLayout();
						
					// If user is in "don't show on startup" mode,
					// only open the page from the menu, or if the current workspace
					// has never had FB run against it before.
					if (!foundStartPage && showStartPage || newWorkspace ||
						(source == ACTION_MENU && !foundStartPage))
					{
						// A new workspace forces the page open even when one was found, and a menu
						// request opens one whenever none was found.
						page.openEditor(new StartPageEditorInput(localWelcomeURL, 20, 
						        getStartPageIcon()),
								START_PAGE_EDITOR_ID);
					}
					
					UIPlugin.getDefault().getPreferenceStore().setValue(USED_WORKSPACE, true);
				}
			}
			catch (PartInitException e) 
			{
				// Either failure is printed and null is still returned, so the command itself
				// never fails.
				e.printStackTrace();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
    /**
     * Scans the editor extensions for the start page's definition and turns its icon attribute
     * into a URL. A value that is not an absolute URL makes new URL throw MalformedURLException.
     */
    private URL getStartPageIcon() throws MalformedURLException
    {
        // find def of StartPage editor
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = reg.getConfigurationElementsFor(
                "org.eclipse.ui.editors");
        for (IConfigurationElement el : elements)
        {
            String id = el.getAttribute("id");
            if (START_PAGE_EDITOR_ID.equals(id))
            {
                String iconDesc = el.getAttribute("icon");
                if (iconDesc != null)
                    return new URL(iconDesc);
            }
        }

        // if not found, fall back to the shared application icon
        GlobalLog.log("Can't find icon for start page", null);
        return SharedImages.getImageURL("icons", "fb_app_16.png");
    }

	public void dispose()
	{
	}

	public void selectionChanged(IAction arg0, ISelection arg1)
	{
	}
		
	private void updateTrustFile(String pathToFile)
	{
		// Trust the folder three levels above the page
		IPath filePath = Path.fromOSString(pathToFile).removeLastSegments(3);
		
		try 
		{
			PlayerTrustStore.getInstance().setWorkspaceTrustPath(TRUST_ENTRY_KEY, filePath.toOSString());
		} 
		catch (IOException e) 
		{
			GlobalLog.log("Failed to update Flash Player trust file for path " + pathToFile, e);
		}
	}
	
	private void setupFirstLaunchLayout()
	{
		// Uses the workbench's active window rather than the window passed to execute.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		IViewReference ref;
		
		ref = page.findViewReference("org.eclipse.ui.views.ProblemView");
		page.hideView(ref);
		ref = page.findViewReference("com.adobe.flexbuilder.dcrad.views.DataServicesView");
		page.hideView(ref);
		ref = page.findViewReference("com.adobe.flexbuilder.monitors.network.view.NetworkMonitorView");
		page.hideView(ref);
		ref = page.findViewReference("com.adobe.flexbuilder.as.editor.asdocviewer");
		page.hideView(ref);
		ref = page.findViewReference("com.adobe.flexbuilder.mxml.editor.inspector.view.PropertiesView");
		page.hideView(ref);
		ref = page.findViewReference("com.adobe.flexbuilder.mxml.editor.AppearanceView");
		page.hideView(ref);
		
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setMaximized(true);
	}
	
	private boolean isNewWorkspace()
	{
		// An unset boolean preference reads as false, so a workspace without the key counts as
		// new.
		return !UIPlugin.getDefault().getPreferenceStore().getBoolean(USED_WORKSPACE);
	}
}
