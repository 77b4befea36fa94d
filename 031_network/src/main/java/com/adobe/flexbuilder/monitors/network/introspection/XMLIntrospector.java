package com.adobe.flexbuilder.monitors.network.introspection;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * Introspector for XML result
 * 
 *
 */
public class XMLIntrospector {
	/**
	 * Hashmap of resultset
	 */
	private Map<Integer, DataNode> resultMap = new HashMap<Integer, DataNode>();
	
	/**
	 * Empty string
	 */
	private String emptyString = "";
	
	/**
	 * Introspects a XML object
	 * 
	 * @param result
	 * @return
	 * @throws DataIntrospectionException
	 */
	public DataNode introspect(Object result)
		throws DataIntrospectionException {
		// Any result that is not a String, null included, ends in the exception below.
		String xml = null;	
		// introspect xml as String type
		if (result instanceof String) {
			xml = (String)result;

			StringReader stringReader = new StringReader(xml);		
	        SAXReader reader = new SAXReader();
	        Document document;
			try {
				// do not resolve external entities or DTDs
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				document = reader.read(stringReader);
				return introspectResult(document.getRootElement());
			} catch (DocumentException e) {
				throw new DataIntrospectionException(e);
			} catch (SAXException e) {
				throw new DataIntrospectionException(e);
			}
		} else {
			// throw exception if result is not a string
			throw new DataIntrospectionException(DataIntrospector.INCORRECT_RESULT_FORMAT);
		}		
	}
	
	/**
	 * Introspect XML result data and generate result node
	 * 
	 * @param result
	 * @return
	 * @throws DataIntrospectionException
	 */
	private DataNode introspectResult(Element result)
		throws DataIntrospectionException {
		// check for null object
		if (result == null) {
			return null;
		}

		// node
		DataNode node = new DataNode();
		// store result node against hashcode for a result object
		if (result != null && !resultMap.containsKey(result.hashCode())) {
			resultMap.put(result.hashCode(), node);
		}
		
		// An element counts as complex if it has child elements or attributes; otherwise only its
		// text is kept.
		if (result.elements().size() > 0 || result.attributes().size() > 0)
		{
			// set name
			node.setName(result.getName());
			// set node value
			node.setValue(result.getText());
			
			// add attributes as child node
			Iterator<?> attributeItr = result.attributeIterator();
			while(attributeItr.hasNext()) {
				// Attributes become leaf children listed ahead of the child elements.
				Attribute attribute = (Attribute)attributeItr.next();
				
				// create node
				DataNode childNode = new DataNode();
				// set name
				childNode.setName(attribute.getName());
				// set value
				childNode.setValue(attribute.getStringValue());
				
				// add child node
				node.addChildNode(childNode);
			}
			
			// Insertion order keeps properties in the order of their first occurrence.
			Map<String, PropertyNode> propertyNodes = new LinkedHashMap<String, PropertyNode>();
			
			// introspect child elements
			Iterator<?> propertyNameItr = result.elementIterator();
			while (propertyNameItr.hasNext()) {
				Element property = (Element)propertyNameItr.next();
				// get name
				// namespace
				String propNamespace = property.getQName().getNamespacePrefix();
				String propertyName = "";
				// A prefixed name becomes prefix_name, for example soap:Body gives soap_Body.
				if (propNamespace != null && !emptyString.equals(propNamespace)) {
					propertyName = propNamespace + "_" +  property.getName();
				} else {
					propertyName = property.getName();
				}
				// get data node
				DataNode childNode = getDataNode(property);
				if (propertyNodes.containsKey(propertyName)) {
					PropertyNode propertyNode = propertyNodes.get(propertyName);
					// update to array node if more than one nodes found
					// for a same property
					if (propertyNode.count == 0) {
						// get existing node
						DataNode existingNode = propertyNode.node;
						// set name of the property node
						existingNode.setName("[" + propertyNode.count++ + "]");
						
						// create new array node
						DataNode newNode = new DataNode();
						// set name
						newNode.setName(propertyName);
						newNode.setIsArray(true);
						// set array node to property node
						propertyNode.node = newNode;
						// add existing child node
						newNode.addChildNode(existingNode);
					}
					
					// set name
					childNode.setName("[" + propertyNode.count++ + "]");
					// add child node to array node
					propertyNode.node.addChildNode(childNode);
				} else {
					propertyNodes.put(propertyName, new PropertyNode(childNode));
					// set name
					childNode.setName(propertyName);					
				}
			}
			
			// add property nodes to result node
			for (PropertyNode propertyNode : propertyNodes.values()) {
				// Each property is added once, as a single node or as its array node.
				node.addChildNode(propertyNode.node);
			}
		} else {
			// set name
			node.setName(result.getName());
			// set node value
			node.setValue(result.getStringValue());
		}
		
		return node;
	}
	
	/**
	 * Gets data node
	 * 
	 * @param element
	 * @return
	 * @throws DataIntrospectionException
	 */
	private DataNode getDataNode(Element element)
		throws DataIntrospectionException {
		DataNode dataNode = null;
		if (element != null && resultMap.containsKey(element.hashCode())) {
			DataNode existingNode = resultMap.get(element.hashCode());
			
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
	 * Represents a property node
	 * 
	 *
	 */
	private class PropertyNode {
		/**
		 * Holds the node for one property name and how many entries its array has so far.
		 */
		public PropertyNode(DataNode node) {
			this.node = node;
		}
		
		public DataNode node;
		public int count = 0;
	}
}
