package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.TWO_BUTTONS;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.callStatic;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.closeAll;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.field;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.openInDesignMode;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

/**
 * The Design View page, opened in the workbench's preference dialog under the program's root
 * page. Two settings changed and OK: the open design view's snapping toggle follows, and the view
 * manager's "autoswitchViews" (editor core) is off; Cancel keeps what is stored; Restore Defaults
 * and OK bring the defaults back.
 */
class DesignPreferencesTest
{
	@AfterAll
	static void close() throws Exception
	{
		closeAll();
	}

	@Test
	void designPreferencesReachTheDesignView() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvPrefs", "src/Prefs.mxml", TWO_BUTTONS));
		Object snapping = ui(() -> field(field(call(editor, "getDesignEditor"), "m_modifyActions"), "myToggleSnappingAction"));
		assertTrue(checked(snapping));
		assertTrue(autoswitch());

		assertNull(ui(() -> {
			Object page = call(open(), "getSelectedPage");
			assertFalse(((String) call(field(page, "refactorCheckbox"), "getText")).startsWith("!"));
			call(field(page, "autoswitchCheckbox"), "setSelection", false);
			call(field(page, "snappingCheckbox"), "setSelection", false);
			call(dialog, "okPressed");
			return call(dialog, "getShell");
		}), "OK closes the dialog");
		assertFalse(checked(snapping));
		assertFalse(autoswitch());

		ui(() -> {
			call(field(call(open(), "getSelectedPage"), "snappingCheckbox"), "setSelection", true);
			return call(dialog, "cancelPressed");
		});
		assertFalse(checked(snapping));

		ui(() -> {
			call(call(open(), "getSelectedPage"), "performDefaults");
			return call(dialog, "okPressed");
		});
		assertTrue(checked(snapping));
		assertTrue(autoswitch());
	}

	private static Object dialog;

	/** Window > Preferences, on the Design View page under the program's root page. */
	private static Object open() throws Exception
	{
		Object shell = call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getShell");
		dialog = callStatic("org.eclipse.ui.dialogs.PreferencesUtil", "createPreferenceDialogOn", shell,
				"com.adobe.flexbuilder.editors.mxml.ui.preferences.DesignPreferencePage", null, null);
		call(dialog, "setBlockOnOpen", false);
		call(dialog, "open");
		assertEquals("DesignPreferencePage", call(dialog, "getSelectedPage").getClass().getSimpleName());
		return dialog;
	}

	private static boolean checked(Object action) throws Exception
	{
		return ui(() -> (Boolean) call(action, "isChecked"));
	}

	/** What the code and design view manager reads before showing the views of a mode. */
	private static boolean autoswitch() throws Exception
	{
		return ui(() -> (Boolean) call(call(callStatic("com.adobe.flexbuilder.editorcore.FlexBuilderEditorCore", "getDefault"),
				"getPluginPreferences"), "getBoolean", "autoswitchViews"));
	}
}
