package com.adobe.flexbuilder.dcrad.introspection.data.internal;

import com.adobe.flexbuilder.services.webservice.introspection.FiberTypeMap;

import javax.xml.namespace.QName;

/**
 * The model type of an XML schema or SOAP encoding type named in a SOAP response (xsi:type), as
 * the web service introspection maps it.
 */
public class SOAPToFiberTypeMap
{
	/**
	 * A single map is shared by all lookups.
	 */
	private static final FiberTypeMap typeMap = new FiberTypeMap();

	/**
	 * @return the model type name, or null when the type is not a mapped schema type
	 */
	public static String getFiberType(QName typeQName)
	{
		// The key is the whole QName, so the namespace URI and the local part must both match.
		Object type = typeMap.getTypeMap().get(typeQName);
		return type == null ? null : type.toString();
	}
}
