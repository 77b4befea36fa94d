package com.adobe.flexbuilder.multisdk.compiler.rsls;

import com.adobe.flexbuilder.project.FlexProjectConstants;
import com.adobe.flexbuilder.project.sdks.IFlexSDK;

import org.osgi.framework.Version;

/**
 * Creates an appropriate FlashBuilderRSLAdaptor instance based on the SDK version.
 */
public class FlashBuilderRSLAdaptorFactory
{
	public static IFlashBuilderRSLAdaptor getFlashBuilderRSLAdaptor(IFlexSDK flexSDK)
	{
		IFlashBuilderRSLAdaptor flashBuilderRSLAdaptor = null;
		
		if (flexSDK != null)
		{
            Version sdkVersion = flexSDK.getVersion();

			// SDKs at or after FLEX_VERSION_450 get the adaptor that filters, excludes, targets
			// application domains and force-loads; older SDKs get the plain adaptor.
			if (sdkVersion.compareTo(FlexProjectConstants.FLEX_VERSION_450) >= 0)
			{
				// This SDK supports Application domain targeting and 
				// force RSL loading.
				flashBuilderRSLAdaptor = new FlashBuilderHeroRSLAdaptor();
			}
			else
			{
				flashBuilderRSLAdaptor = new FlashBuilderRSLAdaptor();
			}
		}
		
		// Null when no SDK is given; the caller then writes no RSLs.
		return flashBuilderRSLAdaptor;
	}
}
