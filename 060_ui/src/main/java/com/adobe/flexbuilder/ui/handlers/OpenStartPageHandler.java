/*
 * Opens or refreshes the start page editor in a workbench window, pointing it at a bundled welcome
 * HTML page with query parameters built from licensing and installation state. The command entry
 * point takes the active window from the event's evaluation context and passes isFirstLaunch as
 * true, while the window-only overload passes false. The three-argument method resolves the
 * welcome file to a local file URL and appends firstLaunch, edition, an optional productType and
 * version. It then registers the page's directory in the player trust store and stores the query
 * on StartPageEditorInput. Finally it either retargets an existing start page editor or, on first
 * launch only, opens a new one.
 */
package com.adobe.flexbuilder.ui.handlers;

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
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class OpenStartPageHandler extends AbstractHandler
{
    private static final String EDITION_STANDARD = "stnd";
    private static final String EDITION_PREMIUM = "prem";
    private static final String EDITION_PHP_STANDARD = "php_stnd";
    private static final String EDITION_PHP_PREMIUM = "php_prem";
    
    private static final String START_PAGE_EDITOR_ID = "com.adobe.flexbuilder.ui.StartPage";
    private static final String TRUST_ENTRY_KEY = "welcomepage";

    
    private static final String WELCOME_URL = "$nl$/welcome/welcome.html"; //$NON-NLS-1$
    
    //Passed to welcome page
    private static final String PRODUCT_CS5 = "CS55";
    private static final String PRODUCT_SALESFORCE = "SF";
    
    /**
     * {@inheritDoc}
     */
    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        // Stays null when the application context is not an evaluation context, which ends the
        // command below.
        IWorkbenchWindow window = null;
        
        if (event.getApplicationContext() instanceof IEvaluationContext)
        {
            IEvaluationContext appContext = (IEvaluationContext)event.getApplicationContext();
            window = (IWorkbenchWindow)appContext.getVariable(ISources.ACTIVE_WORKBENCH_WINDOW_NAME);
        }
        
        // With no window there is nowhere to show the page, so the command returns null without
        // error.
        if (window == null)
        {
            return null;
        }
        
        return execute(window, true);
    }
    
    /**
     * Passes false, so this path only refreshes an already open start page editor and never opens
     * or activates one.
     */
    public Object execute(IWorkbenchWindow window)
    {
        return execute(window, false);
    }

    public Object execute(IWorkbenchWindow window, boolean isFirstLaunch)
    {
        // find yields null when the welcome file is not in the plug-in; then nothing is opened and
        // null is returned.
        URL welcomeURL = UIPlugin.getDefault().find(new Path(WELCOME_URL));
        if (welcomeURL != null)
        {
            try
            {
            	// Compute for ASN based on whether the start page has been displayed before
            	String firstLaunch;
            	// The stored flag is set on the first pass, so only the first call ever sends
            	// firstLaunch=true. This is separate from the isFirstLaunch argument, which only
            	// controls opening and activation.
            	if (ASNBridge.getDefault().getHasDisplayedStartPageAtLeastOneTime(AbstractFlexLicenseServiceImpl.DISPLAYED_START_PAGE_ONE_TIME))
            	{
            		firstLaunch = "false";
            	}
            	else
            	{
            		firstLaunch = "true";
            		ASNBridge.getDefault().setHasDisplayedStartPageAtLeastOneTime(AbstractFlexLicenseServiceImpl.DISPLAYED_START_PAGE_ONE_TIME, true);
            	}
                // Compute the query parameters passed to the welcome page.
                String edition = ASNBridge.getDefault().isFlexBuilderProOrTrial() ? EDITION_PREMIUM : EDITION_STANDARD;
                // A pro or trial license maps "prem" to "php_prem"; any other license maps "stnd"
                // to "php_stnd".
                if (ASNBridge.getDefault().isZend())
                {
                    edition = edition.equals(EDITION_PREMIUM) ? EDITION_PHP_PREMIUM : EDITION_PHP_STANDARD;
                }
                
                //only add the product parameter when a known product bundle is installed
                String product =   FlexBuilderInstallation.isSalesForceBundle() ?
                                   PRODUCT_SALESFORCE :
                                   FlexBuilderInstallation.isCS5Suite() ?
                                   PRODUCT_CS5 : null;
                
                // The first bundle check wins when both hold. For example, product "SF" gives
                // "&productType=SF", and a null product adds nothing.
                String productParam = product == null ? "" : "&productType=" + product;
                
                String version = FlexBuilderInstallation.getFlexBuilderUserVisibleApplicationVersion();
                // Dots are dropped from the version, so "4.5.1" is sent as "451".
                version = version.replace( ".", "" );
                                   
                // FileLocator.toFileURL gives a local file URL and may throw IOException. A result
                // looks like ".../welcome.html?firstLaunch=true&edition=stnd&version=45".
                URL localWelcomeURL = new URL(StartPage.encodeURL(FileLocator.toFileURL(welcomeURL)) + 
                		"?firstLaunch=" + firstLaunch + "&edition=" + edition + productParam + "&version=" + version);
                
                // Trust the welcome page directory in the Flash Player trust file
                updateTrustFile(localWelcomeURL.getFile());

                // A null page still leaves the trust entry and stored query updated, but no editor
                // is touched.
                IWorkbenchPage page = window.getActivePage();
                // Store the query part of the welcome URL.
                StartPageEditorInput.setStartPageQueryURL(localWelcomeURL.getQuery());
                if (page != null)
                {
                    boolean foundStartPage = false;
                    // If a StartPage editor is already open, point it at the up-to-date URL.
                    IEditorReference[] editors = page.getEditorReferences();
                    for (int i = 0; i < editors.length; i++)
                    {
                        String factoryId = editors[i].getFactoryId();
                        // Editors are matched by the factory id of their reference.
                        // getEditor(true) restores an editor that has not yet been instantiated.
                        if ((factoryId != null) && factoryId.equals(StartPageEditorInput.ELEMENT_FACTORY_ID))
                        {
                            IEditorPart editor = editors[i].getEditor(true);
                            if (editor instanceof StartPage)
                            {
                                ((StartPage)editor).openUrl(localWelcomeURL.toString());
                            }
                            if (isFirstLaunch)
                            {
                                // Activate if this is the first time it was opened, or else leave it alone
                                page.activate(editor);
                            }
                            // Only the first matching editor is updated; the break also stops a
                            // second editor from being opened below.
                            foundStartPage = true;
                            break;
                        }
                    }
                    
                    if (!foundStartPage && isFirstLaunch)
                    {
                        // getStartPageIcon can throw MalformedURLException, which is an
                        // IOException and so lands in the IOException handler below.
                        page.openEditor(new StartPageEditorInput(localWelcomeURL, 20, getStartPageIcon()),
                            START_PAGE_EDITOR_ID);
                    }
                }
            }
            catch (PartInitException e)
            {
                // Failures are only printed to standard error; callers always receive null.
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
     * Get the icon for showing the StartPage.
     * It reads the icon from the registered StartPage extension.
     * @return URL the image URL for the StartPage icon if found. Otherwise,
     * return the fb_app_16 icon.
     * @throws MalformedURLException
     */
    private URL getStartPageIcon() throws MalformedURLException
    {
        // Scans contributions to the org.eclipse.ui.editors extension point for the start page
        // editor id and returns its icon attribute as a URL.
        IExtensionRegistry registry = Platform.getExtensionRegistry();
        IConfigurationElement[] elements = registry.getConfigurationElementsFor("org.eclipse.ui.editors");
        for (IConfigurationElement el : elements)
        {
            String id = el.getAttribute("id");
            if (START_PAGE_EDITOR_ID.equals(id))
            {
                String icon = el.getAttribute("icon");
                if (icon != null)
                {
                    // The attribute is parsed as an absolute URL; a MalformedURLException
                    // propagates to execute.
                    return new URL(icon);
                }   
            }
        }
        // Shouldn't ever get here
        GlobalLog.log("Can't find icon for start page", null);
        // Falls back to the shared application icon after logging, when no contribution or icon
        // attribute is found.
        return SharedImages.getImageURL("icons", "fb_app_16.png");
    }

    public void dispose()
    {
    }

    public void selectionChanged(IAction action, ISelection selection)
    {
    }
    
    /**
     * URL.getFile returns the path plus the query string, so removing the last segment drops the
     * file name together with the query after it. The remaining directory is stored under the
     * welcome page key. A write failure is logged and never reaches the caller.
     */
    private void updateTrustFile(String pathToFile)
    {
        // The path is the directory where the start page resides.
        // Remove the file name from the full path name to get the directory.
        IPath filePath = Path.fromOSString(pathToFile).removeLastSegments(1); 
        try
        {
            // Update the trust file with the new path.
            PlayerTrustStore.getInstance().setWorkspaceTrustPath(TRUST_ENTRY_KEY, filePath.toOSString());
        } 
        catch (IOException e)
        {
            GlobalLog.log("Failed to update Flash Player trust file for path " + pathToFile, e); 
        }
    }
}
