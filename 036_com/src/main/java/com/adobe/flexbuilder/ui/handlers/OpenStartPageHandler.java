/*
 * Opens the start-page editor on a local welcome HTML file bundled with the UI plugin. The execute
 * path builds a query string from first-launch state, edition, product type and version, records
 * the page's folder with PlayerTrustStore, and hands the query to StartPageEditorInput. It then
 * reuses an open start page or opens a new one, depending on how it was called, the
 * "doNotShowStartPage" preference and whether this workspace has been used before. It also
 * arranges the first-launch layout and marks the workspace as used.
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
import org.eclipse.ui.ISources;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Command handler for showing the start page, which is really showing an
 * editor.
 * 
 */
public class OpenStartPageHandler extends AbstractHandler
{
    /** editions we support in builder */
    private static final String EDITION_STANDARD = "stnd";
    /**
     * Edition codes sent in the query's edition parameter and passed to StartPage.setEdition.
     */
    private static final String EDITION_PREMIUM = "prem";
    private static final String EDITION_PHP_STANDARD = "php_stnd";
    private static final String EDITION_PHP_PREMIUM = "php_prem";

    /**
     * Editor ID used to open the start page and to find its icon in the editor extensions.
     */
    private static final String START_PAGE_EDITOR_ID = "com.adobe.flexbuilder.ui.StartPage";
    /**
     * Key under which the welcome folder is saved in PlayerTrustStore.
     */
    private static final String TRUST_ENTRY_KEY = "welcomepage";

    /**
     * $nl$ is replaced by the plugin's locale lookup, so a localized copy of the page is used when
     * one exists.
     */
    private static final String WELCOME_URL = "$nl$/welcome/index.html";

    /**
     * Values of the productType parameter; it is omitted when neither applies.
     */
    private static final String PRODUCT_CS5 = "CS55";
    private static final String PRODUCT_SALESFORCE = "SF";

    /**
     * Plugin preference that is false until a start page pass completes on a window with an active
     * page.
     */
    private static final String USED_WORKSPACE = "workspace.used";
    
    /**
     * ACTION_MENU reuses an open start page; any other value, such as ACTION_LAUNCH, skips that
     * search.
     */
    public static final int ACTION_MENU = 1;
    public static final int ACTION_LAUNCH = 2;
    
    /**
     * {@inheritDoc}
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Stays null unless the context gives an active window, in which case the command does
        // nothing.
        IWorkbenchWindow window = null;
        if (event.getApplicationContext() instanceof IEvaluationContext)
        {
            IEvaluationContext appContext = (IEvaluationContext)event.getApplicationContext();

            window = (IWorkbenchWindow)appContext.getVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME);
        }

        if (window == null)
            return null;

        // Command invocations always count as menu use.
        return execute(window, ACTION_MENU);
    }

    
    /**
     * Shortcut for callers that have a window but no ExecutionEvent.
     */
    public Object execute(IWorkbenchWindow window)
    {
		return execute(window, ACTION_MENU);
    }
    
    public Object execute(IWorkbenchWindow window, int source)
    {
        // If the welcome file is not in the plugin, nothing happens and null is returned.
        URL welcomeURL = UIPlugin.getDefault().find(new Path(WELCOME_URL));

        if (welcomeURL != null)
        {
            try
            {
                String firstLaunch;
                // Only the first call ever sees "true"; the flag is saved at once, so a failure
                // later in this method still uses up the first launch.
                if (ASNBridge.getDefault()
                        .getHasDisplayedStartPageAtLeastOneTime(
                                AbstractFlexLicenseServiceImpl.DISPLAYED_START_PAGE_ONE_TIME))
                {
                    firstLaunch = "false";
                }
                else
                {
                    firstLaunch = "true";

                    // make sure that we set it so that its not the first launch next time
                    ASNBridge.getDefault()
                            .setHasDisplayedStartPageAtLeastOneTime(
                                    AbstractFlexLicenseServiceImpl.DISPLAYED_START_PAGE_ONE_TIME, true);
                }

                // For example, a pro or trial licence gives "prem", and when isZend is also true
                // it becomes "php_prem".
                String edition = ASNBridge.getDefault().isFlexBuilderProOrTrial() ? EDITION_PREMIUM
                        : EDITION_STANDARD;

                if (ASNBridge.getDefault().isZend())
                {
                    edition = edition.equals(EDITION_PREMIUM) ? EDITION_PHP_PREMIUM : EDITION_PHP_STANDARD;
                }

                // The isSalesForceBundle check takes precedence over isCS5Suite when both hold.
                String product = FlexBuilderInstallation.isSalesForceBundle() ? PRODUCT_SALESFORCE
                        : (FlexBuilderInstallation.isCS5Suite() ? PRODUCT_CS5 : null);
                String productParam = product == null ? "" : "&productType=" + product;
                
                // A version of "4.5" becomes "45" after dots are removed.
                String version = FlexBuilderInstallation.getFlexBuilderUserVisibleApplicationVersion();
                // take out any "." present in the version string
                version = version.replace(".", "");

                // toFileURL gives a file URL on disk; the query might read
                // firstLaunch=true&edition=prem&productType=CS55&version=45.
                URL localWelcomeURL = new URL(StartPage.encodeURL(FileLocator.toFileURL(welcomeURL)) + "?"
                        + "firstLaunch" + "=" + firstLaunch + "&"
                        + "edition" + "=" + edition
                        + productParam + "&version=" + version);
                    
                logProductInfo(product,version,edition);
                
                // The file path of this URL, without its query, is then saved to the trust store
                // by updateTrustFile.
                StartPage.setEdition(edition);

                // update trust file
                updateTrustFile(localWelcomeURL.getFile());

                IWorkbenchPage page = window.getActivePage();

                // The query is stored statically before any editor opens, so the start page sees
                // the current parameters even when an existing one is only activated.
                StartPageEditorInput.setStartPageQueryURL(localWelcomeURL.getQuery());

                // With no active page nothing opens and USED_WORKSPACE is left unset.
                if (page != null)
                {
                    IEditorReference[] editors = page.getEditorReferences();
                    boolean foundStartPage = false;
                    
                    boolean showStartPage = !DerivedPlugin.getDefault().getPreferenceStore().getBoolean("doNotShowStartPage");

                	// Only menu calls look for an open start page, so from a launch foundStartPage
                	// stays false.
                	if (source == ACTION_MENU)
                	{
	                    for (int i = 0; i < editors.length; i++)
	                    {
	                        String factoryId = editors[i].getFactoryId();
	
	                        if (factoryId != null && factoryId.equals(StartPageEditorInput.ELEMENT_FACTORY_ID))
	                        {
	                            // Passing true restores the editor if it has not been created yet,
	                            // so the instanceof check sees the real part.
	                            IEditorPart editor = editors[i].getEditor(true);
	
	                            if (editor instanceof StartPage)
	                            {
	                            	// An existing page is reported as found even when not
	                            	// activated, which stops a second one opening.
	                            	if (showStartPage)
	                            	{
	                            		page.activate(editor);
	                            	}	
	                                foundStartPage = true;
	                                break;
	                            }
	                        }
	                    }
                	}
                	
                    // Read before USED_WORKSPACE is set below, so it is true only on the first
                    // pass for this workspace.
                    boolean newWorkspace = isNewWorkspace();
                    if (newWorkspace)
                    {
                        setupFirstLaunchLayout();
                    }
                    
                    // if we don't have a startpage OR this is a new workspace , open a startpage
                    if ((!foundStartPage && showStartPage) || newWorkspace || (source == ACTION_MENU && !foundStartPage))
                    {
                        // Opens when the page is shown by preference and not found, on a new
                        // workspace, or from the menu with none found. A launch with
                        // "doNotShowStartPage" set on a used workspace opens nothing.
                        page.openEditor(new StartPageEditorInput(localWelcomeURL, 20,
                                getStartPageIcon()), START_PAGE_EDITOR_ID);
                    }
                    // remember that we launched the start page
                    UIPlugin.getDefault().getPreferenceStore().setValue(USED_WORKSPACE, true);
                }
            }
            catch (PartInitException e)
            {
                // Errors are only printed; the first-launch flag, edition and trust entry may
                // already have been updated.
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
     * A malformed icon attribute throws MalformedURLException, an IOException, so execute's catch
     * skips opening the editor.
     */
    private URL getStartPageIcon() throws MalformedURLException
    {
        // look up the start page icon from the editor extension declarations
        IExtensionRegistry registry = Platform.getExtensionRegistry();

        // Searches all editor contributions for the start-page editor ID.
        IConfigurationElement[] elements = registry.getConfigurationElementsFor("org.eclipse.ui.editors");
        for (IConfigurationElement el : elements)
        {
            String id = el.getAttribute("id");
            if (START_PAGE_EDITOR_ID.equals(id))
            {
                String icon = el.getAttribute("icon");
                if (icon != null)
                {
                    return new URL(icon);
                }
            }
        }

        // Reached when no matching editor declares an icon; the bundled application icon is used
        // instead.
        GlobalLog.log("Can't find icon for start page", null);
        // return a default
        return SharedImages.getImageURL("icons", "fb_app_16.png");
    }

    /**
     * Empty; nothing is held to release.
     */
    public void dispose()
    {
    }

    /**
     * Empty; selection changes are ignored.
     */
    public void selectionChanged(IAction action, ISelection selection)
    {
    }

    private void updateTrustFile(String pathToFile)
    {
        // Removing three segments from "/x/y/welcome/index.html" leaves "/x", the folder trusted
        // for the page.
        IPath filePath = Path.fromOSString(pathToFile);
        // remove the unnecessary segments in the path
        filePath = filePath.removeLastSegments(3);

        try
        {
            PlayerTrustStore.getInstance().setWorkspaceTrustPath(TRUST_ENTRY_KEY, filePath.toOSString());
        }
        catch (IOException e)
        {
            // A trust-store failure is logged and the start page still opens.
            GlobalLog.log("Failed to update Flash Player trust file for path " + pathToFile, e);
        }
    }

    /**
     * Layout the workspace for the first launch.
     */
    private void setupFirstLaunchLayout()
    {

        // Acts on the workbench's active window, not the window passed to execute.
        IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        // Each view is looked up and hidden by ID in turn; the list of IDs sets the first-launch
        // layout.
        IViewReference viewRef = page.findViewReference("org.eclipse.ui.views.ProblemView");
        page.hideView(viewRef);

        viewRef = page.findViewReference("com.adobe.flexbuilder.dcrad.views.DataServicesView");
        page.hideView(viewRef);

        viewRef = page.findViewReference("com.adobe.flexbuilder.monitors.network.view.NetworkMonitorView");
        page.hideView(viewRef);

        viewRef = page.findViewReference("com.adobe.flexbuilder.as.editor.asdocviewer");
        page.hideView(viewRef);

        viewRef = page.findViewReference("com.adobe.flexbuilder.mxml.editor.inspector.view.PropertiesView");
        page.hideView(viewRef);

        viewRef = page.findViewReference("com.adobe.flexbuilder.mxml.editor.AppearanceView");
        page.hideView(viewRef);

        // Maximizing the shell is the last step of the first-launch layout.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().setMaximized(true);
    }

    private boolean isNewWorkspace()
    {
        // An unset preference reads as false, so a workspace counts as new until the flag is
        // saved.
        return !UIPlugin.getDefault().getPreferenceStore().getBoolean(USED_WORKSPACE);
    }

    private void logProductInfo(String product, String version, String edition)
    {
        // Logs product, version and edition with no exception; a null product shows as "null".
        UIPlugin.log("Product = " + product + " version = " + version + " edition = " + edition,null);
    }
}
