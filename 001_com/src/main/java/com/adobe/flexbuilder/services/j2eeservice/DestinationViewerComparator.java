/*
 * Sorts the destinations checkbox table by the text the table's own label provider shows in one
 * column, so the order matches what the user sees. The table view picks the column with
 * setSortColumnIndex. The table's sort direction decides whether the order is reversed.
 */
package com.adobe.flexbuilder.services.j2eeservice;

import com.adobe.flexbuilder.services.j2eeservice.DiscoverDestinationXMLParser.DestinationInfo;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;

/**
 * Comparator for the viewer/sorting of destinations
 */
public class DestinationViewerComparator extends ViewerComparator 
{
	/**
	 * Column whose label text is compared; starts at the first column.
	 */
	private int index = 0;
    
	public int compare(Viewer viewer, Object e1, Object e2) 
    {
        assert(e1 instanceof DestinationInfo);
        assert(e2 instanceof DestinationInfo);
        
        CheckboxTableViewer checkboxTableViewer = (CheckboxTableViewer)viewer;
        ITableLabelProvider tableLabelProvider = (ITableLabelProvider)checkboxTableViewer.getLabelProvider();
        String text1 = tableLabelProvider.getColumnText(e1, index);
        String text2 = tableLabelProvider.getColumnText(e2, index);
        // Compares without regard to case; e.g. "alpha" against "Beta" gives a negative result,
        // which becomes positive when the direction is SWT.DOWN.
        int rc = text1.compareToIgnoreCase(text2);
        if (checkboxTableViewer.getTable().getSortDirection() == SWT.DOWN)
        {
            rc = -rc;
        }
        return rc;
    }
    
    public void setSortColumnIndex(int index)
    {
        this.index = index;
    }
}
