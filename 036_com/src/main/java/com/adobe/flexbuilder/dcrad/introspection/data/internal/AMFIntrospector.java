package com.adobe.flexbuilder.dcrad.introspection.data.internal;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.IDataIntrospector;
import com.adobe.flexbuilder.DCDService.introspection.data.JavatoFiberTypeMap;
import com.adobe.flexbuilder.dcrad.introspection.data.AMFDataNode;
import com.adobe.flexbuilder.dcrad.introspection.data.DataNodeFactory;

import flex.messaging.io.ArrayCollection;
import flex.messaging.io.amf.ASObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The <code>AMFIntrospector</code> performs data introspection over an
 * object containing an AMF payload.
 */
public class AMFIntrospector implements IDataIntrospector {
	// The Flex Service 
	private IFlexService _service;

	// Map of entities found in the return object
	private Map<String, IComplexType> entityMap = new HashMap<String, IComplexType>();

	// Map of all the introspected objects
	private Map<Integer, AMFDataNode> resultMap = new HashMap<Integer, AMFDataNode>();

	// The introspected object behind each entry of resultMap
	private Map<Integer, Object> resultObjectMap = new HashMap<Integer, Object>();
	
	// To rename entities
	private int renameCount = 0;

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.adobe.flexbuilder.DCDService.introspection.data.IDataIntrospector#
	 * introspect(com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation,
	 * java.lang.Object)
	 */
	public AMFDataNode introspect(IFlexServiceOperation operation, Object resultObject, boolean invokeOnly) {
		// Check if the result object is null
		// nothing to introspect in this case
		if (resultObject == null) {
			return null;
		}

		// Types found during the walk are collected in entityMap, so they are added to the service
		// only after the walk finishes.
		AMFDataNode amfDataNode = introspectResult(resultObject);
		
		// Add the introspected data types in the service
		for (IComplexType entity : entityMap.values()) {
			_service.addType(entity);
		}

		// If an entity was found, set the return type in the operation
		IDataType entityDataType = getEntityFromAMFDataNode(amfDataNode);
		// A null entity leaves the operation's return type unchanged.
		if (entityDataType != null) {
			String returnTypeName = entityDataType.getName();
			operation.setReturnType(new OperationTypeInfo(returnTypeName, amfDataNode.getIsArray()), entityDataType);
		}
		
		return amfDataNode;
	}

	/**
	 * Introspect the resultObject recursively creating a data node
	 * 
	 * @param resultObject
	 *            The object being introspected
	 * @return A data node representing the result object
	 */
	private AMFDataNode introspectResult(Object resultObject) {
		AMFDataNode amfDataNode = DataNodeFactory.newAMFDataNode();
		
		// Add the object being introspected in the map if it is not there yet.
		if (resultObject != null && !resultMap.containsKey(resultObject.hashCode())) {
			resultMap.put(resultObject.hashCode(), amfDataNode);
			resultObjectMap.put(resultObject.hashCode(), resultObject);
		}
		
		// If the resultObject is null, the entity type is unknown
		if (resultObject == null) {
			amfDataNode.setValue("null"); //$NON-NLS-1$
			IDataType entityDataType = ServicesFactory.newUnknownType();
			amfDataNode.setName(convertToPropertyName(((ISimpleType)entityDataType).getASType()));
			amfDataNode.setEntity(entityDataType);
			
			return amfDataNode;
		}
		
		// Check for arrays other than byte[]
		if (resultObject.getClass().isArray() && !(resultObject.getClass().getCanonicalName().equals("byte[]"))) { //$NON-NLS-1$
			amfDataNode.setIsArray(true);

			// Iterate over all the objects in the array and introspect them
			for (int i = 0; i < ((Object[])resultObject).length; i++) {
				Object resultObj = ((Object[]) resultObject)[i];
				AMFDataNode retNode = getDataNode(resultObj);

				// getDataNode never returns null, so this loop runs to the end.
				if (retNode == null) {
					break;
				}

				retNode.setName("[" + i + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				amfDataNode.addChildNode(retNode);
			}
		}
		// check for Array Collection
		else if (resultObject instanceof ArrayCollection) {
			// An empty collection stays non-array and falls through to the map or simple-type
			// naming below.
			if (((ArrayCollection)resultObject).size() > 0) {
				amfDataNode.setIsArray(true);
			}
			
			int i = 0;
			
			// Iterate over all the objects in the array collection
			// and introspect them
			for (Object resultObj : ((ArrayCollection) resultObject)) {
				AMFDataNode retNode = getDataNode(resultObj);

				if (retNode == null) {
					break;
				}

				retNode.setName("[" + i++ + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				amfDataNode.addChildNode(retNode);
			}
		}
		// check for Array List
		else if (resultObject instanceof ArrayList) {
			if (((ArrayList<?>)resultObject).size() > 0) {
				amfDataNode.setIsArray(true);
			}
			
			int i = 0;
			
			// Iterate over all the objects in the array list 
			// and introspect them
			for (Object resultObj : ((ArrayList<?>) resultObject)) {
				AMFDataNode retNode = getDataNode(resultObj);

				if (retNode == null) {
					break;
				}
				
				retNode.setName("[" + i++ + "]"); //$NON-NLS-1$ //$NON-NLS-2$
				amfDataNode.addChildNode(retNode);
			}
		}
		
		// Name AMF node and entity node appropriately
		if (amfDataNode.getIsArray()) {
			List<DataNode> childNodes = amfDataNode.getChildNodes();
			if (childNodes != null) {
				if (childNodes.size() > 0) {
					DataNode node = childNodes.get(0);
					if (node.getIsArray()) {
						// For nested arrays the child's value already ends in "[]", so "Person[]"
						// becomes "Person[][]".
						amfDataNode.setName(convertToPropertyName(node.getValue()));
						amfDataNode.setValue(node.getValue() + "[]"); //$NON-NLS-1$
					} else {
						IDataType entity = node.getEntity();
						if (entity instanceof ISimpleType) {
							amfDataNode.setName(convertToPropertyName(((ISimpleType)entity).getASType()));
							amfDataNode.setValue(((ISimpleType)entity).getASType() + "[]"); //$NON-NLS-1$
						} else {
							amfDataNode.setName(convertToPropertyName(entity.getName()));
							amfDataNode.setValue(entity.getName() + "[]"); //$NON-NLS-1$							
						}
					}
				} else {
					// An array with no elements has no element type to name it by.
					amfDataNode.setName("array"); //$NON-NLS-1$
					amfDataNode.setValue("Array"); //$NON-NLS-1$
				}
			}
		} else { 
			// check for object or map
			if (resultObject instanceof HashMap<?, ?>) {
				// If resultObject is an instanceOf ASObject and ASObject.type
				// contains a non null value then that indicates this result object
				// is of an entity type otherwise it is of a map type
				String resultObjectType = null;
				if (resultObject instanceof ASObject) {
					resultObjectType = ((ASObject)resultObject).getType();
				}
				
				boolean entityExists = false;
				IDataType entityDataType = null;
				// map type
				if (resultObjectType == null) {
					entityDataType = ServicesFactory.newUnknownType();
					amfDataNode.setName(convertToPropertyName(((ISimpleType)entityDataType).getASType()));
					amfDataNode.setValue(convertToClassName(((ISimpleType)entityDataType).getASType()));
				}
				// entity type
				else {
					// e.g. "com.abc.person" becomes "person", then "Person", then is checked
					// against naming rules.
					String entityTypeName = convertToClassName(covertToShortName(resultObjectType));
					entityTypeName = getEntityName(entityTypeName);
					
					// Reuse the entity if it was already created
					if (entityMap.containsKey(entityTypeName)) {
					    entityDataType = entityMap.get(entityTypeName);
					    entityExists = true;
						} else {
						// If the entity does not exist create a new entity and
						// add it to the map of entities
						    entityDataType = ServicesFactory.newComplexEntityType(entityTypeName, _service.getProject(), _service.getModelFileLocation());
							((IComplexEntityType)entityDataType).setOriginalName(resultObjectType);
							((IComplexEntityType)entityDataType).setRemoteClassName(resultObjectType);
							entityMap.put(entityTypeName, (IComplexEntityType)entityDataType);
					}
					
					amfDataNode.setName(convertToPropertyName(entityDataType.getName()));
					amfDataNode.setValue(entityDataType.getName());
				}
				amfDataNode.setEntity(entityDataType);

				// Introspect all the properties 
				for (Object key : ((HashMap<?, ?>) resultObject).keySet()) {
					Object value = ((HashMap<?, ?>) resultObject).get(key);
					AMFDataNode node = getDataNode(value);
					node.setName(key.toString());
					amfDataNode.addChildNode(node);
					// Properties are only added when the entity is first created; later instances
					// of the same type only add child nodes.
					if (!entityExists){
						// If this is the first time this entity is seen create an IDataType and add it to the IComplexEntityType
						IDataType childEntityDataType = getEntityFromAMFDataNode(node);
						if (childEntityDataType == null) {
							childEntityDataType = ServicesFactory.newUnknownType();
						}
						// Add the datatype to the complex entity
						if (entityDataType instanceof IComplexEntityType) {
							((IComplexEntityType)entityDataType).addDataProperty(key.toString(), childEntityDataType, node.getIsArray());
						}
					}
				}
			} else { 
				// check for simple types
				String javaClassName = resultObject.getClass().getCanonicalName();
				// Looks up the Fiber type from the Java class name, e.g. java.lang.String.
				String fiberType = JavatoFiberTypeMap.get(javaClassName);
				IDataType dataType = ServicesFactory.newSimpleType(fiberType);
				
				amfDataNode.setEntity(dataType);
				
				// Set AMFDataNode name as ASTypeValue
				amfDataNode.setName(convertToPropertyName(((ISimpleType)dataType).getASType()));
				// The node shows the actual value, not the type.
				amfDataNode.setValue(resultObject.toString());
			}
		}
		
		return amfDataNode;
	}

	/**
	 * Returns the entityType as a IDataType by introspecting the amfDataNode
	 * 
	 * @param amfDataNode
	 * @return the entity type, or null if none can be determined
	 */
	private IDataType getEntityFromAMFDataNode(AMFDataNode amfDataNode) {
		IDataType amfEntityType = null;
		if (amfDataNode != null) {
			if (amfDataNode.getIsArray()) {
				List<DataNode> childNodes = amfDataNode.getChildNodes();
				if (childNodes != null && !childNodes.isEmpty()) {
					DataNode dataNode = childNodes.get(0);
					// Arrays of arrays are not supported, so their element type is unknown
					if (dataNode.getIsArray()) {
						amfEntityType = ServicesFactory.newUnknownType();
					} else {
						amfEntityType = dataNode.getEntity();
					}
				}
			} else {
				amfEntityType = amfDataNode.getEntity();
			}
		}
		
		return amfEntityType;
	}
	
	/**
	 * Returns a data node by introspecting the elementObject or getting the data node
	 * from the previously introspected result
	 * 
	 * @param elementObject - The object being introspected
	 * @return the data node for the object
	 */
	private AMFDataNode getDataNode(Object elementObject) {
		AMFDataNode retNode = null;
		
		// First see if the elementObject is not null and if we have already introspected this object
		if (elementObject != null && resultMap.containsKey(elementObject.hashCode())
				&& resultObjectMap.get(elementObject.hashCode()) == elementObject) {
			// If we have introspected an elementObject once before, return a
			// copy of the earlier data node instead of introspecting it again
			AMFDataNode node = resultMap.get(elementObject.hashCode());
			
			// A new node is built so the cached one is not renamed when the caller sets an index
			// or key name; child nodes are shared, not copied.
			AMFDataNode tempNode = DataNodeFactory.newAMFDataNode();
			// Set the type and name to this node
			tempNode.setEntity(node.getEntity());
			tempNode.setIsArray(node.getIsArray());
			tempNode.setName(node.getName());
			tempNode.setChildNodes(node.getChildNodes());
			// If this is a simple type make sure
			// the value is updated for this object
			if (tempNode.getEntity() instanceof IPrimitiveType) {
				tempNode.setValue(elementObject.toString());
			} else {
				// If this is a complex (map) type,
				// set the value of the retrieved node to this new node
				tempNode.setValue(node.getValue());
			}
			
			retNode = tempNode;
		} else {
			retNode = introspectResult(elementObject);
		}
		
		return retNode;
	}
	
	/**
	 * Convert the given string to a property name. This involves converting the first character of the string to lower case
	 * @param str
	 * @return the property name
	 */
	private String convertToPropertyName(String str) {
		// TODO Handle properties starting with an "_"
		str = String.valueOf(str.charAt(0)).toLowerCase() + str.substring(1);
		return str;
	}
	
	/**
	 * Convert the given string to a class name. This involves converting the first character of the string to TitleCase
	 * @param str
	 * @return the class name
	 */
	private String convertToClassName(String str) {
		str = String.valueOf(str.charAt(0)).toUpperCase() + str.substring(1);
		return str;
	}
	
	/**
	 * Returns the short name. For eg com.abc.<b>Service</b> will return <b>Service</b> 
	 * as the shortname
	 * @param str The fully qualified class name
	 * @return the short name, or null if str is null
	 */
	private String covertToShortName(String str) {
		if (str == null) {
			return null;
		} 
		// Get only the name of the class and not the fully qualified
		// class name
		return str.substring(str.lastIndexOf(".") + 1); //$NON-NLS-1$
	}
	
	public String getEntityName(String className) {
		String renamedEntityName = className;
		
		// If we do not have a valid entity name make it so
		if (!NameValidationUtils.validateEntityName(renamedEntityName, _service.getName())) {
			renamedEntityName = renamedEntityName + "_type"; //$NON-NLS-1$
			
			// If we still do not have a valid entity just name it Renamed0, Renamed1.. so on
			if (!NameValidationUtils.validateEntityName(renamedEntityName, _service.getName())) {
				// The counter lives on this instance, so names stay distinct within one
				// introspector.
				renamedEntityName = "Renamed" +  renameCount++; //$NON-NLS-1$
			} else { // if it is is found to be a valid
				return renamedEntityName;
			}
		} else { // if it is is found to be a valid
			return renamedEntityName;
		}
		
		return renamedEntityName;
	}
	
	public IFlexService getService() {
		return _service;
	}
	
	public void setService(IFlexService service) {
		_service = service;
	}
}
