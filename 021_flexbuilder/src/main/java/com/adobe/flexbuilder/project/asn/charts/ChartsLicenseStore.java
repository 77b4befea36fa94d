/*
 * Part of the licensing service library, which is not part of this build: a plain stand-in that
 * refuses every licence key (no key is ever valid) and keeps the licence properties file.
 */
package com.adobe.flexbuilder.project.asn.charts;

import com.adobe.flexbuilder.project.asn.ASNDirectoryLoader;

/**
 * The stored licence properties of this product.
 */
public class ChartsLicenseStore extends ASNDirectoryLoader
{
    protected String getEvaluationKey()
    {
        return ChartsLicenseServiceImpl.EVALUATION_CODE_PROPERTY;
    }
}
