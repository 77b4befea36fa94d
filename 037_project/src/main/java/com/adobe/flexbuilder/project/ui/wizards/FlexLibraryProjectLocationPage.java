/*
 * Builds the name-and-location page of the library-project wizards and links the library-type
 * radio buttons to the SDK chooser and the owning wizard. The radio buttons exist only when the
 * page sits in a FlexLibraryProjectWizard. Choosing a type runs libraryTypeChanged, which swaps
 * the SDK filter and forces or restores the Apollo config choice. It then tells the wizard, so the
 * build-paths page can adjust, and revalidates. rememberState saves the choices to the plug-in
 * dialog settings, and createControlGroups reads them back at its end through loadState or
 * loadAsState.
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

import org.eclipse.jface.wizard.IWizard;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class FlexLibraryProjectLocationPage extends
		ProjectLocationPage
{
	/**
	 * Radio buttons for the two library types. They are created only under a
	 * FlexLibraryProjectWizard and stay null under any other wizard.
	 */
	private Button genericButton;
	private Button multiPlatformButton;

	public FlexLibraryProjectLocationPage(String pageName)
	{
		super(pageName);
	}

	private static final String DIALOGSTORE_USE_AIR_CONFIG = "com.adobe.flexbuilder.project.ui.library.use.air.config"; // $NON-NLS-1$

	private static final String DIALOGSTORE_USE_MULTI_PLATFORM_CONFIG = "com.adobe.flexbuilder.project.ui.library.use.multiplatform.config"; // $NON-NLS-1$
	
	/**
	 * Holds the Apollo config value saved when multi-platform is chosen, so it can be restored
	 * when the user switches back; null means nothing is saved. It is captured only while null, so
	 * repeated multi-platform events do not overwrite the user's value with the forced true.
	 */
	private Boolean saveUseAirConfigState = null;

	@Override
	protected void createControlGroups(Composite parent)
	{
		createProjectNameControls(parent);
		createProjectLocation(parent);

		// Computed once; it decides both whether the radio group is built and which load method
		// runs at the end.
		boolean flexLib = getWizard() instanceof FlexLibraryProjectWizard;
		
		// Library type choice only available for Flex libraries
		if (flexLib)
		{
			Group group = new Group(parent, SWT.NONE);
			group.setText(FlexProjectUI
					.getString("LibraryProjectLibPath.configureLibrary"));
			group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			group.setLayout(new GridLayout(1, false));

			// Generic library
			genericButton = new Button(group, SWT.RADIO);
			genericButton.setText(FlexProjectUI
					.getString("LibraryProjectLibPath.genericLibrary")); //$NON-NLS-1$
			GridData data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			genericButton.setLayoutData(data);
			// Generic is the default until loadState applies the stored choice.
			genericButton.setSelection(true);

			genericButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					libraryTypeChanged();
				}
			});

			multiPlatformButton = new Button(group, SWT.RADIO);
			multiPlatformButton.setText(FlexProjectUI
					.getString("LibraryProjectLibPath.mobileLibrary")); //$NON-NLS-1$
			data = new GridData(GridData.HORIZONTAL_ALIGN_BEGINNING);
			multiPlatformButton.setLayoutData(data);

			multiPlatformButton.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					libraryTypeChanged();
				}
			});
		}

		createFlexSDKChooserGroup(parent);

		// Whenever the SDK chooser changes, the library wizard is told, so its build-paths page
		// follows the new configuration.
		flexSDKChooserControl.addObserver(new Observer()
		{
			@Override
			public void update(Observable o, Object arg)
			{
				// Only do this for FlexLibraryProjects
				if (getWizard() instanceof FlexLibraryProjectWizard)
				{
					((FlexLibraryProjectWizard) getWizard()).libraryConfigurationChanged();
				}
			}
		});

		// State is loaded only after the SDK chooser group exists, because both load methods call
		// flexSDKChooserControl.
		if (flexLib)
		{
			loadState();
		}
		else
		{
			loadAsState();
		}	
	}

	/**
	 * Re-applies everything that depends on the library type. The chooser steps are skipped when
	 * the chooser is null or disposed, but the wizard notification and page validation still run.
	 */
	private void libraryTypeChanged()
	{
		// Set the choices
		if ((flexSDKChooserControl != null)
				&& !(flexSDKChooserControl.isDisposed()))
		{
			// Update Flex SDK selections
			flexSDKChooserControl.setFlexSDKFilter(getFlexSDKFilter());
			// Example: generic with Apollo config off, then multi-platform: false is saved, and
			// the chooser is forced to true and locked. Back to generic: the choice is unlocked,
			// set back to false, and the saved value is cleared.
			if (getUseMultiPlatformConfig())
			{
				// Deal with always storing the selection and fixing AIR config
				// button for multi-platform configs
				if (saveUseAirConfigState == null)
				{
					saveUseAirConfigState = getUseAirConfig();
				}
				
				// Multi-platform libraries always use the AIR config
				flexSDKChooserControl.setUseApolloConfig(true);
				flexSDKChooserControl.setApolloChoiceEnabled(false);
			}
			else
			{
			    // AIR config selection
				flexSDKChooserControl.setApolloChoiceEnabled(true);
				
				// Restore AIR config
				if (saveUseAirConfigState != null)
				{
					flexSDKChooserControl
						.setUseApolloConfig(saveUseAirConfigState);
					
					saveUseAirConfigState = null;
				}
			}
		}
		
		IWizard wiz = getWizard();
		if (wiz instanceof FlexLibraryProjectWizard)
		{
			((FlexLibraryProjectWizard) getWizard()).libraryConfigurationChanged();
		}
		
		setPageComplete(validatePage());
	}

	/**
	 * Adds the library flags on top of the superclass settings. The casts below require the
	 * argument to be an IMutableFlexLibraryProjectSettings, or a ClassCastException is thrown.
	 */
	@Override
	public void applySettings(IMutableActionScriptProjectSettings settings)
	{
		super.applySettings(settings);
		
		// Use AIRConfig
		boolean useApollo = getUseAirConfig();
		// The Apollo flag is written only when it differs from the value already held in the
		// settings.
		if(settings.useAIRConfig() != useApollo)
		{			
			settings.setUseAIRConfig(useApollo);
		}

		// Use MultiPlatform config
		((IMutableFlexLibraryProjectSettings) settings)
				.setUseMultiPlatformConfig(getUseMultiPlatformConfig());

		// Is AS only library.
		((IMutableFlexLibraryProjectSettings) settings)
				.setIsAsOnlyLibraryProject((getWizard() instanceof ActionScriptLibraryProjectWizard));
	}

	/**
	 * Reads straight from the SDK chooser, so the page controls must already be created.
	 */
	public boolean getUseAirConfig()
	{		
		return flexSDKChooserControl.useApolloConfig();
	}

	/**
	 * Outside a FlexLibraryProjectWizard this returns false without touching the buttons, which
	 * are null there.
	 */
	public boolean getUseMultiPlatformConfig()
	{
		if (getWizard() instanceof FlexLibraryProjectWizard)
		{
			return multiPlatformButton.getSelection();
		}

		return false;
	}

	@Override
	protected IFlexSDKFilter getFlexSDKFilter()
	{
		// The null and disposed check lets this run before the buttons are built or after
		// disposal, falling back to the superclass filter.
		if ((multiPlatformButton != null) && !(multiPlatformButton.isDisposed()))
		{
			if (getUseMultiPlatformConfig())
			{
				return FlexLibraryCore.MULTI_PLATFORM_LIBRARY_SDK_FILTER;
			}
		}

		return super.getFlexSDKFilter();
	}

	/**
	 * Both keys are written for every wizard type, but loadAsState reads only the Apollo key.
	 */
	@Override
	public void rememberState()
	{
		super.rememberState();
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(
				DIALOGSTORE_USE_MULTI_PLATFORM_CONFIG,
				getUseMultiPlatformConfig());
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(
				DIALOGSTORE_USE_AIR_CONFIG,
				getUseAirConfig());
	}
	
	/**
	 * Used by non-library wizards. A missing key gives false, and so does any stored text that
	 * Boolean.valueOf does not read as true.
	 */
	private void loadAsState()
	{
		String useAIRConfigStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get(DIALOGSTORE_USE_AIR_CONFIG);
		boolean useAIRConfig = (useAIRConfigStr == null) ? false : Boolean.valueOf(useAIRConfigStr).booleanValue();
		flexSDKChooserControl.setUseApolloConfig(useAIRConfig);
	}

	private void loadState()
	{
		String useMultiPlatformConfigStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get(DIALOGSTORE_USE_MULTI_PLATFORM_CONFIG);
		boolean useMultiPlatformConfig = (useMultiPlatformConfigStr == null) ? false : Boolean.valueOf(useMultiPlatformConfigStr).booleanValue();
		multiPlatformButton.setSelection(useMultiPlatformConfig);
		genericButton.setSelection(!useMultiPlatformConfig);
		// The stored Apollo flag is applied only for generic libraries; for multi-platform, the
		// libraryTypeChanged call below forces it to true.
		if(!useMultiPlatformConfig)
		{
			String useAIRConfigStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get(DIALOGSTORE_USE_AIR_CONFIG);
			boolean useAIRConfig = (useAIRConfigStr == null) ? false : Boolean.valueOf(useAIRConfigStr).booleanValue();
			flexSDKChooserControl.setUseApolloConfig(useAIRConfig);
		}
		// Called directly because no radio event fires here, so the filter, the chooser lock and
		// the wizard state match the loaded selection.
		libraryTypeChanged();
	}
}
