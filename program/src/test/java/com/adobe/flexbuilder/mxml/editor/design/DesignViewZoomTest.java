package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.TWO_BUTTONS;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.call;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.closeAll;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.flex3File;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.openInDesignMode;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.player;
import static com.adobe.flexbuilder.mxml.editor.design.DesignViewTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Zooming the design canvas through the magnification steps, and what happens at the ends
 * of the steps and with a magnification that is no number.
 */
class DesignViewZoomTest
{
	private static Object design;
	private static Object player;

	@BeforeAll
	static void open() throws Exception
	{
		Object editor = openInDesignMode(flex3File("dvZoom", "src/Zoom.mxml", TWO_BUTTONS));
		design = ui(() -> call(editor, "getDesignEditor"));
		player = player(editor);
	}

	@AfterAll
	static void close() throws Exception
	{
		closeAll();
	}

	private static String magnification() throws Exception
	{
		return ui(() -> (String) call(design, "getUIMagnification"));
	}

	/** The job: zoom in goes to the next step and the design view is told the new zoom. */
	@Test
	void zoomInAndOutFollowTheMagnificationSteps() throws Exception
	{
		ui(() -> call(design, "setUIMagnification", "100"));
		ui(() -> call(design, "zoomIn", true));
		assertEquals("150", magnification());
		String zoom = ui(() -> (String) call(player, "callFunction2", "<invoke name=\"getZoom\" returntype=\"xml\"><arguments/></invoke>"));
		assertEquals("<string>1.5</string>", zoom);
		ui(() -> call(design, "zoomIn", false));
		ui(() -> call(design, "zoomIn", false));
		assertEquals("75", magnification());
		List<?> calls = ui(() -> (List<?>) call(player, "getCalls"));
		assertTrue(calls.contains("zoomIn"));
	}

	/** At the largest step zooming in changes nothing; a magnification that is no number is ignored. */
	@Test
	void zoomStopsAtTheLastStepAndIgnoresBadValues() throws Exception
	{
		ui(() -> call(design, "setUIMagnification", "500"));
		ui(() -> call(design, "zoomIn", true));
		assertEquals("500", magnification());
		ui(() -> call(design, "setUIMagnification", "big"));
		assertEquals("500", magnification());
	}

	/** The user selects the only custom size, removes it and presses OK: the saved list is empty. */
	@Test
	void removedCustomSizeIsNotSavedBack() throws Exception
	{
		String key = "appViewSizes";
		Object prefs = ui(() -> call(DesignViewTestSupport.callStatic("com.adobe.flexbuilder.mxml.editor.MXMLPlugin", "getDefault"), "getPluginPreferences"));
		ui(() -> call(prefs, "setValue", key, "800 x 600"));
		ui(() -> {
			Object shell = call(call(DesignViewTestSupport.callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"), "getShell");
			// index 0 selects the entry and fills the width and height fields
			Object dialog = DesignViewTestSupport.create("com.adobe.flexbuilder.mxml.editor.views.DesignViewCustomSizeDialog", shell, key, 0);
			DesignViewTestSupport.driveDialogs(List.of(new DesignViewTestSupport.DialogStep(w -> w == dialog, w -> {
				Object remove = DesignViewTestSupport.field(w, "fRemoveDimensions");
				call(remove, "notifyListeners", 13 /* SWT.Selection */, DesignViewTestSupport.create("org.eclipse.swt.widgets.Event"));
				call(w, "okPressed");
			})));
			call(dialog, "open");
			return null;
		});
		assertEquals("", ui(() -> call(prefs, "getString", key)));
	}
}
