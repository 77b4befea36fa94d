package com.adobe.flexbuilder.mxml.editor.code;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.licenceIndicator;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.workbench;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.TestProjects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The MXML and CSS editors on files of a Flex project made on the test SDK, where the states
 * combo (J50), quick assist (J47) and the new/delete style actions of the CSS outline (J87) live.
 */
class FlexProjectEditingTest
{
	static final String P = "FlexEditing1";

	static void p(Object s) { System.out.println("PROBE " + s); }

	@BeforeAll
	static void project() throws Exception
	{
		workbench();
		p("licence before project " + licenceIndicator());
		TestProjects.flexProject(P);
		p("licence after project " + licenceIndicator());
		// the user works on in the window: the program's UI plug-in starts (its licence check)
		for (java.lang.reflect.Method m : workbench().hostClass("WizardsHost").getMethods())
			if (m.getName().equals("window") || m.getName().equals("waitForJobs"))
				ui(() -> m.invoke(null));
	}

	/**
	 * Working in the window starts the program's UI plug-in, whose licence check refuses (the
	 * licence service stand-in always refuses): from then on the Flex editors open with no code
	 * page (CodeAndDesignEditor.createPageContainer builds nothing), so the states combo, quick
	 * assist and the style actions of the CSS outline cannot be reached in a Flex project.
	 */
	@Test
	void editorsOfAFlexProjectOpenEmptyAfterTheLicenceRefusal() throws Exception
	{
		assertTrue(licenceIndicator() >= 2, "the licence check refused");
		Object file = projectFile(P, "Refused.mxml", "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n</s:Application>\n");
		String seen = ui(() -> {
			Object editor = com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic("org.eclipse.ui.ide.IDE", "openEditor", activePage(), file, "com.adobe.flexbuilder.editors.mxml.MXMLEditor");
			Object code = editor.getClass().getName().endsWith(".MXMLEditor") ? call(editor, "getCodeEditor") : null;
			return editor.getClass().getName() + " code=" + (code == null ? null : call(code, "getSourceViewer"));
		});
		p("refused editor " + seen);
		assertTrue(seen.endsWith("code=null"), seen);
	}

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}
}
