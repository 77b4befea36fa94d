package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexide.launching.IBrowser;

import java.io.File;

import org.eclipse.ui.internal.browser.BrowserManager;
import org.eclipse.ui.internal.browser.IBrowserDescriptor;

/**
 * Finds an executable to open web pages, or returns null when none is found.
 */
public class Browser implements IBrowser
{
    public Browser()
    {
    }
    
    /**
     * @see com.adobe.flexide.launching.IBrowser#getBrowser()
     */
    public File getBrowser()
    {
        // The browser chosen in the workbench wins, but only if its location is an existing file.
        // Otherwise the system application for .html files is used, without any existence check.
        IBrowserDescriptor browserDescriptor = BrowserManager.getInstance().getCurrentWebBrowser();
        
        // try and use the associated browser
        if (browserDescriptor != null)
        {
            String browserLocation = browserDescriptor.getLocation();
            
            if (browserLocation != null)
            {
                File browserFile = new File(browserLocation);
                
                if (browserFile.exists())
                    return browserFile;
            }
        }
        
        // try and use the associated application
        String openApplication = NativeControl.getApplicationPathForExtension("html"); //$NON-NLS-1$
        
        if (openApplication != null)
            return new File(openApplication);
        
        return null;
    }

    /**
     * The parameters of the browser chosen in the workbench, the launch URL in place of its URL
     * variable (after them when they have none); the URL alone without a chosen browser.
     */
    public String getParameters(String launchUrl)
    {
        IBrowserDescriptor browserDescriptor = BrowserManager.getInstance().getCurrentWebBrowser();
        String parameters = (browserDescriptor == null) ? null : browserDescriptor.getParameters();
        if (parameters == null || parameters.trim().length() == 0)
            return launchUrl;
        if (parameters.contains(IBrowserDescriptor.URL_PARAMETER))
            return parameters.replace(IBrowserDescriptor.URL_PARAMETER, launchUrl);
        return parameters + " " + launchUrl; //$NON-NLS-1$
    }
}
