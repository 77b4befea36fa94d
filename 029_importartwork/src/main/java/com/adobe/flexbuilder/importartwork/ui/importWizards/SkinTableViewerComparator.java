package com.adobe.flexbuilder.importartwork.ui.importWizards;

import com.adobe.flexbuilder.importartwork.skins.ISkinArtworkItem;

import java.util.Comparator;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * Sorts skin items by the table's current sort column, using the supplied string comparator.
 */
public class SkinTableViewerComparator extends ViewerComparator
{
    public SkinTableViewerComparator(Comparator comparator)
    {
        super(comparator);
    }

    @Override
    /*
     * This is called by the Eclipse column sort mechanism.
     */
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        String name1 = null, name2 = null;
        Table table = null;
        // If either element is not a skin item or the viewer is not a TableViewer, both names stay
        // empty. The comparison then returns equal, and no direction reversal is applied.
        if ((viewer != null) && (viewer instanceof TableViewer) && (e1 instanceof ISkinArtworkItem) && (e2 instanceof ISkinArtworkItem))
        {
            ISkinArtworkItem item1 = (ISkinArtworkItem) e1;
            ISkinArtworkItem item2 = (ISkinArtworkItem) e2;
            TableViewer tableViewer = (TableViewer) viewer;
            table = tableViewer.getTable();
            TableColumn sortColumn = table.getSortColumn();
            // With no sort column chosen, rows are sorted by file name, the first column.
            if ((sortColumn == null) || sortColumn.equals(table.getColumn(0)))
            {
                // we are sorting the filename
                name1 = item1.getName();
                name2 = item2.getName();
            }
            else if (sortColumn.equals(table.getColumn(1)))
            {
                // we are sorting the styleName
                name1 = item1.getFullStyleName();
                name2 = item2.getFullStyleName();
            }
            else if (sortColumn.equals(table.getColumn(2)))
            {
                // we are sorting the part name
                name1 = item1.getPart();
                name2 = item2.getPart();
            }
        }
        
        // Convert null items to the empty string, both ends of the comparison
        if (name1 == null)
            name1 = "";
        if (name2 == null)
            name2 = "";
        
        // The comparator passed to the constructor must accept Strings. A null one makes
        // getComparator fall back to the default viewer comparator.
        int result = getComparator().compare(name1, name2);
        
        // The result is negated for SWT.DOWN, so the supplied comparator only ever has to order
        // ascending.
        if ((table != null) && (table.getSortDirection() == SWT.DOWN))
            result = -result; // reverse the order since the column is sorting in reverse order
 
        return result;
    }    
}
