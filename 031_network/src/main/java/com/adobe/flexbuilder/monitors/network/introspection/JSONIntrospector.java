package com.adobe.flexbuilder.monitors.network.introspection;

import com.adobe.flexbuilder.json.JSONArray;
import com.adobe.flexbuilder.json.JSONException;
import com.adobe.flexbuilder.json.JSONObject;
import com.adobe.flexbuilder.json.JSONTokener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Introspector for JSON data type.
 * 
 *
 */
public class JSONIntrospector {
	/**
	 * Entity name count
	 */
	private int entityCount = 1;
	
	/**
	 * Hashmap of resultset
	 */
	private Map<Integer, DataNode> resultMap = new HashMap<Integer, DataNode>();
	
	/**
	 * Constructor
	 */
	public JSONIntrospector() {
		
	}
	
	/**
	 * Introspects a JSON object
	 * 
	 * @param result
	 * @return
	 */
	public DataNode introspect(Object result)
		throws DataIntrospectionException {
		if (result == null) {
			// Null input gives a null node, not an exception.
			return null;
		}
		
		// throw exception if result is not a string
		if (!(result instanceof String)) {
			// Only raw JSON text is accepted, not objects that are already parsed.
			throw new DataIntrospectionException(DataIntrospector.INCORRECT_RESULT_FORMAT);
		}
		
		DataNode dataNode = null;
		try {
			// create JSON tokener
			JSONTokener jsonTokener = new JSONTokener((String)result);

			// check the first character to create array or object
			if (((String)result).trim().startsWith("[")) {
				JSONArray jsonArray = new JSONArray(jsonTokener);
				// Each call gets a new default name, for example NoName1 and then NoName2 from the
				// same instance.
				dataNode = introspectResult(jsonArray, DataIntrospector.DEFAULT_ENTITY_NAME + entityCount++);
			} else {
				JSONObject jsonObject = new JSONObject(jsonTokener);
				dataNode = introspectResult(jsonObject, DataIntrospector.DEFAULT_ENTITY_NAME + entityCount++);
			}
		} catch(JSONException e) {
			throw new DataIntrospectionException(e);
		}		
		
		return dataNode;		
	}
	
	/**
	 * Introspect JSON result data and generate result node
	 * 
	 * @param result
	 * @param name
	 * @return
	 * @throws JSONException
	 * @throws DataIntrospectionException
	 */
	private DataNode introspectResult(Object result, String name)
		throws JSONException, DataIntrospectionException {
		// check for null object
		if (result == null) {
			return null;
		}

		// node
		DataNode node = new DataNode();
		// store result node against identity hashcode for a result object
		if (result != null && !resultMap.containsKey(System.identityHashCode(result))) {
			resultMap.put(System.identityHashCode(result), node);
		}
		
		// introspect result with parameter type
		if (isArray(result)) {
			// set is array
			node.setIsArray(true);
						
			// add child nodes
			for (int i=0; i<((JSONArray)result).length(); i++) {
				// get data node
				DataNode childNode = getDataNode(((JSONArray)result).get(i), name);
				// break; if child node is null
				if (childNode == null) {
					// A null element, which introspectResult returns for null input, ends the
					// array and drops the later elements.
					break;
				}
				
				// set child node name
				childNode.setName("[" + i + "]");
				node.addChildNode(childNode);
			}
		}
		
		if (node.getIsArray()) {
			// Unlike the AMF version, the first child's value is used as the name without changing
			// its case.
			if (node.getChildNodes() != null && node.getChildNodes().size() > 0) {
				// get first child node
				DataNode childNode = node.getChildNodes().get(0);
				// set name of the parent node
				if (childNode.getIsArray()) {
					// name
					node.setName(childNode.getValue());
					// value
					node.setValue(childNode.getValue() + "[]");
				}
			} else {
				// set name if no child nodes found
				node.setName("array");
				node.setValue("Array");
			}
		} else if (result instanceof JSONObject) {
			Iterator<?> propertyNameItr = ((JSONObject)result).keys();
			
			while(propertyNameItr.hasNext()) {
				String propertyName = (String)propertyNameItr.next();
				Object property = ((JSONObject)result).get(propertyName);
				
				// get data node
				DataNode childNode = getDataNode(property, propertyName);
				// skip if child node is null
				if (childNode != null) {
					// set child node name
					childNode.setName(propertyName);
					// Null properties are skipped instead of ending the loop, unlike array
					// elements.
					node.addChildNode(childNode);
				}
			}
			
			return node;
		} else {
			// name
			node.setName(result.toString());
			// value
			node.setValue(result.toString());
		}
		
		return node;
	}
	
	/**
	 * Gets the data node
	 * 
	 * @param element
	 * @return
	 * @throws JSONException
	 * @throws DataIntrospectionException
	 */
	private DataNode getDataNode(Object element, String name)
		throws JSONException, DataIntrospectionException {
		DataNode dataNode = null;
		if (element != null && resultMap.containsKey(System.identityHashCode(element))) {
			DataNode existingNode = resultMap.get(System.identityHashCode(element));
			
			DataNode copy = new DataNode();
			copy.setIsArray(existingNode.getIsArray());
			copy.setName(existingNode.getName());
			copy.setChildNodes(existingNode.getChildNodes());
			copy.setValue(existingNode.getValue());
			
			dataNode = copy;
		} else {
			dataNode = introspectResult(element, name);
		}
		
		return dataNode;
	}
	
	/**
	 * Checks whether result is JSON array type
	 * 
	 * @param result
	 * @return
	 */
	private boolean isArray(Object result)
	{
		return (result instanceof JSONArray);
	}
}
