package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.TWO_BUTTONS;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.action;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.closeAll;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.create;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.openMXMLEditor;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Switching an MXML editor between source and design mode (ToggleModeAction), and turning
 * the design view off and on for all editors (DVActivationController).
 */
class ToggleModeTest
{
	private static final String TOGGLE = "com.adobe.flexbuilder.editorcore.editor.ToggleModeAction";
	private static final String ACTIVATION = "com.adobe.flexbuilder.mxml.editor.design.DVActivationController";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	private static void toggle() throws Exception
	{
		ui(() -> {
			Object delegate = create(TOGGLE);
			Object window = call(DesignViewTestSupport.callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow");
			call(delegate, "init", window);
			call(delegate, "run", action());
			return null;
		});
	}

	/** The job: the toggle switches the editor to design mode and back to source. */
	@Test
	void toggleSwitchesBetweenSourceAndDesign() throws Exception
	{
		Object editor = openMXMLEditor(flex3File("dvToggle", "src/Toggle.mxml", TWO_BUTTONS));
		assertTrue(ui(() -> (Boolean) call(editor, "isCodeEditorActive")));
		toggle();
		assertTrue(waitFor(() -> (Boolean) call(editor, "isDesignEditorActive"), 30_000));
		toggle();
		assertTrue(waitFor(() -> (Boolean) call(editor, "isCodeEditorActive"), 30_000));
	}

	/** With the design view turned off globally, an MXML editor can no longer switch to design mode. */
	@Test
	void designViewTurnedOffKeepsEditorsInSource() throws Exception
	{
		Object editor = openMXMLEditor(flex3File("dvToggle", "src/Off.mxml", TWO_BUTTONS));
		Object off = action();
		call(off, "setChecked", false);
		ui(() -> call(create(ACTIVATION), "run", off));
		try
		{
			toggle();
			Thread.sleep(500);
			assertFalse(ui(() -> (Boolean) call(editor, "isDesignEditorActive")));
		}
		finally
		{
			Object on = action();
			call(on, "setChecked", true);
			ui(() -> call(create(ACTIVATION), "run", on));
		}
	}
}
