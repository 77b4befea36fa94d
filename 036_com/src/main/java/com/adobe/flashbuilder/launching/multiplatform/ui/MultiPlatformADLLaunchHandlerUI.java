/*
 * Shows a read-only device combo and a button that opens the device preferences page, and enables
 * them only while the ADL launch handler is selected. createLaunchHandlerUI registers this object
 * as a device-preference listener, builds the widgets and calls updateUI; initialize records the
 * configuration's saved device and calls updateUI again. updateUI refills the combo with a default
 * entry followed by the devices of the selected platform, and applySettings writes the chosen
 * device name back, or null for the default entry. A combo selection or a device-list change
 * notifies observers, and dispose removes the listener again.
 */
package com.adobe.flashbuilder.launching.multiplatform.ui;

import com.adobe.flexbuilder.project.IPreferenceListChangeListener;
import com.adobe.flexbuilder.project.IPreferenceListDelta;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfiguration;
import com.adobe.flexide.launching.multiplatform.IMultiPlatformLaunchConfigurationWorkingCopy;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.MultiPlatformADLLaunchHandler;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;
import com.adobe.flexide.project.multiplatform.devices.IDevice;

import java.util.Observable;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.dialogs.PreferencesUtil;

/**
 * Extends Observable so a hosting tab can be told when the device choice or the device list
 * changes.
 */
public class MultiPlatformADLLaunchHandlerUI extends Observable implements IMultiPlatformLaunchHandlerUI2, IPreferenceListChangeListener {
	
	private final String ID = "com.adobe.flashbuilder.launching.multiplatform.ui.MultiPlatformADLLaunchHandlerUI";
	private static final String DEVICE_PREFERENCES_PAGE_ID =
	"com.adobe.flashbuilder.project.multiplatform.ui.devices.DevicePreferences";
	
	/**
	 * Always the first combo item, at index 0, meaning no specific device; applySettings turns it
	 * into a null device name.
	 */
	private static final String DEFAULT_ON_DESKTOP_DEVICE = 
		Messages.getString("MultiPlatformADLLaunchHandlerUI.ChooseDevice");
	
	private Combo fDevicesCombo;
	private Button fConfigureButton;
	
	private IMultiPlatformLaunchHandler fSelectedLaunchHandler;
	private IPlatform fSelectedPlatform;
	/**
	 * Device name saved in the configuration; updateUI uses it only when the combo had no
	 * selection before refilling.
	 */
	private String fInitialDevice;
	private String launchHandlerID;
	private IMultiPlatformLaunchHandlerUI[] childLaunchHandlerUIs;
	private String parentClass;
	
	@Override
	public void setLaunchHandlerID(String launchHandlerID) {
		this.launchHandlerID = launchHandlerID;
	}
	
	public String getLaunchHandlerID() {
		return launchHandlerID;
	}

	/**
	 * Adds this object as a preference listener on every call, and only dispose removes it. The
	 * combo spans two of the three grid columns and the button takes the third.
	 */
	@Override
	public void createLaunchHandlerUI(final Composite parent,
			IMultiPlatformLaunchConfiguration launchConfiguration,
			String launchMode, IMultiPlatformLaunchHandler launchHandler, int level) {
		
		MultiPlatformPlugin.getDefault().getDevicePreferences().addPreferenceListChangeListener(this);
		
		Composite deviceComposite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		deviceComposite.setLayoutData(gd);
		GridLayout deviceLayout = new GridLayout(3, false);
		deviceLayout.marginHeight = 0;
		deviceLayout.marginWidth = 0;		
		deviceComposite.setLayout(deviceLayout);
				
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalSpan = 2;
		
		fDevicesCombo = new Combo(deviceComposite, SWT.READ_ONLY);
		fDevicesCombo.setLayoutData(gd);
		fDevicesCombo.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Observable skips notifyObservers unless setChanged was called first.
				setChanged();
				notifyObservers();
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}			
		});
		fConfigureButton = new Button(deviceComposite, SWT.CENTER);
		fConfigureButton.setLayoutData(new GridData());
		fConfigureButton.setText(Messages.getString("MultiPlatformADLLaunchHandlerUI.Configure"));
		fConfigureButton.addSelectionListener(new SelectionListener(){

			@Override
			public void widgetSelected(SelectionEvent e) {
		        // The dialog shows only the device page; edits made there come back through
		        // preferenceListChanged.
		        PreferencesUtil.createPreferenceDialogOn(parent.getShell(), 
		        		DEVICE_PREFERENCES_PAGE_ID, 
		        		new String[] {DEVICE_PREFERENCES_PAGE_ID}, null).open();				
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}			
		});
		
		// Null is not a MultiPlatformADLLaunchHandler, so the combo stays empty and both controls
		// start disabled until initialize or a later updateUI.
		updateUI(null, null);
	}
	
	@Override
	public void updateUI(IPlatform platform,
			IMultiPlatformLaunchHandler launchHandler) {
		
		// Kept so preferenceListChanged can rerun updateUI with the same selection.
		fSelectedPlatform = platform;
		fSelectedLaunchHandler = launchHandler;
		
		try {
			if(fDevicesCombo != null && !fDevicesCombo.isDisposed()){
				
				if(fSelectedLaunchHandler instanceof MultiPlatformADLLaunchHandler) {
					IDevice[] devices = launchHandler.getDevices(null, new NullProgressMonitor());		
					String preText = null;
					// Read before removeAll, which also clears the selection.
					if(fDevicesCombo.getSelectionIndex() >= 0){
						preText = fDevicesCombo.getItem(fDevicesCombo.getSelectionIndex());
					}
					fDevicesCombo.removeAll();
					// adding the default entry first
					fDevicesCombo.add(DEFAULT_ON_DESKTOP_DEVICE);
					
					if(devices == null || devices.length == 0) {
						fDevicesCombo.setEnabled(false);
					} else{
						fDevicesCombo.setEnabled(true);
						for(int i = 0; i < devices.length; ++i){
							// Compared by identity, so only devices whose platform is the very
							// object passed in are listed.
							if(devices[i].getPlatform() == platform){
								fDevicesCombo.add(devices[i].getName());
							}
						}
					}
					
					// The earlier selection wins over fInitialDevice; for example, if the
					// previously selected device was deleted in preferences, no item matches and
					// the check below falls back to index 0.
					if(preText != null){
						for(int i = 0; i < fDevicesCombo.getItemCount(); ++i){
							if(fDevicesCombo.getItem(i).equals(preText)){
								fDevicesCombo.select(i);
								break;
							}
						}
					}
					else if(fInitialDevice != null){
						for(int i = 0; i < fDevicesCombo.getItemCount(); ++i){
							if(fDevicesCombo.getItem(i).equals(fInitialDevice)){
								fDevicesCombo.select(i);
								break;
							}
						}
					}
					
					if(fDevicesCombo.getSelectionIndex() == -1){
						fDevicesCombo.select(0);
					}
				}
				 
				// Applied whether or not the combo was refilled, so any other handler leaves both
				// controls disabled.
				fDevicesCombo.setEnabled(launchHandler instanceof MultiPlatformADLLaunchHandler);
				fConfigureButton.setEnabled(launchHandler instanceof MultiPlatformADLLaunchHandler);
			}
		} catch (CoreException e) {
			// getDevices fails before removeAll, so the combo keeps its old items and enabled
			// state.
			GlobalLog.log(e.getMessage(), e);
		}
	}

	@Override
	public void dispose() {
		if(fDevicesCombo != null && !fDevicesCombo.isDisposed()){
			fDevicesCombo.dispose();
		}
		MultiPlatformPlugin.getDefault().getDevicePreferences().removePreferenceListChangeListener(this);
	}

	@Override
	public void preferenceListChanged(IPreferenceListDelta delta) {
		// Refreshes the items first, so observers notified next already see the new device list.
		updateUI(fSelectedPlatform, fSelectedLaunchHandler);
		setChanged();
		notifyObservers();
	}

	@Override
	public void applySettings(IMultiPlatformLaunchConfigurationWorkingCopy config) {
		String item = null;
		// Index 0 is the default entry and -1 means nothing is selected; both give a null device
		// name. This assumes the combo was already created.
		if(fDevicesCombo.getSelectionIndex() >= 1){
			// > 0 so that the default entry is not considered!
			item = fDevicesCombo.getItem(fDevicesCombo.getSelectionIndex());			
		}
				
		config.setDeviceName(item);
	}

	@Override
	public void initialize(IMultiPlatformLaunchConfiguration config) {
		// Must be set before updateUI, and any earlier selection cleared, so the saved device of
		// this configuration is reselected.
		fInitialDevice = config.getDeviceName();
		if(fDevicesCombo != null && !fDevicesCombo.isDisposed()){
			fDevicesCombo.deselectAll();
		}
		updateUI(config.getPlatform(), config.getLaunchHandler());
	}	

	@Override
	public void setChildLaunchHandlerUIs(
			IMultiPlatformLaunchHandlerUI[] childLaunchHandlerUIs) {
		this.childLaunchHandlerUIs = childLaunchHandlerUIs;		
	}

	@Override
	public void setParentClass(String parentClass) {
		this.parentClass = parentClass;		
	}
	
	public String getParentClass() {
		return parentClass;
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public void createLaunchHandlerUI(Composite parent,
			IMultiPlatformLaunchConfiguration launchConfiguration, String mode) {
		// Uses no launch handler and level 0, the top level.
		createLaunchHandlerUI(parent, launchConfiguration, mode, null, 0);
	}

	@Override
	public boolean hasChildLaunchHandlerUIs() {
		// The ADL UI reports that it never has child UIs.
		return false;
	}
}
