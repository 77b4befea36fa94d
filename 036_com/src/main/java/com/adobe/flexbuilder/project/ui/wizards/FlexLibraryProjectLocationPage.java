/*
 * Library-project location page that adds a group holding a Flash Catalyst compatibility checkbox
 * and a generic/multi-platform radio pair, placed above the SDK chooser. Each change adjusts the
 * chooser's SDK filter and its AIR-config choice. It also tells FlexLibraryProjectWizard through
 * libraryConfigurationChanged. While multi-platform forces AIR config on, the user's earlier
 * choice is parked in saveUseAirConfigState. rememberState writes the three flags to the dialog
 * settings, and loadState, run at the end of control creation, reads them back.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.internal.FlexLibraryCore;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * Pages for choosing library type, set MultiPlatform flag, set Use AIR config flag 
 */
public class FlexLibraryProjectLocationPage extends ProjectLocationPage
{
	/**
	 * Dialog-settings keys written by rememberState and read by loadState; the stored values are
	 * "true"/"false" strings.
	 */
	private static final String DIALOGSTORE_USE_MULTI_PLATFORM_CONFIG = "com.adobe.flexbuilder.project.ui.library.use.multiplatform.config"; //$NON-NLS-1$
	private static final String DIALOGSTORE_USE_AIR_CONFIG = "com.adobe.flexbuilder.project.ui.library.use.air.config"; //$NON-NLS-1$
	private static final String DIALOGSTORE_USE_FC_COMPATIBILITY = "com.adobe.flexbuilder.project.ui.library.use.fc.compatibility"; //$NON-NLS-1$

	// ui variables.
	private Button genericButton;
	private Button multiPlatformButton;
	/**
	 * Null means nothing is saved; otherwise it holds the AIR-config choice the user had before
	 * multi-platform forced it on, so it can be restored when switching back to generic.
	 */
	private Boolean saveUseAirConfigState = null;
	private Button enablefcButton;
	
	/**
	 * Constructor
	 */
	public FlexLibraryProjectLocationPage(String pageName)
	{
		super(pageName);
	}

	/**
	 * Creates control with two radio buttons for library Generic/MultiPlatform
	 * @see com.adobe.flexbuilder.project.ui.wizards.ProjectLocationPage#createControlGroups(Composite)
	 */
	protected void createControlGroups(Composite parent)
	{
		createProjectNameControls(parent);
		createProjectLocation(parent);

		Group group = new Group(parent, SWT.NONE);
		group.setText(FlexProjectUI.getString("LibraryProjectLibPath.configureLibrary")); //$NON-NLS-1$
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setLayout(new GridLayout(1, false));
		
		enablefcButton = new Button(group, SWT.CHECK);
		enablefcButton.setText(FlexProjectUI.getString("LibraryProjectLibPath.enableFCCompatibility"));
		GridData fcdata = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		enablefcButton.setLayoutData(fcdata);
		// The checkbox starts unchecked and the generic radio starts selected; loadState may then
		// override both from stored settings.
		enablefcButton.setSelection(false);
		enablefcButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				enableFCCompatibilityChanged();
			}
		});
		
		genericButton = new Button(group, SWT.RADIO);
		genericButton.setText(FlexProjectUI.getString("LibraryProjectLibPath.genericLibrary")); //$NON-NLS-1$
		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		genericButton.setLayoutData(data);
		genericButton.setSelection(true);
		genericButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				libraryTypeChanged();
			}
		});
		
		multiPlatformButton = new Button(group, SWT.RADIO);
		multiPlatformButton.setText(FlexProjectUI.getString("LibraryProjectLibPath.mobileLibrary")); //$NON-NLS-1$
		data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
		multiPlatformButton.setLayoutData(data);
		multiPlatformButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				libraryTypeChanged();
			}
		});
		
		// The observer casts getWizard() to FlexLibraryProjectWizard, so this page can only be
		// used inside that wizard.
		createFlexSDKChooserGroup(parent);
		// inform the wizard whenever the chosen sdk changes.
		flexSDKChooserControl.addObserver(new Observer()
		{
			/**
			 * @see Observer#update(java.util.Observable, Object)
			 */
			public void update(Observable o, Object arg)
			{
				((FlexLibraryProjectWizard)getWizard()).libraryConfigurationChanged();
			}
		});
		
	    // Runs last because it reads and sets the checkbox, both radios and flexSDKChooserControl,
	    // all of which must already exist.
	    loadState();
	}
	
	public boolean getFCCompatibility()
	{
		return enablefcButton.getSelection();
	}
	
	public boolean canFlipToNextPage() 
	{
		// While Flash Catalyst compatibility is checked, the next page is blocked regardless of
		// the base page's validation.
		if(enablefcButton.getSelection())
				return false;
		return super.canFlipToNextPage();
	}	
	
	private void enableFCCompatibilityChanged()
	{
		if(enablefcButton.getSelection())
		{
			// Multi-platform is deselected and disabled, so only the generic radio stays
			// selectable; AIR config is forced off and its choice disabled.
			if(getUseMultiPlatformConfig())
			{
				multiPlatformButton.setSelection(false);
				genericButton.setSelection(true);
			}
			multiPlatformButton.setEnabled(false);
			flexSDKChooserControl.setFlexSDKFilter(FlashCatalystProjectWizard.CATALYST_SDK_FILTER);
			flexSDKChooserControl.setUseApolloConfig(false);
			flexSDKChooserControl.setApolloChoiceEnabled(false);
			flexSDKChooserControl.setFlashCatalystCompatibilityMode(true);
		}
		else
		{
			multiPlatformButton.setEnabled(true);
			flexSDKChooserControl.setFlexSDKFilter(getFlexSDKFilter());
			// Unchecking restores the AIR choice only if one was saved by an earlier
			// multi-platform switch; otherwise AIR config stays false, as set when the box was
			// checked.
			if(saveUseAirConfigState != null)
			{
				flexSDKChooserControl.setUseApolloConfig(saveUseAirConfigState);
			}
			flexSDKChooserControl.setApolloChoiceEnabled(true);
			flexSDKChooserControl.setFlashCatalystCompatibilityMode(false);
		}
		((FlexLibraryProjectWizard)getWizard()).libraryConfigurationChanged();
		// Completeness is recomputed after the wizard is notified, so validation sees the updated
		// library configuration.
		setPageComplete(validatePage());
	}
	
	private void libraryTypeChanged()
	{
		// With no live chooser, the filter and AIR handling are skipped, but the wizard is still
		// notified and the page revalidated.
		if(flexSDKChooserControl != null && !flexSDKChooserControl.isDisposed())
		{
			flexSDKChooserControl.setFlexSDKFilter(getFlexSDKFilter());
			if(getUseMultiPlatformConfig())
			{
				// Saving only when nothing is saved keeps repeated multi-platform events from
				// overwriting the user's value with the forced true. Example: AIR off, choose
				// multi-platform, so saved=false and the chooser is forced on; choose generic, so
				// AIR returns to off and saved is cleared.
				if(saveUseAirConfigState==null) saveUseAirConfigState = getUseAirConfig();
				flexSDKChooserControl.setUseApolloConfig(true);
				flexSDKChooserControl.setApolloChoiceEnabled(false);
			}
			else
			{
				flexSDKChooserControl.setApolloChoiceEnabled(true);
				if(saveUseAirConfigState != null)
				{
					flexSDKChooserControl.setUseApolloConfig(saveUseAirConfigState);
					saveUseAirConfigState = null;
				}
			}
		}
		((FlexLibraryProjectWizard)getWizard()).libraryConfigurationChanged();
		setPageComplete(validatePage());
	}

	/**
	 * Applies the page's library settings to the given project settings
	 */
	public void applySettings(IMutableActionScriptProjectSettings settings)
	{
		super.applySettings(settings);
		
		// apply extended settings
		boolean useApollo = getUseAirConfig();
		// The setter is only called when the value actually differs from the current setting.
		if(settings.useAIRConfig()!=useApollo)
		{
			settings.setUseAIRConfig(useApollo);
		}
		((IMutableFlexLibraryProjectSettings)settings).setUseMultiPlatformConfig(getUseMultiPlatformConfig());
	}
	
	public boolean getUseAirConfig()
	{
		return flexSDKChooserControl.useApolloConfig();
	}
	
	public boolean getUseMultiPlatformConfig()
	{
		return multiPlatformButton.getSelection();
	}

	/**
	 * @see com.adobe.flexbuilder.project.ui.wizards.ProjectLocationPage#getFlexSDKFilter()
	 */
	protected IFlexSDKFilter getFlexSDKFilter()
	{
		// Falls back to the base filter when the multi-platform button does not exist or is
		// disposed.
		if(multiPlatformButton != null && !multiPlatformButton.isDisposed() && getUseMultiPlatformConfig())
		{
			return FlexLibraryCore.MULTI_PLATFORM_LIBRARY_SDK_FILTER;
		}
		return super.getFlexSDKFilter();
	}

	/**
	 * Overriden to store the library page state
	 * @see ProjectLocationPage#rememberState()
	 */
	public void rememberState()
	{
		super.rememberState();
		// Flags are read from live widgets, so this must run while the controls are still
		// undisposed.
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(DIALOGSTORE_USE_MULTI_PLATFORM_CONFIG, getUseMultiPlatformConfig());
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(DIALOGSTORE_USE_AIR_CONFIG, getUseAirConfig());
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(DIALOGSTORE_USE_FC_COMPATIBILITY, getFCCompatibility());
	}
	
	/**
	 * Restores the library page state from the dialog settings
	 */
	public void loadState()
	{
		String isFCCompatibleStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get(DIALOGSTORE_USE_FC_COMPATIBILITY);
		// A missing key means false; Boolean.valueOf yields true only for "true", ignoring case.
		boolean isFCCompatible = isFCCompatibleStr==null ? false : Boolean.valueOf(isFCCompatibleStr).booleanValue();
		
		if(isFCCompatible)
		{
			// In compatibility mode the stored multi-platform and AIR values are ignored, because
			// enableFCCompatibilityChanged forces both.
			enablefcButton.setSelection(true);
			enableFCCompatibilityChanged();
		}
		else{
			String useMultiPlatformConfigStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get(DIALOGSTORE_USE_MULTI_PLATFORM_CONFIG);
			boolean useMultiPlatformConfig = useMultiPlatformConfigStr==null ? false : Boolean.valueOf(useMultiPlatformConfigStr).booleanValue();
			
			multiPlatformButton.setSelection(useMultiPlatformConfig);
			genericButton.setSelection(!useMultiPlatformConfig);
		
			// The stored AIR value matters only for generic libraries; for multi-platform,
			// libraryTypeChanged saves the current AIR state and forces it on.
			if(!useMultiPlatformConfig)
			{
				String useAIRConfigStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get(DIALOGSTORE_USE_AIR_CONFIG);
				boolean useAIRConfig = useAIRConfigStr==null ? false : Boolean.valueOf(useAIRConfigStr).booleanValue();
				flexSDKChooserControl.setUseApolloConfig(useAIRConfig);
			}
			// Applies the SDK filter and the AIR rules for the restored radio selection, notifies
			// the wizard and revalidates the page.
			libraryTypeChanged();
		}
	}
}
