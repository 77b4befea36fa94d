package com.adobe.flexide.launching.multiplatform;

import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.air.internal.xml.ApplicationXMLModel;
import com.adobe.flexbuilder.project.air.internal.xml.RootContent;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.AbstractFlexLaunchDelegate;
import com.adobe.flexide.launching.FlexDebugMessageException;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.ILaunchHandler;
import com.adobe.flexide.launching.LaunchConfigurationNotValidInfo;
import com.adobe.flexide.launching.LaunchingUtils;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler2;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformManager;

import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.VersionException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.MessageFormat;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.Parameterization;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.commands.common.CommandException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Launch delegate for multi-platform projects. Validation, launching and the debugger connection
 * all go through the launch handler selected in the launch configuration.
 */
public class MultiPlatformLaunchDelegate extends AbstractFlexLaunchDelegate
{
	/**
	 * This is the socket timeout for the debugger accepting a connection from the device: 45 *
	 * 1000 = 45000 milliseconds.
	 */
	private static final int REMOTE_DEBUG_SOCKET_TIMEOUT = 45 * 1000;

    /**
     * These are the command and parameter IDs of the network monitor command run in
     * addNetworkMonitorSupport. They must match the IDs the command defines, or getParameter finds
     * nothing.
     */
    private static final String NetWorkMonitorCommand="com.adobe.flexbuilder.monitors.network.disableNetworkMonitorAction";
    private static final String launchParam="com.adobe.flexbuilder.monitors.network.isLaunchedOnDevice";
    private static final String projectParam="com.adobe.flexbuilder.monitors.network.project";
    private static final String outputFolderPathParam="com.adobe.flexbuilder.monitors.network.path";

    /**
     * This reads the application descriptor at the launch URL and resolves its root content file
     * name against that URL. Any failure, including a malformed URL or a missing root content or
     * file name, yields null rather than an exception.
     */
    protected URL getProbableSwf(IFlexLaunchConfiguration flexLaunchConfiguration, LaunchMode launchMode)
    {
    	String applicationXml = flexLaunchConfiguration.getLaunchURL(launchMode, false);
        URL url;
        try
        {
             url = new URL(applicationXml);
        } catch(MalformedURLException e)
        {
            return null;
        }

        try
        {
             ApplicationXMLModel appXml = new ApplicationXMLModel(url);
             RootContent rootContent = appXml.getRootContent();

             if (rootContent == null)
                 return null;

             String filename = rootContent.getFileName();
             if (filename == null)
                 return null;

             // The file name is resolved relative to the descriptor's URL. For example, "app.swf"
             // next to ".../bin/app-app.xml" becomes ".../bin/app.swf".
             return new URL(url, filename);
        } catch (Exception e)
        {
             return null;
        }
    }

	@Override
	public boolean preLaunchCheck(ILaunchConfiguration configuration, String mode,
			IProgressMonitor monitor) throws CoreException
	{
		// A fresh wrapper is built from the raw configuration rather than reusing a passed-in one.
		// This is because the handler lookup is done through the multi-platform interface.
		IMultiPlatformLaunchConfiguration mpLaunchConfiguration = (IMultiPlatformLaunchConfiguration)getFlexLaunchConfiguration(configuration);
		
		// validate the launch configuration
		IMultiPlatformLaunchHandler handler = mpLaunchConfiguration.getLaunchHandler();
		// A missing handler is reported with the same "not validated" status as a failed
		// validation. The launch stops here before any mode check.
		if (handler == null || handler.validate(mpLaunchConfiguration).isOK() == false)
		{
			IStatusHandler prompter= DebugPlugin.getDefault().getStatusHandler(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_VALIDATED);
            if(prompter != null) {
            	IStatus status=MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_VALIDATED;
            	Object info=new LaunchConfigurationNotValidInfo(mpLaunchConfiguration.getLaunchConfiguration(), mode);
                prompter.handleStatus(status, info);
            }
            return false;
		}
		
        // The checks run in order: validation, launch mode applicability, application existence,
        // network monitor setup, then the base and handler pre-launch checks. The first one that
        // fails stops the launch.
        boolean isLaunchMethodEnabled=true;
        // ensure the method being used to launch the application is applicable to the launch mode as it is possible to reselect
        // a launch configuration in a different mode.
        if(handler instanceof IMultiPlatformLaunchHandler2)
        	isLaunchMethodEnabled=((IMultiPlatformLaunchHandler2)handler).isSelectedHandlerEnabledForLaunchMode(mode);
        else
        	isLaunchMethodEnabled = handler.isEnabledForLaunchMode(mode);
        
        if(!isLaunchMethodEnabled) {
            IStatusHandler prompter=DebugPlugin.getDefault().getStatusHandler(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_APPLICABLE_FOR_MODE);
            if(prompter!=null){
                prompter.handleStatus(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_APPLICABLE_FOR_MODE, mode);
            }
            return false;
		}
        
        // A missing application returns false without prompting, unlike the earlier checks.
        if (!mpLaunchConfiguration.getApplication().exists()) {
            // cancel the launch without showing an error message
            return false;
        }
        
        // The network monitor command runs before the remaining pre-launch checks. It therefore
        // runs even if those checks later fail.
        if (handler instanceof IMultiPlatformLaunchHandler) {

            addNetworkMonitorSupport(mpLaunchConfiguration.getProject(), handler.isLaunchOnDevice(), monitor);
        }
        
		// run the usual pre-launch checks
		if (super.preLaunchCheck(configuration, mode, monitor) == false || handler.preLaunchCheck(mpLaunchConfiguration, LaunchMode.fromModeIdentifier(mode), monitor) == false)
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * The handler performs the actual launch. The incoming url and session manager are not used
	 * here.
	 */
	public Session launch(SessionManager mgr, String url,
			LaunchMode launchMode, ILaunch launch,
			IFlexLaunchConfiguration flexLaunchConfiguration,
			IProgressMonitor monitor) throws CoreException
	{
		IMultiPlatformLaunchConfiguration mpLaunchConfiguration = (IMultiPlatformLaunchConfiguration)getFlexLaunchConfiguration(flexLaunchConfiguration.getLaunchConfiguration());
		IMultiPlatformLaunchHandler handler = mpLaunchConfiguration.getLaunchHandler();
		if (handler == null)
		{
			IStatusHandler prompter= DebugPlugin.getDefault().getStatusHandler(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_FOUND);
			if(prompter != null) {
				prompter.handleStatus(MultiPlatformLaunchStatus.LAUNCH_METHOD_NOT_FOUND, null);
			}
			return null;
		}
		
		Session session = handler.launch(mpLaunchConfiguration, launchMode, launch, monitor);
		// without a session, the handler's system process is handed to the base class
		// so that it can handle the presence of the process
		if (session == null)
		{
			// When a debug session exists, the base class is given no system process.
			super.setSystemProcess(handler.getSystemProcess());
		}
		else
		{
			super.setSystemProcess(null);
		}
		return session;
	}

	protected IFlexLaunchConfiguration getFlexLaunchConfiguration(ILaunchConfiguration configuration)
	{
		return new MultiPlatformLaunchConfiguration(configuration);
	}
	
	/**
	 * Handlers that need no running application process have their launch removed once the launch
	 * succeeds. Other configurations fall back to the base behaviour.
	 */
	@Override
	protected boolean shouldRemoveLaunch(IFlexLaunchConfiguration configuration, LaunchMode launchMode)
	{
		if (configuration instanceof IMultiPlatformLaunchConfiguration)
		{
			IMultiPlatformLaunchHandler handler = ((IMultiPlatformLaunchConfiguration)configuration).getLaunchHandler();
			if (handler != null)
			{
				// if the launch handler doesn't require an application process, then yes, we should remove the 
				// launch if we've successfully been able to do the launch
				return !handler.isLaunchNeeded(configuration, launchMode.getModeIdentifier());
			}
		}
		
		// if we get here, then we should use the base delegates default behavior for launch removal
		return super.shouldRemoveLaunch(configuration, launchMode);
	}

	/**
	 * In normal mode, the debugger listens before the handler starts the application. In reversed
	 * mode, it connects out only after the handler reports the device's debug port. Returns null
	 * when no handler is configured.
	 */
	protected Session waitForDebuggerConnection(final IFlexLaunchConfiguration flexLaunchConfiguration, final SessionManager manager,
			final IProgressMonitor monitor) throws CoreException
	{
		IMultiPlatformLaunchConfiguration mpLaunchConfiguration = (IMultiPlatformLaunchConfiguration)getFlexLaunchConfiguration(flexLaunchConfiguration.getLaunchConfiguration());
		final IMultiPlatformLaunchHandler handler = mpLaunchConfiguration.getLaunchHandler();
		if (handler != null)
		{
			final boolean isDebugConnectionReversed = handler.isDebugConnectionReversed();
			
			// create a thread to run the FDB connection on - this is needed so that we can determine the debug port from the
			// launch handler and then initiate the connection to the debug target. Without doing this, the connect in the FDB code
			// would block the thread and there would be no way to get the debug port used to establish the connection.
			final DebuggingConnectionThread debugThread = new DebuggingConnectionThread()
			{
		        public void run()
		        {
		        	IProgress launchProgressCallback= createFdbProgressMonitor(manager, monitor);

		            try {
			            if (!isDebugConnectionReversed) {		            	 
			                // The timeout is raised for the accept only and reset to -1, meaning
			                // wait forever, afterwards. If accept throws, the reset is skipped.
			                manager.setPreference("$sockettimeout", REMOTE_DEBUG_SOCKET_TIMEOUT);
			                this.fSession= manager.accept(launchProgressCallback);
			                // set back to wait forever
			                manager.setPreference("$sockettimeout", -1);		                
			            } else {
			            	try {
			            		this.fSession= manager.connect(this.fDebugPort, launchProgressCallback);
			            	} catch (IOException e) {
			            		// only a debugger version mismatch is reported here, any other error is rethrown
			            		if (!e.getLocalizedMessage().equals((new flash.tools.debugger.VersionException()).getLocalizedMessage())) {
			            			throw e;
			            		}
			    				this.fException= new FlexDebugMessageException(MessageFormat.format(Messages.getString("MultiPlatformLaunchDelegate.debugTimedOut"), getDebuggingDeviceConnectionHelpLink(flexLaunchConfiguration)), e); //$NON-NLS-1$
			            	}
			            }                
		            } catch (IOException e) {
		                // a timed-out connection gets a useful message to display to the user
		            	if (e instanceof SocketTimeoutException) {
		            		this.fException= new FlexDebugMessageException(MessageFormat.format(com.adobe.flexide.launching.Messages.getString("FlexProcess.debugTimedOut"),LocalizationUtil.localizeGoURL(getDebuggingDeviceConnectionHelpLink(flexLaunchConfiguration))), e); //$NON-NLS-1$
		            	}
		            	else {
			                this.fException= LaunchingUtils.convertFdbException(e, monitor);
		            	}
		            }
		        }
			};

			// When the connection is not reversed, the listener must already be accepting before
			// the handler starts the application, so the thread starts first.
			if (!isDebugConnectionReversed) {
				debugThread.start();
			}
			
			try
			{
				// the launch handler may start the application; it must not block here waiting for application startup,
				// or the FDB thread could not wait for the connection.
				handler.debuggerWaitingForConnection(flexLaunchConfiguration, monitor);

				if (isDebugConnectionReversed) {
					
						// now that we have the handler started and debug port established on the device, we can safely initiate the connection to the device.
						debugThread.setDebugPort(handler.getDebugPort());
						debugThread.start();						
				}
				
				// now we wait for the connection to the device to be established
				try
				{
					// Exceptions are captured on the thread and rethrown here, on the calling
					// thread.
					debugThread.join();

					// if the thread encountered an exception, rethrow it here
					if (debugThread.getException() != null)
					{
						throw debugThread.getException();
					}
				} catch (InterruptedException e)
				{
					// if the thread encountered an interruption, then just ignore it.
				}

				// This can be null if the thread was interrupted, or if it ended with neither a
				// session nor an exception.
				return debugThread.getSession();
			}
			catch (CoreException ex)
			{
				// make sure that we stop the session manager trying to accept a connection if we encounter an exception here
				try
				{
					// Stopping is best effort. A failure is only logged so the original exception
					// still propagates.
					manager.stopListening();
				} catch (IOException e)
				{
					GlobalLog.log(e.getMessage());
				}

				// continue the handling of the exception encountered waiting for the launch handler
				throw ex;
			}
		}
		else
		{
			return null;
		}
	}
	
	
	/**
	 * Looks up the platform's device debugging help URL using the key "fb_device_debug_help". This
	 * casts the project to the multi-platform project type.
	 */
	protected String getDebuggingDeviceConnectionHelpLink(IFlexLaunchConfiguration flexLaunchConfiguration) {
		IMultiPlatformLaunchConfiguration mpLaunchConfiguration = (IMultiPlatformLaunchConfiguration)getFlexLaunchConfiguration(flexLaunchConfiguration.getLaunchConfiguration());
		IPlatform platform=mpLaunchConfiguration.getPlatform();
		return MultiPlatformManager.getManager().getPlatformSpecificHelpURL(platform, "fb_device_debug_help", (com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject)mpLaunchConfiguration.getProject());//$NON-NLS-1$
	}
	
	 /**
	  * Runs the network monitor command with the launch target, the project name and the output
	  * folder path. Command failures are logged and not thrown, so launching continues.
	  */
	 protected void addNetworkMonitorSupport(IActionScriptProject asProject, boolean isLaunchedOnDevice, IProgressMonitor monitor) throws CoreException {
	        try {
				IHandlerService handlerService=PlatformUI.getWorkbench().getService(IHandlerService.class);			
				ICommandService commandService=PlatformUI.getWorkbench().getService(ICommandService.class);			
				Command netmonAction=commandService.getCommand(NetWorkMonitorCommand);
				// pass the launch target, project name and output folder to the network monitor command
				Parameterization param1=new Parameterization(netmonAction.getParameter(launchParam),new Boolean(isLaunchedOnDevice).toString());
				Parameterization param2=new Parameterization(netmonAction.getParameter(projectParam),asProject.getProject().getName());
				String outpath=asProject.getOutputContainer().getLocation().toOSString();
				Parameterization param3=new Parameterization(netmonAction.getParameter(outputFolderPathParam), outpath);
				
				ParameterizedCommand parmCommand=new ParameterizedCommand(netmonAction, new Parameterization[]{param1, param2, param3});
				handlerService.executeCommand(parmCommand, null);

			} catch (CommandException ex) {
				GlobalLog.log(ex.getLocalizedMessage(), ex);
			}
		}

	/**
	 * Holds the result of the debugger connection. The launching thread reads the session or
	 * exception only after join().
	 */
	private class DebuggingConnectionThread extends Thread
	{
		protected Session fSession;
		protected CoreException fException;
		/**
		 * This must be set before start() in reversed mode. Otherwise connect uses port 0.
		 */
		protected int fDebugPort;
		
		public Session getSession()
		{
			return fSession;
		}

		public CoreException getException()
		{
			return fException;
		}
		
		public void setDebugPort(int debugPort)
		{
			this.fDebugPort = debugPort;
		}
	}
 }
