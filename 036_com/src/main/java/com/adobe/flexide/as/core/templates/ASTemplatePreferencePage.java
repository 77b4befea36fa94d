/*
 * Template preference page for ActionScript that hides the formatter option and saves the plugin's
 * preferences after the base page has stored its values.
 */
package com.adobe.flexide.as.core.templates;

import com.adobe.flexide.as.core.ASCorePlugin;

import org.eclipse.ui.texteditor.templates.TemplatePreferencePage;

public class ASTemplatePreferencePage extends TemplatePreferencePage
{
	/*
	 * @see org.eclipse.ui.texteditor.templates.TemplatePreferencePage#isShowFormatterSetting()
	 */
	@Override
	protected boolean isShowFormatterSetting()
	{
		return false;
	}
	
	@Override
	public boolean performOk() 
	{
		boolean ok = super.performOk();
		// Saved even when the base page returns false; that result is passed back unchanged.
		ASCorePlugin.getDefault().savePluginPreferences();
		return ok;
	}
}
