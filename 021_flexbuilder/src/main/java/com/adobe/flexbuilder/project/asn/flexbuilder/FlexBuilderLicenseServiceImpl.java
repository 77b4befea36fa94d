/*
 * Installs and resets the FlexBuilder license on top of AbstractFlexLicenseServiceImpl, supplying
 * its own checker, store, property name and evaluation key. A successful installLicense also sends
 * a license-changed notice for FLEXBUILDER through ASNBridge. reset restores the FULL state with
 * an empty key and then rewrites the license file.
 */
package com.adobe.flexbuilder.project.asn.flexbuilder;

import com.adobe.flexbuilder.project.asn.ASNBridge;
import com.adobe.flexbuilder.project.asn.AbstractFlexLicenseServiceImpl;
import com.adobe.flexbuilder.project.asn.FlexProduct;

public final class FlexBuilderLicenseServiceImpl extends AbstractFlexLicenseServiceImpl
{
    public static final String LICENSE_KEY_PROPERTY = "flexbuilder";
    public static final String EVALUATION_CODE_PROPERTY = "33";
    
    public FlexBuilderLicenseServiceImpl()
    {
        super(new FlexBuilderLicenseChecker(), new FlexBuilderLicenseStore());
    }
    
    @Override
    protected String getEvalulationKey()
    {
        return EVALUATION_CODE_PROPERTY;
    }
    
    @Override
    protected String getLicenseKeyProperty()
    {
        return LICENSE_KEY_PROPERTY;
    }
    
    public FlexProduct getFlexProduct()
    {
        return FlexProduct.FLEXBUILDER;
    }
    
    @Override
    public boolean installLicense( String key )
    {
        // If the base install fails, no notification is sent and false is returned.
        boolean success = super.installLicense( key );
        
        if ( success )
        {
            /*
             * We're installing a FlexBuilder license
             * so send the notification that the license
             * changed.
             */
            ASNBridge.getDefault().sendLicenseChanged( getFlexProduct() );
        }
        
        return success;
    }

    public void reset()
    {
        // Unlike the charts service, reset goes to FULL rather than a trial state. The file is
        // written only after both fields change.
        setLicense(FlexBuilderLicenseState.FULL);
        setLicenseKey("");
        updateLicenseFile();
    }
}
