package com.adobe.flexbuilder.monitors.network.introspection;

import flex.messaging.io.ArrayCollection;
import flex.messaging.io.amf.ASObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Introspector for AMF data
 * 
 *
 */
public class AMFIntrospector {
	
	/**
	 * Hashmap of resultset
	 */
	private Map<Integer, DataNode> resultMap = new HashMap<Integer, DataNode>();
	
	/**
	 * Introspect AMF result data and generate result node
	 * 
	 * @param resultObject
	 * @return
	 */
	public DataNode introspect(Object resultObject) {
		// check for null object
		if (resultObject == null) {
			// A null top-level result yields no node, unlike a null nested value, which becomes an
			// "Empty" node.
			return null;
		}
		// introspect result
		return introspectResult(resultObject);
		
	}	
	
	/**
	 * Introspect AMF result data and generate result node
	 * 
	 * @param result
	 * @return
	 */
	private DataNode introspectResult(Object result) {
		// node
		DataNode node = new DataNode();
		// store result node against identity hashcode for a result object
		if (result != null && !resultMap.containsKey(System.identityHashCode(result))) {
			// Only the first node seen for an identity hash code is kept; later occurrences of the
			// same object are rendered as a copy of that node instead of being introspected.
			resultMap.put(System.identityHashCode(result), node);
		}

		// introspect result with parameter type
		if (result == null) {
			// set value for the node
			node.setValue("null");

			// node name
			String name = "Empty";
			node.setName(name);
			return node;
		} else if (result.getClass().isArray()) {
			// set is array
			node.setIsArray(true);

			// add child nodes
			for (int i=0; i<Array.getLength(result); i++) {
				Object resultItem = Array.get(result, i);

				// get data node
				DataNode childNode = getDataNode(resultItem);
				// break; if child node is null
				if (childNode == null) {
					// A null child ends the loop, so later items are dropped; getDataNode never
					// returns null here, so this does not trigger.
					break;
				}

				// set child node name
				childNode.setName("[" + i + "]");
				node.addChildNode(childNode);
			}
		} else if (result instanceof ArrayCollection) {
			// set is array
			node.setIsArray(true);

			// The index is counted by hand because the for-each loop has none; names run [0], [1],
			// and so on.
			int i = 0;
			// add data from array collection
			for (Object o : (ArrayCollection)result) {
				// get data node
				DataNode childNode = getDataNode(o);
				// break; if child node is null
				if (childNode == null) {
					break;
				}
				// set child node name
				childNode.setName("[" + i++ + "]");
				node.addChildNode(childNode);
			}
		} else if (result instanceof ArrayList) {
			// set is array
			node.setIsArray(true);

			int i = 0;
			// add data from array list
			for (Object o : (ArrayList)result) {
				// get data node
				DataNode childNode = getDataNode(o);
				// break; if child node is null
				if (childNode == null) {
					break;
				}
				// set child node name
				childNode.setName("[" + i++ + "]");
				node.addChildNode(childNode);
			}
		}

		// An array takes its name and value from its first child only when that child is itself an
		// array, for example value "foo" gives name "foo" and value "foo[]".
		if (node.getIsArray()) {
			List<DataNode> childNodes = node.getChildNodes();
			if (childNodes != null) {
				if (childNodes.size() > 0) {
					// get first child node
					DataNode childNode = childNodes.get(0);
					// set name of the parent node
					if (childNode.getIsArray()) {
						// name
						node.setName(convertToPropertyName(childNode.getValue()));
						// value
						node.setValue(childNode.getValue() + "[]");
					}
				} else {
					// set name if no child nodes found
					node.setName("array");
					// An array with no children is shown with the fixed name "array" and value
					// "Array".
					node.setValue("Array");
				}
			}
		} else if (result instanceof HashMap) {
			// A plain HashMap has no type, so its name and value become the empty string.
			String originalType = null;
			if (result instanceof ASObject) {
				originalType = ((ASObject) result).getType();
			}

			node.setName(convertToPropertyName(originalType));
			// value
			node.setValue(node.getName());

			// Map children have no null check, which relies on getDataNode always returning a
			// node.
			for (Object propertyName : ((HashMap)result).keySet()){
				Object property = ((HashMap)result).get(propertyName);

				// get data node
				DataNode childNode = getDataNode(property);
				// set child node name
				childNode.setName(propertyName.toString());
				node.addChildNode(childNode);
			}
			// Returns early so the scalar branch below never overwrites the map's name and value.
			return node;
		} else {
			// name
			node.setName(convertToPropertyName(result.getClass().getName()));
			// value
			node.setValue(result.toString());
		}

		// return result node
		return node;
	}

	/**
	 * Gets the data node
	 * 
	 * @param element
	 * @return
	 */
	private DataNode getDataNode(Object element) {
		DataNode dataNode = null;
		if (element != null && resultMap.containsKey(System.identityHashCode(element))) {
			DataNode existingNode = resultMap.get(System.identityHashCode(element));

			// The copy shares the original child list rather than cloning it, so a repeated object
			// is shown again without recursing into it again.
			DataNode copy = new DataNode();
			copy.setIsArray(existingNode.getIsArray());
			copy.setName(existingNode.getName());
			copy.setChildNodes(existingNode.getChildNodes());
			copy.setValue(existingNode.getValue());

			dataNode = copy;
		} else {
			dataNode = introspectResult(element);
		}

		return dataNode;
	}

	/**
	 * Converts name to property name
	 * 
	 * @param value
	 * @return
	 */
	private String convertToPropertyName(String value) {
		// Null becomes the empty string; an empty input would make charAt(0) throw.
		if (value == null) {
			return "";
		}
		// converts first character to lowercase
		return String.valueOf(value.charAt(0)).toLowerCase() + value.substring(1);
	}

}
