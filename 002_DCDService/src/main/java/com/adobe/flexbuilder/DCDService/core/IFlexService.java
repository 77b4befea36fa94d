package com.adobe.flexbuilder.DCDService.core;

import fiber.core.api.DefinitionFactory;
import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.service.Service;
import fiber.core.api.style.Style;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * A service definition holding its operations, complex types, configuration, paging settings and
 * grouped info strings.
 */
public interface IFlexService
{    
    /**
     * Overall state of the service, from ERROR to NO_ERROR.
     */
    public static enum Status
    {
   

        /** Indicates that the object has an error condition. */
        ERROR, 
     

        /** Indicates that there is a warning condition with this object */
        WARNING,

        /** Indicates that there is information available for this object */
        INFO, 
      

        /** Indicates that the object is in a good state */
        NO_ERROR;

    };

    public String getName();

    public void operationNameChanged(String previousName, String newName);

    public void addTypesToModel(Model model);

    public void setName(String name);

    public ServiceTypeEnum getServiceType();

    public String getServerType();

    public void setServiceType(final ServiceTypeEnum _serviceType);

    public void setServerType(String serverType);

    public String getPackageName();

    public void setPackageName(final String _packageName);

    public String getTypePackageName();

    public void setTypePackageName(String typePackageName);

    public String getDefaultPackageName();

    /**
     * Set the package name to be used for new entities created manually, or for
     * new entities when refreshing a service
     * 
     * @param defaultPackageName
     */
    public void setDefaultPackageName(final String defaultPackageName);

    public List<IFlexServiceOperation> getOperations();

    public void setOperations(final List<IFlexServiceOperation> operations);

    public boolean addOperation(final IFlexServiceOperation operation);

    public void removeOperation(final IFlexServiceOperation operation);

    public Collection<IComplexType> getTypes();

    /**
     * Lookup is by qualified name.
     */
    public IComplexType getTypeByName(String qualifiedName);

    public void setTypes(Collection<IComplexType> types);

    public void addType(IComplexType type);

    public void addEntityAndChildren(IComplexEntityType entity);

    public void removeType(final IComplexType type);

    public void replaceType(IComplexType type);

    public IFlexServiceConfig getConfig();

    public void setConfig(final IFlexServiceConfig config);

    void setPageParams(IPageParams config);

    IPageParams getPageParams();

    @Deprecated
    public String getServiceWrapperClassName();

    @Deprecated
    public void setServiceWrapperClassName(String serviceWrapperClassName);

    public void setWSDLType(final String wsdlType, final QName complexTypeQName);

    public void setWSDLCollectionType(String operationName,
            final QName complexTypeQName);

    /**
     * Info is kept as string values grouped by group name, then key.
     */
    public String getInfo(String groupName, String key);

    public Map<String, String> getInfo(String groupName);

    public void setInfo(String groupName, String key, String value);

    public Map<String, Map<String, String>> getInfoMap();

    public void setInfoMap(Map<String, Map<String, String>> infoMap);

    /**
     * Data refresh.
     * 
     * @throws InterruptedException
     * @throws InvocationTargetException
     */
    public IFlexService refresh() throws InvocationTargetException,
            InterruptedException;

    public IFlexService refreshWithoutUI(IProgressMonitor monitor);

    public IFlexServiceOperation getOperationByName(String fPath);

    /**
     * Check if service is allowed to be refreshed
     * 
     * @return true if refresh is allowed, false otherwise
     */
    public boolean getSupportsRefresh();

    public void setEndpoint(String endpointUrl);

    public String getEndpoint();

    public void setDestination(String destination);

    public String getDestination();

    public void setSource(String source);

    public String getSource();

    public boolean isImplicitService();

    public void setIsImplicitService(boolean isImplicit);

    /**
     * Builds the fiber Service from this definition using the given factory and location.
     */
    public Service toFiberService(DefinitionFactory factory, Location location);

    public void setImplicitServiceEntityName(String name);

    public String getImplicitServiceEntityName();

    /**
     * Obtains the value of {@link ServiceConfigParams#ABSOLUTE_ENDPOINT} config
     * parameter
     */
    public String getAbsoluteEndpointUrl();

    /**
     * Sets the value of {@link ServiceConfigParams#ABSOLUTE_ENDPOINT} config
     * parameter
     */
    public void setAbsoluteEndpoint(String endpoint);

	public void setStatus(Status status);

	public Status getStatus();

	public void addModelStyles(Collection<Style> styles);

	public Collection<Style> getModelStyles();
	
	public void setProject(IProject project);
	
	public IProject getProject();
	
	/**
	 * Set the path for the BECfile that this service module will be added to  
	 * @param modelFileLocation full path to the file
	 */
	void setModelFileLocation(String modelFileLocation);

	/**
	 * Get the file path for the BEC this service will be/is added to
	 * @return full path to the file
	 */
	String getModelFileLocation();
	
}
