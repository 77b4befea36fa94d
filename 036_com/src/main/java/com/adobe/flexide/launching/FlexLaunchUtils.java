/*
 * Helpers around the Eclipse launch manager for Flex and AIR launches. findAllLaunchConfigurations
 * filters every stored configuration by project name and, optionally, by application. rawLaunch
 * builds a new configuration of the Flash or AIR type for a given URL, cleans its name with the
 * two name tables and isValidLaunchConfigurationName, and launches it. getSessionManager and
 * getFlexDebuggerCallbacks lazily create one shared debugger session manager and one callbacks
 * object, guarded by the class lock.
 */
package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.internal.EclipseVersion;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.air.ApolloLaunchConfigurationWorkingCopy;

import flash.tools.debugger.threadsafe.ThreadSafeBootstrap;
import flash.tools.debugger.threadsafe.ThreadSafeSessionManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;

public class FlexLaunchUtils
{
	public static ILaunchManager getLaunchManager()
	{
		return DebugPlugin.getDefault().getLaunchManager();
	}

	public static List<ILaunchConfiguration> findAllLaunchConfigurations( String projectName,
																		  IFile application )
	{
		// Stays this immutable empty list if the launch manager throws before any configuration is
		// read, so callers must not add to the result.
		List<ILaunchConfiguration> allConfigs = Collections.<ILaunchConfiguration> emptyList();

		try
		{
			ILaunchManager launchManager = getLaunchManager();
			ILaunchConfiguration[] configs = launchManager.getLaunchConfigurations();
			// If reading a later configuration throws, the configurations already matched are
			// still returned.
			allConfigs = new ArrayList<ILaunchConfiguration>( configs.length );

			for ( int i = 0; i < configs.length; i++ )
			{
				ILaunchConfiguration config = configs[ i ];
				FlexLaunchConfiguration flexLaunchConfig = new FlexLaunchConfiguration( config );
				// projectName must be non-null, and the match is exact and case-sensitive.
				if ( projectName.equals( flexLaunchConfig.getProjectName() ) )
				{
					// A null application selects every configuration of the project.
					if ( application == null ||
						 application.equals( flexLaunchConfig.getApplication() ) )
					{
						allConfigs.add( config );
					}
				}
			}
		}
		catch ( CoreException e )
		{
			GlobalLog.log( null, e );
		}

		return allConfigs;
	}

	public static List<ILaunchConfiguration> findAllLaunchConfigurations( IActionScriptProject project,
																		  IFile application )
	{
		// Matches on the name held in the project's settings.
		return findAllLaunchConfigurations( project.getProjectSettings().getProjectName(),
											application );
	}

	public static ILaunchConfigurationType getFlashLaunchConfigType()
	{
		return getLaunchManager()
			.getLaunchConfigurationType( "com.adobe.flexbuilder.debug.launchConfigurationType.flash" );
	}

	public static synchronized ThreadSafeSessionManager getSessionManager()
	{
		// Created on the first call only. The callbacks come from the other synchronized getter,
		// so the manager and any other caller share one FlexDebuggerCallbacks instance.
		if ( s_sessionManager == null )
		{
			s_sessionManager = ThreadSafeBootstrap.sessionManager();
			s_sessionManager.setDebuggerCallbacks( getFlexDebuggerCallbacks() );
		}
		return s_sessionManager;
	}

	public static synchronized FlexDebuggerCallbacks getFlexDebuggerCallbacks()
	{
		if ( s_flexDebuggerCallbacks == null )
		{
			s_flexDebuggerCallbacks = new FlexDebuggerCallbacks();
		}
		return s_flexDebuggerCallbacks;
	}

	public static ILaunch rawLaunch( IActionScriptProject project,
									 URL url,
									 LaunchMode launchMode,
									 LaunchType launchType,
									 boolean build,
									 IProgressMonitor monitor ) throws CoreException
	{
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		boolean usingAIR = false;

		// USE_PROJECT reads the project's settings, so project must be non-null in that case; WEB
		// and AIR do not read it here.
		switch ( launchType )
		{
			case WEB:
				usingAIR = false;
				break;

			case AIR:
				usingAIR = true;
				break;

			case USE_PROJECT:
				usingAIR = project.getProjectSettings().useAIRConfig();
				break;

			default:
				assert ( false );
				break;
		}

		String urlString = url.toString();
		if ( usingAIR )
		{
			// Only a trailing .swf is swapped, e.g. .../Main.swf becomes .../Main-app.xml. A URL
			// without that ending is used unchanged.
			urlString = urlString.replaceFirst( "\\.swf$", "-app.xml" );
		}

		ILaunchConfigurationType launchConfigType = launchManager.getLaunchConfigurationType( usingAIR
																							  ? "com.adobe.flexbuilder.debug.launchConfigurationType.apollo"
																							  : "com.adobe.flexbuilder.debug.launchConfigurationType.flash" );

		String launchName = null;
		if ( !EclipseVersion.isEclipse36orLater() )
		{
			launchName = launchManager.generateUniqueLaunchConfigurationNameFrom( urlString );
		}
		else
		{
			launchName = launchManager.generateUniqueLaunchConfigurationNameFrom( urlString );
			try
			{
				// Throws only when the name holds a character from DISALLOWED_CONFIG_NAME_CHARS,
				// and the cleanup below runs only in that case.
				isValidLaunchConfigurationName( launchName );
			}
			catch ( IllegalArgumentException e )
			{
				if ( Platform.OS_WIN32.equals( Platform.getOS() ) )
				{
					// we don't want any reserved win32 directory names to be used as configuration name
					for ( int i = 0; i < UNSUPPORTED_WIN32_CONFIG_NAMES.length; i++ )
					{
						// Exact, case-sensitive match on the whole name; a match is replaced by a
						// fixed name.
						if ( UNSUPPORTED_WIN32_CONFIG_NAMES[ i ].equals( launchName ) )
						{
							launchName = "launch_configuration"; //$NON-NLS-1$
						}
					}
				}

				// A single list of disallowed characters is used on all platforms.
				for ( int i = 0; i < DISALLOWED_CONFIG_NAME_CHARS.length; i++ )
				{
					// Each disallowed character becomes '_', e.g. a:b?c becomes a_b_c.
					launchName = launchName.replace( DISALLOWED_CONFIG_NAME_CHARS[ i ], '_' );
				}
			}
		}

		// A null container makes a local configuration rather than one stored in a workspace file.
		ILaunchConfigurationWorkingCopy launchConfig = launchConfigType.newInstance( null, launchName );

		IFlexLaunchConfigurationWorkingCopy flexLaunchConfig = usingAIR
															   ? new ApolloLaunchConfigurationWorkingCopy( launchConfig )
															   : new FlexLaunchConfigurationWorkingCopy( launchConfig );

		// Defaults come from the project only when it is non-null and launchable. The project, URL
		// mode and custom URL are set after this, on top of those defaults.
		flexLaunchConfig.populateDefaultLaunchConfiguration( project != null && project.isLaunchable()
		                                                     ? project
		                                                     : null );

		flexLaunchConfig.setProject( project );

		// Default URLs are turned off so that the URL stored next for this launch mode is the one
		// recorded.
		flexLaunchConfig.setUseDefaultURLs( false );
		flexLaunchConfig.setCustomURL( launchMode, urlString );

		// build is passed as the build-before-launch flag of the Eclipse launch.
		return launchConfig.launch( launchMode.getModeIdentifier(), monitor, build );
	}

	/**
	 * Windows reserved device names, in lower case. rawLaunch compares a generated name against
	 * them only after validation has thrown.
	 */
	static final String[] UNSUPPORTED_WIN32_CONFIG_NAMES = new String[]
		{
			"aux", //$NON-NLS-1$
			"clock$", //$NON-NLS-1$
			"com1", //$NON-NLS-1$
			"com2", //$NON-NLS-1$
			"com3", //$NON-NLS-1$
			"com4", //$NON-NLS-1$
			"com5", //$NON-NLS-1$
			"com6", //$NON-NLS-1$
			"com7", //$NON-NLS-1$
			"com8", //$NON-NLS-1$
			"com9", //$NON-NLS-1$
			"con", //$NON-NLS-1$
			"lpt1", //$NON-NLS-1$
			"lpt2", //$NON-NLS-1$
			"lpt3", //$NON-NLS-1$
			"lpt4", //$NON-NLS-1$
			"lpt5", //$NON-NLS-1$
			"lpt6", //$NON-NLS-1$
			"lpt7", //$NON-NLS-1$
			"lpt8", //$NON-NLS-1$
			"lpt9", //$NON-NLS-1$
			"nul", //$NON-NLS-1$
			"prn", //$NON-NLS-1$
		};

	/**
	 * Characters that make isValidLaunchConfigurationName throw and that rawLaunch replaces with
	 * '_'; the list includes the NUL character.
	 */
	final static char[] DISALLOWED_CONFIG_NAME_CHARS = new char[]
		{
			'@',
			'&',
			'\\',
			'/',
			':',
			'*',
			'?',
			'\"',
			'<',
			'>',
			'|',
			'\0',
		};

	/**
	 * Returns true, or throws IllegalArgumentException at the first disallowed character found; it
	 * never returns false. A null name throws NullPointerException.
	 */
	public static boolean isValidLaunchConfigurationName( String configname )
		throws IllegalArgumentException
	{
		if ( Platform.OS_WIN32.equals( Platform.getOS() ) )
		{
			for ( int i = 0; i < UNSUPPORTED_WIN32_CONFIG_NAMES.length; i++ )
			{
				configname.equals( UNSUPPORTED_WIN32_CONFIG_NAMES[ i ] );
			}
		}

		for ( int i = 0; i < DISALLOWED_CONFIG_NAME_CHARS.length; i++ )
		{
			if ( configname.indexOf( DISALLOWED_CONFIG_NAME_CHARS[ i ] ) > -1 )
			{
				throw new IllegalArgumentException( "invalid character in a configuration name" ); //$NON-NLS-1$
			}
		}
		return true;
	}

	public static final String ID_FLEX_DEBUG_MODEL = "com.adobe.flexbuilder.debug"; //$NON-NLS-1$

	/**
	 * Set once by the synchronized getters and never cleared, so read them only through those
	 * getters.
	 */
	private static ThreadSafeSessionManager s_sessionManager;
	private static FlexDebuggerCallbacks s_flexDebuggerCallbacks;

	/**
	 * WEB forces the Flash configuration type. AIR forces the AIR type and the -app.xml URL.
	 * USE_PROJECT follows the project's useAIRConfig setting.
	 */
	public enum LaunchType
	{
		WEB,
		AIR,
		USE_PROJECT
	}
}
