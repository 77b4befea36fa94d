package com.adobe.flexbuilder.debug.model;

import com.adobe.flexbuilder.debug.FlexDebugPlugin;

import org.eclipse.core.runtime.preferences.AbstractPreferenceInitializer;

/**
 * Sets default preferences for the model.
 */
public class ModelPreferenceInitializer extends AbstractPreferenceInitializer {
    public ModelPreferenceInitializer() {
        super();
    }
    
    /**
     * Initializes the default preference values: execute getters by default.
     */
    public void initializeDefaultPreferences() {
        FlexDebugPlugin flexDebugPlugin = FlexDebugPlugin.getDefault();
        // Only the default is set; a value the user chose still wins.
        flexDebugPlugin.getPluginPreferences().setDefault(IFlexVariable.EXECUTE_GETTERS_PREFERENCE, true);
        flexDebugPlugin.savePluginPreferences();
    }
}
