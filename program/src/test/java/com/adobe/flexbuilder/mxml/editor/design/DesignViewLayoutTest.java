package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.TWO_BUTTONS;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.closeAll;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.create;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.itemWithID;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.openInDesignMode;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.player;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.source;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Laying out components in the design view. The design view controller builds the design
 * view from the MXML document, keeps the design view's selection in step with the document's,
 * and turns what the design view reports (moves, attribute changes, deletes) into edits of the
 * MXML source.
 */
class DesignViewLayoutTest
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

	/** The job: select, move and delete a component, and see the MXML source change. */
	@Test
	void selectMoveAndDeleteAComponent() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvLayout", "src/Main.mxml", TWO_BUTTONS));
		Object player = player(editor);

		// the design view was built from the document: the root and both buttons are in it
		Map<?, ?> items = ui(() -> (Map<?, ?>) call(player, "getItems"));
		String b1 = designID(editor, "b1");
		String b2 = designID(editor, "b2");
		assertNotNull(b1);
		assertNotNull(b2);
		assertTrue(items.containsKey(b1) && items.containsKey(b2));
		Map<?, ?> b1Properties = (Map<?, ?>) DesignViewTestSupport.field(items.get(b1), "properties");
		assertEquals("One", b1Properties.get("label"));

		// selecting b2 in the document selects it in the design view
		Object b2Item = itemWithID(editor, "b2");
		ui(() -> call(call(call(editor, "getModel"), "getSelectionProvider"), "setSelection",
			create("com.adobe.flexbuilder.designmodel.DesignModelSelection", b2Item)));
		assertTrue(waitFor(() -> List.of(b2).equals(call(player, "getSelection")), 10_000));

		// the user drags b1: the design view reports the new x and the source follows
		ui(() -> call(player, "callHost", "setItemAttribute", new String[] { b1, "x", "50" }));
		assertTrue(waitFor(() -> source(editor).contains("label=\"One\" x=\"50\""), 10_000), source(editor));

		// deleting the selection removes b2 from the source, and from the design view
		ui(() -> call(call(editor, "getDesignEditor"), "doDelete"));
		assertTrue(waitFor(() -> !source(editor).contains("id=\"b2\""), 10_000), source(editor));
		assertTrue(source(editor).contains("id=\"b1\""));
		assertTrue(waitFor(() -> !((Map<?, ?>) call(player, "getItems")).containsKey(b2), 10_000));
	}

	/** Undo after an edit made in the design view brings the source back. */
	@Test
	void undoRevertsADesignViewEdit() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvLayout", "src/Undo.mxml", TWO_BUTTONS));
		Object player = player(editor);
		String b2 = designID(editor, "b2");
		String before = source(editor);
		ui(() -> call(player, "callHost", "setItemAttribute", new String[] { b2, "y", "90" }));
		assertTrue(waitFor(() -> source(editor).contains("y=\"90\""), 10_000));
		ui(() -> {
			Object undo = call(editor, "getAction", "undo");
			call(undo, "run");
			return null;
		});
		assertTrue(waitFor(() -> source(editor).equals(before), 10_000), source(editor));
	}

	/** After the design view clears an attribute, a selection made in the document still reaches it. */
	@Test
	void selectionFollowsTheDocumentAfterAnAttributeIsCleared() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvLayout", "src/Unset.mxml", TWO_BUTTONS));
		Object player = player(editor);
		String b1 = designID(editor, "b1");
		String b2 = designID(editor, "b2");
		ui(() -> call(player, "callHost", "unSetAttribute", new String[] { b1, "label" }));
		assertTrue(waitFor(() -> !source(editor).contains("label=\"One\""), 10_000), source(editor));
		Object b2Item = itemWithID(editor, "b2");
		// the document may re-sync the view's selection once more after the edit, so the selection is repeated until it holds
		boolean selected = false;
		for (int click = 0; click < 6 && !selected; click++)
		{
			ui(() -> call(call(call(editor, "getModel"), "getSelectionProvider"), "setSelection",
				create("com.adobe.flexbuilder.designmodel.DesignModelSelection", b2Item)));
			selected = waitFor(() -> List.of(b2).equals(call(player, "getSelection")), 5_000);
		}
		assertTrue(selected);
	}

	/** Ids the design view reports that the document does not know are dropped from the selection. */
	@Test
	void unknownItemsFromTheDesignViewAreLeftOutOfTheSelection() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvLayout", "src/Unknown.mxml", TWO_BUTTONS));
		Object player = player(editor);
		String b1 = designID(editor, "b1");
		String before = source(editor);
		Object b1Item = itemWithID(editor, "b1");
		// while the view is still busy with the document, the click is repeated
		boolean selected = false;
		for (int click = 0; click < 6 && !selected; click++)
		{
			ui(() -> call(player, "callHost", "selectItemsNow", new String[] { b1, "noSuchItem" }));
			selected = waitFor(() -> {
				Object selection = call(call(call(editor, "getModel"), "getSelectionProvider"), "getSelection");
				return (Integer) call(selection, "size") == 1 && call(selection, "getFirstElement") == b1Item;
			}, 5_000);
		}
		assertTrue(selected);
		assertEquals(before, source(editor));
	}

	/** An attribute the design view sets on a tag it does not know as a component (an unresolved custom tag) reaches the source. */
	@Test
	void attributeSetOnAnUnknownTagReachesTheSource() throws Exception
	{
		String doc = TWO_BUTTONS.replace("layout=\"absolute\">\n", "xmlns:my=\"urn:my\" layout=\"absolute\">\n\t<my:Gauge id=\"g1\" x=\"10\" y=\"70\"/>\n");
		Object editor = openInDesignMode(flex3File("dvLayout", "src/Gauge.mxml", doc));
		Object player = player(editor);
		String g1 = designID(editor, "g1");
		assertNotNull(g1);
		ui(() -> call(player, "callHost", "setItemAttribute", new String[] { g1, "x", "50" }));
		assertTrue(waitFor(() -> source(editor).contains("<my:Gauge id=\"g1\" x=\"50\""), 10_000), source(editor));
	}

	/** Closing the editor of a Flex 4 design view takes its controller off the document's model. */
	@Test
	void closedDesignViewNoLongerListensToTheDocument() throws Exception
	{
		// no workspace build: it would run the UI plug-in's licence check before the editor opens
		Object workspace = DesignViewTestSupport.callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace");
		Object description = call(workspace, "getDescription");
		call(description, "setAutoBuilding", false);
		call(workspace, "setDescription", description);
		// the application's components: the small framework library of the test data, in the project's libs folder
		java.nio.file.Path libs = java.nio.file.Paths.get(call(call(workspace, "getRoot"), "getLocation").toString(), "dvLayout4", "libs");
		java.nio.file.Files.createDirectories(libs);
		java.nio.file.Files.copy(java.nio.file.Paths.get("src/test/resources/sdks/flex_sdk_3.6.0/frameworks/libs/framework.swc"), libs.resolve("framework.swc"));
		com.adobe.flexbuilder.testing.TestProjects.flexProject("dvLayout4");
		Object editor = openInDesignMode(DesignViewTestSupport.projectFile("dvLayout4", "src/Main.mxml", AppearanceViewTest.APP));
		Object controller = ui(() -> call(call(editor, "getDesignEditor"), "getController"));
		assertEquals("MXMLDesignView4Controller", controller.getClass().getSimpleName());
		Object model = DesignViewTestSupport.field(controller, "m_mxmlDoc");
		closeAll();
		Object[] listeners = ui(() -> (Object[]) call(DesignViewTestSupport.field(model, "listeners"), "getListeners"));
		assertFalse(List.of(listeners).contains(controller));
	}

	/** The first FXG component compiled in a project gets a SWF path inside an existing folder, not a folder of that name. */
	@Test
	void fxgComponentSwfPathIsAFileInItsFolder() throws Exception
	{
		Object project = DesignViewTestSupport.flex3Project("dvLayout");
		Object manager = ui(() -> create("com.adobe.flexide.designitems.surface.FXGComponentManager",
			DesignViewTestSupport.callStatic("com.adobe.flexbuilder.project.actionscript.ActionScriptCore", "getProject", project), null, null));
		try
		{
			Object swf = ui(() -> call(manager, "getSWFPathForASFile",
				DesignViewTestSupport.callStatic("org.eclipse.core.runtime.Path", "fromOSString", "W1.as")));
			java.io.File file = (java.io.File) call(swf, "toFile");
			assertFalse(file.exists(), "a folder took the SWF's name: " + file);
			assertTrue(file.getParentFile().isDirectory(), file.getParent());
		}
		finally
		{
			ui(() -> call(manager, "dispose"));
		}
	}
}
