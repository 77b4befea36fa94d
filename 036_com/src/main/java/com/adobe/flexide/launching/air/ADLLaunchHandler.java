/*
 * Checks and starts AIR application launches through the FDB debugger session manager.
 * preLaunchCheck resolves the AIR directory and launch info, reports a missing debug launcher or
 * runtime directory through the debug prompt status handler, and returns false so the launch
 * stops. launch builds the AIR launch info and lets the platform native extension handler stop it
 * or extend it. It then adjusts the URL, may rewrite the project's application descriptor for ANE
 * packaging, and starts either a run-only process or a debug session. The platformId field, which
 * setPlatformId can change before launch, selects the native extension handler that both of those
 * launch steps consult.
 */
package com.adobe.flexide.launching.air;

import com.adobe.flexbuilder.project.ANE.ANEPackageHandler;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.IAIRBasedProject;
import com.adobe.flexbuilder.project.air.IANEPackageHandler;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.AbstractFdbLaunchDelegate;
import com.adobe.flexide.launching.AbstractFdbLaunchHandler;
import com.adobe.flexide.launching.FlexLaunchStatus;
import com.adobe.flexide.launching.IFlexLaunchConfiguration;
import com.adobe.flexide.launching.LaunchingUtils;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.ILaunchNotification;
import flash.tools.debugger.IProgress;
import flash.tools.debugger.Session;
import flash.tools.debugger.SessionManager;
import flash.tools.debugger.SessionManager2;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.IStatusHandler;

/**
 * A Launch handler that actually does the launch of AIR project's using
 * the FDB session manager.
 */
public class ADLLaunchHandler extends AbstractFdbLaunchHandler
{
	/**
	 * The ID of this launch handler.
	 */
	private static final String ID = "com.adobe.flexide.launching.ADLLaunchHandler";

	/**
	 * the build target this application is gonna run on
	 */
	private String platformId = "com.adobe.flexbuilder.project.air.native";

    /**
     * Set the build target this application is gonna run on
     */
    public void setPlatformId(String platformId)
	{
		this.platformId = platformId;
	}

    @Override
    public boolean preLaunchCheck(IFlexLaunchConfiguration launchConfiguration,
            LaunchMode launchMode, IProgressMonitor monitor)
            throws CoreException
    {
    	String errorMessage = null;
    	boolean status = true;

    	// airDir stays null when the configuration is not an Apollo one or when the lookup throws,
    	// and in either case the file checks below are skipped.
    	IPath airDir = null;
    	try
		{
    		// if this is an apollo launch configuration, check the paths
    		if (launchConfiguration instanceof IApolloLaunchConfiguration)
    		{
        		airDir = LaunchingUtils.getAIRDir((IApolloLaunchConfiguration)launchConfiguration);
    		}
		}
    	catch (CoreException e)
		{
    		// The lookup failure becomes the message shown to the user, so the check still fails
    		// even though no paths were examined.
    		errorMessage = e.getLocalizedMessage();
		}

    	if (airDir != null)
		{
    		// airDir is only non-null after the instanceof test above passed, so this cast holds.
    		AIRLaunchInfo airLaunchInfo = LaunchingUtils.getAIRLaunchInfo((IApolloLaunchConfiguration)launchConfiguration, launchMode);

    		if (airLaunchInfo != null)
			{
    			File airDebugLauncher = airLaunchInfo.airDebugLauncher;
    			// A null launcher is not checked; only a launcher that is set but absent on disk
    			// is reported.
    			if (airDebugLauncher != null && !airDebugLauncher.exists())
				{
    				errorMessage = MessageFormat.format(Messages.getString("ApolloLaunchDelegate.fileDoesNotExist"), airDebugLauncher);
				}
    			else
				{
    				// The runtime directory is only checked once the launcher has passed, so at
    				// most one message is reported.
    				File runtimeDir = airLaunchInfo.airRuntimeDir;
		    		if(runtimeDir != null && !runtimeDir.exists())
	    			{
		    			errorMessage = MessageFormat.format(Messages.getString("ApolloLaunchDelegate.dirDoesNotExist"), runtimeDir);
	    			}
				}
			}
		}

    	if (errorMessage != null)
		{
    		// If no prompter is registered the message is not shown, but the check still returns
    		// false.
    		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
			if (prompter != null)
			{
				prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, errorMessage);
			}
			status = false;
		}

    	return status;
    }

    /**
     * Perform the actual launch of the debug session using FDB
     */
    @Override
	public Session launch(IFlexLaunchConfiguration launchConfiguration,
			LaunchMode launchMode,
			ILaunch launch,
			IProgressMonitor monitor)
	throws CoreException
	{
		String url = launchConfiguration.getLaunchURL(launchMode, false);
		SessionManager mgr = getSessionManager();

		// The task has 100 units, and the finally block below ends it on every path, including the
		// early return.
		monitor.beginTask("", 100); //$NON-NLS-1$

		try
		{
			// The session manager calls this after its launch attempt. A null exception means
			// nothing went wrong and is ignored. Failures are shown through the prompter, with
			// command line failures formatted by LaunchingUtils. A CoreException from the prompter
			// is logged because notify cannot throw it.
			ILaunchNotification launchNotification = new ILaunchNotification() {
				public void notify(IOException ioe) {
					try {
						if (ioe != null) {
							String text;
							if (ioe instanceof CommandLineException) {
								text = LaunchingUtils
										.getCommandLineExceptionText((CommandLineException) ioe);
							} else {
								text = ioe.getLocalizedMessage();
							}
							IStatusHandler prompter = DebugPlugin.getDefault()
									.getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
							if (prompter != null) {
								prompter.handleStatus(FlexLaunchStatus.LAUNCH_FAILED, text);
							}
						}
					} catch (CoreException e) {
						GlobalLog.log(null, e);
					}
				}
			};

			// Unlike preLaunchCheck, this casts without a type test, so the configuration passed
			// to launch must be an IApolloLaunchConfiguration.
			AIRLaunchInfo airLaunchInfo = getAIRLaunchInfo((IApolloLaunchConfiguration)launchConfiguration, launchMode);
			// This may set extDir and the profile on airLaunchInfo, and both values then reach the
			// session manager below.
			boolean proceedWithNativeExtension = applyNativeExtensionDetails(launchConfiguration.getProject(), airLaunchInfo, this.platformId);

			// When the native extension handler declines, the monitor is marked canceled and null
			// is returned instead of a session.
			if(!proceedWithNativeExtension) 
			{
				// user wishes to NOT to continue, stop here
				monitor.setCanceled(true);
				monitor.done();				
				return null;
			}
									
			// adjust the URL for the Windows encoding problem
			url = PathUtils.adjustUrlForWindowsEncodingProblem(url, false);

			//check if need to be modified appXML for ANE Package
			modifyAppXMLforANEPackaging(launchConfiguration.getProject(), url);
			
			IProgress launchProgressCallback = createFdbProgressMonitor(mgr, monitor);
			try
			{
				Session session = null;
				// A RUN launch with a SessionManager2 starts a plain process stored in
				// fSystemProcess, and session stays null, so null is returned.
				if (launchMode == LaunchMode.RUN && mgr instanceof SessionManager2)
				{
					SessionManager2 mgr2 = (SessionManager2)mgr;
					fSystemProcess = mgr2.launchForRun(url, airLaunchInfo, launchProgressCallback, launchNotification);
				}
				else {
					// ActionScript exceptions are recognized only in DEBUG mode, so a RUN launch
					// with an older session manager gets a session with them off.
					boolean recognizeActionscriptExceptions = (launchMode == LaunchMode.DEBUG);
					session = mgr.launch(url, 
										 airLaunchInfo,
										 recognizeActionscriptExceptions,
										 launchProgressCallback,     // opportunity to cancel
										 launchNotification); 		 // notification we've launched
				}
				return session;
			}
			catch (IOException e)
			{
				// IOExceptions from the session manager are rethrown as CoreExceptions built by
				// LaunchingUtils.
				throw LaunchingUtils.convertFdbException(e, monitor);	
			}
		}
		finally
		{
			monitor.done();
		}
	}

    /**
     * Returns whether the launch should go on. Null launch info returns true without consulting
     * any handler.
     */
    private static boolean applyNativeExtensionDetails(IActionScriptProject airProject,  AIRLaunchInfo airLaunchInfo, String buildTargetName)
	{
		if(airLaunchInfo == null)
		{
			return true;
		}

		boolean proceed = true;
		// With no handler for the build target, proceed stays true and the launch info is left
		// unchanged.
		IANEPackageHandler platformANEHandler =  ANEPackageHandler.getHandler().getPlatformANEHandlder(buildTargetName);
		if(platformANEHandler != null)
		{
			// The handler decides whether to continue. The native platform id is passed here
			// whatever buildTargetName is.
			proceed = platformANEHandler.showAnePackagingErrorMessage(airProject, "com.adobe.flexbuilder.project.air.native", null);
			if(proceed)
			{
				IPath aneFolder = platformANEHandler.getANEFolder(airProject, true);
				if(aneFolder != null)
				{
					airLaunchInfo.extDir = aneFolder.toOSString();
					// The profile is changed only when an ANE folder exists: "mobileDevice"
					// becomes "extendedMobileDevice", and null or any other value, such as
					// "desktop", becomes "extendedDesktop".
					if(airLaunchInfo.profile != null && airLaunchInfo.profile.equals("mobileDevice"))
					{
						airLaunchInfo.profile = "extendedMobileDevice";
					}
					else {
						airLaunchInfo.profile = "extendedDesktop";
					}
				}
			}
		}
		return proceed;
	}

    /**
     * Does nothing for non-AIR projects, without a platform handler, or when the URL does not
     * resolve to a file inside the project.
     */
    private void modifyAppXMLforANEPackaging(IActionScriptProject project, String url)
    {
    	if(project instanceof IAIRBasedProject)
    	{
    		IAIRBasedProject airProejct = (IAIRBasedProject)project;
			ANEPackageHandler handler = ANEPackageHandler.getHandler();
			if ( handler != null)
			{
				IANEPackageHandler platformANEHandlder = handler.getPlatformANEHandlder(platformId);
				if (platformANEHandlder != null)
				{
					IResource lauchXML = null;
					try{
						String absoluteXMPPath = null;

						// fall back to the Xalan URI parser if java.net.URI rejects the URL
						try
						{
							// The path part of the URL is used, so
							// file:/ws/proj/bin-debug/Main-app.xml gives
							// /ws/proj/bin-debug/Main-app.xml.
							absoluteXMPPath = new URI(url).getPath();
						}catch(Exception e)
						{
							absoluteXMPPath = new com.sun.org.apache.xml.internal.utils.URI(url).getPath();
						}
	                    if (absoluteXMPPath != null)
	                    {
	                        Path newPath = new Path(absoluteXMPPath);
	                        IActionScriptProjectSettings settings = airProejct.getProjectSettings();
	                        IPath projectLocation = settings.getProjectLocation();

	                        IPath appXMlPath = null;
	                        // The path is made project-relative only when it starts with the
	                        // project location. For example, location /ws/proj has 2 segments,
	                        // both match, and removing them leaves bin-debug/Main-app.xml for
	                        // findMember.
	                        if (projectLocation != null
	                                && newPath.matchingFirstSegments(projectLocation) == projectLocation.segmentCount())
	                        {
	                            appXMlPath = newPath.removeFirstSegments(projectLocation.segmentCount());
	                        }

	                        if (appXMlPath != null)
	                        {
	                            lauchXML = airProejct.getProject().findMember(appXMlPath);
	                        }

	                        // Only a workspace file is passed on; a folder or an unmatched path is
	                        // skipped.
	                        if (lauchXML != null
	                                && lauchXML instanceof IFile)
	                        {

	                            platformANEHandlder.modifyAppXMLforPackaging(airProejct, (IFile)lauchXML);
	                        }
	                    }
					}catch(Exception e)
					{
						// Any failure here is only logged, so the launch continues with the
						// descriptor unchanged.
						GlobalLog.log(e.getLocalizedMessage());
					}
				}

			}
    	}
    }

	/**
	 * Returns the AIR launch info for the given configuration and mode.
	 */
    protected AIRLaunchInfo getAIRLaunchInfo(IApolloLaunchConfiguration launchConfiguration, LaunchMode launchMode)
    {
    	// Subclasses can override this to supply the launch info used by launch.
    	return LaunchingUtils.getAIRLaunchInfo(launchConfiguration, launchMode);
    }

    public String getName()
    {
        return Messages.getString("ADLLaunchHandler.Name");
    }

    /**
     * {@inheritDoc}
     */
	public String getId()
    {
    	return ID;
    }
}
