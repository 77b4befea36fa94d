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

/**
 * <p>This class controls menu items and handles first launch of Flash Builder standalone. 
 * Get information about the current window where user is working, 
 * such get the current action bar, and the internal configurer of the workbench
 * </p>
 */
@SuppressWarnings("restriction")
public class FlashBuilderWorkbenchWindowAdvisor extends IDEWorkbenchWindowAdvisor {
    
    private IActionBarConfigurer actionBarConfigurer;
    private WorkbenchActionBuilder actionBuilder;
    // Defines preference variable used for checking after first run state.
    private static final String PREF_AFTER_FIRST_LAUNCH = "flexbuilder.afterFirstLaunch";
    private static final String PREF_DEACTIVATED_EPP_USAGE_DATA_COLLECTOR = "flexbuilder.usagedata.collector.deactivated";

    public FlashBuilderWorkbenchWindowAdvisor(FlashBuilderWorkbenchAdvisor wbAdvisor,
        IWorkbenchWindowConfigurer configurer) {
        super(wbAdvisor, configurer);
    }


    /**
     * This will override existing actionBarAdvisor of WorkbenchWindowAdvisor and update the
     * internal references.
     * @see IDEWorkbenchWindowAdvisor#createActionBarAdvisor(IActionBarConfigurer)
     */

    @Override
    public ActionBarAdvisor createActionBarAdvisor(IActionBarConfigurer configurer) {
        // The configurer is kept because postWindowOpen looks up the help menu through it. That
        // relies on the workbench calling this method before the window opens.
        actionBarConfigurer = configurer;
        actionBuilder = new WorkbenchActionBuilder(configurer);
        return actionBuilder;
    }

    /**
     * This method is called after opening a new instance of the window.
     */

    @Override
    public void postWindowOpen() {

        // Retrieve the help menu
        MenuManager menu = (MenuManager)actionBarConfigurer.getMenuManager().findMenuUsingPath("help");

        // Register menuInterceptor on top of help
        PluginInstallMenuInterceptor.register(menu);

        // The result of this comparison is discarded, so the statement has no effect on the
        // window.
        Platform.getOS().equals("macosx");
    }

    /**
     * @see org.eclipse.ui.application.WorkbenchWindowAdvisor#postWindowCreate()
     */
    @Override
    public void postWindowCreate() {
        super.postWindowCreate();

        // Disable EPP Usage Data Collection
        IPreferenceStore prefStore = FlexBuilderApplicationPlugin.getDefault().getPreferenceStore();

        // getBoolean returns false when the key was never stored, so a fresh install takes both
        // first-run branches.
        boolean isUsageDataCollectorDeactivated = prefStore
            .getBoolean(PREF_DEACTIVATED_EPP_USAGE_DATA_COLLECTOR);

        // The flag is stored only after the preference string has been rewritten, so the bundle
        // ids are not prepended a second time on later launches.
        if (!isUsageDataCollectorDeactivated) {
            deactivateUDCPlugins(prefStore);
        }

        boolean isAfterFirstLaunch = prefStore.getBoolean(PREF_AFTER_FIRST_LAUNCH);

        // Only on the first run.
        if (!isAfterFirstLaunch) {
            // Open startup page.
            OpenStartPageHandler handler = new OpenStartPageHandler();
            // This opens the start page before the flag is stored. If the handler throws, the flag
            // stays unset and the start page is attempted again on the next window creation.
            handler.execute(getWindowConfigurer().getWindow());

            // Remember first run is completed.
            prefStore.setValue(PREF_AFTER_FIRST_LAUNCH, true);

            // The first-run flag is already set before this block, so if removing the sites fails,
            // the failure is only logged and the removal is not retried on later launches.
            try {
                // Remove Eclipse update sites.
                IProvisioningAgent provisioningAgent = (IProvisioningAgent)FlexBuilderApplicationPlugin
                    .getDefault().acquireService(IProvisioningAgent.SERVICE_NAME);
                IMetadataRepositoryManager metadataManager = (IMetadataRepositoryManager)provisioningAgent
                    .getService(IMetadataRepositoryManager.SERVICE_NAME);
                IArtifactRepositoryManager artifactManager = (IArtifactRepositoryManager)provisioningAgent
                    .getService(IArtifactRepositoryManager.SERVICE_NAME);
                removeUpdateSites(metadataManager);
                removeUpdateSites(artifactManager);
            }
            catch (Exception e) {
                FlexBuilderApplicationPlugin.log("Error occured while trying to remove eclipse update sites", e);
            }
        }

        // Update the splash screen.
        SplashHandler.updateSplashScreen();
    }

    /**
     * Matching is by substring of the ASCII form, so any known repository whose URI contains
     * either prefix is removed, including deeper paths under those prefixes. Removing from the
     * manager does not touch the array already fetched, so the loop index stays valid.
     */
    private void removeUpdateSites(IRepositoryManager<? extends IVersionedId> repositoryManager) {
        URI[] uris = repositoryManager.getKnownRepositories(IRepositoryManager.REPOSITORIES_ALL);
        for (int i = 0; i < uris.length; ++i) {

            String uriStr = uris[i].toASCIIString();
            if (uriStr.contains("http://download.eclipse.org/eclipse/updates")
                || uriStr.contains("http://download.eclipse.org/releases")) {

                repositoryManager.removeRepository(uris[i]);
            }
        }
    }

    /**
     * Prepends the two usage-data bundle ids to whatever the workbench already lists as not
     * activated on startup. With an empty existing value the result is just those two ids, ending
     * in ";". It runs at most once per preference store, because the flag set below suppresses
     * later calls.
     */
    private void deactivateUDCPlugins(IPreferenceStore prefStore) {
        IPreferenceStore store = WorkbenchPlugin.getDefault().getPreferenceStore();
        String pluginsNotStartup = store.getString("PLUGINS_NOT_ACTIVATED_ON_STARTUP");

        String newValue = new StringBuilder().append(
            "org.eclipse.epp.usagedata.gathering;org.eclipse.epp.usagedata.recording;").append(pluginsNotStartup)
            .toString();

        store.setValue("PLUGINS_NOT_ACTIVATED_ON_STARTUP", newValue);
        prefStore.setValue(PREF_DEACTIVATED_EPP_USAGE_DATA_COLLECTOR, true);
    }
}
