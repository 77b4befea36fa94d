/*
 * Customizes the IDE workbench window. It builds the standard IDE action bars through
 * WorkbenchActionBuilder and keeps the configurer, so that after the window opens the "help" menu
 * can be passed to PluginInstallMenuInterceptor.register. After the window is created it opens the
 * start page on the first launch only, tracked by a boolean preference, and then asks
 * SplashHandler to refresh the cached splash image for the next start. createActionBarAdvisor must
 * run before postWindowOpen, because the latter reads actionBarConfigurer.
 */
package com.adobe.flexbuilder.standalone;

import com.adobe.flexbuilder.standalone.actions.PluginInstallMenuInterceptor;
import com.adobe.flexbuilder.ui.handlers.OpenStartPageHandler;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.internal.ide.WorkbenchActionBuilder;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchWindowAdvisor;

public class FlexBuilderWorkbenchWindowAdvisor extends
		IDEWorkbenchWindowAdvisor 
{

	/**
	 * Preference key; getBoolean returns false when it is unset, so a fresh preference store
	 * counts as a first launch.
	 */
	private static final String PREF_AFTER_FIRST_LAUNCH = "flexbuilder.afterFirstLaunch";
	private IActionBarConfigurer actionBarConfigurer;
	private WorkbenchActionBuilder actionBuilder;

	public FlexBuilderWorkbenchWindowAdvisor( FlexBuilderWorkbenchAdvisor wbAdvisor, IWorkbenchWindowConfigurer configurer )
	{
		super(wbAdvisor, configurer);
	}

	
	/*
	 * @see WorkbenchWindowAdvisor#createActionBarAdvisor(IActionBarConfigurer)
	 */
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
		       // Kept for postWindowOpen, which looks up the help menu through it; it is null
		       // until this method has run.
		       actionBarConfigurer = configurer;
		       actionBuilder = new WorkbenchActionBuilder(configurer);
		       return actionBuilder;
		    }
	
	public void postWindowOpen() 
	{
		// Finds the top-level menu whose id is "help"; the cast assumes that menu is a
		// MenuManager.
		MenuManager menu = (MenuManager) actionBarConfigurer.getMenuManager().findMenuUsingPath("help");
		PluginInstallMenuInterceptor.register(menu);
		if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
		}
	}
	
	public void postWindowCreate()
	{
        super.postWindowCreate();
        IPreferenceStore prefStore = FlexBuilderApplicationPlugin.getDefault().getPreferenceStore();
        boolean isAfterFirstLaunch = prefStore.getBoolean(PREF_AFTER_FIRST_LAUNCH);
        if (!isAfterFirstLaunch)
        {
        	 // Runs the start page handler against this window, then stores the flag so later
        	 // launches skip this branch.
        	 OpenStartPageHandler handler = new OpenStartPageHandler();
        	 handler.execute(getWindowConfigurer().getWindow());        
        	 prefStore.setValue(PREF_AFTER_FIRST_LAUNCH, true);
        }
        
        //make sure the next launch of the IDE
        //will check for updates to the splash screen
        SplashHandler.updateSplashScreen();
	}
}
