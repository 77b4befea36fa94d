package com.adobe.flexbuilder.codemodel.mxml;

import org.apache.flex.compiler.internal.mxml.MXMLDialect;

import org.osgi.framework.Version;

/**
 * Implementation of MXMLVersion subclass for the MXML 2009 dialect.
 */
public class MXMLVersion2009 extends MXMLVersion2006
{
    public MXMLVersion2009()
    {
        // This replaces the 2006 values set by the superclass constructor, which ran first.
        init(MXMLDialect.MXML_2009, "fx", new Version(4, 5, 0), new Version(5, 0, 0), new Version(4, 0, 0));
    }
}
