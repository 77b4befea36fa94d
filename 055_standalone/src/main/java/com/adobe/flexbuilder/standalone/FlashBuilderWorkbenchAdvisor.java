/*
 * Adjusts the IDE workbench startup: it creates and keeps the window advisor, turns on startup
 * progress, and removes preference pages once startup is done. postWindowCreate forwards to the
 * stored window advisor, so createWorkbenchWindowAdvisor must have run first or the field is still
 * null.
 */
package com.adobe.flexbuilder.standalone;

import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;
import org.eclipse.ui.internal.ide.application.DelayedEventsProcessor;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;

@SuppressWarnings("restriction")
public class FlashBuilderWorkbenchAdvisor extends IDEWorkbenchAdvisor {

	private static final String USAGE_DATA_CAPTURE_PREFERENCES_PAGE = "org.eclipse.epp.usagedata.internal.ui.preferences.UsageDataCapturePreferencesPage";
	private static final String FILE_ASSOCIATION_PREFERENCE_PAGE_PATH = "com.adobe.flexbuilder.ui.preferences.general/com.adobe.flexbuilder.ui.fileassoc.FlexFileAssociationPreferencePage";
	/**
	 * Matched against the os.version system property by exact string equality.
	 */
	private static final Object WIN8_OSVERSION = "6.2";
	private static final String OS_VERSION = "os.version";
	
	private FlashBuilderWorkbenchWindowAdvisor windowAdvisor;

	/**
	 * Initializes the workbench advisor with the given delayed event processor.
	 * 
	 * @param mDelayedEventsProcessor
	 *            The processor to use.
	 */
	public FlashBuilderWorkbenchAdvisor(
			DelayedEventsProcessor mDelayedEventsProcessor) {
		super(mDelayedEventsProcessor);
	}

	/**
	 * Empty ctor.
	 */
	public FlashBuilderWorkbenchAdvisor() {
	}
	
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(
			IWorkbenchWindowConfigurer configurer) {
		// Kept in a field so postWindowCreate can forward to the most recently created window
		// advisor.
		windowAdvisor = new FlashBuilderWorkbenchWindowAdvisor(this, configurer);
		return windowAdvisor;
	}

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		// The superclass sets up first; only then is the progress preference written.
		super.initialize(configurer);

		// Show progress during the startup.
		PlatformUI.getPreferenceStore().setValue(
				"SHOW_PROGRESS_ON_STARTUP", true);
	}

	public void postWindowCreate() {
		windowAdvisor.postWindowCreate();
	}
	
	@Override
	public void postStartup() {
		super.postStartup();

		IWorkbench workbench = PlatformUI.getWorkbench();
		PreferenceManager preferenceManager = workbench.getPreferenceManager();
		// The usage data page is removed by its path from the preference tree on every platform.
		preferenceManager.remove(USAGE_DATA_CAPTURE_PREFERENCES_PAGE);
		
		// Remove the file association preferences page on Win8.
		String osVersion = System.getProperty(OS_VERSION);
		// Calling equals on the constant keeps this safe from a NullPointerException when
		// os.version is unset.
		if (WIN8_OSVERSION.equals(osVersion))
		{
			preferenceManager.remove(FILE_ASSOCIATION_PREFERENCE_PAGE_PATH);
		}
	}
}
