package com.adobe.flexbuilder.debug.ui.launching;

import com.adobe.flexbuilder.debug.launching.IBrowser;
import com.adobe.flexbuilder.utils.osnative.NativeControl;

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
     * @see com.adobe.flexbuilder.debug.launching.IBrowser#getBrowser()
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
}
