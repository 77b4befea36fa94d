/*
 * Builds the permissions part of the new-project wizard and gives back the permissions chosen for
 * each target platform. The base settings control builds the layout. This subclass adds a tip row
 * whose link opens a help page in the external browser. It also supplies one permissions UI per
 * platform, created on first request and cached in the shared per-platform map. The project wizard
 * calls getPlatformPermissions, and it gets a list only for platforms that are currently selected.
 */
package com.adobe.flashbuilder.project.multiplatform.ui.wizards;

import com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectUI;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.IPlatformPermissionsControl;
import com.adobe.flexbuilder.mxml.editor.ui.wizards.MXMLMessages;
import com.adobe.flexbuilder.util.LocalizationUtil;
import com.adobe.flexbuilder.util.logging.GlobalLog;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;
import com.adobe.flexide.project.multiplatform.IPlatform;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;
import com.adobe.flexide.project.multiplatform.MultiPlatformPlugin;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public class MultiPlatformProjectPermissionsControl extends MultiPlatformProjectApplicationSettingsControl implements IPlatformPermissionsControl 
{
	/**
	 * Help address that is run through localization before it is opened; it is never shown in the
	 * dialog.
	 */
	private final String PERMISSIONS_HELP_GO_URL = "http://www.adobe.com/go/fb_mobilepermissions"; //$NON-NLS-1$
	
	private Composite 	fPermissionsMessageComposite;
	
	public MultiPlatformProjectPermissionsControl() 
    {
    }
	
	/*
	 * Create additional controls
	 * @see com.adobe.flexbuilder.mxml.editor.ui.wizards.PlatformApplicationSettingsControl#createAdditionalControls(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createAdditionalControls(Composite mainContent) 
	{
    	// create composite for permissions message re: add additional permissions, etc
    	fPermissionsMessageComposite = new Composite(mainContent, SWT.NONE);
    	
    	// set layout data to fill horizontally, centered vertically
    	GridData permissionsData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Spans two columns of the parent grid, so the tip row takes the full width of the content
		// area.
		permissionsData.horizontalSpan = 2;
    	// Two columns that are not equal width: the tip icon on the left, the wrapping link text
    	// on the right.
    	GridLayout permissionLayout = new GridLayout(2, false);    	
		fPermissionsMessageComposite.setLayout(permissionLayout);
		fPermissionsMessageComposite.setLayoutData(permissionsData);
    	
		// Image and link
    	Label warningImage = new Label(fPermissionsMessageComposite, SWT.LEFT);
    	
    	// The GridData off the first composite isn't set to grab horizontal so we have to setup a 
    	// composite to use to accomplish correct formatting of the link text.  
        Composite textComposite = new Composite(fPermissionsMessageComposite, SWT.NONE);
        textComposite.setLayout(new GridLayout());
        GridData textCompData = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Sets the text composite's preferred width to the content area's preferred width as it is
        // measured at this point during creation. The link text is then laid out within that width
        // and does not stretch the dialog.
        textCompData.widthHint = mainContent.computeSize(SWT.DEFAULT, SWT.DEFAULT).x;
        textComposite.setLayoutData(textCompData);        
        
        warningImage.setImage(FlexImageDatabase.get("/icons/project/C_Tips_m.png")); //$NON-NLS-1$
        
        Link link = new Link(textComposite, SWT.NONE);
        link.setText(MXMLMessages.getString("MobileApplicationsSettings.permissionsInfo")); //$NON-NLS-1$
        GridData gridDataLink = new GridData(SWT.FILL, SWT.FILL, false, false);
        link.setLayoutData(gridDataLink);
        
        // Add listener to handle link selection
        link.addListener (SWT.Selection, new Listener () {
        	public void handleEvent(Event event) 
        	{
        		try 
        		{
        			// Localizes the help address, then opens it in the workbench's external
        			// browser. A malformed address and a browser start failure are only logged, so
        			// a click that fails gives the user no feedback.
        			PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser().openURL(new URL(LocalizationUtil.localizeGoURL(PERMISSIONS_HELP_GO_URL)));
        		} catch (PartInitException e) 
        		{
        			GlobalLog.log(e.getLocalizedMessage(), e);
        		} catch (MalformedURLException e) 
        		{
        			GlobalLog.log(e.getLocalizedMessage(), e);
        		}
				
			}        	
        });
	}
	
	@Override
	protected IPlatformApplicationSettingsUI getApplicationSettingsUIForPlatform(IPlatform platform) 
	{
		// Each platform's UI is built once and reused, so a user's edits survive when the selected
		// platforms change.
		IPlatformApplicationSettingsUI permissionsUI = fPlatformApplicationSettingsUI.get(platform);
		if (permissionsUI == null)
		{
			permissionsUI = MultiPlatformProjectUI.getMultiPlatformProjectPermissionsUI(platform.getPlatformId());
			
			// Add the persisted permissions to the UI
			((IPlatformPermissionsUI)permissionsUI).setPermissions(MultiPlatformPlugin.getDefault().getPlatformPermissions(platform.getPlatformId()));
			
			// Widgets go into the shared content view that the base control owns.
			permissionsUI.createControl(fContentView);
			
			// Add the new UI to the map
			fPlatformApplicationSettingsUI.put(platform, permissionsUI);
		}
		
		return permissionsUI;
	}
	
	@Override
	public List<IPlatformPermissions> getPlatformPermissions(IPlatform platform) {
		// Only return permissions if the platform is one of the selected platforms
		boolean bFound = false;
		// Checks whether the platform is in the current selection, using equals.
		for (IPlatform checkPlatform : fPlatforms)
		{
			if (checkPlatform.equals(platform))
			{
				bFound = true;
				break;
			}
		}
		
		
		if (bFound)
		{
			// Return the permissions to project wizard
			IPlatformApplicationSettingsUI permissionsUI = getApplicationSettingsUIForPlatform(platform);
			if (permissionsUI instanceof IPlatformPermissionsUI)
			{
				return ((IPlatformPermissionsUI)(permissionsUI)).getPermissions();
			}
		}
		
		// Null tells the caller there are no choices here, either because the platform is not
		// selected or because its UI is not a permissions UI.
		return null;
	}
	
	
}
