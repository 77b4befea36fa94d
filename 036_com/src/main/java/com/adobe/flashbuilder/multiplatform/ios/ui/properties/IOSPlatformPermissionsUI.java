/*
 * Builds the iOS permissions panel as a single-column composite that holds one wrapping label of
 * localized text. The panel has no inputs, so getPermissions returns null and setPermissions
 * ignores its argument. getControl returns null until createControl has run.
 */
package com.adobe.flashbuilder.multiplatform.ios.ui.properties;

import com.adobe.flashbuilder.project.multiplatform.ui.wizards.IPlatformPermissionsUI;
import com.adobe.flexide.project.multiplatform.IPlatformPermissions;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

@SuppressWarnings("restriction")
public class IOSPlatformPermissionsUI implements IPlatformPermissionsUI
{
	
	private Composite fControl;
	
	@Override
	public Composite createControl(Composite parent) 
	{
		fControl = new Composite(parent, SWT.NONE);
		// This GridData takes effect only when the parent lays out its children with a GridLayout.
		fControl.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fControl.setLayout(new GridLayout(1, true));

		Label permissionsInfo = new Label(fControl, SWT.WRAP);
		permissionsInfo.setText(Messages.getString("IOSPlatformPermissionsUI.permissionsInfo"));

		return fControl;
	}

	@Override
	public Composite getControl() 
	{
		return fControl;
	}

	@Override
	public List<IPlatformPermissions> getPermissions() 
	{
		return null;
	}

	@Override
	public void setPermissions(List<IPlatformPermissions> permissions) 
	{
	}

	
}
