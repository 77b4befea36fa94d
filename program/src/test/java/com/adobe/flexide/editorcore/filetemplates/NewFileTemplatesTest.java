package com.adobe.flexide.editorcore.filetemplates;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.program;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The text of new files (the new MXML and CSS file wizards ask the project
 * plug-in, which asks the file template resolver the editor core contributes): with no template
 * stored under the id, the provider of the id writes its default text.
 */
class NewFileTemplatesTest
{
	static String resolve(String templateId, String fileName) throws Exception
	{
		program();
		Object table = create("com.adobe.flexbuilder.project.actionscript.internal.ActionScriptFileTemplatesParameterTable");
		call(table, "setAttributeValue", "com.adobe.flexbuilder.project.filetemplates.parameters.file_name", fileName);
		call(table, "setAttributeValue", "com.adobe.flexbuilder.project.filetemplates.parameters.wizard_attributes", "");
		return (String) callStatic("com.adobe.flexbuilder.project.FlexProjectManager", "getFileTemplateContent", templateId, null, table);
	}

	@Test
	void newFilesGetTheirProvidersDefaultText() throws Exception
	{
		String module = resolve("com.adobe.flexide.mxml.core.filetemplates.new_mxml_module", "Reports");
		assertTrue(module.startsWith("<?xml version=\"1.0\" encoding=\"utf-8\"?>"), module);
		assertTrue(module.replace("\r", "").contains("<mx:Module xmlns:mx=\"http://www.adobe.com/2006/mxml\">\n\n</mx:Module>"), module);

		assertEquals("/* CSS file */", resolve("com.adobe.flexide.css.core.filetemplates.new_css_file", "theme").trim());
	}

	/** Resolves the pattern as a stored template of the MXML context type resolves. */
	static String evaluate(Object contextType, String pattern) throws Exception
	{
		Object context = create("com.adobe.flexide.editorcore.filetemplates.FileTemplateContext", contextType);
		call(context, "setVariable", "wizard_tags", "");
		Object template = create("org.eclipse.jface.text.templates.Template", "t", "", "new_mxml_component", pattern, true);
		return ((String) call(call(context, "evaluate", template), "getString")).replace("\r", "");
	}

	/** The last line holds the empty wizard_tags and one more character: the line stays. */
	@Test
	void lastLineWithEmptyTagsAndOneCharacterIsKept() throws Exception
	{
		program();
		Object type = create("com.adobe.flexide.mxml.core.filetemplates.MXMLFileTemplateContextType", "new_mxml_component");
		assertEquals("<a>\n>", evaluate(type, "<a>\n${wizard_tags}>"));
	}

	/** A template without a cursor, resolved after one with a cursor, has no cursor position. */
	@Test
	void templateWithoutCursorHasNoCursorPosition() throws Exception
	{
		program();
		Object type = create("com.adobe.flexide.mxml.core.filetemplates.MXMLFileTemplateContextType", "new_mxml_component");
		evaluate(type, "<a>${cursor}</a>");
		evaluate(type, "<a></a>");
		assertNull(call(type, "getCursorPosition"));
	}

	/** An empty name, as an empty wizard field gives, makes no file name: it comes back as it is. */
	@Test
	void emptyNameStaysEmpty() throws Exception
	{
		program();
		assertEquals("", callStatic("com.adobe.flexide.mxml.core.filetemplates.generator.MXMLFileContentGeneratorFactory", "getFileName", "", "mxml"));
	}
}
