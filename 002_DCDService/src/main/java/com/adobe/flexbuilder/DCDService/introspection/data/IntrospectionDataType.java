/*
 * Lists the four data formats an introspection result can be tagged with.
 */
package com.adobe.flexbuilder.DCDService.introspection.data;

public enum IntrospectionDataType
{
	AMF, JSON, XML, SOAP;
}
