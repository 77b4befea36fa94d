package com.adobe.flexide.as.core;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.workbench;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The ActionScript Code preference page, opened in the workbench's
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

	/**
	 * Editors page: the user picks spaces, types a letter as indent size, goes back to tabs (the
	 * indent size field is then disabled and not checked) and changes the tab size; OK is offered
	 * and saves tabs and the tab size.
	 */
	@Test
	void tabIndentationIsSavedWhileTheDisabledIndentSizeHoldsText() throws Exception
	{
		workbench();
		Object store = ui(() -> call(callStatic("com.adobe.flexbuilder.project.internal.FlexProjectCore", "getDefault"), "getPluginPreferences"));
		Object type = ui(() -> call(store, "getInt", "indentType"));
		Object tabSize = ui(() -> call(store, "getInt", "tabSize"));
		try
		{
			assertEquals(Boolean.TRUE, ui(() -> {
				Object shell = call(call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getShell");
				Object dialog = callStatic("org.eclipse.ui.dialogs.PreferencesUtil", "createPreferenceDialogOn", shell,
						"com.adobe.flexide.editorcore.ui.preferences.EditorPreferencePage", null, null);
				call(dialog, "setBlockOnOpen", false);
				call(dialog, "open");
				try
				{
					Object page = call(dialog, "getSelectedPage");
					Object group = field(page, "indentPrefGroup");
					select(field(group, "fUseSpaces"), field(group, "fUseTabs"));
					call(field(group, "fIndentSize"), "setText", "x");
					select(field(group, "fUseTabs"), field(group, "fUseSpaces"));
					call(field(group, "fTabSize"), "setText", "7");
					assertEquals(Boolean.TRUE, call(page, "isValid"));
					return call(page, "performOk");
				}
				finally
				{
					call(dialog, "close");
				}
			}));
			assertEquals(1, ui(() -> call(store, "getInt", "indentType")));
			assertEquals(7, ui(() -> call(store, "getInt", "tabSize")));
		}
		finally
		{
			ui(() -> call(store, "setValue", "indentType", type));
			ui(() -> call(store, "setValue", "tabSize", tabSize));
			ui(() -> call(callStatic("com.adobe.flexbuilder.project.internal.FlexProjectCore", "getDefault"), "savePluginPreferences"));
		}
	}

	/**
	 * Flex editors page of the editors' common plug-in: Restore Defaults then Cancel leaves the
	 * stored folding and code hint settings as they were.
	 */
	@Test
	void restoreDefaultsThenCancelKeepsTheStoredEditorSettings() throws Exception
	{
		workbench();
		Object store = ui(() -> call(callStatic("com.adobe.flexbuilder.editors.common.CommonPlugin", "getDefault"), "getPreferenceStore"));
		Object folding = ui(() -> call(store, "getBoolean", "foldingMode"));
		Object hints = ui(() -> call(store, "getBoolean", "autoEnable"));
		try
		{
			ui(() -> call(store, "setValue", "foldingMode", !(Boolean) call(store, "getDefaultBoolean", "foldingMode")));
			ui(() -> call(store, "setValue", "autoEnable", !(Boolean) call(store, "getDefaultBoolean", "autoEnable")));
			Object before = ui(() -> List.of(call(store, "getBoolean", "foldingMode"), call(store, "getBoolean", "autoEnable")));
			ui(() -> {
				Object shell = create("org.eclipse.swt.widgets.Shell");
				try
				{
					Object page = create("com.adobe.flexbuilder.editors.common.ui.preferences.EditorPreferencePage");
					call(page, "createControl", shell);
					call(page, "performDefaults");
					return call(page, "performCancel");
				}
				finally
				{
					call(shell, "dispose");
				}
			});
			assertEquals(before, ui(() -> List.of(call(store, "getBoolean", "foldingMode"), call(store, "getBoolean", "autoEnable"))));
		}
		finally
		{
			ui(() -> call(store, "setValue", "foldingMode", folding));
			ui(() -> call(store, "setValue", "autoEnable", hints));
		}
	}

	/**
	 * File template editor: a variable proposal chosen after an ordinary "$" earlier in the text is
	 * inserted at the caret and the text since that "$" stays.
	 */
	@Test
	void fileTemplateVariableProposalKeepsTextAfterAnEarlierDollar() throws Exception
	{
		Object type = create("com.adobe.flexide.mxml.core.filetemplates.MXMLFileTemplateContextType", "new_mxml_component");
		Object processor = create("com.adobe.flexide.editorcore.filetemplates.FileTemplateContentAssistProcessor", type);
		Object proposal = create("com.adobe.flexide.editorcore.filetemplates.FileTemplateContentAssistProcessor$FileTemplateCompletionProposal",
				processor, create("org.eclipse.jface.text.templates.GlobalTemplateVariables$Year"), 10);
		Object document = create("org.eclipse.jface.text.Document", "Costs $5: ");
		call(proposal, "apply", document);
		assertEquals("Costs $5: ${year}", call(document, "get"));
	}

	/** Selects the radio button as the user does; the other one of its group is deselected. */
	private static void select(Object radio, Object other) throws Exception
	{
		call(other, "setSelection", false);
		call(radio, "setSelection", true);
		call(other, "notifyListeners", 13, create("org.eclipse.swt.widgets.Event"));
		call(radio, "notifyListeners", 13, create("org.eclipse.swt.widgets.Event"));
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
