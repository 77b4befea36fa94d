/*
 * Specializes the abstract service merge manager for entity-based services, handing the existing
 * and new service to it unchanged.
 */
package com.adobe.flexbuilder.dcrad.core.internal;

import com.adobe.flexbuilder.DCDService.core.IFlexService;

public class EntityBasedServiceMergeManager extends AbstractServiceMergeManager {

	public EntityBasedServiceMergeManager(IFlexService existingService,
			IFlexService newService) {
		super(existingService, newService);		
	}
	
	
}
