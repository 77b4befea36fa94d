package com.adobe.flexbuilder.project.ui.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The project property pages (J27 build path, J28 compiler, J29 applications, J30 modules, J31
 * server, J32 workers, J33 theme; J158 build packaging of a desktop project): each is opened from the project's Properties dialog on an
 * application project made on the test SDK, shows its settings and is closed with OK, which
 * writes them back (performOk accepts them).
 */
class ProjectPropertyPagesTest {

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@Test
	void eachPropertyPageOfAnApplicationProjectOpensAndAcceptsItsSettings() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Props1");
		host("WizardsHost", "window");
		List<String> failed = new ArrayList<>();
		for (String page : new String[] { "FlexBuildPathsPropertyPage", "CompilerPropertyPage", "ApplicationsPropertyPage",
				"ModulesPropertyPage", "FlexServerPropertyPage", "ASWorkersPropertyPage", "FlexThemePropertyPage" }) {
			try {
				Object p = host("WizardsHost", "openPropertyPage", "Props1", "com.adobe.flexbuilder.project.ui." + page);
				if (p == null || !p.getClass().getName().endsWith("PropertyPage"))
					failed.add(page + ": " + p);
				else if (!(Boolean) host("WizardsHost", "closePreferencePage", p, true))
					failed.add(page + ": not accepted");
			} catch (Exception e) {
				failed.add(page + ": " + (e.getCause() != null ? e.getCause() : e));
			}
		}
		assertEquals(List.of(), failed);
	}

	@Test
	void buildPackagingPageOfADesktopProjectOpensAndAcceptsItsSettings() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.installSdk();
		host("WizardsHost", "window");
		// a desktop project, made by the application project wizard with the desktop kind
		host("WizardsHost", "openWizard", "new", "com.adobe.flexbuilder.editorcore.ui.project.wizards.newproject", null);
		host("WizardsHost", "type", 0, "DeskProps1");
		assertTrue((Boolean) host("WizardsHost", "click", "Air"));
		assertTrue((Boolean) host("WizardsHost", "nextUntilFinish"));
		assertTrue((Boolean) host("WizardsHost", "finish"));
		Object p = host("WizardsHost", "openPropertyPage", "DeskProps1", "com.adobe.flexbuilder.project.ui.BuildPackagingPropertyPage");
		assertTrue(p != null && p.getClass().getName().endsWith("BuildPackagingPropertyPage"), String.valueOf(p));
		assertTrue((Boolean) host("WizardsHost", "closePreferencePage", p, true));
	}
}
