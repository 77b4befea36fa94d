/*
 * Builds the platform-specific settings part of the new-project wizard. It puts a full-width
 * separator before the base control's content. It creates one settings UI per platform on first
 * request and keeps it in the shared per-platform map. getAdditionalSettingsData returns a UI's
 * data only for platforms in the current selection and returns null for any other platform.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectUI;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.IPlatformSpecificSettingsControl;
import com.adobe.flexide.project.multiplatform.IPlatform;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class MultiPlatformProjectPlatformSettingsControl extends MultiPlatformProjectApplicationSettingsControl implements IPlatformSpecificSettingsControl 
{
	public MultiPlatformProjectPlatformSettingsControl() 
    {
    }
	
	@Override
	protected void createApplicationSettingsControl(Composite mainContent) 
	{
		// Add a separator
		Label separator = new Label(mainContent, SWT.SEPARATOR | SWT.HORIZONTAL);
		// The separator spans two columns, and it is added before the base control builds its
		// widgets, so it appears above them.
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		
		
		super.createApplicationSettingsControl(mainContent);
	}

	@Override
	protected IPlatformApplicationSettingsUI getApplicationSettingsUIForPlatform(IPlatform platform) 
	{	
		// The cached UI is reused, so settings entered for a platform survive when the platform is
		// deselected and then selected again.
		IPlatformApplicationSettingsUI platformSettingsUI = fPlatformApplicationSettingsUI.get(platform);
		if (platformSettingsUI == null)
		{
			platformSettingsUI =MultiPlatformProjectUI.getMultiPlatformProjectPlatformSettingsUI(platform.getPlatformId());
			
			// Unlike the permissions control, no saved values are pushed in before the widgets are
			// built.
			platformSettingsUI.createControl(fContentView);
			
			// Add the new UI to the map
			fPlatformApplicationSettingsUI.put(platform, platformSettingsUI);
		}
		
		return platformSettingsUI;
	}

	public Object getAdditionalSettingsData(IPlatform platform) 
	{
		// Only return settings data if the platform is one of the selected platforms
		boolean bFound = false;
		for (IPlatform checkPlatform : fPlatforms)
		{
			// Checks whether the platform is in the current selection, using equals.
			if (checkPlatform.equals(platform))
			{
				bFound = true;
				break;
			}
		}
		
		
		if (bFound)
		{
			// Return the platform specific settings data
			IPlatformApplicationSettingsUI settingsUI = getApplicationSettingsUIForPlatform(platform);
			if (settingsUI instanceof IPlatformSpecificSettingsUI)
			{
				return ((IPlatformSpecificSettingsUI)(settingsUI)).getData();
			}
		}
		
		// Null covers both an unselected platform and a UI that does not provide platform-specific
		// data.
		return null;
	}
	
}
