package com.adobe.flexbuilder.ui;

import com.adobe.flexbuilder.project.internal.EclipseVersion;
import com.adobe.flexbuilder.project.FlexBuilderInstallation;
import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.internal.FlexProjectCore;
import com.adobe.flexbuilder.ui.asn.ASNUIBridge;
import com.adobe.flexbuilder.ui.dialogs.MessageDialogWithToggle;
import com.adobe.flexbuilder.ui.handlers.OpenStartPageHandler;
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

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Version;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The main plugin class to be used in the desktop.
 */
public class UIPlugin extends AbstractUIPlugin {

	// The shared instance.
	private static UIPlugin plugin;
	
	//Resource bundle.
	private ResourceBundle resourceBundle;

    private ImageRegistry fImageRegistry;

    public static URL url;
    
    public static final String GO_URL_WORKSPACE_LINK = "http://www.vendor.example/go/fb_reuseworkspace";
    
	/**
	 * The constructor.
	 */
	public UIPlugin() {
		// The shared instance is set in the constructor, before start(), so getDefault() is
		// non-null as soon as the plug-in object exists.
		plugin = this;
		try {
			resourceBundle= ResourceBundle.getBundle("com.adobe.flexbuilder.ui.UIPluginResources");
		} catch (MissingResourceException x) {
			// A missing bundle is tolerated; getResourceString then returns the key unchanged.
			resourceBundle = null;
		}
	}

    /**
     * This method is called upon plug-in activation
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // initURL must run before anything calls checkForFlexBuilderUpdates, which passes the
        // static url.
        initURL();
        
    	// Touch EditorsUI so that its bundle gets loaded.
    	org.eclipse.ui.editors.text.EditorsUI.class.getName();
    	
        ASNUIBridge.start();
        
    	// Headlights needs the workbench to be running; otherwise initializeHeadlights returns
    	// without scheduling anything.
    	initializeHeadlights();
    	
    	//registers resource listeners to control perspective during startup etc
    	registerListeners();
    	
		// The start page is opened only when running as a plug-in in an existing Eclipse install,
		// and later on the UI thread once the workbench exists.
		if ( FlexBuilderInstallation.isFlexBuilderStandalone() == false)
        {
			//Create a runnable class inline so we can pass in other parameters
			Display.getDefault().asyncExec(new Runnable() {
				public void run()
				{
					try
					{
						OpenStartPageHandler handler = new OpenStartPageHandler();
						// Any failure opening the start page is swallowed so it cannot abort
						// start-up.
						handler.execute(PlatformUI.getWorkbench().getActiveWorkbenchWindow(), 2);
					}
					catch(Exception e) // Catch exceptions from opening the start page; there's not much we need to do with them.
					{
					}
				}
			});
        }
		
		// prompts users to migrate old workspace to new one if they haven't explicitly exited before
		Preferences store = FlexProjectCore.getDefault().getPluginPreferences();
		// The "OldWorkspace" flag is read from the FlexProjectCore preferences, not this plug-in's
		// own store.
		boolean openAsyncFlag = store.getBoolean("OldWorkspace");
		if(openAsyncFlag)
		{
			// Deferred to the UI thread because the migration prompt opens a dialog and needs
			// Display.getCurrent() and an active shell.
			Display.getDefault().asyncExec( new Runnable()
			{
				public void run()
				{
					promptForMigrate();				
				}
			});
		}

		// offers to download the help of the user's language when it is missing, unless the user
		// chose not to be asked again (LocalizedHelpDownloader stores that choice)
		if (!getPreferenceStore().getBoolean("UIPlugin.DownloadLocalizedHelp"))
		{
			Display.getDefault().asyncExec(new Runnable()
			{
				public void run()
				{
					new LocalizedHelpDownloader().downloadHelp();
				}
			});
		}
	}
	
	/**
	 * Prompts the user to migrate the old workspace to a newer version, unless
	 * the user chose not to be prompted again.
	 */
	private void promptForMigrate()
	{
		// check preference to see if we should prompt. 
		IEclipsePreferences node = new ConfigurationScope().getNode("org.eclipse.ui.ide");
		// Stored in configuration scope under the IDE node, so the choice is shared by every
		// workspace using this installation.
		boolean noPromptForExit = node.getBoolean("NoPromptForMigrate", false);
		if (!noPromptForExit)
		{
			MessageDialogWithToggle dlg = new MessageDialogWithToggle(Display.getCurrent().getActiveShell(), 
																	     Messages.getString("DialogTitle"), 
																		 null, 
																	     Messages.getString("WorkspaceDialogMessage"), 
																		 Messages.getString("WorkspaceLinkMessage"), 
																		 LocalizationUtil.localizeGoURL(GO_URL_WORKSPACE_LINK),
																		 MessageDialog.WARNING,
																		 new String[] { IDialogConstants.OK_LABEL },
																		 0, 
																		 Messages.getString("WorkspacePrompt"), 
																		 false);
			dlg.open();			
			// The toggle state is saved whatever button closed the dialog; once checked, the
			// prompt never appears again.
			node.putBoolean("NoPromptForMigrate", dlg.getToggleState());
			try
			{
				// Flush persists the choice immediately; a backing-store failure is ignored, so
				// the prompt may reappear next launch.
				node.flush();
			}
			catch(BackingStoreException e)
			{
			}
		}
	}

	/*
	 * If PIP is enabled, initializes Headlights and reports the environment
	 * and the installed and running products
	 */
	private void initializeHeadlights()
	{
		// Nothing is scheduled at all when PIP is disabled; stop() checks the same flag before
		// terminating.
		if(!Headlights.isAdobePIPEnabled())
		{
			return;
		}
		
		// Any exception while checking the workbench or scheduling the work is logged and
		// swallowed so plug-in start-up continues.
		try
		{
			// PlatformUI is dependent on the workbench (display, etc), only access it if it has started
			if(!PlatformUI.isWorkbenchRunning())
	    	{
				return;
	    	}
			
			IWorkbench workbench = getWorkbench();
	
			if(workbench == null)
			{
				return;
			}	
			
	    	Display display = workbench.getDisplay();
	
	    	if(!display.isDisposed()) // Workbench might have been disposed by earlier shutdown or such event
	    	{
	    		display.asyncExec(new Runnable()
	    			{
	    				public void run()
	    				{
	    					// Do not want to upload logs while undergoing dev
	    					if(FlexBuilderInstallation.isDevBuild())
	    					{
	    						return;
	    					}
	    					
	    					// Initialize Headlights
	    					int iGroupID;
		    				// Runs on the UI thread through asyncExec, so the active workbench
		    				// window is looked up only when the runnable executes, not when
		    				// start() runs.
		    				long hWindowHandle = NativeControl.getOSShellHandle(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		    				String sNativeLibsFolder = NativeLibsPlugin.getNativeLibsFolderPath();
		    				// Create the access details
		    				int iSerialNumberState = 4;
		    				if(ASNBridge.getDefault().isTrial())
		    				{
		    					iSerialNumberState = 1; // Trial version uses a different marker
		    				}
		    				else if(ASNBridge.getDefault().isStandard() || ASNBridge.getDefault().isPremium())
		    				{
		    				  // Standard and Premium editions share the same marker
		    				  iSerialNumberState = 2;
		    				}
		    				String sLocale = java.util.Locale.getDefault().toString();
		    				String sAppBuildNumber = FlexBuilderInstallation.getFlexBuilderBuildNumber();
		    				String sDisplayAppVersion = FlexBuilderInstallation.getFlexBuilderUserVisibleApplicationVersion();
		    				// Program display name to user
		    				Headlights.AdobePIPSetProductDisplayName(0, "Help us improve Adobe products");
		    				// Initialization must come before AdobePIPGetLogHandle is read; a zero
		    				// handle afterwards means data collection is off and nothing further
		    				// is sent.
		    				Headlights.AdobePIPInitialize("CS6",  "Flash Builder", sDisplayAppVersion, sAppBuildNumber, sLocale, iSerialNumberState, hWindowHandle, sNativeLibsFolder, "CS6");
		    				
		    				// Determine if PIP is in use, if not, no need to collect data
		    				if(Headlights.AdobePIPGetLogHandle() != 0)
		    				{
		    					//Java Environment
		    					iGroupID = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentBasic", null, 0);
		    					Headlights.UTAddToGroup(iGroupID, "OSName", System.getProperty("os.name"));
		    					Headlights.UTAddToGroup(iGroupID, "OSVersion", System.getProperty("os.version"));
		    					Headlights.UTAddToGroup(iGroupID, "OSArch", System.getProperty("os.arch")); 
		    					Headlights.UTAddToGroup(iGroupID, "JavaVendor", System.getProperty("java.vendor"));
		    					Headlights.UTAddToGroup(iGroupID, "JavaVMVendor", System.getProperty("java.vm.vendor"));
		    					Headlights.UTAddToGroup(iGroupID, "JavaVMName", System.getProperty("java.vm.name"));    					    					
		    					Headlights.UTAddToGroup(iGroupID, "JavaVMVersion", System.getProperty("java.vm.version"));
		    					Headlights.UTAddToGroup(iGroupID, "JavaVersion", System.getProperty("java.version"));
		    					Headlights.UTAddToGroup(iGroupID, "JavaRuntimeVersion", System.getProperty("java.runtime.version"));
		    					
		    					// Eclipse Environment
		    					Headlights.UTAddToGroup(iGroupID, "EclipseVersion", EclipseVersion.getEclipseVersion().toString());
		    					Headlights.UTAddToGroup(iGroupID, "IsStandalone", FlexBuilderInstallation.isFlexBuilderStandalone().toString());
		    					Headlights.UTAddToGroup(iGroupID, "IsEditionTrial", ASNBridge.getDefault().isTrial().toString());
		    					Headlights.UTAddToGroup(iGroupID, "IsEditionStandard", ASNBridge.getDefault().isStandard().toString());
		    					Headlights.UTAddToGroup(iGroupID, "IsEditionPremium", ASNBridge.getDefault().isPremium().toString());
		    					
		    					// Other Adobe apps
		    					if(FlexBuilderInstallation.isBundleInstalled("com.adobe.flexbuilder.services.LCService"))
		    					{
		    						// Each installed companion bundle gets its own
		    						// "EnvironmentOtherApps" group, so one group holds exactly one
		    						// name/version pair.
		    						iGroupID = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
		    						Version bv = getBundleVersion("com.adobe.flexbuilder.services.LCService");
		    						Headlights.UTAddToGroup(iGroupID, "InstalledAppName", "lcesservice");
		    						Headlights.UTAddToGroup(iGroupID, "InstalledAppVersion", bv.toString());
		    					}
		    					if(FlexBuilderInstallation.isBundleInstalled("com.adobe.model.editor"))
		    					{
		    						iGroupID = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
		    						Version bv = getBundleVersion("com.adobe.model.editor");
		    						Headlights.UTAddToGroup(iGroupID, "InstalledAppName", "fibermodeler");
		    						Headlights.UTAddToGroup(iGroupID, "InstalledAppVersion", bv.toString());
		    					}
		    					if(FlexBuilderInstallation.isBundleInstalled("com.adobe.ide.editor.cfml"))
		    					{
		    						iGroupID = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
		    						Version bv = getBundleVersion("com.adobe.ide.editor.cfml");
		    						Headlights.UTAddToGroup(iGroupID, "InstalledAppName", "coldfusionbolt");
		    						Headlights.UTAddToGroup(iGroupID, "InstalledAppVersion", bv.toString());
		    					}
		    					
		    					// Built-in app usage tracking
		    					
		    					// Get the list of the installed apps on this machine
		                		String sInstalledApps = BridgeTalkInterface.GetInstalledApps().trim();
		                		// The list comes back as ";"-separated entries; a trailing ";" or
		                		// doubled separator yields empty strings, which the loop below
		                		// skips.
		                		String[] sAppsList = sInstalledApps.split(";");
		                		
		                		for(int i = 0; i < sAppsList.length; i++)
		                		{
		                			String sApp = sAppsList[i];
		                			
		                			// Skip empty entries
		                			if(sApp.equals(""))
		                			{
		                				continue;
		                			}
		                			
		                			// Create new group
		                			iGroupID = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
		                			
		                			// Parse out the name and version
		                			String[] sAppItems = sApp.split("-"); // { <app name> , <app version> }
		                			
		                			String sAppName = sAppItems[0];
		                			// Each entry is split on "-" with the name taken from the
		                			// first piece and the version from the second, so for
		                			// "photoshop-60.0" the name is "photoshop" and the version
		                			// "60.0".
		                			String sAppVersion = sAppItems[1];

		                			// Log
		                			Headlights.UTAddToGroup(iGroupID, "InstalledAppName", sAppName);
		                			Headlights.UTAddToGroup(iGroupID, "InstalledAppVersion", sAppVersion);
		                		}
		                		
		                		// Get the list of the running apps on this machine
		                		String sRunningApps = BridgeTalkInterface.GetRunningApps().trim();
		                		String[] sAppsList2 = sRunningApps.split(";");
		                		
		                		for(int j = 0; j < sAppsList2.length; j++)
		                		{
		                			String sApp = sAppsList2[j];
		                			
		                			// Skip empty entries
		                			if(sApp.equals(""))
		                			{
		                				continue;
		                			}
		                			
		                			// Create new group
		                			iGroupID = Headlights.UTNewDataGroup("BuilderSpecific", "", "EnvironmentOtherApps", null, 0);
		                			
		                			// Parse out the name and version
		                			String[] sAppItems = sApp.split("-"); // { <app name> , <app version> }
		                			
		                			String sAppName = sAppItems[0];
		                			String sAppVersion = sAppItems[1];

		                			// Log
		                			Headlights.UTAddToGroup(iGroupID, "RunningAppName", sAppName);
		                			Headlights.UTAddToGroup(iGroupID, "RunningAppVersion", sAppVersion);
		                		}
		    				}
	    				}
	    			});
	    	}
		}
		catch(Exception e)
		{
			log("Failed to initialize Headlights", e);
		}
	}
	
	/*
	 * Retrieves the version number of the given bundle
	 * 
	 * Params:
	 *   sBundleName - The name of the bundle whose version number we need
	 */
	public static Version getBundleVersion(String sBundleName)
	{
		Version bv = null;

		Dictionary dict = Platform.getBundle(sBundleName).getHeaders();
		
		// The version is parsed from the raw "Bundle-Version" manifest header, e.g. "4.6.0.v2012"
		// gives major 4, minor 6, micro 0, qualifier "v2012".
		bv = new Version((String)dict.get("Bundle-Version"));
		
		return bv;
	}
	
	/**
	 * This method is called when the plug-in is stopped
	 */
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		
		if(Headlights.isAdobePIPEnabled())
		{
			Headlights.AdobePIPTerminate();
		}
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
		ResourceBundle bundle = UIPlugin.getDefault().getResourceBundle();
		try {
			// Returns the key itself both when no bundle was loaded and when the key is absent
			// from it.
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
	
	public static void log(String message, Throwable exp) {
		UIPlugin defaultPlugin = UIPlugin.getDefault();
		defaultPlugin.getLog().log(new Status(IStatus.ERROR, defaultPlugin
				.getBundle().getSymbolicName(), 1, message, exp));
	}
	
    protected ImageRegistry createImageRegistry() {
        // The registry is built once and cached; later calls return the same instance with the
        // shared images already registered.
        if (fImageRegistry == null) {
        	ImageRegistry registry = super.createImageRegistry();
            registry.put("check",
                    SharedImages.ICON_CHECK);
            registry.put("yield",
                    SharedImages.ICON_YIELD);
            registry.put("trial",
                    SharedImages.ICON_TRIAL);
            registry.put("about_std",
                    SharedImages.IMAGE_ABOUT_STD);
            registry.put("about_prm",
                    SharedImages.IMAGE_ABOUT_PRM);
            registry.put("page_control_bkgnd",
            		SharedImages.IMAGE_PAGE_CONTROL_BKGND);
            registry.put("page_control_bkgnd_selected", 
            		SharedImages.IMAGE_PAGE_CONTROL_BKGND_SELECTED);
            registry.put("page_control_right_edge", 
            		SharedImages.IMAGE_PAGE_CONTROL_BKGND_RIGHT_EDGE);
            registry.put("page_control_left_edge", 
            		SharedImages.IMAGE_PAGE_CONTROL_BKGND_LEFT_EDGE);
            registry.put("page_control_left_edge_selected", 
            		SharedImages.IMAGE_PAGE_CONTROL_BKGND_LEFT_EDGE_SELECTED);
            registry.put("page_info_right_selected", 
            		SharedImages.IMAGE_PAGE_INFO_RIGHT_SELECTED);
            registry.put("page_info_right_noselected", 
            		SharedImages.IMAGE_PAGE_INFO_RIGHT_NOSELECTED);
            registry.put("page_info_right_nextselected", 
            		SharedImages.IMAGE_PAGE_INFO_RIGHT_NEXTSELECTED);
            
            fImageRegistry = registry;
        }
        return fImageRegistry;
    }
    
    public ImageRegistry getImageRegistry() 
    {
        // Always go through createImageRegistry so the registry holds the shared images.
        return createImageRegistry();
    }
    
    /**
     * Exposes the url of install location of this plugin
     * @throws Exception
     */
    private void initURL() throws Exception
    {
        IPath path = new Path("/");
        // The bundle root "/" is located first and then resolved to a file-system URL; if
        // resolution fails, the unresolved bundle URL is kept.
        URL url  = FileLocator.find(getBundle(), path, null);
        
        try 
        {
            url  = FileLocator.resolve(url);
        }
        catch (IOException ex) 
        {
        // do nothing	
        }
        
        // Assigns the static field, so the last started instance determines the URL seen by all
        // callers.
        this.url = url;
    }
    
    /**
     * Checks for updates; the command defaults to "manual".
     */
    public void checkForFlexBuilderUpdates(String sCommand) throws  Exception
    {
    	// A null command falls back to "manual"; errors from the update check are discarded.
    	String sCmd = "manual";
    	
    	if(sCommand != null)
    	{
    		sCmd = sCommand;
    	}
    	
    	try
        {
    		AUMLauncher.checkForUpdates(url, sCmd);
        }
        catch (Exception ex)
        {
		}
    }
    
    public void closePerspectives() throws Exception
    {
    	try
        {
	        IWorkbench workbench = PlatformUI.getWorkbench();
	        IWorkbenchWindow workbenchWindow = workbench.getActiveWorkbenchWindow();
	        IWorkbenchPage workbenchPage = workbenchWindow.getActivePage();
	        // Closes every perspective in the active page, saving dirty editors first; any failure
	        // is logged rather than thrown.
	        workbenchPage.closeAllPerspectives(true, true);	        
        }
        catch(Exception pie)
        {
        	GlobalLog.log("Error closing perspectives.", pie);
        }	    
    }
    
	private void registerListeners()
	{
		// Listener registration is deferred to the UI thread so PlatformUI.getWorkbench() is
		// available when it runs.
		Display.getDefault().asyncExec(new Runnable(){public void run(){
		//Until the views have been shown once, listen for workspace changes
		//to show them.
		if (!getDefault().getPreferenceStore().getBoolean(WorkspaceListener.PERSPECTIVE_RESTORED_ONCE))
		{
	        IWorkspace workspace = ResourcesPlugin.getWorkspace();
			workspace.addResourceChangeListener(new WorkspaceListener(), IResourceChangeEvent.POST_CHANGE);
		}
	
		//registers the workbench listener, which closes the Start Page on shutdown.
		PlatformUI.getWorkbench().addWorkbenchListener(new WorkbenchListener());
		}});
	}
}
