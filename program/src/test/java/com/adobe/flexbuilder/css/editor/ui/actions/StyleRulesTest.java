package com.adobe.flexbuilder.css.editor.ui.actions;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.waitFor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.openEditor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * New and delete style rule (the CSS outline's menu) and an edit in the style property
 * inspector (the font section of the Properties view's CSS form) written to the CSS source. The editor is opened
 * before the UI plug-in's licence check has run (MXMLTestSupport.openEditor).
 */
class StyleRulesTest
{
	static final String CSS = "Button { color: #ff0000; }\n.big { fontSize: 20; }\n";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	static String text(Object editor) throws Exception
	{
		return ui(() -> (String) call(call(call(call(editor, "getCodeEditor"), "getSourceViewer"), "getDocument"), "get"));
	}

	/** The action of the outline's menu of that class. */
	static Object outlineAction(Object outline, String className) throws Exception
	{
		return ui(() -> {
			for (Object item : (Object[]) call(call(call(call(outline, "getSite"), "getActionBars"), "getMenuManager"), "getItems"))
				if (item.getClass().getName().endsWith("ActionContributionItem") && call(item, "getAction").getClass().getSimpleName().equals(className))
					return call(item, "getAction");
			return null;
		});
	}

	static void select(Object editor, String selector) throws Exception
	{
		ui(() -> {
			for (Object rule : (List<?>) call(call(call(editor, "getModel"), "getRoot"), "getRules"))
				if (selector.equals(((Object[]) call(rule, "getSourceSelectors"))[0].toString()))
					call(call(call(editor, "getModel"), "getSelectionProvider"), "setSelection",
						create("com.adobe.flexbuilder.designmodel.DesignModelSelection", rule));
			return null;
		});
	}

	/** The first selector of the rule the editor's model has selected (null when none). */
	static String selected(Object editor) throws Exception
	{
		return ui(() -> {
			Object item = call(call(call(call(editor, "getModel"), "getSelectionProvider"), "getSelection"), "getFirstElement");
			while (item != null && !item.getClass().getSimpleName().equals("CSSStyleRule"))
				item = call(item, "getParentItem");
			return item == null ? null : ((Object[]) call(item, "getSourceSelectors"))[0].toString();
		});
	}

	/** The font size field of the font section of the Properties view's CSS form, or null. */
	static Object fontSize(Object view) throws Exception
	{
		return ui(() -> {
			Object form = field(view, "myCurrentPanel");
			if (form == null || !form.getClass().getSimpleName().equals("CSSForm"))
				return null;
			for (Object section : (List<?>) field(form, "sections"))
				for (Object item : (Object[]) field(field(section, "mySectionContent"), "formElements"))
					if (item.getClass().getSimpleName().equals("FontSection"))
						for (Object p : (List<?>) field(item, "propertyList"))
							if ("fontSize".equals(call(p, "getId")) && (Boolean) field(p, "fIsEnabled"))
								return p;
			return null;
		});
	}

	/** Selects a radio button of the new style dialog, as a click does. */
	static void choose(Object dialog, String button) throws Exception
	{
		for (String b : new String[] { "fGlobalBtn", "fClassBtn", "fCompBtn", "fCompClassBtn" })
			call(field(dialog, b), "setSelection", b.equals(button));
		call(field(dialog, button), "notifyListeners", 13, create("org.eclipse.swt.widgets.Event"));
	}

	/**
	 * The font section offers the project's fonts with their full paths (the path the
	 * embedded font's url is made from); a font file added after they were listed gets its full
	 * path too.
	 */
	@Test
	void aFontAddedToTheProjectLaterKeepsItsFullPath() throws Exception
	{
		Object css = flex3File("cssFonts", "src/fonts.css", CSS);
		Map<?, ?> fonts = (Map<?, ?>) ui(() -> callStatic("com.adobe.flexbuilder.editors.css.ui.pi.form.controls.ProjectFontsManager",
			"getProjectFonts", callStatic("com.adobe.flexbuilder.project.actionscript.ActionScriptCore", "getProject", call(css, "getProject"))));
		Object font = projectFile("cssFonts", "src/Added.ttf", "font");
		assertTrue(waitFor(() -> fonts.containsKey("Added"), 10_000), fonts.toString());
		assertEquals(call(font, "getLocation"), fonts.get("Added"));
	}

	@Test
	void newAndDeletedRulesAndAnInspectorEditAreWrittenToTheSource() throws Exception
	{
		Object editor = openEditor(flex3File("cssRules", "src/rules.css", CSS), "com.adobe.flexbuilder.css.editor.CSSEditor");
		Object outline = ui(() -> call(call(activePage(), "showView", "org.eclipse.ui.views.ContentOutline"), "getCurrentPage"));
		ui(() -> call(activePage(), "activate", editor));
		Object newStyle = outlineAction(outline, "NewStyleAction");
		Object deleteStyle = outlineAction(outline, "DeleteStyleAction");

		// a class style: first a name that is taken (refused), then a new one
		List<Object> seen = new ArrayList<>();
		ui(() -> {
			DesignViewTestSupport.driveDialogs(List.of(new DesignViewTestSupport.DialogStep(
				w -> w.getClass().getName().endsWith(".NewStyleDialog"), w -> {
					choose(w, "fClassBtn");
					call(field(w, "fNameField"), "setText", "big");
					seen.add(call(call(w, "getButton", 0), "isEnabled"));
					seen.add(call(field(w, "fErrorLabel"), "getVisible"));
					call(field(w, "fNameField"), "setText", "warning");
					seen.add(call(call(w, "getButton", 0), "isEnabled"));
					call(w, "okPressed");
				})));
			call(newStyle, "run");
			return null;
		});
		assertEquals(List.of(false, true, true), seen);
		// after the rule at the caret
		assertTrue(text(editor).matches("(?s)Button \\{ color: #ff0000; \\}\\s*\\.warning\\s*\\{\\s*\\}\\s*\\.big \\{ fontSize: 20; \\}\n"), text(editor));

		// the default style of a component, after the new rule, which the caret shows and the
		// model selects
		assertTrue(waitFor(() -> ".warning".equals(selected(editor)), 10_000), selected(editor));
		ui(() -> {
			DesignViewTestSupport.driveDialogs(List.of(new DesignViewTestSupport.DialogStep(
				w -> w.getClass().getName().endsWith(".NewStyleDialog"), w -> {
					Object combo = field(w, "fComponentList");
					for (int i = 0; i < (Integer) call(combo, "getItemCount"); i++)
						if (((String) call(combo, "getItem", i)).startsWith("CheckBox "))
							call(combo, "select", i);
					call(w, "okPressed");
				})));
			call(newStyle, "run");
			return null;
		});
		assertTrue(text(editor).matches("(?s).*\\.warning\\s*\\{\\s*\\}\\s*CheckBox\\s*\\{\\s*\\}\\s*\\.big.*"), text(editor));

		// delete the selected rule
		select(editor, "Button");
		ui(() -> {
			call(deleteStyle, "updateEnablement");
			assertTrue((Boolean) call(deleteStyle, "isEnabled"));
			return call(deleteStyle, "run");
		});
		assertFalse(text(editor).contains("Button"), text(editor));
		assertTrue(text(editor).matches("(?s)\\s*\\.warning\\s*\\{\\s*\\}\\s*CheckBox.*"), text(editor));

		// on the design page, the Properties view shows the rule the caret is in; a value typed
		// there goes into the rule
		ui(() -> call(call(editor, "getCodeEditor"), "selectAndReveal", text(editor).indexOf("CheckBox") + 2, 0));
		assertTrue(waitFor(() -> "mx.controls.CheckBox".equals(call(call(editor, "getStyleSample"), "getSampleComponentFullName")), 10_000));
		ui(() -> call(editor, "activateDesignEditor"));
		assertTrue(waitFor(() -> (Boolean) call(editor, "isDesignViewReady"), 60_000), "the CSS design page did not get ready");
		Object view = ui(() -> call(activePage(), "showView", "com.adobe.flexbuilder.mxml.editor.inspector.view.PropertiesView"));
		ui(() -> call(activePage(), "activate", editor));
		assertTrue(waitFor(() -> fontSize(view) != null, 10_000), "the inspector's form shows no font size of the rule");
		Object fontSize = fontSize(view);
		// the font size field: a value that is no size is refused (a message), a size is written
		List<String> dialogs = com.adobe.flexide.mxml.core.MXMLTestSupport.DIALOGS;
		int shown = dialogs.size();
		String before = text(editor);
		ui(() -> call(fontSize, "updateAttribute", "big"));
		assertTrue(waitFor(() -> dialogs.size() > shown, 10_000), "no message for the wrong size");
		assertEquals(before, text(editor));
		ui(() -> call(fontSize, "updateAttribute", "14"));
		assertTrue(text(editor).matches("(?s).*CheckBox\\s*\\{\\s*fontSize: 14;?\\s*\\}\\s*\\.big \\{ fontSize: 20; \\}\n"), text(editor));
	}
}
