package com.adobe.flexbuilder.css.editor.ui.pi.dialogs;

import com.adobe.flexbuilder.css.editor.ui.pi.model.CSSPropertiesModel;
import com.adobe.flexbuilder.editorcore.ui.pi.model.IPropertiesModel;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

/**
 * Base class for skin state dialogs that edit the asset of each state in a table.
 *
 */
public abstract class MultiSkinsDialog extends Dialog
{
    protected static final String COL_STATE = "state";
    protected static final String COL_ASSET = "asset";
    protected TableViewer tableViewer;
    protected final IPropertiesModel model;
    protected String property;

    public MultiSkinsDialog(Shell parentShell, IPropertiesModel model)
    {
        super(parentShell);
        // The base style is kept and only resizing is added, so the table can grow with the
        // dialog.
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.model = model;
    }

    /** This will make sure the user has a way to cancel the dialog. If you add other actions, be sure to
        call the base method! */
    protected void configureShell(Shell newShell)
    {
        super.configureShell(newShell);
        // Closing the window through the title bar goes through cancelPressed, so it is handled
        // the same way as the Cancel button.
        newShell.addShellListener(new ShellAdapter()
            {
                public void shellClosed(ShellEvent e)
                {
                    cancelPressed();
                }
            });
    }
    
    /**
     * Called once while the table is built; the returned array is both the viewer input and the
     * list the tab traversal indexes into.
     */
    protected abstract Object[] getTableData();

    /** We create the label provider so that the table can be created before its data is known */
    protected abstract ITableLabelProvider createLabelProvider();

    /** The cell editor depends on the table, so we need the table already created... */
    protected abstract CellEditor createCellEditor(Table table);

    /** A cell modifier is needed for cell editing. You can use CellModifierBase. */
    protected abstract ICellModifier createCellModifier();

    
    /**
     * Builds a two-column table of state and asset and wires up its viewer. Only the asset column
     * gets a cell editor; the state column stays read-only.
     */
    protected Table createTable(Composite parent, String assetColLabel)
    {
        Table table;

	    table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION | SWT.HIDE_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL);

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.widthHint = 350;
        gd.heightHint = 100;
        table.setLayoutData(gd);
        
	    table.setHeaderVisible(true);
	    table.setLinesVisible(true);

	    TableColumn c1 = new TableColumn(table, SWT.LEFT);
        c1.setText(SkinMessages.getString("SkinDialog.colState"));
	    TableColumn c2 = new TableColumn(table, SWT.LEFT);
        c2.setText(assetColLabel);

	    tableViewer = new TableViewer(table);

	    // Set up the table viewer.
	    tableViewer.setColumnProperties(new String[]{COL_STATE, COL_ASSET});
	    tableViewer.setContentProvider(new ArrayContentProvider());

	    // Input is set before the label provider, which is why the label provider may be created
	    // without the data being known.
	    tableViewer.setInput(getTableData());
        tableViewer.setLabelProvider(createLabelProvider());
        // The array order matches setColumnProperties: a null entry leaves the state column
        // without an editor.
        tableViewer.setCellEditors(new CellEditor[] { null, createCellEditor(table) });

        tableViewer.setCellModifier(createCellModifier());
        
        // Set the table column widths.
	    c1.pack();
        // The parent is packed first so the client area has a real width, and the asset column
        // takes what the state column leaves. For example, a 350-pixel client area and an 80-pixel
        // state column give the asset column 270 pixels.
        parent.pack();
	    c2.setWidth(table.getClientArea().width - c1.getWidth());

        // hack for cell editors -- works fine for text editors with small font sizes...
        table.addListener(SWT.MeasureItem, new Listener ()
            {
                public void handleEvent(Event event)
                {
                    // Use a fixed item height for every row.
                    event.height = 16;
                }
            });
        
        return table;
    }



    /**
     * Stateless label provider with no images and no listener support. Subclasses only supply the
     * column text.
     */
    protected abstract class LabelProviderBase implements ITableLabelProvider
    {
        public Image getColumnImage(Object element, int columnIndex)
        {
            return null;
        }

        public void addListener(ILabelProviderListener listener) {}

        public void dispose() {}

        public boolean isLabelProperty(Object element, String property)
        {
            // Any property change counts as affecting the label, so every update redraws the text.
            return true;
        }

        public void removeListener(ILabelProviderListener listener) {}   
    }

    /**
     * Only the asset column can be edited. After each edit, modify refreshes just that column of
     * the changed row.
     */
    protected abstract class CellModifierBase implements ICellModifier
    {
        public boolean canModify(Object element, String property)
        {
            return property.equals(COL_ASSET);
        }

        protected abstract void doModify(Object element, Object value);

        public void modify(Object tableItem, String property, Object value)
        {
            assert property.equals(COL_ASSET);

            // The viewer passes the TableItem, not the model element, so the element is read from
            // its data.
            Object element = ((TableItem)tableItem).getData();
            doModify(element, value);

            tableViewer.update(element, new String[] { COL_ASSET });
        }
    }

    /** Make the table respond properly to tab keys */
    protected class GridTraverseListener implements TraverseListener
    {
        private Table table;
        /**
         * Must be in the same order as the table rows, since the selection index is used to index
         * into it.
         */
        private Object[] listData;

        public GridTraverseListener(Table table, Object[] listData)
        {
            this.table = table;
            this.listData = listData;
        }

        public void keyTraversed(TraverseEvent e) {
            // With no selection the index is -1, so tab-next goes to row 0 and going back goes to
            // the last row.
            int index = table.getSelectionIndex();
            if (e.detail == SWT.TRAVERSE_TAB_NEXT) {
                index++;
                if (index == table.getItemCount())
                    index = 0;
            } else {
                index--;
                if (index < 0)
                    index = table.getItemCount() - 1;
            }

            table.setSelection(index);
            // Column 1 is the asset column, the only one that has a cell editor.
            tableViewer.editElement(listData[index], 1);
        }
    }
    
    /**
     * Gets the properties of the skin states
     *
     * @param masterProperty the primary property of the skin
     *
     * @return the state properties of the skin
     */
    protected String[] getStateProperties(String masterProperty)
    {
        // The model must be a CSSPropertiesModel, or this cast throws ClassCastException.
        CSSPropertiesModel cssModel = (CSSPropertiesModel)model;
        return cssModel.getSkinStateProperties(masterProperty);
    }

    /**
     * Returns the state names of the skin, each starting with an upper-case letter
     *
     * @param masterProperty the primary property of the skin
     */
    protected String[] getStateNames(String masterProperty)
    {
        CSSPropertiesModel cssModel = (CSSPropertiesModel)model;
        String[] states = cssModel.getSkinStates(masterProperty);
        // Need to convert states to friendly names, such as "Highlighted" from "highlighted"
        String[] friendlyNames = new String[states.length];
        for (int i = 0; i < states.length; i++)
        {
            String state = states[i];
            // Only the first character is upper-cased, so "highlighted" becomes "Highlighted". An
            // empty state name would throw here.
            friendlyNames[i] =
                    new StringBuilder(String.valueOf(Character.toUpperCase(state.charAt(0))))
                        .append(state.substring(1)).toString();
        }
    
        return friendlyNames;
    }
}
