package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FiberToASTypeMap;
import com.adobe.flexbuilder.DCDService.core.FlexServiceDataType;
import com.adobe.flexbuilder.DCDService.core.ICollectionManageParams;
import com.adobe.flexbuilder.DCDService.core.IComplexEntityType;
import com.adobe.flexbuilder.DCDService.core.IDataType;
import com.adobe.flexbuilder.DCDService.core.IEntityManageParams;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPageParams;
import com.adobe.flexbuilder.DCDService.core.ISimpleType;
import com.adobe.flexbuilder.DCDService.core.OperationTypeEnum;
import com.adobe.flexbuilder.DCDService.core.OperationTypeInfo;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.persistence.DataServicePersistenceManager;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.flexbuilder.DCDService.utils.DataManagementUtility;
import com.adobe.model.core.generators.wrapper.CodeGenerationUtils;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.EntityChild;
import fiber.core.api.entity.Filter;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.impl.LocationImpl;
import fiber.core.impl.entity.EntityImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;

/**
 * @private
 * Implementation of the {@link IComplexEntityType} interface. See the interface
 * for JavaDoc.
 */
public class ComplexEntityType 
			extends EntityImpl
			implements IComplexEntityType
{
	/**
	 * Map of the operations according to type.
	 */
	private final Map<OperationTypeEnum, Set<IFlexServiceOperation>> operationMap = 
		new HashMap<OperationTypeEnum, Set<IFlexServiceOperation>>();
	
	/**
	 * Default package name. This value is used if neither the package map
	 * of the model nor the ActionScriptGeneration annotation provides one.
	 */
	private String defaultPackageName;
	
	/**
	 * The IProject associated with this ComplexEntityType.
	 */
	private IProject project;
	
	/**
	 * The .model file location for this ComplexEntityType.
	 */
	private String modelFileLocation;
	
	/**
	 * Creates a complex data type and sets it name.
	 * @param name the name
	 */
	public ComplexEntityType(final String name)
	{
		super(ServicesFactory.defaultLocation, name, false);
	}
	
	/**
	 * Creates a complex data type, sets it name, and whether it is persistent
	 * or not.
	 * 
	 * @param name the name
	 * @param isPersistent whether it is persistent
	 */
	public ComplexEntityType(final String name, boolean isPersistent)
	{
		super(ServicesFactory.defaultLocation, name, isPersistent);
	}

	/**
	 * Creates a non-persistent complex data type with a name. The given
	 * location is not used; the default location is taken instead.
	 * 
	 * @param location location of the complex type (ignored)
	 * @param name the name
	 */
	public ComplexEntityType(final String location, final String name)
	{
		super(ServicesFactory.defaultLocation, name, false);
	}

	/**
	 * Creates a complex data type with a location, name and is persistent
	 * that lets you identity or locate
	 * 
	 * @param location location of the complex type
	 * @param name the name
	 * @param isPersistent whether it is persistent
	 */
	public ComplexEntityType(final String location, final String name, boolean isPersistent)
	{
		super(new LocationImpl(location), name, isPersistent);
	}
	
	/**
	 * Creates a complex data type with a location, name and is persistent
	 * that lets you identity or locate
	 * 
	 * @param location location of the complex type
	 * @param name the name
	 * @param isPersistent whether it is persistent
	 */
	public ComplexEntityType(final Location location, final String name, boolean isPersistent)
	{
		super(location, name, isPersistent);
	}
	
	//--------------------------------------------------------------------------
	//
	// API: Public methods
	//
	//--------------------------------------------------------------------------
	
	public Map<OperationTypeEnum, Set<IFlexServiceOperation>> getOperationsMap()
	{
		return this.operationMap;
	}
	
	public String getManagingService()
	{
		return getInfo("DataManagement", "managingService");
	}
	
	/**
	 * Unsupported method.
	 */
	public void setOperationsMap(final Map<OperationTypeEnum, Set<IFlexServiceOperation>> operations) {
		throw new RuntimeException("Unimplemented");
	}

	/**
	 * Add the specified operation for the specified operation type
	 * @param operationType type of the operation 
	 * @param operation to be added
	 */
	public void addOperation(
		OperationTypeEnum operationType,
		IFlexServiceOperation operation)
	{
		// Throws NullPointerException for any operation type, since nothing in this class ever
		// adds an entry to the map.
		operationMap.get(operationType).add(operation);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#getInfo(java.lang.String, java.lang.String)
	 */
	public String getInfo(String groupName, String annotationName) {
		return getAnnotationItem(groupName, annotationName);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#getInfo(java.lang.String)
	 */
	public Map<String, String> getInfo(String groupName) {
		return getAnnotationGroup(groupName);
	}
	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#getInfoMap()
	 */
	public Map<String, Map<String, String>> getInfoMap() {		
		return getAnnotationGroups();
	}
	
	public void setInfo(String groupName, String key, String value) {
		setAnnotationItem(groupName, key, value);
	}

	//--------------------------------------------------------------------------
	//
	//  Package Name
	//--------------------------------------------------------------------------
	
	public String getPackageName()
	{
		String packageName = null;
		//Look up the package name from the data model
		Model model = null;
		
		try {
			// A model that cannot be loaded is not an error; lookup goes on to the
			// ActionScriptGeneration annotation and then to the default package name, which may
			// itself be null.
			model = DataServicePersistenceManager.getUnresolvedModel(this.getModelFileLocation());
		} catch (PersistenceException ignore) {
			// fall back to the annotation or the default package name
		}
		
		if(model != null) { 
			Map<String, String> packageMap = CodeGenerationUtils.getASPackageMap(
												this.getProject(), model);
			packageName = packageMap.get(this.getName());
		}
		
		if(packageName == null) {
			packageName = getInfo("ActionScriptGeneration", "Package");
		}
		
		if(packageName == null) {
			packageName = this.defaultPackageName;
		}
		
		return packageName;
	}

	public void setPackageName(String packageName) {
		setInfo("ActionScriptGeneration", "Package", packageName);
	}

	//--------------------------------------------------------------------------
	//
	//  Managed/Managing Entity
	//--------------------------------------------------------------------------
	
	public boolean getIsManaged()
	{
		String serverType = getInfo("ServerProperties", "ServerType");
		
		if(serverType!= null) {
			// Either LCDS server type counts as managed, even when no DataManagement operations
			// are recorded.
			if(serverType.equals("LCDS") || serverType.equals("LCDS-introspected")) {
				return true;
			}
		}
		
		if(getInfo("DataManagement") != null) {
			if(getInfo("DataManagement", "create") != null ||
				getInfo("DataManagement", "get") != null ||
				getInfo("DataManagement", "update") != null ||
				getInfo("DataManagement", "delete") != null)
			{
				return true;
			}
		}
		
		return false;
	}

	public void setIsManaged(IFlexService service, IEntityManageParams params) 
	{
		assert (service != null && params != null);
		
		// no service, no functions defined, don't do pagination
		// remove annotation group from the type
		if(params.createFunction() == null &&
			params.getFunction() == null &&
			params.updateFunction() == null &&
			params.deleteFunction() == null &&
			!DataManagementUtility.isPagingEnabledForAnyOperation(service))
		{
			removeAnnotationGroup("DataManagement");
			return;
		}

		// set managingService
		setInfo("DataManagement", "managingService", service.getName());
		
		// reset create function
		String parameters = null;
		IFlexServiceOperation userOperation = params.createFunction();
		if(userOperation != null)  {
			setInfo("DataManagement", "create", userOperation.getName());
			parameters = userOperation.getValidPropertiesString();
			if (parameters != null)
				setInfo(userOperation.getName(), "propertySpecifier", parameters);
		} else {
			// remove create function
			removeAnnotationItem("DataManagement", "create");
		}
		
		// reset update function
		userOperation = params.updateFunction();
		if(userOperation != null) {
			int numParams = userOperation.getInputTypes().size();
			// The update entry records how many arguments the operation takes: a two-argument
			// operation "save" is stored as "save(item, origItem)", a three-argument one as
			// "save(item, origItem, changes)", and any other count as the bare name.
			String opExpr = userOperation.getName();
			if(numParams == 2)  {
				opExpr += "(item, origItem)";
			} else if (numParams == 3) {
				opExpr += "(item, origItem, changes)";
			}
			setInfo("DataManagement", "update", opExpr);

			parameters = userOperation.getValidPropertiesString();
			if (parameters != null)
				setInfo(userOperation.getName(), "propertySpecifier", parameters);
		} else {
			// remove update function if it was set before, but we need
			// to keep the paging stuff
			removeAnnotationItem("DataManagement", "update");
		}
		
		userOperation = params.getFunction();
		// Unlike the other branches, this reads getFunction() again instead of testing
		// userOperation; both hold the same value here.
		if(params.getFunction() != null) {
            fixOperationSignature(userOperation);

			String value = userOperation.getName();

            DataManagementUtility dmUtility = new DataManagementUtility(this);
            // When the get operation needs a type mapping, the utility writes the signature itself
            // and the plain "get" entry is not set here.
            if(dmUtility.isGetFunctionRequiresTypeMapping(userOperation, false)) {
            	dmUtility.addGetFunctionSignature(userOperation);            	
            } else {
            	setInfo("DataManagement", "get", value);
            }
			parameters = userOperation.getValidPropertiesString();
			if (parameters != null)
				setInfo(userOperation.getName(), "propertySpecifier", parameters);
		} else {
			// remove get function if it was set before, but we need
			// to keep the paging stuff
			removeAnnotationItem("DataManagement", "get");
		}
		
		// reset delete function
		userOperation = params.deleteFunction();
		if(userOperation != null) {
            
            fixOperationSignature(userOperation);

			setInfo("DataManagement", "delete", userOperation.getName());
		} else {
			// remove delete function if it was set before, but we need
			// to keep the paging stuff
			removeAnnotationItem("DataManagement", "delete");
		}
		
		List<IFlexServiceOperation> list = service.getOperations();
		
		String fillFuncs = "";
		String findItemFuncs = "";
		for(IFlexServiceOperation operation : list)
		{
			// we have already processed the managed functions
			if(operation == params.createFunction() || 
				operation == params.getFunction() ||
				operation == params.updateFunction() ||
				operation == params.deleteFunction())
			{
				continue;
			}
			
			OperationTypeInfo returnType = operation.getReturnTypeInfo();

			// Only operations returning this entity (matched by name) are sorted: array returns
			// become fill functions, single returns become find-item functions.
			if(operation.getReturnType() instanceof IComplexEntityType) {
				IComplexEntityType returnEntity = (IComplexEntityType)operation.getReturnType();
				if(returnEntity.getName().equals(this.getName())) {
					if(returnType.getIsArray()) {
						fillFuncs += operation.getName() + ",";
						parameters = operation.getValidPropertiesString();
						if (parameters != null) {
							setInfo(operation.getName(), "propertySpecifier", parameters);
						}
						
					} else {
						findItemFuncs += operation.getName() + ",";						
						parameters = operation.getValidPropertiesString();
						if (parameters != null) {
							setInfo(operation.getName(), "propertySpecifier", parameters);
						}
					}
				}
			}
		}

		if(fillFuncs.length() > 0) {
			// Drops the trailing comma, so "a,b," becomes "a,b"; with no match at all the stale
			// entry is removed instead of being left as an empty string.
			fillFuncs = fillFuncs.substring(0, fillFuncs.length() - ",".length());
			setInfo("DataManagement", "fillFunc", fillFuncs);
		} else {
			removeAnnotationItem("DataManagement", "fillFunc");
		}
		
		if(findItemFuncs.length() > 0) {
			findItemFuncs = findItemFuncs.substring(0, findItemFuncs.length() - ",".length());
			setInfo("DataManagement", "findItem", findItemFuncs);
		} else {
			removeAnnotationItem("DataManagement", "findItem");
		}
	}

	private Collection<IdProperty> collectIdProperties() 
	{
		Collection<IdProperty> ipProperties;
		// Before the structure is built, getIdProperties() cannot be used, so id properties are
		// taken straight from the child list.
		if (!this.structureBuilt()) {
			ipProperties = new ArrayList<IdProperty>();
			for(EntityChild entityChild : this.getChildList()) {
				if(entityChild instanceof IdProperty) {
					ipProperties.add((IdProperty)entityChild);
				}
			}	
		} else {
			ipProperties = this.getIdProperties();
		}
		return ipProperties;
	}

    
    /**
     * Changes the argument type only when the entity has exactly one id property and the operation
     * takes exactly one argument, the id maps to the ActionScript type "int" and the argument is a
     * simple "Number".
     */
    private void fixOperationSignature(IFlexServiceOperation operation) 
    {
    	// If the operation has just one argument and that
    	// operations param is Number and the id type of the
    	// entity is int, we change it to int.

        Map<OperationTypeInfo, IDataType> inputArgs = operation.getInputTypes();
        Collection<IdProperty> ipProperties = collectIdProperties();
        if(ipProperties.size() != 1 || inputArgs.size() != 1) {
            return;
        }

        String idPropertyType = ipProperties.iterator().next().getTypeExpression();
        String idPropertyASType = FiberToASTypeMap.getASType(idPropertyType);
        if(idPropertyASType == null) { 
            return;
        }

        for(Map.Entry<OperationTypeInfo, IDataType> entry : inputArgs.entrySet()) 
        {
            IDataType argumentEntity = entry.getValue();
            if(argumentEntity instanceof ISimpleType) {
                String strType = ((ISimpleType)argumentEntity).getASType();
                if(idPropertyASType.equals("int") && 
                   strType.equals("Number") && 
                   !strType.equals(idPropertyType)) 
                {
                    argumentEntity = ServicesFactory.newSimpleType(idPropertyType);
                    // Replaces the value in the operation's own input map and then hands the same
                    // map back through setInputTypes.
                    inputArgs.put(entry.getKey(), argumentEntity);
                    operation.setInputTypes(inputArgs);
                }
            }
        }
    }
    

	//--------------------------------------------------------------------------
	//
	//	Fill Functions
	//--------------------------------------------------------------------------
	
	public void addFillFunction(IFlexServiceOperation operation)
	{		
		assert(this.getManagingService().equals(operation.getService().getName()));

		if(isOperationPartOfDataManagement(operation)) {
			return;
		}
		
		this.addItemToInfo("DataManagement", "fillFunc", operation.getName());
	}
	
	/**
	 * Get the function name from the annotation string value
	 * @param annotationString annotation string value
	 * @return function name part of the string
	 */
	private String getFunctionName(String annotationString)
	{
		if(annotationString == null) {
			return null;
		}
		
		int index = annotationString.indexOf("(");
		if(index != -1) {
			annotationString = annotationString.substring(0, index).trim();
		}
		
		return annotationString;
	}
	
	private boolean isOperationPartOfDataManagement(IFlexServiceOperation operation)
	{
		Map<String, String> mapInfo = this.getDataManagementInfo();
		String opName = operation.getName();
		for(Map.Entry<String, String> entry : mapInfo.entrySet())
		{
			String key = entry.getKey();
			if(key.equals("create") || key.equals("get") ||
				key.equals("update") || key.equals("delete"))
			{
				// Stored values may carry an argument list, such as "save(item, origItem)", so
				// only the part before "(" is compared with the operation name.
				if(getFunctionName(entry.getValue()).equals(opName)) {
					return true;
				}				
			}
		}

		return false;
	}

	public void removeFillFunction(IFlexServiceOperation operation)
	{
		this.removeItemFromInfo("DataManagement", "fillFunc", operation.getName());
	}
	
	//--------------------------------------------------------------------------
	//
	//	Find Item Function
	//--------------------------------------------------------------------------
	
	public void addFindItemFunction(IFlexServiceOperation operation)
	{
		assert(this.getManagingService().equals(operation.getService().getName()));
		if(isOperationPartOfDataManagement(operation)) {
			return;
		}
		
		this.addItemToInfo("DataManagement", "findItem", operation.getName());
		String parameters = operation.getValidPropertiesString();
		if (parameters != null)
			setInfo(operation.getName(), "propertySpecifier", parameters);
	}
	
	public void removeFindItemFunction(IFlexServiceOperation operation)
	{
		this.removeItemFromInfo("DataManagement", "findItem", operation.getName());

		if(this.getAnnotationGroup(operation.getName()) != null) {
			this.removeAnnotationGroup(operation.getName());
		}
	}
	
	public Map<String, String> getDataManagementInfo()
	{
		return this.getInfo("DataManagement");
	}

	//--------------------------------------------------------------------------
	//
	//	Override Methods
	//--------------------------------------------------------------------------

	//--------------------------------------------------------------------------
	//
	//  Name
	//--------------------------------------------------------------------------
	
	/* (non-Javadoc)
	 * @see fiber.core.impl.EntityImpl#setName(java.lang.String)
	 */
	@Override	
	public void setName(String name) {
		super.setName(name);
		// getOriginalName() falls back to the current name when no original is recorded, so after
		// super.setName this matches, and the new name is then saved as the original.
		if(getOriginalName().equals(name)) {
			this.setOriginalName(name);
		}
	}
	
	/* (non-Javadoc)
     * @see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#getOriginalName()
     */
    public String getOriginalName() {
        if(getInfo("EntityProperties", "EntityOriginalName") == null) {
            return this.getName();
        }
        return getInfo("EntityProperties", "EntityOriginalName");
    }

    /* (non-Javadoc)
     * @see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#setOriginalName(java.lang.String)
     */
    public void setOriginalName(String name) {
        setInfo("EntityProperties", "EntityOriginalName", name);
    }

	//--------------------------------------------------------------------------
	//
	//	Server Properties
	//--------------------------------------------------------------------------
	public String getRemoteClassName()
	{
		return getInfo("ServerProperties", "RemoteClass");
	}
	
	public void setRemoteClassName(String remoteClass)
	{
		if(StringUtils.isEmpty(remoteClass)) {
			return;
		}
		
		if(remoteClass.equals("opaque")) {
			throw new RuntimeException("Cannot set RemoteClass annotation as OPAQUE. " +
					"Please check you code.");
		}
		
		this.setInfo("ServerProperties", "RemoteClass", remoteClass);
	}

	//--------------------------------------------------------------------------
	//
	//  Equals
	//--------------------------------------------------------------------------	
	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.DCDService.core.IEntity#equals(java.lang.Object)
	 */
	public boolean equalsStructurally(Object obj) 
	{
		return super.unresolvedEquals((EntityImpl)obj);
	}

	/* (non-Javadoc)
	 * @see com.adobe.flexbuilder.DCDService.core.IEntity#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) 
	{
		// Two types are equal only if their names match, the base entity comparison passes, and
		// the other side's RemoteClass is empty or the same as this one's.
		if ((obj instanceof IComplexEntityType) == false)
			return false;

		IComplexEntityType complexType = (IComplexEntityType)obj;
		
		// Check if the names are not equal
		if(!this.getName().equals(complexType.getName())) {
			return false;
		}

		if(super.equalsHelper((EntityImpl)obj, false) == false) {
			return false;
		}
		
		// If the back end didn't return the RemoteClass then default it to the
		// one we set.
		if(!(StringUtils.isEmpty(complexType.getRemoteClassName())) &&
			!complexType.getRemoteClassName().equals(this.getRemoteClassName())) 
		{
			return false;
		}
		
		return true;
	}
	
	//--------------------------------------------------------------------------
	//
	//  Util : Add/Remove to Annotation items
	//--------------------------------------------------------------------------	
	
	public void addItemToInfo(String groupName, String key, String value) {
		// Get the value from the annotation
		String valueString = getInfo(groupName, key);
		
		// SpecialCase: If the value is null or empty string, we just
		// set the passed in value and return;		
		if(valueString == null || StringUtils.isEmpty(valueString)) {
			setInfo(groupName, key, value);
			return;
		}
		
		// OK, now we are dealing with some value. Lets make sure
		// the value is not already there.
		String[] serviceNames = valueString.split(",");
		
		// if we find the value already there, we need not add it again.
		if(ArrayUtils.contains(serviceNames, value)) {
			return;
		}
		
		// If we didn't find the value already added, add it.
		setInfo(groupName, key, valueString + "," + value);
	}
	
	/**
	 * Remove the specified value from comma separated list of values
	 * in the annotations.
	 * @param groupName name of the group
	 * @param key key based on which the value will be set
	 * @param value the value that needs to be removed
	 * @return true if value found and removed, false otherwise
	 */
	private boolean removeItemFromInfo(String groupName, String key, String value)
	{
		String valueString = getInfo(groupName, key);

		if(valueString == null) {
			return false;
		}
		
		// Create the string array for the serviceNames
		String[] serviceNames = valueString.split(",");
		
		// Get the index of the value
		int index = ArrayUtils.indexOf(serviceNames, value);
		
		// if we not find the value, we need not remove it from
		// the array.
		if(index == -1) {
			return false;
		}
		
		// remove the value from the array
		String[] newItems = (String[])ArrayUtils.remove(serviceNames, index);
		
		// create comma separated list from the remaining items
		valueString = arrayToString(newItems, ",");
		
		// if valueString is empty, lets remove the item itself
		if(valueString.length() == 0) {
			this.removeAnnotationItem(groupName, key);
		} else {
			setInfo(groupName, key, valueString);
		}
		
		return true;
	}
	
    /* 
     * @see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#setOperationManaged(
     * com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation, 
     * com.adobe.flexbuilder.DCDService.core.ICollectionManageParams)
     */
    public void 
    setOperationManaged(IFlexServiceOperation operation, ICollectionManageParams params) 
    {
        addItemToInfo("DataManagement", "fillFunc", operation.getName());
        String parameters = operation.getInfo("ValidProperties", "propertySpecifier");
        if (parameters != null) {
            this.setInfo(operation.getName(), "propertySpecifier", parameters);
        }

        IFlexServiceOperation op = params.getAddFunction();
        if(op != null) {
            setInfo(operation.getName(), "addItemToCollectionOperation", op.getName());
        }

        op = params.getRemoveFunction();
        if(op != null) {
            setInfo(operation.getName(), "removeItemFromCollectionOperation", op.getName());
        }
    }
    
	public void disablePaging(IFlexServiceOperation op) 
	{
		String opName = op.getName();
		setInfo(opName, "pagingEnabled", "false");
	}
	
	/**
	 * Remove paging annotations from this operation.
	 * @param operation the operation
	 */
	public void removePaging(IFlexServiceOperation operation)
	{
		String opName = operation.getName();
		this.removeAnnotationItem(opName, "pagingEnabled");
		this.removeAnnotationItem(opName, "pageSize");
		this.removeAnnotationItem(opName, "countOperation");
	}
	
	public void enablePaging(IFlexServiceOperation operation, IPageParams params) 
	{
		String opName = operation.getName();
        
		// DataManagement information
		this.setInfo(opName, "pagingEnabled", "true");
		this.setInfo(opName, "positionalPagingParameters", "true");
		
        // Page Size
		if(params.getPageSize() != null) {
			this.setInfo(opName, "pageSize", params.getPageSize().toString());
		} else {
			this.removeAnnotationItem(opName, "pageSize");
		}
        
		// Count Function
		IFlexServiceOperation countOperation = params.getCountOperation();
		if(countOperation != null) {
			this.setInfo(opName, "countOperation", countOperation.getName());
		} else {
			this.removeAnnotationItem(opName, "countOperation");		
		}
		
		String parameters = operation.getInfo("ValidProperties", "propertySpecifier");
		if (parameters != null) 
			this.setInfo(opName, "propertySpecifier", parameters);
		
        // the operation's service must be the managing service, if one is set
		String managingService = this.getInfo("DataManagement", "managingService");
		// The assertion fires only with assertions enabled; without them, the next line silently
		// replaces the managing service with this operation's service.
		if(managingService != null && 
			!operation.getService().getName().equals(managingService))
		{
			assert(false);
		}
		
		this.setInfo("DataManagement", "managingService", operation.getService().getName());
		// The paged operation is also listed as a fill function; addItemToInfo does not add it a
		// second time.
		this.addItemToInfo("DataManagement", "fillFunc", opName);
	}	
	
	/**
     * @see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#getServices()
	 */
	public String[] getServices() 
	{
		// The group name "service Group" contains a space and must match exactly everywhere it is
		// read or written.
		String servicesString = getInfo("service Group", "service");
		String[] serviceNames = null;

		if(servicesString != null) {
			serviceNames = servicesString.split(",");
		}

		// Returns null, not an empty array, when no service is recorded.
		return serviceNames;
	}
	
	/**@see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#addReferringService(IFlexService)
	 * @param service The service which is operating on the data type.
	 */
	public void addReferringService(IFlexService service) 
	{
		assert(!StringUtils.isEmpty(service.getName())): "The service needs to have a valid name";
		this.addItemToInfo("service Group", "service", service.getName());
		String serverType = service.getServerType();

		// Any server type other than exactly "LCDS" (including "LCDS-introspected") marks the
		// remote class to be included.
		if (!serverType.equals("LCDS")) {
            setInfo("ServerProperties", "IncludeRemoteClass", "nonempty");
        }
	}

	/**@see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#removeReferingService(IFlexService)
	 * @param service The service which is operating on the data type.
	 */
	public boolean removeReferingService(IFlexService service) 
	{
		// If the managing service is being removed, we need to
		// remove all the managed functions.
		String managingService = this.getInfo("DataManagement", "managingService");
		// Removing the managing service also removes the whole DataManagement group and the
		// per-operation groups named after each of that service's operations.
		if(managingService != null && managingService.equals(service.getName())) {
			this.removeAnnotationGroup("DataManagement");

			List<IFlexServiceOperation> list = service.getOperations();
			for(IFlexServiceOperation operation : list) {
				if(this.getAnnotationGroup(operation.getName()) != null) {
					this.removeAnnotationGroup(operation.getName());
				}				
			}
		}

		return this.removeItemFromInfo("service Group", "service", service.getName());
	}
	
	/**
	 * Converts the array into the string by separating each of the
	 * items with a separator.
	 * @param items array of string items that will be converted into a string
	 * @param separator the separator 
	 */
	private String arrayToString(String[] items, String separator)
	{
		StringBuffer result = new StringBuffer();
		if(items.length > 0){
			result.append(items[0]);
			for(int i = 1; i < items.length; i++) {
				result.append(separator);
				result.append(items[i]);
			}
		}

		return result.toString();
	}
	
	//--------------------------------------------------------------------------
	//
	//  Implementation of Abstract Methods
	//--------------------------------------------------------------------------
	
	public String getDisplayableName()
	{
		return this.getLeafType().getExpression();
	}
	
	public FlexServiceDataType getType()
	{
		return FlexServiceDataType.COMPLEX;
	}
	
	//--------------------------------------------------------------------------
	//
	//	Properties
	//--------------------------------------------------------------------------

	public void addDataProperty(String name, IDataType entity, boolean isArray)
	{
		this.addDataProperty(name, entity.getName(), isArray);
	}
	
	public void addDataProperty(String name, String entityName, boolean isArray)
	{
		if(isArray == false) 
		{
			String defaultExpression = null;
            
            String asType = FiberToASTypeMap.getASType(entityName);
            // Scalar numeric properties get the default expression "0"; array properties and all
            // other types get none.
            if(asType != null && asType.equals("Number")) {
                defaultExpression = "0";
            } 
            
			this.addChild(ServicesFactory.definitionFactory.newDataProperty(
										ServicesFactory.defaultLocation,
										name, 
										entityName,
										null,
										null,
										false,
										true,
                                        false,
                                        0,
                                        null,
										defaultExpression
										));
		} else {
			this.addChild(ServicesFactory.definitionFactory.newDataProperty(
					location,
					name, 
					entityName + "[]", 
					null, 
					null,
					false,
                    true,
                    false,
                    0,
                    null,
					null));
		}
	}
	
	/**
	 * Converts every id property of this entity into a data property placed
	 * at the same position in the child list, and marks the entity as not
	 * persistent.
	 */
	public void convertAllIdPropertytoDataProperty()
	{
		setPersistence(false);
		
		DefinitionFactory definitionFactory = ServicesFactory.definitionFactory;
		
		// Lets get the map of IdProperty with the position in the child list
		// that we will use to re-insert the DataProperty at the same 
		// position in the Child List.
		Map<Integer, IdProperty> idPositionAndProperty = 
			new HashMap<Integer, IdProperty>();
		
		// Positions are recorded before anything changes, so each new child can go back to its old
		// index.
		int childPosition = 0;
		for(EntityChild entityChild : this.getChildList()) {
			if(entityChild instanceof IdProperty) {
				idPositionAndProperty.put(childPosition, (IdProperty)entityChild);
			}
			childPosition++;
		}

		// Remove the IdProperty Child, create a new DataProperty
		// and add it at the same position as the IdProperty.
		for(Map.Entry<Integer, IdProperty> entry : idPositionAndProperty.entrySet()) {
			IdProperty idProperty = entry.getValue();
			// Please note we need to remove first and then add.
			this.removeChildByName(idProperty.getName());
			this.addChildAtPosition(entry.getKey(), 
				definitionFactory.newDataProperty(
					idProperty.getLocation(), 
					idProperty.getName(),
					idProperty.getTypeExpression()));
		}
	}

	
	public void setEntityIdProperties(List<String> simpleProperties)
	{
		if (!isPersistentEntity())
			setPersistence(true);
		
		DefinitionFactory definitionFactory = ServicesFactory.definitionFactory;
		
		// Lets get the map of Properties with their position in the child list
		// that we will use to re-insert the Property at the same 
		// position in the Child List.
		Map<Integer, Property> positionAndProperty = 
			new HashMap<Integer, Property>();
		
		int childPosition = 0;
		for(EntityChild entityChild : this.getChildList()) {
			if(entityChild instanceof Property) {
				Property prop = (Property)entityChild;
				// Properties whose names are in the list become id properties.
				if(simpleProperties.contains(prop.getName())) {
					positionAndProperty.put(childPosition, prop);
				}
			}
			childPosition++;
		}

		// Remove the Property Child, create a new IdProperty
		// and add it at the same position.
		for(Map.Entry<Integer, Property> entry : positionAndProperty.entrySet()) {
			Property existingProperty = entry.getValue();
			String name = existingProperty.getName();
			IdProperty property = definitionFactory.newIdProperty(
					existingProperty.getLocation(), name, existingProperty.getTypeExpression());
			
			// Please note we need to remove first and then add.
			removeChildByName(name);
			addChildAtPosition(entry.getKey(), property);			
		}
	}
	
    public void setDefaultPackageName(String packageName) {
        this.defaultPackageName = packageName;
    }
    
	//--------------------------------------------------------------------------
	//
	//	Filters and Paging
	//--------------------------------------------------------------------------
	
	/**
	 * 	Get all the filter children of this entity.
	 */
	public List<Filter> getFiltersFromChildList()
	{
		List<Filter> list = new ArrayList<Filter>();
		List<EntityChild> childList = this.getChildList();
		if(childList == null) {
			return list;
		}
		
		Filter filter = null;
		for(EntityChild child : childList) {
            // Children that are not Filters fail the cast and are skipped; the order of the child
            // list is kept.
            try {
                filter = (Filter) child;
                list.add(filter);
                filter = null;
            } catch(ClassCastException ignore) {
            } finally {
                filter = null;
            }
		}
	
		return list;
	}
	
	/**
	 * 	Remove data management from this data type.
	 */
	public void removeDataManagement()
	{
		this.removeAnnotationGroup("DataManagement");
	}

	/**
	 * Get paging related information like page size and count function.
	 * @param op operation that has managed data access.
	 * @return instance of the IPageParams.
	 */
	public IPageParams getPageParams(IFlexServiceOperation op)
	{
		// Values that are not stored stay at PageParams defaults.
		IPageParams pageParams = new PageParams();
		String name = op.getName();
		String countOperation = this.getInfo(name, "countOperation");
		if(countOperation != null) {
			IFlexServiceOperation countFunc = 
				op.getService().getOperationByName(countOperation);
			pageParams.setCountOperation(countFunc);
		}
		
		String pageSize = this.getInfo(name, "pageSize");
		if(pageSize != null) {
			// A stored pageSize that is not a whole number makes parseInt throw
			// NumberFormatException.
			pageParams.setPageSize(Integer.parseInt(pageSize));
		}
		
		return pageParams;
	}
	
	public boolean getIsPagingEnabled(IFlexServiceOperation operation) {
		String value = this.getInfo(operation.getName(), "pagingEnabled"); 
		// Paging counts as enabled only when the flag is exactly "true" and either no managing
		// service is set or the operation belongs to it.
		if(value != null && value.equals("true")) {
			String serviceName = this.getInfo("DataManagement", "managingService");
			if(serviceName == null) {
				return true;
			} else if (operation.getService().getName().equals(serviceName)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * @see com.adobe.flexbuilder.DCDService.core.IComplexEntityType#getDataAndDerivedProperties
	 */
	public Collection<Property> getDataAndDerivedProperties()
	{
		Collection<Property> list = new LinkedList<Property>();
		
		if (!this.structureBuilt()) {
			for(EntityChild entityChild : this.getChildList()) {
				if(entityChild instanceof Property) {
					list.add((Property)entityChild);
				}
			}
				
			return list;
		}
		
		// After the structure is built, data properties come first, followed by derived
		// properties, whatever their order in the child list.
		list.addAll(getDataProperties());
		list.addAll(getDerivedProperties());
		return list;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getDisplayableName();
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
