/*
 * Creates XMLService objects. A plain name gives a base XMLService for a new service, while an
 * existing IFlexService gives an XMLServiceUpdateState.
 */
package com.adobe.flexbuilder.services.StaticContentService.xml;

import com.adobe.flexbuilder.DCDService.core.IComplexType;
import com.adobe.flexbuilder.DCDService.core.IFlexService;
import com.adobe.flexbuilder.DCDService.ui.wizard.ProjectConfigParams;

import java.util.Collection;
import java.util.HashMap;

@SuppressWarnings("restriction")
public class XMLServiceFactory {
	public static XMLService getXMLService(String name,
			Collection<IComplexType> entities,
			HashMap<ProjectConfigParams, String> projectProperties) {
		return new XMLService(name, entities, projectProperties);

	}
	
	/**
	 * The overload is chosen by the static type of the first argument, so a bare null literal
	 * would not compile as ambiguous.
	 */
	public static XMLService getXMLService(
			IFlexService service,
			Collection<IComplexType> entities,
			HashMap<ProjectConfigParams, String> projectProperties) {
		return new XMLServiceUpdateState(service, entities, projectProperties);

	}

	
}
