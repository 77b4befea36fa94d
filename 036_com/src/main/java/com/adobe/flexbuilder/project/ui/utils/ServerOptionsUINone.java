/*
 * Provides the server-options panel for projects with no server-specific settings, so it has no
 * fields of its own and relies on the base class for its controls. Each validatePage clears the
 * server root folder, URL and context root in the host's shared configuration before the base
 * validation runs. The default output folder comes from the host's default output location, made
 * relative. The title distinguishes NO_SERVER from other server types, and all of them share one
 * description.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.project.ui.FlexProjectUI;
import com.adobe.flexbuilder.project.ui.wizards.FlexServerConfiguration;

import org.eclipse.core.runtime.IPath;
import org.eclipse.swt.widgets.Composite;

public class ServerOptionsUINone extends AbstractServerOptionsUI
{
	// --------------------------------------------------------------------------
	//
	// Constructor
	//
	// --------------------------------------------------------------------------

	public ServerOptionsUINone(IServerOptionsUIHost host)
	{
		super(host);
	}

	// --------------------------------------------------------------------------
	//
	// Overridden Public Methods
	//
	// --------------------------------------------------------------------------

	@Override
	public void createControl(Composite parent)
	{
		updatePageTitleAndDescription();
		super.createControl(parent);
	}

	@Override
	public boolean validatePage()
	{
		// No server roots and urls are set
		FlexServerConfiguration serverConfiguration = host.getServerConfiguration();
		// All three values are cleared on every validation, so the configuration never carries
		// server settings out of this page.
		serverConfiguration.setServerRootFolder(null);
		serverConfiguration.setServerRootURL(null);
		serverConfiguration.setServerContextRoot(null);
		
		// If all else is valid, do base class validation
		return super.validatePage();
	}
	
	@Override
	protected String getDefaultFlexOutputFolder()
	{
		// When the host has no default location for the project name, the default output folder is
		// the empty string.
		IPath outputFolderLocation = host.getDefaultOutputLocationAbs(getProjectName());
		if (outputFolderLocation != null)
			return makeRelativeOutputPath(outputFolderLocation).toOSString();

		return "";	 //$NON-NLS-1$
	}

	// --------------------------------------------------------------------------
	//
	// Overriden Protected Methods
	//
	// --------------------------------------------------------------------------

	@Override
	protected void applySettingsFromServerConfiguration()
	{
	}
	
	@Override
	public void updatePageTitleAndDescription()
	{
		if (this.isNewProject())
		{
			FlexServerType serverType = host.getServerConfiguration().getFlexServerType();

			// Only NO_SERVER gets its own title; every other type shares the "other" title.
			if(serverType.equals(FlexServerType.NO_SERVER)){
				setPageTitle(FlexProjectUI.getString("wizard.serverOptions.title.none"));
			} else {
				setPageTitle(FlexProjectUI.getString("wizard.serverOptions.title.other"));
			}
			
			setDescription(FlexProjectUI.getString("wizard.serverOptions.desc.none"));
		}
	}

	@Override
	public void notifyPageComplete(boolean complete)
	{
	}
}
