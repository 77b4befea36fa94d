package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.dotnet.DotNetServerManager;
import com.adobe.flexbuilder.project.internal.FlexProject;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.ILaunchNotification;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.SessionManager2;

import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.IStatusHandler;

/**
 * Abstract class containing methods for invoking FDB.
 * This class provides a default implementation of FDB launch.
 */
public abstract class AbstractFdbLaunchHandler implements IFdbLaunchHandler
{
	/**
	 * Set only by a run-mode launch through SessionManager2; it is never cleared here, so a later
	 * launch of another kind leaves the old value in place.
	 */
	protected Process fSystemProcess;
	
    /* (non-Javadoc)
     * @see com.adobe.flexide.launching.IFdbLaunchHandler#isEnabledForLaunchMode(java.lang.String)
     */
    public boolean isEnabledForLaunchMode(String mode)
    {
        // Any mode other than run, debug or profile disables the handler; a null mode throws.
        if (!mode.equals(ILaunchManager.RUN_MODE) && 
            !mode.equals(ILaunchManager.DEBUG_MODE) && 
            !mode.equals(ILaunchManager.PROFILE_MODE))
            return false;
        return true;
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.launching.IFdbLaunchHandler#isLaunchNeeded(com.adobe.flexide.launching.IFlexLaunchConfiguration, java.lang.String)
     */
    public boolean isLaunchNeeded(IFlexLaunchConfiguration launchConfiguration, String mode)
    {
    	/* only debug and run launches are needed */
        if (mode.equals(ILaunchManager.DEBUG_MODE))
            return true;
        // Profile mode is enabled but still reports that no launch is needed.
        if (mode.equals(ILaunchManager.RUN_MODE))
        	return true;

        return false;
    }

    /**
     * pre-launch check to make sure everything is ok to launch the given launch configuration.
     * 
     * @param flexLaunchConfig
     *            The Flex launch configuration
     * @param launchMode
     *            The launch mode (run or debug)
     * @param monitor
     *            progress monitor
     * @throws CoreException
     * 
     */
    public boolean preLaunchCheck(IFlexLaunchConfiguration flexLaunchConfig, LaunchMode launchMode, IProgressMonitor monitor) throws CoreException
    {
    	IActionScriptProject actionScriptProject = flexLaunchConfig.getProject();
        String projectName = flexLaunchConfig.getProjectName();
        
    	// check for a missing project name
        if (projectName.length() > 0) {
            String errorMessage = null;
            IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
            // A project that exists but is closed is reported first, before the case where no
            // ActionScript project could be resolved.
            if (project != null && project.exists() && !project.isOpen()) {
                errorMessage = MessageFormat.format(
                        Messages.getString("FlexLaunchDelegate.projectNotOpenDuringLaunch"), projectName); //$NON-NLS-1$
            } else if (actionScriptProject == null) {
                errorMessage = MessageFormat.format(
                        Messages.getString("FlexLaunchDelegate.cantFindProjectDuringLaunch"), projectName); //$NON-NLS-1$
            } else {
                IFile application = flexLaunchConfig.getApplication();
                // A null application passes this check; only a named file that is missing fails
                // it.
                if (application != null && !application.exists()) {
                    errorMessage = MessageFormat
                            .format(
                                    Messages
                                            .getString("AbstractFlexLaunchDelegate.cantFindApplicationDuringLaunch"), flexLaunchConfig.getApplicationName()); //$NON-NLS-1$
                }
            }

            if (errorMessage != null) {
                IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(
                        AbstractFdbLaunchDelegate.PROMPT_STATUS);
                // Without a registered prompter the failure is silent, but the check still returns
                // false.
                if (prompter != null)
                    prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, errorMessage);
                return false;
            }
        }

        if (monitor.isCanceled())
        {
            return false;
        }

        // The URL is built before the ASP.NET server is started and is reused by both URL-based
        // checks below.
        String launchURL = flexLaunchConfig.getLaunchURL(launchMode, false);

		if (actionScriptProject instanceof FlexProject)
		{
			FlexProject flexProject = (FlexProject)actionScriptProject;
			IFlexProjectSettings settings = flexProject.getFlexProjectSettings();
			// Only ASP.NET server projects whose project-type flag is false get a server started;
			// other projects skip this block.
			if (settings.getFlexServerType() == FlexServerType.ASP_SERVER)
			{
				// special ASP.net case:
				// try to start the ASP.net server if it isn't started already
				// this only applies for asp.net projects
				if (!settings.getAspProjectType())
				{
					DotNetServerManager dotNetServerMgr = DotNetServerManager.getInstance();
					dotNetServerMgr.startInstance(settings.getProjectLocation().toOSString(),
							"/" + settings.getProjectName());
				}
			}
		}

        // These checks run in order and stop at the first failure, so a later prompt never appears
        // after an earlier refusal.
        if (!LaunchingUtils.checkWebPlayerIsAS3Debugger(flexLaunchConfig, launchMode, AbstractFdbLaunchDelegate.PROMPT_STATUS))
        {
            return false;
        }

        if (!LaunchingUtils.flexPreLaunchCheck(launchURL, launchMode, flexLaunchConfig, monitor))
        {
            return false;
        }

        if(!LaunchingUtils.warnFlashPlayerTrust(launchURL, flexLaunchConfig))
        {
        	return false;
        }
        
        return true;
    }

    /**
     * A progress monitor used during launch, typically this displays the status of attaching to the debugger and player
     *
     * @param mgr The session manager
     * @return A progress monitor
     */
    protected IProgress createFdbProgressMonitor(final SessionManager mgr, final IProgressMonitor monitor)
    {
        return new IProgress()
        {
            // The waiting subtask is shown once, on the first callback, not on every update.
            private boolean isFirstProgressNotification = true;
            private int previousPercentDone = 0;

            public void setProgress(int current, int total)
            {
                if (isFirstProgressNotification)
                {
                    monitor.subTask(Messages.getString("FlexProcess.waitingForFlashPlayerToConnectToDebugger")); //$NON-NLS-1$
                    isFirstProgressNotification = false;
                }

                // update the progress counter
                int percentDone = (current * 100) / total;
                if (percentDone != previousPercentDone)
                {
                    // Only the change is reported, because worked() adds to the total. The launch
                    // task began with 100 units, so reaching 100% fills it.
                    monitor.worked(percentDone - previousPercentDone);
                    previousPercentDone = percentDone;
                }

                // if the user hits the stop button, stop listening
                if (monitor.isCanceled())
                {
                    // Cancelling stops the manager listening, which unblocks the pending launch
                    // call; a failure while stopping is ignored.
                    try {
                        mgr.stopListening();
                    } catch (IOException e) {
                        // ignore
                    }
                }
            }
        };
    }

    /**
     * Launch the given launch configuration's URL in a local player.
     *
     * @param launchConfiguration the launch configuration to launch.
     */
    public Session launch(IFlexLaunchConfiguration launchConfiguration, LaunchMode launchMode, ILaunch launch,
            IProgressMonitor monitor) throws CoreException {
        String url = launchConfiguration.getLaunchURL(launchMode, false);
        final SessionManager mgr = this.getSessionManager();

        // The monitor is always closed in the finally block, even on an early return or an
        // exception.
        monitor.beginTask("", 100); //$NON-NLS-1$
        try {
            // The && binds before the ||: everything except debug mode always launches, while
            // debug mode needs a non-empty URL other than about:blank.
            if (url.length() != 0 && !url.equals("about:blank") || launchMode != LaunchMode.DEBUG) //$NON-NLS-1$
            {
                // used to notify us of a launch failure
                ILaunchNotification launchNotification = new ILaunchNotification()
                {
                    public void notify(java.io.IOException ioe)
                    {
                        try
                        {
                            if (ioe != null)
                            {
                                String text;
                                // The cast to Object lets the instanceof test compile even if
                                // CommandLineException is not a subtype of IOException.
                                if ((Object)ioe instanceof CommandLineException)
                                    text = LaunchingUtils.getCommandLineExceptionText((CommandLineException)(Object)ioe);
                                else
                                    text = ioe.getLocalizedMessage();
                                IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(
                                        AbstractFdbLaunchDelegate.PROMPT_STATUS);
                                if (prompter != null)
                                    prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, text);
                            }
                        }
                        catch (CoreException e)
                        {
                            // A failing prompter is logged rather than thrown, since this runs
                            // inside the debugger's notification callback.
                            GlobalLog.log(null, e);
                        }
                    }
                };

                //give any launch hooks a pass at the current launch, and possibly handle everything itself.
                IExtensionRegistry registry = Platform.getExtensionRegistry();
                // Hooks run in registry order, and the first one that returns true takes over the
                // launch; the later hooks and the player launch are then skipped.
                IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.adobe.flexide.launching.launchHook");
                for (int i=0; i < elements.length; i++) {
                    IConfigurationElement element = elements[i];
                    // Elements without a class attribute are skipped, not treated as errors.
                    if (element != null && element.getAttribute("class") != null)
                    {
                        try
                        {
                            ILaunchHook hook = (ILaunchHook)element.createExecutableExtension("class");
                            if (hook != null)
                            {
                                // Each hook gets a sub-monitor with zero work, so hooks never
                                // advance the 100-unit total.
                                if (hook.launch(url, null, launchMode, launchConfiguration, new SubProgressMonitor(monitor, 0)))
                                {
                                    return null;
                                }
                            }
                        }
                        catch (CoreException e)
                        {
                            // A hook that cannot be created is logged and the loop goes on to the
                            // next one.
                            GlobalLog.log("Couldn't register launch hook extension point", e);
                        }
                    }
                }

                // jic the url contains a \ instead of a / (windows encoding defect)
                url = PathUtils.adjustUrlForWindowsEncodingProblem(url,false);

                // Create a progress monitor that we pass into mgr.launch().
                // This creates a subtask in the monitor UI for the launch process.
                // The subtask has a spinner for the duration of the connection to the player, plus the debugging session.
                // Clicking the stop button unblocks the mgr.launch() call.
                IProgress launchProgressCallback = createFdbProgressMonitor(mgr, monitor);

                // launch and deal with user errors
                try
                {
                    Session session = null;
                    // in run mode a SessionManager2 only starts the process; no debug session is returned
                    if (launchMode == LaunchMode.RUN && mgr instanceof SessionManager2)
                    {
                        // In run mode a SessionManager2 only starts the process; the result is
                        // null and the process is kept for getSystemProcess.
                        fSystemProcess = ((SessionManager2)mgr).launchForRun(url, null, launchProgressCallback, launchNotification);
                        return session;
                    }
                    else
                    {
                        // Any other case gets a real session; the flag passed is true only in
                        // debug mode, so profile mode launches without debugging.
                        session = mgr.launch(url, null, launchMode == LaunchMode.DEBUG ? true : false,
                                launchProgressCallback, launchNotification);
                        return session;
                    }
                }
                catch (java.io.IOException e)
                {
                    // An IOException from launching becomes a CoreException; a failure reported
                    // through the notification callback instead gets a prompt.
                    throw LaunchingUtils.convertFdbException(e, monitor);
                }
            }
            else
            {
                // launch an empty page, nothing to do
                return null;
            }
        }
        finally
        {
            monitor.done();
        }
    }

    /**
     * Override in subclasses to do stuff like begin listening for incoming
     * debug connections.
     *
     * @param configuration The launch configuration
     * @param monitor
     *            progress monitor
     * @throws CoreException
     */
    public void debuggerWaitingForConnection(IFlexLaunchConfiguration configuration, IProgressMonitor monitor) throws CoreException
    {
    }

    /* (non-Javadoc)
     * @see com.adobe.flexide.launching.IFdbLaunchHandler#validate(com.adobe.flexide.launching.IFlexLaunchConfiguration)
     */
    public IStatus validate(IFlexLaunchConfiguration launchConfiguration)
    {
        // The default accepts every configuration; subclasses may override this.
        return Status.OK_STATUS;
    }
    
    public SessionManager getSessionManager()
    {
        return FlexLaunchUtils.getSessionManager();
    }
    
    public Process getSystemProcess()
    {
    	return fSystemProcess;
    }
}
