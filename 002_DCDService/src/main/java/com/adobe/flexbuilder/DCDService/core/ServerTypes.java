/*
 * Plain String constants naming server kinds. Note that LCDSIntrospected's value is
 * "LCDS-introspected", with a hyphen, unlike the field name.
 */
package com.adobe.flexbuilder.DCDService.core;

public class ServerTypes
{

    public static final String HTTPService = "HTTPService";
    public static final String PHP = "PHP";
    public static final String ColdFusion = "ColdFusion";
    public static final String WebService = "WebService";
    public static final String LCDS = "LCDS";
    public static final String LCDSIntrospected = "LCDS-introspected";
    public static final String BlazeDS = "BlazeDS";
    public static final String XML = "XML";
    
}
