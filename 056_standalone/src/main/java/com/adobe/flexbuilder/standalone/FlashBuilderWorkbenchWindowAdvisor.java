/*
 * Configures the standalone product's IDE workbench window, wiring a Help-menu install
 * interceptor, opening a start page and doing one-time setup stored in the plugin's preference
 * store. createActionBarAdvisor must run before postWindowOpen, because it stores the configurer
 * whose menu manager is read there. On each window creation, postWindowCreate reads two boolean
 * preference flags. If unset, it blocks two usage-data plugins from starting, or, on first launch,
 * removes stock p2 update sites. Each flag is set once its step is done, so later launches skip
 * it.
 */
package com.adobe.flexbuilder.standalone;

import com.adobe.flexbuilder.standalone.actions.PluginInstallMenuInterceptor;
import com.adobe.flexbuilder.ui.handlers.OpenStartPageHandler;

import java.net.URI;

import org.eclipse.core.runtime.Platform;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.metadata.IVersionedId;
import org.eclipse.equinox.p2.repository.IRepositoryManager;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.internal.WorkbenchPlugin;
import org.eclipse.ui.internal.ide.WorkbenchActionBuilder;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchWindowAdvisor;

public class FlashBuilderWorkbenchWindowAdvisor extends IDEWorkbenchWindowAdvisor
{	
	/**
	 * Kept from createActionBarAdvisor so postWindowOpen can reach the menu manager; null until
	 * that call.
	 */
	private IActionBarConfigurer actionBarConfigurer;
	private WorkbenchActionBuilder actionBuilder;	
	
	/**
	 * False (the store default for an unset boolean) until the first postWindowCreate sets it
	 * true.
	 */
	private static final String PREF_AFTER_FIRST_LAUNCH =	"flexbuilder.afterFirstLaunch";
    /**
     * Set true by deactivateUDCPlugins so the workbench startup list is only extended once.
     */
    private static final String PREF_DEACTIVATED_EPP_USAGE_DATA_COLLECTOR = "flexbuilder.usagedata.collector.deactivated";
    
	public FlashBuilderWorkbenchWindowAdvisor(FlashBuilderWorkbenchAdvisor wbAdvisor, IWorkbenchWindowConfigurer configurer)
	{		
		super(wbAdvisor, configurer);
	}
	
	/**
	 * The builder it returns is the action bar advisor the workbench uses for this window.
	 */
	public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer)
	{
		actionBarConfigurer = configurer;
		
		actionBuilder = new WorkbenchActionBuilder(configurer);
		
		return actionBuilder;
	}
	
	 /**
		* {@inheritDoc}.
   */
	public void postWindowOpen()
	{
		// Looks up the top-level menu with id help; the cast assumes it is a MenuManager.
		MenuManager menu = (MenuManager)actionBarConfigurer.getMenuManager().findMenuUsingPath("help"); //$NON-NLS-1$
		
		PluginInstallMenuInterceptor.register(menu);
		
		if (Platform.getOS().equals(Platform.OS_MACOSX))
		{
		}
	}
	
	/**
	 * {@inheritDoc}.
	 */
	@Override
	public void postWindowCreate()
	{
		super.postWindowCreate();
		
		IPreferenceStore prefStore =  FlexBuilderApplicationPlugin.getDefault().getPreferenceStore();
        boolean isUsageDataCollectorDeactivated = prefStore.getBoolean(PREF_DEACTIVATED_EPP_USAGE_DATA_COLLECTOR);
        if (!isUsageDataCollectorDeactivated)
        {
        	deactivateUDCPlugins(prefStore);
        }
               
        // Read before the flag is written below, so this launch still counts as the first.
        boolean isAfterFirstLaunch = prefStore.getBoolean(PREF_AFTER_FIRST_LAUNCH);       
				
	    OpenStartPageHandler handler = new OpenStartPageHandler();
	    // open a start page, the first time launch the display the getting started
		handler.execute(getWindowConfigurer().getWindow(), !isAfterFirstLaunch);
		
		// The flag is saved before the update-site removal, so a failure there is only logged and
		// not retried on the next launch.
		if (!isAfterFirstLaunch)
		{
			// remember we've not the fitst Launch already!
			prefStore.setValue(PREF_AFTER_FIRST_LAUNCH, true);
			
			//remove eclipse update sites to prevent conflict
			try
			{
				IProvisioningAgent provisioningAgent = (IProvisioningAgent) FlexBuilderApplicationPlugin.getDefault()
										.acquireService(IProvisioningAgent.SERVICE_NAME);
				IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager) provisioningAgent
					 .getService(IMetadataRepositoryManager.SERVICE_NAME);
				IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager) provisioningAgent
						.getService(IArtifactRepositoryManager.SERVICE_NAME);

				// Both managers pass through the same filter; a null service is skipped inside
				// removeUpdateSites.
				removeUpdateSites((IRepositoryManager<? extends IVersionedId>) metadataManager);
				removeUpdateSites((IRepositoryManager<? extends IVersionedId>) artifactManager);
			}
			catch(Exception e)
			{
				// Catch common exceptions such as NullPointerException/ClassCastException
				// so we don't crash if we are unable to remove eclispe update sites
				FlexBuilderApplicationPlugin.log("Error occured while trying to remove eclipse update sites", e); //$NON-NLS-1$
			}
		}
		
		SplashHandler.updateSplashScreen();
	}
	
	private void removeUpdateSites(IRepositoryManager<? extends IVersionedId> repositoryManager)
	{
		if(repositoryManager == null)
		{
			return;
		}
		// REPOSITORIES_ALL takes every known repository, enabled or not, into the snapshot array.
		URI[] uris = repositoryManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);

		String uriStr;
		for (int i = 0; i < uris.length; i++)
		{
			uriStr = uris[i].toASCIIString();
			// A substring test, so any URI that contains either prefix, including deeper paths
			// under it, is removed.
			if (uriStr.contains("http://download.eclipse.org/eclipse/updates") ||  //$NON-NLS-1$
				uriStr.contains("http://download.eclipse.org/releases")) //$NON-NLS-1$
			{
				repositoryManager.removeRepository(uris[i]);
			}
		}
	}
	
	private void deactivateUDCPlugins(IPreferenceStore prefStore)
    {
        IPreferenceStore store =  WorkbenchPlugin.getDefault().getPreferenceStore();

        // The value is a semicolon-separated list of plugin ids that the workbench does not
        // activate at startup.
        String pluginsNotStartup = store.getString("PLUGINS_NOT_ACTIVATED_ON_STARTUP");
        // set EPP Usage Data Collector plugins to be deactivated
        StringBuilder sb = new StringBuilder("org.eclipse.epp.usagedata.gathering;org.eclipse.epp.usagedata.recording;"); //$NON-NLS-1$
        // The two ids are put before the existing list; if the list was empty, the result is just
        // the two ids, each followed by a semicolon.
        sb.append(pluginsNotStartup);
        store.setValue("PLUGINS_NOT_ACTIVATED_ON_STARTUP", sb.toString()); //$NON-NLS-1$
        prefStore.setValue(PREF_DEACTIVATED_EPP_USAGE_DATA_COLLECTOR,true);      
    }   
}
