package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.closeAll;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.create;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.driveDialogs;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.itemWithID;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.openInDesignMode;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.setText;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.source;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * View states created through the new-state dialog of the States view end up in the MXML
 * source; names the dialog refuses are not written.
 */
class StatesTest
{
	private static final String VIEW_ID = "com.adobe.flexbuilder.mxml.editor.states.StatesViewer";
	private static final String DIALOG = "com.adobe.flexbuilder.mxml.editor.views.states.CreateOrEditStateDialog";
	private static final String APP =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\" layout=\"absolute\">\n"
		+ "\t<mx:Button id=\"b1\" label=\"One\"/>\n"
		+ "</mx:Application>\n";

	/** State one moves the box itself; state two adds a label before it. */
	private static final String TWO_STATES =
		"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
		+ "<mx:Application xmlns:mx=\"http://www.adobe.com/2006/mxml\">\n"
		+ "\t<mx:states>\n"
		+ "\t\t<mx:State name=\"one\">\n"
		+ "\t\t\t<mx:RemoveChild target=\"{box}\"/>\n"
		+ "\t\t\t<mx:AddChild relativeTo=\"{end}\" target=\"{box}\"/>\n"
		+ "\t\t</mx:State>\n"
		+ "\t\t<mx:State name=\"two\">\n"
		+ "\t\t\t<mx:AddChild relativeTo=\"{box}\" position=\"before\">\n"
		+ "\t\t\t\t<mx:Label text=\"Two\"/>\n"
		+ "\t\t\t</mx:AddChild>\n"
		+ "\t\t</mx:State>\n"
		+ "\t</mx:states>\n"
		+ "\t<mx:Button id=\"b0\" label=\"Zero\"/>\n"
		+ "\t<mx:VBox id=\"box\"/>\n"
		+ "\t<mx:Button id=\"end\" label=\"End\"/>\n"
		+ "</mx:Application>\n";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	private static boolean isStateDialog(Object window)
	{
		return window.getClass().getName().equals(DIALOG);
	}

	/** Runs the New State action of the States view while the steps play the user. */
	private static void newState(List<DesignViewTestSupport.DialogStep> steps) throws Exception
	{
		ui(() -> {
			Object view = call(DesignViewTestSupport.activePage(), "showView", VIEW_ID);
			driveDialogs(steps);
			call(DesignViewTestSupport.field(view, "myNewStateAction"), "run");
			return null;
		});
	}

	private static DesignViewTestSupport.DialogStep typeNameAndOK(String name, boolean startState)
	{
		return new DesignViewTestSupport.DialogStep(StatesTest::isStateDialog, w -> {
			setText(w, "myStateNameText", name);
			call(DesignViewTestSupport.field(w, "myStartStateCheckbox"), "setSelection", startState);
			call(w, "okPressed");
		});
	}

	/** The job: a new state, made the start state, is written to the source. */
	@Test
	void newStateIsAddedToTheSource() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvStates", "src/States.mxml", APP));
		newState(List.of(typeNameAndOK("editing", true)));
		String text = source(editor);
		assertTrue(text.contains("<mx:State name=\"editing\""), text);
		assertTrue(text.contains("currentState=\"editing\""), text);
	}

	/** A name starting with a digit is refused (an error is shown) and nothing is written. */
	@Test
	void invalidStateNameIsRefused() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvStates", "src/Invalid.mxml", APP));
		String before = source(editor);
		// the error dialog is closed by the user (MXMLTestSupport's watcher, which records it); then
		// the user cancels the new-state dialog
		java.util.List<String> errors = com.adobe.flexide.mxml.core.MXMLTestSupport.DIALOGS;
		int seen = errors.size();
		DesignViewTestSupport.DialogStep cancel = new DesignViewTestSupport.DialogStep(
			w -> isStateDialog(w) && errors.size() > seen, w -> call(w, "cancelPressed"));
		newState(List.of(typeNameAndOK("2nd", false), cancel));
		assertEquals(seen + 1, errors.size(), errors.toString());
		assertEquals(before, source(editor));
		assertFalse(source(editor).contains("2nd"));
	}

	/**
	 * The box moved in the base state after the last button: the label state two adds before the
	 * box stays where it was (now before the button), though state one, visited first, moves the
	 * box itself.
	 */
	@Test
	void moveInTheBaseStateKeepsWhatEachStateAddsNextToTheItem() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvStates", "src/Moves.mxml", TWO_STATES));
		Object box = itemWithID(editor, "box");
		Object end = itemWithID(editor, "end");
		ui(() -> call(call(editor, "getModel"), "moveSelection",
			create("com.adobe.flexbuilder.designmodel.DesignModelSelection", box), null, call(end, "getPosition", 1)));
		String text = source(editor);
		String two = text.substring(text.indexOf("<mx:State name=\"two\""));
		assertTrue(two.substring(0, two.indexOf("</mx:State>")).contains("relativeTo=\"{end}\""), text);
	}
}
