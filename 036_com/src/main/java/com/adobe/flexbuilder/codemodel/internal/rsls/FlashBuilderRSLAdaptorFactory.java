package com.adobe.flexbuilder.codemodel.internal.rsls;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.osgi.framework.Version;

/**
 * Factory class to create {@link AbstractFlashBuilderRSLAdaptor} instances from the given flex SDK.
 */
public class FlashBuilderRSLAdaptorFactory
{
    /**
     * Get the instance of {@link AbstractFlashBuilderRSLAdaptor} for the corresponding
     * flex sdk. Currently, we have one class for Hero and one for pre-Hero. This can
     * be expanded into more sub-classes according to the architectural needs.
     * 
     * @param flexSDK The flex SDK associated with the RSLs
     * @return The instance of {@link AbstractFlashBuilderRSLAdaptor}.
     */
    public static IFlashBuilderRSLAdaptor getFlashBuilderRSLAdaptor(IFlexSDK flexSDK)
    {
        if (flexSDK != null)
        {
            // We use the FlexSDK version to determine which RSL Adaptor to used
            // i.e. FlashBuilderHeroRSLAdaptor versus FlashBuilderRSLAdaptor
            Version sdkVersion = flexSDK.getVersion();
            // SDK versions from FLEX_VERSION_450 upward get the Hero adaptor with filtering, force
            // load and application domain support.
            if (sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
            {
                return new FlashBuilderHeroRSLAdaptor();
            }
            else
            {
                return new FlashBuilderRSLAdaptor();
            }
        }
        // Null SDK yields null, so callers must check before use.
        return null;
    }
}
