package com.adobe.flexide.as.core;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.workbench;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * J79 (with J71's preference): the ActionScript Code preference page, opened in the workbench's
 * preference dialog, stores what the user sets where the editor reads it (the core plug-in's store,
 * which Organize Imports reads for "remove unused imports"); Restore Defaults brings the default back.
 */
class ASPreferencesTest
{
	@Test
	void editorPreferencesAreStoredForTheEditor() throws Exception
	{
		workbench();
		Object store = ui(() -> call(callStatic("com.adobe.flexide.as.core.ASCorePlugin", "getDefault"), "getPreferenceStore"));
		assertEquals(Boolean.TRUE, ui(() -> call(store, "getBoolean", "removeUnused")));
		ui(() -> {
			Object dialog = open();
			call(field(call(dialog, "getSelectedPage"), "fRemoveUnusedImports"), "setSelection", false);
			return call(dialog, "okPressed");
		});
		assertEquals(Boolean.FALSE, ui(() -> call(store, "getBoolean", "removeUnused")));
		ui(() -> {
			Object dialog = open();
			call(call(dialog, "getSelectedPage"), "performDefaults");
			return call(dialog, "okPressed");
		});
		assertEquals(Boolean.TRUE, ui(() -> call(store, "getBoolean", "removeUnused")));
	}

	/** Opens the preference dialog on the ActionScript Code page (Window > Preferences). */
	private static Object open() throws Exception
	{
		Object shell = call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getShell");
		Object dialog = callStatic("org.eclipse.ui.dialogs.PreferencesUtil", "createPreferenceDialogOn", shell,
				"com.adobe.flexbuilder.as.editor.preferences", null, null);
		call(dialog, "setBlockOnOpen", false);
		call(dialog, "open");
		assertEquals("ActionScriptEditorPreferencePage", call(dialog, "getSelectedPage").getClass().getSimpleName());
		return dialog;
	}
}
