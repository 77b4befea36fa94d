package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.monitors.network.view.MasterTableColumnType.ColumnLabelProvider;
import com.adobe.flexbuilder.monitors.network.view.MasterTableColumnType.SortDirection;

import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.eclipse.swt.graphics.Image;

/**
 * Configuration data for a master table: its columns, sorting and
 * presentation attributes
 */
class MasterTableConfig
{
    /**
     * The following inner class returns a definition of the column together
     * with a means of presenting itself in both textual and graphical form.
     */
    public static class MasterTableColumn
    {

        /**
         * The column type is the map key that identifies this configured column.
         */
        MasterTableColumnType column;
        private ColumnLabelProvider provider;

        /**
         * Construct a column implementation with the specified type and
         * configuration
         */
        public MasterTableColumn(MasterTableColumnType column, MasterTableConfig config)
        {
            this.column = column;

            // The provider is created once per column and config and reused for every row.
            this.provider = column.getLabelProvider(config);
        }

        /**
         * Retrieve the raw column value from the master store element
         */
        public Object getValue(INetmonRecord element)
        {
            return provider.getLabelObject(element);
        }

        /**
         * Retrieve the text value of the column based on the master store
         * element provided
         */
        public String getText(INetmonRecord element)
        {
            return provider.getLabelText(element);
        }

        /**
         * Retrieve the icon value of the column based on the master store
         * element provided
         */
        public Image getIcon(INetmonRecord element)
        {
            return provider.getLabelIcon(element);
        }

        public MasterTableColumnType getColumnType()
        {
            return column;
        }

    }

    private MasterTableColumnType[] columns;

    private HashMap<MasterTableColumnType, MasterTableColumn> configuredColumns;

    private MasterTableColumnType[] sortColumns;

    private SortDirection sortDirection;

    private int displayLimit;

    private boolean isIconTextEnabled = false;

    /**
     * Construct a table configuration with the following parameters. NOTE that
     * for the sort columns the index of the array controls the precedence for
     * sorting.
     * 
     * @param sortColumns
     *            The set of columns to use when sorting the table
     * @param sortDirection
     *            The direction for sorting the table for the sorting columns
     *            listed
     * @param displayLimit
     *            The number of rows to allow to display in a table
     */
    public MasterTableConfig(MasterTableColumnType[] columns, MasterTableColumnType[] sortColumns,
            SortDirection sortDirection, int displayLimit, boolean isIconTextEnabled)
    {
        // Invoke setters where any other changes may need to occur

        setColumns(columns);

        // Sort columns are not checked against the displayed columns; the sorter looks them up in
        // the configured map, so each should also appear in the column list.
        setSortColumns(sortColumns);

        setSortDirection(sortDirection);

        setDisplayLimit(displayLimit);

        setIconTextEnabled(isIconTextEnabled);
    }

    /**
     * Change the set of columns that drive this table configuration.
     */
    public void setColumns(MasterTableColumnType[] columns)
    {
        this.columns = columns;

        // Rebuilding the map drops the providers of the previous column set; duplicate column
        // types collapse to one entry.
        configuredColumns = new HashMap<MasterTableColumnType, MasterTableConfig.MasterTableColumn>(columns.length);

        for (int i = 0; i < columns.length; i++)
        {
            // Passing this while the constructor runs is allowed because the providers only store
            // the config and read it later.
            configuredColumns.put(columns[i], new MasterTableColumn(columns[i], this));
        }
    }

    private MasterTableColumnType getColumnType(int index)
    {
        try
        {
            return columns[index];

        } // try
        catch (IndexOutOfBoundsException e)
        {
            // An index out of range trips the assertion when assertions are on; otherwise null is
            // returned and getColumn(int) finds no entry.
            assert false : "Bad index"; //$NON-NLS-1$
        }

        return null;
    }

    /**
     * Retrieve the current set of columns as the types instead of the
     * individual definitions
     */
    public MasterTableColumnType[] getColumns()
    {
        return columns;
    }

    /**
     * Retrieve the instance of the column as it is configured, i.e., its label
     * provider
     * 
     * @param index
     *            The index of the <i>column</i> in the table viewer. This is
     *            only for the convenience of getting other metadata required
     *            in the drawing of the viewer.
     */
    public MasterTableColumn getColumn(int index)
    {
        // The viewer column index maps to a type first, so its order must match the array given to
        // setColumns.
        return configuredColumns.get(getColumnType(index));
    }

    /**
     * Retrieve the instance of the column as it is configured, i.e., its label
     * provider
     * 
     * @param column
     *            The type of column for which configuring information is needed
     */
    public MasterTableColumn getColumn(MasterTableColumnType column)
    {
        return configuredColumns.get(column);
    }

    /**
     * Retrieve an array specifying in order the columns to use when sorting the
     * table for output
     */
    public MasterTableColumnType[] getSortColumns()
    {
        return sortColumns;
    }

    /**
     * Set the columns used for sorting and their order
     */
    public void setSortColumns(MasterTableColumnType[] sortColumns)
    {
        this.sortColumns = sortColumns;
    }

    /**
     * Get the direction of sort that is to occur for the indicated columns in
     * order of the listed columns
     */
    public SortDirection getSortDirection()
    {
        return sortDirection;
    }

    /**
     * Set the sort direction for the columns already established.
     */
    public void setSortDirection(SortDirection sortDirection)
    {
        this.sortDirection = sortDirection;
    }

    /**
     * Retrieve the number of table values the master table on display should
     * display
     */
    public int getDisplayLimit()
    {
        return displayLimit;
    }

    /**
     * Set the max number of values to display in the table.
     */
    public void setDisplayLimit(int displayLimit)
    {
        this.displayLimit = displayLimit;
    }

    /**
     * Retrieve the enabled state of showing text alongside of the icon. This
     * applied to all valid columns.
     */
    public boolean isIconTextEnabled()
    {
        return isIconTextEnabled;
    }

    /**
     * Set the enabled state of showing text alongside of the icon. This applied
     * to all valid columns.
     */
    public void setIconTextEnabled(boolean isIconTextEnabled)
    {
        this.isIconTextEnabled = isIconTextEnabled;
    }

    /**
     * Retrieve a string format for use with time in the form of an absolute
     * measure
     */
    private Format absTimeFormat = new SimpleDateFormat("HH:mm:ss"); //$NON-NLS-1$

    public Format getAbsoluteTimeFormat()
    {
        return absTimeFormat;
    }

    /**
     * Retrieve format for representing numeric values
     */
    public Format getNumberFormat()
    {
        // A new locale-sensitive formatter is made on every call.
        NumberFormat nf = NumberFormat.getNumberInstance();

        return nf;
    }

    /**
     * Elapsed times are shown as plain locale numbers with no unit.
     */
    public Format getRelativeTimeFormat()
    {
        NumberFormat nf = NumberFormat.getNumberInstance();

        return nf;
    }
}
