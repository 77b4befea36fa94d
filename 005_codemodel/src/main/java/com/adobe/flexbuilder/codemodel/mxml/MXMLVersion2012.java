package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.internal.mxml.MXMLDialect;

import org.osgi.framework.Version;

/**
 * Implementation of MXMLVersion subclass for the MXML 2012 dialect.
 */
public class MXMLVersion2012 extends MXMLVersion2009
{
    public MXMLVersion2012()
    {
        // Upper and lower are both 5.0.0, so getDelta(Version) can never return EQUIVALENT. Only
        // an exact 5.0.0 matches, as EQUAL.
        init(MXMLDialect.MXML_2012, "fx", new Version(5, 0, 0), new Version(5, 0, 0), new Version(5, 0, 0));
    }
}
