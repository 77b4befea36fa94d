/*
 * Holds namespace URIs and qualified names for vendor-specific SOAP types, such as a map, row set,
 * document, query bean and diffgram, so schema-handling code can compare the QNames it finds
 * against them.
 */
package com.adobe.flexbuilder.axis2.schema;

import javax.xml.namespace.QName;

public class ActionScriptSchemaConstants {

    public static final String COLD_FUSION_URI = "http://rpc.xml.coldfusion";
    public static final String APACHE_SOAP_URI = "http://xml.apache.org/xml-soap";
    public static final String MSDATA_SOAP_URI = "urn:schemas-microsoft-com:xml-msdata";
    public static final String MSDIFFGRAM_SOAP_URI = "urn:schemas-microsoft-com:xml-diffgram-v1";
    
    /**
     * Each QName pairs a namespace constant above with a local name, and QName equality compares
     * only those two parts, never the prefix.
     */
    public static final QName APACHE_MAP = new QName(APACHE_SOAP_URI, "Map");
    public static final QName APACHE_ROWSET = new QName(APACHE_SOAP_URI, "RowSet");
    public static final QName APACHE_DOCUMENT = new QName(APACHE_SOAP_URI, "Document");
    
    public static final QName CF_QUERY_BEAN = new QName(COLD_FUSION_URI, "QueryBean");
    public static final QName MS_DIFFGRAM = new QName(MSDIFFGRAM_SOAP_URI, "diffgram");
    
}
