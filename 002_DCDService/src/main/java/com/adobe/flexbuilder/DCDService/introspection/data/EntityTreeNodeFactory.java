package com.adobe.flexbuilder.DCDService.introspection.data;

import com.adobe.flexbuilder.DCDService.introspection.data.internal.xml.XMLDataNode;

public class EntityTreeNodeFactory {

	// Unclear why this is a factory, when really you probably should just use a flag in EntityTreeNode..
	public static EntityTreeNode createEntityTreeNode(DataNode dn) {
		// XML source nodes get XMLEntityTreeNode, so copy can set namespace fields on them later.
		if(dn instanceof XMLDataNode) {
			return new XMLEntityTreeNode();
		}
		return new EntityTreeNode();
	}

	public static EntityTreeNode createEntityTreeNode(IntrospectionDataType type) {
		// Only the XML data type maps to the XML subclass; every other value gives a plain node.
		if(type == IntrospectionDataType.XML) {
			return new XMLEntityTreeNode();
		} else {
			return new EntityTreeNode();
		}
	}
}
