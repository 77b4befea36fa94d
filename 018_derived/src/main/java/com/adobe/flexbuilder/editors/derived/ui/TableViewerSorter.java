package com.adobe.flexbuilder.editors.derived.ui;

import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;

/**
 * Sorts the rows of a table viewer on the text of one column, ascending or descending,
 * and shows the sort column and direction in the table header.
 */
public class TableViewerSorter extends ViewerSorter
{
	/** Sort direction */
	public enum Direction
	{
		ASC, DESC
	}

	private final TableViewer fViewer;
	private int fSortColumn;
	private Direction fSortDirection;

	public TableViewerSorter(TableViewer viewer, int sortColumn, Direction sortDirection)
	{
		fViewer = viewer;
		fSortColumn = sortColumn;
		fSortDirection = sortDirection == null ? Direction.ASC : sortDirection;
		// Only the header is set here. Changing the column or direction later does not re-sort the
		// rows until the viewer is refreshed.
		updateTableHeader();
	}

	public int getSortColumn()
	{
		return fSortColumn;
	}

	public void setSortColumn(int sortColumn)
	{
		fSortColumn = sortColumn;
		updateTableHeader();
	}

	public Direction getSortDirection()
	{
		return fSortDirection;
	}

	public void setSortDirection(Direction sortDirection)
	{
		fSortDirection = sortDirection;
		updateTableHeader();
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		String text1 = getColumnText(e1);
		String text2 = getColumnText(e2);
		// Rows whose label provider is not an ITableLabelProvider, or that return null, compare as
		// "".
		int result = getComparator().compare(text1, text2);
		// Any direction other than DESC, including a null set through setSortDirection(), sorts
		// ascending.
		return fSortDirection == Direction.DESC ? -result : result;
	}

	private String getColumnText(Object element)
	{
		IBaseLabelProvider provider = fViewer.getLabelProvider();
		String text = null;
		if (provider instanceof ITableLabelProvider)
			text = ((ITableLabelProvider)provider).getColumnText(element, fSortColumn);
		return text == null ? "" : text; //$NON-NLS-1$
	}

	private void updateTableHeader()
	{
		Table table = fViewer.getTable();
		if (table == null || table.isDisposed())
			return;
		// A column index outside the table leaves the header as it was, but rows are still
		// compared by that index.
		if (fSortColumn >= 0 && fSortColumn < table.getColumnCount())
		{
			table.setSortColumn(table.getColumn(fSortColumn));
			table.setSortDirection(fSortDirection == Direction.DESC ? SWT.DOWN : SWT.UP);
		}
	}
}
