/*
 * Checks the SDK chosen on the project location page of the multi-platform project wizard. The
 * page narrows its SDK choices with the multi-platform filter and defaults to the desktop-runtime
 * configuration. An SDK is accepted only when it has an existing mobile configuration file; after
 * that check, the base page's own validation decides.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.sdks.IFlexSDKFilter;
import com.adobe.flexbuilder.project.ui.wizards.IProjectLocationPage;
import com.adobe.flexbuilder.project.ui.wizards.ProjectLocationPage;
import com.adobe.flexide.project.multiplatform.MultiPlatformProjectCore;

import java.io.File;

@SuppressWarnings("restriction")
public class MultiPlatformProjectLocationPage extends ProjectLocationPage implements IProjectLocationPage
{
    public MultiPlatformProjectLocationPage(String pageName)
    {
        super(pageName);
    
        setTitle(Messages.getString("MultiPlatformProjectLocationPage.title")); //$NON-NLS-1$
        setDescription(Messages.getString("MultiPlatformProjectLocationPage.description")); //$NON-NLS-1$
        
        // The page starts out complete, so the wizard can move past it before any validation has
        // run.
        setPageComplete(true);
        
    	setUseAirConfigDefault(true);
    }
    
    public String getPageName()
    {
    	return Messages.getString("MultiPlatformProjectLocationPage.pageInfo.name");
    }
    
    protected IFlexSDKFilter getFlexSDKFilter()
    {
        return MultiPlatformProjectCore.MULTI_PLATFORM_SDK_FILTER;
    }

    /**
     * Validates the SDK selection. The currently selected SDK can be null. If it is not, it must
     * have an AIR mobile configuration file. 
     * 
     * @return <code>true</code> if validation succeeded, <code>false</code> otherwise.
     */
	@Override
	public boolean validatePage() {
		IFlexSDK sdk  = getSelectedSDK();
		// No SDK selected is not an error here; that case falls through to the base page's
		// validation.
		if (sdk != null)
		{
			File mobileConfig = sdk.getAirMobileConfigFile();
			// A configuration that is null and one that points to a missing file are both
			// rejected, with the same error message.
			if (mobileConfig == null || (mobileConfig.exists() == false))
			{
				setErrorMessage(Messages.getString("MultiPlatformProjectLocationPage.error.notMobileSDK"));
				return false;
			}
		}
		
		
		// Reached only when there is no SDK or the SDK has a usable mobile configuration.
		return super.validatePage();
	}
    
}
