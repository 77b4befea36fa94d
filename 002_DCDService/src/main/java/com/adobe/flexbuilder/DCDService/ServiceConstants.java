/*
 * Holds shared constants for the service code: a services folder name, a server type name, a
 * cross-domain help link and an underscore separator.
 */
package com.adobe.flexbuilder.DCDService;

public class ServiceConstants {

	public static final String SERVICES_FOLDER = "services";
    public static final String COLDFUSION = "ColdFusion";
    public static final String CROSS_DOMAIN_URL = "http://www.adobe.com/go/flex3_crossdomain";
    public static final char UNDERSCORE = '_';
}
