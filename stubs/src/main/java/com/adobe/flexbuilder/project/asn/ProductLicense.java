/* Stand-in for the licensing service library (not in the tree and not served anywhere): a plain
 * stand-in that refuses every licence key (no key is ever valid) and keeps the licence properties
 * file. */
package com.adobe.flexbuilder.project.asn;

import java.util.Date;

/**
 * The licence a key stands for. A key is valid only when the product's decoder accepts it; the
 * stand-in decoders accept none, so every licence is invalid and expired.
 */
public class ProductLicense implements License
{
    private final String licenseKey;
    private final boolean valid;

    public ProductLicense(String licenseKey, LicenseDecoder decoder, long evalCode)
    {
        this.licenseKey = licenseKey;
        this.valid = decoder != null && licenseKey != null && decoder.isValidKey(licenseKey, evalCode);
    }

    public boolean isValid()
    {
        return valid;
    }

    public boolean isTrial()
    {
        return false;
    }

    public boolean isExpiredFlag()
    {
        return !valid;
    }

    public boolean isEducationalVersion()
    {
        return false;
    }

    public int getMajorVersion()
    {
        return 0;
    }

    public Date getExpirationDate()
    {
        return null;
    }

    public int getEvalDays()
    {
        return 0;
    }

    public long getEvalDaysLeft()
    {
        return 0;
    }

    public String getEdition()
    {
        return ""; //$NON-NLS-1$
    }

    public String toString()
    {
        return String.valueOf(licenseKey);
    }
}
