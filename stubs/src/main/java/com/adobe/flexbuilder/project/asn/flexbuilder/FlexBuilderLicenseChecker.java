/* Stand-in for the licensing service library (not in the tree and not served anywhere): a plain
 * stand-in that refuses every licence key (no key is ever valid) and keeps the licence properties
 * file. Compiled with the program, whose classes it uses. */
package com.adobe.flexbuilder.project.asn.flexbuilder;

import com.adobe.flexbuilder.project.asn.ASNDirectoryLoader;

/**
 * Loads and stores the licence properties of this product.
 */
public class FlexBuilderLicenseChecker extends ASNDirectoryLoader
{
    protected String getEvaluationKey()
    {
        return FlexBuilderLicenseServiceImpl.EVALUATION_CODE_PROPERTY;
    }
}
