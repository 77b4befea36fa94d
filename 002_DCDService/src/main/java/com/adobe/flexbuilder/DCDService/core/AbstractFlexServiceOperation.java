package com.adobe.flexbuilder.DCDService.core;

import com.adobe.flexbuilder.DCDService.core.internal.BlobType;
import com.adobe.flexbuilder.DCDService.extensions.DCRADServiceUtility;

import fiber.core.api.entity.DataProperty;
import fiber.core.api.entity.IdProperty;
import fiber.core.api.entity.Property;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.api.view.SourceProperty;
import fiber.core.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

public abstract class AbstractFlexServiceOperation implements IFlexServiceOperation {

	/**
	 * Construct an operation
	 * @param name The name of the operation
	 * @param service The service this operation belongs to
	 */
	public AbstractFlexServiceOperation (String name, IFlexService service) 
	{
		this.name = name;
		this.service = service;
	}
	
	/**
	 * Add an input type to this IFlexServiceOperation
	 * @param inputEntityInfo the information describing the input
	 * @param inputEntity the type of the input
	 */
	public void addInputType(OperationTypeInfo inputEntityInfo, IDataType inputEntity)
	{
		// The map is created lazily and is a LinkedHashMap so parameters keep their declaration
		// order, which isArgumentListSame and the original-signature lists rely on.
		if (inputEntities == null) 
			inputEntities = new LinkedHashMap<OperationTypeInfo, IDataType>();
		
		inputEntities.put(inputEntityInfo, inputEntity);
		// Adding an input changes the signature, so the cached input expression is dropped and
		// getExpression rebuilds it.
		inputExpression = null;
	}
	
	/*
	 * @return the name of the operation
	 */
	public String getName() 
	{
		return name;
	}
	
	/**
	 * Gets the collection of input types for this operation
	 */
	public Map<OperationTypeInfo, IDataType>  getInputTypes() 
	{
		return inputEntities;
	}
	
	/**
	 * Set the inputEntities of this operation to the specified parameter
	 */
	public void setInputTypes(Map<OperationTypeInfo, IDataType>  inputEntities) 
	{
		if (inputEntities != null)
		{
			assert inputEntities.size() != 0;
			for (Map.Entry<OperationTypeInfo, IDataType> input : inputEntities.entrySet()) {
				assert (!(input.getValue() instanceof IComplexType) 
					|| service.getTypeByName(input.getValue().getName()) == input.getValue());
			}
			// The original signature is recorded only once, from the inputs held before this call,
			// or from the new ones if there were none. Later calls never overwrite it.
			if (this.getOriginalInputParamTypes() == null)
			{
				// if the original input param types were not set yet,
				// remember the signature as it was before this change
				Map<OperationTypeInfo, IDataType> orig = (this.inputEntities != null)?this.inputEntities:inputEntities;
				this.setOriginalInputParamTypes(orig);
				assert (this.getOriginalInputParamNames() == null);
				this.setOriginalInputParamNames(orig);
			}
		}
		// A null map is accepted and clears the inputs without touching the recorded original
		// signature.
		this.inputEntities = inputEntities;
		inputExpression = null;
	}
	
	
	/*
	 * @return whether this operation was user-modified or not. 
	 */
	public Boolean getIsModified() 
	{
		throw new RuntimeException("Not yet implemented. B-Feature.");
	}
	
	/*
	Set the return type of this IFlexServiceOperation
	You should avoid calling this method externally as it may
	result in the corruption of your Dashboard Model
	*/
	
	public void setReturnType(OperationTypeInfo entityInfo, IDataType entity) 
	{		
		
		assert !(entity instanceof IComplexEntityType) || service.getTypeByName(entity.getName()) == entity;
		
		// Before the return type is replaced, this operation is unregistered as a fill or
		// find-item function of the old managed type. The same server-type and managing-service
		// checks as in setReturnTypeInfo apply, so removal mirrors registration.
		if (this.returnEntity instanceof IComplexEntityType)
		{
			if (((IComplexEntityType)this.returnEntity).getIsManaged())
			{
				IComplexEntityType complexEntityType = (IComplexEntityType)this.returnEntity;
				String serverType = complexEntityType.getAnnotationItem("ServerProperties", "ServerType");
				if(((serverType == null) || (!serverType.equals("LCDS") && !serverType.equals("LCDS-introspected")))
						&& ((IComplexEntityType)this.returnEntity).getManagingService() != null
						&& ((IComplexEntityType)this.returnEntity).getManagingService().equals(service.getName()))
				{
					if (this.returnEntityInfo.getIsArray())
					{
						((IComplexEntityType)this.returnEntity).removeFillFunction(this);
					}
					else
					{
						((IComplexEntityType)this.returnEntity).removeFindItemFunction(this);
					}
				}
			}
		}
		
		// The first non-null return type set fixes the original return type. It takes the name of
		// the type being replaced, if there was one.
		if (this.getOriginalReturnType() == null && entity != null) {
			if (this.returnEntity != null)
			{
				this.setOriginalReturnType(this.returnEntity.getName());
			}
			else
			{
				this.setOriginalReturnType(entity.getName());
			}
		}
		
		// The field must be assigned before setReturnTypeInfo, because that method registers
		// against the current returnEntity.
		this.returnEntity = entity;
		setReturnTypeInfo(entityInfo);
	}
	
	/**
	 * Sets the return type information associated with the return
	 * type of this operation.
	 * You should avoid calling this method externally as it may
	 * result in the corruption of your Dashboard Model
	 * @param entityInfo
	 */
	public void setReturnTypeInfo(OperationTypeInfo entityInfo)
	{
		this.returnEntityInfo = entityInfo; 
		// A managed complex return type of this service records this operation as a fill function
		// for array results or a find-item function for single results. LCDS server types are
		// skipped.
		if (this.returnEntity instanceof IComplexEntityType)
		{
			if (((IComplexEntityType)this.returnEntity).getIsManaged())
			{
				IComplexEntityType complexEntityType = (IComplexEntityType)this.returnEntity;
				String serverType = complexEntityType.getAnnotationItem("ServerProperties", "ServerType");
				if(serverType != null && (serverType.equals("LCDS") || serverType.equals("LCDS-introspected")))
					return;
				String managingService = ((IComplexEntityType)this.returnEntity).getManagingService();
				if(managingService != null && managingService.equals(service.getName()))
				{
					if (entityInfo.getIsArray())
					{
						((IComplexEntityType)this.returnEntity).addFillFunction(this);
					}
					else
					{
						((IComplexEntityType)this.returnEntity).addFindItemFunction(this);
					}
				}
			}
		}
	}
	
	/**
	 * Set the valid properties returned by this operation
	 * @param entity that contains a set of attributes
	 */
	public void setValidReturnTypeProperties(IComplexType entity) 
	{
		this.setValidProperties(entity.getTypeChildren());
	}
	
	/*
	 * @return Get the return type of this operation
	 */
	public IDataType getReturnType() 
	{	
		return returnEntity;
	}

	
	
	/**
	 * @return the information describing the return type of this operation
	 */
	public OperationTypeInfo getReturnTypeInfo() 
	{
		return returnEntityInfo;
	}
	
	/**
	 * set the name of this operation 
	 * @param name 
	 */
	public void setName(String name) 
	{
		this.name = name;
	}
	
	/**
	 * @return the service this operation belongs to
	 */
	public IFlexService getService() 
	{
		return service;
	}
	
	public void setService(IFlexService flexService) 
	{
		this.service = flexService;
	}
	
	// the attribute & value pairs conforming to this IFlexServiceOperation
	private Map<OperationTypeInfo, IDataType> inputEntities = null; 
	// the return entity of the operation
	private IDataType returnEntity = null;
	// Information that describes the type of the return entity
	private OperationTypeInfo returnEntityInfo;
	// the service we belong to
	private IFlexService service;
	// the name of this operation
	private String name;
    // name of the remote function
	private String remoteName;
	
    /**
     * Get the String value of a info entry
     * @param groupName the name of the group
     * @param key the key for the info entry
     * @return the value of the info entry; null if it does not exist
     */
	@SuppressWarnings("unchecked")
	public String getInfo(String groupName, String key) {
		if(infoMap == null)
			return null;
		if(infoMap.get(groupName) == null)
			return null;
		return infoMap.get(groupName).get(key);
	}

   /**
    * Get the map of all info entries of a group
    * @param groupName the name of the group
    * @return the map of string keys and string values
    */
	@SuppressWarnings("unchecked")
	public Map<String, String> getInfo(String groupName) {
		if(infoMap == null)
			return null;
		return infoMap.get(groupName);
	}
	/**
    * Gets the map of all of the info entries registered
    * @return the map of all info entries registered
	 */
	public Map<String, Map<String, String>> getInfoMap() {
		return infoMap;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public void removeInfo(String groupName, String key)
	{
		if(infoMap == null)
			return;
		if(infoMap.get(groupName) == null)
			return;
		infoMap.get(groupName).remove(key);
		
		// A group left empty is removed from the map.
		if(infoMap.get(groupName).keySet().size() == 0)
			infoMap.remove(groupName);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public void setInfo(
			String groupName, 
			String key, 
			String value)
	{
		// Groups are created on demand. A group emptied by removeInfo is removed, so a group
		// present in the map is never empty.
		if(infoMap == null)
		{
			infoMap = new HashMap<String, Map<String, String>>();
			infoMap.put(groupName, new HashMap<String, String>());
			getInfo(groupName).put(key, value);
		}
		else
		{
			if(infoMap.get(groupName) == null)
				infoMap.put(groupName, new HashMap<String, String>());
			getInfo(groupName).put(key, value);
		}	
	}
	
	/**
	 * Set the map of all info
	 */
	public void setInfoMap(Map<String, Map<String, String>> infoMap) {
		this.infoMap = infoMap;
	}

	// the info entries of this operation, by group name and key
	private Map<String, Map<String, String>> infoMap = null;
	
	/**
	 * @return true if this Operation has been analyzed, and false otherwise
	 */
	
	public boolean getIsAnalyzed()
	{
		String s = this.getInfo("analyze group", "analyzed");
		if (s != null)
			return Boolean.parseBoolean(this.getInfo("analyze group", "analyzed"));
		else
			return false;
	}
	/**
	 * Set the Analyzed state of this operation.
	 * @param value
	 */
	public void setIsAnalyzed(Boolean value)
	{
		this.setInfo("analyze group", "analyzed", value.toString());
	}
	
	/**
	 * Set the name of the Return Type
	 * @param value the name of the return type
	 */
	public void setReturnTypeName(String value)
	{
		this.setInfo("ActionScriptGeneration", "SerializationFilter", value);
	}
	
	
	

	/**
	 * get the name of the Return type object type,
	 * or null if it has not been set
	 */
	public String getReturnTypeName()
	{
		return getInfo("ActionScriptGeneration", "SerializationFilter"); 
	}	
	
	
	/**
	 * {@inheritDoc}
	 */
	public boolean getIsPagingEnabled() {
		if ((this.returnEntity != null)
			&& (this.returnEntity.getType() == FlexServiceDataType.COMPLEX))
		{
			return ((IComplexType)this.returnEntity).getIsPagingEnabled(this);
		}
		
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public void setIsPaged(IPageParams pageParams) 
	{
		assert this.returnEntity instanceof IComplexType;
		((IComplexType)this.returnEntity).enablePaging(this, pageParams);
		
		
		/*
		* for ColdFusion, the last two arguments of this operation
		* become integer arguments
		*/
		if (this.getService().getServerType().equals("ColdFusion"))
		{
			
			
			// The countdown reaches 1 and 0 on the last two keys in iteration order, so only the
			// final two parameters become integer. With three inputs, size goes 2, 1, 0 and the
			// second and third are changed.
			if (this.getOriginalInputParamTypes() == null)
			{
				// remember the signature as it was before the paging parameters changed it
				this.setOriginalInputParamTypes(this.inputEntities);
				this.setOriginalInputParamNames(this.inputEntities);
			}
			int size = this.inputEntities.size();
			for (OperationTypeInfo info : this.inputEntities.keySet())
			{
				size--;
				if (size < 2)
				{
					if (size == 1)
						this.inputEntities.put(info, ServicesFactory.newPrimitiveType("integer"));
					if (size == 0)
						this.inputEntities.put(info, ServicesFactory.newPrimitiveType("integer"));
				}
			}
			// Reassigning through setInputTypes clears the cached input expression and records the
			// original signature if that has not been done yet.
			this.setInputTypes(this.inputEntities);
		}
	}
	
	
	/**
	 * Disables paging on this operation
	 * paging can be re-enabled with the IPageParams Object returned with setIsPaged
	 * if the IPageParams were previously removed with removePaging, then 
	 * setIsPaged will need to be called again and these params saved
	 */
	public void disablePaging() {
		assert this.returnEntity instanceof IComplexType;
		((IComplexType)this.returnEntity).disablePaging(this);
	}
	/**
	 * removes paging on this operation, and deletes all paging parameters associated
	 * with this operation. If you wish to simply temporarily disable paging, then use disablePaging
	 */
	public void removePaging() {
		assert this.returnEntity instanceof IComplexType;
		((IComplexType)this.returnEntity).removePaging(this);
	}
	/**
	 * Gets the parameters used on this operation to enable paging
	 * @return the IPageParams installed on this operation
	 */
	public IPageParams getPageParams() {
		if (this.returnEntity instanceof IComplexType)
		{
			IComplexType entity = (IComplexType)this.returnEntity;
			return entity.getPageParams(this);
		}
		
		return null;
	}
	
	/**
	 * Stores the names of the given properties as a comma separated
	 * list of the properties that should be received by this operation
	 * @param propertyNames
	 */
	private void setValidProperties(List<StructuredTypeChild> propertyNames)
	{
		String finalStr = "";
		if (propertyNames != null && propertyNames.size() != 0)
		{
			for (StructuredTypeChild dp : propertyNames)
			{
				String str = "";
				if (dp instanceof IdProperty)
				{
					str = ((IdProperty)dp).getName();

				} else if ((dp instanceof DataProperty) || (dp instanceof SourceProperty)){
					str = ((Property)dp).getName();
				} 
				else 
				if (dp instanceof IDataType)
				{
					str = ((IDataType)dp).getName();
				}
				// Each name is prefixed with a comma and the leading one is stripped afterwards.
				// Children of other kinds add an empty entry, for example "id,,name".
				finalStr = finalStr + "," + str;
			}
			finalStr = finalStr.substring(1,finalStr.length());
			String validProperties = finalStr;
			
			{
				// The list is stored on both this operation and the return type, under this
				// operation's name. A non-complex return type would fail the cast here.
				this.setInfo("ValidProperties", "propertySpecifier", validProperties);
				((IComplexType)this.returnEntity).setInfo(this.getName(), "propertySpecifier", validProperties);
				
				
			}
		}
	}
	
	public List<String> getValidProperties()
	{
		String validPropString = this.getInfo("ValidProperties", "propertySpecifier");
		if (validPropString == null)
		{
			// With no stored specifier, the list falls back to the return type's non-derived
			// properties. Until the structure is built, it uses the data and source children
			// instead.
			if (this.returnEntity instanceof IComplexType)
			{
				List<String> validProperties = new ArrayList<String>();
				
				if (((IComplexType)this.returnEntity).structureBuilt()) {
					for (Property child : ((IComplexType)this.returnEntity).getNonDerivedProperties()) {
						validProperties.add(child.getName());
					}
				}
				else {
					// Haven't built data props for the entity yet, so use type children directly to populate the list
					for (StructuredTypeChild child : ((IComplexType)this.returnEntity).getTypeChildren()) {
						if (child instanceof DataProperty || child instanceof SourceProperty) {
							validProperties.add(((Property)child).getName());
						}
					}
				} 
			
				return validProperties;
			}
			else
			{
				return null;
			}
		}
		else
		{
			
			List<String> validProperties = new ArrayList<String>();
			// StringTokenizer skips empty tokens, so the entry left by an unnamed child is dropped
			// here.
			StringTokenizer st = new StringTokenizer(validPropString, ",");
			while (st.hasMoreElements())
			{
				validProperties.add(st.nextToken());
			}
			return validProperties;
		}
	}
	
	public String getValidPropertiesString()
	{
		String validPropString = this.getInfo("ValidProperties", "propertySpecifier");
		if (validPropString == null)
		{
			List<String> validProperties = this.getValidProperties();
			if (validProperties != null)
			{
				validPropString = "";
				for (String prop : validProperties)
				{
					validPropString += "," + prop;
				}
				
				if (validPropString.length() > 0)
					validPropString = validPropString.substring(1,validPropString.length());
				return validPropString;
			}
			
		}
		return validPropString;
	}
	
	public boolean getIsValidProperty(String propertyName)
	{
		String validProperties = this.getInfo("ValidProperties", "propertySpecifier");
		// With no specifier stored, every property counts as valid.
		if (validProperties == null)
			return true;
		StringTokenizer st = new StringTokenizer(validProperties, ",");
		while(st.hasMoreElements())
		{
			String token = st.nextToken();
			if (token.compareTo(propertyName) == 0)
				return true;
		}
		return false;
	}

	public void removeInputType(OperationTypeInfo inputEntityInfo) 
	{
		this.inputEntities.remove(inputEntityInfo);
		// An empty map is replaced by null, so callers test for null rather than for empty.
		// Calling this when there are no inputs throws, since the map is null.
		if (this.inputEntities.size() == 0)
			this.inputEntities = null;
		inputExpression = null;
	}
	
	/*
	* Gets this operations original parameter types
	* Which are only non null if the original signature was not default
	* @return the original parameter types
	*/
	public List<String> getOriginalInputParamTypes()
	{
		String paramExpression = this.getInfo("original signature", "inputParams");
		
		if (paramExpression != null){
			// Types and names are stored as comma-joined strings, so a type name containing a
			// comma would split into two entries. Entries are trimmed when read back.
			String[] paramsArray = paramExpression.split(",");
			
			if(paramsArray != null){
				List<String> paramsList = new ArrayList<String>();
				for(int i=0; i<paramsArray.length; i++){
					paramsList.add(paramsArray[i].trim());
				}
				return paramsList;
			}
		
		}
		return null;
	}
	/*
	* Gets this operations original return type 
	* which is only non null if the return type is not default
	* @return the original return type
	*/
	public String getOriginalReturnType()
	{
		return this.getInfo("original signature", "returnType");
	}
	
	/*
	 * Returns the XPath group for this operation 
	 * The XPath group filters what properties that the
	 * result of this operation will have
	 */
	public String getXPath()
	{
		return this.getInfo("Properties", "xPath");
	}
	
	public void setXPath(String xpath)
	{
		if (!StringUtils.isEmpty(xpath))
			this.setInfo("Properties", "xPath", xpath);
		else
			this.removeInfo("Properties", "xPath");
	}
	
	public void setOriginalInputParamTypes(Map<OperationTypeInfo, IDataType> inputs)
	{
		if (inputs == null)
			return;
		List<String> params = new LinkedList<String>();
		for (IDataType entity : inputs.values())
		{
			params.add(entity.getName());
		}
		this.setOriginalInputParamTypes(params);
	}
	
	public void setOriginalInputParamNames(Map<OperationTypeInfo, IDataType> inputs)
	{
		if (inputs == null)
			return;
		Set<OperationTypeInfo> paramNames = inputs.keySet();
		String paramExpression = "";
		if(paramNames.size() > 0){
			for(OperationTypeInfo info : paramNames){
				paramExpression += info.getName() + ",";
			}
			// The trailing comma is removed. An empty map stores nothing, so the getter keeps
			// returning null.
			paramExpression = paramExpression.substring(0, paramExpression.length() - ",".length());
			this.setInfo("original signature", "inputParamNames", paramExpression); 
		}
	}
	
	private void setOriginalInputParamTypes(List<String> params)
	{
		if (params == null)
		{
			return;
		}
		
		if(params.size() > 0){
			String paramExpression = "";
			for(String param : params){
				paramExpression += param + ",";
			}
			paramExpression = paramExpression.substring(0, paramExpression.length() - ",".length());
			this.setInfo("original signature", "inputParams", paramExpression);
		}
	}
	
	public void setOriginalReturnType(IDataType returnEntity)
	{
		if (returnEntity == null)
		{
			this.setOriginalReturnType("void");
		}
		else
		{
			this.setOriginalReturnType(returnEntity.getName());
		}
	}
	
	public void setOriginalReturnType(String returnType)
	{
		this.setInfo("original signature", "returnType", returnType);
	}
	
	@Override
	public boolean equals(Object obj) {
		// By default, no changes are ignored when operations are compared
		return equals(obj, false, false, false);
	}

	protected boolean equals(Object obj, boolean ignoreUserOverriddenReturnType, boolean ignoreUserOverriddenInputTypes,
			boolean ignoreUserOverriddenInputNames) {
		
		if (!(obj instanceof AbstractFlexServiceOperation)) {
			return false;
		}
		
		IFlexServiceOperation op2 = (IFlexServiceOperation)obj;

		// check the names are the same
		if (!this.name.equals(op2.getName())) {
			return false;
		}

		// check input args
		if (!isArgumentListSame(op2, ignoreUserOverriddenInputTypes, ignoreUserOverriddenInputNames)) {
			return false;
		}
		
		// Check return entities
		if (!isReturnTypeSame(op2, ignoreUserOverriddenReturnType)) 
		{
			return false;
		}

		return true;
	}

	public boolean isReturnTypeSame(IFlexServiceOperation op2, boolean ignoreUserOverriddenReturnType) {
		boolean checkCurrentReturnEntity = true;
		
		// When overrides are ignored, the check is skipped if the other operation's return type
		// matches this one's original return type by name, or if both are absent.
		if (ignoreUserOverriddenReturnType 
				&& ((this.getOriginalReturnType() == null && op2.getReturnType() == null)
						|| (this.getOriginalReturnType() != null 
								&& this.getReturnType() != null 
								&& op2.getReturnType() != null
								&& op2.getReturnType().getName().equals(this.getOriginalReturnType()))))
		{
			checkCurrentReturnEntity = false;
		}
		
		if (checkCurrentReturnEntity) {
			
			//XOR
			if ((getReturnType() == null) ^ (op2.getReturnType() == null)) {
				return false;
			}
			// The XOR above guarantees both sides are non-null here. The array flag must match
			// too, so T and T[] differ.
			if ((getReturnType() != null || op2.getReturnType() != null) 
					&& (!(getReturnType().equals(op2.getReturnType())) 
							|| getReturnTypeInfo().getIsArray() != op2.getReturnTypeInfo().getIsArray())) {
				return false;
			}
		}
		return true;
	}

	public boolean isArgumentListSame(IFlexServiceOperation op2, boolean ignoreUserOverriddenInputTypes, boolean ignoreUserOverriddenNames) 
	{
		if (getInputTypes() == null && op2.getInputTypes() == null) {
			return true;
		}
		
		// User overridden parameter names should matter only if this is a BlazeDS or LCDS service
		if (!getService().getServerType().equals("BlazeDS") && !getService().getServerType().equals("LCDS")) {
			ignoreUserOverriddenNames = false;
		}
		
		//XOR
		if ((getInputTypes() == null) ^ (op2.getInputTypes() == null)) {
			return false;
		}
		
		// must have a match for each
		if (getInputTypes().size() != op2.getInputTypes().size()) {
			return false;
		}

		// neither operation input arg array is null
		Iterator<OperationTypeInfo> it1 = getInputTypes().keySet().iterator();
		Iterator<OperationTypeInfo> it2 = op2.getInputTypes().keySet().iterator();
		Iterator<String> originalInputIterator1 = null;
		Iterator<String> originalInputIterator2 = null;
		Iterator<String> originalNamesIterator1 = null;
		Iterator<String> originalNamesIterator2 = null;
		if (getOriginalInputParamNames() != null) {
			originalNamesIterator1 = getOriginalInputParamNames().iterator();
		}
		
		if (op2.getOriginalInputParamNames() != null) {
			originalNamesIterator2 = op2.getOriginalInputParamNames().iterator();
		}
		
		if (this.getOriginalInputParamTypes() != null) {
			originalInputIterator1 = getOriginalInputParamTypes().iterator();
			assert (this.getOriginalInputParamNames() == null) || this.getOriginalInputParamNames().size() == this.getOriginalInputParamTypes().size();
		}
		
		if (op2.getOriginalInputParamTypes() != null) {
			originalInputIterator2 = op2.getOriginalInputParamTypes().iterator();
			assert (op2.getOriginalInputParamNames() == null) || op2.getOriginalInputParamNames().size() == op2.getOriginalInputParamTypes().size();
		}
		
		while (it1.hasNext()) 
		{
			OperationTypeInfo oeInfo1 = it1.next();
			// The sizes were checked equal, so it2 advances in step with it1. Both maps are walked
			// in insertion order, so parameters are compared by position.
			OperationTypeInfo oeInfo2 = it2.next();
			String originalType1 = (originalInputIterator1 == null)?null:originalInputIterator1.next();
			String originalType2 = (originalInputIterator2 == null)?null:originalInputIterator2.next();
			String originalName1 = (originalNamesIterator1 == null)?null:originalNamesIterator1.next();
			String originalName2 = (originalNamesIterator2 == null)?null:originalNamesIterator2.next();
			
			IDataType e1 = getInputTypes().get(oeInfo1); 
			IDataType e2 = op2.getInputTypes().get(oeInfo2);
			
			if (ignoreUserOverriddenInputTypes)
			{
				// With overrides ignored, only the original types are compared. If this side has
				// no recorded original, the position passes regardless of its current type.
				if (originalType1 != null 
						&& (!originalType1.equals(originalType2)) ) 
						{
							return false;
						}
 
			}
			else
			{
				if (!e1.equals(e2)) {
					return false;
				}
			}
			
			
			if (ignoreUserOverriddenNames)
			{
				// This will be null if the user has not modified the name
				if (originalName1 != null)
				{
					if (!originalName1.equals(originalName2))
					{
						return false;
					}
				}
			}
			else
			{
				if (!(oeInfo1.getName().equals(oeInfo2.getName())) || oeInfo1.getIsArray() != oeInfo2.getIsArray()) {
					return false;
				}
			}
		}
		return true;
	}

	/*
	* Gets this operations original parameter names
	* Which are only non null if the original signature was not default
	* @return the original parameter names
	*/
	public List<String> getOriginalInputParamNames()
	{
		String paramExpression = this.getInfo("original signature", "inputParamNames");
		
		if (paramExpression != null)
		{
			String[] paramsArray = paramExpression.split(",");
			
			if(paramsArray != null)
			{
				List<String> paramsList = new ArrayList<String>();
				for(int i=0; i<paramsArray.length; i++)
				{
					paramsList.add(paramsArray[i].trim());
				}
				return paramsList;
			}
		
		}
		return null;
	}
	
	// The cached expression of the operation, without its return type
	private String inputExpression;
	
	public String getExpression(boolean includeReturnType) 
	{
		 // reuse the cached expression unless the return type is requested
		if (!includeReturnType && inputExpression != null) {
			return inputExpression;
		} 
		
		inputExpression = DCRADServiceUtility.getOperationExpression(this);
		String expressionWithReturn = inputExpression;
		
		if (includeReturnType) {
			expressionWithReturn = DCRADServiceUtility.appendReturnType(this, expressionWithReturn);
		} 
		
		return includeReturnType? expressionWithReturn : inputExpression;
	}
	
	public boolean hasByteArrayArrayArgument() {
		
		if (this.getInputTypes() != null && this.getInputTypes().size() > 0) {
						
			for(Map.Entry<OperationTypeInfo, IDataType> e : this.getInputTypes().entrySet()) {
				// Only array parameters of BlobType count.
				if (e.getKey().getIsArray() && e.getValue() instanceof BlobType) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public String toString() {		
		return DCRADServiceUtility.getOperationExpressionForView(this);

	}
	
	/*
	* Returns the remote function name
	* @return the name of the remote function, or the name of this
	* operation if no remote function name is set
	*/
	public String getRemoteName()
	{
		// The name is cached once found in the info map. Until then the operation name is returned
		// but not cached, so a later setInfo entry is still picked up.
		if (remoteName == null)
		{
			String functionRemoteName = this.getInfo("ActionScriptGeneration", "remoteFunction");
			if (functionRemoteName == null)
				return this.name;
			else
				// remote name found
				remoteName = functionRemoteName;
		}
		return remoteName;

	}
	
	/*
	 * Sets the name of the remote function for this operation
	 * @param name The name of the remote function
	 */
	public void setRemoteName(String name)
	{
		this.remoteName = name;
		this.setInfo("ActionScriptGeneration", "remoteFunction", this.remoteName);
	}
}
