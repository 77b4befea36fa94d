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
 * combo, quick assist, the item renderer and move-styles actions, the CSS
 * design mode and the new/delete style actions of the CSS outline live.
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

	/** The editor opened on the file: its class, its code page's viewer and its design page (null when not built). */
	static String open(Object file, String editorId) throws Exception
	{
		return ui(() -> {
			Object editor = com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic("org.eclipse.ui.ide.IDE", "openEditor", activePage(), file, editorId);
			boolean flex = editor.getClass().getName().startsWith("com.adobe.");
			Object code = flex ? call(editor, "getCodeEditorPart") : null;
			Object design = flex ? call(editor, "getDesignEditorPart") : null;
			return editor.getClass().getName() + " code=" + (code == null ? null : call(code, "getSourceViewer")) + " design=" + design;
		});
	}

	/**
	 * Working in the window starts the program's UI plug-in, whose licence check refuses (the
	 * licence service stand-in always refuses): from then on the Flex editors open with no code
	 * and no design page (CodeAndDesignEditor.createPageContainer builds nothing), so the states
	 * combo, quick assist, the item renderer actions of the code and of the property
	 * inspector, moving styles to CSS, and the CSS editor's design mode and
	 * style actions cannot be reached in a Flex project.
	 */
	@Test
	void editorsOfAFlexProjectOpenEmptyAfterTheLicenceRefusal() throws Exception
	{
		assertTrue(licenceIndicator() >= 2, "the licence check refused");
		Object mxml = projectFile(P, "Refused.mxml", "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n</s:Application>\n");
		String seen = open(mxml, "com.adobe.flexbuilder.editors.mxml.MXMLEditor");
		assertTrue(seen.endsWith("code=null design=null"), seen);
		Object css = projectFile(P, "Refused.css", "Button { color: #ff0000; }\n");
		seen = open(css, "com.adobe.flexbuilder.css.editor.CSSEditor");
		p("refused CSS editor " + seen);
		assertTrue(seen.endsWith("code=null design=null"), seen);
	}

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}
}
