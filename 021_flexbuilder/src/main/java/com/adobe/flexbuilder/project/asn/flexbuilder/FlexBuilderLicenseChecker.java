/*
 * Part of the licensing service library, which is not part of this build: a plain stand-in that
 * refuses every licence key (no key is ever valid) and keeps the licence properties file.
 */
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
