package com.adobe.flexbuilder.debug.launching;

import com.adobe.flexbuilder.debug.FlexDebugMessageException;
import com.adobe.flexbuilder.debug.FlexDebugPlugin;
import flash.tools.debugger.threadsafe.ThreadSafeBootstrap;
import com.adobe.flexbuilder.debug.model.FlexDebugTarget;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.util.PathOrUri;

import flash.swf.Tag;
import flash.swf.TagDecoder;
import flash.swf.TagHandler;
import flash.swf.tags.EnableDebugger;
import flash.swf.tags.FileAttributes;
import flash.tools.debugger.ApolloLaunchInfo;
import flash.tools.debugger.Player;
import flash.tools.debugger.SessionManager;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * Base functionality for launching a Flex Web application or an AIR instance.
 */
public abstract class AbstractFlexLaunchDelegate extends LaunchConfigurationDelegate {

	/**
	 * Cached answer of what projects need to be build.
	 */
	protected IProject[] fOrderedProjects;
    
    /* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(ILaunchConfiguration, String, ILaunch, IProgressMonitor)
	 */
	public void launch( final ILaunchConfiguration configuration, String mode, final ILaunch launch, final IProgressMonitor monitor ) throws CoreException
	{
		// An expired product ends the launch quietly: no progress, no prompt, and the launch is
		// left registered.
		if ( ASNBridge.getDefault().isFlexBuilderExpired() )
		{
			return;
		}

		// Make sure monitor is not null
		IProgressMonitor subMonitor = monitor;
		// Callers may pass a null monitor; every later step reports progress through subMonitor,
		// so it must never be null.
		if ( null == subMonitor )
		{
			subMonitor = new NullProgressMonitor();
		}

		subMonitor.subTask( Messages.getString( "FlexLaunchDelegate.LaunchingFlexAppSubtaskShownInProgressView" ) ); //$NON-NLS-1$
		subMonitor.beginTask(
			Messages.getString( "FlexLaunchDelegate.LaunchingFlexApp...SubtaskShownInProgressView" ), 100 ); //$NON-NLS-1$

		LaunchMode launchMode = LaunchMode.fromModeIdentifier( mode );
		// Run launches and failed launches are removed from the launch manager.
		boolean removeLaunch = launchMode.equals( LaunchMode.RUN );
		try
		{
			IFlexLaunchConfiguration flexLaunchConfiguration = new FlexLaunchConfiguration( configuration );
			String url = flexLaunchConfiguration.getLaunchURL( launchMode, false );

			boolean killExisting = false;
			try
			{
				// Both branches hand the full 100 ticks of the parent task to a single
				// sub-monitor, so only one of them may run per launch.
				ApolloLaunchInfo apolloInfo = getApolloLaunchInfo( configuration);

				if ( launchMode == LaunchMode.RUN )
				{
					FlexProcess.launch( url, apolloInfo, killExisting, new SubProgressMonitor( subMonitor, 100 ) );
				}
				else if ( launchMode == LaunchMode.DEBUG )
				{
					new FlexProcess( launch, url, apolloInfo, new SubProgressMonitor( subMonitor, 100 ) );
				}
				else
				{
					// Any mode other than run or debug throws a CoreException, which skips the
					// prompt below but still reaches the finally block.
					FlexDebugPlugin.throwCoreException(
						MessageFormat.format( Messages.getString( "FlexLaunchDelegate.0" ), //$NON-NLS-1$
							new Object[]
							{mode} ),
						null );
				}
			}
			catch ( FlexDebugMessageException exception )
			{
				// Launch failures the user should read are shown through the status handler rather
				// than thrown, and the launch is then dropped.
				IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( promptStatus );
				if ( null != prompter )
				{
					prompter.handleStatus(
						FlexLaunchStatus.LAUNCH_FAILED, exception.getLocalizedMessage() );
				}
				removeLaunch = true;
			}
		}
		finally
		{
			// Runs on every exit path, including exceptions, so failed or run-mode launches never
			// linger in the launch manager.
			if ( removeLaunch )
			{
				DebugPlugin.getDefault().getLaunchManager().removeLaunch( launch );
			}

			//make sure we're done
			subMonitor.done();
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.debug.core.model.LaunchConfigurationDelegate#finalLaunchCheck(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean finalLaunchCheck( ILaunchConfiguration configuration, String mode, IProgressMonitor monitor )
		throws CoreException
	{
		// Cancellation is checked before and after each step that may be slow, so a cancelled
		// launch stops at the next check.
		if ( monitor.isCanceled() )
		{
			return false;
		}

		boolean continueLaunch = super.finalLaunchCheck( configuration, mode, monitor );

		if ( monitor.isCanceled() )
		{
			return false;
		}

		// Only debug launches check that the SWF is debuggable
		if ( continueLaunch && mode.equals( ILaunchManager.DEBUG_MODE ) )
		{
			FlexLaunchConfiguration flexLaunchConfiguration = new FlexLaunchConfiguration( configuration );
			LaunchMode launchMode = LaunchMode.fromModeIdentifier( mode );

			if ( monitor.isCanceled() )
			{
				return false;
			}

			URL probableSwf = getProbableSwf( flexLaunchConfiguration, launchMode );

			// A null guess means no SWF could be located; the launch then goes ahead without the
			// debuggability check.
			if ( probableSwf != null )
			{
				continueLaunch = checkSwfIsDebuggable( probableSwf, monitor );

				if ( !continueLaunch )
				{
					return continueLaunch;
				}
			}
		}

		return continueLaunch;
	}

	/**
	 * @param swf
	 * @param monitor
	 * @return true if the user continued the launch
	 * @throws CoreException
	 */
	private boolean checkSwfIsDebuggable( URL swf, IProgressMonitor monitor ) throws CoreException
	{
		// Any read failure falls through to true, so a SWF that cannot be opened never blocks the
		// launch.
		boolean continueLaunch = true;
		try
		{

			BufferedInputStream urlInputStream = new BufferedInputStream( swf.openStream() );
			try
			{

			// Non-SWF content, such as an HTML wrapper page, is not parsed; mayBeSwf rewinds the
			// stream so parsing starts at byte 0.
			if ( mayBeSwf( urlInputStream ) )
			{
				if ( !isSwfDebuggable( swf, urlInputStream, monitor ) )
				{
					// A parse stopped by cancellation also looks non-debuggable, so cancellation
					// is checked before asking the user.
					if ( monitor.isCanceled() )
					{
						return false;
					}
					IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( promptStatus );
					if ( null != prompter )
					{
						// The handler is expected to answer with a Boolean; false means the user
						// chose not to continue.
						continueLaunch = ( (Boolean)prompter.handleStatus(
							FlexLaunchStatus.SWF_NOT_DEBUGGABLE, PathOrUri.getDisplayForm( swf ) ) ).booleanValue();
					}
				}
			}
			}
			finally
			{
				try
				{
					urlInputStream.close();
				}
				catch ( IOException e )
				{
					// nothing more to do with the stream
				}
			}
		}
		catch ( IOException e )
		{
			// whatever, just run the launch
		}
		return continueLaunch;
	}

	/**
	 * Peeks at the first three bytes and rewinds, so the caller can still read the stream from its
	 * start. A stream shorter than three bytes is not a SWF; other read or reset failures answer
	 * true so the launch still runs.
	 */
	public static boolean mayBeSwf( BufferedInputStream in )
	{
		DataInputStream data = new DataInputStream( in );
		byte b[] = new byte[3];
		// The mark limit equals the bytes read, so reset stays valid after exactly three bytes.
		data.mark( b.length );
		try
		{
			data.readFully( b );
		}
		catch ( EOFException eof )
		{
			return false;
		}
		catch ( IOException ioex )
		{
			// if reading fails, assume we should run it.
			return true;
		}
		try
		{
			data.reset();
		}
		catch ( IOException e )
		{
			// if resetting fails, assume we should run it.
			return true;
		}
		// data is now back in original position.
		// check the signature of a compressed (CWS) or uncompressed (FWS) SWF.
		if ( ( b[0] == 'C' && b[1] == 'W' && b[2] == 'S' )
			|| ( b[0] == 'F' && b[1] == 'W' && b[2] == 'S' ) )
			return true;
		return false;
	}
	
	/**
	 * Thrown from tag callbacks to stop TagDecoder.parse early, either once the answer is known or
	 * on cancellation.
	 */
	private static class AbortSwfParseException extends RuntimeException
	{
		private static final long serialVersionUID = 1370426084618318381L;

		AbortSwfParseException()
		{
		}
	}

	/**
	 * A tag handler to determine whether an SWF is debuggable.
	 * 
	 * It is debuggable if an "enableDebugger2" tag is encountered.
	 * 
	 * If the end of the tag list is reached without one, or a parsing error occurs,
	 * then the SWF is not debuggable.
	 */
	private static class DebugTagChecker extends TagHandler
	{

		/**
		 * Possible values for swfStatus.
		 */
		public static final int DEBUGGABLE = 1;

		public static final int NOT_DEBUGGABLE = 2;

		/**
		 * Any status other than DEBUGGABLE is treated as not debuggable by isSwfDebuggable.
		 */
		public static final int ERROR_PARSING_SWF = 3;

		/**
		 * The current status of SWF parsing.
		 */
		public int swfStatus = NOT_DEBUGGABLE;

		/**
		 * Monitor that informs if cancellation has been requested.
		 */
		private final IProgressMonitor fMonitor;

		public DebugTagChecker( IProgressMonitor monitor )
		{
			fMonitor = monitor;
		}

		public void fileAttributes( FileAttributes tag )
		{
			boolean actionScript3 = tag.actionScript3;
		}

		/**
		 * One enableDebugger2 tag settles the answer, so parsing stops here instead of reading the
		 * rest of the file.
		 */
		public void enableDebugger2( EnableDebugger tag )
		{
			swfStatus = DEBUGGABLE;
			throw new AbortSwfParseException();
		}

		public void error( String s )
		{
			swfStatus = ERROR_PARSING_SWF;
		}

		/**
		 * Called for each tag, which makes it the place where a cancel request can interrupt a
		 * long parse.
		 */
		public void any( Tag t )
		{
			if ( fMonitor.isCanceled() )
			{
				throw new AbortSwfParseException();
			}
		}
	}

	/**
	 * Determine if the SWF is debuggable.
	 * 
	 * @param url
	 *            The URL that the SWF was loaded from; passed through to debugger parsing code for error reporting.
	 * @param in
	 *            Input stream of the SWF file.
	 * @param monitor
	 *            Status monitor; we might be canceled in which case we can abort the SWF parsing.
	 * @return true if the SWF is debuggable.
	 * @throws IOException
	 */
	public static boolean isSwfDebuggable( URL url, InputStream in, IProgressMonitor monitor ) throws IOException
	{
		DebugTagChecker debugTagChecker = new DebugTagChecker( monitor );
		TagDecoder t = new TagDecoder( in, url );

		// The abort exception only ends the parse; the status set before it was thrown still
		// holds.
		try
		{
			t.parse( debugTagChecker );
		}
		catch ( AbortSwfParseException e )
		{
			// do nothing
		}

		// default expected return state is to be not debuggable
		if ( debugTagChecker.swfStatus == DebugTagChecker.DEBUGGABLE )
		{
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.model.LaunchConfigurationDelegate#getProjectsForProblemSearch(org.eclipse.debug.core.ILaunchConfiguration,
	 *      java.lang.String)
	 */
	protected IProject[] getProjectsForProblemSearch( ILaunchConfiguration configuration, String mode )
		throws CoreException
	{
		// fOrderedProjects is filled in by preLaunchCheck, which must run before the build and
		// problem-search hooks.
		assert this.fOrderedProjects != null;
		return this.fOrderedProjects;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#getLaunch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String)
	 */
	public ILaunch getLaunch( ILaunchConfiguration configuration, String mode ) throws CoreException
	{
		return new FlexLaunch( configuration, mode, null );
	}

	/*
	 * @see org.eclipse.debug.core.model.LaunchConfigurationDelegate#preLaunchCheck(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean preLaunchCheck( ILaunchConfiguration configuration, String mode, IProgressMonitor monitor )
		throws CoreException
	{
		FlexLaunchConfiguration flexLaunchConfig = new FlexLaunchConfiguration( configuration );

		IActionScriptProject actionScriptProject = flexLaunchConfig.getProject();

		// The build order is stored before anything can return false, so the later hooks always
		// find a value.
		if ( actionScriptProject != null )
		{
			// Compute build order before we generate the launch
			fOrderedProjects = computeReferencedBuildOrder( new IProject[] {actionScriptProject.getProject()} );
		}
		else
		{
			// no project to build
			fOrderedProjects = new IProject[] {};
		}

		if ( !super.preLaunchCheck( configuration, mode, monitor ) )
		{
			return false;
		}

		if ( monitor.isCanceled() )
		{
			return false;
		}

		String projectName = flexLaunchConfig.getProjectName();
		// An empty project name skips these checks; a missing application is only reported when a
		// project name is set.
		if ( projectName.length() > 0 )
		{

			String errorMessage = null;
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject( projectName );
			// A closed project is reported as closed, not as missing, even though getProject
			// cannot resolve it either.
			if ( project != null && project.exists() && !project.isOpen() )
			{
				errorMessage = MessageFormat.format(
					Messages.getString( "FlexLaunchDelegate.projectNotOpenDuringLaunch" ), new Object[]
					{projectName} );
			}
			else if ( actionScriptProject == null )
			{
				errorMessage = MessageFormat.format(
					Messages.getString( "FlexLaunchDelegate.cantFindProjectDuringLaunch" ), new Object[]
					{projectName} );
			}
			else
			{
				IFile application = flexLaunchConfig.getApplication();
				if ( application == null || !application.exists() )
				{
					errorMessage = MessageFormat.format(
						Messages.getString( "AbstractFlexLaunchDelegate.cantFindApplicationDuringLaunch" ),
						new Object[]
						{flexLaunchConfig.getApplicationName()} );
				}
			}

			if ( errorMessage != null )
			{
				IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( promptStatus );
				if ( null != prompter )
				{
					prompter.handleStatus(
						FlexLaunchStatus.LAUNCH_FAILED, errorMessage );
				}
				return false;
			}
		}

		if ( monitor.isCanceled() )
		{
			return false;
		}

		LaunchMode launchMode = LaunchMode.fromModeIdentifier( mode );
		String launchURL = flexLaunchConfig.getLaunchURL( launchMode, false );

		// The player-type check runs before the single-instance prompt, so the user is never asked
		// to end a session for a launch that would fail anyway.
		if ( !checkPlayerIsAS3Debugger( launchURL, launchMode, monitor ) )
		{
			return false;
		}

		if ( !checkSingleInstancePlayer( launchURL, launchMode, monitor ) )
		{
			return false;
		}

		return true;
	}

	/* 
	 * (non-Javadoc)
	 * @see org.eclipse.debug.core.model.LaunchConfigurationDelegate#getBuildOrder(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String)
	 */
	protected IProject[] getBuildOrder( ILaunchConfiguration configuration, String mode ) throws CoreException
	{
		assert this.fOrderedProjects != null;
		return this.fOrderedProjects;
	}

	@Override
	public boolean buildForLaunch( ILaunchConfiguration configuration, String mode, IProgressMonitor monitor )
		throws CoreException
	{
		FlexLaunchConfiguration flexLaunchConfiguration = new FlexLaunchConfiguration( configuration );
		final IActionScriptProject actionScriptProject = flexLaunchConfiguration.getProject();

		// Without a project there is no application to register, so only the build below runs.
		if ( actionScriptProject == null )
		{
			return super.buildForLaunch( configuration, mode, monitor );
		}
		List appList = Arrays.asList( actionScriptProject.getApplicationFiles() );
		final IFile app = flexLaunchConfiguration.getApplication();

		// register the application with the project in a system job and wait for it
		if ( app != null && !appList.contains( app ) )
		{
			// The project settings are changed inside a job, and join makes the build below wait
			// until the application is registered.
			Job job = new Job( "Add applications to project during launch" )
			{

				@Override
				protected IStatus run( IProgressMonitor monitor )
				{
					// The list is read again inside the job so that changes made after the
					// contains check are kept.
					List newAppList = new ArrayList( Arrays.asList( actionScriptProject.getApplicationFiles() ) );
					newAppList.add( app );
					
					IMutableActionScriptProjectSettings settings = actionScriptProject.getProjectSettingsClone();
					IPath[] paths = new IPath[newAppList.size()];
					for ( int i = 0; i < newAppList.size(); i++ )
					{
						paths[i] = ((IFile)newAppList.get( i )).getProjectRelativePath();
					}
					settings.setApplicationPaths( paths );
					
					try
					{
						actionScriptProject.setProjectDescription( settings, null );
					}
					catch ( CoreException e )
					{
						return e.getStatus();
					}
					return Status.OK_STATUS;
				}

			};
			job.setSystem( true );
			job.schedule();
			try
			{
				job.join();
			}
			catch ( InterruptedException e )
			{
				// An interrupted wait is raised as a CoreException, which stops the launch.
				throw new CoreException( FlexDebugPlugin.createStatusError( e.getLocalizedMessage(), e ) );
			}
		}

		return super.buildForLaunch( configuration, mode, monitor );
	}

	/**
	 * Get the SWF file which is probably used to represent this launch mode and configuration. The URL returned may
	 * point to the generated SWF file, it's just a best guess.
	 */
	protected abstract URL getProbableSwf( IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode );

	/**
	 * Checks to see if we're debugging a single player that's already debugging another SWF
	 */
	public boolean checkSingleInstancePlayer( String launchURL, LaunchMode launchMode, IProgressMonitor monitor )
		throws CoreException
	{
		SessionManager sessionManager = ThreadSafeBootstrap.sessionManager();
		Player player = sessionManager.playerForUri( launchURL );
		// Only debug launches on a single-instance player can conflict with sessions that are
		// already being debugged.
		if ( launchMode.equals( LaunchMode.DEBUG ) && PlayerLaunchListener.isSingleInstancePlayer( player ) )
		{
			PlayerLaunchListener playerLaunchListener = FlexDebugPlugin.getDefault().getPlayerLaunchListener();
			FlexDebugTarget[] singleInstancPlayerDebugTargets = playerLaunchListener.getSingleInstancePlayerDebugTargets();
			if ( singleInstancPlayerDebugTargets.length > 0 )
			{
				IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler( promptStatus );
				// With no status handler the launch goes ahead without asking; a false answer
				// cancels it.
				if ( null != prompter )
				{
					Boolean ok = (Boolean)prompter.handleStatus(
						FlexLaunchStatus.LAUNCHING_WILL_TERMINATE_EXISTING_LAUNCH, null );
					if ( !ok.booleanValue() )
					{
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Checks to see if we're actually using an AS3 debugger player.
	 */
	public abstract boolean checkPlayerIsAS3Debugger( String launchURL, LaunchMode launchMode, IProgressMonitor monitor )
		throws CoreException;

	/**
	 * @return launch info for AIR
	 */
	protected abstract ApolloLaunchInfo getApolloLaunchInfo( ILaunchConfiguration configuration);
}
