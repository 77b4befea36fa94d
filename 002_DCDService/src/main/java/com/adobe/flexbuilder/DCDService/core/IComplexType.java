package com.adobe.flexbuilder.DCDService.core;

import fiber.core.api.entity.Property;
import fiber.core.api.type.StructuredType;

import java.util.Collection;
import java.util.Map;

import org.eclipse.core.resources.IProject;

/**
 * Base class for Complex Entity type and View type.All the common information between the complex types are kept in
 * this interface like remote Class name, associations List, Package Name, operations, services referring the entity
 * etc. An Entity provider has list of info for that provider and information about the all the operations 
 * which are there On this Entity. DataManagment informatoin has information about the manage type, If any function 
 * is assigned like CRUD, getItem etc.  
 */
public interface IComplexType extends StructuredType, IDataType
{
    /**
     * Property set in the base type signifies the original name of the complex type. By default the original name of
     * the type is the value of the name property. However, sometimes there is a name change, like on the child entity
     * of a EntityWrapper . In that case, the original type name will be found here.
     * 
     * @return The original name of the type
     */
    public String getOriginalName();

    /**
     * Sets the original name of the complex type
     * 
     * @param originalName The original name of the type.
     */
    public void setOriginalName(String originalName);

    /**
     * Sets the remote class name
     * 
     * @param remoteClassName
     */
    public void setRemoteClassName(String remoteClassName);

    /**
     * Gets the remote class name
     * 
     * @return the remote class name
     */
    public String getRemoteClassName();

    /**
     * Keeps tracks of all the services using this data type
     * 
     * @param fDTService
     */
    public void addReferringService(IFlexService fDTService);

    /**
     * Returns the package name for the complex type.
     * 
     * @return
     */
    public String getPackageName();

    /**
     * Sets the package name for the complex type.
     * 
     * @param packageName
     */
    public void setPackageName(String packageName);

    /**
     * @param groupName
     */
    public Map<String, String> getInfo(String groupName);

    /**
     * @param groupName
     * @param key
     */
    public String getInfo(String groupName, String key);

    /**
     * @param groupName
     * @param key
     * @param value
     */
    public void setInfo(String groupName, String key, String value);

    /**
     * @return Map map of property maps per property type
     */
    public Map<String, Map<String, String>> getInfoMap();

    /**
     * @return Map of all the data management information as Key value pairs
     */
    public Map<String, String> getDataManagementInfo();

    /**
     * @return true if this type is managed
     */
    public boolean getIsManaged();

    /**
     * Is the paging function enabled for this entity (as a provider)
     *
     * @param operation fill function
     * @return true if this type is paging enabled for the fillfunction
     */
    public boolean getIsPagingEnabled(IFlexServiceOperation operation);

    /**
     * Enable a fill function as a paging function
     * @param operation
     * @param pageParams
     */
    public void enablePaging(IFlexServiceOperation operation, IPageParams pageParams);


    /**
     * Disables the paging and removes it from the map
     * @param operation
     */
    public void disablePaging(IFlexServiceOperation operation);

    /**
     * Gets the paging params
     * @param operation
     * @return
     */
    public IPageParams getPageParams(IFlexServiceOperation operation);


    /**
     * Removes paging enabled function
     * @param operation
     */
    public void removePaging(IFlexServiceOperation operation);

    /**
     * Manage this entity by associating it with a service and data management parameters
     * 
     * @param conversion
     * @param manageParams
     */
    public void setIsManaged(IFlexService conversion, IEntityManageParams manageParams);

    /**
     * Remove any data management information associated with the entity
     */
    public void removeDataManagement();

    /**
     * Removes all references of this type from the given service.
     * 
     * @param fdtService
     * @return Whether there are still references to the operations or not
     */
    public boolean removeReferingService(IFlexService fdtService);
    
    /**
     * Determine if this type refers to all the same information as another IComplexType, but is a different Object.
     * <p/>
     * This method ignores the references to the proxy Service that this type refers to.
     * 
     * @param otherType
     * @return whether this IComplexType is same as another IComplexType refers to the same object as it or another
     *         IComplexType.
     */
    public boolean equalsStructurally(Object otherType);
    
    /**
     * Returns the data properties together with the derived ones.
     */
    public Collection<Property> getDataAndDerivedProperties();
    
    /**
	 * For the services containing the type, get the names of any managing service
	 * @return
	 */
	public String[] getServices();
	
	/**
	 *  Get the service that is managing this entitytype
	 */
	public String getManagingService();
	
    /**
     * Sets the default package name.
     * 
     * @param packageName
     */
    public void setDefaultPackageName(String packageName);

    /**
     * Adds an item under a key of an info group, alongside setInfo which replaces the value.
     */
    public void addItemToInfo(String groupname, String key, String item);

    /**
     * Associates the type with an Eclipse project.
     */
    public void setProject(IProject project);

    public IProject getProject();

    /**
     * Location is passed as a URI string.
     */
    public void setModelFileLocation(String modelFileLocationURI);

    public String getModelFileLocation();


}
