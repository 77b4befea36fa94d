package com.adobe.flexbuilder.dcrad.views;

import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.bookProject;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.host;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexide.mxml.core.MXMLTestSupport;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Code generation from the Data/Services view into an MXML document of the running program, at the
 * licence gate (the jobs themselves run behind it in CodeGenerationJobsTest).
 */
class CodeGenerationTest
{
	/** An application with an empty declarations block. */
	private static final String APPLICATION = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
			+ "<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\">\n"
			+ "\t<fx:Declarations>\n\t</fx:Declarations>\n"
			+ "</s:Application>\n";

	/**
	 * The user works in the window first: the program's UI plug-in starts and its licence check
	 * refuses (the licence service stand-in always does) and closes the window's perspectives; the
	 * user opens one again. All of it is over before the Data/Services view and the editor open.
	 */
	@BeforeAll
	static void licenceChecked() throws Exception
	{
		assertTrue((Integer) host("startUiPlugin") >= 2, "the licence check refused");
	}

	@AfterEach
	void closeEditors() throws Exception
	{
		host("closeEditors");
	}

	private static String messageOf(String how, String what) throws Exception
	{
		host(how, what);
		assertTrue(waitFor(() -> host("dialog") != null, 20_000), what);
		List<String> texts = host("dialogTexts");
		host("press", "OK");
		return texts.get(0);
	}

	/**
	 * Generate Service Call, Bind To Data, Generate Form and Generate Details Form (and the content-assist proposals) in the program as the user reaches them, at the
	 * licence gate: with the licence refused the MXML editor makes no pages
	 * (CodeAndDesignEditor.createPageContainer gives none), so there is no MXML document to
	 * generate into or to assist in; Generate Service Call (view), Generate Form (view command),
	 * Bind To Data and Generate Details Form (Data menu) each stop at their shared check.
	 */
	@Test
	void withTheLicenceRefusedTheMXMLEditorOpensEmptyAndNothingIsGenerated() throws Exception
	{
		Object project = bookProject();
		MXMLTestSupport.codeModel();
		host("openMxml", project, "src/BooksMain.mxml", APPLICATION);
		host("activate", project);
		assertNull(host("editorText"), "the editor holds no document");
		host("select", "BookService", "getBooks(");
		assertEquals("No active mxml", messageOf("runActionLater", "fGenerateServiceCallAction"));
		assertEquals("No active mxml", messageOf("commandLater", "com.adobe.flexbuilder.dcrad.generateFormCommand"));
		assertEquals("No active mxml", messageOf("menuActionLater", "com.adobe.flexbuilder.dcrad.codegen.actions.BindToDataAction"));
		assertEquals("No active mxml", messageOf("menuActionLater", "com.adobe.flexbuilder.dcrad.codegen.GenerateDetailsForm"));
	}
}
