package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.TWO_BUTTONS;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.closeAll;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.create;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.field;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.itemWithID;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.openInDesignMode;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.player;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.source;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The actions the design view offers on its items: the context menu's event handler and
 * edit-in-the-authoring-tool items, and the add button of a navigator.
 */
class DesignViewActionsTest
{
	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/** The id the design view gave to the item with the MXML id. */
	private static String designID(Object editor, String mxmlID) throws Exception
	{
		Object item = itemWithID(editor, mxmlID);
		return ui(() -> (String) call(call(editor, "getDesignEditor"), "getDesignID", item));
	}

	/**
	 * Selects the item in the design view, as the user's click does, and waits for the document's
	 * selection; while the view is still busy with the document, the click is repeated.
	 */
	private static void select(Object editor, String mxmlID) throws Exception
	{
		Object player = player(editor);
		for (int click = 0; click < 6; click++)
		{
			String id = designID(editor, mxmlID);
			ui(() -> call(player, "callHost", "selectItemsNow", new String[] { id }));
			Object item = itemWithID(editor, mxmlID);
			if (waitFor(() -> call(call(call(call(editor, "getModel"), "getSelectionProvider"), "getSelection"), "getFirstElement") == item, 5_000))
				return;
		}
		fail("the design view never selected " + mxmlID);
	}

	/** The action of the design view's context menu that passes the test, or null. */
	private static Object contextMenuAction(Object editor, java.util.function.Predicate<Object> which) throws Exception
	{
		return ui(() -> {
			Object menu = create("org.eclipse.jface.action.MenuManager");
			call(call(editor, "getDesignEditor"), "populateContextMenu", menu);
			for (Object item : (Object[]) call(menu, "getItems"))
			{
				Object action = item.getClass().getName().endsWith("ActionContributionItem") ? call(item, "getAction") : null;
				if (action != null && which.test(action))
					return action;
			}
			return null;
		});
	}

	/**
	 * The design view's context menu on one selected button offers the handler of its
	 * default trigger event; running it writes the event attribute and the handler function.
	 */
	@Test
	void generateEventHandlerFromTheContextMenu() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvActions", "src/Handler.mxml", TWO_BUTTONS));
		select(editor, "b1");
		Object generate = contextMenuAction(editor, a -> {
			try
			{
				return "com.adobe.flexbuilder.mxml.editor.design.GenerateEventHandler".equals(call(a, "getActionDefinitionId"));
			}
			catch (Exception e)
			{
				return false;
			}
		});
		assertNotNull(generate, "no Generate Event Handler item in the context menu");
		ui(() -> call(generate, "run"));
		assertTrue(waitFor(() -> source(editor).contains("function "), 10_000), source(editor));
		String text = source(editor);
		java.util.regex.Matcher handler = java.util.regex.Pattern.compile("id=\"b1\"[^>]*click=\"(\\w+)\\(event\\)\"").matcher(text);
		assertTrue(handler.find(), text);
		assertTrue(text.contains("function " + handler.group(1) + "("), text);
		assertFalse(text.substring(text.indexOf("id=\"b2\"")).contains("click="), text);
	}

	/**
	 * The add button of a navigator in the design view (shown on its first view) opens the add
	 * dialog; the new view (the default Canvas) with the label the user typed goes into the
	 * navigator after the view shown.
	 */
	@Test
	void navigatorAddPutsANewViewIntoTheNavigator() throws Exception
	{
		String app = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\" layout=\"absolute\">\n"
			+ "\t<mx:TabNavigator id=\"tabs\" x=\"10\" y=\"10\" width=\"200\" height=\"150\">\n"
			+ "\t\t<mx:Canvas id=\"first\" label=\"First\"/>\n"
			+ "\t</mx:TabNavigator>\n"
			+ "</mx:Application>\n";
		Object editor = openInDesignMode(flex3File("dvActions", "src/Nav.mxml", app));
		Object player = player(editor);
		String tabs = designID(editor, "tabs");
		String first = designID(editor, "first");
		String result = ui(() -> {
			DesignViewTestSupport.driveDialogs(List.of(new DesignViewTestSupport.DialogStep(
				w -> w.getClass().getName().endsWith(".NavAddDialog"), w -> {
					DesignViewTestSupport.setText(w, "m_newPanelText", "Second");
					call(w, "okPressed");
				})));
			return (String) call(player, "callHost", "navAddView", new String[] { tabs, tabs, first });
		});
		String text = source(editor);
		int second = text.indexOf("label=\"Second\"");
		assertTrue(second > text.indexOf("label=\"First\"") && second < text.indexOf("</mx:TabNavigator>"), result + "\n" + text);
		assertTrue(text.startsWith("<mx:Canvas", text.lastIndexOf('<', second)), text);
	}

	/**
	 * The context menu on a selected SWFLoader offers to edit its movie in the animation
	 * authoring tool (its stand-in: installed and running). With the movie and its FLA in the project
	 * the item is "Edit" and the tool is asked to open the FLA; with a source naming a missing movie
	 * (the harmless mistake) it is "Create" and the tool is asked for a new document of the loader's
	 * size. No error either time; the source stays as it was.
	 */
	@Test
	void editInAuthoringToolHandsTheMovieToTheTool() throws Exception
	{
		String app = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\" layout=\"absolute\">\n"
			+ "\t<mx:SWFLoader id=\"movie\" source=\"assets/intro.swf\" x=\"10\" y=\"10\" width=\"100\" height=\"80\"/>\n"
			+ "\t<mx:SWFLoader id=\"gone\" source=\"assets/gone.swf\" x=\"10\" y=\"100\" width=\"120\" height=\"60\"/>\n"
			+ "</mx:Application>\n";
		DesignViewTestSupport.projectFile("dvActions", "src/assets/intro.swf", "placeholder movie");
		DesignViewTestSupport.projectFile("dvActions", "src/assets/intro.fla", "placeholder document");
		Object editor = openInDesignMode(flex3File("dvActions", "src/Edit.mxml", app));
		String before = source(editor);
		List<String> dialogs = com.adobe.flexide.mxml.core.MXMLTestSupport.DIALOGS;
		int shown = dialogs.size();
		String[][] expected = { { "movie", "Edit in flash", "fl.openDocument(\"file:" }, { "gone", "Create in flash", "var doc = fl.createDocument(); doc.width = 120; doc.height = 60;" } };
		for (String[] item : expected)
		{
			Object want = itemWithID(editor, item[0]);
			Object edit = null;
			int received = -1;
			// the document may re-sync the view's selection once more (to the root), which the action
			// takes as its item: the item is checked and the action run in one turn of the UI thread,
			// and the selection is repeated until it holds
			for (int click = 0; click < 6 && received < 0; click++)
			{
				select(editor, item[0]);
				Object action = edit = contextMenuAction(editor, a -> a.getClass().getName().endsWith("MySWFLoaderEditInFlashAction"));
				assertNotNull(action, "no edit-in-authoring-tool item for " + item[0]);
				// the menu asks the item whether it is enabled when it is shown; the item it takes from the
				// selection may still be taking its properties from the document on a busy machine
				waitFor(() -> (Boolean) call(action, "isEnabled")
					&& !String.valueOf(call(field(action, "mxmlItem"), "getPropertyStringValue", "width")).matches("null|"), 10_000);
				int log = toolLog().length();
				received = ui(() -> {
					if (!(Boolean) call(action, "isEnabled") || field(action, "mxmlItem") != want
						|| String.valueOf(call(want, "getPropertyStringValue", "width")).matches("null|"))
						return -1;
					assertEquals(item[1], call(action, "getText"));
					call(action, "run");
					return log;
				});
			}
			assertTrue(received >= 0, "the design view's selection of " + item[0] + " never held");
			Object ran = edit;
			assertEquals(null, ui(() -> call(ran, "getException")));
			String got = toolLog().substring(received);
			assertTrue(got.startsWith("flash\t" + item[2]), got);
			assertNotNull(ui(() -> call(ran, "getFlashDocument")));
		}
		assertTrue(toolLog().contains("intro.fla\");"), toolLog());
		Thread.sleep(1500);
		assertEquals(shown, dialogs.size(), dialogs.toString());
		assertEquals(before, source(editor));
	}

	/** What the authoring tool's stand-in received (target, tab, text; one a line). */
	private static String toolLog() throws Exception
	{
		return (String) DesignViewTestSupport.callStatic("com.adobe.flexide.nativelibs.BridgeTalkInterface", "GetDiagnostics");
	}
}
