package com.adobe.flexbuilder.mxml.editor.design;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.licenceIndicator;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.workbench;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.TestProjects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The design view jobs after the licence check of the UI plug-in refused (the licence service
 * stand-in always refuses): the code's own gates read the product action indicator (2 and above).
 * The MXML editor of a Flex project opens with no page container (CodeAndDesignEditor), so the
 * design view and its actions (layout, generate event handler, navigator add) cannot be
 * reached; the Components, Properties, States and Appearance views build no
 * controls (their createPartControl).
 */
class DesignViewLicenceGateTest
{
	private static final String P = "dvRefused";

	@BeforeAll
	static void refused() throws Exception
	{
		workbench();
		TestProjects.flexProject(P);
		// the user works on in the window: the program's UI plug-in starts (its licence check)
		for (java.lang.reflect.Method m : workbench().hostClass("WizardsHost").getMethods())
			if (m.getName().equals("window") || m.getName().equals("waitForJobs"))
				ui(() -> m.invoke(null));
		assertTrue(licenceIndicator() >= 2, "the licence check refused");
	}

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/**
	 * The editor builds no page container, so the platform shows it as an error part; the toggle
	 * finds no code and design editor to switch and the design view never opens.
	 */
	@Test
	void mxmlEditorCannotReachDesignMode() throws Exception
	{
		Object file = projectFile(P, "Refused.mxml", DesignViewTestSupport.TWO_BUTTONS);
		Object editor = ui(() -> callStatic("org.eclipse.ui.ide.IDE", "openEditor", activePage(), file,
			DesignViewTestSupport.MXML_EDITOR_ID));
		assertEquals("org.eclipse.ui.internal.ErrorEditorPart", editor.getClass().getName());
		ui(() -> {
			Object delegate = create("com.adobe.flexbuilder.editorcore.editor.ToggleModeAction");
			call(delegate, "init", call(callStatic("org.eclipse.ui.PlatformUI", "getWorkbench"), "getActiveWorkbenchWindow"));
			call(delegate, "run", DesignViewTestSupport.action());
			return null;
		});
		Thread.sleep(500);
		Object active = ui(() -> call(activePage(), "getActiveEditor"));
		assertFalse(active != null && active.getClass().getName().endsWith(".MXMLEditor")
			&& (Boolean) ui(() -> call(active, "isDesignEditorActive")));
		assertEquals(editor, active);
	}

	/** The design views open with nothing in them. */
	@Test
	void designViewsBuildNothing() throws Exception
	{
		String[] views = {
			"com.adobe.flexbuilder.mxml.editor.components.ComponentsView",
			"com.adobe.flexbuilder.mxml.editor.states.StatesViewer",
			"com.adobe.flexbuilder.mxml.editor.AppearanceView" };
		for (String id : views)
		{
			Object view = ui(() -> call(activePage(), "showView", id));
			assertEquals(id, ui(() -> call(call(view, "getViewSite"), "getId")));
			assertNull(field(view, "myParentComposite"), id);
			assertNull(field(view, "myChildViewer"), id);
		}
		Object properties = ui(() -> call(activePage(), "showView", "com.adobe.flexbuilder.mxml.editor.inspector.view.PropertiesView"));
		assertNull(field(properties, "myParentView"));
		assertNull(field(properties, "myModel"));
	}
}
