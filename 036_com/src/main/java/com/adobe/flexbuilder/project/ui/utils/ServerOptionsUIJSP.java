/*
 * Reuses the PHP server options page for JSP projects. It changes only the title and description
 * texts, and returns its own dialog-settings keys from getPersistenceUrl and getPersistenceRoot.
 */
package com.adobe.flexbuilder.project.ui.utils;

import com.adobe.flexbuilder.project.ui.FlexProjectUI;

public class ServerOptionsUIJSP extends ServerOptionsUIPHP
{
	public ServerOptionsUIJSP(IServerOptionsUIHost host)
	{
		super(host);
	}

	@Override
	protected String getDescription()
	{
		// Uses the same description text as the page with no server.
		return FlexProjectUI.getString("wizard.serverOptions.desc.none"); //$NON-NLS-1$
	}

	@Override
	protected String getTitle()
	{
		return FlexProjectUI.getString("wizard.serverOptions.title.j2ee"); //$NON-NLS-1$
	}

	protected String getPersistenceUrl()
	{
		return "com.adobe.flexbuilder.project.ui.last.jsp.url"; //$NON-NLS-1$
	}
	
	protected String getPersistenceRoot()
	{
		return "com.adobe.flexbuilder.project.ui.last.jsp.webroot"; //$NON-NLS-1$
	}
}
