package com.adobe.flexbuilder.project.actionscript;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Opening a project written by an older version: its settings file (.actionScriptProperties
 * of settings version 6) is read and upgraded; the program asks which SDK the upgraded project
 * uses (answered with the proposed SDK). The first change of the settings asks before the file
 * is rewritten in the current version (11): declined, the file stays as it was; accepted, it is.
 */
class OldProjectUpgradeTest {

	private static Object host(String type, String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass(type).getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void anOldProjectsSettingsFileIsUpgradedOnlyWhenTheUserAccepts() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		TestProjects.flexProject("Old1");
		host("WizardsHost", "window");
		String current = (String) host("JobsHost", "text", "Old1", ".actionScriptProperties");
		assertTrue(current.contains("version=\"11\""), current);
		String old = current.replace("version=\"11\"", "version=\"6\"");

		int shown = ((List<String>) host("WizardsHost", "dialogs")).size();
		host("JobsHost", "reopenWith", "Old1", ".actionScriptProperties", old);
		List<String> dialogs = (List<String>) host("WizardsHost", "dialogs");
		String opened = (String) host("JobsHost", "text", "Old1", ".actionScriptProperties");
		// asked which SDK to use (proposed SDK, OK); upgraded in memory, the file is not yet rewritten
		assertTrue(dialogs.size() > shown && opened.contains("version=\"6\""), dialogs + " " + opened);

		// the first change of the settings asks before the file is rewritten: declined, it stays
		String app = "<?xml version=\"1.0\"?>\n<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" "
				+ "xmlns:s=\"library://ns.adobe.com/flex/spark\"/>\n";
		Object second = host("JobsHost", "file", "Old1", "Second.mxml", app);
		String action = "com.adobe.flexbuilder.project.ui.actions.SetAsApplicationAction";
		shown = ((List<String>) host("WizardsHost", "dialogs")).size();
		host("JobsHost", "runObjectAction", action, new Object[] { second });
		String declined = (String) host("JobsHost", "text", "Old1", ".actionScriptProperties");
		assertTrue(((List<String>) host("WizardsHost", "dialogs")).size() > shown && declined.contains("version=\"6\"")
				&& !declined.contains("Second.mxml"), declined);
		// accepted (OK): written in the current version, with the change
		host("WizardsHost", "setAnswer", 0);
		try {
			host("JobsHost", "runObjectAction", action, new Object[] { second });
		} finally {
			host("WizardsHost", "setAnswer", -1);
		}
		String upgraded = (String) host("JobsHost", "text", "Old1", ".actionScriptProperties");
		assertTrue(upgraded.contains("version=\"11\"") && upgraded.contains("Second.mxml"), upgraded);
	}
}
