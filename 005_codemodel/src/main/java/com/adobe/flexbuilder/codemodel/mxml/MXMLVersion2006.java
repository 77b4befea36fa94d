package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.internal.mxml.MXMLDialect;

import org.osgi.framework.Version;

/**
 * Implementation of MXMLVersion subclass for the MXML 2006 dialect.
 */
public class MXMLVersion2006 extends MXMLVersion
{
    public MXMLVersion2006()
    {
        // Default prefix "mx". EQUIVALENT in getDelta(Version) covers 2.0.0 up to, but not
        // including, 4.0.0.
        init(MXMLDialect.MXML_2006, "mx", new Version(3,0,0), new Version(4, 0, 0), new Version(2, 0, 0));
    }
}
