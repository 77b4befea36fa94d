/*
 * Supplies the license service for FlexProduct.FLASHBUILDER4 on top of
 * AbstractFlexLicenseServiceImpl, handing the superclass a FlashBuilder4Loader when constructed.
 * reset does nothing, installLicense returns whatever the superclass returns, the license key
 * property is "flashbuilder45", and no evaluation key is offered.
 */
package com.adobe.flexbuilder.project.asn.flashbuilder4;

import com.adobe.flexbuilder.project.asn.AbstractFlexLicenseServiceImpl;
import com.adobe.flexbuilder.project.asn.FlexProduct;

public final class FlashBuilder4LicenseServiceImpl extends AbstractFlexLicenseServiceImpl
{   
	public FlashBuilder4LicenseServiceImpl()
	{
		super(new FlashBuilder4Loader());
	}
	
    @Override
    public void reset()
	{
	}
	
    @Override
    public boolean installLicense(String key, boolean validateOnly)
    {
        boolean result = super.installLicense(key, validateOnly);
        return result;
    }
    	
	protected String LICENSE_KEY_PROPERTY = "flashbuilder45";

	@Override
	public String getLicenseKeyProperty()
	{
		return LICENSE_KEY_PROPERTY;
	}

    @Override
	protected String getEvalulationKey()
	{
        // there is no evaluation key
		return null;
	}
	
	@Override
	public FlexProduct getFlexProduct()
	{
		return FlexProduct.FLASHBUILDER4;
	}
}
