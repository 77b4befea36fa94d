/*
 * Factory that returns an entity-based merge manager for every pair of existing and new service,
 * exposed only through the merge manager interface.
 */
package com.adobe.flexbuilder.dcrad.core.internal;

import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.dcrad.core.IServiceMergeManager;

public class ServiceMergeManagerFactory {

	public static IServiceMergeManager getMergeManager(IFlexService existingService, IFlexService newService){
		return new  EntityBasedServiceMergeManager(existingService, newService);		
	}	
}
