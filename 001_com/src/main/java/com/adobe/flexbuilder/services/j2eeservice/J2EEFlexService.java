/*
 * Adapts the generic FlexService model for J2EE services, with special handling when
 * isImplicitService is true. In that case the service and server types are reported as LCDS and
 * the type package is applied to every complex type. The package name and destination are then
 * kept as annotations on the type named by getImplicitServiceEntityName. Otherwise most methods
 * defer to FlexService.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.DCDService.core.FlexService;
import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexServiceConfig;
import com.adobe.flexbuilder.DCDService.core.RemoteConfigParams;
import com.adobe.flexbuilder.DCDService.core.ServiceTypeEnum;

import java.io.File;
import java.util.Collection;
import java.util.Iterator;

/**
 * A specialized flex model for J2EE plugin
 */
public class J2EEFlexService extends FlexService 
{
	/**
	 * Constructor
	 */
	public J2EEFlexService()
	{
		super(null);
	}

	public J2EEFlexService(String modelFileLocation)
	{
		super(modelFileLocation);
	}
	
	public J2EEFlexService(String modelFileLocation, IFlexServiceConfig config) 
	{
		super(modelFileLocation, config);
	}
	
	public ServiceTypeEnum getServiceType()
	{
	    if (isImplicitService())
	    {
	        return ServiceTypeEnum.LCDS;
	    }
	    return super.getServiceType();
	}
	
	public String getServerType()
	{
	    if (isImplicitService()) 
	    {
	        return "LCDS"; //$NON-NLS-1$
	    }
	    return super.getServerType();
	}
	
	public String getTypePackageName()
	{
	    if (isImplicitService())
	    {
	        // Returns the first type's package on the assumption, noted below, that all types
	        // share one; with no types the loop body never runs and the superclass value is used.
	        Collection<IComplexType> entities = getTypes();
            Iterator iterator = entities.iterator();
            while (iterator.hasNext()) 
            {
                IComplexType entity = (IComplexType)iterator.next();
                return entity.getPackageName(); 
                    // we don't need to check all entities since they all must have the same package at this point
            }
        }
	    return super.getTypePackageName();
	}
	
	public void setTypePackageName(String packageName)
	{
        if (isImplicitService())
        {
            Collection<IComplexType> entities = getTypes();
            Iterator<IComplexType> it = entities.iterator();
            while (it.hasNext()) 
            {
                IComplexType entity = it.next();
                // Every type gets the same package, which keeps the single-package assumption in
                // getTypePackageName true.
                entity.setPackageName(packageName);
            }
        } 
        else
        {
            super.setTypePackageName(packageName);
        }
	}
	
	public String getPackageName()
	{
        // The annotation path is taken only for an implicit service whose model file does not
        // exist yet; once the file exists, the superclass value is used even for implicit
        // services.
        File file = new File(getModelFileLocation()); 
        if (isImplicitService() && !file.exists())
        {   
            // invalid implicit service model and we`re trying to introspect the model to create one.
        	IComplexType complexEntityType = getTypeByName(getImplicitServiceEntityName());
        	String packagename = complexEntityType.getAnnotationItem("ActionScriptGeneration", "ImplicitServicePackage");
			// A type without the ImplicitServicePackage annotation falls back to
			// getDefaultPackageName.
			if (packagename==null)
				return getDefaultPackageName();
        	else
            	return packagename;
        }
        else
        {
            return super.getPackageName();
        }
	}
	
	public void setPackageName(String packageName)
	{
        if (isImplicitService())
        {
        	IComplexType complexEntityType = getTypeByName(getImplicitServiceEntityName());
			complexEntityType.setAnnotationItem("ActionScriptGeneration"/*id*/, "ImplicitServicePackage"/*key*/, packageName /*value*/);
        } 
        else
        {
            super.setPackageName(packageName);
        }
	}

	public String getDestination()
	{
        if (isImplicitService())
        {
        	IComplexType complexEntityType = getTypeByName(getImplicitServiceEntityName());
        	return complexEntityType.getAnnotationItem("ServerProperties", "Destination"); 
		}
        else
        {
            return super.getDestination();
        }
	}
	
	public void setDestination(String destination) 
	{	
        if (isImplicitService())
        {
        	IComplexType complexEntityType = getTypeByName(getImplicitServiceEntityName());
			complexEntityType.setAnnotationItem("ServerProperties", "Destination", destination); 
        } 
        else
        {
            // Unlike the other non-implicit branches, this writes the destination through setInfo
            // under the ActionScriptGeneration id instead of calling the superclass setter.
            setInfo("ActionScriptGeneration", RemoteConfigParams.DESTINATION.attributeName(), destination); 
        }
	}
}
