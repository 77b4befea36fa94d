package com.adobe.flexbuilder.mxml.editor.views.multiplatform;

import com.adobe.flexbuilder.mxml.editor.Messages;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 *	This control implements the combo box of target devices that appears in
 * the two-up design editor.
 * 
 */
public class DeviceCombo extends Composite
{
	public static final String CONFIGURE_DEVICES_PREFERENCE_PAGE_ID = "com.adobe.flashbuilder.project.multiplatform.ui.devices.DevicePreferences";

	public DeviceCombo(Composite inParent, int inStyle, ConfigurationManager inConfiguration)
	{
		super(inParent, inStyle);
		
		myConfiguration = inConfiguration;
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.horizontalSpacing = 5;
		layout.marginHeight = 0;
		layout.marginWidth = 1;	// Have to leave a little room for the border
		layout.verticalSpacing = 0;
		this.setLayout(layout);
		
		Label myLabel = new Label(this, SWT.NONE);
		myLabel.setText(Messages.getString("DeviceCombo.Label"));
		GridData labelData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		myLabel.setLayoutData(labelData);
		
		myCombo = new Combo(this, inStyle);
		GridData comboData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        if ( Platform.getOS().equals( Platform.OS_WIN32 ) ) {
        	comboData.widthHint = WIDTH_HINT_WIN;
        } else {
        	comboData.widthHint = WIDTH_HINT_MAC;
        }
		myCombo.setLayoutData(comboData);

		addListeners();
		
		// Fill the list only after the listeners are hooked, so that a device list change arriving
		// later reaches the refresh; the refresh then selects the configuration's current device.
		refreshComboList();
	}

	/************************************************************
	 * Private Methods
	 ************************************************************/
	
	
	/**
	 * Hook listeners for both UI events and changes to the design configuration.
	 * 
	 */
	private void addListeners()
	{
		// Hook the UI events
		myCombo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				handleSelection();
			}
		});
		
		// Listen for changes to the design configuration
		myConfiguration.addListener(new DesignConfigurationAdapter()
		{
			public void currentDeviceChanged(ConfigurationManager inConfiguration)
			{
				if (myCombo.isDisposed())
					return;
				String deviceName = inConfiguration.getCurrentDeviceName();
				// Reselect only when nothing is selected or the combo shows a different name than
				// the configuration. This keeps the change this combo sent through
				// setCurrentDevice from coming back and reselecting the same item.
				if (mySelectedIndex == NO_SELECTION || ! deviceName.equals(myCombo.getItem(mySelectedIndex)))
				{
					setSelectedDeviceByName(deviceName);					
				}
			}
			
			public void deviceListChanged(ConfigurationManager inConfiguration)
			{
				if (! myCombo.isDisposed())
					refreshComboList();
			}
		});
	}

	/**
	 * 	Handle a selection made by the user.
	 * 
	 */
	private void handleSelection()
	{
		// The combo may report NO_SELECTION even when an item was selected,
		// so we remember the last selected index and set it back when this happens.
        int comboSelection = myCombo.getSelectionIndex();
		if (comboSelection == NO_SELECTION)
		{
			// When the combo reports -1, the last remembered index is put back and the
			// configuration is left unchanged, so a spurious empty selection never clears the
			// current device.
			setSelectedIndex(mySelectedIndex);	// Force it back and ignore
		}
		else
		{
			mySelectedIndex = comboSelection;
	       	// Store the index before notifying the configuration, so the currentDeviceChanged
	       	// callback sees the same name at mySelectedIndex and does not select again.
	       	myConfiguration.setCurrentDevice(myCombo.getItem(mySelectedIndex));
		}
	}

	/**
	 * Set up the list of devices in the combo.
	 * 
	 */
	private void refreshComboList()
	{
		// removeAll drops the combo's own selection, so the current device must be reselected by
		// name at the end.
		myCombo.removeAll();
		
        String [] deviceNames = getDeviceNames();
        for (String name : deviceNames)
        {
			myCombo.add(name);	
		}
		
        // Set a reasonable number of visible items to display in the combo's
        // drop down.
        if ( Platform.getOS().equals( Platform.OS_WIN32 ) ) {
        	// The drop-down shows up to 25 rows only on Windows; elsewhere the platform default is
        	// kept.
        	myCombo.setVisibleItemCount(25);
        }
		
		// Lastly, make sure the current device is selected.
		setSelectedDeviceByName(myConfiguration.getCurrentDeviceName());		
	}

	/**
	 * Get the names of the devices that should be put into the combo.
	 * If there are no devices, a single placeholder entry is returned.
	 * 
	 * @return An array of strings, each of which represents the
	 * name of a device to appear in the combo.
	 */
	private String [] getDeviceNames()
	{
        String [] deviceNames = myConfiguration.getDeviceNames();
        if (deviceNames.length == 0)
        {
        	// With no devices, the combo holds one placeholder entry and is never empty. If the
        	// user picks it, its text is passed to setCurrentDevice like a device name.
        	deviceNames = new String [1];
        	deviceNames[0] = Messages.getString("DeviceCombo.NoDevice");
        }
        return deviceNames;
	}

	/**
	 * Make a device the selected item, given its name.
	 * 
	 * @param inName The name of the device to select.
	 */
	private void setSelectedDeviceByName(String inName)
	{
		int itemCount = myCombo.getItemCount();
		// Reset first so that a name not in the list leaves mySelectedIndex at -1, although the
		// combo's previous selection is not cleared here. With duplicate names the loop keeps the
		// last match.
		mySelectedIndex = NO_SELECTION;
		
		for (int i = 0; i < itemCount; i++)
		{
			if (myCombo.getItem(i).equals(inName))
			{
				setSelectedIndex(i);
			}
		}		
	}
	
	/**
	 * Set the selected menu item by index
	 * @param inIndex
	 */
	private void setSelectedIndex(int inIndex)
	{
		// The index is stored even for -1, and handleSelection relies on this remembered value.
		mySelectedIndex = inIndex;
		if (inIndex == NO_SELECTION)
		{
			myCombo.deselectAll();
		}
		else
		{
			myCombo.select(inIndex);
		}
	}
	
	/************************************************************
	 * Member Variables
	 ************************************************************/
	
	// The combo box itself and the current selection index.
	private Combo			myCombo;
	/**
	 * Holds -1 when no item matches the configuration's current device.
	 */
	private int				mySelectedIndex;
	
	// The configuration on which this combo acts.
	private ConfigurationManager	myConfiguration;
	
	// Contants
	private static final int NO_SELECTION = -1;
	// Width hint for combo (OS dependent sizing)
	private static final int WIDTH_HINT_MAC = 160;	
	private static final int WIDTH_HINT_WIN = 120;
}
