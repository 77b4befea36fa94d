package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.TWO_BUTTONS;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.callStatic;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.closeAll;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.create;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.itemWithID;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.openInDesignMode;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.source;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * A component taken from the Components view is inserted into the active MXML document at
 * the selection (ComponentInsertionManager, the generic insert of CommonComponentInsertionManager).
 */
class ComponentInsertTest
{
	private static final String MANAGER = "com.adobe.flexbuilder.mxml.editor.views.components.ComponentInsertionManager";
	private static final String DESCRIPTOR = "com.adobe.flexbuilder.codemodel.internal.design.ComponentDescriptor";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/** Selects the item with the MXML id in the editor's model. */
	private static void select(Object editor, String id) throws Exception
	{
		Object item = itemWithID(editor, id);
		ui(() -> call(call(call(editor, "getModel"), "getSelectionProvider"), "setSelection",
			create("com.adobe.flexbuilder.designmodel.DesignModelSelection", item)));
	}

	private static Object selectedName(Object editor) throws Exception
	{
		return ui(() -> {
			Object selected = call(call(call(call(editor, "getModel"), "getSelectionProvider"), "getSelection"), "getFirstElement");
			return selected == null ? null : call(call(selected, "getName"), "getName");
		});
	}

	private static Object descriptor(String className) throws Exception
	{
		return create(DESCRIPTOR, className, null);
	}

	private static void insert(Object descriptor, String styleName) throws Exception
	{
		ui(() -> call(callStatic(MANAGER, "getInstance"), "insertComponentIntoActiveDocument", descriptor, styleName));
	}

	/** The job: the component lands after the selected one, with its style name, and is selected. */
	@Test
	void componentIsInsertedAfterTheSelection() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvInsert", "src/Insert.mxml", TWO_BUTTONS));
		select(editor, "b2");
		Object descriptor = descriptor("mx.controls.CheckBox");
		// the insert selects the new component; read in the same UI turn, as the editor's first
		// text change later restores the code page's caret (folding set-up) and the selection with it
		Object selected = ui(() -> {
			insert(descriptor, "fancy");
			return selectedName(editor);
		});
		assertEquals("CheckBox", selected);
		assertTrue(waitFor(() -> source(editor).contains("<mx:CheckBox"), 10_000), source(editor));
		String text = source(editor);
		assertTrue(text.indexOf("<mx:CheckBox") > text.indexOf("id=\"b2\""), text);
		assertTrue(text.contains("styleName=\"fancy\""), text);
	}

	/** An inserter the registry does not know is passed over: the plain insert still runs. */
	@Test
	void unknownInserterFallsBackToThePlainInsert() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvInsert", "src/Fallback.mxml", TWO_BUTTONS));
		select(editor, "b1");
		Object descriptor = descriptor("mx.controls.Label");
		call(descriptor, "setInserterClassName", "no.such.Inserter");
		insert(descriptor, null);
		assertTrue(waitFor(() -> source(editor).contains("<mx:Label"), 10_000), source(editor));
		assertTrue(!source(editor).contains("styleName"), source(editor));
	}

	/**
	 * Inserted next to a component in the array of an Object-typed property: the array is made
	 * virtual, and the property's tag stays one tag holding both components.
	 */
	@Test
	void insertIntoTheArrayOfAnObjectPropertyKeepsOnePropertyTag() throws Exception
	{
		String app = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\" layout=\"absolute\">\n"
			+ "\t<mx:SWFLoader id=\"loader\">\n"
			+ "\t\t<mx:source>\n"
			+ "\t\t\t<mx:Array>\n"
			+ "\t\t\t\t<mx:Button id=\"in1\"/>\n"
			+ "\t\t\t</mx:Array>\n"
			+ "\t\t</mx:source>\n"
			+ "\t</mx:SWFLoader>\n"
			+ "</mx:Application>\n";
		Object editor = openInDesignMode(flex3File("dvInsert", "src/Source.mxml", app));
		select(editor, "in1");
		insert(descriptor("mx.controls.CheckBox"), null);
		assertTrue(waitFor(() -> source(editor).contains("<mx:CheckBox"), 10_000), source(editor));
		String text = source(editor);
		assertEquals(text.indexOf("<mx:source>"), text.lastIndexOf("<mx:source>"), text);
	}

	/** Nothing chosen in the view (no component): the document is left as it is. */
	@Test
	void noComponentLeavesTheDocumentAlone() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvInsert", "src/Nothing.mxml", TWO_BUTTONS));
		String before = source(editor);
		insert(null, "fancy");
		Thread.sleep(500);
		assertEquals(before, source(editor));
	}
}
