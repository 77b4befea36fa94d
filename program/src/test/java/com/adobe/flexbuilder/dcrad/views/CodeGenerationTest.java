package com.adobe.flexbuilder.dcrad.views;

import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.bookProject;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.host;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.program;
import static com.adobe.flexbuilder.dcrad.views.DataServicesTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Code generation from the Data/Services view into an MXML document of the running program.
 */
class CodeGenerationTest
{
	@AfterEach
	void closeEditors() throws Exception
	{
		host("closeEditors");
	}

	/** J138: the MXML editor's script content assist gets the Data/Services processor. */
	@Test
	void scriptContentAssistOfTheMXMLEditorIncludesTheServiceProposals() throws Exception
	{
		program();
		List<String> processors = host("contentAssistProcessors", "ag");
		assertTrue(processors.contains("com.adobe.flexbuilder.dcrad.core.DCRADContentAssistProcessor"), processors.toString());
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
	 * J136, J137, J141, J142 start with the same check: code goes into the MXML document of the
	 * active editor, so with none open each says so and generates nothing.
	 */
	@Test
	void codeGenerationNeedsAnOpenMXMLDocument() throws Exception
	{
		bookProject();
		host("select", "BookService", "getBooks(");
		assertEquals("No active mxml", messageOf("runActionLater", "fGenerateServiceCallAction"));
		assertEquals("No active mxml", messageOf("commandLater", "com.adobe.flexbuilder.dcrad.generateFormCommand"));
		assertEquals("No active mxml", messageOf("menuActionLater", "com.adobe.flexbuilder.dcrad.codegen.actions.BindToDataAction"));
		assertEquals("No active mxml", messageOf("menuActionLater", "com.adobe.flexbuilder.dcrad.codegen.GenerateDetailsForm"));
	}
}
