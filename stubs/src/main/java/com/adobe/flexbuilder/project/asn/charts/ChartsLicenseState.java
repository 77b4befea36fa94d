/* Stand-in for the licensing service library (not in the tree and not served anywhere): a plain
 * stand-in that refuses every licence key (no key is ever valid) and keeps the licence properties
 * file. */
package com.adobe.flexbuilder.project.asn.charts;

import com.adobe.flexbuilder.project.asn.License;
import com.adobe.flexbuilder.project.asn.ProductLicense;

/**
 * The licence states this product is put in without a key; like every licence of the licensing
 * service stand-in, they are not valid.
 */
public final class ChartsLicenseState
{
    public static final License TRIAL = new ProductLicense("", null, 0); //$NON-NLS-1$

    private ChartsLicenseState()
    {
    }
}
