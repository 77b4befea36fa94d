/*
 * Location page for library projects. It shows the name, location and SDK chooser controls,
 * restores the AIR-configuration choice from the dialog settings when its controls are built, and
 * saves that choice in rememberState. applySettings adds the AIR flag, a multi-platform flag that
 * is always false, and the ActionScript-only library marker.
 */
package com.adobe.flexbuilder.project.ui.wizards;

import com.adobe.flexbuilder.project.IMutableFlexLibraryProjectSettings;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI;

import org.eclipse.swt.widgets.Composite;

public class FlashSDKLibraryProjectLocationPage extends FlashSDKProjectLocationPage
{
	/**
	 * Dialog settings key under which rememberState saves the multi-platform flag.
	 */
	private static final String DIALOGSTORE_USE_MULTI_PLATFORM_CONFIG = "com.adobe.flexbuilder.project.ui.library.use.multiplatform.config";
	private static final String DIALOGSTORE_USE_AIR_CONFIG = "com.adobe.flexbuilder.project.ui.library.use.air.config";
	
	public FlashSDKLibraryProjectLocationPage(String pageName)
    {
        super(pageName);
    }

	@Override
    protected void createControlGroups(Composite parent)
	{
        createProjectNameControls(parent);
        createProjectLocation(parent);
		createFlashSDKChooserGroup(parent);
		// Runs after the SDK chooser is built, because loadAsState writes to that control.
		loadAsState();
	}

    @Override
    public void applySettings(IMutableActionScriptProjectSettings settings)
    {
		// The casts after this call need the settings to be library settings.
		super.applySettings(settings);
		boolean useApollo = getUseAirConfig();
		// The AIR flag is written only when it differs from the current value.
		if (settings.useAIRConfig() != useApollo)
		{
			settings.setUseAIRConfig(useApollo);
		}
    	((IMutableFlexLibraryProjectSettings)settings).setUseMultiPlatformConfig(getUseMultiPlatformConfig());
    	((IMutableFlexLibraryProjectSettings)settings).setIsAsOnlyLibraryProject(true);
    }
    
	public boolean getUseAirConfig()
	{
		return flashSDKChooserControl.useApolloConfig();
	}
    
    public boolean getUseMultiPlatformConfig()
	{
    	// Always false, so rememberState always saves false under the multi-platform key.
    	return false;
	}

    @Override
    public void rememberState()
	{
    	super.rememberState();
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(
				DIALOGSTORE_USE_MULTI_PLATFORM_CONFIG, getUseMultiPlatformConfig());
		FlexBuilderProjectUI.getDefault().getDialogSettings().put(
				DIALOGSTORE_USE_AIR_CONFIG, getUseAirConfig());
	}
	
	private void loadAsState()
    {
		String useAIRConfigStr = FlexBuilderProjectUI.getDefault().getDialogSettings().get(DIALOGSTORE_USE_AIR_CONFIG);
		// A missing key gives false; otherwise Boolean.valueOf gives true only for "true", in any
		// case.
		boolean useAIRConfig = useAIRConfigStr == null ? false : Boolean.valueOf(useAIRConfigStr).booleanValue();
		flashSDKChooserControl.setUseApolloConfig(useAIRConfig);
    }
}
