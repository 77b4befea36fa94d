/*
 * Builds the server options panel for ColdFusion without remote access. A tip icon and wrapped
 * hint text sit above the web root and URL controls inherited from the PHP panel. Empty root and
 * URL fields are then given local defaults. Its own persistence keys keep the last root and URL
 * apart from those of other server types.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormText;

public class ServerOptionsUICFNoRemote extends ServerOptionsUIPHP
{	
	public ServerOptionsUICFNoRemote(IServerOptionsUIHost host)
	{
		super(host);
	}
	
	public void createControl(Composite parent)
	{
		serverOptionsComposite = new ServerOptionsComposite(parent, SWT.NONE, this);
		serverOptionsComposite.setFont(parent.getFont());
		serverOptionsComposite.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		serverOptionsComposite.setLayout(new GridLayout(1, false));
		
		// Later controls, including the ones the superclass adds, go inside the new composite
		// below the hint.
		parent = serverOptionsComposite;
		
		Composite comForHint = new Composite(parent, SWT.NONE);
		// Two columns: the icon, then the hint text.
		comForHint.setLayout(new GridLayout(2, false));
		comForHint.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Label image = new Label(comForHint, SWT.LEFT);
		GridData data2 = new GridData(GridData.GRAB_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
		data2.verticalAlignment = SWT.CENTER;
		image.setLayoutData(data2);  
		image.setImage(FlexImageDatabase.get("/icons/project/C_Tips_xl.png"));
		
		FormText hint = new FormText(comForHint, SWT.WRAP);
		GridData data3 = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		// Gives the wrapping text a preferred width to wrap at.
		data3.widthHint = 300;
		hint.setLayoutData(data3);
		hint.setText(FlexProjectUI.getString("NewActionScriptProjectWizardPage.cf.noremote.hint"), false, false); //$NON-NLS-1$
		
		// Must run before the checks below, since it creates the web root and URL fields they
		// read.
		super.createControl(parent);
		
		// Only an empty field gets the default, so a value already present is left alone.
		if("".equals(getWebroot().getText()))
		{
			getWebroot().setText(FlexProjectManager.getCFServerRootDirectory().toOSString());
			// Make sure the flex output folder is now relative to its new path.
			resetFlexOutputFolder();
		}
		if("".equals(getRootUrl().getText()))
		{
			getRootUrl().setText("http://localhost:8500/");
		}
	}
	
	protected String getDescription()
	{
		return FlexProjectUI.getString("wizard.serverOptions.desc.cf"); //$NON-NLS-1$
	}
	
	protected String getTitle()
	{
		return FlexProjectUI.getString("wizard.serverOptions.title.cf");   //$NON-NLS-1$
	}

	protected String getPersistenceUrl()
	{
		return "com.adobe.flexbuilder.project.ui.last.cf.noremote.url"; //$NON-NLS-1$
	}
	
	protected String getPersistenceRoot()
	{
		return "com.adobe.flexbuilder.project.ui.last.cf.noremote.webroot"; //$NON-NLS-1$
	}	
}
