/*
 * Lets the user manage virtual device definitions in a preference page. A DeviceTable shows the
 * devices of a working copy of the device preferences, and the Add, Edit and Remove buttons change
 * that working copy, either through AddOrEditDeviceDialog or by direct removal. The page observes
 * the table, so each notification re-runs enableButtons to match the current selection. performOk
 * commits the working copy, and performDefaults resets it to the default devices while keeping the
 * other devices that were listed before.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.devices;

import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.devices.DevicePreferenceInitializer;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferences;
import com.adobe.flexide.project.multiplatform.devices.IDevicePreferencesWorkingCopy;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDevice;
import com.adobe.flexide.project.multiplatform.devices.IVirtualDeviceWorkingCopy;

import java.util.Iterator;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class DevicePreferencePage extends PreferencePage implements IWorkbenchPreferencePage, Observer
{
    private DeviceTable fDeviceTable;
    private Button fAddButton;
    private Button fEditButton;
    private Button fRemoveButton;

    public DevicePreferencePage() 
    {
        super();

        setDescription(Messages.getString("DevicePreferencePage.detailedDescription")); //$NON-NLS-1$
    }

    protected Control createContents(Composite ancestor) 
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(ancestor, "com.adobe.flexbuilder.help.DeviceConfigurationsPreferencePage");
        
        Composite parent = new Composite(ancestor, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        parent.setLayout(layout);
        Font font = ancestor.getFont();
        parent.setFont(font);

        ((GridLayout) parent.getLayout()).verticalSpacing = 10;
        
        // Create the table containing Devices
        fDeviceTable = new DeviceTable(parent);
        // Registering as an observer makes update run on each table notification, which is how the
        // buttons follow selection changes after the initial layout.
        fDeviceTable.addObserver(this);
    
        // Add buttons for Devices on the right side of table
        Composite buttons = new Composite(parent, SWT.NONE);
        buttons.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
        layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        buttons.setLayout(layout);
        buttons.setFont(font);

        fAddButton = createPushButton(buttons, Messages.getString("DevicePreferencePage.add")); //$NON-NLS-1$
        fAddButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                addDevice();
            }
        });

        fEditButton = createPushButton(buttons, Messages.getString("DevicePreferencePage.edit")); //$NON-NLS-1$
        fEditButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                editDevice();
            }
        });

        fRemoveButton = createPushButton(buttons, Messages.getString("DevicePreferencePage.remove")); //$NON-NLS-1$
        fRemoveButton.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event evt) {
                removeDevice();
            }
        });

        // Sets the starting state from the viewer selection at build time; when nothing is
        // selected, Edit and Remove start disabled.
        enableButtons();
        
        return parent;
    }

    /**
     * Removes every selected device from the working copy by its name, then refreshes the whole
     * viewer because rows disappear. The change goes to the working copy, which performOk later
     * commits.
     */
    private void removeDevice()
    {
        IStructuredSelection selection = (IStructuredSelection) fDeviceTable.getTableViewer().getSelection();
        IDevicePreferencesWorkingCopy prefs = fDeviceTable.getDevicePreferences();
        for (Iterator iter = selection.iterator();iter.hasNext();)
        {
            IVirtualDevice virtualDevice = (IVirtualDevice) iter.next();
            prefs.removeItem(virtualDevice.getName());
        }
        fDeviceTable.getTableViewer().refresh();
    }

    private void addDevice()
    {
        IDevicePreferencesWorkingCopy prefs = fDeviceTable.getDevicePreferences();
        // prefs.addItem() creates the new device's working copy before the dialog opens, and the
        // dialog also receives the whole preferences. The viewer is refreshed only when the dialog
        // ends with OK.
        AddOrEditDeviceDialog dialog = new AddOrEditDeviceDialog(getShell(), prefs.addItem(), prefs);
        dialog.setTitle(Messages.getString("DevicePreferencePage.addOrEdit.add"));
        if (dialog.open() != Window.OK)
            return;
        fDeviceTable.getTableViewer().refresh();        
    }

    private void editDevice()
    {
        IStructuredSelection selection = (IStructuredSelection) fDeviceTable.getTableViewer().getSelection();
        // Only the first selected device is edited, even when several rows are selected. With an
        // empty selection the method returns without opening the dialog.
        IVirtualDevice virtualDevice = (IVirtualDevice) selection.getFirstElement();
        if (virtualDevice == null)
            return;

        IDevicePreferencesWorkingCopy prefs = fDeviceTable.getDevicePreferences();
        AddOrEditDeviceDialog dialog = new AddOrEditDeviceDialog(getShell(), prefs.modifyItem(virtualDevice.getName()), prefs);
        dialog.setTitle(Messages.getString("DevicePreferencePage.addOrEdit.edit"));
        if (dialog.open() != Window.OK)
            return;
        fDeviceTable.getTableViewer().refresh(virtualDevice);
    }

    protected Button createPushButton(Composite parent, String label) 
    {
        // make the button at least 61 horizontal dialog units wide
        Button button = new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());
        button.setText(label);
        GridData gd = new GridData();
        // The width is the larger of 61 dialog units in pixels and the label's natural width, so a
        // long label is not clipped. For example, a label narrower than the converted width still
        // gets the full width, while a wider label keeps its own width.
        int widthHint = convertHorizontalDLUsToPixels(61);
        Point minButtonSize = button.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        gd.widthHint = Math.max(widthHint, minButtonSize.x);
        gd.horizontalAlignment = GridData.FILL;
        button.setLayoutData(gd);
        return button;
    }
    
    /**
     * @see IWorkbenchPreferencePage#init(IWorkbench)
     */
    public void init(IWorkbench arg0) 
    {
        // nothing to do
    }
    
    /**
     * Enable the state of the buttons based on the content and selection of the table.
     */
    protected void enableButtons() 
    {
        IStructuredSelection selection = (IStructuredSelection) fDeviceTable.getTableViewer().getSelection();
        int selectionCount = selection.size();

        // Edit follows the first selected device's read-only flag. Remove is enabled only if some
        // other device shares that device's platform, so the last device of a platform cannot be
        // removed. For example, with two devices on platform P and one on Q, selecting the Q
        // device disables Remove. With several rows selected, only the first is checked.
        if (selectionCount > 0) 
        {
            IVirtualDevice[] items = fDeviceTable.getDevicePreferences().getItems();

            IVirtualDevice device = (IVirtualDevice) selection.getFirstElement();
            fEditButton.setEnabled(!device.isReadOnly());

            IPlatform selectedPlatform = device.getPlatform();
            fRemoveButton.setEnabled(false);
            for (IVirtualDevice item : items)
            {
                if (!item.equals(device) && item.getPlatform().equals(selectedPlatform))
                {
                    fRemoveButton.setEnabled(true);
                    break;
                }
            }
        } 
        else 
        {
            fEditButton.setEnabled(false);
            fRemoveButton.setEnabled(false);
        }
    }

    /**
     * Called by the device table as its Observer. The arguments are ignored and the buttons are
     * recomputed from the current selection.
     */
    public void update(Observable o, Object arg)
    {
        enableButtons();
    }
    
    protected void performApply()
    {
        // JFace's inherited apply calls performOk, which commits the working copy here, before the
        // table reloads its preferences.
        super.performApply();
        fDeviceTable.refreshPreferences();
    }
    
    public boolean performOk()
    {
        IDevicePreferencesWorkingCopy devicePreferences = fDeviceTable.getDevicePreferences();
        devicePreferences.commit();
        return super.performOk();
    }

    protected void performDefaults()
    {
        IDevicePreferences prefs = DevicePreferenceInitializer.getDefaultDevices();
        IDevicePreferencesWorkingCopy workingCopy = fDeviceTable.getDevicePreferences();
        // This snapshot of the current devices is taken before copyFrom replaces the working
        // copy's contents with the defaults.
        IVirtualDevice[] toRestore = workingCopy.getItems();
        
        workingCopy.copyFrom(prefs);
        
        // Re-adds each earlier device whose name is not among the defaults, copying every field.
        // User-defined devices therefore survive a restore, while a device that shares a default's
        // name takes the default values. For example, old devices A and MyPhone with defaults A
        // and B give A with default values, B and MyPhone.
        for (int i = 0; i < toRestore.length; i++)
        {
            IVirtualDevice vd = toRestore[i];
            if (workingCopy.getItem(vd.getName()) == null)
            {
                IVirtualDeviceWorkingCopy add = workingCopy.addItem();
                add.setID(vd.getID());
                add.setName(vd.getName());
                add.setPlatform(vd.getPlatform());
                add.setPPI(vd.getPPI());
                add.setReadOnly(vd.isReadOnly());
                add.setResolution(vd.getResolution());
                add.setUsableSize(vd.getUsableSize());
                add.setUsableSizeLandscape(vd.getUsableSizeLandscape());
                add.setIsPlatformCalculatingUsableSize(vd.isPlatformCalculatingUsableSize());
                add.commit();

            }
        }

        
        // The viewer and buttons are refreshed once the working copy is rebuilt, before the
        // inherited defaults handling runs.
        fDeviceTable.getTableViewer().refresh();
        enableButtons();
        super.performDefaults();
    }
}
