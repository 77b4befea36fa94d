package com.adobe.flexide.editorcore.ui.sdks;

import com.adobe.flexbuilder.project.actionscript.IActionScriptProjectSettings;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

/**
 * The SDK chooser of ActionScript projects built with the Flash SDK. It offers the same
 * choice of SDK as {@link FlexSDKChooserControl}, without the Flex 3 compatibility option,
 * and names the chosen SDK the Flash SDK.
 */
public class FlashSDKChooserControl extends FlexSDKChooserControl {

    /**
     * Default constructor. Caller should call initFromProjectSettings() in some fashion after
     * creating the control widget.
     */
    public FlashSDKChooserControl() {
        super(null);
    }

    /**
     * Creates the chooser and initializes it from the given project settings.
     */
    public FlashSDKChooserControl(IActionScriptProjectSettings settings) {
        // Initializes from the given settings at once, unlike the default constructor.
        super(settings, null, false);
    }

    /**
     * @return the chosen SDK
     */
    public IFlexSDK getFlashSDK() {
        // The same value as getFlexSDK, under the Flash SDK name.
        return getFlexSDK();
    }

    /**
     * @return the name of the chosen SDK
     */
    public String getFlashSDKName() {
        // The same value as getFlexSDKName.
        return getFlexSDKName();
    }
}
