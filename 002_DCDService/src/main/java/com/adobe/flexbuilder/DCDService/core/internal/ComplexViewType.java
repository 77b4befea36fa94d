/*
 * Extends the fiber view implementation with service metadata, all kept as string items in named
 * annotation groups. The remote class, package, referring services and data-management settings
 * are read and written through getInfo and setInfo, which delegate to the annotation methods
 * inherited from ViewImpl. The services that refer to this view are held as one comma-separated
 * item, and addItemToInfo and removeItemFromInfo keep that item in order. The package name comes
 * from the model file first, then from a stored annotation, then from a default, so setProject and
 * setModelFileLocation must run first for the model step to apply.
 */
package com.adobe.flexbuilder.DCDService.core.internal;

import com.adobe.flexbuilder.DCDService.core.FlexServiceDataType;
import com.adobe.flexbuilder.DCDService.core.IComplexViewType;
import com.adobe.flexbuilder.DCDService.core.IEntityManageParams;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceOperation;
import com.adobe.flexbuilder.DCDService.core.IPageParams;
import com.adobe.flexbuilder.DCDService.core.ServicesFactory;
import com.adobe.flexbuilder.DCDService.core.persistence.DataServicePersistenceManager;
import com.adobe.flexbuilder.DCDService.core.persistence.PersistenceException;
import com.adobe.model.core.generators.wrapper.CodeGenerationUtils;

import fiber.core.api.Location;
import fiber.core.api.Model;
import fiber.core.api.entity.Property;
import fiber.core.api.type.StructuredTypeChild;
import fiber.core.impl.view.ViewImpl;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.eclipse.core.resources.IProject;

/**
 * Represents a group of properties
 * This is part of Client Layer
 * 
 */

public class ComplexViewType extends ViewImpl implements IComplexViewType {
	
	/**
	 * Last fallback for getPackageName, used only when neither the model nor the
	 * ActionScriptGeneration annotation gives a package.
	 */
	private String defaultPackageName;
	/**
	 * Project and model file path feed the model lookup in getPackageName, and both stay null
	 * until their setters run.
	 */
	private IProject project;
	private String modelFileLocation;

	/*
	 * constructor as per fiber core API 
	 */
	public ComplexViewType(String name, String orderExpression) {
		//use the default location
		super(ServicesFactory.defaultLocation, name, orderExpression);
	}
	
	public ComplexViewType(Location location, String name, String orderExpression) {
		super(location, name, orderExpression);
	}

	public String getOriginalName() {
		return null;
	}

	public void setOriginalName(String name) {
	}

	public void setRemoteClassName(String remoteClassName) {
		// A null or empty name is ignored and leaves any stored value unchanged. The name "opaque"
		// is rejected with a RuntimeException before anything is stored.
		if (StringUtils.isEmpty(remoteClassName)) {
			return;
		}
		
        //if remoteClassName is opaque throw run time exeception
        if ((remoteClassName.equals("opaque")))
            throw new RuntimeException("Cannot set RemoteClass annotation as OPAQUE. Please check you code.");

        this.setInfo("ServerProperties", "RemoteClass", remoteClassName);
	}

	public String getRemoteClassName() {
		return this.getInfo("ServerProperties", "RemoteClass");
	}

	/**
	 * Adds the service name to the comma list under "service Group"/"service", and a name that is
	 * already listed is not added twice.
	 */
	public void addReferringService(IFlexService service) {
		assert(!(StringUtils.isEmpty(service.getName()))) : "The service needs to have a valid name";
		
		this.addItemToInfo("service Group", "service", service.getName());
	}

	/**
	 * Resolves the package in three steps. First it takes the entry for this view's name in the
	 * model's ActionScript package map, then the stored package annotation, then
	 * defaultPackageName. A PersistenceException while loading the model is caught and left empty,
	 * so a failed load simply falls through to the later steps.
	 */
	public String getPackageName() {
		String packageName = null;
		Model model = null;
		try	{
			model = DataServicePersistenceManager.getUnresolvedModel(this.getModelFileLocation());
		} catch (PersistenceException e) {
		}
		
		if (model != null) {
			// The map is keyed by type name, so a view whose name is not in it gets null here and
			// moves on to the annotation.
			Map<String, String> xmlTypeToAsTypeMap = CodeGenerationUtils.getASPackageMap(this.getProject(), model);
			packageName = xmlTypeToAsTypeMap.get(this.getName());
		}
		
		// If no model is available, use the previously set interna access methods
		if (packageName == null) {
			packageName = this.getInfo("ActionScriptGeneration", "Package");
		}

		// If internal access methods are unavailable, use default setter method
		if (packageName == null) {
			packageName = defaultPackageName;
		}
		
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.setInfo("ActionScriptGeneration", "Package", packageName);
	}
	
	public Map<String, String> getInfo(String groupName) {
		return this.getAnnotationGroup(groupName);
	}
	 
	public String getInfo(String groupName, String key) {
		return this.getAnnotationItem(groupName, key);
	}

	public void setInfo(String groupName, String key, String value) {
		 this.setAnnotationItem(groupName, key, value);
	}

	public Map<String, Map<String, String>> getInfoMap() {
		return this.getAnnotationGroups();
	}
	
	public Map<String, String> getDataManagementInfo() {
		return this.getInfo("DataManagement");
	}

	public boolean getIsManaged() {
		return true;
	}

	/**
	 * Paging counts as enabled only when the operation's own annotation group holds pagingEnabled
	 * set to "true", and then either no managing service is recorded or the operation's service is
	 * that managing service. For example, an operation of service S with pagingEnabled "true" is
	 * paged when managingService is null or "S", but not when it is "T".
	 */
	public boolean getIsPagingEnabled(IFlexServiceOperation operation) {
		String pagingEnabled = this.getInfo(operation.getName(), "pagingEnabled");
		if (pagingEnabled == null || !(pagingEnabled.equals("true"))) {
			return false;
		} else {
			String managingServiceName = this.getInfo("DataManagement", "managingService");
			if (managingServiceName == null || operation.getService().getName().equals(managingServiceName)) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public void enablePaging(IFlexServiceOperation operation, IPageParams pageParams) {
	}

	public void removePaging(IFlexServiceOperation operation) {
	}

	public void setIsManaged(IFlexService theService, IEntityManageParams manageParams){
	}

	public void removeDataManagement() {
	}
	
	public void disablePaging(IFlexServiceOperation operation) {
		
	}

	public IPageParams getPageParams(IFlexServiceOperation operation) {
		return null;
	}

	/**
	 * When the removed service is the managing one, the DataManagement group is dropped, along
	 * with the group named after each of its operations. This happens before the name leaves the
	 * service list. The result is true only if the name was in that list.
	 */
	public boolean removeReferingService(IFlexService theService) {
		String managingService = this.getInfo("DataManagement", "managingService");
		if (managingService != null && managingService.equals(theService.getName())) {
			// Remove data management info from view
			this.removeAnnotationGroup("DataManagement");			
			// Remove data management info from managed functions
			for (IFlexServiceOperation operation: theService.getOperations()) {
				if (this.getAnnotationGroup(operation.getName()) != null) {
					this.removeAnnotationGroup(operation.getName());
				}
			}
		}
		return this.removeItemFromInfo("service Group", "service", theService.getName());
	}
	
	public boolean equalsStructurally(Object other) {
		// The argument is cast to ViewImpl, so passing any other type throws ClassCastException.
		return super.unresolvedEquals((ViewImpl) other);
	}

	/**
	 * Gets all the data and derived properties that are part of this view item.
	 * @return A collection of properties
	 */
	public Collection<Property> getDataAndDerivedProperties() {
		Collection<Property> list = new LinkedList<Property>();
		// Before the structure is built, properties come from the type children, and any child
		// that is not a Property is skipped. After it is built, the source properties are used
		// instead.
		if (!this.structureBuilt()) {
			Iterator<StructuredTypeChild> iterator = this.getTypeChildren().iterator();
			while (iterator.hasNext()) {
				StructuredTypeChild structuredTypeChild = iterator.next();
				if (structuredTypeChild instanceof Property) {
					list.add((Property) structuredTypeChild);
				}
			}
			return list; 
		}

		list.addAll(this.getSourceProperties());
		return list;		
	}


    /**
     * Splits the stored list on commas, so "A,B" gives {"A","B"}. When no service has been
     * recorded it returns null, not an empty array.
     */
    public String[] getServices() {
        String serviceString = this.getInfo("service Group", "service");
        String[] services = (String[]) null;
        
        if (serviceString != null) {
        	services = serviceString.split(",");
        }
        
        return services;
    }

    public String getManagingService() {
        return this.getInfo("DataManagement", "managingService");
    }
    
    public void setDefaultPackageName(String packageName) {
		defaultPackageName = packageName;
	}

    /**
     * Treats the item as a comma-separated set. A null or empty value stores toAdd alone;
     * otherwise toAdd is appended only if it is absent. For example, "A,B" plus "C" gives "A,B,C",
     * while "A,B" plus "B" stays "A,B".
     */
    public void addItemToInfo(String groupName, String key, String toAdd) {
        String serviceString = this.getInfo(groupName, key);
        if (serviceString == null || StringUtils.isEmpty(serviceString)) {
            this.setInfo(groupName, key, toAdd);
        } else {

        	String[] services = serviceString.split(",");
        	if (!ArrayUtils.contains(services, toAdd)) {
        		this.setInfo(groupName, key, serviceString + "," + toAdd);
        	}
        }
    }
    

    public FlexServiceDataType getType()
    {
    	return FlexServiceDataType.COMPLEX;
    }
     

     public String getDisplayableName()
     {
           // The displayed name is the leaf type's expression, and toString returns the same text.
           return this.getLeafType().getExpression();
     }
    
     public String toString()
     {
           return this.getDisplayableName();
     }
     
     //// Privates /////////////////////////////
    
    private boolean removeItemFromInfo(String groupName, String key, String valueToRemove) {
        String serviceString = this.getInfo(groupName, key);

        if (serviceString == null) {
            return false;
        } else {
        	String[] serviceArray = serviceString.split(",");
        	
            int index = ArrayUtils.indexOf(serviceArray, valueToRemove);            
            if (index == -1) {
                return false;
            } else {
            	
                String[] newServices = (String[]) ArrayUtils.remove(serviceArray, index);
                serviceString = arrayToString(newServices, ",");
                if (serviceString.length() == 0) {
                    this.removeAnnotationItem(groupName, key);
                } else {
                    this.setInfo(groupName, key, serviceString);
                }
                
                return true;
            }
        }

    }
    
    /**
     * Puts the delimiter only between elements, so an empty array gives an empty string.
     * removeItemFromInfo checks for that empty string to decide when to drop the item.
     */
    private String arrayToString(String[] array, String delimiter) {
        StringBuffer buffer = new StringBuffer();
        
        if (array.length > 0) {
        	buffer.append(array[0]);
            for (int i = 1; i < array.length; i++) {
            	buffer.append(delimiter);
            	buffer.append(array[i]);
            }
        }
        
        return buffer.toString();        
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
