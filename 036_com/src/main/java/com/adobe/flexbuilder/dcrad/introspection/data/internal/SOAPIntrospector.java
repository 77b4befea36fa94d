/*
 * Turns a SOAP response string into a tree of DataNode objects and builds or reuses entity types
 * for the elements it meets. introspect parses the XML with dom4j and finds the response element.
 * It indexes the other body children that carry an id, so that href references can be followed. A
 * diffgram result that comes with a schema goes to the inner DataSetDecoder; any other result goes
 * through the recursive introspectResult. Complex entity types are kept in entityMap by name, and
 * ids in hrefElements, across calls. setService must be called before complex data is
 * introspected, because naming and entity creation read the service.
 */
package com.adobe.flexbuilder.dcrad.introspection.data.internal;

import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPrimitiveType;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.InvalidNameException;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.introspection.data.DataIntrospectionException;
import com.adobe.flexbuilder.DCDService.introspection.data.DataNode;
import com.adobe.flexbuilder.DCDService.introspection.data.IDataIntrospector;
import com.adobe.flexbuilder.DCDService.introspection.data.JavatoFiberTypeMap;
import com.adobe.flexbuilder.dcrad.Messages;
import com.adobe.flexbuilder.dcrad.introspection.data.DataNodeFactory;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.QName;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * One instance holds entityMap, hrefElements and renameCount across every introspect call, so
 * entity types and generated names from earlier responses still apply to later ones.
 */
public class SOAPIntrospector implements IDataIntrospector
{
	// ==================================================
	//  Class Constants 
	// ==================================================
	private static final DocumentFactory documentFactory = DocumentFactory.getInstance();
	/**
	 * The xsi:type attribute; each element's value is resolved into typeQName and drives simple
	 * typing and the Map and query bean cases.
	 */
	private static final org.dom4j.QName xsdType = documentFactory.createQName("type", "http://www.w3.org/2001/XMLSchema-instance"); 
	/**
	 * When an element's xsi:type equals this name, the element is never treated as an array, and
	 * its first two children are turned into column names and rows.
	 */
	private static final javax.xml.namespace.QName queryBean = new javax.xml.namespace.QName("http://rpc.xml.coldfusion", "QueryBean"); 
	/**
	 * When an element's xsi:type equals this name, the element is never treated as an array, and
	 * each item child is turned into a property named by its key.
	 */
	private static final javax.xml.namespace.QName map = new javax.xml.namespace.QName("http://xml.apache.org/xml-soap","Map");
	/**
	 * Schema elements make introspectResult return null, so they are dropped from their parents;
	 * together with diffgram they also mark a dataset result.
	 */
	private static final org.dom4j.QName schemaQName = documentFactory.createQName("schema", "http://www.w3.org/2001/XMLSchema"); 
	private static final org.dom4j.QName diffgramQName = documentFactory.createQName("diffgram", "urn:schemas-microsoft-com:xml-diffgram-v1");
	/**
	 * elementTypeQName, complexTypeQName and choiceQName form the path that processTable walks to
	 * find the table name.
	 */
	private static final org.dom4j.QName elementTypeQName = documentFactory.createQName("element","http://www.w3.org/2001/XMLSchema");
	private static final org.dom4j.QName complexTypeQName = documentFactory.createQName("complexType","http://www.w3.org/2001/XMLSchema");
	private static final org.dom4j.QName choiceQName = documentFactory.createQName("choice","http://www.w3.org/2001/XMLSchema");
	
	// ==================================================
	//  Member Variables
	// ==================================================
	private Map<String, IComplexType> entityMap = new HashMap<String, IComplexType>();
	/**
	 * Suffix for fallback class names, giving "Renamed0", "Renamed1" and so on; it only grows for
	 * the life of the instance.
	 */
	private int renameCount = 0;
	private IFlexService _service;
	/**
	 * Maps the id attribute of body children after the first to their element; filled in
	 * introspect and read when a child has href="#id".
	 */
	private Map<String, Element> hrefElements = new HashMap<String, Element>();
			
	// ==================================================
	//  IDataIntrospector Methods
	// ==================================================
	public boolean _invokeOnly;

	/**
	 * Accepts only a String result; anything else throws "Incorrect Result Format". Returns null
	 * when the response element has no children.
	 */
	@Override
	public DataNode introspect(IFlexServiceOperation operation, Object result, boolean invokeOnly) throws DataIntrospectionException
	{
		String convertedResult = null;
		if(result instanceof String)
		{
			convertedResult = (String)result;
			
			_invokeOnly = invokeOnly;	// on the invoke only path invalid property names are tolerated
		}
		
		if(convertedResult != null)
		{
			StringReader stringReader = new StringReader(convertedResult);
			SAXReader reader = new SAXReader();
			
			// do not resolve external entities or DTDs from the response
			try
			{
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			catch(SAXException e)
			{
				// parser does not support these features; keep its defaults
			}
			
			try 
			{
				// A parse failure raises DocumentException, which is wrapped at the end of this
				// method.
				Document document = reader.read(stringReader);
				
				DataNode dataNode = null;
				Element responseNode = null;
				try
				{
					// The root is taken as the envelope, its first child as the body, and the
					// body's first child as the response element; later body children serve only
					// as href targets.
					Element soapBody = document.getRootElement().elements().get(0);
					responseNode = soapBody.elements().get(0);

					/* handle the href elements and corresponding child nodes */
					if(soapBody.elements().size() > 1)
					{
						Iterator<?> elementsItr = soapBody.elementIterator();
						// Skips the response element itself, so only the referenced parts are
						// indexed by id.
						elementsItr.next();
						while(elementsItr.hasNext())
						{
							Element element = (Element)elementsItr.next();
							String id = element.attributeValue("id");
							if(id != null)
							{
								hrefElements.put(id, element);
							}
						}
					}
				
					// With no children there is nothing to describe, so null is returned. With
					// exactly one child, that child is used: for
					// <fooResponse><return>…</return></fooResponse> the <return> element is
					// introspected. With several children, the response element itself becomes a
					// complex entity.
					if(responseNode.elements().size() == 0)
					{
						responseNode = null;
					}
					else if(responseNode.elements().size() == 1)
					{
						responseNode = responseNode.elements().get(0);
					}
				}
				catch(NullPointerException npe)
				{
					/* A NullPointerException here means data was malformed */
					throw new DataIntrospectionException(Messages.getString("DataIntrospection.SOAP.decode.malformed")); //$NON-NLS-1$
				}
				
				if(responseNode != null)
				{
					// Both a diffgram and a schema child mean a dataset: the schema gives the
					// table name and the diffgram holds the rows.
					if(responseNode.elements(diffgramQName).size() > 0 && responseNode.elements(schemaQName).size() > 0)
					{
						DataSetDecoder decoder = new DataSetDecoder(responseNode);		
						dataNode = decoder.decode();
					}
					else
					{
						// The operation's declared return type and array flag guide how the top
						// element is typed.
						dataNode = introspectResult(responseNode, operation.getReturnType(), operation.getReturnTypeInfo().getIsArray());
					}
				}
				
				return dataNode;
			} 
			catch (DocumentException e) 
			{
				throw new DataIntrospectionException(e);
			}
		}
		else
		{
			throw new DataIntrospectionException("Incorrect Result Format"); //$NON-NLS-1$
		}
	}
	
	/**
	 * Recursively builds the node for one element. It returns null for schema elements, an array
	 * node for repeated children, a complex node with properties for other parents, and a
	 * simple-valued node for leaves. resultEntity and isArray come from the caller's known type,
	 * if any.
	 */
	private DataNode introspectResult(Element result, IDataType resultEntity, boolean isArray) throws DataIntrospectionException
	{
		/* Check if node has an href attribute, if so, find corresponding element */
		String href = result.attributeValue("href");
		// href="#a1" swaps in the element indexed under "a1", so the name, type and children of
		// the referenced element are used from here on.
		if(href != null && href.startsWith("#"))
		{
			String hrefId = href.substring(1);
			result = hrefElements.get(hrefId);
		}
		
		if(result.getQName().equals(schemaQName))
			return null;

		DataNode node = DataNodeFactory.newXMLDataNode();
		IDataType entity = null;
		
		Attribute typeAttr = result.attribute(xsdType);
		QName typeQName = null;
		if(typeAttr != null)
		{
			// "xsd:string" splits into prefix "xsd" and local name "string", and the prefix is
			// resolved against the namespaces in scope. A value without exactly one colon leaves
			// typeQName null.
			String[] typeAttrSplit = typeAttr.getStringValue().split(":");
			if(typeAttrSplit.length == 2)
			{
				Namespace typeNamespace = result.getNamespaceForPrefix(typeAttrSplit[0]);
				typeQName = new QName(typeNamespace.getURI(), typeAttrSplit[1]);
			}
		}	
		
		// Complex Entity or Array type	
		if(result.elements().size() > 0)
		{
			// Determine whether we are dealing with an array or not
			boolean isElementArray = false;
			// Two or more children whose first two share a name (<item/><item/>) make an array. A
			// single child is an array only when the caller says so. Several children with
			// different first names are never an array, whatever isArray says.
			if(result.elements().size() > 1)
			{
				if(result.elements().get(0).getName().equals(result.elements().get(1).getName()))
				{
					isElementArray = true;
				}
			} else if (isArray)
			{
				isElementArray = true;
			}
			
			// special stuff for queryBean, we don't want columnList to be an array.
			if(map.equals(typeQName) || queryBean.equals(typeQName) )
			{
				isElementArray = false;
			}
			
			// If we have determined this element is an array, then iterate through it's children 
			// to determine the properties of this node
			if(isElementArray)
	        {
				node.setIsArray(true);
				
	        	// Name the array node after the element itself
				node.setName(result.getName());
	        	
	        	// The counter only advances for non-null children, so skipped schema elements
	        	// leave no gaps in "[0]", "[1]", …
	        	int i = 0;
	        	for(Object childElement : result.elements())
	        	{
	            	// Iterate through the children and parse them
	        		DataNode childNode = introspectResult((Element)childElement, resultEntity, false);
	        		
	        		if(childNode != null)
	        		{
	        			childNode.setName("[" + i + "]");
		        		node.addChildNode(childNode);
			        	i++;
	        		}
	        	}
	        	
            	// derive the value of the array node from the first child of the array
	        	DataNode childNode = node.getChildNodes().get(0);
	        	
	        	if(childNode.getIsArray())
	        	{
	        		node.setValue(childNode.getValue() + "[]"); //$NON-NLS-1$
	        	}
	        	else
	        	{
		            IDataType childEntity = childNode.getEntity();
		            //if the child is a simple type, use its AS type for the value
		            //e.g. String, Number, Date
		            if (childEntity instanceof ISimpleType)
		            {
		                node.setValue(((ISimpleType)childEntity).getASType() + "[]"); //$NON-NLS-1$
		            }
		            else
		            {
		            	node.setValue(childEntity.getName() + "[]"); //$NON-NLS-1$

		            }
	        	}
	        }
	        else
	        {
	        	// create a new complex entity type or utilize IComplexEntityType that was supplied
	        	
	        	// Determine Name of entity
	        	boolean useResultEntity= false;
	        	IComplexEntityType complexResultEntity = null;
	        	String type = null;
	        	// Without a supplied complex entity, the class name comes from the element name,
	        	// e.g. "user" becomes "User". With one, its name is used and its properties type
	        	// the children.
	        	if(!(resultEntity instanceof IComplexEntityType))
	        	{
	        		type = convertToClassName(result.getName());
	        	} else {
	        		type = resultEntity.getName();
	        		complexResultEntity = (IComplexEntityType)resultEntity;
	        		useResultEntity = true;
	        	}
	        	
	        	// Attempt to create the complex entity type using the determined name
	        	boolean isExistingEntity = false;
	        	// A reused entity is marked existing so that properties it already has are not
	        	// added twice.
	        	if(entityMap.containsKey(type))
	        	{
	        		entity = entityMap.get(type);
	        		isExistingEntity = true;
	        	} else {
	        	
		        	entity = ServicesFactory.newComplexEntityType(type, _service.getProject(), _service.getModelFileLocation());
		        	entityMap.put(type, (IComplexEntityType)entity);
	        	}
	        	
	        	// Iterate through the data node's children and parse them
	            for(Object child : result.elements())
	            {
	            	Element childElement = (Element)child;
	            	DataProperty dataProperty = null;
	            	String propertyName;
	            	IDataType propertyEntity = null;
	            	boolean isPropertyArray = false;
	            	// The element name is tried first, then the "_" form, which matches names that
	            	// convertToPropertyName prefixed because they were invalid.
	            	if(useResultEntity && complexResultEntity != null)
	            	{
	            		// lookup the corresponding data properties from the supplied resultEntity
	            		dataProperty = complexResultEntity.getDataProperty(childElement.getName());
	            		
	            		if(dataProperty == null)
	            			dataProperty = complexResultEntity.getDataProperty("_" + childElement.getName());
	            	}
	            	
	            	if(dataProperty != null)
	            	{
	            		propertyName = dataProperty.getName();
		            	Type dpType = dataProperty.getType();
		            	
		            	//determine whether property is an array
		            	if (dpType instanceof CollectionType)
		            	{
		            		isPropertyArray = true;
		            		
		            		//get type of the array contents
		            		if(((CollectionType)dpType).getElementType() instanceof IComplexEntityType)
		            		{
		            			propertyEntity = (IComplexEntityType)((CollectionType)dpType).getElementType();
		            		}
		            		else
		            		{
		            			propertyEntity = ServicesFactory.newSimpleType(((CollectionType)dpType).getElementType().getExpression());
		            		}
		            	}
		            	else if(dpType instanceof IComplexEntityType)
		            	{
		            		//prop type is complex entity
		            		propertyEntity = (IComplexEntityType)dpType;
		            	}
		            	else
		            	{	
		            		propertyEntity = ServicesFactory.newSimpleType(dataProperty.getTypeExpression());
		            	}
	            	}
	            	else
	            	{
	            		// Unmatched children get no entity hint and no array flag, so their type
	            		// is inferred from their own content.
	            		propertyName = convertToPropertyName(childElement.getName());
	            	}
	            	
	            	// recurse into children of the current element
	            	DataNode childNode = introspectResult(childElement, propertyEntity, isPropertyArray);
	            	
            		if(childNode != null)
	        		{
            			/* special handling for java.util.Map object */
            			if(map.equals(typeQName))
            			{
	            			propertyName = childNode.getChildNodes().get(0).getValue();
	            			childNode = childNode.getChildNodes().get(1);
            			}
            			childNode.setName(propertyName);

	                	// add data node as a property of the complex entity
	    	        	// weed out properties that are duplicates
	                	boolean addProperty = true;
	                	// On a reused entity a known property is skipped, but its node is still
	                	// added to this data tree.
	                	if(isExistingEntity)
	                	{
	                		if(((IComplexEntityType) entity).getChildByName(propertyName) != null)
	                		{
	                			addProperty = false;
	                		}
	                	}
	                	
	                	if(addProperty)
	                	{
	                		IDataType actualPropertyEntity;
	                		
	                		// Array nodes carry no entity of their own, so an array property is
	                		// typed by its first element and flagged as an array.
	                		if(childNode.getIsArray())
	                		{
	                			actualPropertyEntity = childNode.getChildNodes().get(0).getEntity();
	                		} else {
	                			actualPropertyEntity = getEntityFromDataNode(childNode);
	                		}
	                		
	                		// Default to UnknownType
	                		if(actualPropertyEntity == null)
	                		{
	                			actualPropertyEntity = ServicesFactory.newUnknownType();
	                		}
		                	((IComplexEntityType)entity).addDataProperty(propertyName, actualPropertyEntity, childNode.getIsArray());
	                	}
		                node.addChildNode(childNode);
	        		}
	            	
	            }
	            
	            // A query bean's first child lists the column names and its second holds the rows;
	            // the rows node replaces this node.
	            if(queryBean.equals(typeQName))
	            {
	            	DataNode columnList = node.getChildNodes().get(0);
	            	node = node.getChildNodes().get(1);
	            	
	            	//for each row, set name, entity, value
	            	int i = 0;
	            	// All rows share one new "Data" entity. Each row's cells add the properties
	            	// it does not have yet.
	            	IComplexEntityType dataEntity = ServicesFactory.newComplexEntityType("Data", _service.getProject(), _service.getModelFileLocation());
	            	for(DataNode childNode : node.getChildNodes())
	            	{
	            		// Rows are renamed "[0]", "[1]", … and each is made a non-array "Data"
	            		// instance.
	            		childNode.setName("[" + i++ + "]");
	            		childNode.setValue("Data");
	            		childNode.setIsArray(false);
	            		childNode.setEntity(dataEntity);
	            		
	            		//for each node in this row, set name, add dataproperty to Data entity
	            		int j = 0;
	            		for(DataNode propNode : childNode.getChildNodes())
	            		{
	            			// Cells are named by position: with columns "id","name", a row's first
	            			// cell becomes "id" and its second "name".
	            			propNode.setName(columnList.getChildNodes().get(j++).getValue());
	            			if(dataEntity.getChildByName(propNode.getName()) == null)
	            				dataEntity.addDataProperty(propNode.getName(), propNode.getEntity(), propNode.getIsArray());
	            		}
	            	}
	            	
	            	//set value of query bean
	            	node.setValue("Data[]");
	            	// The result is presented as an array of Data rows.
	            	node.setIsArray(true);
	            }
	            else
	            {
	            	// Plain complex nodes show their entity name as their value.
	            	node.setValue(entity.getName());
	            }
	            // Naming happens after the query bean swap, so the rows node takes the outer
	            // element's name.
	            node.setName(convertToPropertyName(result.getName()));
	        }
		}
		else
		{
           	//default _entity to string type
            String textValue = result.getText().trim(); 
            
            // A supplied primitive type wins over xsi:type.
            if(resultEntity instanceof IPrimitiveType)
            {
            	entity = resultEntity;
            }
            else
            {
	            if(typeQName != null)
	            {
		            // SOAPToFiberTypeMap maps the xsi:type QName to a type expression; an unknown
		            // type gives null and falls back to string.
		            String fiberType = SOAPToFiberTypeMap.getFiberType(typeQName); 
		            
		            if(fiberType != null)
		            {
		            	try
		            	{
			            	entity = ServicesFactory.newSimpleType(fiberType);
		            	} 
		            	catch(RuntimeException e)
		            	{
		            		// ignored; falls back to the string type below
		            	}
		            }
	            }
	            // Leaves with no usable type information default to the string primitive.
	            if(entity == null)
	            {
		        	entity = createNewStringTypeEntity();
	            }
            }
            node.setName(convertToPropertyName(result.getName()));
            node.setValue(textValue);
            
		}
		
		// Array nodes reach here with a null entity; their type lives in their children.
		node.setEntity(entity);
		return node;
	}

	private IDataType getEntityFromDataNode(DataNode dataNode) 
	{
		return dataNode.getEntity();
	}

	/**
	 * An invalid name is retried with a "_" prefix, e.g. "1st" becomes "_1st"; if that still
	 * fails, an InvalidNameException is wrapped and thrown. On the invoke-only path the name is
	 * returned unchanged.
	 */
	private String convertToPropertyName(String value) throws DataIntrospectionException 
	{
		String newValue = value;
        
        if(NameValidationUtils.validatePropertyName(newValue) == false && !_invokeOnly)
        {
        	newValue = "_" + newValue;  
        	if(NameValidationUtils.validatePropertyName(newValue) == false)
        	{
        		throw new DataIntrospectionException(
					new InvalidNameException(
						Messages.getString("NameValidation.invalidPropertyName"), //$NON-NLS-1$
						value) 
					);
        	}
        }
        
		return newValue;
	}

	private IDataType createNewStringTypeEntity() 
	{
		// The type expression mapped for java.lang.String is used to build a primitive type.
		String stringType = JavatoFiberTypeMap.get(String.class.getCanonicalName());
    	return ServicesFactory.newPrimitiveType(stringType);
	}

	/**
	 * Capitalises the first character, e.g. "order" becomes "Order". A name that is already
	 * capitalised, such as "Order", becomes "Order_type" so that class and element names differ.
	 * If the service rejects the result, "_type" is appended once more, and if that is also
	 * rejected the name becomes "Renamed" plus a counter.
	 */
	private String convertToClassName(String value) 
	{
        String newValue = String.valueOf(value.charAt(0)).toUpperCase() + value.substring(1);
        
        // Don't allow a result name == classname
        if(newValue.equals(value))
        {
        	newValue += "_type"; //$NON-NLS-1$
        }
        
        if(NameValidationUtils.validateEntityName(newValue, _service.getName()) == false)
        {
        	newValue += "_type"; //$NON-NLS-1$
        	
        	if(NameValidationUtils.validateEntityName(newValue, _service.getName()) == false)
        	{
            	newValue = "Renamed" + renameCount++;
            }
        }

        return newValue;
	}

	public IFlexService getService() {
		return _service;
	}

	/**
	 * Must be called before complex or dataset results are introspected, since their entity
	 * creation and naming use this service.
	 */
	public void setService(IFlexService flexService) 
	{
		_service  = flexService;
	}
	
	/**
	 * Builds a fixed four-level tree. The top node is named after the response element and holds a
	 * "Tables" node, which holds a table node named from the schema, which holds a "Rows" array
	 * built from the diffgram's first child.
	 */
	private class DataSetDecoder
	{
		private Element _responseNode;
		
		public DataSetDecoder(Element responseNode)
		{
			_responseNode = responseNode;
		}
		
		public DataNode decode() throws DataIntrospectionException
		{
			Element schemaElement = _responseNode.element(schemaQName);
			// A diffgram with no children leaves rootDataElement null, so no Rows level is built.
			Element rootDataElement = _responseNode.element(diffgramQName).elements().isEmpty() ? null : _responseNode.element(diffgramQName).elements().get(0);
			
			/* Process the schema element (Metadata) and return root table name */
			String tableDefinition = processTable(schemaElement);
			
			/* Create top level node - NewDataSet */
			DataNode topNode = DataNodeFactory.newXMLDataNode();
			topNode.setName(_responseNode.getName());
			IComplexEntityType topNodeEntity = ServicesFactory.newComplexEntityType(
				convertToClassName(_responseNode.getName()), _service.getProject(), _service.getModelFileLocation());
			
			topNode.setValue(topNodeEntity.getName());
			topNode.setEntity(topNodeEntity);
			
			/* Create first level - tables */
			DataNode tablesNode = DataNodeFactory.newXMLDataNode();
			tablesNode.setName("Tables");
			IComplexEntityType tablesEntity = 
				ServicesFactory.newComplexEntityType("Tables", _service.getProject(), _service.getModelFileLocation());
			topNodeEntity.addDataProperty("Tables", tablesEntity, false);

			tablesNode.setValue(tablesEntity.getName());
			tablesNode.setEntity(tablesEntity);
			topNode.addChildNode(tablesNode);
			
			/* Second level - table */
			DataNode tableNode = DataNodeFactory.newXMLDataNode();
			tableNode.setName(tableDefinition);
			IComplexEntityType tableEntity = 
				ServicesFactory.newComplexEntityType("Table", _service.getProject(), _service.getModelFileLocation());
			tablesEntity.addDataProperty("Table", tableEntity, false); 

			tableNode.setValue(tableEntity.getName());
			tableNode.setEntity(tableEntity);
			tablesNode.addChildNode(tableNode);
			
			/* Third level - data */
			if(rootDataElement != null)
			{
				// isArray is passed as true so that a diffgram with only one row still forms an
				// array.
				DataNode dataSetNode = SOAPIntrospector.this.introspectResult(rootDataElement, null, true);
				dataSetNode.setName("Rows");
				// The Rows property is typed by the first row's entity.
				tableEntity.addDataProperty("Rows", dataSetNode.getChildNodes().get(0).getEntity(), true);
				tableNode.addChildNode(dataSetNode);
			}
			
			return topNode;
		}

		
		private String processTable(Element schemaElement)
		{
			// Follows schema > element > complexType > choice > element; the inner element's name
			// attribute, e.g. "Table", names the table node.
			Element tableElement = schemaElement.element(elementTypeQName)
				.element(complexTypeQName)
				.element(choiceQName)
				.element(elementTypeQName);
			
			return tableElement.attributeValue("name");
		}
		
	}
		
	
}
