package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.TWO_BUTTONS;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.activePage;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.callStatic;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.closeAll;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.create;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.field;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.itemWithID;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.openInDesignMode;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.source;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.type;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Editing a property of the selected component in the Properties view (PropertiesView and
 * the MXML properties model behind it) writes it to the MXML source.
 */
class PropertiesViewTest
{
	private static final String VIEW_ID = "com.adobe.flexbuilder.mxml.editor.inspector.view.PropertiesView";
	private static final String HOLDER = "com.adobe.flexbuilder.editorcore.ui.pi.model.PropertiesModelBase$AttributeHolder";
	private static final String ITEM = "com.adobe.flexbuilder.editorcore.ui.pi.model.StringAttribute";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/** Opens the file in design mode with the Properties view shown and b1 selected; returns the view's model. */
	private static Object modelWithB1Selected(Object editor) throws Exception
	{
		Object view = ui(() -> call(activePage(), "showView", VIEW_ID));
		ui(() -> call(activePage(), "activate", editor));
		Object b1 = itemWithID(editor, "b1");
		ui(() -> call(call(call(editor, "getModel"), "getSelectionProvider"), "setSelection",
			create("com.adobe.flexbuilder.designmodel.DesignModelSelection", b1)));
		assertTrue(waitFor(() -> {
			Object model = field(view, "myModel");
			return model != null && (Integer) call(model, "getDisplayItemCount") == 1;
		}, 10_000), "the Properties view did not show the selection");
		return ui(() -> field(view, "myModel"));
	}

	private static Object holder(String attribute) throws Exception
	{
		Object common = type("com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants").getField("cat_Common").get(null);
		return create(HOLDER, create(ITEM, attribute, common, 0, "", true));
	}

	/** The job: a new label typed in the Properties view ends up in the source. */
	@Test
	void editedPropertyIsWrittenToTheSource() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvProperties", "src/Props.mxml", TWO_BUTTONS));
		Object model = modelWithB1Selected(editor);
		Object holder = holder("label");
		Object result = ui(() -> call(model, "setDisplayAttribute", holder, "Changed"));
		assertEquals(Integer.valueOf(0), result);
		assertTrue(waitFor(() -> source(editor).contains("label=\"Changed\""), 10_000), source(editor));
		assertTrue(source(editor).contains("label=\"Two\""));
	}

	/** Emptying a property removes the attribute from the source. */
	@Test
	void emptiedPropertyIsRemoved() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvProperties", "src/Empty.mxml", TWO_BUTTONS));
		Object model = modelWithB1Selected(editor);
		Object holder = holder("label");
		ui(() -> call(model, "setDisplayAttribute", holder, ""));
		assertTrue(waitFor(() -> !source(editor).contains("label=\"One\""), 10_000), source(editor));
		assertTrue(source(editor).contains("id=\"b1\""));
	}

	/** Closing the Properties view in one window leaves the one in another window in place. */
	@Test
	void closingTheViewInOneWindowKeepsTheOtherWindowsView() throws Exception
	{
		Object page = ui(() -> activePage());
		Object view = ui(() -> call(page, "showView", VIEW_ID));
		Object window = ui(() -> call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "openWorkbenchWindow", (Object) null));
		try
		{
			Object other = ui(() -> call(call(window, "getActivePage"), "showView", VIEW_ID));
			ui(() -> call(page, "hideView", view));
			assertFalse(ui(() -> (Boolean) call(field(other, "myAttributesDisplay"), "isDisposed")));
		}
		finally
		{
			ui(() -> call(window, "close"));
		}
	}

	/** An entry of the view with no attribute behind it is refused (1) and nothing changes. */
	@Test
	void entryWithoutAttributeIsRefused() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvProperties", "src/None.mxml", TWO_BUTTONS));
		Object model = modelWithB1Selected(editor);
		String before = source(editor);
		Object empty = create(HOLDER, (Object) null);
		Object result = ui(() -> call(model, "setDisplayAttribute", empty, "Changed"));
		assertEquals(Integer.valueOf(1), result);
		assertEquals(before, source(editor));
		assertFalse(source(editor).contains("Changed"));
	}

	/** A text property shown with a collection that is edited in code can be edited again when shown with a string. */
	@Test
	void textPropertyIsEditableAgainAfterACollectionEditedInCode() throws Exception
	{
		Object common = type("com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants").getField("cat_Common").get(null);
		Object collection = create("com.adobe.flexbuilder.editorcore.ui.pi.model.CollectionAttribute", "dataProvider", common, 0, "[1,2]", true);
		Object plain = create(ITEM, "label", common, 0, "Go", true);
		Object property = create("com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineTextProperty", "label", "Label:");
		Object shell = ui(() -> create("org.eclipse.swt.widgets.Shell"));
		try
		{
			ui(() -> call(property, "createControl", shell));
			ui(() -> call(property, "initialize", collection));
			ui(() -> call(property, "initialize", plain));
			assertTrue(ui(() -> (Boolean) call(field(property, "fText"), "isEnabled")));
		}
		finally
		{
			ui(() -> call(shell, "dispose"));
		}
	}

	/** A toolbar text property shown with the edit-in-code marker can be edited again when shown with an ordinary value. */
	@Test
	void toolbarTextPropertyIsEditableAgainAfterTheEditInCodeMarker() throws Exception
	{
		Object common = type("com.adobe.flexbuilder.editorcore.ui.pi.IViewConstants").getField("cat_Common").get(null);
		Object marked = create(ITEM, "dataProvider", common, 0, "<edit in code>", true);
		Object plain = create(ITEM, "dataProvider", common, 0, "{items}", true);
		Object property = create("com.adobe.flexbuilder.editorcore.ui.pi.form.controls.InlineDataProperty", "dataProvider", "Data provider:");
		Object shell = ui(() -> create("org.eclipse.swt.widgets.Shell"));
		try
		{
			ui(() -> call(property, "createControl", shell));
			ui(() -> call(property, "initialize", marked));
			ui(() -> call(property, "initialize", plain));
			assertTrue(ui(() -> (Boolean) call(field(property, "fInputControl"), "isEnabled")));
		}
		finally
		{
			ui(() -> call(shell, "dispose"));
		}
	}
}
