package com.adobe.flexbuilder.services.webservice;

import com.adobe.flexbuilder.DCDService.core.FiberTypes;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.NameValidationUtils;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesException;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.extensions.DCRADPathResolverUtility;
import com.adobe.flexbuilder.DCDService.extensions.IWebServiceIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionException;
import com.adobe.flexbuilder.DCDService.rds.AuthCancelException;
import com.adobe.flexbuilder.DCDService.rds.RDSPasswordManager;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;
import com.adobe.flexbuilder.axis2.codegen.generator.WSDL2ASGenerator;
import com.adobe.flexbuilder.axis2.wsdl.codegen.WSDL11ToAxisServiceBuilder;
import com.adobe.flexbuilder.services.j2eeservice.J2EEServiceUtil;
import com.adobe.flexbuilder.services.webservice.introspection.FiberTypeMap;
import com.adobe.flexbuilder.services.webservice.introspection.NodesInWsdl;
import com.adobe.flexbuilder.services.webservice.introspection.ServiceExtensionUtility;
import com.adobe.flexbuilder.services.webservice.introspection.SoapProtocolException;
import com.adobe.flexbuilder.services.webservice.introspection.WebServiceException;
import com.adobe.rds.core.RDSServer;
import com.ibm.wsdl.extensions.soap.SOAPAddressImpl;
import com.ibm.wsdl.extensions.soap.SOAPOperationImpl;

import fiber.core.api.BuildContext;
import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Property;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;
import fiber.core.impl.BuildContextImpl;
import fiber.core.impl.DefinitionFactoryImpl;
import fiber.core.impl.LocationImpl;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

import org.apache.axis2.description.AxisService;
import org.apache.axis2.description.WSDL20ToAxisServiceBuilder;
import org.apache.axis2.schema.BeanWriterMetaInfoHolder;
import org.apache.axis2.util.CommandLineOption;
import org.apache.axis2.wsdl.codegen.CodeGenConfiguration;
import org.apache.commons.lang.StringUtils;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

import com.adobe.flexbuilder.services.j2eeservice.actions.RDSServerUtil;

@SuppressWarnings({ "restriction", "deprecation" })
public class WEBServiceIntrospector implements IWebServiceIntrospector
{
	public static final String SERVICE_NOT_FOUND_EXCEPTION = "Service not found";
	public static final String EXPANDED_DEFINITION_EXCEPTION = "ExpandedDefinitionException";
	public static final String FILENAME_COLLISION_EXCEPTION = "FilenameCollisionException";
	public static final String UNKNOWN_EXCEPTION = "UnknownException";
	public static final String SOAP_EXCEPTION = " SOAP 1.1 is the only supported protocol. Select another port.";
	public static final String DEFAULT_PACKAGE_NAME = "WSDL";
	public static final String SERVICE_TYPE_EXCEPTION = "Service is not a web service";
	
	private static QName queryBean = new QName("http://rpc.xml.coldfusion", "QueryBean");
	private static QName rowSet = new QName("http://xml.apache.org/xml-soap", "Rowset");
	private static QName map = new QName("http://xml.apache.org/xml-soap", "Map");
	
	@SuppressWarnings("rawtypes")
	private static Map typeMap = (new FiberTypeMap()).getTypeMap();
	
	//Service that is instrospected and being updated
	private IFlexService flexService;
	//NodeInWsdl cached object used to retrieve service names/ ports
	private NodesInWsdl nodesInWsdl;
	
	private String endpoint;
	private HashMap<Operation, SOAPOperationImpl> operationsMap;
	private boolean isEntitiesGenerated = false;
	
	private Map<QName, BeanWriterMetaInfoHolder> beanTypeMetaInfoMap;
	private Map<QName, BeanWriterMetaInfoHolder> elementMetaInfoMap;
	private Map<String, QName> entityQNameMap;
	private Map<QName, String> qNameEntityNameMap;
	private Map<String, IComplexType> entityMap;
	private Map<String, String> arrayTypeEntityMap;
	private Map<String, QName> arrayTypeEntityQNameMap;
	private Map<String, String> arrayTypeEntityElementMap;
	private Set<String> serviceArrayTypeSet;
	private Map<String, String> knownTypes;
	private Map<String, String> entityNameMap;
	private int countEntityRename = 0;
	private int unknownCollectionCount = 0;
	private List<IFlexServiceOperation> duplicateOperations;
	private Map<String, IFlexServiceOperation> selectedOperationsMap;
	
	private DefinitionFactory definitionFactory = new DefinitionFactoryImpl();
	private Location location = new LocationImpl("");
	private BuildContext buildContext = new BuildContextImpl();
	
	public void init(IFlexService service) 
	{
		flexService = service;
		isEntitiesGenerated = false;
	}
	
	public Map<String, List<String>> introspect(String uri) throws WSDLException
	{
		nodesInWsdl = new NodesInWsdl(getUri(uri));
		Map<String, List<String>> serviceNames = new HashMap<String, List<String>>();
		for (Service service : nodesInWsdl.services())
		{
			serviceNames.put(service.getQName().getLocalPart(), nodesInWsdl.portNames(service));
		}
		return serviceNames;
	} 

	public List<IFlexServiceOperation> getDuplicateOperations()
	{
		return duplicateOperations;
	}
	
	public List<IFlexServiceOperation> getAllOperationSignatures()
	{
		// The endpoint flag is ignored by getWSDLOperations, so this listing also sets the
		// endpoint field.
		Set<Operation> wsdlOperations = (getWSDLOperations(getWSDLUri(flexService), false)).keySet();
		Map<String, IFlexServiceOperation> operationsMap = new HashMap<String, IFlexServiceOperation>();
		duplicateOperations = new ArrayList<IFlexServiceOperation>();
		
		for (Operation wsdlOperation: wsdlOperations)
		{
			IFlexServiceOperation operation = ServicesFactory.newFlexServiceOperation(wsdlOperation.getName(), flexService);
			QName returnTypeQName = getReturnTypeQName(wsdlOperation);
			if (returnTypeQName != null)
			{
			    String entityType = returnTypeQName.getLocalPart();
				// Void and empty return types give an operation with no return type; the check
				// ignores case.
				if (entityType != null && !entityType.equals("") &&
						!entityType.toLowerCase().equals("void".toLowerCase()))
				{
					IComplexEntityType returnEntity = ServicesFactory.newComplexEntityType(entityType, flexService.getProject(),
																						   flexService.getModelFileLocation());
					flexService.addType(returnEntity);
					// A trailing "[]" on the local name marks the return as an array.
					operation.setReturnType(new OperationTypeInfo(returnEntity.getName(), entityType.endsWith("[]")), returnEntity);
				}
			}

			Map<String, QName> inputTypes = getInputTypeQNames(wsdlOperation); // Map of input name and its type
			for (Map.Entry<String, QName> entry: inputTypes.entrySet())
			{
			    String entityType = entry.getValue().getLocalPart();
				// Input types are shared by name: an existing type is reused, and a new one is
				// created only the first time a name is seen.
				IComplexType inputEntity = flexService.getTypeByName(entityType);
				if (inputEntity == null)
				{
					inputEntity = ServicesFactory.newComplexEntityType(entityType, flexService.getProject(), 
																	   flexService.getModelFileLocation());
					flexService.addType(inputEntity);
				}
				operation.addInputType(new OperationTypeInfo(entry.getKey(), entityType.endsWith("[]")), inputEntity);
			}
			// Operations are compared by remote name; the first one with a name is kept and later
			// ones go to duplicateOperations.
			if (operationsMap.containsKey(operation.getRemoteName()))
				duplicateOperations.add(operation);
			else
				operationsMap.put(operation.getRemoteName(), operation);
		}
		
		return new ArrayList<IFlexServiceOperation>(operationsMap.values());
	}

	public void setSelectedOperations(List<IFlexServiceOperation> selectedOperations)
	{
		selectedOperationsMap = new HashMap<String, IFlexServiceOperation>();
		for (IFlexServiceOperation operation: selectedOperations)
			selectedOperationsMap.put(operation.getRemoteName(), operation);
	}
	
	public boolean createOperationsAndTypes(IFlexService flexservice)
	{
		// The check reads the field flexService, not the parameter; only the WSDL URI below is
		// taken from the parameter.
		if (flexService.getServerType().equals("WebService"))
		{
	    	String packagePath = "";
	    	String packageName = flexService.getPackageName();
	        // A blank package name falls back to "WSDL".
	        if (StringUtils.isBlank(packageName))
	        	packageName = DEFAULT_PACKAGE_NAME;

	       	String webServiceName = flexService.getInfo("ActionScriptGeneration", "WSDL-service");
	       	String webServicePortName = flexService.getInfo("ActionScriptGeneration", "WSDL-port");
	      	String webServiceUri = null;
	      	try {
	      		webServiceUri = getWSDLUri(flexservice);
	      	}
	      	catch (AuthCancelException e)
	      	{
	      		// A cancelled login ends the call with false and changes nothing; other lookup
	      		// failures are passed on as exceptions.
	      		return false;
	      	}	      	
	      	
	        // Entities are built only once per init; later calls rebuild only the operations from
	        // the cached entity maps.
	        if (!isEntitiesGenerated)
	        {
		        try
		        {
		        	generateEntitiesInfo(webServiceUri, webServiceName, webServicePortName, packagePath, packageName);
		        }
		        catch (Exception e)
		        {
		        	WebServiceException webserviceException = new WebServiceException(e.getMessage());
		        	throw webserviceException;
		        }
		        
		        // These maps must be new and empty before generateEntities, which fills them; they
		        // are replaced only here, so they survive across calls once entities are built.
		        entityMap = new HashMap<String, IComplexType>();
		        arrayTypeEntityMap = new HashMap<String, String>();
		        arrayTypeEntityQNameMap = new HashMap<String, QName>();
		        arrayTypeEntityElementMap = new HashMap<String, String>();
		        serviceArrayTypeSet = new HashSet<String>();
		        knownTypes = new HashMap<String, String>();
		        entityNameMap = new HashMap<String, String>();
		        entityQNameMap = new HashMap<String, QName>();
		        qNameEntityNameMap = new HashMap<QName, String>();
		        
		        try
		        {
		        	generateEntities();
		        }
		        catch (Exception e)
		        {
		        	WebServiceException webserviceException = new WebServiceException(e.getMessage());
		        	throw webserviceException;
		        }
	
		        // The flag is set only after both steps succeed, so a failure leaves the next call
		        // to try again from scratch.
		        isEntitiesGenerated = true;
	        }
	        // Go ahead and create operations
	        duplicateOperations = new ArrayList<IFlexServiceOperation>();
	        // Operations and types are cleared before each rebuild so that entries from an earlier
	        // call are not kept.
	        flexService.setOperations(null);
	        flexService.setTypes(null);
	        
			generateOperations((getWSDLOperations(webServiceUri, true)).keySet());
        
	        
			return true;
		}
		WebServiceException e = new WebServiceException(SERVICE_TYPE_EXCEPTION);
		throw e;
	}
	
	/**
	 * Iterates through each of the entities create a corresponding connector entity for the fiber model.
	 * @throws ServicesException
	 */
	private void generateEntities() throws ServicesException
	{
		// Entities need to be safely named to avoid name collisions
		for (Map.Entry<QName, BeanWriterMetaInfoHolder> entry: beanTypeMetaInfoMap.entrySet())
		{
			//Generating entities with safe names
			String ownClassName = entry.getValue().getOwnClassName();
			// The first pass only names types, so that all safe names exist before any entity
			// refers to another in the passes below.
			if (ownClassName != null)
			{
				String entityName = getEntityName(ownClassName);
				knownTypes.put(ownClassName, entityName);
				entityNameMap.put(entityName, ownClassName);
				qNameEntityNameMap.put(entry.getKey(), ownClassName);
			}
		}
		
		for (BeanWriterMetaInfoHolder beanInfo: beanTypeMetaInfoMap.values())
		{
			String ownClassName = beanInfo.getOwnClassName();	
			QName[] qnames = beanInfo.getOrderedQNameArray();
						
			// A bean with exactly one child that is named like an array or is repeated is treated
			// as an array wrapper, not as a real entity.
			if (qnames.length == 1)
			{
				String childClassName = beanInfo.getClassNameForQName(qnames[0]);
								
				if (childClassName == null)
				{
					// A child without a class name becomes "any", or "any[]" when it may occur
					// more than once.
					if (beanInfo.getMaxOccurs(qnames[0]) > 1)
						childClassName = "any[]";
					else childClassName = "any";
				}
				
				if (qnames[0].getLocalPart().equals("arrayType") || qnames[0].getLocalPart().equals("Array") ||
						childClassName.endsWith("[]") || beanInfo.getMaxOccurs(qnames[0]) > 1)
				{				
					int endIndex = childClassName.indexOf("[");
					// The text from the first "[" onwards is dropped, so "Foo[][]" becomes "Foo".
					if (endIndex == -1)
						childClassName = childClassName.substring(0);
					else
						childClassName = childClassName.substring(0, endIndex);
					
					// an "integer" element type is replaced by the local name of its schema element, if any
					if ("integer".equals(childClassName))
					{
						QName elementQName = beanInfo.getSchemaQNameForQName(qnames[0]);
						
						if (elementQName!= null)
						{
							childClassName = elementQName.getLocalPart();
						}	
					}
					
					childClassName = FiberTypeMap.getFiberTypeFromName(childClassName);
					// Names that are not built-in fiber types are capitalised so that they match
					// the keys in knownTypes.
					if (!FiberTypes.getTypes().contains(childClassName))
						// capitalize the class name when trying to search in the 
						// typemap.
						childClassName = convertToClassName(childClassName);
					
					// any and anyType are mapped to opaque
					if (childClassName.toLowerCase().equals("anytype") || childClassName.toLowerCase().equals("any"))
					{
						childClassName = "opaque";
					}				
					else if (!knownTypes.containsKey(childClassName) && !FiberTypes.getTypes().contains(childClassName))
					{
						childClassName = "opaque";
					}
					
					if (beanInfo.getOwnQname() != null)
					{
						arrayTypeEntityQNameMap.put(ownClassName, beanInfo.getOwnQname());	
						if(childClassName.equals("opaque"))
						{
							// Every opaque collection gets its own numbered name, "collection-1",
							// "collection-2" and so on, for as long as this introspector lives.
							flexService.setWSDLCollectionType("collection-" + ++unknownCollectionCount, beanInfo.getOwnQname());
						}
						// The element annotation has the form
						// "elementLocalName::namespace,typeLocalName".
						arrayTypeEntityElementMap.put(ownClassName, qnames[0].getLocalPart() + "::" + getQNameAnnotationString(beanInfo.getSchemaQNameForQName(qnames[0])));
					}
					
					arrayTypeEntityMap.put(ownClassName, childClassName);
				}
			}
		}

		// Entities are created only after arrayTypeEntityMap is complete, because addEntityChild
		// consults it to flatten array wrappers.
		for (BeanWriterMetaInfoHolder beanInfo: beanTypeMetaInfoMap.values())
		{
			createEntityFromBeanWriterMetaInfo(beanInfo);
		}	
	}
	
	/**
	 * Creates an entity and add it to the fiber model
	 * @param beanInfo meta info for WSDL types
	 */
	private void createEntityFromBeanWriterMetaInfo(BeanWriterMetaInfoHolder beanInfo)
	{
		String ownClassName = beanInfo.getOwnClassName();
		
		if (ownClassName != null)
		{
			QName[] qnames = beanInfo.getQNameArray();
			
			// Array wrapper types do not become entities; properties of their type are rewritten
			// to arrays of the element type instead.
			if(!arrayTypeEntityMap.containsKey(ownClassName))
			{
				String entityName = knownTypes.get(ownClassName);
				if (entityName == null)
				{
					// Element wrappers named on the fly get a new safe name and are stored under
					// that name instead of the source class name.
					entityName = getEntityName(ownClassName);
					ownClassName = entityName;
				}
				IComplexEntityType entity = ServicesFactory.newComplexEntityType(entityName, flexService.getProject(), flexService.getModelFileLocation()); 
				
	            // Add the connector properties to the entity
				BeanWriterMetaInfoHolder parent = beanInfo.getParent();
				
				// Inherited fields are added before the bean's own ones, starting with the nearest
				// parent.
				while (parent != null)
				{
					QName[] qnamesP = parent.getQNameArray();
					for (int i = 0;i < qnamesP.length;++i)
					{
						addEntityChild(parent, qnamesP[i], entity, definitionFactory, location);
					}
					parent = parent.getParent();
				}
				
				for(int i = 0;i < qnames.length;++i)
				{
					addEntityChild(beanInfo, qnames[i], entity, definitionFactory, location);
				}
	
				entityMap.put(ownClassName, entity);
				if(!beanInfo.isAnonymous())
				{
					QName entityQName = beanInfo.getOwnQname();
					entityQNameMap.put(entity.getName(), entityQName);
				}
			}
		}
	}
	
	/**
	 * Adds a Property to an entity
	 * @param beanInfo Wsdl beanInfo containing information on the property
	 * @param qname of the property being add
	 * @param entity that the property is being added to
	 * @param definitionFactory To create new Property 
	 * @param location Location for the property
	 */
	private void addEntityChild(BeanWriterMetaInfoHolder beanInfo, QName qname, IComplexEntityType entity, 
			                  DefinitionFactory definitionFactory, Location location)
	{
		QName elementQName = beanInfo.getSchemaQNameForQName(qname);
		String childClassName;
		if (elementQName != null)
		{
			// Map becomes opaque, and the ColdFusion query and Rowset types become opaque arrays,
			// whatever class name the schema gives them.
			if (elementQName.equals(map))
				childClassName = "opaque";
			else if (elementQName.equals(queryBean) || 
					elementQName.equals(rowSet))
				childClassName = "opaque[]";
			else
				childClassName = beanInfo.getClassNameForQName(qname);
		}
		else childClassName = beanInfo.getClassNameForQName(qname);
		
		if (childClassName == null)
			childClassName = beanInfo.getMaxOccurs(qname) > 1 ? "any[]" : "any";
		
		boolean isArray = childClassName.endsWith("[]");
		if (isArray)
			childClassName = childClassName.substring(0, childClassName.length() - "[]".length());
		
		int arrayCount = 0;
		String childArrayTypeQName = null;
		// Only the first level of wrapping takes the element type; any nested wrapper collapses to
		// "opaque", so an array of arrays is written as an opaque array.
		while (arrayTypeEntityMap.containsKey(childClassName))
		{
			if (!serviceArrayTypeSet.contains(childClassName))
				serviceArrayTypeSet.add(childClassName);
			
			if (arrayCount == 0)
			{
				childArrayTypeQName = getQNameAnnotationString(arrayTypeEntityQNameMap.get(childClassName));
				childClassName = arrayTypeEntityMap.get(childClassName);
			}
			else
				childClassName = "opaque";
				
			isArray = true;
			arrayCount++;
		}
		
		if (knownTypes.containsKey(childClassName))
			childClassName = knownTypes.get(childClassName);
		else if (!FiberTypes.getTypes().contains(childClassName))
			childClassName = "opaque";
		
		if (isArray)
			childClassName = childClassName + "[]";
		
		String childName = qname.getLocalPart();
		String propertyName = getPropertyName(childName, entity.getName(), childClassName);
		
		entity.addChild(definitionFactory.newDataProperty(location, propertyName, childClassName));		
		
		if (isArray)
			entity.setInfo("WSDLCollectionTypes", propertyName, childArrayTypeQName);
	}
	
	/**
	 * Creates a service operation and adds it to the list of ServiceOperations associated with the service
	 * @param operations
	 */
	private void generateOperations(Set<Operation> operations)
	{
		//Populate Operations
		for (Operation operation: operations)
		{
			IFlexServiceOperation serviceOperation = getOperation(operation);
			if (serviceOperation != null)
			{
				serviceOperation.setIsAnalyzed(true);
				// A false return from addOperation means the name already exists, and the
				// operation is reported as a duplicate.
				boolean addOperation = flexService.addOperation(serviceOperation);
				if (!addOperation)
					duplicateOperations.add(serviceOperation);
			}
		}
		
		Model serviceModel = definitionFactory.newModel();
		for (IComplexType entity: entityMap.values())
			serviceModel.addStructuredType(entity);
		//Resolve model with different entities
		serviceModel.resolve(buildContext);
		
		//Getting the entities that are part of the operation into the flexservice element
		Map<String, IComplexType> serviceEntityMap = new HashMap<String, IComplexType>();
		// Only entities reachable from the operations' types are added to the service; unreachable
		// entities are left out.
		for (IComplexType entity: flexService.getTypes())
		{
			addAssociatedServiceEntities(entity, entityMap, serviceEntityMap);
		}
		
		for (IComplexType entity: serviceEntityMap.values())
		{
			flexService.addType(entity);
		}
		
		//Update the flexService arrayTypeElement map
		for (String arrayType: serviceArrayTypeSet)
		{
			flexService.setInfo("WSDLCollectionElementTypes", 
					getQNameAnnotationString(arrayTypeEntityQNameMap.get(arrayType)), 
					arrayTypeEntityElementMap.get(arrayType));
		}
		
		flexService.getConfig().addParam("WSDL-endpoint", endpoint);		
	}
		
	/**
	 * Get the IFlexServiceOperation associated with an operation
	 * @param operation whose corresponding ServiceOperation is being gotten
	 * @return IFLexServiceOperation corresponding to a wsdl operation
	 */
	private IFlexServiceOperation getOperation(Operation operation)
	{		
		// A null selection map means no selection was made, and then every operation is built.
		if ((selectedOperationsMap != null && selectedOperationsMap.containsKey(operation.getName())) ||
			selectedOperationsMap == null)
		{
			IFlexServiceOperation serviceOperation = ServicesFactory.newFlexServiceOperation(operation.getName(), flexService);
			//Add annotation with operation name and namespace to the Operation 
			serviceOperation.setInfo("WSDLName", operation.getName(), 
					getQNameAnnotationString(new QName(nodesInWsdl.getWsdlDefinition().getTargetNamespace(), operation.getName())));
			
			SOAPOperationImpl soapOperation = operationsMap.get(operation);
			if (soapOperation != null)
			{
				String soapActionURI = soapOperation.getSoapActionURI();
				if(soapActionURI != null)
					serviceOperation.setInfo("WSDLName", "SOAPAction", soapActionURI);
			}
							
			setReturnEntity(serviceOperation, operation);
			setInputEntities(serviceOperation, operation);
						
			return serviceOperation;
		}
		return null;
	}
	
	/**
	 * Get The return Type QName for the operation
	 * @param operation contains the return type QName
	 * @return return Type QName for the operation
	 */
	@SuppressWarnings("static-access")
	private QName getReturnTypeQName(Operation operation)
	{
		QName typeQName = null;
		if (operation != null)
		{
			Output operationOutput = operation.getOutput();
			if (operationOutput != null)
			{
				Map returnTypeMap = operationOutput.getMessage().getParts();
				if ((returnTypeMap != null) && (!returnTypeMap.isEmpty()))
				{
					// An output message with more than one part has no single return type, so it
					// is reported as the Map QName and later becomes "opaque".
					if (returnTypeMap.size() > 1)
						typeQName = map;
					else
					{
						Part param = (Part)returnTypeMap.values().iterator().next();
						typeQName = param.getTypeName();
						// Document-style parts have only an element name, so that is used when
						// there is no type name.
						if (typeQName == null)
							typeQName = param.getElementName();
					}
				}
			}
		}
		return typeQName;
	}
	
	/**
	 * Get the map of argument name and type Qname for an operation
	 * @param operation input types returned by this operation
	 * @return Map of argument names and its type's QName
	 */
	private Map<String, QName> getInputTypeQNames(Operation operation)
	{
		Map<String, QName> inputTypes = new LinkedHashMap<String, QName>();
		if (operation != null)
		{
			Input operationInput = operation.getInput();
			if (operationInput != null)
			{
				@SuppressWarnings("unchecked")
				List<Part> parts = operationInput.getMessage().getOrderedParts(null);
				
				if ((parts != null) && (!parts.isEmpty()))
				{
					for (Part param : parts)
					{
						QName type = param.getTypeName();
						if (type == null)
							type = param.getElementName();
						inputTypes.put(param.getName(), type);
					}
				}
			}
		}
		return inputTypes;
	}
	
	/**
	 * Get the return type QName and creates an entity out of it if it is a BeanWriterInfo holder
	 * @param serviceOperation the serviceOperation whose return type is set
	 * @param operation whose return type is read
	 */
	private void setReturnEntity(IFlexServiceOperation serviceOperation, Operation operation)
	{
		String entityType = "";
		QName typeQName = getReturnTypeQName(operation);
		if (typeQName != null)
			entityType = typeQName.getLocalPart();
		//If the operation return type is null we dont do anything
		if (entityType != null && !entityType.equals("") &&
				!entityType.toLowerCase().equals("void".toLowerCase()))
		{
			if (typeQName.equals(map))
				entityType = "opaque";
			else if (typeQName.equals(queryBean) || 
					typeQName.equals(rowSet))
				entityType = "opaque[]";
			else if (qNameEntityNameMap.containsKey(typeQName))
				entityType = qNameEntityNameMap.get(typeQName);

			boolean isArray = entityType.endsWith("[]");
			if (isArray)
				entityType = entityType.substring(0, entityType.length() - "[]".length());
			
			if (elementMetaInfoMap.containsKey(typeQName))
			{
				BeanWriterMetaInfoHolder elementMetaInfo = elementMetaInfoMap.get(typeQName);
				QName ownQName = elementMetaInfo.getSchemaQNameForQName(typeQName);
				if (ownQName != null && beanTypeMetaInfoMap.containsKey(ownQName))
					elementMetaInfo = beanTypeMetaInfoMap.get(ownQName);
				
				QName[] qnames = elementMetaInfo.getQNameArray();
				QName[] orderedQnames = elementMetaInfo.getOrderedQNameArray();
				// The longer of the plain and ordered child arrays is used, since either may be
				// the one that is filled.
				if (qnames.length < orderedQnames.length)
					qnames = orderedQnames;
				
				// An element with no children leaves the operation with no return type.
				if (qnames.length == 0)
					return;
				else if (qnames.length == 1)
				{
					String className = elementMetaInfo.getClassNameForQName(qnames[0]);
					if (className != null)
						entityType = className;
				}
				else
				{
					// A wrapper element with several children becomes an entity named after the
					// return type and keyed by the element QName.
					elementMetaInfo.setOwnClassName(entityType);
					elementMetaInfo.setAnonymous(false);
					elementMetaInfo.setOwnQname(typeQName);
					createEntityFromBeanWriterMetaInfo(elementMetaInfo);
				}
			}
			
			String entityClass = convertToClassName(entityType);
			boolean isArrayClass = entityClass.endsWith("[]");
			if (isArrayClass)
			{
				// The suffix is cut from entityType, not from the capitalised class name, so
				// entityClass loses its capital here.
				entityClass = entityType.substring(0, entityType.length() - "[]".length());
				entityType = entityType.substring(0, entityType.length() - "[]".length());
				
				isArray = true;
			}

			int arrayCount = 0;
			while (arrayTypeEntityMap.containsKey(entityClass))
			{
				if (!serviceArrayTypeSet.contains(entityClass))
					serviceArrayTypeSet.add(entityClass);
				
				if (arrayCount == 0)
				{
					entityClass = arrayTypeEntityMap.get(entityClass);
					entityType = entityClass;
				}
				else
					entityClass = entityType = "opaque";
				
				isArray = true;
				arrayCount++;
			}
			
			boolean isPrimitive = false;
			// Built-in XML types use typeMap, and an "Array" mapping becomes an opaque array.
			if (typeMap.containsKey(typeQName))
			{
				entityType = (String) typeMap.get(typeQName);
				if (entityType.equals("Array"))
				{
					isArray = true;
					entityType = "opaque";
				}
				isPrimitive = true;
			}
			else if (entityClass.toLowerCase().equals("any") || entityClass.toLowerCase().equals("anytype"))
			{
				entityType = "opaque";
			}
			else if (!knownTypes.containsKey(entityClass) && !FiberTypes.getTypes().contains(entityType))
			{
				entityType = "opaque";
			}
	
			//Create new entity/ add entity
			IDataType entity;
			// Primitives and types without an entity become simple types; only known entities are
			// added to the service.
			if (isPrimitive || !entityMap.containsKey(entityClass))
			{
				entity = ServicesFactory.newSimpleType(entityType);
				serviceOperation.setReturnType(new OperationTypeInfo(entityType, isArray), entity);
				serviceOperation.setOriginalReturnType(entity.getName());
			}
			else
			{
				entity = entityMap.get(entityClass);
				flexService.addType((IComplexEntityType)entity);
				serviceOperation.setReturnType(new OperationTypeInfo(entity.getName(), isArray), entity);
			}
		}
	}
	
	/**
	 * Creates input types for the operation
	 * @param serviceOperation The serviceOperation being populated
	 * @param operation The operation whose input types is being set
	 */
	private void setInputEntities(IFlexServiceOperation serviceOperation, Operation operation)
	{
		Map<String, QName> inputTypes = getInputTypeQNames(operation);
		
		for (Map.Entry<String, QName> entry: inputTypes.entrySet())
		{
			QName value = entry.getValue();
			if (elementMetaInfoMap.containsKey(value))
			{
				BeanWriterMetaInfoHolder elementMetaInfo = elementMetaInfoMap.get(value);
				QName ownQName = elementMetaInfo.getSchemaQNameForQName(value);
				boolean isBeanType = false;
				if (ownQName != null && beanTypeMetaInfoMap.containsKey(ownQName))
				{ 
					elementMetaInfo = beanTypeMetaInfoMap.get(ownQName);
					isBeanType = true;
				}
				
				// A wrapper element named like the operation is unwrapped, so each child becomes
				// its own argument.
				if (value.getLocalPart().equals(operation.getName()))
				{
					QName[] qnames = elementMetaInfo.getQNameArray();
					
					for (int i = 0; i < qnames.length; ++i)
					{
						String entityClass = elementMetaInfo.getClassNameForQName(qnames[i]);
						if (entityClass == null)
							entityClass = elementMetaInfo.getMaxOccurs(qnames[i]) > 1 ? "any[]" : "any";
						addInputEntity(serviceOperation, qnames[i].getLocalPart(), 
									 new QName(qnames[i].getNamespaceURI(), entityClass));
					}
				}
				else
				{
					// A bare element whose type is not a bean type becomes an entity named after
					// the element; the operation is then marked not wrapped.
					if (!isBeanType)
					{
						elementMetaInfo.setOwnClassName(value.getLocalPart());
						elementMetaInfo.setAnonymous(false);
						elementMetaInfo.setOwnQname(value);
						createEntityFromBeanWriterMetaInfo(elementMetaInfo);
					}
					addInputEntity(serviceOperation, value.getLocalPart(), elementMetaInfo.getOwnQname());
					//Add WSDLName annotation to this operation
					serviceOperation.setInfo("WSDLName", "IsWrapped", "false");
				}
			}
			else addInputEntity(serviceOperation, entry.getKey(), value);
		}
	}
	
	@SuppressWarnings("unused")
	private void addInputEntity(IFlexServiceOperation operation, String inputName, QName	typeQName)
	{
		String entityType = typeQName.getLocalPart();
		if (typeQName.equals(map))
			entityType = "opaque";
		else if (typeQName.equals(queryBean) || 
				typeQName.equals(rowSet))
			entityType = "opaque[]";
		else if (qNameEntityNameMap.containsKey(typeQName))
			entityType = qNameEntityNameMap.get(typeQName);
		
		boolean isArray = entityType.endsWith("[]");
		if (isArray)
			entityType = entityType.substring(0, entityType.length() - "[]".length());

		String entityClass = convertToClassName(entityType);
		int arrayCount = 0;
		String operationArrayTypeQName = "";
		// As for return types, only the first wrapper level is followed and deeper nesting becomes
		// "opaque".
		while (arrayTypeEntityMap.containsKey(entityClass))
		{
			if (!serviceArrayTypeSet.contains(entityClass))
				serviceArrayTypeSet.add(entityClass);
			
			if (arrayCount == 0)
			{
				operationArrayTypeQName = getQNameAnnotationString(arrayTypeEntityQNameMap.get(entityClass));
				entityClass = arrayTypeEntityMap.get(entityClass);
				entityType = entityClass;
			}
			else
				entityType = entityClass = "opaque";

			isArray = true;
			arrayCount++;
		}
		
		boolean isPrimitive = false;
		if (typeMap.containsKey(typeQName))
		{
			entityType = (String) typeMap.get(typeQName);
			if (entityType.equals("Array"))
			{
				isArray = true;
				entityType = "opaque";
			}
			isPrimitive = true;
		}
		else if (entityClass.toLowerCase().equals("any") || entityClass.toLowerCase().equals("anytype"))
		{
			entityType = "opaque";
		}
		else if (!knownTypes.containsKey(entityClass) && !FiberTypes.getTypes().contains(entityType))
		{
			entityType = "opaque";
		}

		IDataType entity;
		if (isPrimitive || !entityMap.containsKey(entityClass))
		{
			entity = ServicesFactory.newSimpleType(entityType);
		}
		else
		{
			entity = entityMap.get(entityClass);
			flexService.addType((IComplexEntityType)entity);
		}
			
		String argName = getInputArgName(inputName, entity.getName());
		operation.addInputType(new OperationTypeInfo(argName, isArray), entity);
		
		if (isArray)
			operation.setInfo("WSDLCollectionTypes", argName, operationArrayTypeQName);
		
		// The original input types are written again after each argument, so they end up as the
		// full list once the last argument is added.
		operation.setOriginalInputParamTypes(operation.getInputTypes());
	}
	
	/**
	 * Generates the expanded definition and the wsdlInfo holders for each entity 
	 * @param uriStr WSDL file
	 * @param serviceName Service name to create the wsdlInfo for 
	 * @param portName Port name to create the wsdlInfo for
	 * @param asPackagePath WSDL package path
	 * @param asPackageName WSDL package name
	 * @throws Exception
	 */
	private void generateEntitiesInfo(String uriStr, String serviceName, String portName, 
									String asPackagePath, String asPackageName) throws Exception
	{
		String uri = getUri(uriStr);
		WSDL2ASGenerator generator = new WSDL2ASGenerator();
        @SuppressWarnings("unchecked")
		Map<String, CommandLineOption> optionsMap = generator.fillOptionMap(false, false, true, false, 
								   											false, true, serviceName, portName, 
								   											"adb", uri, asPackageName, 
							                                                "actionscript", 
								   											asPackagePath, "http://schemas.xmlsoap.org/wsdl/mime/=org.xmlsoap.schemas.wsdl.mime," 
										  								     + "http://microsoft.com/wsdl/mime/textMatching/=com.microsoft.wsdl.mime.textmatching," 
										  								     + "http://schemas.xmlsoap.org/wsdl/http/=org.xmlsoap.schema .wsdl.http," 
										  								     + "http://schemas.xmlsoap.org/soap/encoding/=org.xmlsoap.schemas.soap.encoding," 
										  								     + "http://schemas.xmlsoap.org/wsdl/soap/=org.xmlsoap.schemas.wsdl.soap," 
										  								     + "http://schemas.xmlsoap.org/wsdl/=org.xmlsoap.schemas.wsdl," 
										  								     + "http://www.w3.org/2001/XMLSchema=org.w3.www._2001.xmlschema", true);
       
        Definition def = null;
		def = generator.getExpandedDefinition(uri);
				
		AxisService service = generator.getAxisService(uri);
		
		CodeGenConfiguration config = new CodeGenConfiguration(optionsMap);
		
		config.setBaseURI(generator.getBaseUri(uri));
		config.setAdvancedCodeGenEnabled(true);
		config.setPackageName(asPackageName);
		
		// WSDL 2.0 documents are built straight from the URI; WSDL 1.1 documents are built from
		// the expanded definition read above.
		if("2.0".equals(config.getWSDLVersion()))
		{ //For WSDL 2.0
			WSDL20ToAxisServiceBuilder builder = new WSDL20ToAxisServiceBuilder(uri, serviceName, portName);
			builder.setCodegen(true);
			AxisService srv = builder.populateService();
			config.setAxisService(srv);
			config.addAxisService(srv);
		}
		else
		{ //For WSDL 1.1
			QName serviceQname = null;
			// For WSDL 1.1 the service QName takes its namespace from the AxisService built from
			// the URI, combined with the chosen service name.
			serviceQname = new QName(service.getTargetNamespace(), serviceName);
			WSDL11ToAxisServiceBuilder builder = new WSDL11ToAxisServiceBuilder(def, serviceQname, portName);
			builder.setCodegen(true);
			AxisService srv = builder.populateService();
			config.setAxisService(srv);
		}
		
		// For WSDL 2.0 this adds the same service a second time, since it was already added in the
		// branch above.
		config.addAxisService(config.getAxisService());
		config.getAxisService().setName(serviceName);
        
		ServiceExtensionUtility serviceExtensionUtility = new ServiceExtensionUtility();
		
		serviceExtensionUtility.invoke(config);
		// These two maps feed every later step: bean types keyed by type QName, and element
		// wrappers keyed by element QName.
		beanTypeMetaInfoMap = serviceExtensionUtility.getProcessedTypeMetaInfoMap();
		elementMetaInfoMap = serviceExtensionUtility.getProcessedElementMetaInfoMap();
	}
	
	/**
	 * Returns the wsdl url from the service or the wsdl file name form project properties
	 * @param flexservice contains the serverType and project path from which the uri is returned
	 * @return uri for the WSDL File
	 */
	private static String getWSDLUri(IFlexService flexservice)
	{
		final IFlexService flexService = flexservice;
		final StringBuilder stringBuilder = new StringBuilder();
		// The lookup runs on the SWT UI thread because getting the RDS server may open a login
		// dialog; syncExec blocks until it finishes, and exceptions thrown inside the runnable end
		// up with the caller.
		Display.getDefault().syncExec(new Runnable()
				{
			 
					public void run()
					{
						//the destination is empty
				    	if(StringUtils.isEmpty(flexService.getDestination()))
				    	{
				    		String wsdlURI = flexService.getInfo("ActionScriptGeneration", "WSDL");
				    		stringBuilder.append(wsdlURI);
				    	}
				    	//Get the destinationID from the destinations selected at the config page 
				    	else
				    	{
				    		String serverRootUrl = flexService.getInfo("ServiceConfig", "rootUrl");
				    		String serverContextRoot = flexService.getInfo("ServiceConfig", "contextRoot");
				    		HashMap<ProjectConfigParams, String> fProjectSettings = new HashMap<ProjectConfigParams, String>();
				    		fProjectSettings.put(ProjectConfigParams.SERVER_ROOT_URL, serverRootUrl);
				    		fProjectSettings.put(ProjectConfigParams.SERVER_CONTEXT_ROOT, serverContextRoot);
				    		RDSServer s = null;
				    		try	{
				    			s = RDSServerUtil.getRDSServer(fProjectSettings, new Shell());
				    		}
				    		catch (Exception e1)
				    		{
				    			// Any failure to reach the server marks the last login for this
				    			// root URL as failed before the exception is passed on.
				    			RDSPasswordManager.setLastSuccess(serverRootUrl, false);
								// A cancelled login is rethrown unchanged so that callers can tell
								// it apart from real failures; createOperationsAndTypes turns it
								// into a false result.
								if (e1 instanceof AuthCancelException)
									throw (AuthCancelException)e1;
								throw new IntrospectionException(e1);
				    		}
				    	   	// If no server is returned, nothing is appended and the method returns
				    	   	// an empty string.
				    	   	if(s != null)
				    	   	{
				                try {
									String wsdlURI = J2EEServiceUtil.getWSDLUriForDestinationID(
											s, fProjectSettings,
											flexService.getDestination());
									stringBuilder.append(wsdlURI);
								} catch (Exception exception) {
									 throw new IntrospectionException(exception.getMessage());
								}
				    	   	}
				    	}
					}
				});
		// The result is whatever was appended on the UI thread, which is empty when no URI was
		// found.
		return stringBuilder.toString();
	}
		
	/**
	 * Get operations for the WSDL File
	 * @param webServiceUri URI for the WSDL File
	 * @param setEndpoint not used; the endpoint is always read from the selected port
	 * @return List of operations associated with the WSDL File
	 */
	private HashMap<Operation, SOAPOperationImpl> getWSDLOperations(String webServiceUri, boolean setEndpoint)
	{
		webServiceUri = getUri(webServiceUri);
		String webServiceName = flexService.getInfo("ActionScriptGeneration", "WSDL-service");
		String webServicePortName = flexService.getInfo("ActionScriptGeneration", "WSDL-port");
		
        // The WSDL is parsed only once per introspector; a later call with another URI reuses the
        // nodes already parsed.
        if (nodesInWsdl == null)
        {
        	try
        	{
        		nodesInWsdl = new NodesInWsdl(webServiceUri);
        	}
			catch (WSDLException e)
			{
				WebServiceException exception = new WebServiceException(e.getMessage());
				throw exception;
			}
        }
        //Get the service matching specified service name
    	Service selectedService = null;
		for (Service service : nodesInWsdl.services())
		{
			if (service.getQName().getLocalPart().equals(webServiceName))
			{
				selectedService = service;
				break;
			}
		}
		Port selectedPort = null;
		if (selectedService != null)
		{
			//Get the Port matching specified port name
			for (Port port : nodesInWsdl.ports(selectedService))
			{
				if (port.getName().equals(webServicePortName))
				{
					selectedPort = port;
					break;
				}
			}
			if (selectedPort != null)
			{
				//Check binding's list of extensibility elements for protocol
				boolean isSoapProtocol = false;
				@SuppressWarnings("rawtypes")
				List extElements = selectedPort.getExtensibilityElements();
				SOAPAddressImpl soapAddress = null;
				for(Object extElement : extElements)
				{
					if(extElement == null)
						continue;
					
					// Only a SOAPAddressImpl counts as a SOAP port; a port with only non-SOAP
					// addresses is rejected with the SOAP 1.1 message below.
					isSoapProtocol = extElement instanceof SOAPAddressImpl;
					if(isSoapProtocol)
					{
						soapAddress = (SOAPAddressImpl)extElement;
						//get the endpoint
						endpoint = soapAddress.getLocationURI();
						break;
					}
				}
				if (!isSoapProtocol)
				{
		            SoapProtocolException exception = new SoapProtocolException(SOAP_EXCEPTION);
		            throw exception;
				}
	
				SOAPOperationImpl soapOperation = null;
				operationsMap = new HashMap<Operation, SOAPOperationImpl>();
				for (@SuppressWarnings("rawtypes") Iterator iterator = selectedPort.getBinding().getBindingOperations().iterator(); iterator.hasNext();)
				{
					BindingOperation binding = (BindingOperation)iterator.next();
					// The reset keeps a binding operation without a soap:operation element from
					// taking the previous operation's SOAP action; it is mapped to null instead.
					soapOperation = null;
					
						@SuppressWarnings("rawtypes")
						Iterator extElementIterator = binding.getExtensibilityElements().iterator();
					while(extElementIterator.hasNext())
					{
						Object item = extElementIterator.next();
						if(item instanceof SOAPOperationImpl)
						{
							soapOperation = (SOAPOperationImpl)(item);
							break;
						}
					}
					// Entries are keyed by the abstract Operation, so two binding operations that
					// share one Operation leave only the last one in the map.
					operationsMap.put(binding.getOperation(), soapOperation);
				}
			}
			else
			{
				throw new WebServiceException(SERVICE_NOT_FOUND_EXCEPTION);
			}
		}
		else 
		{
			throw new WebServiceException(SERVICE_NOT_FOUND_EXCEPTION);
		}

		// An empty binding is treated as an error rather than returning an empty map.
		if (operationsMap != null && !operationsMap.isEmpty())
			return operationsMap;

		throw new WebServiceException(PlaceStringResources.getString("WSDLIntrospection.noOperationError"));
	}
	
	/**
	 * Add's the entity and all other related typed Entities to the service entity map
	 * @param entity Entity who associated entities are being added to the serviceEntityMap
	 * @param modelEntityMap The Model's Entity Map containing all the entities
	 * @param serviceEntityMap The Map containing all the entities in the Service
	 */
	private void addAssociatedServiceEntities(IComplexType entity, Map<String, IComplexType> modelEntityMap, Map<String, IComplexType> serviceEntityMap)
	{
		// Entities are keyed by name, so the first entity seen under a name wins and later ones
		// with the same name are not added.
		if (!serviceEntityMap.containsKey(entity.getName()))
			serviceEntityMap.put(entity.getName(), entity);
		
		for (Property dataProperty : entity.getDataAndDerivedProperties())
		{
			Type type = dataProperty.getType();
			String entityOriginalName = null;
			
			// Only direct entity properties and collections whose element is an entity are
			// followed; other property types add nothing.
			if (type.isEntity() && type instanceof Entity)
				entityOriginalName = entityNameMap.get(((Entity)type).getName());
				
			else if (type instanceof CollectionType && 
					((CollectionType)type).getElementType() instanceof Entity)
			{
				Type elementType = ((CollectionType)type).getElementType();
				entityOriginalName = entityNameMap.get(((Entity)elementType).getName());
			}
			
			if(entityOriginalName != null)
			{
				// The model entity is looked up by its source class name through entityNameMap,
				// because entityMap is keyed by source class names and not by safe entity names.
				IComplexType childEntity = modelEntityMap.get(entityOriginalName);
				// Recursion stops at entities already in the map, so cyclic references between
				// entities do not loop forever.
				if (!serviceEntityMap.containsKey(childEntity.getName()))
					addAssociatedServiceEntities(childEntity, modelEntityMap, serviceEntityMap);
			}
		}	
	}

	/**
	 * Capitalize the first letter of the string
	 * @param entityType the enity whose first letter is being capitalized
	 * @return capitalized string
	 */
	public String convertToClassName(String entityType)
	{
		// Only the first character is upper-cased and the rest is kept as is, so "getItem" becomes
		// "GetItem"; an empty string throws StringIndexOutOfBoundsException.
		return String.valueOf(entityType.charAt(0)).toUpperCase() + entityType.substring(1);
	}

	/**
	 * Returns a safe name for a property of an entity
	 * @param propertyName the name of the property
	 * @param entityName the name of the owning entity
	 * @param childClassName the type of the property
	 * @return safe property name
	 */
	public String getPropertyName(String propertyName, String entityName, String childClassName)
	{
		String newPropertyName = propertyName;

		//check for illegal property name characters
		if (!NameValidationUtils.validatePropertyName(newPropertyName))
		{
			// the property name could be a java keyword. In such case, pre-fix an underscore
			newPropertyName = "_" + newPropertyName;

			//check if the pre-fixed prop name still fails. in that case throw an exception
			if (!NameValidationUtils.validatePropertyName(newPropertyName))
				throw new RuntimeException(PlaceStringResources.getString("WSDLIntrospection.invalidPropertyNameError", propertyName));
		}
		else if (newPropertyName.equals(entityName) || newPropertyName.equals(childClassName))
		{
			// rename the property. duplicate properties are not allowed
			newPropertyName = "_" + newPropertyName;
		}

		return newPropertyName;
	}
	
	/**
	 * Pre-fix the input name with '_' if it equals the entity name of the input
	 *@param argName the name that will be used
	 *@param argClass the entity name of the input
	 */
	public String getInputArgName(String argName, String argClass)
	{
		// Only an exact, case-sensitive match with the type name gets the underscore prefix;
		// "item" with type "Item" is kept as is.
		if (argName.equals(argClass))
			 return "_" + argName;
		
		return argName;				
	}	
	
	/**
	 * Creates a safely named entity
	 * @param className Name that the entity needs to be based on
	 * @return Safe name for the entity, the fallback is ReNamed{#} if the 
	 * original name is invalid or in the service already
	 */
	public String getEntityName(String className)
	{
		//Initial cap
		String newClassName = String.valueOf(className.charAt(0)).toUpperCase() + className.substring(1);
		
		// Names are tried in order: the capitalised name, then the name plus "_type", then
		// "ReNamed" with a running counter, so "Class" may become "Class_type" and, failing that,
		// "ReNamed0".
		if (!NameValidationUtils.validateEntityName(newClassName, flexService.getName()))
		{
			newClassName += "_type";
			if (!NameValidationUtils.validateEntityName(newClassName, flexService.getName()))
			{
				newClassName = "ReNamed" + countEntityRename++;
			}
		}
		
		//This should potentially will never happen just to avoid name clash between primitive types
		//and entities (int is a primitive, Int an entity. this collision is handled by the
		//Name validation util
		while (knownTypes.containsKey(newClassName))
			newClassName += "_type";
		
		return newClassName;
	}
	
	/**
	 * Converts a QName to string representation to be used in annotations
	 * @param qName to convert
	 * @return string representation of the qname
	 */
	private String getQNameAnnotationString(QName qName)
	{
		// A null QName is written as the XML Schema "any" type, so array annotations still get a
		// namespace and local name when the array's own QName is unknown.
		if (qName == null)
			return "http://www.w3.org/2001/XMLSchema,any";
		// The annotation format is "namespace,localPart" with a comma and no spaces.
		return qName.getNamespaceURI() + "," + qName.getLocalPart();
	}
	
	/**
	 * Removes leading or trailing white spaces and replaces all occurrences of a
	 * whitespace substring in the uri with %20
	 */
	public String getUri(String uri)
	{
		// Every space is replaced with %20, not just runs of spaces, after trimming; "a b  c"
		// becomes "a%20b%20%20c".
		uri = uri.trim().replaceAll(" ", "%20");
		
		try
		{
			// The URL is built only to test whether the string parses; when it does not, the
			// string is treated as a workspace path and resolved to an OS file path instead.
			new URL(uri);
		}
		catch (MalformedURLException e)
		{
			uri = DCRADPathResolverUtility.resolvePath(uri).toOSString();
		}
		return uri;
	}
}
