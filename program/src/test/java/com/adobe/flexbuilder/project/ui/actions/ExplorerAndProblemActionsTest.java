package com.adobe.flexbuilder.project.ui.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The package explorer, Include Class in Library and the Problems view's commands on
 * project problems: recreate the HTML templates and more information, in the workbench
 * on projects made on the test SDK.
 */
class ExplorerAndProblemActionsTest {

	private static final String ACTIONS = "com.adobe.flexbuilder.project.ui.actions.";

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	private static Object job(String name, Object... args) throws Exception {
		return host("JobsHost", name, args);
	}

	@SuppressWarnings("unchecked")
	@Test
	void packageExplorerShowsTheProjectsPackagesHierarchicalOrFlat() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Browse1");
		host("WizardsHost", "window");
		job("file", "Browse1", "src/shapes/Circle.as", "package shapes { public class Circle {} }\n");
		job("file", "Browse1", "src/shapes/round/Ball.as", "package shapes.round { public class Ball {} }\n");
		String view = "com.adobe.flexbuilder.packageexplorer";
		List<String> flat = (List<String>) job("explorer", view, "Browse1", true);
		assertTrue(flat.stream().anyMatch(l -> l.trim().endsWith("shapes.round")), flat.toString());
		assertTrue(flat.stream().anyMatch(l -> l.trim().equals("Circle.as")), flat.toString());
		List<String> tree = (List<String>) job("explorer", view, "Browse1", false);
		assertFalse(tree.stream().anyMatch(l -> l.trim().endsWith("shapes.round")), tree.toString());
		assertTrue(tree.stream().anyMatch(l -> l.trim().equals("Ball.as")), tree.toString());
	}

	@Test
	void includeClassInLibraryAddsTheClassesAndRefusesAFileWithoutAPublicDefinition() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.libraryProject("Shapes1");
		host("WizardsHost", "window");
		Object square = job("file", "Shapes1", "src/geo/Square.as", "package geo { public class Square {} }\n");
		Object line = job("file", "Shapes1", "src/geo/Line.as", "package geo { public class Line {} }\n");
		job("runObjectAction", ACTIONS + "AddClassToLibraryAction", new Object[] { square, line });
		String added = (String) job("text", "Shapes1", ".flexLibProperties");
		assertTrue(added.contains("geo.Square") && added.contains("geo.Line"), added);

		// a file with no public definition: refused (disabled, or an error dialog), nothing added
		Object notes = job("file", "Shapes1", "src/geo/Notes.as", "// notes only\n");
		job("runObjectAction", ACTIONS + "AddClassToLibraryAction", new Object[] { notes });
		assertEquals(added, job("text", "Shapes1", ".flexLibProperties"));
	}

	/** A folder selected along with a class: the folder is passed over and the class is added. */
	@Test
	void includeClassInLibraryPassesOverAFolderInTheSelection() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.libraryProject("Shapes2");
		host("WizardsHost", "window");
		Object square = job("file", "Shapes2", "src/geo/Square.as", "package geo { public class Square {} }\n");
		Object folder = RunningProgram.call(square, "getParent");
		assertTrue((Boolean) job("runObjectAction", ACTIONS + "AddClassToLibraryAction", new Object[] { folder, square }));
		String added = (String) job("text", "Shapes2", ".flexLibProperties");
		assertTrue(added.contains("geo.Square"), added);
	}

	@Test
	void recreateHtmlTemplatesRestoresTheDeletedFolderFromTheHtmlTemplateProblem() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Html1");
		host("WizardsHost", "window");
		assertTrue((Boolean) job("exists", "Html1", "html-template/index.template.html"));
		job("delete", "Html1", "html-template");
		// a compiler problem is no html-template problem: the action stays disabled
		Object other = job("problem", "Html1", "COMPILER_PROBLEM", "Type was not found", null);
		assertFalse((Boolean) job("runObjectAction", ACTIONS + "RecreateHTMLTemplateFolder", new Object[] { other }));
		assertFalse((Boolean) job("exists", "Html1", "html-template"));
		// the problem the build logs when the folder is missing: the Problems view command recreates it
		Object missing = job("problem", "Html1", "HTML_TEMPLATE_PROBLEM", "html-template does not exist", null);
		assertTrue((Boolean) job("runMarkerCommand", "com.adobe.flexbuilder.project.ui.recreateHTMLTemplateFolder", missing));
		assertTrue((Boolean) job("exists", "Html1", "html-template/index.template.html"));
	}

	@Test
	void moreInformationIsOfferedOnlyForAProblemWithAnAddress() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Info1");
		host("WizardsHost", "window");
		// the Problems view command on a problem with an address: the system browser is asked to open it
		Object linked = job("problem", "Info1", "COMPILER_PROBLEM", "Implicit coercion",
				"http://localhost:9/help/implicit-coercion.html");
		assertTrue((Boolean) job("runMarkerCommand", "com.adobe.flexbuilder.project.ui.moreInformationURL", linked));
		Object plain = job("problem", "Info1", "COMPILER_PROBLEM", "Access of undefined property", null);
		assertTrue((Boolean) RunningProgram.call(plain, "exists"));
		assertFalse((Boolean) job("runObjectAction", ACTIONS + "MoreInformationURLAction", new Object[] { plain }));
		assertEquals(null, RunningProgram.get().failure());
	}
}
