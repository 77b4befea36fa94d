/*
 * Maps XML Schema and SOAP encoding type names to a small set of simple type names such as
 * "string", "integer", "date", "blob" and "opaque". A static block fills one shared map when the
 * class loads, and addTypemapping stores each entry twice. getFiberTypeFromName then resolves a
 * bare local name by probing a fixed list of namespaces. getSoapEncodingTypesMap returns the
 * subset of entries keyed in the SOAP encoding namespace. Every instance reads and exposes the
 * same static map.
 */
package com.adobe.flexbuilder.services.webservice.introspection;

import java.util.HashMap;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.axis2.schema.SchemaConstants;
import org.apache.axis2.schema.typemap.TypeMap;

public class FiberTypeMap implements TypeMap
{	
	/**
	 * Returns the live static map shared by all instances, so any entry a caller puts into it is
	 * seen by every later lookup.
	 */
	public Map getTypeMap()
	{
		return typeMap;
	}

	/**
	 * Keys are QName and values are String; getFiberTypeFromName and getSoapEncodingTypesMap cast
	 * to these types.
	 */
	private static Map typeMap = new HashMap();
	
	// Registers the mapping under the given name and under the SOAP encoding namespace
	private static void addTypemapping(QName key, String value)
	{
		typeMap.put(key , value);
		// Only the local part is kept, so schema types that share a local part collide in the SOAP
		// encoding namespace and the later call wins. For ARRAY the key is already in that
		// namespace, so both puts hit the same entry.
		typeMap.put(new QName("http://schemas.xmlsoap.org/soap/encoding/", key.getLocalPart()) , value);
	}

	public static final String ARRAY = "Array";
	
	// Mapping for Array type
	static
	{
		// The Array type and the arrayType name both resolve to ARRAY.
		addTypemapping(new QName("http://schemas.xmlsoap.org/soap/encoding/", ARRAY), ARRAY);
		addTypemapping(new QName("http://schemas.xmlsoap.org/soap/encoding/", "arrayType"), ARRAY);
    	
		// http://www.w3.org/2001/XMLSchema
		addTypemapping(SchemaConstants.XSD_STRING,"string");
		addTypemapping(SchemaConstants.XSD_BOOLEAN,"boolean");
		addTypemapping(SchemaConstants.XSD_DOUBLE, "double");
		addTypemapping(SchemaConstants.XSD_FLOAT, "float");
		addTypemapping(SchemaConstants.XSD_INT, "integer");
		addTypemapping(SchemaConstants.XSD_INTEGER, "double");
		addTypemapping(SchemaConstants.XSD_LONG, "long");
		addTypemapping(SchemaConstants.XSD_SHORT, "integer");
		addTypemapping(SchemaConstants.XSD_BYTE, "blob");
		addTypemapping(SchemaConstants.XSD_ANY, "opaque");
		addTypemapping(SchemaConstants.XSD_DECIMAL, "float");
		addTypemapping(SchemaConstants.XSD_ANYTYPE, "opaque");
		addTypemapping(SchemaConstants.XSD_QNAME, "string");
		addTypemapping(SchemaConstants.XSD_DATE, "date");
		addTypemapping(SchemaConstants.XSD_TIME, "date");
		addTypemapping(SchemaConstants.XSD_DATETIME, "date");
		addTypemapping(SchemaConstants.XSD_BASE64, "blob");
		addTypemapping(SchemaConstants.XSD_HEXBIN, "blob");
		addTypemapping(SchemaConstants.XSD_YEARMONTH, "date");
		addTypemapping(SchemaConstants.XSD_YEAR, "date");
		addTypemapping(SchemaConstants.XSD_MONTH, "date");
		addTypemapping(SchemaConstants.XSD_DAY, "date");
		addTypemapping(SchemaConstants.XSD_MONTHDAY, "date");
		addTypemapping(SchemaConstants.XSD_TOKEN, "string");     
		addTypemapping(SchemaConstants.XSD_NORMALIZEDSTRING, "string");
		addTypemapping(SchemaConstants.XSD_UNSIGNEDLONG, "long");
		addTypemapping(SchemaConstants.XSD_UNSIGNEDINT, "integer");
		addTypemapping(SchemaConstants.XSD_UNSIGNEDSHORT, "integer");
		addTypemapping(SchemaConstants.XSD_UNSIGNEDBYTE, "blob");
		addTypemapping(SchemaConstants.XSD_NONNEGATIVEINTEGER, "integer");
		addTypemapping(SchemaConstants.XSD_NEGATIVEINTEGER, "integer");
		addTypemapping(SchemaConstants.XSD_POSITIVEINTEGER, "integer");
		addTypemapping(SchemaConstants.XSD_NONPOSITIVEINTEGER, "integer");
		addTypemapping(SchemaConstants.XSD_NAME, "string");
		addTypemapping(SchemaConstants.XSD_NCNAME, "string");
		addTypemapping(SchemaConstants.XSD_ID, "integer");
		addTypemapping(SchemaConstants.XSD_LANGUAGE, "string");
		addTypemapping(SchemaConstants.XSD_NMTOKEN, "string");
		addTypemapping(SchemaConstants.XSD_NMTOKENS, "string");
		addTypemapping(SchemaConstants.XSD_NOTATION, "string");
		addTypemapping(SchemaConstants.XSD_ENTITY, "opaque");
		addTypemapping(SchemaConstants.XSD_ENTITIES, "opaque");
		addTypemapping(SchemaConstants.XSD_IDREF, "integer");
		addTypemapping(SchemaConstants.XSD_IDREFS, "integer");
		addTypemapping(SchemaConstants.XSD_DURATION, "integer");
		addTypemapping(SchemaConstants.XSD_ANYURI, "string");
	}
	
	/**
	 * Looks up a bare local name in order under the 2001 XML Schema namespace, the 1999 XML Schema
	 * namespace and then the three other URIs below, and returns the first mapped value. For
	 * example, "int" is found under the 2001 namespace and yields "integer", while "myType"
	 * matches nothing and comes back unchanged.
	 */
	public static String getFiberTypeFromName(String xmlTypeLocalName)
	{
		String defaultXSDUri = "http://www.w3.org/2001/XMLSchema";
		String oldXSDUri = "http://www.w3.org/1999/XMLSchema";
		String apacheUri = "http://xml.apache.org/xml-soap";
		String cfUri = "http://rpc.xml.coldfusion";
		String msUri = "urn:schemas-microsoft-com:xml-msdata";
		
		QName defaultTypeQName = new QName(defaultXSDUri,
				xmlTypeLocalName);
		QName oldTypeQName = new QName(oldXSDUri, xmlTypeLocalName);
		QName apacheTypeQname = new QName(apacheUri, xmlTypeLocalName);
		QName cfTypeQname = new QName(cfUri, xmlTypeLocalName);
		QName msTypeQname = new QName(msUri, xmlTypeLocalName);

		// The static block registers keys only in the 2001 schema and SOAP encoding namespaces, so
		// the later probes match only entries a caller added through getTypeMap.
		if (typeMap.containsKey(defaultTypeQName))
			return (String) typeMap.get(defaultTypeQName);
		if (typeMap.containsKey(oldTypeQName))
			return (String) typeMap.get(oldTypeQName);
		if (typeMap.containsKey(apacheTypeQname))
			return (String) typeMap.get(apacheTypeQname);
		if (typeMap.containsKey(cfTypeQname))
			return (String) typeMap.get(cfTypeQname);
		if (typeMap.containsKey(msTypeQname))
			return (String) typeMap.get(msTypeQname);

		// Unmapped names fall through unchanged, so callers get the schema name back rather than
		// null.
		return xmlTypeLocalName;
	}

	/**
	 * The entries of the type map that are in the SOAP encoding namespace.
	 */
	public Map getSoapEncodingTypesMap()
	{
		// A fresh map is built on each call, so changing it does not touch the shared type map.
		Map soapEncodingTypes = new HashMap();
		for (Object key : typeMap.keySet())
		{
			// Every key is assumed to be a QName; a key of any other type would throw
			// ClassCastException here.
			if ("http://schemas.xmlsoap.org/soap/encoding/".equals(((QName) key).getNamespaceURI()))
				soapEncodingTypes.put(key, typeMap.get(key));
		}
		return soapEncodingTypes;
	}
}
