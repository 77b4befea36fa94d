package com.adobe.flexbuilder.editors.common.ui.project.wizards;

import com.adobe.flexbuilder.editors.common.ui.project.FlexProjectUI;
import com.adobe.flexbuilder.project.FlexProjectManager;

/**
 * Wizard page displayed when the user has selected CF server integration for their app
 * for the Flex project wizard.
 * 
 */

public class FlexProjectCFServerSetupPage extends FlexProjectServerSetupPage {
	
	/**
	 * Constructor.
	 * 
	 * @param pageName The name of the page.
	 */
	public FlexProjectCFServerSetupPage(String pageName)
	{
		super(pageName);
		
		// Preference keys under which this page remembers the last CF server path, URL and context
		// root; distinct from the FDS keys so the two do not overwrite each other.
		lastPathSetting = "com.adobe.flexbuilder.editors.common.last.cfserver.location"; //$NON-NLS-1$
		lastURLSetting = "com.adobe.flexbuilder.editors.common.last.cfserver.url"; //$NON-NLS-1$
		lastContextSetting = "com.adobe.flexbuilder.editors.common.last.cfserver.contextroot"; //$NON-NLS-1$
		
		originalDefaultServerStr = FlexProjectManager.getCFServerRootDirectory().toOSString();
		// Default local URL; the context root is empty, so the application sits at the server
		// root.
		originalDefaultURLStr = "http://localhost:8500/"; //$NON-NLS-1$
		originalDefaultContextStr = ""; //$NON-NLS-1$
		
		useDefaultLabel = FlexProjectUI.getString("wizard.FlexProjectServerSetupPage.useLocalCFServer");
		
		setDescription(FlexProjectUI.getString("wizard.FexProjectCFServerSetupPage.pageDescription"));				
	}
}
