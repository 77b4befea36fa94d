/*
 * Selects which introspector DataIntrospector uses for a result; a null type makes it return null.
 */
package com.adobe.flexbuilder.monitors.network.introspection;

public enum IntrospectionDataType {
	AMF,
	JSON,
	XML;
}
