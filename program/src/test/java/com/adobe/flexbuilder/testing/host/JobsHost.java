package com.adobe.flexbuilder.testing.host;

import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.sdks.LocalFlexSDK;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.LocationListener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.internal.browser.BrowserViewer;
import org.eclipse.ui.internal.browser.WebBrowserEditor;

/**
 * Runs inside the program's runtime: the steps of the project jobs a user starts from menus and
 * preference pages (build, SDK list), reporting what the program did.
 */
public final class JobsHost
{
	private JobsHost()
	{
	}

	/**
	 * Project > Build: a full build of the project; the problem markers' "resource: message" lines,
	 * or "cancelled" when the builder cancelled the build.
	 */
	public static List<String> build(String project) throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		// Jobs queued by earlier steps, such as project creation, finish before the full build
		// starts.
		WizardsHost.waitForJobs();
		List<String> problems = new ArrayList<String>();
		try
		{
			p.build(IncrementalProjectBuilder.FULL_BUILD, new NullProgressMonitor());
		}
		catch (OperationCanceledException e)
		{
			problems.add("cancelled"); //$NON-NLS-1$
		}
		// Problem subtypes and markers on every member are counted; a marker without a message
		// shows as "name: ".
		for (IMarker m : p.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE))
			problems.add(m.getResource().getName() + ": " + m.getAttribute(IMarker.MESSAGE, "")); //$NON-NLS-1$ //$NON-NLS-2$
		return problems;
	}

	/** The status message the SDK code gives for a folder as an SDK location (as the Add SDK dialog checks it). */
	public static String sdkStatus(String location)
	{
		LocalFlexSDK sdk = new LocalFlexSDK();
		sdk.setLocation(new Path(location));
		return sdk.validate().getMessage();
	}

	/**
	 * Clicks a popup-menu action of the program (an object contribution's action delegate) on the
	 * selected resources, as the Package Explorer's context menu does; whether the delegate enabled it.
	 */
	public static boolean runObjectAction(String className, Object[] selected) throws Exception
	{
		return runObjectAction(className, null, selected);
	}

	/** The same, for the menu entry of that action id (delegates shared by several entries read it). */
	public static boolean runObjectAction(String className, String actionId, Object[] selected) throws Exception
	{
		// The class must have a public no-argument constructor and be visible to this class's
		// loader.
		IObjectActionDelegate delegate = (IObjectActionDelegate) JobsHost.class.getClassLoader().loadClass(className)
				.getConstructor().newInstance();
		// The delegate enables or disables this empty Action and reads its id from it, as it would
		// the menu entry's action.
		Action action = new Action()
		{
		};
		action.setId(actionId);
		// The part is set before the selection, the same order the context menu uses.
		delegate.setActivePart(action, WizardsHost.window().getActivePage().getActivePart());
		delegate.selectionChanged(action, new StructuredSelection(selected));
		// The delegate runs only when its selection check left the action enabled. The returned
		// value is read after the run, so the delegate's own changes count.
		if (action.isEnabled())
			delegate.run(action);
		WizardsHost.waitForJobs();
		return action.isEnabled();
	}

	/**
	 * Opens the start page (its command) and clicks the page's link of that id in its browser, as
	 * the user does, once the page shows it; the address the link went to, after the start page
	 * ran its action and the pending jobs are done.
	 */
	public static String clickStartPageLink(String id) throws Exception
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		window.getService(IHandlerService.class).executeCommand("com.adobe.flexbuilder.ui.commands.openStartPage", null); //$NON-NLS-1$
		// The active editor must be the start page's WebBrowserEditor; the viewer is read from its
		// private field.
		java.lang.reflect.Field viewer = WebBrowserEditor.class.getDeclaredField("webBrowser"); //$NON-NLS-1$
		viewer.setAccessible(true);
		Browser browser = ((BrowserViewer) viewer.get(window.getActivePage().getActiveEditor())).getBrowser();
		// The id goes into the script unquoted, so it must not contain a single quote.
		String link = "document.getElementById('" + id + "')"; //$NON-NLS-1$ //$NON-NLS-2$
		// Both waits share one 60-second deadline: finding the link and the navigation it causes.
		long end = System.currentTimeMillis() + 60000;
		// The wait repeats while the page is loading or the link is absent. When time runs out,
		// the click happens anyway.
		while (!Boolean.TRUE.equals(evaluate(browser, "return " + link + " != null")) && System.currentTimeMillis() < end) //$NON-NLS-1$ //$NON-NLS-2$
			WizardsHost.waitForJobs();
		// This one-element array gives the lambda an effectively final holder to write into.
		String[] followed = new String[1];
		LocationListener after = LocationListener.changingAdapter(e -> followed[0] = e.location);
		// added after the start page's own listener: told once that one has run the link's action
		browser.addLocationListener(after);
		browser.execute(link + ".click()"); //$NON-NLS-1$
		while (followed[0] == null && System.currentTimeMillis() < end)
			WizardsHost.waitForJobs();
		browser.removeLocationListener(after);
		WizardsHost.waitForJobs();
		// This is null when no navigation started before the deadline.
		return followed[0];
	}

	private static Object evaluate(Browser browser, String script)
	{
		try
		{
			return browser.evaluate(script);
		}
		catch (SWTException e)
		{
			// the page is not loaded yet
			return null;
		}
	}

	/** A plain workspace project (no natures of the program), as File > New > Project > General makes it. */
	public static IProject plainProject(String name) throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Creating the project fails if a project of that name already exists.
		p.create(null);
		p.open(null);
		return p;
	}

	/** A file of the project with the text (made as the New File wizard makes it). */
	public static IFile file(String project, String path, String text) throws Exception
	{
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(path);
		// the New File wizard makes the missing folders of the path
		for (int i = 1; i < f.getProjectRelativePath().segmentCount(); i++)
		{
			org.eclipse.core.resources.IFolder folder = f.getProject().getFolder(f.getProjectRelativePath().uptoSegment(i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		// This fails if the file already exists.
		f.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return f;
	}

	/** The text of a project file. */
	public static String text(String project, String path) throws Exception
	{
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(path);
		// getContents fails on a file that is out of sync with disk, for example one the compiler
		// wrote, so the file is refreshed first.
		f.refreshLocal(IResource.DEPTH_ZERO, null);
		return new String(f.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}

	/**
	 * Closes the project, replaces the text of one of its files on disk and opens it again, as a
	 * project written by an older version is opened (its settings are read anew).
	 */
	public static void reopenWith(String project, String path, String text) throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		WizardsHost.waitForJobs();
		// The file is written while the project is closed, so the workspace reads it anew on open.
		// The refresh then matches the resource tree to disk.
		p.close(null);
		java.nio.file.Files.write(p.getLocation().append(path).toFile().toPath(), text.getBytes(StandardCharsets.UTF_8));
		p.open(null);
		p.refreshLocal(IResource.DEPTH_INFINITE, null);
		WizardsHost.waitForJobs();
	}

	/** Whether the file or folder exists in the project (after the pending jobs, e.g. builds, are done). */
	public static boolean exists(String project, String path) throws Exception
	{
		WizardsHost.waitForJobs();
		return ResourcesPlugin.getWorkspace().getRoot().getProject(project).exists(new Path(path));
	}

	/** The project's application paths (project settings), e.g. "src/App.mxml". */
	public static List<String> applications(String project) throws Exception
	{
		List<String> apps = new ArrayList<String>();
		IActionScriptProject p = ActionScriptCore.getProject(ResourcesPlugin.getWorkspace().getRoot().getProject(project));
		for (IPath path : p.getProjectSettings().getApplicationPaths())
			apps.add(path.toString());
		return apps;
	}

	/**
	 * The Create Certificate dialog of the build packaging page (opened as its Create button opens
	 * it) for the project: the texts typed in order (name, unit, organization, country, password,
	 * confirmation, file), then, if given, the key type chosen in its list (as the list shows it,
	 * e.g. "Rsa2048"), OK pressed; "open"/"closed" and the titles of the message dialogs shown.
	 */
	public static String createCertificate(String project, String[] values) throws Exception
	{
		Class<?> type = JobsHost.class.getClassLoader().loadClass("com.adobe.flexbuilder.project.ui.utils.CreateCertificateDialog"); //$NON-NLS-1$
		java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor(org.eclipse.swt.widgets.Shell.class, IActionScriptProject.class);
		c.setAccessible(true);
		org.eclipse.jface.dialogs.Dialog d = (org.eclipse.jface.dialogs.Dialog) c.newInstance(WizardsHost.window().getShell(),
				ActionScriptCore.getProject(ResourcesPlugin.getWorkspace().getRoot().getProject(project)));
		// The dialog opens without blocking, so this method keeps control to fill the fields and
		// press OK.
		d.setBlockOnOpen(false);
		d.open();
		List<org.eclipse.swt.widgets.Text> texts = new ArrayList<org.eclipse.swt.widgets.Text>();
		WizardsHost.collect(d.getShell(), org.eclipse.swt.widgets.Text.class, texts);
		// Values fill the text fields in the order they are collected. Fields beyond the values
		// stay untouched.
		for (int i = 0; i < values.length && i < texts.size(); i++)
			texts.get(i).setText(values[i]);
		// Only the first value after the text fields is used, as the key type. It must match an
		// item of the first combo exactly.
		if (values.length > texts.size())
		{
			List<org.eclipse.swt.widgets.Combo> types = new ArrayList<org.eclipse.swt.widgets.Combo>();
			WizardsHost.collect(d.getShell(), org.eclipse.swt.widgets.Combo.class, types);
			int index = types.get(0).indexOf(values[texts.size()]);
			if (index < 0)
				throw new IllegalArgumentException(values[texts.size()] + " is not one of " + java.util.Arrays.asList(types.get(0).getItems())); //$NON-NLS-1$
			types.get(0).select(index);
		}
		// The count is taken before OK, so the list only holds dialogs that OK opened.
		int before = WizardsHost.DIALOGS.size();
		WizardsHost.press(d, org.eclipse.jface.dialogs.IDialogConstants.OK_ID);
		WizardsHost.waitForJobs();
		Thread.sleep(500);
		WizardsHost.settle();
		// A null or disposed shell means OK closed the dialog; the result reads, for example,
		// "closed []".
		boolean open = d.getShell() != null && !d.getShell().isDisposed();
		String result = (open ? "open " : "closed ") + WizardsHost.DIALOGS.subList(before, WizardsHost.DIALOGS.size()); //$NON-NLS-1$ //$NON-NLS-2$
		// A dialog still open is closed so it does not stay over later steps.
		if (open)
			d.close();
		return result;
	}

	/** The rows of the tables of a preference page (opened with WizardsHost.openPreferencePage). */
	public static List<String> tableRows(Object page)
	{
		List<Table> tables = new ArrayList<Table>();
		WizardsHost.collect(((org.eclipse.jface.preference.PreferencePage) page).getControl(), Table.class, tables);
		List<String> rows = new ArrayList<String>();
		for (Table t : tables)
			for (TableItem item : t.getItems())
			{
				StringBuilder b = new StringBuilder();
				// A table without columns still has its text at index 0. Two columns give "a | b".
				for (int c = 0; c < Math.max(1, t.getColumnCount()); c++)
					b.append(c > 0 ? " | " : "").append(item.getText(c)); //$NON-NLS-1$ //$NON-NLS-2$
				rows.add(b.toString());
			}
		return rows;
	}

	/**
	 * A problem of the project logged as the builder logs it (the program's ProblemManager makes the
	 * marker): type is a ProblemType field (e.g. HTML_TEMPLATE_PROBLEM), url the more-information
	 * address or null. The marker.
	 */
	public static IMarker problem(String project, String type, String message, String url) throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		// The type must name a public static field of ProblemType; otherwise getField throws.
		com.adobe.flexbuilder.project.compiler.ProblemType t = (com.adobe.flexbuilder.project.compiler.ProblemType)
				com.adobe.flexbuilder.project.compiler.ProblemType.class.getField(type).get(null);
		new com.adobe.flexbuilder.project.compiler.internal.ProblemManager(p, null, null).logProblem(
				new com.adobe.flexbuilder.project.compiler.Problem(com.adobe.flexbuilder.project.compiler.internal.ProblemSeverity.ERROR,
						t, p, null, new IResource[] { p }, p.getFullPath(), -1, -1, message, null, url));
		// This returns the first problem marker whose message contains the text, which can be an
		// older marker with the same text. It returns null when none matches.
		for (IMarker m : p.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE))
			if (m.getAttribute(IMarker.MESSAGE, "").contains(message)) //$NON-NLS-1$
				return m;
		return null;
	}

	/**
	 * Runs a command of the Problems view's context menu on the selected marker (the command's
	 * handler gets the selection as the menu hands it on); whether the handler was enabled.
	 */
	public static boolean runMarkerCommand(String commandId, IMarker marker) throws Exception
	{
		org.eclipse.ui.IWorkbenchWindow window = WizardsHost.window();
		org.eclipse.ui.handlers.IHandlerService handlers = window.getService(org.eclipse.ui.handlers.IHandlerService.class);
		org.eclipse.ui.commands.ICommandService commands = window.getService(org.eclipse.ui.commands.ICommandService.class);
		org.eclipse.core.expressions.IEvaluationContext context = handlers.createContextSnapshot(false);
		// The marker is put into the context as the current selection, so the handler reads it as
		// the Problems view's selection.
		context.addVariable(org.eclipse.ui.ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(marker));
		org.eclipse.core.commands.Command command = commands.getCommand(commandId);
		// An undefined or disabled command returns false without running.
		if (!command.isDefined() || !command.isEnabled())
			return false;
		handlers.executeCommandInContext(new org.eclipse.core.commands.ParameterizedCommand(command, null), null, context);
		WizardsHost.waitForJobs();
		return true;
	}

	/**
	 * Window > Show View of the explorer view (id), its presentation set flat or hierarchical when
	 * the view offers it, the tree expanded: the labels of the items under the project, indented by depth.
	 */
	public static List<String> explorer(String viewId, String project, boolean flat) throws Exception
	{
		org.eclipse.ui.IViewPart view = WizardsHost.window().getActivePage().showView(viewId);
		try
		{
			// Only views with this public method switch presentation; others keep theirs.
			view.getClass().getMethod("setPresentationIsFlat", boolean.class).invoke(view, flat); //$NON-NLS-1$
		}
		catch (NoSuchMethodException e)
		{
			// a view with one presentation
		}
		// getViewer must return a TreeViewer.
		org.eclipse.jface.viewers.TreeViewer viewer = (org.eclipse.jface.viewers.TreeViewer) view.getClass()
				.getMethod("getViewer").invoke(view); //$NON-NLS-1$
		// Pending jobs finish before the refresh so their items show, and the expanded tree
		// settles before the labels are read.
		WizardsHost.waitForJobs();
		viewer.refresh();
		viewer.expandAll();
		WizardsHost.settle();
		List<String> labels = new ArrayList<String>();
		for (org.eclipse.swt.widgets.TreeItem item : viewer.getTree().getItems())
			if (item.getText().startsWith(project))
				items(item, "", labels); //$NON-NLS-1$
		return labels;
	}

	private static void items(org.eclipse.swt.widgets.TreeItem item, String indent, List<String> labels)
	{
		// Each level of depth adds two spaces, giving "App", "  src", "    Main.mxml".
		labels.add(indent + item.getText());
		for (org.eclipse.swt.widgets.TreeItem child : item.getItems())
			items(child, indent + "  ", labels); //$NON-NLS-1$
	}

	/** Deletes a file or folder of the project (as Edit > Delete in the explorer does). */
	public static void delete(String project, String path) throws Exception
	{
		// findMember returns null for a missing path, which then fails here.
		ResourcesPlugin.getWorkspace().getRoot().getProject(project).findMember(path).delete(true, null);
		WizardsHost.waitForJobs();
	}

	/**
	 * Runs a task of the program's Ant tasks (antTasks contribution) as an Ant build runs it in this
	 * runtime: defined under its name, its attributes set through Ant's introspection, performed.
	 * "BUILD SUCCESSFUL" or the message of the build's failure.
	 */
	public static String ant(String taskName, String className, String[] attributes) throws Exception
	{
		org.apache.tools.ant.Project ant = new org.apache.tools.ant.Project();
		// Ant loads its core classes through this runtime's loader.
		ant.setCoreLoader(JobsHost.class.getClassLoader());
		Class<?> type = JobsHost.class.getClassLoader().loadClass(className);
		// The name is registered in the Ant project, and the task is made directly below.
		ant.addTaskDefinition(taskName, type);
		org.apache.tools.ant.Task task = (org.apache.tools.ant.Task) type.getConstructor().newInstance();
		task.setProject(ant);
		task.setTaskName(taskName);
		org.apache.tools.ant.IntrospectionHelper helper = org.apache.tools.ant.IntrospectionHelper.getHelper(ant, type);
		try
		{
			// Attributes come in name/value pairs, and a trailing unpaired name is ignored.
			// {"file","a.swf","debug","true"} sets two attributes.
			for (int i = 0; i + 1 < attributes.length; i += 2)
				helper.setAttribute(ant, task, attributes[i], attributes[i + 1]);
			task.perform();
			return "BUILD SUCCESSFUL"; //$NON-NLS-1$
		}
		catch (org.apache.tools.ant.BuildException e)
		{
			// A failure without a message reads "null".
			return String.valueOf(e.getMessage());
		}
	}

	/**
	 * The native extensions of the project's Build Path page (Project > Properties): for each path,
	 * "Add ANE" clicked, the path typed in its dialog and OK pressed ("accepted"; "refused" when the
	 * dialog stays open, then cancelled); then the page's OK and the project's settings file text.
	 */
	public static List<String> addNativeExtensions(String project, String[] paths) throws Exception
	{
		final List<String> result = new ArrayList<String>();
		org.eclipse.jface.preference.PreferencePage page = (org.eclipse.jface.preference.PreferencePage) WizardsHost.openPropertyPage(project,
				"com.adobe.flexbuilder.project.ui.FlexBuildPathsPropertyPage"); //$NON-NLS-1$
		List<org.eclipse.swt.widgets.Button> buttons = new ArrayList<org.eclipse.swt.widgets.Button>();
		WizardsHost.collect(page.getControl(), org.eclipse.swt.widgets.Button.class, buttons);
		org.eclipse.swt.widgets.Button add = null;
		for (org.eclipse.swt.widgets.Button b : buttons)
			if (b.getText().equals(com.adobe.flexbuilder.project.ui.utils.ANE.Messages.getString("ANE.MAINUI.AddANE"))) //$NON-NLS-1$
				add = b;
		if (add == null)
			return result;
		final org.eclipse.swt.widgets.Display display = org.eclipse.swt.widgets.Display.getCurrent();
		for (final String path : paths)
		{
			// The timer is set before the click, so it still runs while the click's listener
			// handles an open dialog. It looks for the ANE dialog's shell and fills it.
			display.timerExec(300, new Runnable()
			{
				public void run()
				{
					for (org.eclipse.swt.widgets.Shell shell : display.getShells())
						if (!shell.isDisposed() && shell.getData() instanceof com.adobe.flexbuilder.project.ui.utils.ANE.ANEClassPathDialog)
						{
							org.eclipse.jface.dialogs.Dialog d = (org.eclipse.jface.dialogs.Dialog) shell.getData();
							List<org.eclipse.swt.widgets.Text> texts = new ArrayList<org.eclipse.swt.widgets.Text>();
							WizardsHost.collect(shell, org.eclipse.swt.widgets.Text.class, texts);
							try
							{
								texts.get(0).setText(path);
								WizardsHost.press(d, org.eclipse.jface.dialogs.IDialogConstants.OK_ID);
								// A disposed shell after OK means the dialog accepted the path.
								result.add(shell.isDisposed() ? "accepted" : "refused"); //$NON-NLS-1$ //$NON-NLS-2$
							}
							catch (RuntimeException failed)
							{
								// A wrapped failure reports its cause's cause, so a cause without
								// one reads "null".
								result.add(String.valueOf(failed.getCause() != null ? failed.getCause().getCause() : failed));
							}
							if (!shell.isDisposed())
								d.close();
							return;
						}
					// Until the dialog appears, the check repeats every 200 ms with no limit.
					display.timerExec(200, this);
				}
			});
			add.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		}
		// The page is closed before the settings file is read, so the file reflects it.
		WizardsHost.closePreferencePage(page, true);
		WizardsHost.waitForJobs();
		result.add(text(project, ".actionScriptProperties")); //$NON-NLS-1$
		return result;
	}

	/**
	 * Runs an Ant build file as the Ant runner of this runtime runs it: the program's Ant tasks
	 * (antTasks contributions) defined under their names, the file read, its default target run.
	 * "BUILD SUCCESSFUL" or the message of the build's failure.
	 */
	public static String antScript(String buildFile) throws Exception
	{
		org.apache.tools.ant.Project ant = new org.apache.tools.ant.Project();
		ant.setCoreLoader(JobsHost.class.getClassLoader());
		// Ant's built-in tasks and types are loaded before the contributed definitions are added.
		ant.init();
		for (org.eclipse.core.runtime.IConfigurationElement e : org.eclipse.core.runtime.Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.eclipse.ant.core.antTasks")) //$NON-NLS-1$
			try
			{
				// loaded by the contributing plug-in; tasks whose plug-in cannot load them are left out
				ant.addTaskDefinition(e.getAttribute("name"), org.eclipse.core.runtime.Platform.getBundle(e.getContributor().getName()) //$NON-NLS-1$
						.loadClass(e.getAttribute("class"))); //$NON-NLS-1$
			}
			catch (ClassNotFoundException | LinkageError notLoaded)
			{
			}
		try
		{
			org.apache.tools.ant.ProjectHelper.configureProject(ant, new java.io.File(buildFile));
			ant.executeTarget(ant.getDefaultTarget());
			return "BUILD SUCCESSFUL"; //$NON-NLS-1$
		}
		catch (org.apache.tools.ant.BuildException e)
		{
			return String.valueOf(e.getMessage());
		}
	}

	/**
	 * A mobile launch problem handed to the debug platform's prompter, as the launch handlers do:
	 * the status handler registered for the status (a MultiPlatformLaunchStatus field) runs with the
	 * source; the message dialogs are answered with the button index (-1: closed). The handler's
	 * answer and the titles of the dialogs shown.
	 */
	public static String prompt(String statusField, Object source, int answer) throws Exception
	{
		org.eclipse.core.runtime.IStatus status = (org.eclipse.core.runtime.IStatus) JobsHost.class.getClassLoader()
				.loadClass("com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchStatus").getField(statusField).get(null); //$NON-NLS-1$
		org.eclipse.debug.core.IStatusHandler handler = org.eclipse.debug.core.DebugPlugin.getDefault().getStatusHandler(status);
		// A status with no registered handler runs nothing.
		if (handler == null)
			return "no handler"; //$NON-NLS-1$
		WizardsHost.window();
		int before = WizardsHost.DIALOGS.size();
		// The answer is reset to -1 (closed) even when the handler throws, so later dialogs do not
		// get this answer.
		WizardsHost.setAnswer(answer);
		try
		{
			Object result = handler.handleStatus(status, source);
			// The result reads, for example, "true [Title]".
			return result + " " + WizardsHost.DIALOGS.subList(before, WizardsHost.DIALOGS.size()); //$NON-NLS-1$
		}
		finally
		{
			WizardsHost.setAnswer(-1);
		}
	}
}
