package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.PathOrUri;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.air.ApolloLaunchConfiguration;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;

import flash.swf.Tag;
import flash.swf.TagDecoder;
import flash.swf.TagHandler;
import flash.swf.tags.EnableDebugger;
import flash.swf.tags.FileAttributes;
import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.VersionException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

/**
 * This LaunchConfigurationDelegate subclass is responsible for coordinating the
 * launching and debugging of the SWF from the ActionScript project, with the
 * FlashPlayer.
 */
public abstract class AbstractFlexLaunchDelegate extends LaunchConfigurationDelegate {

    /** The system process, if we launch one. */
    private Process fSystemProcess;

    /**
     * Status passed to the IStatusHandler when prompting.
     */
    public static final IStatus PROMPT_STATUS = promptStatus;

    protected abstract IFlexLaunchConfiguration getFlexLaunchConfiguration(
        ILaunchConfiguration launchConfig);

    public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
        // Skip the launch when the product action indicator is above 1.
        if (ASNBridge.getDefault().getProductActionIndicator() > 1)
        {
            return;
        }

        if (monitor == null)
        {
            monitor = new NullProgressMonitor();
        }

        monitor
            .beginTask(
                Messages.getString("FlexLaunchDelegate.LaunchingFlexApp...SubtaskShownInProgressView"), 100); //$NON-NLS-1$

        /*
         * The launch is removed from the launch manager when profiling, or when
         * running a configuration that is not an AIR one (see shouldRemoveLaunch),
         * and always when the launch fails.
         */
        LaunchMode launchMode = LaunchMode.fromModeIdentifier(mode);
        IFlexLaunchConfiguration flexLaunchConfiguration = null;

        // True until shouldRemoveLaunch runs, so an exception from getFlexLaunchConfiguration or
        // shouldRemoveLaunch still removes the launch in the finally block.
        boolean removeLaunch = true;
        
        try
        {
            flexLaunchConfiguration = getFlexLaunchConfiguration(configuration);
            removeLaunch = shouldRemoveLaunch(flexLaunchConfiguration, launchMode);

            // Get the URL with which the player will be invoked.
            final String url = flexLaunchConfiguration.getLaunchURL(launchMode, false);

            try
            {
                // The URL is computed before the mode is checked. Any mode other than run, debug
                // or profile throws.
                if (launchMode != LaunchMode.RUN
                    && launchMode != LaunchMode.DEBUG
                    && launchMode != LaunchMode.PROFILE)
                {
                    throw new CoreException(FlexLaunchingPlugin.createStatusError(
                        MessageFormat.format(Messages.getString("FlexLaunchDelegate.0"), mode), null)); //$NON-NLS-1$
                }

                final ILaunch finalLaunch = launch;
                // Held as Object and cast back to IProgressMonitor inside the extension runnable.
                final Object finalMonitor = monitor;
                // All 100 ticks of this task go to the inner launch. The extension calls below get
                // zero-tick sub monitors.
                final Session session = launch(url, launchMode, 
                    launch, flexLaunchConfiguration,
                    new SubProgressMonitor(monitor, 100));

                FlexLaunchExtensionHandler.callLaunchExtensions(new ILaunchExtensionRunnable()
                {
                    public IStatus run(IFlexLaunchEvents flexLaunchEvents)
                        throws CoreException
                    {				
                        // Get a version 2 of the launch events, if any.
                        if (flexLaunchEvents instanceof IFlexLaunchEvents2)
                        {
                            // fSystemProcess is read here, after the inner launch has returned. It
                            // is only non-null if the subclass called setSystemProcess during that
                            // launch.
                            return ((IFlexLaunchEvents2)flexLaunchEvents).afterRunLaunch(
                                launchMode, 
                                session, 
                                fSystemProcess,
                                finalLaunch, 
                                url, 
                                AbstractFlexLaunchDelegate.this,
                                new SubProgressMonitor((IProgressMonitor) finalMonitor, 0));
                        }

                        // In the absence of version 2, create a call to the version one
                        // method.
                        return flexLaunchEvents.afterLaunch(launchMode, session, finalLaunch, url, 
                            AbstractFlexLaunchDelegate.this, 
                            new SubProgressMonitor((IProgressMonitor) finalMonitor, 0));
                    }
                });
            }
            catch (FlexDebugMessageException e)
            {
                IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(PROMPT_STATUS);

                // Prompter may be null.
                if (prompter != null)
                {
                    prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, e.getLocalizedMessage());
                }
                
                // A failed launch is always removed.
                removeLaunch = true;
            }
        }
        finally
        {
            if (removeLaunch)
            {
                // Also runs when a CoreException propagates out of launch, so the launch manager
                // never keeps a launch that shouldRemoveLaunch or a failure marked.
                DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
            }
            monitor.done();
        }
    }

    public Session launch(final String url, final LaunchMode launchMode,
    		ILaunch launch,
    		IFlexLaunchConfiguration flexLaunchConfiguration,
    		IProgressMonitor monitor)
    	throws CoreException {

        final SessionManager mgr = FlexLaunchUtils.getSessionManager();
        
        Session session = null;
	    boolean startedListening = false;
	    boolean beganMonitor = false;
	    
	    // this will cause any other launches to block while
	    // this one is running 
        ISchedulingRule rule = new FlexLaunchSchedulingRule();        
        // Taken before the try. The matching endRule in the finally block releases it on every
        // exit path, so a failed or cancelled launch never blocks later ones.
        Job.getJobManager().beginRule(rule, monitor);
        try {         	
	    	monitor.beginTask("", 100);
	    	// done() is only called if beginTask was reached.
	    	beganMonitor = true;
	    	
	    	
	        FlexLaunchExtensionHandler.callLaunchExtensions(new ILaunchExtensionRunnable()
	        {
				@SuppressWarnings("restriction")
	            public IStatus run(IFlexLaunchEvents flexLaunchEvents)
	            throws CoreException
	            {
	            	IStatus status = flexLaunchEvents.beforeLaunch(
	                    mgr, url, 
	                    new SubProgressMonitor(monitor, 0),
	                    launchMode, flexLaunchConfiguration, 
	                    AbstractFlexLaunchDelegate.this);
	            	
	            	// if cancelled, throw a core exeption so that we
	            	// exit from launching without finishing
	            	if (status.getSeverity() == IStatus.CANCEL) {
	            		// A CANCEL status from any extension aborts before listening or launching
	            		// starts.
	            		throw new CoreException(Status.CANCEL_STATUS);
	            	}
	            	return status;
	            }
	        });
	        
	        /* Setup session manager preferences */
	        setSessionManagerPrefs(mgr);
	        
	        // if we're debugging, we're going to be waiting for a debugger connection.
	        // let's create a session manager that will receive events from that
	        // connection. we don't need to do this if we're not debugging, because there
	        // won't be a connection, so its not possible for the player to get very far
	        if (launchMode == LaunchMode.DEBUG) {
	        	// call startListening()
		        try {
		            // Only debug mode listens. A BindException means the debugger port is taken
		            // and is reported as a player already running.
		            mgr.startListening();
		            startedListening = true;
		        } catch (BindException be) {
		            throw new FlexDebugMessageException(Messages.getString("FlexProcess.playerAlreadyRunning"), be); //$NON-NLS-1$
		        } catch (IOException ioe) {
		            throw new FlexDebugMessageException(ioe.getLocalizedMessage(), ioe);
		        }
	        }
	        
	        // Show a status in the progress view
			monitor.subTask(url);
	        
	        session = launch(mgr, url, launchMode, launch, flexLaunchConfiguration, monitor);
	        
	        // if the launch was canceled, return without a session
	        if (monitor.isCanceled()) {
	        	// A cancelled launch returns no session. The finally block still stops listening,
	        	// ends the task and releases the rule.
	        	return null;
	        }
	        
	        if (launchMode == LaunchMode.DEBUG) {
		        // If no session was returned by the launch, wait for the player
		        // to connect back to the debugger.
		        if ((session == null)) {
		        	monitor.subTask(Messages.getString("FlexProcess.waitingForFlashPlayerToConnectToDebugger")); //$NON-NLS-1$
		        	// Blocks until the player connects or the progress callback stops the manager.
		        	session = waitForDebuggerConnection(flexLaunchConfiguration, mgr, monitor);
		        }
		        
		        try {
		        	// If we have a valid session then bind
		            if (session != null) {
		                session.bind();
		            }
		        } catch (VersionException ve) {
		        	// The session is unbound before the version mismatch is reported as a failure.
		        	session.unbind();
		            // On a Player<->CLI version mismatch, report the failure.
		            String playerKillWarning = MessageFormat.format(
		                Messages.getString("FlexProcess.debugTimedOut"), //$NON-NLS-1$
		                getDebuggingDeviceConnectionHelpLink(flexLaunchConfiguration));
		            throw new FlexDebugMessageException(playerKillWarning, ve);
		        }
	        }
		} finally {
			// Listening is stopped on every exit path once it has started, including after a
			// session was accepted. Errors from stopping are ignored.
			if (startedListening) {
				try {
					mgr.stopListening();
				}
				catch (IOException e) {
					// ignore this exception
				}
			}
	        if (beganMonitor) {
	        	monitor.done();	        	
	        }
            Job.getJobManager().endRule(rule);	
		}
        return session;
	}
    
    /**
     * Returns the help link for device debug connection failure. This 
     * link can be overridden to target different locales.
     * @param launchInfo
     * @return a help link to assist users in solving device debug connection
     * failures
     */
    @SuppressWarnings("unused")
	protected String getDebuggingDeviceConnectionHelpLink(IFlexLaunchConfiguration launchInfo) {
        return LocalizationUtil.localizeGoURL("http://www.vendor.example/go/".concat("fb_device_debug_help"));
    }

    /**
     * Debug launches are never removed. Run launches are kept only for ApolloLaunchConfiguration.
     * For example, RUN with an AIR configuration is kept, while PROFILE is removed whatever the
     * configuration.
     */
    protected boolean shouldRemoveLaunch(IFlexLaunchConfiguration configuration, LaunchMode launchMode) {
        // remove the launch when profiling, or when running a
        // configuration that is not an AIR one
        return launchMode.equals(LaunchMode.PROFILE) || 
            (launchMode.equals(LaunchMode.RUN) && 
                    !(configuration instanceof ApolloLaunchConfiguration));
    }
    
	/**
	 * Wait for the debugger to connect back to this process at the
	 * end of a successful launch.
	 * @throws CoreException
	 */
	protected Session waitForDebuggerConnection(IFlexLaunchConfiguration flexLaunchConfiguration,
			SessionManager manager, IProgressMonitor monitor)
			throws CoreException {
		// Pass a progress meter to SessionManager.accept() so that we can
		// communicate with the user and so that we provide them with a
		// means of canceling if the player never launches.
		IProgress launchProgressCallback = createFdbProgressMonitor(manager, monitor);
		Session session;
		try {
			// This is a blocking call.
			session = manager.accept(launchProgressCallback);
		} catch (IOException ioe) {
			throw LaunchingUtils.convertFdbException(ioe, monitor);
		}
		// IOException from accept() is converted to a CoreException through LaunchingUtils.
		return session;
	}

    /**
     * Set up session manager preferences
     * @param mgr SessionManager for this launch
     */
     protected void setSessionManagerPrefs(SessionManager mgr)
     {
         /* if show console messages is enabled */
         if (FlexLaunchingPlugin.getDefault().getShowMessages())
         {
             // turn on player console messages
             mgr.setPreference("$debug_messages", 1); //$NON-NLS-1$
         }

         // 999999999 fits in a signed 32-bit int, whose maximum is 2147483647.
         if (FlexLaunchingPlugin.getDefault().getLongTimeouts())
         {
             // set up really long timeouts
             mgr.setPreference("$responsetimeout", 999999999); //a long 31 bit integer //$NON-NLS-1$
             mgr.setPreference("$contextresponsetimeout", 999999999); //a long 31 bit integer //$NON-NLS-1$
             mgr.setPreference("$getvarresponsetimeout", 999999999); //a long 31 bit integer //$NON-NLS-1$
         }
         else
         {
             // restore shorter session timeout
             mgr.setPreference("$contextresponsetimeout", 5000); //$NON-NLS-1$
         }
     }

    /**
     * Returns the full text, including underlying cause, of the given CommandLineException.
     * <p>
     * This function is sub-classable because CLIExceptions are thrown by core CLI classes;
     * FlexBuilder will want to append information relevant to the user.
     */
    protected String getCommandLineExceptionText(CommandLineException e) {
        // Falls back to "\n" when the line.separator property is absent.
        final String newline = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
        StringBuffer fullErrorMessage = new StringBuffer();
        fullErrorMessage.append(getExceptionPrefaceText(e));
        fullErrorMessage.append(newline + newline);
        fullErrorMessage.append(e.getCommandOutput());
        fullErrorMessage.append(newline + newline);
        fullErrorMessage.append(Messages.getString("FlexProcess.command") + " "); //$NON-NLS-1$ //$NON-NLS-2$
        // Append out the command for debug
        for (String word : e.getCommandLine()) {
            // Words containing a space are wrapped in double quotes, for example My App.swf
            // becomes "My App.swf". Embedded quotes are left as they are. Every word, including
            // the last, is followed by a space.
            if (word.indexOf(' ') != -1) { // Do we need to quote it?
                word = '"' + word + '"';
            }
            fullErrorMessage.append(word);
            fullErrorMessage.append(" "); //$NON-NLS-1$
        }
        return fullErrorMessage.toString();
    }

    /**
     * Returns the text that should preface the primary error message. For
     * example, Error: Compilation failed. For
     * FlexID, where additional content is appended to the standard message
     * (like the command line and such), this text should be the same text
     * as used in the Problems View.
     * 
     * @param e The exception being parsed.
     * 
     * @return Returns the text to be included in the generated error message.
     */
    protected String getExceptionPrefaceText(CommandLineException e)
    {
        return e.getLocalizedMessage();
    }

	protected IProgress createFdbProgressMonitor(final SessionManager mgr, final IProgressMonitor monitor) {
        return new IProgress() 
        { 
        	// The waiting subtask text is set only on the first progress call.
        	private boolean isFirstProgressNotification = true;
        	private int previousPercentDone = 0;
        	
        	public void setProgress(int curr, int max)
        	{     
        		if (isFirstProgressNotification) {
        			monitor.subTask(Messages.getString("FlexProcess.waitingForFlashPlayerToConnectToDebugger")); //$NON-NLS-1$
        			isFirstProgressNotification = false;
        		}
            // Integer percentage of the wait so far. For example, curr=30 and max=120 give 25.
            // Only the change since the last call goes to worked(), so the monitor's total always
            // equals the latest percentage: 25 then 50 gives worked(25) twice.
            int percentDone = curr * 100 / max;
            if (percentDone != previousPercentDone) {
            	monitor.worked(percentDone - previousPercentDone);
            	previousPercentDone = percentDone;
            }
        		// Stopping whichever operation is in progress is what makes the blocking accept()
        		// return after the user cancels.
        		if (monitor.isCanceled())
        		{
        			try
        			{
        				/**
        				 * Differentiate between whether we are in the middle of
        				 * connecting to the CLI, or listening to Player(s), and
        				 * stop the right operation.
        				 */
        				if(mgr.isConnecting())
        					mgr.stopConnecting();
        				else
        					mgr.stopListening();
        			}
        			catch (IOException e)
        			{
        				// Don't care if it fails.
        			}
        		}
        	}
		};
    }

    /**
     * Entry point for launching and debugging WebApps.
     */
    public abstract Session launch(SessionManager mgr, final String url,
			final LaunchMode launchMode, ILaunch launch,
			IFlexLaunchConfiguration flexLaunchConfiguration, IProgressMonitor monitor)
		throws CoreException;
    
    @Override
	public boolean finalLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor) throws CoreException {
		
		// Cancellation is checked both before and after the superclass check, so a cancel during
		// either check stops the launch.
		if (monitor.isCanceled()) {
			return false;
		}
    	
		boolean continueLaunch = super.finalLaunchCheck(configuration, mode, monitor);
		
	    if (monitor.isCanceled()) {
	    	return false;
	    }
		
		// The SWF check runs only in debug mode and only if the superclass allowed the launch. A
		// null probable SWF skips it.
		if (continueLaunch && mode.equals("debug")) //$NON-NLS-1$
		{
			IFlexLaunchConfiguration flexLaunchConfiguration = getFlexLaunchConfiguration(configuration);
			
			LaunchMode launchMode = LaunchMode.fromModeIdentifier(mode);
			URL probableSwf = getProbableSwf(flexLaunchConfiguration, launchMode);
			// Add a final check to make sure that the SWF is debuggable.
			if (probableSwf != null)
			{
				continueLaunch = checkSwfIsDebuggable(probableSwf, monitor);
				
				if (!continueLaunch) {
					return continueLaunch;
				}
			}
		}
		
		return continueLaunch;
	}
    
    /**
     * Checks to see that the SWF is debuggable. If it isn't, prompts the user to
     * see if they really want to launch or not.
     * 
     * @param swf The swf being checked.
     * @param monitor
	 * @return True if the SWFs debuggable status passed the test. False otherwise.
     * @throws CoreException
     */
    private boolean checkSwfIsDebuggable(final URL swf, final IProgressMonitor monitor)
		throws CoreException
	{
    	boolean continueLaunch = true;
    	
		try
		{
			BufferedInputStream urlInputStream = new BufferedInputStream(swf.openStream());
			try
			{
				boolean maybeSwf = mayBeSwf(urlInputStream); 
				boolean keepDebugging = true;
				
				// When the header is not CWS or FWS the parse is skipped and keepDebugging stays
				// true, so no prompt appears.
				if (maybeSwf)
				{
					keepDebugging = isSwfDebuggable(swf, urlInputStream, monitor);
				}
				
				// If the SWF is not debuggable, then ask the user if they want
				// to continue. If they do, then continue as normal. Otherwise,
				// cancel the launch.
				if (!keepDebugging)
				{
					// A cancelled monitor ends the launch without asking the user.
					if (!monitor.isCanceled()) {
			    		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(PROMPT_STATUS);
			            if (prompter != null) {
				          	// The prompter's answer decides the launch. Without a prompter
				          	// continueLaunch stays true and the launch goes on.
				          	continueLaunch = (Boolean) prompter.handleStatus(FlexLaunchStatus.SWF_NOT_DEBUGGABLE, PathOrUri.getDisplayForm(swf));
				        }
		             } else {
		             	return false;
		             }
					
				}
			}
			finally
			{
				// Closed on every path, including when the debuggability check throws.
				urlInputStream.close();
			}
		}
		catch (IOException ex)
		{
			// If we can't do this check for some reason, don't worry about
			// it; just log it and continue.
			GlobalLog.log(null, ex);
		}
		
		// An IOException while opening or reading the SWF leaves continueLaunch as it was, so the
		// launch continues.
		return continueLaunch;    	
	}
    
    /**
     * Does a simple check to see if the input stream might represent
     * a SWF or not.
     * 
     * @param in The stream being examined.
     * 
     * @return True if the file might be a SWF. False if not.
     */    
    public static boolean mayBeSwf(BufferedInputStream in) 
    {
        // The DataInputStream only wraps the caller's buffered stream and is never closed here.
        // Mark and reset go through to the BufferedInputStream, which supports them.
        DataInputStream data = new DataInputStream((InputStream) in);
        
    	// A swf file starts with either CWS or FWS. Check to see if the
        // stream starts with either of those.
        byte[] header = new byte[3];

        // Marks the first 3 bytes so reset() can rewind. checkSwfIsDebuggable hands this same
        // buffered stream to TagDecoder, which must parse from the header, so the rewind is
        // required.
        data.mark(header.length); 
        try
        {
        	// A stream shorter than 3 bytes ends in EOFException and counts as "not a SWF". Any
        	// other read failure counts as "might be a SWF".
        	data.readFully(header);
        } 
        catch (EOFException e)
        {
        	// If the file is not long enough, it's not a swf.
        	return false;
        }
        catch (IOException e)
        {
            // We assume this is a valid startheader if we can't
        	// properly check it.
            return true;
        }
        
        try
        {
        	// If the rewind fails the stream position is unknown, so the file is assumed valid
        	// rather than rejected.
        	data.reset();
        }
        catch (IOException e)
        {
        	// Assume the file is valid if we can't make sure.
        	return true;
        }
        
        if (  (header[0] == 'C' && header[1] == 'W' && header[2] == 'S') // Compressed SWF
           || (header[0] == 'F' && header[1] == 'W' && header[2] == 'S') // Uncompressed SWF
           )
        {
            return true;
        }
        else
        {
            return false;
        }
    }
    
    // Thrown to stop parsing the SWF early.
    private static class AbortSwfParseException extends RuntimeException {
		private static final long serialVersionUID = 1370426084618318381L;
    };

    private static class DebugTagChecker extends TagHandler
    {
        
        public static final int DEBUGGABLE = 1;
        public static final int NOT_DEBUGGABLE = 2;
        public static final int ERROR_PARSING_SWF = 3;
        
        /**
         * Starts as NOT_DEBUGGABLE, so a SWF parsed to the end without the tag is reported as not
         * debuggable.
         */
        public int swfStatus = NOT_DEBUGGABLE;
        
        private final IProgressMonitor fMonitor;
        
        public DebugTagChecker(IProgressMonitor monitor)
        {
        	fMonitor = monitor;
        }
                
        public void fileAttributes(FileAttributes ea)
        {
            final boolean isActionScript3 = ea.actionScript3;
        }
        public void enableDebugger2(EnableDebugger e)
        {
            swfStatus = DEBUGGABLE;            
            // Once an EnableDebugger2 tag is seen nothing else matters, so parsing stops.
            // isSwfDebuggable catches this exception.
            throw new AbortSwfParseException();
        }
        
        public void error(String msg)
        {
            // A parse error does not stop parsing. A later EnableDebugger2 tag still overwrites
            // this with DEBUGGABLE.
            swfStatus = ERROR_PARSING_SWF;
        }
        
        public void any(Tag tag)
        {
        	// Cancelling stops the parse with the status unchanged. checkSwfIsDebuggable then sees
        	// the cancelled monitor and returns false without prompting.
        	if (fMonitor.isCanceled()) {
        		throw new AbortSwfParseException();
        	}
        }
    }
    
    /**
     * Returns true if the SWF contains an EnableDebugger2 tag, and false
     * otherwise, including when the SWF couldn't be parsed.
     * 
     * @throws IOException 
     */    
    public static boolean isSwfDebuggable(URL url, InputStream in, IProgressMonitor monitor)
        throws IOException
    {
        DebugTagChecker debugTagChecker = new DebugTagChecker(monitor);
        TagDecoder decoder = new TagDecoder(in, url);
        
        try {
        	decoder.parse(debugTagChecker);
        } catch (AbortSwfParseException e) {
        	// do nothing - just catch exception
        }
        
        // ERROR_PARSING_SWF and NOT_DEBUGGABLE both end in false.
        if (debugTagChecker.swfStatus == DebugTagChecker.DEBUGGABLE)
        {
            return true;
        }
        else if (debugTagChecker.swfStatus == DebugTagChecker.NOT_DEBUGGABLE)
        {
            return false;
        }
        
        // A SWF that couldn't be parsed is treated as not debuggable.
        return false;
    }
	
	/**
	 * Try to get the SWF that is most likely to be launched by the launch configuration
	 * so that we can do some validation on it if necessary. A null result skips
	 * the validation.
	 */
	protected abstract URL getProbableSwf(IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode mode);

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode,
			IProgressMonitor monitor) throws CoreException 
	{
		IFlexLaunchConfiguration flexLaunchConfig = getFlexLaunchConfiguration(configuration);
        final IActionScriptProject actionScriptProject = flexLaunchConfig.getProject();
        if (actionScriptProject != null)
        {
        	// getBuildOrder and getProjectsForProblemSearch return this array, so it must be set
        	// here before they are called. Without a project it is an empty array.
        	fOrderedProjects = computeReferencedBuildOrder(new IProject[]{actionScriptProject.getProject()});
        }
        else
        {
        	fOrderedProjects = new IProject[0];
        }
    	
    	// fOrderedProjects is already set even when the superclass check rejects the launch.
    	if (!super.preLaunchCheck(configuration, mode, monitor))
    		return false;
    	
    	if (monitor.isCanceled())
    		return false;

		return true;
	}

	@Override
	protected IProject[] getProjectsForProblemSearch(
			ILaunchConfiguration configuration, String mode)
			throws CoreException 
	{
		// Relies on preLaunchCheck having run for this delegate first.
		assert(fOrderedProjects != null);
		return fOrderedProjects;
	}
	
	protected IProject[] fOrderedProjects;

	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException 
	{
		// The launch is created with no source locator.
		return new FlexLaunch(configuration, mode, null);
	}
	
	@Override
	protected IProject[] getBuildOrder(ILaunchConfiguration configuration,
			String mode) throws CoreException {
		assert(fOrderedProjects != null);
		return fOrderedProjects;
	}
	
	/**
	 * set the system process for the subclass
	 * 
	 * @param systemProcess
	 */
	protected void setSystemProcess(Process systemProcess)
    {
        fSystemProcess = systemProcess;
    }

	@Override
	public boolean buildForLaunch(ILaunchConfiguration configuration, String mode,
			IProgressMonitor monitor) throws CoreException 
	{
		IFlexLaunchConfiguration flexLaunchConfiguration = getFlexLaunchConfiguration(configuration);
		final IActionScriptProject actionScriptProject = flexLaunchConfiguration.getProject();
		// Without a project there is no application to register, so only the build below runs.
		if (actionScriptProject == null)
		{
			return super.buildForLaunch(configuration, mode, monitor);
		}
		// Add the application to the project if it isn't there yet.
		List<IFile> appList = Arrays.asList(actionScriptProject.getApplicationFiles());
		final IFile app = flexLaunchConfiguration.getApplication();
		// The application is added only when it is non-null and not yet listed, so repeated
		// launches add nothing twice.
		if ((app != null) && (!appList.contains(app)))
		{
			Job j = new Job("Add applications to project during launch") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The application files are read again inside the job, and every entry, old
					// and new, is stored as a source-relative path.
					List<IFile> newAppList = new ArrayList<IFile>(Arrays.asList(actionScriptProject.getApplicationFiles()));
					newAppList.add(app);
					IMutableActionScriptProjectSettings settings = actionScriptProject.getProjectSettingsClone();
					IPath[] paths = new IPath[newAppList.size()];
					for (int i = 0; i < newAppList.size(); i++)
					{
						paths[i] = actionScriptProject.makeSourceRelativePath(newAppList.get(i));
					}
					settings.setApplicationPaths(paths);
					try {
						actionScriptProject.setProjectDescription(settings, null);
					} catch (CoreException e) {
						return e.getStatus();
					}
					return Status.OK_STATUS;
				}
			};
			// Runs as a system job. join() waits for it, so the build that follows sees the new
			// application list.
			j.setSystem(true);
			j.schedule();
			try {
				j.join();
			} catch (InterruptedException e) {
				new CoreException(FlexLaunchingPlugin.createStatusError(e.getLocalizedMessage(), e));
			}
		}
		return super.buildForLaunch(configuration, mode, monitor);
	}
}
