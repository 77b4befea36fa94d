/*
 * Shows the devices of a device preference working copy in a checkable, sortable SWT table, and
 * tells observers whenever the viewer's selection changes. The constructor builds the widgets. The
 * last build step loads a working copy from the plugin and sets it as the viewer input, so the
 * content and label providers must already be attached by then. Rows come from the content
 * provider, and cell text and the first-column icon come from the label provider. Clicking the
 * name or platform header installs a case-insensitive sorter, and callers in the package read the
 * working copy and the viewer through package-private getters and can reload with
 * refreshPreferences.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.devices;

import com.adobe.flexbuilder.util.Pair;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferencesWorkingCopy;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;

import java.util.Observable;

import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.model.WorkbenchLabelProvider;

/**
 * Table to display devices in a {@link IDevicePreferences}
 */
public class DeviceTable extends Observable 
{
    /**
     * Table viewer for device preferences.
     */
    protected CheckboxTableViewer fDeviceCheckboxTableViewer;
    
    /**
     * Device preferences
     */
    private IDevicePreferencesWorkingCopy fDevicePreferencesWorkingCopy;
    
    
    /**
     * Constructor
     * 
     * @param parent {@link Composite} that this table belongs to.
     */
    public DeviceTable(Composite parent)
    {
        buildControls(parent);
        notifyObservers();
    }
    
    /**
     * Table building code.
     * 
     * @param parent {@link Composite} that this table belongs to.
     */
    protected void buildControls(Composite parent)
    {

        // Create the table composite
        Composite tableComposite = new Composite(parent, SWT.NONE);

        // Zero margins keep the table flush with the edges of the parent.
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        tableComposite.setLayout(layout);

        GridData data = new GridData(GridData.FILL_BOTH);
        tableComposite.setLayoutData(data);

        tableComposite.setFont(parent.getFont());

        // Create the table
        int style = SWT.SINGLE | SWT.FULL_SELECTION | SWT.BORDER;
        Table table = new Table(tableComposite, style);
        data = new GridData(GridData.FILL_BOTH);
        // The seven columns below add up to 690 pixels, wider than this 500-pixel hint, so the
        // table may need to scroll sideways.
        data.widthHint = 500;
        // Asks for room for 25 rows: with an item height of 18 pixels, the hint is 450 pixels.
        data.heightHint = table.getItemHeight() * 25;
        table.setLayoutData(data);
        table.setFont(tableComposite.getFont());
        table.setHeaderVisible(true);
        table.setLinesVisible(true);

        // Adding columns
        TableColumn tableColumn = new TableColumn(table, SWT.NONE);
        // Column 0 has no header text and holds the check box and the device icon, because the
        // label provider returns null text for it.
        tableColumn.setWidth(30);

        tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setText(Messages.getString("DevicePreferencePage.name"));
        // Each header click replaces the viewer's sorter, so clicking again reinstalls the same
        // ascending order instead of reversing it.
        tableColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                sortByName();
            }
        });
        tableColumn.setWidth(120);

        tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setText(Messages.getString("DevicePreferencePage.platform"));
        tableColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                sortByPlatform();
            }
        });
        tableColumn.setWidth(110);

        // Columns 3 to 6 only show values, and their listeners do nothing, so clicking them keeps
        // whatever sort is already in place.
        tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setText(Messages.getString("DevicePreferencePage.resolution"));
        tableColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // no sorting for this column
            }
        });
        tableColumn.setWidth(90);

        tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setText(Messages.getString("DevicePreferencePage.stageSize"));
        tableColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // no sorting for this column
            }
        });
        tableColumn.setWidth(110);

        tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setText(Messages.getString("DevicePreferencePage.stageSizeLandscape"));
        tableColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // no sorting for this column
            }
        });
        tableColumn.setWidth(120);

        tableColumn = new TableColumn(table, SWT.NONE);
        tableColumn.setText(Messages.getString("DevicePreferencePage.ppi"));
        tableColumn.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                // no sorting for this column
            }
        });
        tableColumn.setWidth(110);

        // Create and configure the table viewer
        fDeviceCheckboxTableViewer = new CheckboxTableViewer(table);

        // Every change of the single-row selection, including a change to an empty selection,
        // reaches all observers through the overriding notifyObservers.
        fDeviceCheckboxTableViewer.addSelectionChangedListener(new ISelectionChangedListener(){

            public void selectionChanged(SelectionChangedEvent event) 
            {
                notifyObservers();
            }
        });

        fDeviceCheckboxTableViewer.setLabelProvider(new DevicePreferenceLabelProvider());
        fDeviceCheckboxTableViewer.setContentProvider(new DevicePreferenceContentProvider());

        // Both providers must be set before this call, because JFace's setInput requires a content
        // provider.
        refreshPreferences();
    }

    /**
     * Label provider for the device table
     */
    protected class DevicePreferenceLabelProvider extends LabelProvider implements ITableLabelProvider
    {
        /**
         * Supplies the column-0 icon and is disposed together with this provider.
         */
        private WorkbenchLabelProvider labelProvider = new WorkbenchLabelProvider();
        
        /**
         * Only column 0 gets an image. A non-device element trips the assertion and, with
         * assertions disabled, gets no image.
         */
        public Image getColumnImage(Object element, int columnindex)
        {
            if (element instanceof IVirtualDevice)
            {
                if (columnindex == 0)
                {
                    return labelProvider.getImage(element);
                }
                else
                {
                    return null;
                }
            }
            else
            {
                assert false;
                return null;
            }
        }

        /**
         * Maps the column index to text: 1 is the name, 2 the platform name, 3 the resolution, 4
         * the usable size, 5 the landscape usable size and 6 the pixel density as an integer
         * string. Column 0 has only the check box and icon.
         */
        public String getColumnText(Object element, int columnindex)
        {
            if (element instanceof IVirtualDevice)
            {

                IVirtualDevice virtualDevice = ((IVirtualDevice) element);
                if (columnindex == 0)
                {
                    return null;
                }
                else if (columnindex == 1)
                {
                    return virtualDevice.getName();
                }
                else if (columnindex == 2)
                {
                    return virtualDevice.getPlatform().getName();
                }
                else if (columnindex == 3)
                {
                    Pair<Integer, Integer> resolution = virtualDevice.getResolution();
                    // Pairs print left then right, so a pair of 480 and 800 shows as "480 x 800".
                    return resolution.getLeft() + " x " + resolution.getRight();
                }
                else if (columnindex == 4)
                {
                    Pair<Integer, Integer> resolution = virtualDevice.getUsableSize();
                    return resolution.getLeft() + " x " + resolution.getRight();
                }
                else if (columnindex == 5)
                {
                    Pair<Integer, Integer> resolution = virtualDevice.getUsableSizeLandscape();
                    return resolution.getLeft() + " x " + resolution.getRight();
                }
                else if (columnindex == 6)
                {
                    return Integer.toString(virtualDevice.getPPI());
                }
            }
            // Reached for a non-device element or an index outside 0 to 6. With assertions
            // disabled, the cell text is null.
            assert false;
            return null;
        }
        
        @Override
        public void dispose()
        {
            // Releases the delegate's resources before the base class cleanup.
            labelProvider.dispose();
            super.dispose();
        }
    }

    /**
     * Content provider for the device table
     */
    protected class DevicePreferenceContentProvider implements IStructuredContentProvider
    {
        public void dispose()
        {
            // there is no resource to dispose
        }

        public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
        {
            // nothing to do
        }

        /**
         * Accepts either a preference set, whose getItems array becomes the rows, or a device
         * array, which is returned unchanged. Any other input returns null when assertions are
         * disabled.
         */
        public Object[] getElements(Object inputElement)
        {
            if (inputElement instanceof IDevicePreferences)
            {
                return ((IDevicePreferences) inputElement).getItems();
            }
            if (inputElement instanceof IVirtualDevice[])
            {
                return (IVirtualDevice[]) inputElement;
            }
            else
            {
                assert false;
                return null;
            }
        }
    }

    /**
     * Sort the devices based on the device name
     */
    protected void sortByName()
    {
        // Ignoring case puts "alpha" before "Beta"; a plain compareTo would put "Beta" first,
        // because 'B' (66) sorts below 'a' (97).
        fDeviceCheckboxTableViewer.setSorter(new ViewerSorter()
        {
            public int compare(Viewer viewer, Object e1, Object e2)
            {
                // The casts require every row to be an IVirtualDevice, and any other element
                // throws ClassCastException.
                return ((IVirtualDevice) e1).getName().compareToIgnoreCase(((IVirtualDevice) e2).getName());
            }

            // Returning true makes the viewer re-sort after an update to any property of any
            // element.
            public boolean isSorterProperty(Object element, String property)
            {
                return true;
            }
        });
    }
    
    /**
     * Sort the devices based on the platform name
     */
    protected void sortByPlatform()
    {
        fDeviceCheckboxTableViewer.setSorter(new ViewerSorter()
        {
            public int compare(Viewer viewer, Object e1, Object e2)
            {
                // Devices on the same platform compare as 0, because the device name gives no
                // tie-break.
                return ((IVirtualDevice)e1).getPlatform().getName().compareToIgnoreCase(
                        ((IVirtualDevice)e2).getPlatform().getName());
            }

            public boolean isSorterProperty(Object element, String property)
            {
                return true;
            }
        });
    }

    /**
     * @return Device preferences working copy
     */
    IDevicePreferencesWorkingCopy getDevicePreferences()
    {
        // Returns the working copy set by the latest refreshPreferences call. A reload replaces
        // it, so a reference taken earlier may no longer be the table's input.
        return fDevicePreferencesWorkingCopy;
    }

    /**
     * @return Checkbox table viewer with device preferences.
     */
    CheckboxTableViewer getTableViewer()
    {
        return fDeviceCheckboxTableViewer;
    }
    
    @Override
    public void notifyObservers()
    {
        // Observable.notifyObservers does nothing unless the changed flag is set, so the flag is
        // set first. The base call then notifies every observer with a null argument and clears
        // the flag.
        setChanged();
        super.notifyObservers();
    }
    
    /**
     * Retrieve a working copy of device preferences and set it as the table viewers input element
     */
    void refreshPreferences()
    {
        // Each call stores whatever getWorkingCopy returns from the plugin's device preferences
        // and makes it the viewer input, dropping the reference held before.
        fDevicePreferencesWorkingCopy = MultiPlatformPlugin.getDefault()
                .getDevicePreferences().getWorkingCopy();

        fDeviceCheckboxTableViewer.setInput(fDevicePreferencesWorkingCopy);
        fDeviceCheckboxTableViewer.refresh();
    }
}
