package com.adobe.flexbuilder.css.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.waitFor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.openEditor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport;

import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The CSS editor's design page previews the selected style rule on a component in the design
 * player (its stand-in keeps what it receives) and sends it again when the rule changes.
 * The editor is opened before the UI plug-in's licence check has run (MXMLTestSupport.openEditor).
 */
class CSSDesignPreviewTest
{
	static final String CSS = "Button { cornerRadius: 4; }\n.big { fontSize: 20; color: #ff0000; }\nFoo { color: #00ff00; }\n";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/** The style rule of the editor's CSS model with that selector. */
	static Object rule(Object editor, String selector) throws Exception
	{
		return ui(() -> {
			for (Object rule : (List<?>) call(call(call(editor, "getModel"), "getRoot"), "getRules"))
				if (selector.equals(((Object[]) call(rule, "getSourceSelectors"))[0].toString()))
					return rule;
			return null;
		});
	}

	/** Selects the rule in the editor's CSS model, as a click in the outline or the code does. */
	static void select(Object editor, String selector) throws Exception
	{
		Object rule = rule(editor, selector);
		ui(() -> call(call(call(editor, "getModel"), "getSelectionProvider"), "setSelection",
			create("com.adobe.flexbuilder.designmodel.DesignModelSelection", rule)));
	}

	static Object player(Object editor) throws Exception
	{
		return ui(() -> {
			// none while the page builds its preview again
			Object part = call(call(editor, "getDesignEditorPart"), "getCSSDesignPart");
			return part == null ? null : call(part, "getExternalPlayer");
		});
	}

	/** The arguments of the last call of that name the player received, or null. */
	static List<?> last(Object player, String name) throws Exception
	{
		List<?> all = ui(() -> (List<?>) call(player, "getArguments", name));
		return all == null ? null : (List<?>) all.get(all.size() - 1);
	}

	static boolean ready(Object editor) throws Exception
	{
		return (Boolean) call(call(editor, "getDesignEditorPart"), "isDesignViewReady");
	}

	@Test
	void selectedRuleIsPreviewedOnItsComponentAndAnEditIsSentAgain() throws Exception
	{
		Object editor = openEditor(flex3File("cssPreview", "src/styles.css", CSS), "com.adobe.flexbuilder.css.editor.CSSEditor");
		ui(() -> call(editor, "activateDesignEditor"));
		assertTrue(waitFor(() -> ready(editor), 60_000), "the CSS design page did not get ready");
		Object player = player(editor);

		// the rules of the file reach the preview
		assertTrue(waitFor(() -> last(player, "applyDesignStyle") != null, 10_000));
		String styles = ui(() -> String.valueOf(call(player, "getArguments", "applyDesignStyle")));
		assertTrue(styles.contains("[Button, cornerRadius, 4"), styles);
		assertTrue(styles.contains("[.big, fontSize, 20"), styles);

		// a type selector is previewed on its own component
		select(editor, "Button");
		assertTrue(waitFor(() -> List.of("mx.controls.Button", "", "").equals(last(player, "setSampleComponent")), 10_000),
			String.valueOf(last(player, "setSampleComponent")));

		// a class selector: the user picks the component to preview it on
		ui(() -> {
			DesignViewTestSupport.driveDialogs(List.of(new DesignViewTestSupport.DialogStep(
				w -> w.getClass().getName().endsWith(".PreviewStyleForComponentDialog"), w -> {
					Object list = field(w, "fComponentList");
					call(list, "select", (Integer) call(list, "indexOf", "Label"));
					call(w, "okPressed");
				})));
			return null;
		});
		select(editor, ".big");
		assertTrue(waitFor(() -> String.valueOf(last(player, "setSampleComponent")).startsWith("[mx.controls.Label, big"), 20_000),
			String.valueOf(last(player, "setSampleComponent")));
		assertTrue(waitFor(() -> List.of("Label").equals(last(player, "setPreviewAsButton")), 10_000),
			String.valueOf(last(player, "setPreviewAsButton")));

		// a type selector naming no known component: no preview, a message instead
		select(editor, "Foo");
		assertTrue(waitFor(() -> String.valueOf(last(player, "setSampleComponent")).startsWith("[, -unknown-, "), 10_000),
			String.valueOf(last(player, "setSampleComponent")));
		assertFalse(last(player, "setSampleComponent").get(2).toString().isEmpty());
		select(editor, ".big");

		// an edit of the previewed rule in the code: the preview gets the new value
		ui(() -> {
			Object document = call(call(call(editor, "getCodeEditor"), "getSourceViewer"), "getDocument");
			call(document, "replace", CSS.indexOf("20;"), 2, "24");
			return null;
		});
		assertTrue(waitFor(() -> String.valueOf(last(player, "applyDesignStyle")).startsWith("[.big, fontSize, 24"), 10_000),
			String.valueOf(last(player, "applyDesignStyle")));
		assertTrue(String.valueOf(last(player, "setSampleComponent")).startsWith("[mx.controls.Label, big"));
	}

	/** Two @font-face rules alike (family, arguments and source) make equal font assets. */
	@Test
	void fontAssetsOfTheSameFaceAreEqual() throws Exception
	{
		String asset = "com.adobe.flexide.editorcore.assets.FontAsset";
		String source = "com.adobe.flexide.editorcore.assets.FontSource";
		Object a = callStatic(asset, "makeFontAsset", "Body", create(source, "url", "fonts/body.ttf"), new HashMap<String, Object>());
		Object b = callStatic(asset, "makeFontAsset", "Body", create(source, "url", "fonts/body.ttf"), new HashMap<String, Object>());
		assertTrue(a.equals(b) && a.hashCode() == b.hashCode());
	}
}
