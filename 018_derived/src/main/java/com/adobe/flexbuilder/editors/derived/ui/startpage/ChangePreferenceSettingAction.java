/*
 * Stores the user's "do not show the start page" choice in the plugin preference store under the
 * key doNotShowStartPage. StartPageURL.runAction sets the static dontShowPage flag from the page's
 * "show" parameter (1 gives false, any other number gives true) just before calling run.
 */
package com.adobe.flexbuilder.editors.derived.ui.startpage;

import com.adobe.flexbuilder.editors.derived.DerivedPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public class ChangePreferenceSettingAction extends GenericStartPageAction
{

	public static boolean dontShowPage = false;

	public static final String DO_NOT_SHOW_STARTPAGE = "doNotShowStartPage";

	public void run()
	{
		IPreferenceStore store = DerivedPlugin.getDefault().getPreferenceStore();
		// With no preference store, nothing is written and the flag is left unsaved.
		if (store == null)
		{
			return;
		}
		store.setValue(ChangePreferenceSettingAction.DO_NOT_SHOW_STARTPAGE, ChangePreferenceSettingAction.dontShowPage);

	}
}
