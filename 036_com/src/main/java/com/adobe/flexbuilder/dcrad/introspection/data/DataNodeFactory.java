package com.adobe.flexbuilder.dcrad.introspection.data;

import com.adobe.flexbuilder.DCDService.introspection.data.internal.xml.XMLDataNode;

/**
 * Creates the empty data nodes the introspectors fill: one kind per result format, so that the
 * type tree built from a node knows which format it came from.
 */
public class DataNodeFactory
{
	/**
	 * Every call returns a new empty node whose class records its format.
	 */
	public static AMFDataNode newAMFDataNode()
	{
		return new AMFDataNode();
	}

	public static JSONDataNode newJSONDataNode()
	{
		return new JSONDataNode();
	}

	public static XMLDataNode newXMLDataNode()
	{
		// XML nodes use the DCDService class directly.
		return new XMLDataNode();
	}
}
