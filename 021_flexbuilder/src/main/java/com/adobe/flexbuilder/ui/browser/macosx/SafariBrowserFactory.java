package com.adobe.flexbuilder.ui.browser.macosx;

import org.eclipse.ui.browser.BrowserFactory;
import org.eclipse.ui.browser.IWebBrowser;

/**
 * Browser factory for the Safari Web browser on Mac OSX.
 *
 */
public class SafariBrowserFactory
    extends BrowserFactory
{   
    /**
     * The major version that's required for <code>Safari</code> support.
     */
    public static final int REQUIRED_MAJOR_VERSION = 10;
    
    /**
     * The minor version that's required for <code>Safari</code> support.
     */
    public static final int REQUIRED_MINOR_VERSION = 4;    
    
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.browser.IBrowserFactory
	 */
	public boolean isAvailable( )
	{
		String osVersion = System.getProperty( "os.version" ); //$NON-NLS-1$
		if ( osVersion == null )
        {
		    return false;		    
        }
		    
		// The dot must be escaped because split takes a regular expression.
		String[] parts = osVersion.split( "\\." ); //$NON-NLS-1$
		// At least a major and a minor part are required, e.g. "10.4.11" gives three parts.
		if ( parts.length < 2 )
        {
		    return false;
        }
		
		try
		{
    		int major = Integer.parseInt( parts[ 0 ] );
    		// A major above 10 passes without looking at the minor part; exactly 10 needs minor 4
    		// or later, so "10.3" fails and "10.4" passes.
    		if ( major < REQUIRED_MAJOR_VERSION )
            {
    		    return false;
            }
    		else if ( major == REQUIRED_MAJOR_VERSION )
    		{
    		    int minor = Integer.parseInt( parts[ 1 ] );
    		    if ( minor < REQUIRED_MINOR_VERSION )
    		    {
    		        return false;
    		    }
    		}
		}
		catch ( NumberFormatException e )
		{
		    // Non-numeric parts, e.g. "10.x", mean the factory reports itself unavailable.
		    return false;
		}
		
		// The version check only narrows availability; the base factory still decides the rest.
		return super.isAvailable( );
	}
	
    /*
     * (non-Javadoc)
	 * @see org.eclipse.ui.browser.BrowserFactory
     */
    public IWebBrowser createBrowser( 
        final String id, 
        final String location,
        final String parameters)
    {
        return new SafariBrowser( id, location, parameters );
    }
}
