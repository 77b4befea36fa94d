/* Stand-in for the licensing service library (not in the tree and not served anywhere): a plain
 * stand-in that refuses every licence key (no key is ever valid) and keeps the licence properties
 * file. */
package com.adobe.flexbuilder.project.asn.flexbuilder;

import com.adobe.flexbuilder.project.asn.LicenseDecoder;

/**
 * Decodes this product's stored licence keys; the licensing service refuses every key.
 */
public class FlexBuilderLicenseStore implements LicenseDecoder
{
    public boolean isValidKey(String licenseKey, long evalCode)
    {
        return false;
    }
}
