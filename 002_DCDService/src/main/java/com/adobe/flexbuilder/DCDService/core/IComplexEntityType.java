package com.adobe.flexbuilder.DCDService.core;

import fiber.core.api.entity.Entity;
import fiber.core.api.entity.Filter;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This class represents an Entity. An entity in itself does not have any operations but has information about the corresponding operations.  
 * <p/>
 * Use this class to add properties and information about operations of an Entity.
 *
 */
public interface IComplexEntityType extends Entity, IComplexType
{

	/**
     * Adds data property to Entity type defined by complex type 
     * @param propertyName Name of property
     * @param dataType Data type of property
     * @param isKeyField Id property or not
     */	
	void addDataProperty(String propertyName, IDataType dataType, boolean isKeyField) ;
	
	/**
     * Adds data property of type defined by the typeName. typename can be any schema data type defined in the schema.
     * 
     * @param propertyName Name of property
     * @param typeName Name of Type
     * @param isKeyField Id property or not
     */
	void addDataProperty(String  propertyName, String typeName, boolean isKeyField);
	
	/**
	 * Set Id properties for this Entity
	 * 
	 * @param arrFields List of id fields
	 */
	public void setEntityIdProperties(List<String> arrFields);
	
	
	/**
	 * FIBER does not keep track of the association properties and will not allow creating an Entity with
	 * Key fields not corresponding to any data property. When scenario involving association comes (i.e.
	 * a relationship property, it will be of type hidden, but still needs to be kept as Id property
	 * so that we can relate two entities). 
	 * Therefore, at the time of entity creation convert all key fields to data property just so we can add
	 * them to Entity. 
	 */	
	void convertAllIdPropertytoDataProperty();
	
	
	
	/**
	 * Return the Map of operations on this type. Keys are general type of operation like Fill, Add and 
	 * corresponding to these keys are all the operation names written on this entity.
	 * 
	 * @return operations Map of operation on this Entity. 
	 */
	Map<OperationTypeEnum, Set<IFlexServiceOperation>> getOperationsMap();

	/**
	 * Set the Map of operations on this type.
	 * 
	 * @param operationsMap Map of operations defined on this Entity
	 */
	void setOperationsMap(Map<OperationTypeEnum, Set<IFlexServiceOperation>> operationsMap);

	/**
	 * Add operation to the map of operations
	 * 
	 * @param operType operation Type
	 * @param operation operation 
	 * 
	 */	
	void addOperation(OperationTypeEnum operType, IFlexServiceOperation operation);
	
	
	/**
	 * Add fill function to the EntityProvider
	 * @param fillFunction Fill Operation
	 */
	public void addFillFunction(IFlexServiceOperation fillFunction);
	
	/**
	 * Removes fill function from the EntityProvider
	 * @param fillFunction Fill Operation
	 */
	public void removeFillFunction(IFlexServiceOperation fillFunction);
	
	/**
	 * Add find item function to the EntityProvider
	 * @param findItemFunction Find item Operation
	 */
	public void addFindItemFunction(IFlexServiceOperation findItemFunction);	
	
	/**
	 * Removes find item function from the EntityProvider
	 * @param findItemFunction Find item Operation
	 */
	public void removeFindItemFunction(IFlexServiceOperation findItemFunction);	


	
	/**
	 * Associates an operation with the collection add and remove functions given in manageParams.
	 */
	public void setOperationManaged(IFlexServiceOperation operation, ICollectionManageParams manageParams);


    /**
     * Gets any filter declared in the fill functions containing child list
     *
     * @return list of filters declared.
     */
    List<Filter> getFiltersFromChildList();
}
