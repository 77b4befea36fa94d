package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import com.adobe.flexbuilder.utils.osnative.OSNative;

import flash.tools.debugger.DefaultDebuggerCallbacks;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Implementation of flash.tools.debugger.DebuggerCallbacks that finds the browser through the "browsers" extension
 * point and, on Windows, the player through the registry.
 */
public class FlexDebuggerCallbacks extends DefaultDebuggerCallbacks
{

	/*
	 * Returns the first browser supplied by the "browsers" extension point, falling back to the default
	 * implementation if none is found.
	 * 
	 * @return the File for the expected/default HTTP/web browser for the system.
	 */
	public synchronized File getHttpExe()
	{
		File retval = null;
		
		// Browser extensions are tried in registry order, and the first one that returns a
		// non-null file wins.
		IBrowser[] browsers = loadBrowserExtensions();
		for ( int i = 0; i < browsers.length; i++ )
		{
			retval = browsers[i].getBrowser();
			if ( retval != null )
			{
				break;
			}
		}

		if ( retval == null )
		{
			retval = super.getHttpExe();
		}

		return retval;
	}

	/**
	 * Find the command to launch SWF files on the system. On Windows it is looked up in the registry.
	 */
	public synchronized File getPlayerExe()
	{
		// Only Windows takes the registry route; every other system, and any failed lookup, uses
		// the default implementation.
		if ( System.getProperty( "os.name" ).toLowerCase().startsWith( "windows" ) ) //$NON-NLS-1$ //$NON-NLS-2$
		{
			String hkeyClassesRoot = "HKEY_CLASSES_ROOT\\"; //$NON-NLS-1$
			// get default app for .swf, for example Flash.swf
			String dotSwfValue = queryWindowsRegistry( hkeyClassesRoot + ".swf", null ); //$NON-NLS-1$
			if ( dotSwfValue != null && dotSwfValue.length() > 0 )
			{
				// get default command for executable, for example "play"
				String defaultcmd = queryWindowsRegistry( hkeyClassesRoot + dotSwfValue + "\\shell", null );
				if ( defaultcmd == null || defaultcmd.length() == 0 )
				{
					// An empty or missing default verb falls back to open.
					defaultcmd = "open"; // default verb when the "shell" key has no default
				}

				// get the command line to launch the executable, e.g., Flash.swf play "C:\MyDir\file1.swf"
				String swfLaunchCmd = queryWindowsRegistry( hkeyClassesRoot + dotSwfValue + "\\shell\\" + defaultcmd
					+ "\\command", null );
				if ( swfLaunchCmd != null && swfLaunchCmd.length() > 0 )
				{
					// got the command line, try extracting executable name from it,
					// e.g., extract C:\windows\system32\macromed\flash\flash.ocx
					// from "C:\windows\system32\macromed\flash\flash.ocx" -play "C:\debug\test\JFlexCG.swf"
					swfLaunchCmd = extractExenameFromCommandString( swfLaunchCmd );
					if ( swfLaunchCmd != null && swfLaunchCmd.length() > 0 )
					{
						// got executable name, it is our retval
						return new File( swfLaunchCmd );
					}
				}
			}
		}

		// otherwise fall back to the default lookup
		return super.getPlayerExe();
	}

	private IBrowser[] loadBrowserExtensions()
	{
		final IExtensionRegistry extensionRegistry = Platform.getExtensionRegistry();

		// Assumes the browsers extension point is declared by this plugin; ep would otherwise be
		// null.
		final IExtensionPoint ep = extensionRegistry.getExtensionPoint( FlexDebugPlugin.getUniqueIdentifier(), "browsers" );
		final IConfigurationElement[] configurationElements = ep.getConfigurationElements();
		final List browsers = new ArrayList( configurationElements.length );
		for ( int i = 0; i < configurationElements.length; i++ )
		{
			final IConfigurationElement element = configurationElements[i];
			try
			{
				// Broken extensions are logged and skipped so one bad contribution does not stop
				// the others.
				IBrowser browser = (IBrowser)element.createExecutableExtension( "class" ); //$NON-NLS-1$
				browsers.add( browser );
			}
			catch ( CoreException e )
			{
				FlexDebugPlugin.log( e );
			}
			catch ( ClassCastException e )
			{
				// Skip extensions that don't implement the correct interfaces
				FlexDebugPlugin.log( e );
			}
		}
		return (IBrowser[])browsers.toArray( new IBrowser[browsers.size()] );
	}

	/**
	 * Query the Windows registry for a particular registry key and return its value as a String.
	 * 
	 * @param key
	 *            a key to query, e.g., HKEY_CLASSES_ROOT\.swf
	 * @param value
	 *            what value to query (null for the default key value)
	 * @return String value of registry key
	 */
	public String queryWindowsRegistry( String key, String value )
	{
		Object o = OSNative.queryWindowsRegistry( key, value );
		// A null registry result stays null; any other value is returned through toString.
		if ( o != null ) return o.toString();
		return null;
	}

}
