package com.adobe.flexide.as.core;

import static com.adobe.flexide.mxml.core.MXMLTestSupport.call;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.callStatic;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.codeModel;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.create;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.field;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.openEditor;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.type;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.ui;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.workbench;
import static com.adobe.flexide.mxml.core.MXMLTestSupport.projectFile;

/**
 * An ActionScript project of the running program, made as the new-project wizard makes it
 * (ActionScriptCore.createProject), with its sources, and the code model's view of it.
 */
public final class ASProgramSupport
{
	private ASProgramSupport()
	{
	}

	/** The ActionScript project of that name (an IActionScriptProject), created on first use. */
	public static Object asProject(String name) throws Exception
	{
		codeModel();
		Object root = call(callStatic("org.eclipse.core.resources.ResourcesPlugin", "getWorkspace"), "getRoot");
		Object project = call(root, "getProject", name);
		if (!(Boolean)call(project, "exists"))
		{
			Object settings = callStatic("com.adobe.flexbuilder.project.actionscript.ActionScriptCore", "createProjectDescription",
					name, null, false);
			callStatic("com.adobe.flexbuilder.project.actionscript.ActionScriptCore", "createProject", settings, false, null);
		}
		return callStatic("com.adobe.flexbuilder.project.actionscript.ActionScriptCore", "getProject", project);
	}

	/**
	 * Starts the UI plug-in as its first use does. Its activator runs the licence check, which
	 * (refused) closes the perspectives of the host workbench; the user then opens one again.
	 * From then on the program's editors stay empty (AbstractFlexEditor.createPartControl).
	 */
	public static void startUiPlugin() throws Exception
	{
		workbench();
		com.adobe.flexide.mxml.core.MXMLTestSupport.type("com.adobe.flexbuilder.ui.UIPlugin");
		for (int i = 0; i < 5; i++)
		{
			ui(() -> null); // what the activators left for the UI thread runs first
			Thread.sleep(100);
		}
		ui(() -> {
			Object workbench = callStatic("org.eclipse.ui.PlatformUI", "getWorkbench");
			Object window = call(workbench, "getActiveWorkbenchWindow");
			if (call(window, "getActivePage") == null)
				call(workbench, "showPerspective", "org.eclipse.ui.resourcePerspective", window);
			call(call(window, "getShell"), "forceActive");
			return null;
		});
	}

	/** A source file of the project (path under the project's main source folder). */
	public static Object source(String projectName, String path, String contents) throws Exception
	{
		Object folder = call(asProject(projectName), "getMainSourceContainer");
		String[] segments = path.split("/"); //$NON-NLS-1$
		for (int i = 0; i < segments.length - 1; i++)
		{
			folder = call(folder, "getFolder", create("org.eclipse.core.runtime.Path", segments[i]));
			if (!(Boolean)call(folder, "exists"))
				call(folder, "create", true, true, null);
		}
		Object relative = call(call(folder, "getProjectRelativePath"), "toString");
		return projectFile(projectName, ("".equals(relative) ? "" : relative + "/") + segments[segments.length - 1], contents); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The code model's project (com.adobe.flexbuilder.codemodel.project.IProject), loaded. */
	public static Object cmProject(String projectName) throws Exception
	{
		Object project = call(asProject(projectName), "getProject");
		Object status = call(callStatic("com.adobe.flexide.editorcore.loadservice.CMLoadServiceProvider", "getLoadService"), "loadProject", project);
		if (!(Boolean)call(status, "isOK"))
			throw new AssertionError(status.toString(), (Throwable)call(status, "getException"));
		Object manager = callStatic("com.adobe.flexbuilder.codemodel.common.CMFactory", "getManager");
		synchronized (callStatic("com.adobe.flexbuilder.codemodel.common.CMFactory", "getLockObject"))
		{
			return call(manager, "getProjectFor", project);
		}
	}

	/** The source folder of the project (an IContainer). */
	public static Object sourceFolder(String projectName) throws Exception
	{
		return call(asProject(projectName), "getMainSourceContainer");
	}

	/**
	 * Opens the new-file wizard of that id as File &gt; New does (from the wizard registry, on the
	 * selection) in its dialog, and returns the dialog. Call on the UI thread.
	 */
	public static Object newWizardDialog(String wizardId, Object selected) throws Exception
	{
		Object workbench = callStatic("org.eclipse.ui.PlatformUI", "getWorkbench");
		Object wizard = call(call(call(workbench, "getNewWizardRegistry"), "findWizard", wizardId), "createWizard");
		call(wizard, "init", workbench, create("org.eclipse.jface.viewers.StructuredSelection", selected));
		Object shell = call(call(workbench, "getActiveWorkbenchWindow"), "getShell");
		Object dialog = create("org.eclipse.jface.wizard.WizardDialog", shell, wizard);
		call(dialog, "setBlockOnOpen", false);
		call(dialog, "open");
		return dialog;
	}

	/** Types the text into the page's text field of that name. Call on the UI thread. */
	public static void typeInto(Object page, String textField, String text) throws Exception
	{
		call(field(page, textField), "setText", text);
	}

	public static final String EDITOR_ID = "com.adobe.flexbuilder.editors.actionscript.ActionScriptEditor"; //$NON-NLS-1$

	/**
	 * The program's editors build their text viewer only while the licence check has not refused
	 * (it runs when the UI plug-in starts): the editor jobs are run before that.
	 */
	public static void assumeEditorsNotRefused() throws Exception
	{
		Object bridge = callStatic("com.adobe.flexbuilder.project.asn.ASNBridge", "getDefault");
		org.junit.jupiter.api.Assumptions.assumeTrue((Integer)call(bridge, "getProductActionIndicator") < 2,
				"the licence check has refused: the editors stay empty"); //$NON-NLS-1$
	}

	/** Writes the source file and opens it in the ActionScript editor; returns the editor. */
	public static Object openAS(String projectName, String path, String contents) throws Exception
	{
		assumeEditorsNotRefused();
		return openEditor(source(projectName, path, contents), EDITOR_ID);
	}

	/** Puts the caret of the editor at the offset. Call on the UI thread. */
	public static Object caret(Object editor, int offset) throws Exception
	{
		Object viewer = call(editor, "getSourceViewer");
		call(viewer, "setSelectedRange", offset, 0);
		return viewer;
	}

	/** Polls the condition on the UI thread until it returns non-null, or fails after 60 s. */
	public static <T> T await(java.util.concurrent.Callable<T> condition) throws Exception
	{
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end)
		{
			T value = ui(condition);
			if (value != null)
				return value;
			Thread.sleep(200);
		}
		throw new AssertionError("timed out"); //$NON-NLS-1$
	}

	/** Runs the action later on the UI thread (it opens a modal dialog), as a menu click does. */
	public static void runLater(Object action, Object... args) throws Exception
	{
		call(com.adobe.flexide.mxml.core.MXMLTestSupport.program().display(), "asyncExec", (Runnable)() -> {
			try
			{
				call(action, "run", args);
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
	}

	/** Runs the code later on the UI thread (it may open a modal dialog), as a button click does. */
	public static void later(java.util.concurrent.Callable<?> code) throws Exception
	{
		call(com.adobe.flexide.mxml.core.MXMLTestSupport.program().display(), "asyncExec", (Runnable)() -> {
			try
			{
				code.call();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
		});
	}

	/** The open dialog whose class name ends with the suffix, or null. Call on the UI thread. */
	public static Object openDialog(String classSuffix) throws Exception
	{
		for (Object shell : (Object[])call(com.adobe.flexide.mxml.core.MXMLTestSupport.program().display(), "getShells"))
		{
			Object data = call(shell, "getData");
			if (data != null && data.getClass().getName().endsWith(classSuffix))
				return data;
		}
		return null;
	}

	/** Waits for an open dialog whose class name ends with the suffix, and returns it. */
	public static Object awaitDialog(String classSuffix) throws Exception
	{
		return await(() -> openDialog(classSuffix));
	}

	/** The first text field under the control, depth first (an SWT Text), or null. */
	public static Object firstText(Object control) throws Exception
	{
		if (control.getClass().getName().equals("org.eclipse.swt.widgets.Text")) //$NON-NLS-1$
			return control;
		if (type("org.eclipse.swt.widgets.Composite").isInstance(control))
			for (Object child : (Object[])call(control, "getChildren"))
			{
				Object text = firstText(child);
				if (text != null)
					return text;
			}
		return null;
	}
}
