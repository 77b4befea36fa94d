package com.adobe.flexide.mxml.core.editor.codetemplates;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.document;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * MXML code templates: the MXML templates provider is registered for the MXML context types,
 * a template added to its store (as the MXML code templates preference page does) is saved and
 * read back, and its variables resolve in the MXML context.
 */
class MXMLCodeTemplatesTest
{
	private static final String ID = "com.adobe.flexide.mxml.core.codetemplates.";

	@Test
	void providerServesTheMXMLContextTypesOnly() throws Exception
	{
		Object manager = callStatic("com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager", "getInstance");
		for (String context : new String[] { "mxml", "mx_components", "spark_components", "mxml_attribute" })
		{
			Object provider = call(manager, "getProvider", ID + context);
			assertNotNull(provider, context);
			assertEquals("com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplatesProvider",
				provider.getClass().getName());
			assertEquals("com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplateContextType",
				call(provider, "getContextType", ID + context).getClass().getName());
		}
		Object other = call(manager, "getProvider", ID + "other");
		assertTrue(other == null || !other.getClass().getName().contains(".mxml."));
	}

	@Test
	void addedTemplateIsSavedAndResolvedInTheMXMLContext() throws Exception
	{
		String pattern = "<fx:Script source=\"${file_name}\"/><!-- ${project_name} ${choice:values(first,second)} -->${cursor}";
		Object[] seen = ui(() -> {
			Object plugin = callStatic("com.adobe.flexide.mxml.core.MXMLCorePlugin", "getDefault");
			Object store = call(plugin, "getTemplateStore");
			Object template = create("org.eclipse.jface.text.templates.Template", "scriptSource", "Script from a file",
				ID + "mxml", pattern, true);
			call(store, "add", create("org.eclipse.text.templates.TemplatePersistenceData", template, true));
			call(store, "save");

			// a store made again from the preferences holds the saved template
			Object reloaded = create("com.adobe.flexbuilder.editors.derived.editor.DerivedContributionTemplateStore",
				call(plugin, "getCodeTemplatesContextTypeRegistry"), call(plugin, "getPreferenceStore"),
				"com.adobe.flexide.mxml.core.codetemplates.");
			call(reloaded, "load");
			Object manager = callStatic("com.adobe.flexide.editorcore.codetemplates.CodeTemplatesManager", "getInstance");
			Object provider = call(manager, "getProvider", ID + "mxml");
			Object[] listed = (Object[]) call(provider, "getTemplates", ID + "mxml");
			Object[] spark = (Object[]) call(provider, "getTemplates", ID + "spark_components");
			Object[] again = (Object[]) call(reloaded, "getTemplates", ID + "mxml");

			// the variables the MXML completion processor hands over
			Object table = create("com.adobe.flexide.mxml.core.editor.codetemplates.MXMLCodeTemplateVariablesTable");
			call(table, "setAttributeValue", "file_name", "Main.mxml");
			call(table, "setAttributeValue", "project_name", "shop");
			call(provider, "setVariablesTable", table);
			Object doc = document("");
			Object context = create("org.eclipse.jface.text.templates.DocumentTemplateContext",
				call(provider, "getContextType", ID + "mxml"), doc, 0, 0);
			Object buffer = call(context, "evaluate", template);
			return new Object[] { names(listed), names(spark), names(again), call(buffer, "getString") };
		});

		assertTrue(((String) seen[0]).contains("scriptSource"), (String) seen[0]);
		assertTrue(!((String) seen[1]).contains("scriptSource"), (String) seen[1]);
		assertTrue(((String) seen[2]).contains("scriptSource"), (String) seen[2]);
		assertEquals("<fx:Script source=\"Main.mxml\"/><!-- shop first -->", seen[3]);
	}

	private static String names(Object[] templates) throws Exception
	{
		String[] names = new String[templates.length];
		for (int i = 0; i < templates.length; i++)
			names[i] = (String) call(templates[i], "getName");
		return Arrays.toString(names);
	}
}
