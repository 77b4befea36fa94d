package com.adobe.flexbuilder.mxml.editor.ui.wizards;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The new MXML item renderer and skin wizards (J44, J45), opened from the workbench's New wizard
 * registry (File > New) on the source folder of a Flex project made on the test SDK: they take
 * Spark projects only; the test SDK has no spark.swc, they refuse its (MX only) project.
 */
class NewFlexFileWizardsTest {

	private static final String W = "com.adobe.flexbuilder.mxml.editor.ui.wizards.";

	private static final String P = "FileWizards1";

	private static Object src;

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	private static Object wizards(String name, Object... args) throws Exception {
		return host("WizardsHost", name, args);
	}

	@BeforeAll
	static void flexProject() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		Object project = TestProjects.flexProject(P);
		wizards("window");
		// the project's source folder and main application are made by a job
		wizards("waitForJobs");
		src = RunningProgram.call(project, "getFolder", "src");
	}

	/** A Spark-only wizard on the project of the test SDK (no spark.swc: MX only): it tells there is no project for it and the project wizard stands in. */
	@SuppressWarnings("unchecked")
	private static void refusesTheMxOnlyProject(String wizardId) throws Exception {
		int before = ((List<String>) wizards("dialogs")).size();
		wizards("openWizard", "new", wizardId, src);
		String state = (String) wizards("pageState");
		wizards("cancel");
		List<String> dialogs = (List<String>) wizards("dialogs");
		assertTrue(dialogs.size() == before + 1 && dialogs.get(before).equals("No Project"), dialogs.toString());
		assertTrue(state.contains("ProjectLocationPage"), state);
	}

	@Test
	void itemRendererAndSkinWizardsNeedASparkProject() throws Exception {
		refusesTheMxOnlyProject(W + "NewMXMLItemRenderer");
		refusesTheMxOnlyProject(W + "NewMXMLSkin");
	}
}
