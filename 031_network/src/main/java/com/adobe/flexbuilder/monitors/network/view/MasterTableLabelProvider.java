package com.adobe.flexbuilder.monitors.network.view;

import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Label provider for a master table view. This class is simply a tool that
 * wraps the data retrieval functionality of {@link MasterTableConfig}.
 */
public class MasterTableLabelProvider extends LabelProvider implements ITableLabelProvider
{
    private MasterTableConfig config;

    public MasterTableLabelProvider(MasterTableConfig config)
    {
        this.config = config;
    }

    public String getColumnText(Object obj, int index)
    {
        assert obj instanceof INetmonRecord;

        INetmonRecord element = (INetmonRecord) obj;

        // The viewer column index selects the configured column, so it must follow the config's
        // column order.
        MasterTableConfig.MasterTableColumn column = config.getColumn(index);

        // If this is set for an icon alone, don't return a text label

        if (column.getColumnType().hasIcon() && !config.isIconTextEnabled())
        {
            return null;
        }

        return column.getText(element);
    }

    public Image getColumnImage(Object obj, int index)
    {
        assert obj instanceof INetmonRecord;

        INetmonRecord element = (INetmonRecord) obj;

        return config.getColumn(index).getIcon(element);
    }

    public String getText(Object obj)
    {
        // The table uses getColumnText and getColumnImage; these single-label calls trip the
        // assertion when assertions are on.
        assert false : "Unsupported operation"; //$NON-NLS-1$
        return null;
    }

    public Image getImage(Object obj)
    {
        assert false : "Unsupported operation"; //$NON-NLS-1$
        return null;
    }
}
