package com.adobe.flexbuilder.dcrad.introspection.data;

import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;

/**
 * A data node read from a JSON result value.
 */
public class JSONDataNode extends DataNode
{
	/**
	 * Empty: the type alone marks a node as read from JSON.
	 */
	public JSONDataNode()
	{
	}
}
