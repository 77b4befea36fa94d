/*
 * Compiler property page that hides three base options by returning false from their hooks. Its
 * validation first requires the selected SDK to have an existing AIR mobile configuration file,
 * then falls through to the base checks.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.properties;

import com.adobe.flexbuilder.project.sdks.IFlexSDK;
import com.adobe.flexbuilder.project.ui.properties.CompilerPropertyPage;

import java.io.File;

public class MultiPlatformCompilerPropertyPage extends CompilerPropertyPage
{
    @Override
    protected boolean hasFTEInMXControls()
    {
        return false;
    }
    
    @Override
    protected boolean hasFlex3CompatibilityOption()
    {
        return false;
    }
    
    @Override
    protected boolean hasGenerateAccessibleSWFOption()
    {
        return false;
    }
    
    @Override
    protected void validate()
    {
        // Resets to a valid state first, so an error left by an earlier SDK choice clears once a
        // suitable SDK is chosen.
        setMessage(null);
        setErrorMessage(null);
        setValid(true);

        IFlexSDK sdk = getSelectedFlexSDK();
        if (sdk != null)
        {
            // ensure this is the mobile SDK
            File micConfig = sdk.getAirMobileConfigFile();
            // A null or missing file both fail; with no SDK selected this check is skipped.
            if (micConfig == null || !micConfig.exists())
            {        
                setErrorMessage(Messages.getString("MultiPlatformCompilerPropertyPage.error.notMobileSDK"));
                setValid(false);
                // Returns before super.validate so the base checks cannot overwrite this error.
                return;
            }
        }

        super.validate();
    }
}
