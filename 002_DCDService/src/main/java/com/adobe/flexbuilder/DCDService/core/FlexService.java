/*
 * Holds the in-memory description of one Flex service: its operations, the complex types they use,
 * a config object and a two-level annotation map (group, then key, then value). That map stores
 * most string settings, such as package, service type, server type, destination, endpoint and WSDL
 * data. Operations are kept in a list together with a name set that rejects duplicate names, and
 * types are keyed by name and told which service refers to them. A refresh builds an empty copy
 * with cloneForRefresh and carries settings over in refreshService, which then asks the
 * introspector registered for the server type to rebuild operations and types. getResultingService
 * then chooses the copy, the current service or null from validService. toFiberService and
 * addTypesToModel export the state into a fiber model.
 */
package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.DCDServicePlugin;
import com.adobe.flexbuilder.DCDService.Messages;
import com.adobe.flexbuilder.DCDService.core.internal.ExtensionManager;
import com.adobe.flexbuilder.DCDService.core.persistence.DataServicePersistenceManager;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;
import com.adobe.flexbuilder.DCDService.extensions.IInstallableIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IServiceIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IWebServiceIntrospector;
import com.adobe.flexbuilder.DCDService.extensions.IntrospectionCancelledException;
import com.adobe.flexbuilder.DCDService.utils.DCDNameReconciler;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility;
import com.adobe.model.core.generators.wrapper.CodeGenerationUtils;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Property;
import fiber.core.api.service.Function;
import fiber.core.api.service.Parameter;
import fiber.core.api.service.Service;
import fiber.core.api.style.Style;
import fiber.core.api.type.CollectionType;
import fiber.core.api.type.Type;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Two instances are equal when their types, operations and server type match; name, config and
 * other annotations are not compared.
 */
public class FlexService implements IFlexService
{
	/**
	 * Also the key for the package lookup in getPackageName and for the managing-service check in
	 * removeOperation.
	 */
	private String name;
	private IPageParams pageParams = null;

	/**
	 * Null when the one-argument constructor is used and setConfig is never called;
	 * getTypePackageName, setTypePackageName, getAbsoluteEndpointUrl and setAbsoluteEndpoint read
	 * it without a null check.
	 */
	private IFlexServiceConfig serviceconfig;
	/**
	 * Mirrors the names of serviceOperations; addOperation, setOperations, removeOperation and
	 * operationNameChanged keep the two in step.
	 */
	private final Set<String> operationNames = new HashSet<String>();
	private List<IFlexServiceOperation> serviceOperations = new ArrayList<IFlexServiceOperation>();
	/**
	 * Keyed by each type's getName, so adding a second type with the same name replaces the first.
	 */
	private final Map<String, IComplexType> serviceEntitiesMap = new HashMap<String, IComplexType>();
	/**
	 * Stays null until the first setInfo or setInfoMap, so every getter here must cope with a
	 * missing map.
	 */
	private Map<String, Map<String, String>> infoMap = null;
	/**
	 * Written by refreshService and read afterwards by getResultingService; false means the
	 * refresh was cancelled or the introspector reported failure.
	 */
	private boolean validService = true;
	/**
	 * Last fallback in getPackageName, used only when neither the model file nor the Package
	 * annotation gives a value.
	 */
	private String defaultPackageName;
	private Status status = IFlexService.Status.NO_ERROR;
	protected Set<String> fASFileNames;
	private String modelFileLocation;
	private IProject project;
	
	/**
	 * @param name
	 *            The qualified name of the service
	 */
	public FlexService(String name)
	{
		this.name = name;
	}

	/**
	 * @param name
	 *            The qualified name of the service
	 */
	public FlexService(String name, IFlexServiceConfig serviceConfig)
	{
		this.name = name;
		this.serviceconfig = serviceConfig;
	}

	/**
	 * Returns false and changes nothing when an operation with the same name is already present.
	 * Web service operations are always marked as analyzed; for every other service type the flag
	 * is decided by DCRADServiceUtility.
	 */
	public boolean addOperation(IFlexServiceOperation operation)
	{
		if (!operationNames.contains(operation.getName()))
		{
			serviceOperations.add(operation);
			operationNames.add(operation.getName());
			// getServiceType reads an annotation and treats a missing value as DataService, so a
			// new service takes the else branch.
			if(getServiceType() == ServiceTypeEnum.WebService)
			{
				operation.setIsAnalyzed(true);				
			}
			else
			{
				DCRADServiceUtility.checkAndSetIsAnalyzed(operation);
			}
			return true;
		}
		return false;
	}

	public IFlexServiceConfig getConfig()
	{
		return serviceconfig;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Records the name change that happens when a service operation's name is
	 * changed
	 * 
	 * @param oldName
	 *            The operation's old name
	 * @param newName
	 *            The operation's new name
	 */
	public void operationNameChanged(String oldName, String newName)
	{
		// The assert only runs when assertions are enabled; otherwise an unknown old name is
		// ignored and the new name is still added.
		assert operationNames.contains(oldName) : "Operation name should be present in FlexService";
		operationNames.remove(oldName);
		operationNames.add(newName);
	}

	public List<IFlexServiceOperation> getOperations()
	{
		// This is the backing list itself, so adding or removing through it bypasses
		// operationNames and its duplicate check.
		return serviceOperations;
	}

	public void setConfig(IFlexServiceConfig serviceConfig)
	{
		this.serviceconfig = serviceConfig;

	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setOperations(List<IFlexServiceOperation> operations)
	{
		// Null empties both the list and the name set.
		if (operations == null)
		{
			serviceOperations.clear();
			operationNames.clear();
			return;
		}
		// The given list becomes the backing list without a copy. Names are rebuilt from it, so
		// two operations with the same name leave a single entry in the set.
		serviceOperations = operations;
		operationNames.clear();
		for(IFlexServiceOperation operation: operations)
			operationNames.add(operation.getName());
	}

	public void removeOperation(IFlexServiceOperation operation)
	{
		// The operation is dropped from both the list and the name set before any entity cleanup.
		serviceOperations.remove(operation);
		operationNames.remove(operation.getName());
		if (operation.getReturnType() instanceof IComplexEntityType)
		{
			IComplexEntityType returnEntity = (IComplexEntityType) (operation.getReturnType());
			if (returnEntity.getIsManaged())
			{
				// if the entity is managed remove the fill function in the
				// corresponding entity
				
				IComplexEntityType complexEntityType = returnEntity;
				// Read from the entity's ServerProperties annotation group; null means no server
				// type was recorded.
				String serverType = complexEntityType.getAnnotationItem("ServerProperties", "ServerType");
				// Do not remove the fill/ FillFindItem functions if it is LCDS/ LCDS introspected.
				if (serverType==null || (! serverType.equals("LCDS") && ! serverType.equals("LCDS-introspected")))
				{
					// Checked only when the entity is managed and its server type is neither LCDS
					// value.
					if(returnEntity.getManagingService().equals(this.getName())) //Only remove if this is managing service
					{
							OperationTypeInfo returnEntityInfo = operation.getReturnTypeInfo();
							// An array return pairs with the entity's fill function, and a single
							// return with its find-item function.
							if (returnEntityInfo.getIsArray())
								returnEntity.removeFillFunction(operation);
							else
								returnEntity.removeFindItemFunction(operation);
					}
				}
			}
			// The entity keeps one annotation group per operation, named after the operation.
			returnEntity.removeAnnotationGroup(operation.getName());
			// Remove the fill/FindItem functions irrespective of manageability
			if(operation.getReturnTypeInfo().getIsArray())
				returnEntity.removeFillFunction(operation);
			else
				returnEntity.removeFindItemFunction(operation);
				
		}
		// Runs for every type of this service, not only the one the removed operation returned,
		// because the data-management settings may depend on the remaining operations.
		Collection<IComplexType> serviceEntities = getTypes();
		if (serviceEntities != null)
		{
			Iterator<IComplexType> entityIterator = serviceEntities.iterator();
			while (entityIterator.hasNext())
			{
				DataManagementUtility.verfiyAndFixDMSettings(entityIterator
						.next(), this);
			}
		}

	}

	/**
	 * Replaces any type with the same name and registers this service as a referrer on the entity.
	 */
	public void addType(IComplexType entity)
	{
		serviceEntitiesMap.put(entity.getName(), entity);
		entity.addReferringService(this);
	}

	public void addEntityAndChildren(IComplexEntityType entity)
	{
		// An IdentityHashMap tracks entities by reference, so two distinct entities that are equal
		// by equals are both walked.
		addEntityAndChildren(entity, new IdentityHashMap<IComplexEntityType, Boolean>());
	}

	private void addEntityAndChildren(IComplexEntityType entity, Map<IComplexEntityType, Boolean> visited)
	{
		// put returns the previous value, so a non-null result means this exact instance was
		// already handled in this walk.
		if(visited.put(entity, Boolean.TRUE) != null)
			return;
		addType(entity);
		// An entity whose structure is not built is still added, but its properties are not
		// followed.
		if(!entity.structureBuilt())
			return; //nothing to do
		
		for(Property prop: entity.getDataProperties())
		{
			Type type = prop.getType();
			// Entities already visited in this walk are skipped, so a cycle of entity references
			// ends.
			if(type instanceof IComplexEntityType)
				addEntityAndChildren((IComplexEntityType)type, visited);
			// For a collection property only the leaf type is followed; for example a property
			// holding a collection of Order entities adds Order.
			if(type instanceof CollectionType)
			{
				type = type.getLeafType();
				if(type instanceof IComplexEntityType)
					addEntityAndChildren((IComplexEntityType)type, visited);
			}
				
		}
	}
	
	public Collection<IComplexType> getTypes()
	{
		// A new set is built on each call, so callers may change it without touching
		// serviceEntitiesMap; its order is not defined.
		Set<IComplexType> entities = new HashSet<IComplexType>();

		entities.addAll(serviceEntitiesMap.values());

		return entities;
	}

	public void setTypes(Collection<IComplexType> entities)
	{
		// Null clears all types. Otherwise the given types are merged in, types with other names
		// stay, and same-named ones are replaced.
		if (entities == null)
		{
			serviceEntitiesMap.clear();
			return;
		}

		for (IComplexType entity : entities)
		{
			entity.addReferringService(this);
			serviceEntitiesMap.put(entity.getName(), entity);
		}
	}

	public ServiceTypeEnum getServiceType()
	{
		String info = getInfo("ActionScriptGeneration",
				"ServiceType");
		if(info == null || info.length() == 0)
			info = ServiceTypeEnum.DataService.toString();
		// valueOf throws IllegalArgumentException when the stored text names no constant of
		// ServiceTypeEnum.
		return ServiceTypeEnum.valueOf(info);
	}

	public void setServiceType(ServiceTypeEnum type)
	{
		setInfo("ActionScriptGeneration",
				"ServiceType", type
						.toString());
	}

	public String getServerType()
	{
		String backendType = getInfo("ServiceTypeGroup", "ServiceBackendType");
		// Returns an empty string instead of null, so callers can call equals on the result
		// directly.
		return (backendType != null)? backendType: "";
	}

	public void setServerType(String type)
	{
		setInfo("ServiceTypeGroup", "ServiceBackendType", type);		
	}

	public void setPageParams(IPageParams pageParams)
	{
		this.pageParams = pageParams;
	}

	public IPageParams getPageParams()
	{
		return this.pageParams;
	}

	public String getPackageName()
	{
		// Three sources in order: the package map built from the model file for this service's
		// name, then the Package annotation, then defaultPackageName. A value written by
		// setPackageName is returned only when the model gives no entry for this name.
		String packageName = null;
		Model model = null;
		try
		{
			// A failure to load the model is ignored, and the lookup falls through to the
			// annotation.
			model = DataServicePersistenceManager
					.getUnresolvedModel(getModelFileLocation());
		} catch (PersistenceException e)
		{
			// ignore
		}
		if (model != null)
		{
			Map<String, String> asPackageMap = CodeGenerationUtils
					.getASPackageMap(getProject(), model);
			packageName = asPackageMap.get(getName());
		}

		if (packageName == null)
		{
			packageName = getInfo("ActionScriptGeneration",
					"Package");
		}
		if (packageName == null)
			packageName = defaultPackageName;
		return packageName;
	}

	public void setPackageName(String packageName)
	{
		setInfo("ActionScriptGeneration",
				"Package", packageName);

	}

	public String getServiceWrapperClassName()
	{
		return getInfo("ActionScriptGeneration",
				"ServiceWrapper");
	}
	
	public void setServiceWrapperClassName(String serviceWrapperClassName)
	{
		setInfo("ActionScriptGeneration",
			"ServiceWrapper", serviceWrapperClassName);
	}
	
	public String getInfo(String groupName, String key)
	{
		// Returns null when either the whole map or the group is missing, never throws.
		if (infoMap == null)
		{
			return null;
		}
		if (infoMap.get(groupName) == null)
		{
			return null;
		}
		return infoMap.get(groupName).get(key);
	}

	public Map<String, String> getInfo(String groupName)
	{
		if (infoMap == null)
		{
			return null;
		}

		// Returns the live inner map, so puts on it change this service; null when the group does
		// not exist.
		return infoMap.get(groupName);
	}

	public Map<String, Map<String, String>> getInfoMap()
	{
		return infoMap;
	}

	public void setInfo(String groupName, String key, String value)
	{
		// Creates the outer map and the group as needed. A null value stores nothing and leaves
		// any existing value for that key, but the group is still created; for example
		// setInfo("ServiceConfig", "rootUrl", null) on a fresh service leaves an empty
		// ServiceConfig group.
		if (infoMap == null)
		{
			infoMap = new HashMap<String, Map<String, String>>();
			infoMap.put(groupName, new HashMap<String, String>());
			if (value != null)
				getInfo(groupName).put(key, value);
		} else
		{
			if (infoMap.get(groupName) == null)
			{
				infoMap.put(groupName, new HashMap<String, String>());
			}
			if (value != null)
				getInfo(groupName).put(key, value);
		}
	}

	public void setInfoMap(Map<String, Map<String, String>> infoMap)
	{
		// The given map is kept itself, not copied.
		this.infoMap = infoMap;
	}

	/**
	 * Returns null for an unknown name.
	 */
	public IComplexType getTypeByName(String name)
	{
		if (serviceEntitiesMap != null)
			return serviceEntitiesMap.get(name);

		return null;
	}

	/**
	 * Runs refreshService inside a progress dialog and then returns the new service, this
	 * unchanged service, or null on failure or cancel, as chosen by getResultingService.
	 */
	public IFlexService refresh() throws InvocationTargetException,
			InterruptedException
	{
		final IFlexService currentService = this;
		
		// Built before the dialog opens so that the runnable only captures final locals.
		final FlexService tempService = cloneForRefresh();
	
		final Shell shell = PlatformUI.getWorkbench().getDisplay()
		.getActiveShell();
		
		ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
		
		// run in the UI thread, cancelable
		dialog.run(false, true, new IRunnableWithProgress()
		{
			public void run(final IProgressMonitor monitor)
					throws InvocationTargetException
			{
				refreshService(shell, currentService, tempService, monitor);
			}
		});
		
		return getResultingService(this, tempService);

	}

	/**
	 * Creates an empty service of the same name, server type, project and model file, and copies
	 * endpoint, source and destination. Operations and types are not copied; the introspector
	 * fills them during refreshService.
	 */
	protected FlexService cloneForRefresh()
	{
		FlexService tempService = (FlexService)ServicesFactory.newFlexService(getName(),
				getServerType(), getProject(), getModelFileLocation());		
		
		tempService.setEndpoint(getEndpoint());
		tempService.setSource(getSource());
		tempService.setDestination(getDestination());
		//if modeling/DT created an implicitservice, preserve those properties for dataservice also
		if(isImplicitService())
		{
			tempService.setIsImplicitService(true);
			//Add the annotation items in here.
			String destinationId = getInfo("ImplicitServiceProperties", "Destination");
			String assemblerClass = getInfo("ImplicitServiceProperties", "AssemblerClass");
			tempService.setInfo("ImplicitServiceProperties", "Destination", destinationId);
			tempService.setInfo("ImplicitServiceProperties", "AssemblerClass", assemblerClass);
			tempService.setInfo("ASChannelSet", "channel", getInfo("ASChannelSet", "channel"));	
		}
		//preserve server context root and root url information
		if(getInfo("ServiceConfig")==null || getInfo("ServiceConfig").size()==0)
			return tempService;
		
		String serverContextRoot = getInfo("ServiceConfig", "contextRoot");
		String serverRootUrl = getInfo("ServiceConfig", "rootUrl");
		tempService.setInfo("ServiceConfig", "contextRoot", serverContextRoot);
		tempService.setInfo("ServiceConfig", "rootUrl", serverRootUrl);
		
		return tempService;
	}	

	/**
	 * Linear scan that returns the first operation with the given name, or null when none matches.
	 */
	public IFlexServiceOperation getOperationByName(String opName)
	{
		List<IFlexServiceOperation> operationList = getOperations();
		
		for(IFlexServiceOperation op : operationList)
		{
			if(op.getName().equals(opName))
				return op;
		}
		
		return null;
	}

	/**
	 * Removes the entity from this service, replacing its uses in the
	 * operations with the unknown type
	 */
	public void removeType(IComplexType entity)
	{

		// Matching is by name, so a different instance with the same name counts as present; an
		// unknown name is a no-op.
		if(!serviceEntitiesMap.containsKey(entity.getName()))
			return;

		// The return type of the operation is an entity
		for(IFlexServiceOperation operation :serviceOperations)
		{
			if(operation.getReturnType() instanceof IComplexType && ((IComplexType) operation
					.getReturnType()).getName().equals(entity.getName()))
			{
				// Operations that used the removed type get the unknown type and are marked not
				// analyzed, so they must be analyzed again.
				operation.setReturnType(operation.getReturnTypeInfo(),
						ServicesFactory.newUnknownType());
				operation.setIsAnalyzed(false);
			}
			if (operation.getInputTypes() == null)
				continue;
			for (OperationTypeInfo inputInfo : operation.getInputTypes().keySet())
			{
				// if the input type of the operation is an entity
				if (operation.getInputTypes().get(inputInfo) instanceof IComplexType)
				{
					IComplexType inputEntity = (IComplexType) operation
							.getInputTypes().get(inputInfo);
					if (inputEntity.getName().equals(entity.getName()))
					{
						operation.addInputType(inputInfo, ServicesFactory
								.newUnknownType());
						operation.setIsAnalyzed(false);
					}

				}
			}

		}
		// The referrer link is removed before the map entry, so the entity stops pointing at this
		// service.
		entity.removeReferingService(this);
		serviceEntitiesMap.remove(entity.getName());
	}

	/**
	 * Adds the type, replacing any entry with the same name, and then points every return and
	 * input type with that name at the new instance. The analyzed flag of the operations is left
	 * unchanged.
	 */
	public void replaceType(IComplexType newEntity)
	{
		addType(newEntity);

		// The return type of the operation is an entity
		for(IFlexServiceOperation operation :serviceOperations)
		{
			if(operation.getReturnType() instanceof IComplexType && ((IComplexType) operation
					.getReturnType()).getName().equals(
							newEntity.getName()))
			{
				operation.setReturnType(operation.getReturnTypeInfo(),newEntity);
			}
			if (operation.getInputTypes() == null)
				continue;
			for (OperationTypeInfo inputInfo : operation.getInputTypes().keySet())
			{
				// if the input type of the operation is an entity
				if (operation.getInputTypes().get(inputInfo) instanceof IComplexType)
				{
					IComplexType inputEntity = (IComplexType) operation
							.getInputTypes().get(inputInfo);
					if (inputEntity.getName().equals(newEntity.getName()))
					{
						operation.addInputType(inputInfo,newEntity);
					}

				}
			}

		}
		
	}
	
	public void setWSDLType(String entityName, QName qName) 
	{
		// The QName is stored as namespace and local part joined by a comma; for example namespace
		// "urn:x" with local part "Order" becomes "urn:x,Order".
		setInfo("ASGenerationWSDLTypeMap", entityName,this.getQNameAnnotationString(qName));
	}
	
	public void setWSDLCollectionType(String collectionName, QName qName) 
	{
		setInfo("ASGenerationWSDLCollectionTypes", collectionName,this.getQNameAnnotationString(qName));
	}
	
	private String getQNameAnnotationString(QName qName)
	{
		return new StringBuilder(qName.getNamespaceURI()).append(",").append(qName.getLocalPart()).toString();
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof IFlexService))
		{
			return false;
		}
		
		IFlexService service2 = (IFlexService) obj;
		
		Collection<IComplexType> entities1 = getTypes();
		Collection<IComplexType> entities2 = service2.getTypes();
		
		// Size equality first, then a lookup by name for each entry, so every type on this side
		// has a same-named, equal partner on the other.
		if (entities1.size() != entities2.size())
		{
			return false;
		}
		
		for (IComplexType e1 : entities1)
		{
			IComplexType e2 = service2.getTypeByName(e1.getName()); 

			if (e2 == null || !e1.equals(e2))
			{
				return false;
			}
		}
		
		List<IFlexServiceOperation> operations1 = getOperations();
		List<IFlexServiceOperation> operations2 = service2.getOperations();
		
		if (operations1.size() != operations2.size())
		{
			return false;
		}
		
		// Operations are matched by name, so the order of the two lists does not matter.
		for (IFlexServiceOperation op1 : operations1)
		{
			IFlexServiceOperation op2 = service2.getOperationByName(op1.getName()); 

			if (op2 == null || !op2.equals(op1))
			{
				return false;
			}
		}
		
		if (!getServerType().equals(service2.getServerType()))
		{
			return false;
		}
		
		return true;
	}
	
	public boolean getSupportsRefresh()
	{
		// Returns true for every instance of this class.
		return true;
	}

	public void setDefaultPackageName(String packageName)
	{
		this.defaultPackageName = packageName;
	}

	public String getDefaultPackageName()
	{
		return defaultPackageName;
	}
	
	/**
	 * Set by cloneForRefresh and callers; when true, refreshService copies ServerType from the
	 * corresponding entity instead of copying the package name.
	 */
	private boolean implicitServiceFlag = false;
	
	public boolean isImplicitService()
	{
		return implicitServiceFlag;
	}

	public void setIsImplicitService(boolean flag)
	{
		implicitServiceFlag = flag;
	}

	/**
	 * Fills newService from currentService and the introspector, reporting 20 and then 40 of 100
	 * progress units. Cancel checks set validService to false and return early. The
	 * readAndDispatch calls keep the UI responsive while this runs on the UI thread.
	 */
	private void refreshService(Shell shell, IFlexService currentService,
			FlexService newService, IProgressMonitor monitor)
	{
		monitor.beginTask(Messages
				.getString("FlexService.Refreshing_Message")
				+ " " + this.getName(), 100);
		monitor.worked(20);

		if (shell != null)
		{
			shell.getDisplay().readAndDispatch();
		}
		
		// For web services the WSDL URL, port and service annotations are copied so that the
		// introspector can find the same WSDL again.
		if(getServerType().equals("WebService"))
		{
			try
			{
				if(shell != null)
					shell.getDisplay().readAndDispatch();

				if (monitor.isCanceled())
				{
					validService = false;
					return;
				}
				IFlexServiceConfig config = getConfig();
				
				String service = "";
				String port = "";
				String url = "";
				url = getInfo("ActionScriptGeneration", "WSDL");
				port = getInfo("ActionScriptGeneration", "WSDL-port");
				service = getInfo("ActionScriptGeneration", "WSDL-service");

				newService.setInfo("ActionScriptGeneration", "WSDL-service", service);
				newService.setInfo("ActionScriptGeneration", "WSDL-port", port);
				newService.setInfo("ActionScriptGeneration", "WSDL", url);
				newService.setConfig(config);
				
			} catch (Exception e)
			{
				// Any failure while copying is logged and the refresh goes on.
				DCDServicePlugin.log(e.getMessage(), e);
			}
		}
		else
			newService.setConfig(currentService.getConfig());
				
		if(shell != null)
			shell.getDisplay().readAndDispatch();

		newService.setServiceType(currentService.getServiceType());
		newService.setServerType(currentService.getServerType());
		// Implicit services skip this; their package is not carried over.
		if(!currentService.isImplicitService())
			newService.setPackageName(currentService.getPackageName());
		
		if(currentService.isImplicitService())
		{
			String correspondingEntityName = currentService.getImplicitServiceEntityName();
			IComplexType correspondingEntity = currentService.getTypeByName(correspondingEntityName);
			// The ServerType annotation of the implicit service's entity is copied into the new
			// service's ServerProperties group.
			newService.setInfo("ServerProperties", "ServerType", correspondingEntity.getAnnotationItem("ServerProperties", "ServerType"));
		}

		monitor.worked(40);

		IServiceIntrospector introspector = null;
		try
		{
			// A lookup failure is logged and leaves the introspector null, in which case
			// operations and types are not rebuilt.
			introspector = ExtensionManager.getInstance()
				.getIntrospectorForServerType(newService.getServerType());
		}
		catch (Exception e)
		{
			DCDServicePlugin.log(e.getLocalizedMessage(), e);
		}

		// Reset before introspection so that a failure from an earlier refresh is not carried
		// over.
		validService = true;

			
			if (introspector != null)
			{
				introspector.init(newService);
				try
				{
					if (introspector instanceof IInstallableIntrospector)
					{
						((IInstallableIntrospector) introspector)
								.validateInstallation();
					}
					
					else if(introspector instanceof IWebServiceIntrospector)
					{
						((IWebServiceIntrospector)introspector).setSelectedOperations(currentService.getOperations());
					}

					if (shell != null)
					{
						shell.getDisplay().readAndDispatch();
					}
					
					if (monitor.isCanceled())
					{
						validService = false;
						return;
					}

					// The introspector's own result decides whether the refreshed service counts
					// as valid.
					validService = introspector
							.createOperationsAndTypes(newService);
					
					if (shell != null)
					{
						shell.getDisplay().readAndDispatch();
					}
					
					if (monitor.isCanceled())
					{
						validService = false;
						return;
					}
				} catch (IntrospectionCancelledException e)
				{
					// A cancelled introspection marks the service invalid but still goes on to the
					// renaming below.
					validService = false;
				}
			}
		
		
		// The original name is restored and function names are reconciled after the introspector
		// has created the operations.
		newService.setName(currentService.getName());
		DCDNameReconciler.instance().reconcileFunctionNames(newService);
		monitor.done();
	}

	/**
	 * Same flow as refresh but with no shell, so no events are dispatched; the caller supplies the
	 * monitor and receives the same kinds of result.
	 */
	public IFlexService refreshWithoutUI(
			IProgressMonitor monitor)
	{
		final FlexService tempService = cloneForRefresh();
		
		refreshService(null, this, tempService, monitor);

		return getResultingService(this, tempService);
	}
	
	/**
	 * Builds a fiber Service: each info group becomes an annotation group, each config parameter
	 * becomes a ServiceConfig item, and each operation becomes a function prototype.
	 */
	public Service toFiberService(DefinitionFactory definitionFactory, Location location)
	{
		Service service = definitionFactory.newService(location, getName());
		
		if (getInfoMap() != null)
		{
			for (String groupName : getInfoMap().keySet())
			{
				service.setAnnotationGroup(groupName, (Map) getInfoMap().get(groupName));
			}
		}
		if (getConfig() != null)
		{
			Map<String, String> configMap = getConfig().getParams();
			for (Map.Entry<String, String> entry : configMap.entrySet())
			{
				// These items are written after the info groups have been copied.
				service.setAnnotationItem("ServiceConfig", entry.getKey(), entry.getValue());
			}
		}
		for (IFlexServiceOperation flexServiceOperation : getOperations())
		{
			IDataType returnType = flexServiceOperation.getReturnType();
			OperationTypeInfo returnTypeInfo = flexServiceOperation.getReturnTypeInfo();
			String returnTypeExpression;
			
			if (returnType != null)
			{
				// The type expression is the type name plus "[]" for arrays; for example an array
				// of Order gives "Order[]", and a null return type gives "void".
				returnTypeExpression = returnType.getName();
			
				if (returnTypeInfo.getIsArray())
				{
					returnTypeExpression += "[]";
				}
			} 
			else
			{
				returnTypeExpression = "void";
			}
		
			Map<OperationTypeInfo, IDataType> inputEntitiesMap = flexServiceOperation.getInputTypes();
			
			// Stays null when the operation has no input map, and that null is passed on to
			// newFunctionPrototype.
			List<Parameter> parameters = null;
			
			if (inputEntitiesMap != null)
			{
				parameters = new ArrayList<Parameter>(inputEntitiesMap.size());
				
				// Parameters are created in the iteration order of the input map.
				for (Map.Entry<OperationTypeInfo, IDataType> entry : inputEntitiesMap.entrySet())
				{
					OperationTypeInfo inputEntityInfo = entry.getKey();
					
					IDataType inputEntity = entry.getValue();
					
					String argumentExpression = inputEntity.getName();
					
					if (inputEntityInfo.getIsArray())
					{
						argumentExpression += "[]";
					}

					Parameter parameter = definitionFactory.newParameter(location, inputEntityInfo.getName(), argumentExpression);
					if (inputEntityInfo.getInfoMap() != null)
					{
						for (String groupName : inputEntityInfo.getInfoMap().keySet())
						{
							parameter.setAnnotationGroup(groupName, (Map) inputEntityInfo.getInfoMap().get(groupName));
						}
					}
					parameters.add(parameter);
				}
			}

			Function function = definitionFactory.newFunctionPrototype(location, flexServiceOperation.getName(), parameters, returnTypeExpression);
			if (flexServiceOperation.getInfoMap() != null)
			{
				for (String groupName : flexServiceOperation.getInfoMap().keySet())
				{
					function.setAnnotationGroup(groupName, (Map) flexServiceOperation.getInfoMap().get(groupName));
				}
			}
			service.addFunction(function);
		}
		
		return service;
	}

	public void addTypesToModel(Model model)
	{
		// Any structured type with the same name already in the model is removed first, so the
		// model ends up holding this service's instance.
		for(IComplexType type: getTypes())
		{
			if(model.getStructuredType(type.getName())!=null)
				model.removeStructuredType(type.getName());
			// A type without a package gets the config's default entity package, else the service
			// package; getTypePackageName needs a non-null config here.
			if(type.getPackageName()==null)
			{
				if(getTypePackageName()!=null)
					type.setPackageName(getTypePackageName());
				else if(getPackageName()!=null)
					type.setPackageName(getPackageName());
			}
			model.addStructuredType(type);
		}
	}
	
	public String getTypePackageName()
	{
		// The assert only runs with assertions enabled; with them off a null config throws
		// NullPointerException.
		assert(serviceconfig!=null);
		return serviceconfig.getParams().get(ServiceConfigParams.DEFAULT_ENTITY_PACKAGE.attributeName());		
	}

	public void setTypePackageName(String packageName)
	{
		assert(serviceconfig!=null);
		// A null package leaves the config unchanged.
		if(packageName!=null)
			serviceconfig.addParam(ServiceConfigParams.DEFAULT_ENTITY_PACKAGE.attributeName(), packageName);
	}

	/**
	 * Name of the entity an implicit service belongs to; empty by default, and used by
	 * refreshService to find that entity.
	 */
	private String impicitServiceCorrespondingEntityName = "";

	private Collection<Style> styles = null;
	
	public String getImplicitServiceEntityName()
	{
		return impicitServiceCorrespondingEntityName;
	}

	public void setImplicitServiceEntityName(String name)
	{
		impicitServiceCorrespondingEntityName = name;
	}
	
	/**
	 * Destination, endpoint and source are annotations in ActionScriptGeneration keyed by
	 * RemoteConfigParams attribute names; cloneForRefresh copies all three.
	 */
	public String getDestination()
	{
		return getInfo("ActionScriptGeneration", RemoteConfigParams.DESTINATION.attributeName());
	}

	public String getEndpoint()
	{
		return getInfo("ActionScriptGeneration", RemoteConfigParams.ENDPOINT.attributeName());
	}

	public String getSource()
	{
		return getInfo("ActionScriptGeneration", RemoteConfigParams.SOURCE.attributeName());
	}
	
	public void setDestination(String destination)
	{
		setInfo("ActionScriptGeneration", RemoteConfigParams.DESTINATION.attributeName(), destination);
	}

	public void setEndpoint(String enpoint)
	{
		setInfo("ActionScriptGeneration", RemoteConfigParams.ENDPOINT.attributeName(), enpoint);		
	}

	public void setSource(String source)
	{
		setInfo("ActionScriptGeneration", RemoteConfigParams.SOURCE.attributeName(), source);
	}
	
	public String getAbsoluteEndpointUrl() 
	{
		// The absolute endpoint from the config wins; when it is null or empty the endpoint
		// annotation is returned instead.
		String absoluteEndPoint = getConfig().getParams().get(ServiceConfigParams.ABSOLUTE_ENDPOINT.attributeName());
		
		if (absoluteEndPoint==null || absoluteEndPoint.equals(""))
		{
			absoluteEndPoint = getEndpoint();
		}
		
		return absoluteEndPoint;
	}

	public void setAbsoluteEndpoint(String enpoint)
	{
		// Stored in the config, not in the annotation map, so toFiberService exports it as a
		// ServiceConfig item.
		getConfig().addParam(ServiceConfigParams.ABSOLUTE_ENDPOINT.attributeName(), enpoint);		
	}	
	
	public void setStatus(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}
	
	private IFlexService getResultingService(IFlexService currentService,
			IFlexService newService)
	{
	
		// After an invalid refresh the result is null. When the refresh is valid but no
		// introspector exists for the new server type, the current service is kept; otherwise the
		// refreshed one is returned.
		if (validService)
		{
			IServiceIntrospector introspector = null;
			introspector = ExtensionManager.getInstance()
			.getIntrospectorForServerType(newService.getServerType());
		
			if (introspector == null)
				return currentService;
			else
				return newService;
		
		}
		return null;
		
	}
	
	@Override
	public String toString() {
		
	   // Returns the service name, which may be null when null was passed to the constructor.
	   return getName();
	}

	public void addModelStyles(Collection<Style> styles) {
		// Replaces any previously stored collection rather than adding to it.
		this.styles = styles;
	}
	
	public Collection<Style> getModelStyles() {
		return styles;
	}

	public void setProject(IProject project) {
		this.project = project;
		
	}

	public IProject getProject() {
		return project;
	}

	public void setModelFileLocation(String modelFileLocation) {
		this.modelFileLocation = modelFileLocation;
	}

	public String getModelFileLocation() {
		return modelFileLocation;
	}	
}
