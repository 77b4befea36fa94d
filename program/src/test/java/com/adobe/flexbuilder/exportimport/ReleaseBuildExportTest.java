package com.adobe.flexbuilder.exportimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.adobe.flexbuilder.testing.RunningProgram;
import com.adobe.flexbuilder.testing.TestProjects;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Export Release Build, from File > Export on an application project made on the test SDK:
 * an empty export folder is refused; Finish builds the release, and the failed build (no SDK
 * compiler; after the refused licence the build is cancelled) is reported in an error dialog while
 * the wizard stays open.
 */
class ReleaseBuildExportTest {

	private static Object host(String name, Object... args) throws Exception {
		RunningProgram program = RunningProgram.get();
		for (Method m : program.hostClass("WizardsHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return program.onUiThread(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	@SuppressWarnings("unchecked")
	@Test
	void exportReleaseBuildReportsTheFailedReleaseBuild() throws Exception {
		assertTrue(RunningProgram.get().awaitWorkbenchWindow(180_000));
		Object project = TestProjects.flexProject("Release1");
		host("window");
		host("openWizard", "export", "com.adobe.flexbuilder.exportimport.releaseversion.ui.ExportReleaseVersionWizard", project);
		host("type", 0, "");
		assertFalse((Boolean) host("canFinish"), (String) host("pageState"));
		host("type", 0, "bin-release");
		assertTrue((Boolean) host("nextUntilFinish"), (String) host("pageState"));
		int shown = ((List<String>) host("dialogs")).size();
		assertFalse((Boolean) host("finish"), "the wizard stays open");
		List<String> dialogs = (List<String>) host("dialogs");
		assertTrue(dialogs.size() > shown, dialogs.toString());
		host("cancel");
	}

	/**
	 * The release build's compile step reports to the taskbar through a sub-monitor with a job of its
	 * own; a compile that is done before that job has started ends the job too (it polls until its
	 * monitor is cancelled).
	 */
	@Test
	void aTaskbarMonitorDoneBeforeItsJobStartedEndsTheJob() throws Exception {
		RunningProgram program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000));
		Object jobs = program.load("org.eclipse.core.runtime.jobs.Job").getMethod("getJobManager").invoke(null);
		Class<?> monitorType = program.load("org.eclipse.core.runtime.IProgressMonitor");
		Object parent = program.load("org.eclipse.core.runtime.NullProgressMonitor").getConstructor().newInstance();
		Class<?> sub = program.load("com.adobe.flexbuilder.exportimport.releaseversion.ui.FlexTaskbarSubProgressMonitor");
		Object monitor;
		// no job starts until the compile is done
		RunningProgram.call(jobs, "suspend");
		try {
			monitor = sub.getMethod("createSubProgressMonitor", monitorType, int.class, int.class).invoke(null, parent, 22, 0);
			RunningProgram.call(monitor, "done");
		} finally {
			RunningProgram.call(jobs, "resume");
		}
		assertEquals(sub, monitor.getClass());
		Field field = sub.getDeclaredField("fProgressJob");
		field.setAccessible(true);
		Object job = field.get(monitor);
		try {
			for (int i = 0; i < 40 && (Integer) RunningProgram.call(job, "getState") != 0; i++)
				Thread.sleep(100);
			assertEquals(0, RunningProgram.call(job, "getState"), "the taskbar job has ended (Job.NONE)");
		} finally {
			RunningProgram.call(job, "cancel");
		}
	}

	/** A release build with no application to build is a no-op: it reports an empty status. */
	@Test
	void aReleaseBuildOfNoApplicationsReportsAnEmptyStatus() throws Exception {
		RunningProgram program = RunningProgram.get();
		assertTrue(program.awaitWorkbenchWindow(180_000));
		Object project = TestProjects.flexProject("Release2");
		Object asProject = program.load("com.adobe.flexbuilder.project.FlexProjectManager")
				.getMethod("getActionScriptOrFlexProject", program.load("org.eclipse.core.resources.IResource")).invoke(null, project);
		Class<?> builderType = program.load("com.adobe.flexbuilder.project.compiler.ReleaseProjectBuilder");
		Object builder = builderType.getConstructor(program.load("com.adobe.flexbuilder.project.actionscript.IActionScriptProject")).newInstance(asProject);
		Class<?> fileType = program.load("org.eclipse.core.resources.IFile");
		Object files = Array.newInstance(fileType, 0);
		Object folder = program.load("org.eclipse.core.runtime.Path").getConstructor(String.class).newInstance("bin-release");
		Object status = builderType.getMethod("doReleaseBuild", files.getClass(), String.class,
				program.load("org.eclipse.core.runtime.IPath"), program.load("org.eclipse.core.runtime.IProgressMonitor"))
				.invoke(builder, files, null, folder, null);
		assertTrue((Boolean) RunningProgram.call(status, "isOK"), String.valueOf(status));
	}
}
