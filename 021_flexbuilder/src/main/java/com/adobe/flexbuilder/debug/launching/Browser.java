package com.adobe.flexbuilder.debug.launching;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Finds the browser chosen in the workbench preferences through reflection, so internal classes
 * are not linked at compile time.
 */
public class Browser implements IBrowser
{

	private static final Object[] EMPTY_OBJECT_LIST = new Object[0];
	private static final Class[] EMPTY_CLASS_LIST = new Class[0];

	public Browser()
	{
		super();
	}

	public File getBrowser()
	{
		try
		{
			Class BrowserManager = Class.forName( "org.eclipse.ui.internal.browser.BrowserManager" );

			// Get the BrowserManager singleton
			Method getInstance = BrowserManager.getMethod( "getInstance", EMPTY_CLASS_LIST );
			// A null receiver is used because getInstance is static.
			Object browserManager = getInstance.invoke( null, EMPTY_OBJECT_LIST );

			// Get the current web browser
			Method getCurrentWebBrowser = BrowserManager.getMethod( "getCurrentWebBrowser", EMPTY_CLASS_LIST );
			Object browserDescriptor = getCurrentWebBrowser.invoke( browserManager, EMPTY_OBJECT_LIST );

			if ( browserDescriptor != null )
			{
				Class IBrowserDescriptor = Class.forName( "org.eclipse.ui.internal.browser.IBrowserDescriptor" );
				// Get the web browser's location
				Method getLocation = IBrowserDescriptor.getMethod( "getLocation", EMPTY_CLASS_LIST );
				String location = (String)getLocation.invoke( browserDescriptor, EMPTY_OBJECT_LIST );

				// A null result means no preferred browser could be found or any reflective step
				// failed; callers then try other sources.
				if ( location != null )
				{
					File browser = new File( location );
					// A configured path that no longer exists on disk also gives null.
					if ( browser.exists() )
					{
						return browser;
					}
				}
			}
		}
		catch ( ClassNotFoundException e )
		{
			// either org.eclipse.ui.internal.browser.BrowserManager or
			// org.eclipse.ui.internal.browser.IBrowserDescriptor was not found
			// and a NULL will be returned.
		}
		catch ( SecurityException e )
		{
			// The given method does not have access (class could not be made
			// accessible) and a NULL will be returned.
		}
		catch ( NoSuchMethodException e )
		{
			// Given method name not found and a NULL will be returned.
		}
		catch ( IllegalArgumentException e )
		{
			// The given instance object is null when it wasn't expected to be
			// and a NULL will be returned.
		}
		catch ( IllegalAccessException e )
		{
			// The given underlying method is inaccessible and a NULL will be
			// returned.
		}
		catch ( InvocationTargetException e )
		{
			// The underlying method throws an exception and a NULL will be
			// returned.
		}
		return null;
	}
}
