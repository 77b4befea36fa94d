package com.adobe.flexide.as.core;

import static com.adobe.flexide.as.core.ASProgramSupport.await;
import static com.adobe.flexide.as.core.ASProgramSupport.cmProject;
import static com.adobe.flexide.as.core.ASProgramSupport.later;
import static com.adobe.flexide.as.core.ASProgramSupport.openDialog;
import static com.adobe.flexide.as.core.ASProgramSupport.source;
import static com.adobe.flexide.as.core.ASProgramSupport.sourceFolder;
import static com.adobe.flexide.as.core.ASProgramSupport.startUiPlugin;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.activePage;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.contents;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.program;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Move a class to another package (a drop in the package explorer) and rename a package
 * (the package explorer's Rename): the files move, their package statements and every import of
 * the project follow. The settings that name a renamed or moved class (desktop descriptor,
 * launch configuration, worker manager, the project settings' worker list, a library's included
 * classes) follow it, and a renamed or moved data-service file is warned of.
 */
class ASMoveRenameTest
{
	/** The refactoring wizard's dialog (RefactoringWizardDialog or ...Dialog2), or null. */
	private static Object wizardDialog() throws Exception
	{
		Object dialog = openDialog("RefactoringWizardDialog");
		return dialog != null ? dialog : openDialog("RefactoringWizardDialog2");
	}

	/** The refactoring warnings the user went on past (shown when a check fails). */
	private static final StringBuilder WARNINGS = new StringBuilder();

	/** Presses Finish (OK) of the wizard, then Continue on each warning, until the file exists; its text. */
	private static String finish(Object dialog, Object file) throws Exception
	{
		String ok = dialog.getClass().getSimpleName().endsWith("2") ? "okPressed" : "finishPressed";
		later(() -> call(dialog, ok));
		java.util.Set<Object> pressed = new java.util.HashSet<Object>();
		for (int i = 0; i < 150; i++)
		{
			String text = ui(() -> {
				Object warning = openDialog("RefactoringStatusDialog");
				Object page = call(dialog, "getShell") == null ? null : call(dialog, "getCurrentPage");
				if (warning != null)
				{
					WARNINGS.append(field(warning, "fStatus")).append("; ");
					call(warning, "buttonPressed", 0);
				}
				// The warnings shown on the wizard's own error page: the user goes on (once); a fatal error stops.
				else if (page != null && page.getClass().getSimpleName().equals("ErrorWizardPage") && pressed.add(page))
				{
					Object status = field(page, "fStatus");
					WARNINGS.append(status).append("; ");
					if (status != null && (Boolean)call(status, "hasFatalError"))
						throw new AssertionError("refused: " + status);
					later(() -> call(dialog, ok));
				}
				return (Boolean)call(file, "exists") ? contents(file) : null;
			});
			if (text != null)
				return text;
			Thread.sleep(400);
		}
		StringBuilder open = new StringBuilder();
		for (Object shell : ui(() -> (Object[])call(program().display(), "getShells")))
			open.append(ui(() -> call(shell, "getText") + " " + call(shell, "getData"))).append("; ");
		open.append(ui(() -> call(dialog, "getShell") == null ? "" : call(dialog, "getCurrentPage") + " " + call(call(dialog, "getCurrentPage"), "getErrorMessage")));
		throw new AssertionError("not made: " + open);
	}

	private static Object file(String project, String path) throws Exception
	{
		return call(sourceFolder(project), "getFile", create("org.eclipse.core.runtime.Path", path));
	}

	@Test
	void movingAClassUpdatesItsPackageAndImports() throws Exception
	{
		String p = "asMove";
		Object shape = source(p, "shapes/Shape.as", ASEditorTest.SHAPE);
		Object main = source(p, "app/Main.as", ASEditorTest.MAIN);
		source(p, "geo/Point.as", "package geo {\n\tpublic class Point {\n\t}\n}\n");
		cmProject(p);
		startUiPlugin();
		Object geo = call(sourceFolder(p), "getFolder", create("org.eclipse.core.runtime.Path", "geo"));
		// What the package explorer's drop of Shape.as on the geo package does.
		later(() -> callStatic("com.adobe.flexbuilder.as.editor.ui.navigator.FlexPackageExplorerMoveAction", "doMove",
				create("org.eclipse.jface.viewers.StructuredSelection", shape),
				create("com.adobe.flexide.refactoring.core.PackageFolder", geo)));
		String moved = finish(await(ASMoveRenameTest::wizardDialog), file(p, "geo/Shape.as"));
		assertTrue(moved.contains("package geo"), moved);
		assertFalse((Boolean)call(shape, "exists"));
		assertTrue(contents(main).contains("import geo.Shape;"), contents(main));
	}

	@Test
	void renamingAPackageUpdatesItsFilesAndImports() throws Exception
	{
		String p = "asRenamePackage";
		source(p, "shapes/Shape.as", ASEditorTest.SHAPE);
		Object main = source(p, "app/Main.as", ASEditorTest.MAIN);
		cmProject(p);
		startUiPlugin();
		Object rename = ui(() -> {
			Object view = call(activePage(), "showView", "com.adobe.flexbuilder.packageexplorer");
			Object viewer = call(view, "getTreeViewer");
			call(viewer, "expandAll");
			Object pkg = null;
			for (Object item : (Object[])call(call(viewer, "getTree"), "getItems"))
				if (p.equals(call(item, "getText")))
					pkg = find(item, "shapes");
			call(viewer, "setSelection", create("org.eclipse.jface.viewers.StructuredSelection", pkg), true);
			return call(call(call(view, "getViewSite"), "getActionBars"), "getGlobalActionHandler", "rename");
		});
		later(() -> call(rename, "run"));
		Object dialog = await(ASMoveRenameTest::wizardDialog);
		Object text = ui(() -> field(call(dialog, "getCurrentPage"), "fNewPackageName"));
		boolean refused = ui(() -> {
			type(text, "9shapes");
			return !(Boolean)call(call(dialog, "getCurrentPage"), "isPageComplete");
		});
		assertTrue(refused, "9shapes is no package name");
		ui(() -> type(text, "forms"));
		String renamed = finish(dialog, file(p, "forms/Shape.as"));
		assertTrue(renamed.contains("package forms"), renamed);
		assertTrue(contents(main).contains("import forms.Shape;"), contents(main));
		assertEquals(Boolean.FALSE, call(file(p, "shapes/Shape.as"), "exists"));
	}


	/**
	 * A desktop (AIR) ActionScript project whose main application Main.as has its descriptor
	 * Main-app.xml and a desktop launch configuration, and whose embedded worker Counter is held
	 * by the worker manager the worker wizard's finish makes (Workers.as); returns its source folder.
	 */
	private static Object desktopProject(String p) throws Exception
	{
		String core = "com.adobe.flexbuilder.project.air.ApolloProjectCore";
		Object settings = callStatic(core, "createApolloActionScriptSettings", p,
				callStatic("com.adobe.flexbuilder.project.actionscript.ActionScriptCore", "getDefaultProjectLocation", p));
		Object[] applications = (Object[])java.lang.reflect.Array.newInstance(com.adobe.flexide.mxml.core.MXMLTestSupport.type("org.eclipse.core.runtime.IPath"), 1);
		applications[0] = create("org.eclipse.core.runtime.Path", "Main.as");
		call(settings, "setMainApplicationPath", applications[0]);
		call(settings, "setApplicationPaths", (Object)applications);
		call(settings, "setMainSourceFolder", create("org.eclipse.core.runtime.Path", "src"));
		Object project = callStatic(core, "createApolloActionScriptProject", settings, true,
				create("org.eclipse.core.runtime.NullProgressMonitor"));
		Object main = file(p, "Main.as");
		Object descriptor = call(call(main, "getParent"), "getFile", create("org.eclipse.core.runtime.Path", "Main-app.xml"));
		if (!(Boolean)call(descriptor, "exists"))
			source(p, "Main-app.xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<application xmlns=\"http://ns.adobe.com/air/application/3.1\">\n\t<id>Main</id>\n</application>\n");
		Object manager = call(callStatic("org.eclipse.debug.core.DebugPlugin", "getDefault"), "getLaunchManager");
		Object copy = call(call(manager, "getLaunchConfigurationType", "com.adobe.flexbuilder.debug.launchConfigurationType.apollo"),
				"newInstance", null, p);
		call(copy, "setAttribute", "com.adobe.flexbuilder.debug.ATTR_PROJECT", p);
		call(copy, "setAttribute", "com.adobe.flexbuilder.debug.ATTR_APPLICATION", call(call(main, "getProjectRelativePath"), "toString"));
		call(copy, "doSave");
		Object counter = source(p, "Counter.as", "package\n{\n\timport flash.display.Sprite;\n\n\tpublic class Counter extends Sprite\n\t{\n\t}\n}\n");
		cmProject(p);
		String util = "com.adobe.flexbuilder.project.worker.utils.WorkerCreationUtil";
		Object worker = callStatic(util, "addWorkerToProjectSettings", project, counter, true, null);
		call(worker, "setPackageName", "");
		assertTrue((Boolean)callStatic(util, "createWorkerInstance", project, worker), "worker held by the manager");
		// The project UI plug-in runs, as after its New Project wizard: its activator adds the worker listener.
		assertTrue(callStatic("com.adobe.flexbuilder.project.ui.FlexBuilderProjectUI", "getDefault") != null);
		return sourceFolder(p);
	}

	/** The source paths of the project settings' worker list once it names the word (up to 20 s). */
	private static String awaitWorkers(String p, String word) throws Exception
	{
		String list = "";
		for (int i = 0; i < 100 && !list.contains(word); i++, Thread.sleep(200))
		{
			list = "";
			Object project = callStatic("com.adobe.flexbuilder.project.FlexProjectManager", "getActionScriptOrFlexProject", p);
			for (Object worker : (Object[])call(call(project, "getProjectSettings"), "getWorkers"))
				list += call(worker, "getSourcePath") + " ";
		}
		return list;
	}

	/** The file's text once it holds the word (up to 20 s), else fails with its text and the warnings seen. */
	private static String awaitText(Object file, String word) throws Exception
	{
		for (int i = 0; i < 100 && !contents(file).contains(word); i++)
			Thread.sleep(200);
		assertTrue(contents(file).contains(word), contents(file) + "\nwarnings: " + WARNINGS);
		return contents(file);
	}

	/** Selects the file in the package explorer and runs its Rename (the view's global rename handler). */
	private static Object renameInExplorer(Object file) throws Exception
	{
		Object rename = ui(() -> {
			Object view = call(activePage(), "showView", "com.adobe.flexbuilder.packageexplorer");
			Object viewer = call(view, "getTreeViewer");
			call(viewer, "expandAll");
			call(viewer, "setSelection", create("org.eclipse.jface.viewers.StructuredSelection", file), true);
			return call(call(call(view, "getViewSite"), "getActionBars"), "getGlobalActionHandler", "rename");
		});
		later(() -> call(rename, "run"));
		return await(ASMoveRenameTest::wizardDialog);
	}

	/** Renaming the application class renames its descriptor and re-points its launch configuration; renaming the worker renames its getter in the worker manager and its entry in the worker list. */
	@Test
	void renamingClassesKeepsTheirSettingsInStep() throws Exception
	{
		String p = "asDependents";
		Object src = desktopProject(p);
		startUiPlugin();
		Object project = call(callStatic("com.adobe.flexbuilder.project.FlexProjectManager", "getActionScriptOrFlexProject", p), "getClass");
		String probe = project + " app=" + call(callStatic("com.adobe.flexbuilder.project.FlexProjectManager", "getActionScriptOrFlexProject", p), "isApplication", file(p, "Main.as"))
				+ " configs=" + callStatic("com.adobe.flexide.launching.FlexLaunchUtils", "findAllLaunchConfigurations", p, file(p, "Main.as"));
		Object dialog = renameInExplorer(file(p, "Main.as"));
		Object text = ui(() -> ASProgramSupport.firstText(call(dialog, "getShell")));
		boolean refused = ui(() -> {
			type(text, "9Game");
			return !(Boolean)call(call(dialog, "getCurrentPage"), "isPageComplete");
		});
		assertTrue(refused, "9Game is no class name");
		ui(() -> type(text, "Game"));
		finish(dialog, file(p, "Game.as"));
		assertEquals(Boolean.TRUE, await(() -> (Boolean)call(call(src, "getFile", create("org.eclipse.core.runtime.Path", "Game-app.xml")), "exists") ? true : null));
		assertEquals(Boolean.FALSE, call(call(src, "getFile", create("org.eclipse.core.runtime.Path", "Main-app.xml")), "exists"));
		Object manager = call(callStatic("org.eclipse.debug.core.DebugPlugin", "getDefault"), "getLaunchManager");
		String application = null;
		for (Object c : (Object[])call(manager, "getLaunchConfigurations"))
			if (p.equals(call(c, "getName")))
				application = (String)call(c, "getAttribute", "com.adobe.flexbuilder.debug.ATTR_APPLICATION", "");

		Object renameWorker = renameInExplorer(file(p, "Counter.as"));
		Object workerText = ui(() -> ASProgramSupport.firstText(call(renameWorker, "getShell")));
		ui(() -> type(workerText, "Tally"));
		finish(renameWorker, file(p, "Tally.as"));
		WARNINGS.append("launch: " + application + " " + probe + "; ");
		String workers = awaitText(file(p, "Workers.as"), "Tally");
		assertTrue(workers.contains("function get Tally()") && workers.contains("Tally.swf") && !workers.contains("Counter"), workers);
		assertEquals("src/Tally.as ", awaitWorkers(p, "Tally"));
		assertTrue(application != null && application.endsWith("Game.as"), application + " " + probe);
	}

	/** Moving the embedded worker to a package re-points its getter and embedded SWF in the worker manager, and its worker list entry. */
	@Test
	void movingAWorkerUpdatesTheWorkerManager() throws Exception
	{
		String p = "asWorkerMove";
		Object src = desktopProject(p);
		source(p, "jobs/Job.as", "package jobs\n{\n\tpublic class Job\n\t{\n\t}\n}\n");
		cmProject(p);
		startUiPlugin();
		Object jobs = call(src, "getFolder", create("org.eclipse.core.runtime.Path", "jobs"));
		later(() -> callStatic("com.adobe.flexbuilder.as.editor.ui.navigator.FlexPackageExplorerMoveAction", "doMove",
				create("org.eclipse.jface.viewers.StructuredSelection", file(p, "Counter.as")),
				create("com.adobe.flexide.refactoring.core.PackageFolder", jobs)));
		finish(await(ASMoveRenameTest::wizardDialog), file(p, "jobs/Counter.as"));
		String workers = awaitText(file(p, "Workers.as"), "jobs_Counter");
		assertTrue(workers.contains("function get jobs_Counter()") && workers.contains("jobs/Counter.swf"), workers);
		assertEquals("src/jobs/Counter.as ", awaitWorkers(p, "jobs"));
	}

	/** Deleting workers of two projects in one operation takes each out of its own project's worker manager only. */
	@Test
	void deletingWorkersOfTwoProjectsAtOnceKeepsTheOtherProjectsWorkers() throws Exception
	{
		startUiPlugin();
		desktopProject("asWorkersA");
		desktopProject("asWorkersB");
		Object tally = source("asWorkersB", "Tally.as", "package\n{\n\timport flash.display.Sprite;\n\n\tpublic class Tally extends Sprite\n\t{\n\t}\n}\n");
		cmProject("asWorkersB");
		String util = "com.adobe.flexbuilder.project.worker.utils.WorkerCreationUtil";
		Object project = callStatic("com.adobe.flexbuilder.project.FlexProjectManager", "getActionScriptOrFlexProject", "asWorkersB");
		Object worker = callStatic(util, "addWorkerToProjectSettings", project, tally, true, null);
		call(worker, "setPackageName", "");
		assertTrue((Boolean)callStatic(util, "createWorkerInstance", project, worker), "Tally held by the manager");
		Object[] both = (Object[])java.lang.reflect.Array.newInstance(com.adobe.flexide.mxml.core.MXMLTestSupport.type("org.eclipse.core.resources.IResource"), 2);
		both[0] = file("asWorkersA", "Counter.as");
		both[1] = tally;
		call(call(tally, "getWorkspace"), "delete", both, true, create("org.eclipse.core.runtime.NullProgressMonitor"));
		Object managerA = file("asWorkersA", "Workers.as"), managerB = file("asWorkersB", "Workers.as");
		// read on the UI thread, between the projects' code edits (each runs there in one piece)
		String[] texts = new String[2];
		for (int i = 0; i < 100; i++, Thread.sleep(200))
		{
			ui(() -> { texts[0] = contents(managerA); return texts[1] = contents(managerB); });
			if (!texts[0].contains("Counter") && !texts[1].contains("Tally"))
				break;
		}
		assertFalse(texts[0].contains("Counter") || texts[1].contains("Tally"), texts[0] + texts[1]);
		assertTrue(texts[1].contains("function get Counter()"), texts[1]);
	}


	/** Renaming a class of a library project renames it in the library's included class list. */
	@Test
	void renamingALibraryClassUpdatesItsIncludedClasses() throws Exception
	{
		String p = "asLibrary";
		com.adobe.flexbuilder.testing.TestProjects.libraryProject(p);
		source(p, "shapes/Shape.as", ASEditorTest.SHAPE);
		source(p, "shapes/Ring.as", "package shapes\n{\n\tpublic class Ring\n\t{\n\t}\n}\n");
		Object library = callStatic("com.adobe.flexbuilder.project.FlexProjectManager", "getActionScriptOrFlexProject", p);
		Object settings = call(library, "getFlexLibraryProjectSettingsClone");
		call(settings, "setIncludeClasses", (Object)new String[] { "shapes.Shape", "shapes.Ring" });
		call(library, "setProjectDescription", settings, null);
		cmProject(p);
		startUiPlugin();
		Object dialog = renameInExplorer(file(p, "shapes/Shape.as"));
		Object text = ui(() -> ASProgramSupport.firstText(call(dialog, "getShell")));
		ui(() -> type(text, "Form"));
		finish(dialog, file(p, "shapes/Form.as"));
		assertEquals("[shapes.Form, shapes.Ring]",
				java.util.Arrays.toString((String[])call(call(library, "getFlexLibraryProjectSettings"), "getIncludeClasses")), WARNINGS.toString());
	}

	/** Calls a static method of the test host DataServicesHost on the UI thread. */
	private static Object dataHost(String name, Object... args) throws Exception
	{
		for (java.lang.reflect.Method m : program().hostClass("DataServicesHost").getMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length)
				return ui(() -> m.invoke(null, args));
		throw new NoSuchMethodException(name);
	}

	/** Renaming or moving a class the data-service connection generated warns that the service model keeps the old file. */
	@Test
	void renamingOrMovingADataServiceFileWarns() throws Exception
	{
		String p = "asDataService";
		com.adobe.flexbuilder.testing.TestProjects.installSdk();
		startUiPlugin();
		Object project = dataHost("flexProject", p);
		com.adobe.flexbuilder.services.ConnectSupport.connectBookService(project, "http://127.0.0.1:" + com.adobe.flexbuilder.services.ConnectSupport.freePort());
		dataHost("typeBookService", project);
		cmProject(p);
		Object book = file(p, "valueObjects/Book.as"), service = file(p, "services/bookservice/BookService.as");
		String bookPath = call(call(book, "getProjectRelativePath"), "toString").toString();
		String servicePath = call(call(service, "getProjectRelativePath"), "toString").toString();
		Object dialog = renameInExplorer(book);
		Object text = ui(() -> ASProgramSupport.firstText(call(dialog, "getShell")));
		ui(() -> type(text, "Volume"));
		finish(dialog, file(p, "valueObjects/Volume.as"));
		assertTrue(WARNINGS.toString().contains("File rename: " + bookPath), WARNINGS.toString());
		later(() -> callStatic("com.adobe.flexbuilder.as.editor.ui.navigator.FlexPackageExplorerMoveAction", "doMove",
				create("org.eclipse.jface.viewers.StructuredSelection", service),
				create("com.adobe.flexide.refactoring.core.PackageFolder", call(sourceFolder(p), "getFolder", create("org.eclipse.core.runtime.Path", "valueObjects")))));
		finish(await(ASMoveRenameTest::wizardDialog), file(p, "valueObjects/BookService.as"));
		assertTrue(WARNINGS.toString().contains("File move: " + servicePath), WARNINGS.toString());
	}


	/** Types the text into the field: the page reads it when a key is released (SWT.KeyUp). */
	private static Object type(Object text, String value) throws Exception
	{
		call(text, "setText", value);
		call(text, "notifyListeners", 2, create("org.eclipse.swt.widgets.Event"));
		return null;
	}

	/** The package element of the package explorer's tree named so, or null. */
	private static Object find(Object parent, String name) throws Exception
	{
		for (Object item : (Object[])call(parent, "getItems"))
		{
			Object data = call(item, "getData");
			if (data != null && data.getClass().getSimpleName().equals("FlexPackageExplorerPackage") && name.equals(call(item, "getText")))
				return data;
			Object found = find(item, name);
			if (found != null)
				return found;
		}
		return null;
	}
}
