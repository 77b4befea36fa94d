package com.adobe.flexide.launching;

import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.IFlexProjectSettings;
import com.adobe.flexbuilder.project.LaunchMode;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.air.internal.ApolloProject;
import com.adobe.flexbuilder.project.air.internal.xml.ApolloVersionUtility;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKPreferences;
import com.adobe.flexbuilder.util.FlashPlayerVersion;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.PathUtils;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.air.IApolloLaunchConfiguration;
import com.adobe.flexide.launching.internal.FlexLaunchingPlugin;
import com.adobe.flexide.launching.internal.playertrust.PlayerTrustWarningTracker;

import flash.tools.debugger.AIRLaunchInfo;
import flash.tools.debugger.AlreadyActiveApplicationException;
import flash.tools.debugger.CommandLineException;
import flash.tools.debugger.Player;
import flash.tools.debugger.SessionManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.ui.PlatformUI;

/**
 * Helper methods shared by the launching code.
 */
public class LaunchingUtils 
{
    /**
     * Minimum Flash Player version required for launching. 
     */
    public static final FlashPlayerVersion MIN_PLAYER_VERSION =
        new FlashPlayerVersion(9, 0, 115, 0);
    
    /**
     * @param playerVersion Version of player being used; must be non-null
     * @param launchMode Launch mode; must be run, debug, or profile
     * @return OK status if player is allowed, or appropriate error code
     * (FLASH_PLAYER_NOT_DEBUGGER, FLASH_PLAYER_TOO_OLD) if not.
     */
    public static IStatus getDebuggerPlayerVersionStatus(FlashPlayerVersion playerVersion, 
                                                         LaunchMode launchMode)
    {
        IStatus retval;
        // The minimum version is checked first, so an old non-debugger player reports
        // FLASH_PLAYER_TOO_OLD rather than FLASH_PLAYER_NOT_DEBUGGER.
        if (playerVersion.compareTo(MIN_PLAYER_VERSION) < 0)
        {
            retval = FlexLaunchStatus.FLASH_PLAYER_TOO_OLD;
        }
        else if ((launchMode == LaunchMode.DEBUG || launchMode == LaunchMode.PROFILE)
                  && !playerVersion.isDebugger())
        {
            retval = FlexLaunchStatus.FLASH_PLAYER_NOT_DEBUGGER;
        }
        else
        {
            retval = Status.OK_STATUS;
        }
        
        return retval;
    }
    
    /**
     * Check if the player supports AS3 debugging.  If it does not, prompt the user for an
     * action.
     * @param delegatePromptStatus 
     * @return true if the launch should continue
     */
    public static boolean checkWebPlayerIsAS3Debugger(IFlexLaunchConfiguration flexLaunchConfig,
                                               final LaunchMode launchMode,
                                               IStatus delegatePromptStatus) 
        throws CoreException
    {
        boolean continueLaunch = true;
        
        IActionScriptProject project = flexLaunchConfig.getProject();

        String launchURL = flexLaunchConfig.getLaunchURL(launchMode, false);
        // An empty launch URL gives no player to check, so the launch continues without any
        // prompt.
        if (launchURL.length() == 0)
        {
            return true;
        }
		
		final SessionManager manager = FlexLaunchUtils.getSessionManager();
		IStatus status;
        File playerPath = null;
        
        AIRLaunchInfo airLaunchInfo = null;
        // Only AIR configurations carry launch info; for web launches null is passed and the
        // session manager resolves the player from the URL alone.
        if (flexLaunchConfig instanceof IApolloLaunchConfiguration){
            airLaunchInfo = getAIRLaunchInfo((IApolloLaunchConfiguration)flexLaunchConfig, launchMode);
        }
        
        Player player = null;
        FlashPlayerVersion installedPlayerVersion = null;
        FlashPlayerVersion projectMinPlayerVersion = null;
        
        player = manager.playerForUri(launchURL, airLaunchInfo);
        if (player != null)
        {
        	playerPath = player.getPath();
        	// A player with no path cannot have its version read, so it is accepted as OK and the
        	// project version check below is skipped.
        	if (playerPath != null)
        	{
                try
                {
                		installedPlayerVersion = new FlashPlayerVersion(playerPath);
                		status = getDebuggerPlayerVersionStatus(installedPlayerVersion, launchMode);
                }
                catch (IOException ioe)
                {
            		// An unreadable player file is treated the same as no player, and the prompt
            		// then receives the player path as its source.
            		status = FlexLaunchStatus.FLASH_PLAYER_NOT_FOUND;
                }
        	}
        	else
        	{
        		status = Status.OK_STATUS;
        	}
        }
        else
        {
            status = FlexLaunchStatus.FLASH_PLAYER_NOT_FOUND;
        }

        // Check in the project.
        if (status.isOK() && project != null && installedPlayerVersion != null) 
        {
            projectMinPlayerVersion = project.getProjectSettings().getTargetPlayerVersion();
            if (installedPlayerVersion.compareTo(projectMinPlayerVersion) < 0)
            {
            	status = FlexLaunchStatus.FLASH_PLAYER_TOO_OLD_FOR_THIS_PROJECT;
            }
        }

        if (!status.isOK())
        {
            // An ERROR status stops the launch by default; it still continues only if a prompter
            // exists and answers yes. Non-error statuses continue unless the prompter says no.
            if (status.getSeverity() == IStatus.ERROR)
                continueLaunch = false;
            IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
            if (prompter != null) {
                Object source = null;
                // Each status gets its own source object, because the prompter needs different
                // data for each case: the player path for NOT_FOUND, the installed version for
                // TOO_OLD, launch URL and player for NOT_DEBUGGER, and both versions for
                // TOO_OLD_FOR_THIS_PROJECT.
                if (status == FlexLaunchStatus.FLASH_PLAYER_NOT_FOUND)
                	source = playerPath;
                else if (status == FlexLaunchStatus.FLASH_PLAYER_TOO_OLD)
                    source = installedPlayerVersion;
                else if (status == FlexLaunchStatus.FLASH_PLAYER_NOT_DEBUGGER)
                    source = new PlayerIsNotAS3DebuggerInfo(launchURL, player);
                else if (status == FlexLaunchStatus.FLASH_PLAYER_TOO_OLD_FOR_THIS_PROJECT){
                	PlayerIsTooOldForThisProjectInfo exceptionInfo = new PlayerIsTooOldForThisProjectInfo();
                	exceptionInfo.installedPlayerVersion = installedPlayerVersion;
                	exceptionInfo.playerVersionRequiredByProject = projectMinPlayerVersion;
                    source = exceptionInfo;
                }else
                	assert(false);
                
                // returns true on Yes and false on No.
                continueLaunch = (Boolean) prompter.handleStatus(status, source);
            }
        }

        return continueLaunch;
    }
    
    /**
     * Creates a populated AIRLaunchInfo object specific to this Flex Launch configuration
     * 
     * @param airLaunchConfig The Air Launch Configuration
     * @param launchMode The Launch Mode
     * @return A Populated AIRLaunchInfo object specific to this Flex Launch configuration
     */
    public static AIRLaunchInfo getAIRLaunchInfo(IApolloLaunchConfiguration airLaunchConfig,
                                                 LaunchMode launchMode){
        AIRLaunchInfo airLaunchInfo = new AIRLaunchInfo();
        
        IPath airDirVar = null;
        
    	try{
    	    // A missing project or SDK is not fatal here; the launcher, runtime and content fields
    	    // then stay unset, and only the security policy and arguments are filled in.
    	    airDirVar = getAIRDir(airLaunchConfig);
    	}catch(CoreException ex){
    	    // ignore any issues getting the directory.
    	}        
    	
    	
        if (airDirVar != null){
            airLaunchInfo.airDebugLauncher = airDirVar.toFile();
            
            String adlExecutable;
			String runtimeDir;
        	
            // Every OS other than win32 uses the plain adl name and the mac runtime directory.
            if ("win32".equals(Platform.getOS())){
            	adlExecutable = "adl.exe";
            	runtimeDir = "win";
            }else{
            	adlExecutable = "adl";
            	runtimeDir = "mac";
            }
            
            // Path to the adl executable
            airLaunchInfo.airDebugLauncher = 
                new File(airDirVar.toFile(), "bin/" + adlExecutable);

            // Path to the directory with the runtime files; if it does not
            // exist, fall back to the runtime of the default SDK.
            airLaunchInfo.airRuntimeDir = 
                new File(airDirVar.toFile(), "runtimes/air/" + runtimeDir);
            
            // The runtime directory of the project's SDK may be absent; the default SDK's runtime
            // is used only if that SDK is valid, otherwise the absent path is kept.
            if (!airLaunchInfo.airRuntimeDir.exists())
            {
                IFlexSDKPreferences sdkPrefs = FlexBuilderInstallation.getInstalledFlexSDKPreferences();
                if (sdkPrefs != null)
                {
                    IFlexSDK defaultSDK = sdkPrefs.getDefaultFlexSDK();
                    if (defaultSDK != null && defaultSDK.isValid())
                    {
                        airLaunchInfo.airRuntimeDir = 
                            new File(defaultSDK.getLocation().toFile(),
                                     "runtimes/air/" + runtimeDir);
                    }
                }
            }
            
            String publisherID = airLaunchConfig.getAIRPublisherID();
            if (publisherID != null && publisherID.length() > 0){
                airLaunchInfo.airPublisherID = publisherID;
            }
            
            String profile = airLaunchConfig.getAIRProfile();
            if (profile != null && profile.length() > 0){
                // only pass profile through directly if the project is an Athena project.
                
                IActionScriptProject project = airLaunchConfig.getProject();
                if (project != null){
                    IFlexSDK sdk = project.getProjectSettings().getFlexSDK();
                    // Profile is dropped only when the SDK is known and its AIR version is not
                    // Athena; with no project or no SDK the profile is still passed through.
                    if (sdk != null && !ApolloVersionUtility.isAthena(sdk.getAirVersion())){
                        profile = null;
                    }
                }

                if (profile != null){
                    airLaunchInfo.profile = profile;
                }
            }
            
            int airdpi = airLaunchConfig.getAIRDPI();
            
            // -1 or any negative DPI means unset, so the launcher default is used.
            if (airdpi > -1){
                airLaunchInfo.dpi = airdpi;
            }
            
            String screenSize = airLaunchConfig.getAIRScreenSize();
            // Screen size applies only to the mobileDevice profile, which can have been cleared
            // above; "-1" and empty mean unset.
            if (profile != null &&
            		profile.equals("mobileDevice") &&
            	    screenSize != null &&
            	    screenSize.length() > 0 &&
            	    !screenSize.equals("-1")){
            	
            	airLaunchInfo.screenSize = screenSize;
            }

            // The application content root is the parent directory of the
            // launch file, adjusted for the Windows encoding problem.
            String launchURL = airLaunchConfig.getLaunchURL(launchMode, false);
            try
            {
	            URI uri = new URI(launchURL);
	            // new File(URI) accepts only absolute hierarchical file URIs; other schemes throw
	            // IllegalArgumentException, which is not caught here.
	            File appContentFile = new File(uri).getParentFile();
	            String appContentEncodedString = 
	                PathUtils.adjustUrlForWindowsEncodingProblem(appContentFile.getPath(), false);
	            airLaunchInfo.applicationContentRootDir =
	                new File(appContentEncodedString);                
            }
            catch (URISyntaxException use)
            {
                GlobalLog.log("Error creating URI from \"" + launchURL + "\"", use);
                // A malformed URL is logged and leaves no content root, and the launch info is
                // still returned.
                airLaunchInfo.applicationContentRootDir = null;
            }
        }
    	
        IPath airSecurityPolicy = airLaunchConfig.getApolloSecurityPolicy();
    	// An empty path with zero segments counts as no policy.
    	if (airSecurityPolicy != null && airSecurityPolicy.segmentCount() > 0){
    	    airLaunchInfo.airSecurityPolicy = airSecurityPolicy.toFile();
    	}
    	
    	airLaunchInfo.applicationArguments = airLaunchConfig.getApolloCommandLineArguments();

        return airLaunchInfo;
    }

    /**
     * Returns the path to the AIR SDK to be used with given project.
     * 
     * @return Path to the AIR SDK to be used with this project
     * @throws CoreException
     */
    public static IPath getAIRDir(IApolloLaunchConfiguration airLaunchConfig) throws CoreException{
        IActionScriptProject project = airLaunchConfig.getProject();
        if (project == null)
        {
            String message = MessageFormat.format(com.adobe.flexide.launching.air.Messages.getString("ApolloLaunchDelegate.cannotFindProject"),
                    new Object[] {airLaunchConfig.getProjectName()});
            throw new CoreException(FlexLaunchingPlugin.createStatusError(message, null));
        }

        IFlexSDK flexSDK = project.getProjectSettings().getFlexSDK();
        if (flexSDK == null)
        {
            String message = MessageFormat.format(com.adobe.flexide.launching.air.Messages.getString("ApolloLaunchDelegate.cannotFindSdk"),
                    new Object[] {project.getProjectSettings().getFlexSDKName(),
                                  project.getProject().getName()});
            throw new CoreException(FlexLaunchingPlugin.createStatusError(message, null));
        }

        return flexSDK.getLocation();
    }
    
    /**
     * Call all of the Flex launch extensions with preLaunchCheck so
     * they can perform any custom verification on the process that is being
     * launched. 
     * @param launchURL The URL to launch.
     * @param launchMode RUN, DEBUG, or PROFILE correspondong to the type of launch occuring
     * @param flexLaunchConfig
     * @param monitor Progress monitor for user to cancel if necessary
     * @return True if the process should continue launching, false to cancel the launch
     */
    public static boolean flexPreLaunchCheck(final String launchURL,
                                      final LaunchMode launchMode,
                                      final IFlexLaunchConfiguration flexLaunchConfig,
                                      final IProgressMonitor monitor)
                           throws CoreException
    {
        // The array lets the anonymous runnable report the prompt result back, since a captured
        // local must be final.
        final boolean[] retval = { true };
        
        FlexLaunchExtensionHandler.callLaunchExtensions(new ILaunchExtensionRunnable(){
            public IStatus run(IFlexLaunchEvents flexLaunchEvents) throws CoreException {
                IStatus status = flexLaunchEvents.preLaunchCheck(launchURL,
                                                                 launchMode,
                                                                 flexLaunchConfig,
                                                                 monitor);
                if (!status.isOK()){
                    IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(
                                                        AbstractFdbLaunchDelegate.PROMPT_STATUS);
                    if (prompter != null) {
                        Boolean ok = (Boolean)prompter.handleStatus(status, null);
                        // Unboxing fails with an exception if the prompter returns null.
                        if (!ok){
                            retval[0] = false;
                        }
                
                        // CANCEL_STATUS is returned whether or not the user agreed.
                        return Status.CANCEL_STATUS;
                    }
                }
                return Status.OK_STATUS;
            }
        });
        return retval[0];
    }
    
    /**
     * Convert an IOException thrown by the debugger to a CoreException
     * that can be thrown.
     * 
     * @param ioe Exception thrown; not null
     * @param monitor 
     * @return CoreException with appropriate error message
     */
    public static CoreException convertFdbException(IOException ioe,
                                                     IProgressMonitor monitor)
    {
        // Rethrow to dispatch on the type of the exception.
        try
        {
            // Rethrowing lets the catch clauses dispatch on the runtime type; the specific
            // subclasses must stay listed before IOException.
            throw ioe;
        }
        catch (FileNotFoundException f)
        {
            return new FlexDebugMessageException(
                        MessageFormat.format(Messages.getString("FlexProcess.withFilename"),
                                             new Object[] { f.getLocalizedMessage() }),
                        f);
        }
        catch (SocketTimeoutException s)
        {
            String debugHelpURL = LocalizationUtil.localizeGoURL("http://www.vendor.example/go/".concat("fb_device_debug_help"));
            return new FlexDebugMessageException(
                MessageFormat.format(Messages.getString("FlexProcess.debugTimedOut"), //$NON-NLS-1$
                                     new Object[] { debugHelpURL }),
                s);
        }
        catch (AlreadyActiveApplicationException aaae)
        {
            return new FlexDebugMessageException(aaae.getMessage(), aaae);
        }
        catch (CommandLineException cle) 
        {
            return new FlexDebugMessageException(getCommandLineExceptionText(cle), cle);
        }
        catch (IOException e)
        {
            // If the progress monitor has been cancelled, this error will not
            // be displayed.
            if (monitor.isCanceled())
                return new CoreException(Status.CANCEL_STATUS);
            else
                return new FlexDebugMessageException(e.getLocalizedMessage(), e);
        }
    }

    
    /**
     * Used in <code>getCommandLineExceptionText(CommandLineException)</code>. The preface message is
     * the localized message of the exception.
     * 
     * @return preface message
     */
    public static String getExceptionPrefaceText(CommandLineException e) {
            return e.getLocalizedMessage();
    }
    
    /**
     * Returns the exception message to present to a user for a <code>CommandLineException</code>, 
     * never <code>null</code>.
     * 
     * @return the exception message
     */
    public static String getCommandLineExceptionText(CommandLineException e) {
            String fNewline = System.getProperty("line.separator", "\n"); //$NON-NLS-1$ //$NON-NLS-2$
            StringBuffer fullErrorMessage = new StringBuffer();
            // first part of the error message is the "primary" message string
            fullErrorMessage.append(getExceptionPrefaceText(e));
            // then there are two blank lines 
            fullErrorMessage.append(fNewline);
            fullErrorMessage.append(fNewline);
            // then the command line output
            fullErrorMessage.append(e.getCommandOutput());
            // two more blank lines
            fullErrorMessage.append(fNewline);
            fullErrorMessage.append(fNewline);
            // display the command here
            fullErrorMessage.append(Messages.getString("FlexProcess.command")).append(" "); //$NON-NLS-1$ //$NON-NLS-2$
            String[] words = e.getCommandLine();
            for (String word : words) {
                  // Words containing spaces are quoted so the shown command can be copied and run;
                  // other quotes are not escaped.
                  if (word.indexOf(' ') != -1) {
                          word = '"' + word + '"';
                  }
                  fullErrorMessage.append(word).append(" "); //$NON-NLS-1$
            }
            return fullErrorMessage.toString();
    }
    
    /**
     * Checks if the player trusts the target file.  If it does not, a warning is 
     * displayed to the user.  Once accepted, the warning is not shown again for
     * the directory.  The warning is not displayed if the project is an
     * Apollo project.
     *  
     * @param launchURL
     * @param flexLaunchConfig
     * @return true if the launch should continue, false to cancel
     */
    public static boolean warnFlashPlayerTrust(String launchURL, IFlexLaunchConfiguration flexLaunchConfig)
    {        
        try
        {
            // AIR projects never get the trust warning.
            if (flexLaunchConfig.getProject() instanceof ApolloProject)
            {
                return true;
            }

            // Only local file URLs are checked.
            File launchFile = null;

            try
            {
                URI uri = new URI(launchURL);
                if ("file".equals(uri.getScheme()))
                {
                    try
                    {
                        launchFile = new File(uri);
                    }
                    catch (IllegalArgumentException iae)
                    {
                        // not a hierarchical file URI; no check
                    }
                }                
            }
            catch (URISyntaxException urise)
            {
                // An unparseable URL is treated as a plain file path.
                launchFile = new File(launchURL);
            }

            if (launchFile == null)
            {
                return true;
            }

            PlayerTrustWarningTracker playerTrustWarningTracker =
                PlayerTrustWarningTracker.getInstance();

            IPath directory = new Path(launchFile.getParent());
            IPath workspaceRoot = ResourcesPlugin.getWorkspace().getRoot().getLocation();

            // While the player is not loaded yet, clear the warning state of
            // these directories.
            if (!playerTrustWarningTracker.isPlayerAlreadyLoaded())
            {
                playerTrustWarningTracker.removeDirectoryFromWarningList(directory);
                
                playerTrustWarningTracker.removeDirectoryFromWarningList(workspaceRoot);
            }

            boolean showWarning = false;

            // See if we need to show the warning
            if (playerTrustWarningTracker.doesDirectoryNeedWarning(directory)) {
                showWarning = true;
            } else {
                // A directory inside the workspace also needs the warning
                // if the workspace root still needs it.
                if (workspaceRoot.isPrefixOf(directory)
                    && playerTrustWarningTracker.doesDirectoryNeedWarning(workspaceRoot)) {
                    showWarning = true;
                }
            }

            if (!showWarning) {
                return true;
            }

            IStatusHandler prompter =
                DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);

            if (prompter == null) {
                // With no prompter the launch proceeds silently, and the warning state is left as
                // it is.
                return true;
            }

            Boolean ok = (Boolean)prompter.handleStatus(FlexLaunchStatus.FLASH_PLAYER_MAY_SHOW_SECURITY_ERROR,
                                                        null);
            boolean retval = ok.booleanValue();

            // Make sure that we don't warn again for this directory on this session
            if (retval) {
                // Both the directory and the root are cleared only on acceptance; declining keeps
                // the warning for the next launch.
                playerTrustWarningTracker.removeDirectoryFromWarningList(directory);
                playerTrustWarningTracker.removeDirectoryFromWarningList(workspaceRoot);
            }

            return retval;
        }
        catch (CoreException ce)
        {
            // Log and continue the launch
            GlobalLog.log(null, ce);
            // A failure while checking never blocks the launch.
            return true;
        }
    }
    
    /**
     * Warn the user if a server is configured on the project.
     * 
     * @param flexLaunchConfiguration Configuration of launch; must not be null
     */
    public static void warnLocalHostServer(final IFlexLaunchConfiguration flexLaunchConfiguration)
    {
        
        IActionScriptProject project = flexLaunchConfiguration.getProject();
        if (project == null)
            return;
        
        IActionScriptProjectSettings settings = project.getProjectSettings();
        if (settings instanceof IFlexProjectSettings)
        {
            IFlexProjectSettings projectSettings = (IFlexProjectSettings)settings;
            if (projectSettings.hasServer())
            {
                final IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AbstractFdbLaunchDelegate.PROMPT_STATUS);
                if (prompter != null)
                {
                    Runnable r = new Runnable()
                    {
                        public void run()
                        {
                            try
                            {
                                prompter.handleStatus(FlexLaunchStatus.LOCALHOST_WARNING, flexLaunchConfiguration);
                            }
                            catch (Exception e)
                            {
                                GlobalLog.log(null, e);
                            }
                        }
                    };
                    
                    // Need to execute this on the UI thread
                    PlatformUI.getWorkbench().getDisplay().syncExec(r);
                }
            }
        }
    }
}
