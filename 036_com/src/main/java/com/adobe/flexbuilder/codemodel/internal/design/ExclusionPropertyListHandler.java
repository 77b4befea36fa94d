package com.adobe.flexbuilder.codemodel.internal.design;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Global registry of properties to hide per project type, shared by every project and not
 * synchronized.
 */
public class ExclusionPropertyListHandler {

	private static HashMap<String ,List<Property>> projectToPropertyMap = new HashMap<String, List<Property>>();
	
	/**
	 * Adding the same component/property pair twice for a project type is a no-op.
	 */
	public static void addProperty(String projectType, String component, String property) {
		
		List<Property> listOfProps = 
			projectToPropertyMap.get(projectType);

		if (listOfProps != null) {
		
			for (Iterator iterator = listOfProps.iterator(); iterator.hasNext();) {
				Property prop = (Property) iterator.next();
			
				if ( prop.getComponent().equals(component) &&
					 prop.getProperty().equals(property) ) {
					return; //we're done, already in list
				}
			}
			//not found, so add
			listOfProps.add(new Property(projectType, component, property));

		} else {
			listOfProps = new ArrayList<Property>();
			listOfProps.add(new Property(projectType, component, property));
			projectToPropertyMap.put(projectType, listOfProps); 
		}

	}

	/**
	 * Returns false when the property is listed either for this exact component or for the
	 * component "all". Unknown project types exclude nothing.
	 */
	public static boolean isPropValidForProject(String projectType, String component, String property) {
		
		List<Property> listOfProps = 
			projectToPropertyMap.get(projectType);

		if (listOfProps == null) {
			//a null list means there are no props for this project type.
			//return true so that the property stays
			return true;
		}

		for (Iterator iterator = listOfProps.iterator(); iterator.hasNext();) {
			Property prop = (Property) iterator.next();
		
			//look for props where the property name matches AND
			//the component matches (or is "all")
			if ( (prop.getComponent().equals(component) || 
				  prop.getComponent().equals("all")) &&
				  prop.getProperty().equals(property)  ) {
				
				return false; //this property is excluded from this project type
			}
		}
		
		return true; //property not in list, so pass it through
	}

	

	
}
