/*
 * Builds the iOS target-device panel: a label and a read-only combo that lists three device
 * families, with the first entry (all devices) preselected. getData looks up the combo's current
 * text in a static table and returns an array of device-family codes. It therefore needs
 * createControl to have run first, and it needs every combo item to be a key in that table.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.properties;

import com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformSpecificSettingsUI;
import com.adobe.flexide.editorcore.ui.controls.EnablingComposite;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class IOSPlatformSpecificSettingsUI implements
		IPlatformSpecificSettingsUI {
	
	/**
	 * Keys are the exact display strings of TARGET_DEVICES_FAMILY, including the localized first
	 * entry, so lookups match only text that the combo itself shows.
	 */
	static Map<String, String[]> TARGET_DEVICES_MAP = new HashMap<String, String[]>();
	
	static String[] TARGET_DEVICES_FAMILY = {
		Messages.getString("IOSPlatformSpecificSettingsUI.targetDevices.All"),
		"iPhone/iPod Touch",
		"iPad"						
	};	

	// Device family codes: "1" = iPhone/iPod Touch, "2" = iPad
	static
	{
		TARGET_DEVICES_MAP.put(TARGET_DEVICES_FAMILY[0], new String[]{"1","2"});
		TARGET_DEVICES_MAP.put(TARGET_DEVICES_FAMILY[1], new String[]{"1"});
		TARGET_DEVICES_MAP.put(TARGET_DEVICES_FAMILY[2], new String[]{"2"});		
	}
	
	private Composite fControl;
	private Combo fTargetDevicesCombo;


	@Override
	public Composite createControl(Composite parent) {
		fControl = new EnablingComposite(parent, SWT.NONE);
		fControl.setFont(parent.getFont());
		// Two columns place the label and the combo side by side on one row.
		fControl.setLayout(new GridLayout(2, false));
		fControl.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label targetDevicesLabel = new Label(fControl, SWT.WRAP);
		targetDevicesLabel.setLayoutData(new GridData());
		targetDevicesLabel
				.setText(Messages.getString("IOSPlatformSpecificSettingsUI.targetDevicesLabel"));
		fTargetDevicesCombo = new Combo(fControl, SWT.READ_ONLY);
		fTargetDevicesCombo.setLayoutData(new GridData());
		fTargetDevicesCombo.setItems(TARGET_DEVICES_FAMILY);
		fTargetDevicesCombo.select(0);
		return fControl;
	}

	@Override
	public Composite getControl() {
		return fControl;
	}

	@Override
	public Object getData() {
		// Selecting "iPad" returns {"2"}, and selecting the first item returns {"1","2"}.
		return TARGET_DEVICES_MAP.get(fTargetDevicesCombo.getText());
	}
}
