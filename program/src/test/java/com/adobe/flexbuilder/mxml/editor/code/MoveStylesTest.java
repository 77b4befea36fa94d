package com.adobe.flexbuilder.mxml.editor.code;

import static com.adobe.flexbuilder.mxml.editor.code.ItemRendererTest.find;
import static com.adobe.flexbuilder.mxml.editor.code.MXMLSourceEditorTest.EDITOR;
import static com.adobe.flexbuilder.mxml.editor.code.MXMLSourceEditorTest.waitFor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.DIALOGS;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.contents;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.licenceIndicator;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.openEditor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The inline styles of a component move into a CSS file, from the Properties view's "Convert
 * to CSS" button (StyleProperty) through MoveStylesAction, its style dialog and
 * MoveStylesOperation. Behind the licence gate: the editor opens (in design mode, a Flex 3
 * project) before the program's UI plug-in has started.
 */
class MoveStylesTest
{
	static final String P = "movingStyles";
	static final String VIEW = "com.adobe.flexbuilder.mxml.editor.inspector.view.PropertiesView";

	static final String APP =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\" layout=\"absolute\">\n"
		+ "\t<mx:Button id=\"b1\" label=\"One\" color=\"#ff0000\" fontSize=\"14\" x=\"10\" y=\"10\"/>\n"
		+ "\t<mx:Button id=\"b2\" label=\"Two\" color=\"#00ff00\" x=\"10\" y=\"40\"/>\n"
		+ "</mx:Application>\n";

	static final String CSS = ".loud {\n\tfontWeight: bold;\n}\n";

	/**
	 * Plays the user on the style dialog: the style sheets it offers, OK with the class selector
	 * and no name (refused) and with the name shout; then OK.
	 */
	static void answerStyleDialog(List<String> seen) throws Exception
	{
		Object display = callStatic("org.eclipse.swt.widgets.Display", "getDefault");
		Runnable[] tick = new Runnable[1];
		tick[0] = () -> {
			try
			{
				for (Object shell : (Object[]) call(display, "getShells"))
				{
					Object dialog = call(shell, "getData");
					if (dialog != null && dialog.getClass().getName().endsWith(".SaveStyleDialog"))
					{
						seen.add(Arrays.toString((String[]) call(field(dialog, "fStyleList"), "getItems")));
						call(field(dialog, "fCompBtn"), "setSelection", false);
						call(field(dialog, "fClassBtn"), "setSelection", true);
						call(field(dialog, "fClassBtn"), "notifyListeners", 13, null); // SWT.Selection
						Object ok = call(dialog, "getButton", 0); // IDialogConstants.OK_ID
						for (String name : new String[] { "", "shout" })
						{
							call(field(dialog, "fNameField"), "setText", name);
							seen.add(name + "=" + call(ok, "isEnabled"));
						}
						call(dialog, "okPressed");
						return;
					}
				}
				call(display, "timerExec", 200, tick[0]);
			}
			catch (Exception e)
			{
				seen.add(e.toString());
			}
		};
		call(display, "timerExec", 200, tick[0]);
	}

	@Test
	void inlineStylesMoveToTheStyleSheet() throws Exception
	{
		EditingProjects.flex3(P);
		Object css = projectFile(P, "styles.css", CSS);
		Object editor = openEditor(projectFile(P, "Main.mxml", APP), EDITOR);
		ui(() -> call(editor, "activateDesignEditor"));
		assertTrue(waitFor(() -> (Boolean) call(call(editor, "getDesignEditor"), "isDesignViewReady")), "the design view did not get ready");

		// the user selects b1 with the Properties view open
		Object view = ui(() -> call(activePage(), "showView", VIEW));
		ui(() -> call(activePage(), "activate", editor));
		Object b1 = ui(() -> find(call(call(editor, "getModel"), "getRoot"), "b1"));
		ui(() -> call(call(call(editor, "getModel"), "getSelectionProvider"), "setSelection",
			create("com.adobe.flexbuilder.designmodel.DesignModelSelection", b1)));
		Object notifier = ui(() -> callStatic("com.adobe.flexbuilder.mxml.editor.views.inspector.model.StyleNotifier", "getInstance"));
		assertTrue(waitFor(() -> {
			Object model = field(view, "myModel");
			return model != null && (Integer) call(model, "getDisplayItemCount") == 1
				&& !((List<?>) field(notifier, "fStyleProps")).isEmpty();
		}), "the Properties view did not show the selection's styles");
		Object convert = ui(() -> {
			List<?> props = (List<?>) field(notifier, "fStyleProps");
			return field(props.get(props.size() - 1), "fMoveStyles");
		});
		assertTrue(ui(() -> (Boolean) call(convert, "isEnabled")), "Convert to CSS is offered for b1's inline styles");

		int dialogs = DIALOGS.size();
		List<String> seen = new ArrayList<>();
		ui(() -> {
			answerStyleDialog(seen);
			call(convert, "notifyListeners", 13, null); // the user presses the button
			return null;
		});
		assertEquals(List.of("[styles.css]", "=false", "shout=true"), seen);

		String source = ui(() -> (String) call(call(call(editor, "getModel"), "getTextProvider"), "getText"));
		assertTrue(source.contains("<mx:Style source=\"styles.css\"/>"), source);
		String button1 = source.substring(source.indexOf("<mx:Button id=\"b1\""), source.indexOf("/>", source.indexOf("id=\"b1\"")));
		assertTrue(button1.contains("styleName=\"shout\"") && button1.contains("label=\"One\""), source);
		assertFalse(button1.contains("color=") || button1.contains("fontSize="), source);
		assertTrue(source.contains("<mx:Button id=\"b2\" label=\"Two\" color=\"#00ff00\" x=\"10\" y=\"40\"/>"), source);

		String sheet = contents(css);
		assertTrue(sheet.startsWith(CSS), sheet);
		String rule = sheet.substring(CSS.length());
		assertTrue(rule.contains(".shout") && rule.contains("color: #ff0000;") && rule.contains("fontSize: 14;"), sheet);
		assertFalse(rule.contains("#00ff00"), sheet);
		assertEquals(dialogs, DIALOGS.size(), DIALOGS.toString());
		assertEquals(0, licenceIndicator(), "the licence check has not run");
	}
}
