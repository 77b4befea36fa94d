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
 * J91: zooming the design canvas through the magnification steps, and what happens at the ends
 * of the steps and with a magnification that is no number.
 */
class DesignViewZoomTest
{
	/**
	 * Both tests share the editor opened once in open(), so each test sets its own starting
	 * magnification instead of relying on test order.
	 */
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
		// The player reports the zoom as a factor, not a percent: 150 reads back as 1.5.
		String zoom = ui(() -> (String) call(player, "callFunction2", "<invoke name=\"getZoom\" returntype=\"xml\"><arguments/></invoke>"));
		assertEquals("<string>1.5</string>", zoom);
		// zoomIn with false zooms out; two steps down from 150 give 75 (150, 100, 75).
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
		// "big" is not a number, so the previous 500 must stay.
		ui(() -> call(design, "setUIMagnification", "big"));
		assertEquals("500", magnification());
	}
}
