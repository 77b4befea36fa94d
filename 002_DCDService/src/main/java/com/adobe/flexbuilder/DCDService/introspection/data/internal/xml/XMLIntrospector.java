/*
 * Parses an XML string returned by a service operation with dom4j and walks it recursively,
 * building an XMLDataNode tree and, alongside it, complex entity types for the operation's
 * service. introspect parses the text and passes the root element to introspectResult. It then
 * registers every entity gathered in entityMap with the service and sets the operation's return
 * type from the root node's entity. Elements with children or attributes become complex types,
 * leaf elements and attributes become string properties, and repeated sibling elements fold into
 * an array node. setService must be called before introspect, and entityMap and renameCount
 * persist across calls on one instance.
 */
package com.adobe.flexbuilder.DCDService.introspection.data.internal.xml;

import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.IDataIntrospector;
import com.adobe.flexbuilder.DCDService.introspection.data.JavatoFiberTypeMap;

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
import org.dom4j.tree.DefaultAttribute;
import org.xml.sax.SAXException;

public class XMLIntrospector implements IDataIntrospector
{
	/**
	 * Complex types built so far, keyed by generated class name; an element name seen again reuses
	 * its entry instead of making a new type.
	 */
	private Map<String, IComplexType>	entityMap			= new HashMap<String,IComplexType>();
	private String 		emptyString 		= "";
	/**
	 * Suffix counter for the fallback names Renamed0, Renamed1 and so on; it only grows for the
	 * life of this instance.
	 */
	private int renameCount = 0;	
	private IFlexService  _service;
	/**
	 * When true, invalid property names are kept as they are instead of being prefixed with an
	 * underscore or rejected.
	 */
	private boolean _invokeOnly;
	
	/**
	 * Child elements in this namespace are skipped, so inline schema markup does not become
	 * properties.
	 */
	private static final String schemaNamespaceUri = "http://www.w3.org/2001/XMLSchema";
	
	@Override
	public XMLDataNode introspect(IFlexServiceOperation operation, Object result, boolean invokeOnly) throws DataIntrospectionException
	{
		String xmlString = null;
		// Only String results are accepted; _invokeOnly is set before parsing because
		// convertToPropertyName reads it during the walk.
		if (result instanceof String)
		{
			xmlString = (String) result;
			_invokeOnly = invokeOnly;
		}	
		else
			throw new DataIntrospectionException("Incorrect Result Format");
		
		StringReader stringReader = new StringReader(xmlString);		
		SAXReader reader = new SAXReader();
		try
		{
			// Turns off external entity and external DTD loading; if the parser rejects a feature,
			// the exception is swallowed and parsing goes on.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e)
		{
			// the parser does not support these features; parse with its defaults
		}
		Document document;
		try
		{
			document = reader.read(stringReader);
		
			XMLDataNode dataNode = introspectResult(document.getRootElement());
			IDataType entity = getEntityFromXMLDataNode(dataNode);			
	
			// Adds every complex type found anywhere in the tree, reused ones included, to the
			// operation's service.
			for (IComplexType serviceEntity : entityMap.values())
			{
				operation.getService().addType(serviceEntity);
			}
	
			operation.setReturnType(new OperationTypeInfo(entity.getName(), dataNode.getIsArray()), entity);
			
			return dataNode;
		} catch (DocumentException e)
		{
			throw new DataIntrospectionException(e);
		}
	}

	private XMLDataNode introspectResult(Element result) throws DataIntrospectionException
	{
		if (result == null)
			return null;
		// The node keeps the element's own prefix and URI, while the type name below uses only the
		// prefix.
		XMLDataNode node = new XMLDataNode(result.getNamespacePrefix(), result.getNamespaceURI());
		IDataType entity;
		String value = result.getText().trim();

		// An element is complex if it has child elements or attributes; text alone makes it a
		// string leaf.
		if (result.elements().size() > 0 || result.attributes().size() > 0)
		{
			String className;
			String ns = result.getQName().getNamespacePrefix();
			// The prefix folds into the type name, so a:item becomes A_item.
			if (ns != null && !emptyString.equals(ns))
			{
				className = ns + "_" + result.getName();
				className = convertToClassName(className);
			}
			else
				className = convertToClassName(result.getName());

			// Types are shared by element name: a type seen before only gains the properties it
			// lacks and is not restructured.
			boolean existingEntity = false;
			if (entityMap.containsKey(className))
			{
				existingEntity = true;
				entity = entityMap.get(className);
			}
			else
			{
				entity = ServicesFactory.newComplexEntityType(className,
						_service.getProject(), _service.getModelFileLocation());
				entityMap.put(className, (IComplexEntityType) entity);
			}
				
			node.setName(convertToPropertyName(result.getName()));
			node.setValue(entity.getName());

			// Trimmed text inside a complex element is stored as an extra attribute named after
			// the element, so it becomes a string property like the real attributes.
			if (value != null && !emptyString.equals(value))
				result.add(new DefaultAttribute(result.getQName(), value));

			Iterator<?> attributeItr = result.attributeIterator();
			while (attributeItr.hasNext())
			{
				Attribute attribute = (Attribute) attributeItr.next();

				XMLDataNode newNode = new XMLDataNode(attribute.getNamespacePrefix(), attribute.getNamespaceURI());
				
				IDataType childEntity = this.createNewStringTypeEntity();
				newNode.setName(convertToPropertyName(attribute.getName()));
				newNode.setValue(attribute.getText());
				newNode.setEntity(childEntity);
				node.addChildNode(newNode);

				// A new type gets every attribute; a reused type gets only names it does not have
				// yet.
				if (!existingEntity)
				{
					((IComplexEntityType)entity).addDataProperty(newNode.getName(), childEntity, false);
				}
				else
				{
					if (((IComplexEntityType)entity).getChildByName(newNode.getName()) == null)
					{
						((IComplexEntityType)entity).addDataProperty(newNode.getName(), childEntity, false);
					}
				}
			}

			// LinkedHashMap keeps the child properties in the order of their first appearance.
			Map<String, PropertyNode> propertyNodes = new LinkedHashMap<String, PropertyNode>();
			Iterator<?> propertyNameItr = result.elementIterator();
			while (propertyNameItr.hasNext())
			{
				Element property = (Element) propertyNameItr.next();
				if (!property.getNamespaceURI().equals(schemaNamespaceUri))
				{
					String propertyName;
					String propertyNs = property.getQName().getNamespacePrefix();
					if (propertyNs != null && !emptyString.equals(propertyNs))
					{
						propertyName = propertyNs + "_" + property.getName();
						propertyName = convertToPropertyName(propertyName);
					}
					else
						propertyName = convertToPropertyName(property.getName());
	
					// When the text became a same-named attribute above, a child with that name
					// gets a leading underscore, e.g. element price with text and a child price
					// yields properties price and _price.
					if (propertyName.equals(result.getName()) && value != null
							&& !emptyString.equals(value))
						propertyName = "_" + propertyName;
	
					// Recurses first, so the child's own entity exists before it is attached as a
					// property.
					XMLDataNode newChildNode = introspectResult(property);
	
					if (propertyNodes.containsKey(propertyName))
					{
						PropertyNode propNode = propertyNodes.get(propertyName);
						IDataType propEntity = propNode.node.getEntity();
	
						// On the second occurrence the property is redeclared as an array (only on
						// a new type), and the first node is renamed [0] and wrapped in a list
						// node valued as the type name plus []. The array's element type stays the
						// first occurrence's entity.
						if (propNode.count == 0)
						{
							if (!existingEntity)
							{
								((IComplexEntityType)entity).removeChildByName(propertyName);
								((IComplexEntityType)entity).addDataProperty(propertyName, propEntity, true);
							}
								XMLDataNode oldChildNode = propNode.node;
								oldChildNode.setName("[" + (propNode.count++) + "]");
	
								XMLDataNode listNode = new XMLDataNode();
								listNode.setEntity(propEntity);
								listNode.setName(propertyName);
								listNode.setValue(propEntity.getName() + "[]");
								listNode.setIsArray(true);
	
								propNode.node = listNode;
								listNode.addChildNode(oldChildNode);
						}
	
						// Each repeat is named by its index: the second [1], the third [2].
						newChildNode.setName("[" + (propNode.count++) + "]");
						propNode.node.addChildNode(newChildNode);
					}
					else
					{
						// First occurrence: record it and name the node after the property.
						propertyNodes.put(propertyName, new PropertyNode(newChildNode));
						newChildNode.setName(propertyName);
						
						if (!existingEntity)
						{
							IDataType propertyEntity = getEntityFromXMLDataNode(newChildNode);
							((IComplexEntityType)entity).addDataProperty(propertyName, propertyEntity, false);
						}
						else
						{
							if (((IComplexEntityType)entity).getChildByName(propertyName) == null)
							{
								IDataType propertyEntity = getEntityFromXMLDataNode(newChildNode);
								((IComplexEntityType)entity).addDataProperty(propertyName, propertyEntity, false);
							}
						}
					}
				}
			}
			
			// now that the type is in place, create the sub-nodes
			for (PropertyNode propNode : propertyNodes.values())
			{
				// Children are attached only after the loop, because a property's entry can be
				// replaced by its list node while later siblings are read.
				node.addChildNode(propNode.node);
			}
		}
		else
		{
			// Leaf element: a fresh string primitive with the trimmed text as its value.
			entity = this.createNewStringTypeEntity();
			
			node.setName(convertToPropertyName(result.getName()));
			node.setValue(value);
		}

		node.setEntity(entity);
		return node;
	}

	private IDataType getEntityFromXMLDataNode(XMLDataNode dataNode)
	{
		return dataNode.getEntity();		
	}

	private String convertToPropertyName(String str) throws DataIntrospectionException
	{
		String ret = str;
		// An invalid name gets one underscore prefix, and if it is still invalid, introspection
		// fails; in invoke-only mode names come back unchanged.
		if (!NameValidationUtils.validatePropertyName(ret) && !_invokeOnly)
		{
			ret = "_" + ret;
			if (!NameValidationUtils.validatePropertyName(ret))
			{
				throw new DataIntrospectionException(new InvalidNameException(
						Messages.getString("NameValidation.invalidPropertyName"), str));
			}
		}

		return ret;
	}

	private IDataType createNewStringTypeEntity()
	{
		// Maps java.lang.String through JavatoFiberTypeMap to get the primitive type name.
		String stringType = JavatoFiberTypeMap.get(String.class.getCanonicalName());
		return ServicesFactory.newPrimitiveType(stringType);
	}

	private String convertToClassName(String str) throws DataIntrospectionException
	{
		// Upper-cases the first character; a name already starting upper-case or with a non-letter
		// gets _type appended, e.g. item gives Item, Item gives Item_type, and a_item gives
		// A_item.
		String ret = String.valueOf(str.charAt(0)).toUpperCase() + str.substring(1);
		
		if (ret.equals(str))
			ret += "_type";

		// A name that fails validation against the service name gets _type appended once more; if
		// that still fails, a numbered Renamed name is used without being checked again.
		if (!NameValidationUtils.validateEntityName(ret, _service.getName()))
		{
			ret += "_type";
			if(!NameValidationUtils.validateEntityName(ret, _service.getName()))
			{
				ret = "Renamed" + renameCount++;
			}
		}

		return ret;
	}

	/**
	 * Per property name within one element, holds the node currently representing it (the single
	 * child or its list node) and the next array index.
	 */
	private class PropertyNode
	{
		public int count = 0;
		public XMLDataNode node;

		public PropertyNode(XMLDataNode node)
		{
			this.node = node;
		}
	}

	@Override
	public IFlexService getService()
	{
		return _service;
	}

	@Override
	public void setService(IFlexService flexService)
	{
		_service = flexService;
	}		
}
