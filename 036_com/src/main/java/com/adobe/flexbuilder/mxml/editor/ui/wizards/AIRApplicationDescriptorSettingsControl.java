/*
 * Builds a group of mobile application settings (orientation, full screen and optional
 * resolution-based scaling) and reports the user's choices back to the wizard.
 * setHasScalingOptions must be called before createControl; when it is set to false the scaling
 * widgets are never created, and each later use of them is guarded by fHasScalingOptions. The
 * getters and setEnabled read widgets that createControl builds, so they must be called after it.
 * The auto-scale check box, setEnabled and createControl all go through updateEnablement, which
 * keeps the DPI combo enabled only while auto-scale is both checked and enabled.
 */
package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This class implements UI components that represent AIR mobile application settings.
 */
public class AIRApplicationDescriptorSettingsControl
{
	private final String APP_SCALING_HELP_GO_URL = "http://www.docs.example/go/fb_mobileappscaling"; //$NON-NLS-1$
	
	/**
	 * Application content fills the entire screen.
	 */
	private Button fFullScreen;
	
	/**
	 * Application orients to the device's initial orientation.
	 */
	private Button fAutoOrients;

	/**
	 * Allows automatic resolution-based scaling of the application.
	 */
	private Button fAutoScale;
	
	/**
	 * Target native resolution.
	 */
	private Combo fAppDPI;
	
	/**
	 * Group.
	 */
	private Group fSettingsGroup;
	
	/**
	 * Specifies if scaling options should be configurable. Default is true.
	 */
	private boolean fHasScalingOptions = true;
	
    /**
     * Creates the controls.
     */
	public void createControl(Composite parent)
	{	
		fSettingsGroup = new Group(parent, SWT.NONE);
		fSettingsGroup.setText(MXMLMessages.getString("MobileApplicationSettings.appSettingsGroup")); //$NON-NLS-1$
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		fSettingsGroup.setLayoutData(gridData);
        // Two equal-width columns put the orientation and full-screen boxes side by side, and the
        // scaling composite below spans both columns.
        GridLayout gridLayout = new GridLayout(2, true);
        fSettingsGroup.setLayout(gridLayout);
        
		fAutoOrients = new Button(fSettingsGroup, SWT.CHECK);
		fAutoOrients.setSelection(true);
		fAutoOrients.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fAutoOrients.setText(MXMLMessages.getString("MobileApplicationSettings.autoOrients")); //$NON-NLS-1$
        
		fFullScreen = new Button(fSettingsGroup, SWT.CHECK);
		fFullScreen.setSelection(false);
		fFullScreen.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fFullScreen.setText(MXMLMessages.getString("MobileApplicationSettings.fullScreen")); //$NON-NLS-1$
		
		 // The flag is read here at build time, so setHasScalingOptions only changes which widgets
		 // exist if it was called before this method.
		 if (fHasScalingOptions)
		 {
			// Resolution-based application scaling.
			Composite scalingOptionsComposite = new Composite(fSettingsGroup, SWT.NONE);
			GridLayout layout = new GridLayout(2, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			gd.verticalIndent = 0;
			gd.horizontalIndent = 0;
			scalingOptionsComposite.setLayout(layout);
			scalingOptionsComposite.setLayoutData(gd);
            
			fAutoScale = new Button(scalingOptionsComposite, SWT.CHECK);
			fAutoScale.setSelection(true);
			gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
			gd.verticalIndent = 0;
			gd.horizontalIndent = 0;
			fAutoScale.setLayoutData(gd);
			fAutoScale.setText(MXMLMessages.getString("MobileApplicationSettings.autoScale")); //$NON-NLS-1$
			fAutoScale.addSelectionListener(new SelectionAdapter()
			{
				 public void widgetSelected(SelectionEvent e)
				 {
					 updateEnablement();
				 }
		     });
			
            Link link = new Link(scalingOptionsComposite, SWT.NONE);
            link.setText(MXMLMessages.getString("MobileApplicationSettings.learnMore")); //$NON-NLS-1$
            GridData gridDataLink = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
            link.setLayoutData(gridDataLink);
            // Opens the help page in the workbench's external browser. Browser and URL errors are
            // logged rather than thrown, so a failed click leaves the wizard running.
            link.addListener (SWT.Selection, new Listener () {
              public void handleEvent(Event event) {
                  try {
                	  PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(LocalizationUtil.localizeGoURL(APP_SCALING_HELP_GO_URL)));
                  } catch (PartInitException e) {
                	  GlobalLog.log(e.getLocalizedMessage(), e);
                  } catch (MalformedURLException e) {
                	  GlobalLog.log(e.getLocalizedMessage(), e);
				  }
              }
            });

			Composite appDPIComposite = new Composite(scalingOptionsComposite, SWT.NONE);
			layout = new GridLayout(2, false);
			layout.marginHeight = 0;
			layout.marginWidth = 0;
			gd = new GridData(GridData.FILL_HORIZONTAL);
			gd.horizontalSpan = 2;
			gd.verticalIndent = 0;
			appDPIComposite.setLayout(layout);
			appDPIComposite.setLayoutData(gd);

			Label appDPILabel = new Label(appDPIComposite, SWT.NONE);
			gd = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
			// The indent moves the DPI row right so it sits under the auto-scale box as one of its
			// options.
			gd.horizontalIndent = 50;
			appDPILabel.setLayoutData(gd);
			appDPILabel.setText(MXMLMessages.getString("MobileApplicationSettings.applicationDPI")); //$NON-NLS-1$
			
			fAppDPI = new Combo(appDPIComposite, SWT.READ_ONLY | SWT.DROP_DOWN);
			gd = new GridData(SWT.LEFT, SWT.CENTER, false, false);
			fAppDPI.setLayoutData(gd);
			String dpiSuffix = MXMLMessages.getString("MobileApplicationSettings.dpiMenuSuffix"); //$NON-NLS-1$
			// Every entry is a number, a space and the same localized suffix, which is the format
			// getAutoScalingApplicationDPI parses back. With suffix S, "240 S" is cut at " S" and
			// gives 240.
			fAppDPI.add("160 " + dpiSuffix); //$NON-NLS-1$
			fAppDPI.add("240 " + dpiSuffix); //$NON-NLS-1$
			fAppDPI.add("320 " + dpiSuffix); //$NON-NLS-1$
			// The first entry, 160, is the default.
			fAppDPI.select(0);
			// Sets the combo's enablement from the initial state of the auto-scale box, which
			// starts checked.
			updateEnablement();
		}  
        
	}

	protected void updateEnablement()
	{
		if (fHasScalingOptions)
		{
			if (fAutoScale.getSelection())
			{
				// Checked is not enough: if setEnabled(false) disabled the auto-scale box, the
				// combo follows and is also disabled while the box stays checked.
				fAppDPI.setEnabled(fAutoScale.getEnabled());
			}
			else
			{
				fAppDPI.setEnabled(false);
			}
		}
	}
	
	public boolean isAutoOrients()
	{
		return fAutoOrients.getSelection();
	}
	
	public boolean isFullScreen()
	{
		return fFullScreen.getSelection();
	}
	
	public int getAutoScalingApplicationDPI()
	{
		// Returns 0 when there are no scaling options or auto-scale is unchecked, so 0 means that
		// no target DPI was chosen.
		if (fHasScalingOptions && fAutoScale.getSelection()) {
			String appDPIStr = fAppDPI.getText().trim();
			// Requires the combo text to contain " " plus the suffix, which holds for every entry
			// added in createControl.
			appDPIStr = appDPIStr.substring(0, appDPIStr.indexOf(" " + MXMLMessages.getString("MobileApplicationSettings.dpiMenuSuffix"))); //$NON-NLS-1$ //$NON-NLS-2$
			return Integer.parseInt(appDPIStr);
		}
		return 0;
	}
	
	/**
	 * Sets the visible state of the group.
	 */
	public void setVisible(boolean visible)
	{
		// Hides the whole group, including the scaling row when it exists.
		fSettingsGroup.setVisible(visible);
	}

	/**
	 * Sets the enabled state of the group.
	 */
	public void setEnabled(boolean enabled)
	{
		fAutoOrients.setEnabled(enabled);
		fFullScreen.setEnabled(enabled);
		if (fHasScalingOptions) {
			fAutoScale.setEnabled(enabled);
		}
		// Runs after the auto-scale box changes state, so the combo picks up that box's new
		// enabled state.
		updateEnablement();	
	}
	
	public boolean getEnabled(){
		// Only the two check boxes that always exist are checked; the auto-scale box and the DPI
		// combo do not affect the result.
		if (fAutoOrients.getEnabled() && fFullScreen.getEnabled()) {
				return true;
		}
		return false;
	}
	
	public void setHasScalingOptions(boolean hasScalingOptions)
	{
		// Has an effect on the widgets only when called before createControl.
		fHasScalingOptions = hasScalingOptions;
	}
	
}
