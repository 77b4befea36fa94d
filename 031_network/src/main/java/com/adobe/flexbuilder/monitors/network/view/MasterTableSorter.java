package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorter for the table. Gets the values for columns to use for sorting and the
 * direction. Uses that information to then sort the records of the store.
 */
public class MasterTableSorter extends ViewerSorter
{
    MasterTableConfig config;

    public MasterTableSorter(MasterTableConfig config)
    {
        this.config = config;
    }

    @Override
    public int compare(Viewer viewer, Object e1, Object e2)
    {
        assert e1 instanceof INetmonRecord;
        assert e2 instanceof INetmonRecord;
        INetmonRecord mse1 = (INetmonRecord) e1;
        INetmonRecord mse2 = (INetmonRecord) e2;

        int result = 0;

        // The sort columns are tried in array order, so index 0 has the highest precedence.
        for (int i = 0; i < config.getSortColumns().length; i++)
        {
            MasterTableColumnType sortColumn = config.getSortColumns()[i];

            // Get the columns for the master table that corresponds to the sort
            // column...

            Object v1 = config.getColumn(sortColumn).getValue(mse1);
            Object v2 = config.getColumn(sortColumn).getValue(mse2);

            // A null value sorts before any non-null one, and two nulls count as equal for this
            // column.
            if (v1 == null)
            {
                result = (v2 == null ? 0 : -1);
            }
            else if (v2 == null)
            {
                result = 1;
            }
            else
            {
                // Values of one column are expected to be of the same comparable kind, such as two
                // dates or two strings.
                assert v1 instanceof Comparable;
                Comparable cv1 = (Comparable) v1;
                assert v2 instanceof Comparable;
                Comparable cv2 = (Comparable) v2;
                result = cv1.compareTo(cv2);
            }

            // One direction applies to every sort column; flipping the sign also moves nulls to
            // the end.
            if (config.getSortDirection() == MasterTableColumnType.SortDirection.DESC)
            {
                result = -result;
            }

            // The first sort column that tells the records apart decides the
            // order; later columns only break ties

            if (result != 0)
            {
                // Later columns are consulted only when every earlier one ties; if all tie, 0 is
                // returned.
                break;
            }

        } // for

        return result;
    }
}
