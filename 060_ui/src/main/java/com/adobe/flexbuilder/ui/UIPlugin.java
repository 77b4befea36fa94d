/*
 * Plugin activator for the UI bundle. The constructor stores the singleton and loads an optional
 * resource bundle. start() then resolves the bundle's root URL, starts the ASN UI bridge and
 * schedules Headlights usage reporting on the UI thread; when the project core's OldWorkspace
 * preference is set, it also queues a migration prompt. The static helpers getDefault,
 * getResourceString and log all read the singleton set in the constructor, and the static url
 * field filled during start() is what checkForFlexBuilderUpdates hands to the update launcher.
 * stop() shuts Headlights down when it is enabled.
 */
package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.project.internal.EclipseVersion;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogWithToggle;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexbuilder.utils.osnative.NativeControl;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;
import com.adobe.flexide.nativelibs.Headlights;
import com.adobe.flexide.nativelibs.NativeLibsPlugin;

import java.io.IOException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;

/**
 * The main plugin class to be used in the desktop.
 */
public class UIPlugin extends AbstractUIPlugin {
	
	//The shared instance.
	private static UIPlugin plugin;
	//Resource bundle.
	private ResourceBundle resourceBundle;
	
	/**
	 * Cached registry: createImageRegistry fills it on its first call and returns this same
	 * instance on every later call.
	 */
	private ImageRegistry fImageRegistry;
	
	/**
	 * Resolved root URL of this bundle, assigned by initURL during start(); it stays null until
	 * start() has run.
	 */
	public static URL url;
	
	/**
	 * Go link shown in the migration dialog, passed through LocalizationUtil.localizeGoURL before
	 * use.
	 */
	public static final String GO_URL_WORKSPACE_LINK = "http://www.adobe.com/go/fb_reuseworkspace";
		
	/**
	 * The constructor.
	 */
	public UIPlugin() {
		super();

		// The singleton is assigned before the resource bundle is loaded, so getDefault() returns
		// this instance even when the lookup below fails.
		plugin = this;
		try {
			// A missing bundle is tolerated: resourceBundle stays null, and getResourceString then
			// returns every key unchanged.
			resourceBundle = ResourceBundle.getBundle("com.adobe.flexbuilder.ui.UIPluginResources"); //$NON-NLS-1$
		} catch (MissingResourceException e) {
			resourceBundle = null;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext context) throws Exception
	{
		// The superclass start runs before initURL, which reads getBundle() to locate the bundle
		// root.
		super.start(context);
		
		// Initialize the URL when the plugin starts up.
		initURL();
		
		// Reference EditorsUI early.
		EditorsUI.class.getName();
		
		// Initialize the ASNUIBridge.
		ASNUIBridge.start();

		// This only schedules work on the display; the reporting setup itself runs later on the UI
		// thread.
		initializeHeadlights();
		
		FlexProjectCore projectPlugin = FlexProjectCore.getDefault();
		Preferences pref = projectPlugin.getPluginPreferences();
		// The OldWorkspace flag is read from the project core's preferences, not from this
		// plugin's preference store.
		if ( pref.getBoolean("OldWorkspace"))
		{
			// Deferred with asyncExec so the dialog opens on the UI thread after start() has
			// returned, instead of blocking plugin activation.
			Display.getDefault().asyncExec(new Runnable() {
	           public void run() {
	        	   
	        	   promptForMigrate();
	           }
		    });
		}

	}
		
	/**
	 * Shows the workspace-migration notice unless the NoPromptForMigrate preference is already
	 * true. The dialog's toggle state is written back to that preference, so checking the toggle
	 * suppresses the prompt on later starts.
	 */
	private void promptForMigrate()
	{
	
		IPreferenceStore prefStore = getDefault().getPreferenceStore();

        boolean noPromptForExit =
            prefStore.getBoolean("NoPromptForMigrate");

        
		if (!noPromptForExit)
		{
            // Show the message dialog
			MessageDialogWithToggle dlg = new MessageDialogWithToggle(Display.getCurrent().getActiveShell(), 
                        Messages.getString("DialogTitle"), null,
                        Messages.getString("WorkspaceDialogMessage"),
                        Messages.getString("WorkspaceLinkMessage"),
                        LocalizationUtil.localizeGoURL(GO_URL_WORKSPACE_LINK), 4,
						new String[] { IDialogConstants.OK_LABEL }, 0, 
						Messages.getString("WorkspacePrompt"), false);

			dlg.open();
            
            // update the preference
            prefStore.setValue("NoPromptForMigrate",
    					dlg.getToggleState());
		}
	}
	
	/**
	 * Initializes Headlights.
	 */
	private void initializeHeadlights() {
		// If Adobe PIP is not enabled, do nothing.
		if (!Headlights.isAdobePIPEnabled())
			return;
		
		// Exceptions raised while checking the workbench or scheduling the Runnable are logged
		// instead of failing start(). Exceptions thrown inside the Runnable happen later on the UI
		// thread and are not caught here.
		try {
			// If workbench is not running, do nothing.
			if (!PlatformUI.isWorkbenchRunning())
				return;
			
			// If no workbench, do nothing.
			IWorkbench workbench = getWorkbench();
			// Each guard returns quietly, so Headlights is simply not set up when there is no
			// usable workbench or display.
			if (workbench == null)
				return;

			// If workbench display is disposed, do nothing.
			Display display = workbench.getDisplay();
			if (display.isDisposed())
				return;
			
			// Initialize headlights.
			display.asyncExec(new Runnable() {
				@SuppressWarnings("synthetic-access")
				public void run() {
					// Development builds do not initialize Headlights.
					if(FlexBuilderInstallation.isDevBuild()) return;
					
					// Get native window handle.
					long nativeWindowHandle = NativeControl.getOSShellHandle(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
									
					// Get Native Libs folder.
					String nativeLibsFolderPath = NativeLibsPlugin.getNativeLibsFolderPath();
					
					// Get serialization state.
					int serializationState = 4;
					// The state starts at 4 and becomes 1 for a trial, or 2 for standard or
					// premium. Trial is tested first, so a trial that also reports standard still
					// gets 1.
					if (ASNBridge.getDefault().isTrial())
						serializationState = 1;
					else if (ASNBridge.getDefault().isStandard() || ASNBridge.getDefault().isPremium())
						serializationState = 2;
					
					// Get locale of the user.
					String userLocaleLang = Locale.getDefault().toString();

					// Get build number.
					String fbBuildNumber = FlexBuilderInstallation.getFlexBuilderBuildNumber();
					
					// Get user visible version.
					String fbVersionNumber = FlexBuilderInstallation.getFlexBuilderUserVisibleApplicationVersion();
					
					// Set product display name.
					String fbProductName = "Flash Builder";
					Headlights.AdobePIPSetProductDisplayName(0, "Help us improve Adobe products");
					
					// Initialize headlights.
					Headlights.AdobePIPInitialize("CS5.5", fbProductName, fbVersionNumber, fbBuildNumber, userLocaleLang, serializationState, nativeWindowHandle, nativeLibsFolderPath, "CS5.5");
										
					// Add user tracking data.
					int userDataHandle;
					// A zero log handle skips all environment data; none of the UT calls below
					// run.
					long loggingHandle = Headlights.AdobePIPGetLogHandle();
					if (loggingHandle != 0) {		
						// Each UTNewDataGroup call returns a new handle, and the UTAddToGroup
						// calls that follow attach their name/value pairs to the group created
						// most recently.
						userDataHandle = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentBasic", null, 0);
						Headlights.UTAddToGroup(userDataHandle, "OSName", System.getProperty("os.name") );
						Headlights.UTAddToGroup(userDataHandle, "OSVersion", System.getProperty("os.version") );
						Headlights.UTAddToGroup(userDataHandle, "OSArch", System.getProperty("os.arch") );
						Headlights.UTAddToGroup(userDataHandle, "JavaVendor", System.getProperty("java.vendor") );
						Headlights.UTAddToGroup(userDataHandle, "JavaVMVendor", System.getProperty("java.vm.vendor") );
						Headlights.UTAddToGroup(userDataHandle, "JavaVMName", System.getProperty("java.vm.name") );
						Headlights.UTAddToGroup(userDataHandle, "JavaVMVersion", System.getProperty("java.vm.version") );
						Headlights.UTAddToGroup(userDataHandle, "JavaVersion", System.getProperty("java.version") );
						Headlights.UTAddToGroup(userDataHandle, "JavaRuntimeVersion", System.getProperty("java.runtime.version") );
						Headlights.UTAddToGroup(userDataHandle, "EclipseVersion", EclipseVersion.getEclipseVersion().toString());
						Headlights.UTAddToGroup(userDataHandle, "IsStandalone", FlexBuilderInstallation.isFlexBuilderStandalone().toString());
						Headlights.UTAddToGroup(userDataHandle, "IsEditionTrial", ASNBridge.getDefault().isTrial().toString());
						Headlights.UTAddToGroup(userDataHandle, "IsEditionStandard", ASNBridge.getDefault().isStandard().toString());
						Headlights.UTAddToGroup(userDataHandle, "IsEditionPremium", ASNBridge.getDefault().isPremium().toString());
						// Each of the three optional bundles that is installed gets its own
						// EnvironmentOtherApps group, holding a fixed app name and the version
						// read from the bundle's manifest.
						if(FlexBuilderInstallation.isBundleInstalled("com.adobe.flexbuilder.services.LCService")){
							userDataHandle = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
							Version lesVersion = getBundleVersion("com.adobe.flexbuilder.services.LCService");
							Headlights.UTAddToGroup(userDataHandle, "InstalledAppName", "lcesservice");
							Headlights.UTAddToGroup(userDataHandle, "InstalledAppVersion", lesVersion.toString());
						}
						if(FlexBuilderInstallation.isBundleInstalled("com.adobe.model.editor")){
							userDataHandle = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
							Version fmVersion = getBundleVersion("com.adobe.model.editor");
							Headlights.UTAddToGroup(userDataHandle, "InstalledAppName", "fibermodeler");
							Headlights.UTAddToGroup(userDataHandle, "InstalledAppVersion", fmVersion.toString());
						}
						if(FlexBuilderInstallation.isBundleInstalled("com.adobe.ide.editor.cfml")){
							userDataHandle = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
							Version bltVersion = getBundleVersion("com.adobe.ide.editor.cfml");
							Headlights.UTAddToGroup(userDataHandle, "InstalledAppName", "coldfusionbolt");
							Headlights.UTAddToGroup(userDataHandle, "InstalledAppVersion", bltVersion.toString());
						}
						// The list is split on semicolons after trimming, and empty entries are
						// skipped. For example, "a-1;;b-2" yields "a-1", "" and "b-2", and only a
						// and b get groups.
						String installedAppList = BridgeTalkInterface.GetInstalledApps();
						String trimmedInstalledAppList = installedAppList.trim();
						String[] splitedInstalledAppList = trimmedInstalledAppList.split(";");
						for(int i = 0; i<splitedInstalledAppList.length;i++){
							String app = splitedInstalledAppList[i];
							if(!app.equals("")){
								userDataHandle = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
								// Only the text before the first dash becomes the name, and the
								// text between the first and second dash becomes the version. For
								// example, "x-y-z" gives name x and version y.
								String[] splitedApp = app.split("-");
								String installedAppName = splitedApp[0];
								String installedAppVersion = splitedApp[1];
								Headlights.UTAddToGroup(userDataHandle, "InstalledAppName", installedAppName);
								Headlights.UTAddToGroup(userDataHandle, "InstalledAppVersion", installedAppVersion);
							}
						}						
						// Running apps are parsed the same way as installed apps but recorded
						// under the RunningAppName and RunningAppVersion keys.
						String runningAppList = BridgeTalkInterface.GetRunningApps();
						String trimmedRunningAppList = runningAppList.trim();
						String[] splitedRunningAppList = trimmedRunningAppList.split(";");
						for(int i = 0; i<splitedRunningAppList.length;i++){
							String app = splitedRunningAppList[i];
							if(!app.equals("")){
								userDataHandle = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
								String[] splitedApp = app.split("-");
								String runningAppName = splitedApp[0];
								String runningAppVersion = splitedApp[1];
								Headlights.UTAddToGroup(userDataHandle, "RunningAppName", runningAppName);
								Headlights.UTAddToGroup(userDataHandle, "RunningAppVersion", runningAppVersion);
							}
						}	
					}			
				}
			});
		} catch (Exception exception) {
			// Logged through this plugin's own log at ERROR severity.
			log("Failed to initialize Headlights", exception); //$NON-NLS-1$
		}
	}
	
	/**
	 * Reads the named bundle's Bundle-Version manifest header and parses it as an OSGi Version;
	 * for example, "1.2.3" gives major 1, minor 2 and micro 3.
	 */
	public static Version getBundleVersion(String bundleName){
		Version bundleVersion = null;
		Bundle bundle = Platform.getBundle(bundleName);
		Dictionary bundleDictionary = bundle.getHeaders();
		String version = (String)bundleDictionary.get("Bundle-Version");
		bundleVersion = new Version(version);
		return bundleVersion;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext context) throws Exception
	{		
		// Headlights is terminated only when it is enabled, matching the check in
		// initializeHeadlights, and only after the superclass stop has completed.
		super.stop(context);
		
		if (Headlights.isAdobePIPEnabled())
			Headlights.AdobePIPTerminate();
	}

	/**
	 * Returns the shared instance.
	 */
	public static UIPlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the string from the plugin's resource bundle,
	 * or 'key' if not found.
	 */
	public static String getResourceString(String key) {
		// Falls back to the key itself both when the bundle failed to load and when the bundle
		// lacks the key, so a missing entry yields the key rather than an exception.
		ResourceBundle bundle = UIPlugin.getDefault().getResourceBundle();
		try {
			return (bundle != null) ? bundle.getString(key) : key;
		} catch (MissingResourceException e) {
			return key;
		}
	}

	/**
	 * Returns the plugin's resource bundle,
	 */
	public ResourceBundle getResourceBundle() {
		return resourceBundle;
	}

	 /**
	  * Writes an ERROR status with code 1, tagged with this bundle's symbolic name, through the
	  * singleton's log; it therefore needs the plugin to have been constructed.
	  */
	 public static void log(String msg, Throwable t) {
	      UIPlugin plugin = UIPlugin.getDefault();
	      plugin.getLog().log(new Status(IStatus.ERROR, plugin.getBundle().getSymbolicName(), 1, msg, t));
	     }

	
	
	 /*
     * @see AbstractUIPlugin#createImageRegistry()
     */
    @Override
    protected ImageRegistry createImageRegistry() {
        // Building happens once. getImageRegistry below routes every call through this method, so
        // this cache is what makes repeated calls return the same registry.
        if (fImageRegistry == null) {
	        ImageRegistry registry = super.createImageRegistry();
	        // These keys are the names other code uses to look images up, for example
	        // getImageRegistry().get("check").
	        registry.put("check", SharedImages.ICON_CHECK);
	        registry.put("yield", SharedImages.ICON_YIELD);
	        registry.put("trial", SharedImages.ICON_TRIAL);
	        registry.put("about_std", SharedImages.IMAGE_ABOUT_STD);
	        registry.put("about_prm", SharedImages.IMAGE_ABOUT_PRM); 
	        registry.put("page_control_bkgnd", SharedImages.IMAGE_PAGE_CONTROL_BKGND);
	        registry.put("page_control_bkgnd_selected", SharedImages.IMAGE_PAGE_CONTROL_BKGND_SELECTED);
	        registry.put("page_control_right_edge", SharedImages.IMAGE_PAGE_CONTROL_BKGND_RIGHT_EDGE);
	        registry.put("page_control_left_edge", SharedImages.IMAGE_PAGE_CONTROL_BKGND_LEFT_EDGE);
	        registry.put("page_control_left_edge_selected", SharedImages.IMAGE_PAGE_CONTROL_BKGND_LEFT_EDGE_SELECTED);
	        registry.put("page_info_right_selected", SharedImages.IMAGE_PAGE_INFO_RIGHT_SELECTED);
	        registry.put("page_info_right_noselected", SharedImages.IMAGE_PAGE_INFO_RIGHT_NOSELECTED);
	        registry.put("page_info_right_nextselected", SharedImages.IMAGE_PAGE_INFO_RIGHT_NEXTSELECTED);
	        
	        fImageRegistry = registry;
        }
        return fImageRegistry;
    }
     
    /**
     * Returns the image registry.  Creates it if necessary.
     */
    public ImageRegistry getImageRegistry()
	{
		return createImageRegistry();
    }

	private void initURL() throws Exception 
	{
		// Looking up "/" locates the bundle root, and resolve then converts that bundle URL to a
		// file-system URL where possible.
		IPath path = new Path("/");
		Bundle bundle = getBundle();
		URL fileURL = FileLocator.find(bundle, path, null);
		try
		{
			// If resolution throws, url falls back to the unresolved bundle URL returned by find.
			fileURL = FileLocator.resolve(fileURL);
		} catch (IOException e)		
		{
			// Keep the unresolved URL.
		}
		url = fileURL;
	}

	/**
	 * Starts a check for Flex Builder updates with given command.
	 * 
	 * @param sCommand
	 *                if null "manual" is passed.
	 */
	public void checkForFlexBuilderUpdates(String sCommand) throws Exception
	{
		// Starts as "manual" and is replaced only by a non-null argument, so a null command still
		// produces a usable command string.
		String sCmd = "manual"; //$NON-NLS-1$
		try
		{
			if (sCommand != null)
			{
				sCmd = sCommand;
			}
			// Uses the bundle root URL captured by initURL, so a meaningful check needs start() to
			// have run first.
			AUMLauncher.checkForUpdates(url, sCmd);

		} catch (Exception e)
		{
			// Update check failures are ignored.
		}
	}
	
	/**
	 * Closes every perspective on the active window's page. The two true arguments are
	 * closeAllPerspectives' save-editors and close-page flags. Failures, such as there being no
	 * active window, are logged through GlobalLog rather than rethrown.
	 */
	public void closePerspectives() throws Exception
	{
		try {
			// Get the current window
			IWorkbench workbench = PlatformUI.getWorkbench();
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			IWorkbenchPage page = window.getActivePage();
			page.closeAllPerspectives(true, true);
			
		} catch (Exception e) {
			GlobalLog.log("Error closing perspectives.", e); //$NON-NLS-1$
		}
	}	
}
