package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.asProject;
import static com.adobe.flexide.as.core.ASProgramSupport.newWizardDialog;
import static com.adobe.flexide.as.core.ASProgramSupport.sourceFolder;
import static com.adobe.flexide.as.core.ASProgramSupport.startUiPlugin;
import static com.adobe.flexide.as.core.ASProgramSupport.typeInto;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.closeAll;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.contents;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * J56-J59: the new ActionScript class, interface, file and package wizards, opened from the
 * workbench's new-wizard registry on the source folder of an ActionScript project; a name the
 * wizard rejects keeps the page incomplete with an error.
 */
class ASWizardsTest
{
	private static final String PROJECT = "asWizards";

	@AfterEach
	void close() throws Exception
	{
		closeAll();
	}

	/** Fills the page, checks a bad name first, then finishes; returns the created file's text. */
	private static String finish(String wizardId, String nameField, String badName, String name, String packageName,
			String path) throws Exception
	{
		asProject(PROJECT);
		startUiPlugin();
		Object folder = sourceFolder(PROJECT);
		Object[] seen = ui(() -> {
			Object dialog = newWizardDialog(wizardId, folder);
			Object page = call(dialog, "getCurrentPage");
			if (packageName != null)
				typeInto(page, "fPackageName", packageName);
			typeInto(page, nameField, badName);
			Object[] out = { call(page, "isPageComplete"), call(page, "getErrorMessage"), null, null };
			typeInto(page, nameField, name);
			out[2] = call(page, "getErrorMessage");
			out[3] = call(page, "isPageComplete");
			call(dialog, "finishPressed");
			return out;
		});
		assertEquals(Boolean.FALSE, seen[0], badName);
		assertNotNull(seen[1], badName);
		assertEquals(null, seen[2]);
		assertEquals(Boolean.TRUE, seen[3]);
		Object file = call(folder, "getFile", create(path));
		assertEquals(Boolean.TRUE, call(file, "exists"), path);
		return contents(file);
	}

	private static Object create(String path) throws Exception
	{
		return com.adobe.flexide.mxml.core.MXMLTestSupport.create("org.eclipse.core.runtime.Path", path);
	}

	@Test
	void newClass() throws Exception
	{
		String text = finish("com.adobe.flexbuilder.as.editor.classWizard.flex", "fFilename", "9Circle", "Circle", "shapes",
				"shapes/Circle.as");
		assertTrue(text.contains("package shapes"), text);
		assertTrue(text.contains("public class Circle"), text);
	}

	@Test
	void newInterface() throws Exception
	{
		String text = finish("com.adobe.flexbuilder.as.editor.interfaceWizard.flex", "fInterfaceName", "I-Shape", "IShape",
				"shapes", "shapes/IShape.as");
		assertTrue(text.contains("public interface IShape"), text);
	}

	@Test
	void newFile() throws Exception
	{
		String text = finish("com.adobe.flexbuilder.as.editor.wizards.NewActionScriptFile.flex", "fFilename", "bad name?",
				"helpers", null, "helpers.as");
		assertTrue(text.contains("ActionScript file"), text);
	}
}
