/*
 * Supplies the text for the three destination table columns: destination id, destination source
 * and the id of the owning service; no column has an image.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser.DestinationInfo;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for the destinations table view columns
 */
class DestinationsLabelProvider extends LabelProvider implements ITableLabelProvider 
{
	
	public Image getColumnImage(Object element, int columnIndex) 
	{
		return null;
	}
	
	public String getColumnText(Object element, int columnIndex) 
	{
        if (element instanceof DestinationInfo)
        {
            DestinationInfo destinationInfo = (DestinationInfo)element;
            // Any other column index, or an element that is not a DestinationInfo, yields null.
            if (columnIndex == 0)
                return destinationInfo.destinationId;
            else if (columnIndex == 1)
                    return destinationInfo.destinationSource;
            else if (columnIndex == 2)
                return destinationInfo.serviceInfo.getServiceId();
        }
		return null;
	}
}
