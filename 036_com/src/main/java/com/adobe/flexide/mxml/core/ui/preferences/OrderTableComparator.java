/*
 * Orders table rows by each string's index in the shared PropertiesList; strings missing from it
 * get index -1 and sort first.
 */
package com.adobe.flexide.mxml.core.ui.preferences;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

class OrderTableComparator extends ViewerComparator
{
	private PropertiesList propertiesList;

	public OrderTableComparator(PropertiesList propertiesList)
	{
		this.propertiesList = propertiesList;
	}
	
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		return propertiesList.indexOf((String)e1) - propertiesList.indexOf((String)e2);
	}
}
