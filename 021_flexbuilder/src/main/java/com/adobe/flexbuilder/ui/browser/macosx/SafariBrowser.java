package com.adobe.flexbuilder.ui.browser.macosx;

import java.io.IOException;
import java.net.URL;

import org.eclipse.ui.PartInitException;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * Implements the IWebBrowser interface for the Safari web browser on Mac OS X.
 * 
 *
 */
public class SafariBrowser
    implements IWebBrowser
{
    /*
     * The identifier associated with the browser.
     */
    private final String m_id;
    
    /**
     * Creates a new instance of the <code>SafariBrowser</code> class.
     * 
     * @param id the browser identifier.
     * @param location the browser location (unused)
     * @param parameters the browser parameters (unused).
     */
    public SafariBrowser( final String id, final String location, final String parameters )
    {
        // The location and parameters are not kept; only the id is stored.
        m_id = id;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.browser.IWebBrowser
     */
    public boolean close( )
    {
        // Safari runs as a separate process started by the open command, so it cannot be closed
        // from here.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.browser.IWebBrowser
     */
    public String getId( )
    {
        return m_id;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.browser.IWebBrowser
     */
    public void openURL( final URL url ) 
        throws PartInitException
    {
        try
        {
            // The open command with -a names the application, so the URL opens in Safari rather
            // than the default browser.
            Runtime.getRuntime().exec( 
                new String[] { "/usr/bin/open", "-a", "Safari", url.toExternalForm() } );
        }
        catch ( IOException e )
        {
            // The IOException cause is dropped; callers see only the localized message.
            throw new PartInitException( Messages.getString( "SafariBrowser.0" ) ); //$NON-NLS-1$
        }
    }
}
