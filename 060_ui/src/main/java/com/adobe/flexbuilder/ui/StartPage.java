package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.editors.derived.ui.startpage.IStartPage;
import com.adobe.flexbuilder.editors.derived.ui.startpage.StartPageLocationListener;

import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.internal.browser.WebBrowserEditor;

/**
 * Editor that shows the start page in the workbench's embedded browser and exposes simple
 * navigation to start page listeners.
 */
public class StartPage extends WebBrowserEditor implements IStartPage
{
    public static final String EDITOR_ID =   "com.adobe.flexbuilder.ui.StartPage";

    public StartPage()
    {
    }

    @Override
    public void createPartControl(Composite parent)
    {
        super.createPartControl(parent);
        // The location listener needs the browser, which exists only after the superclass has
        // built the part control.
        webBrowser.getBrowser().addLocationListener(new StartPageLocationListener(this));
        
        // On Mac the browser is blanked while the parent is hidden and
        // the previous page is restored when it is shown again.
        if ("macosx".equals(Platform.getOS()))
        {
        	parent.getParent().addListener(SWT.Show, new Listener (){
                public void handleEvent (Event e) {
                	// If nothing was recorded when the view was hidden, the page falls back to the
                	// editor's initial URL instead of reloading an empty location.
                	if (previousUrl == null || previousUrl.equals(""))
                	{
                		previousUrl = initialURL;
                	}
                	openUrl(previousUrl);                	
                }
            });
        	
            parent.getParent().addListener (SWT.Hide, new Listener (){
	             public void handleEvent (Event e) {
	            	 // The current URL must be saved before blanking, because after the next line
	            	 // the browser reports the blank page instead.
	            	 previousUrl = webBrowser.getURL();
	            	 webBrowser.getBrowser().setUrl("about:blank");
	             }
	         });        	
        }
        
    }
    private String previousUrl;

    /**
     * The edition code the start page was last opened for (for example "prem" or "stnd").
     */
    private static String edition;

    public static void setEdition(String startPageEdition)
    {
        edition = startPageEdition;
    }

    public void openUrl(String url)
    {
        webBrowser.getBrowser().setUrl(url);
    }

    public void back()
    {
        webBrowser.getBrowser().back();
    }

    public void forward()
    {
        webBrowser.getBrowser().forward();
    }
    
    @SuppressWarnings("unused")
	@Override
    protected void setPartName(String partName)
    {
        // Keep the current editor name while the blank page is shown.
        String blank = "about:blank"; //$NON-NLS-1$

        // A blank page would otherwise replace the editor tab title with "about:blank".
        if (blank.equals(partName) == false)
            super.setPartName(partName);
    }
    
    /**
     * The URL's string form is returned unchanged; no escaping is applied.
     */
    public static String encodeURL(URL url) {
		return url.toString();
	}
}
