package com.adobe.flexbuilder.dcrad.introspection.data;

import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;

/**
 * A data node read from an AMF (remoting) result object.
 */
public class AMFDataNode extends DataNode
{
	/**
	 * Empty: the type alone marks a node as read from AMF.
	 */
	public AMFDataNode()
	{
	}
}
