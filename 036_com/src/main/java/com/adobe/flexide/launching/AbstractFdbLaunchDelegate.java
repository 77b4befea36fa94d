package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexide.launching.air.ADLLaunchHandler;

import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * The base class for launching Flex applications when FDB is involved.
 * 
 */
public abstract class AbstractFdbLaunchDelegate extends AbstractFlexLaunchDelegate
{
    /**
     * Subclasses supply the handler; it is fetched again on each call, so preLaunchCheck and
     * launch may each get a different instance.
     */
    protected abstract IFdbLaunchHandler getLaunchHandler();

    /**
     * Pre-launch checks to make sure everything is ok to launch the given
     * launch configuration.
     * 
     * @param configuration
     *            The launch configuration.
     * @param mode
     *            The launch mode.
     * @param monitor
     *            A progress meter for the user.
     * @return Returns true if the launch configuration is ok, false otherwise.
     */
    @Override
    public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode, IProgressMonitor monitor)
            throws CoreException
    {
        IFlexLaunchConfiguration flexLaunchConfig = getFlexLaunchConfiguration(configuration);

        // The handler's check runs only when the inherited check passes, because &&
        // short-circuits.
        return super.preLaunchCheck(configuration, mode, monitor)
                && getLaunchHandler().preLaunchCheck(flexLaunchConfig, LaunchMode.fromModeIdentifier(mode), monitor);
    }

    @Override
    public Session launch(SessionManager mgr, String url, LaunchMode launchMode, ILaunch launch,
            IFlexLaunchConfiguration flexLaunchConfiguration,
            IProgressMonitor monitor) throws CoreException
    {
        IFdbLaunchHandler launchHandler = getLaunchHandler();
        // A null session is a normal outcome here: run-mode launches, empty pages and launches
        // taken over by a hook all return null.
        Session session = launchHandler.launch(flexLaunchConfiguration, launchMode, launch, monitor);
    	
        // Associate the ADL process with the main debug process after the launch.
        if (session == null && launchHandler instanceof ADLLaunchHandler)
        {
        	// Only when no debug session came back from an ADL handler is its process handed to
        	// the base class; every other case clears any process kept from an earlier launch.
        	super.setSystemProcess(launchHandler.getSystemProcess());
        }
        else
        {
        	super.setSystemProcess(null);
        }

        return session;
    }
}
