package com.adobe.flexbuilder.project.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The new-project wizards (the desktop kind writes the application descriptor),
 * opened from the workbench's New wizard registry as File > New
 * opens them, with the test SDK installed as the default SDK: a name with a comma is refused on
 * the first page, a good name lets Finish create the project with the natures of its kind.
 */
class NewProjectWizardsTest {

	private static final String P = "com.adobe.flexbuilder.project.";

	private static Object host(String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("WizardsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	/** Runs the wizard: the refusal of "bad,name", then Finish on the good name; the natures made. */
	@SuppressWarnings("unchecked")
	static List<String> create(String wizardId, String name) throws Exception {
		return create(wizardId, name, null);
	}

	/** The same, clicking the page's option of that label (e.g. the desktop application kind) first. */
	@SuppressWarnings("unchecked")
	static List<String> create(String wizardId, String name, String option) throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		assertEquals("OK", TestProjects.installSdk());
		host("openWizard", "new", wizardId, null);
		String refused = (String) host("type", 0, "bad,name");
		assertNotNull(refused, "a name with a comma is refused: " + host("pageState"));
		assertFalse(refused.startsWith("wizard."), "the refusal is told in a text, not by its key: " + refused);
		assertFalse((Boolean) host("canFinish"));
		host("type", 0, name);
		if (option != null)
			assertTrue((Boolean) host("click", option), option + ": " + host("pageState"));
		assertTrue((Boolean) host("nextUntilFinish"), "Finish is enabled for " + name + ": " + host("pageState"));
		assertTrue((Boolean) host("finish"));
		return (List<String>) host("natures", name);
	}

	@Test
	void applicationProjectWizardCreatesAnApplicationProject() throws Exception {
		List<String> natures = create("com.adobe.flexbuilder.editorcore.ui.project.wizards.newproject", "WebApp1", "Flex");
		assertFalse(natures.contains(P + "apollonature"), natures.toString());
		assertTrue(natures.contains(P + "flexnature"), natures.toString());
		assertTrue(natures.contains(P + "actionscriptnature"), natures.toString());
	}

	@Test
	void applicationProjectWizardCreatesADesktopProjectWithItsApplicationDescriptor() throws Exception {
		List<String> natures = create("com.adobe.flexbuilder.editorcore.ui.project.wizards.newproject", "Desk_App1", "Air");
		assertTrue(natures.contains(P + "apollonature"), natures.toString());
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("JobsHost").getMethods())
			if (m.getName().equals("exists")) {
				assertTrue((Boolean) program.onUiThread(() -> m.invoke(null, "Desk_App1", "src/Desk_App1-app.xml")));
				assertTrue((Boolean) program.onUiThread(() -> m.invoke(null, "Desk_App1", "src/Desk_App1.mxml")));
			} else if (m.getName().equals("text")) {
				// the application ID takes '.' for a character IDs do not allow; the file name keeps it
				String descriptor = (String) program.onUiThread(() -> m.invoke(null, "Desk_App1", "src/Desk_App1-app.xml"));
				assertTrue(descriptor.contains("<id>Desk.App1</id>") && descriptor.contains("<filename>Desk_App1</filename>"), descriptor);
			}
	}

	@Test
	void anApplicationDescriptorThatDoesNotParseGivesWayToTheTemplate() throws Exception {
		RunningProgram program = RunningProgram.get();
		Object file = RunningProgram.call(TestProjects.flexProject("Broken1"), "getFile", "Broken1-app.xml");
		String location = (String) RunningProgram.call(RunningProgram.call(file, "getLocation"), "toOSString");
		Files.writeString(Paths.get(location), "<application>");
		RunningProgram.call(file, "refreshLocal", 0, null);
		Class<?> path = program.load("org.eclipse.core.runtime.IPath");
		Method fromOS = program.load("org.eclipse.core.runtime.Path").getMethod("fromOSString", String.class);
		Object creator = program.load("com.adobe.flexbuilder.project.air.AppXMLCreator").getConstructor(path, String.class, path)
				.newInstance(fromOS.invoke(null, location), "Broken1.mxml",
						fromOS.invoke(null, TestProjects.sdkFolder().resolve("templates/air/descriptor-template.xml").toString()));
		assertEquals("Broken1", RunningProgram.call(RunningProgram.call(creator, "getModel"), "getAppId"));
	}

	@Test
	void aMissingDescriptorTemplateLeavesNoDescriptorToWrite() throws Exception {
		RunningProgram program = RunningProgram.get();
		Object file = RunningProgram.call(TestProjects.flexProject("NoTemplate1"), "getFile", "NoTemplate1-app.xml");
		String location = (String) RunningProgram.call(RunningProgram.call(file, "getLocation"), "toOSString");
		Class<?> path = program.load("org.eclipse.core.runtime.IPath");
		Method fromOS = program.load("org.eclipse.core.runtime.Path").getMethod("fromOSString", String.class);
		Object creator = program.load("com.adobe.flexbuilder.project.air.AppXMLCreator").getConstructor(path, String.class, path)
				.newInstance(fromOS.invoke(null, location), "NoTemplate1.mxml",
						fromOS.invoke(null, TestProjects.sdkFolder().resolve("templates/air/no-such-template.xml").toString()));
		assertNull(RunningProgram.call(creator, "getModel"));
		assertEquals(false, RunningProgram.call(creator, "create", null, null));
		assertFalse(Files.exists(Paths.get(location)));
	}

	@Test
	void actionScriptProjectWizardCreatesAnActionScriptProject() throws Exception {
		// the web kind (the wizard remembers the kind chosen last)
		List<String> natures = create("com.adobe.flexbuilder.project.ui.wizards.NewActionScriptProjectWizard", "AsApp1", "Flex");
		natures.removeIf(n -> n.startsWith("file:"));
		assertEquals(List.of(P + "actionscriptnature"), natures);
	}

	@Test
	void libraryProjectWizardCreatesALibraryProject() throws Exception {
		List<String> natures = create("com.adobe.flexbuilder.project.ui.wizards.FlexLibraryProjectWizard", "Lib1");
		assertTrue(natures.contains(P + "flexlibnature"), natures.toString());
	}

	@Test
	void actionScriptLibraryProjectWizardCreatesALibraryProject() throws Exception {
		List<String> natures = create("com.adobe.flexbuilder.project.ui.wizards.ActionScriptLibraryProjectWizard", "AsLib1");
		assertTrue(natures.contains(P + "flexlibnature"), natures.toString());
	}

	@Test
	void mobileProjectWizardCreatesAMobileProject() throws Exception {
		List<String> natures = create("com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformProjectWizard", "Mobile1");
		assertTrue(natures.contains("com.adobe.flexide.project.multiplatform.multiplatformnature"), natures.toString());
	}

	@Test
	void actionScriptMobileProjectWizardCreatesAMobileProject() throws Exception {
		List<String> natures = create("com.adobe.flashbuilder.project.multiplatform.ui.MultiPlatformActionScriptProjectWizard", "AsMobile1");
		assertTrue(natures.contains("com.adobe.flexide.project.multiplatform.multiplatformasnature"), natures.toString());
	}

	@Test
	void designToolProjectWizardCreatesAnApplicationProject() throws Exception {
		List<String> natures = create("com.adobe.flexbuilder.editorcore.ui.project.wizards.newflashcatalystproject", "DesignApp1");
		assertTrue(natures.contains(P + "flexnature"), natures.toString());
	}
}
