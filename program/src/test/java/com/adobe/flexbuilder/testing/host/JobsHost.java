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
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IObjectActionDelegate;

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
		IObjectActionDelegate delegate = (IObjectActionDelegate) JobsHost.class.getClassLoader().loadClass(className)
				.getConstructor().newInstance();
		Action action = new Action()
		{
		};
		action.setId(actionId);
		delegate.setActivePart(action, WizardsHost.window().getActivePage().getActivePart());
		delegate.selectionChanged(action, new StructuredSelection(selected));
		if (action.isEnabled())
			delegate.run(action);
		WizardsHost.waitForJobs();
		return action.isEnabled();
	}

	/** The welcome page's "create sample" link: the intro action with the link's parameters (sample=...). */
	public static void createSample(String sample) throws Exception
	{
		java.util.Properties params = new java.util.Properties();
		params.setProperty("sample", sample); //$NON-NLS-1$
		org.eclipse.ui.intro.config.IIntroAction action = (org.eclipse.ui.intro.config.IIntroAction) JobsHost.class
				.getClassLoader().loadClass("com.adobe.flexbuilder.project.ui.actions.CreateSampleProjectAction") //$NON-NLS-1$
				.getConstructor().newInstance();
		action.run(null, params);
		WizardsHost.waitForJobs();
	}

	/** A plain workspace project (no natures of the program), as File > New > Project > General makes it. */
	public static IProject plainProject(String name) throws Exception
	{
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		p.create(null);
		p.open(null);
		return p;
	}

	/** A file of the project with the text (made as the New File wizard makes it). */
	public static IFile file(String project, String path, String text) throws Exception
	{
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(path);
		f.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return f;
	}

	/** The text of a project file. */
	public static String text(String project, String path) throws Exception
	{
		IFile f = ResourcesPlugin.getWorkspace().getRoot().getProject(project).getFile(path);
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
	 * confirmation, file), OK pressed; "open"/"closed" and the titles of the message dialogs shown.
	 */
	public static String createCertificate(String project, String[] values) throws Exception
	{
		Class<?> type = JobsHost.class.getClassLoader().loadClass("com.adobe.flexbuilder.project.ui.utils.CreateCertificateDialog"); //$NON-NLS-1$
		java.lang.reflect.Constructor<?> c = type.getDeclaredConstructor(org.eclipse.swt.widgets.Shell.class, IActionScriptProject.class);
		c.setAccessible(true);
		org.eclipse.jface.dialogs.Dialog d = (org.eclipse.jface.dialogs.Dialog) c.newInstance(WizardsHost.window().getShell(),
				ActionScriptCore.getProject(ResourcesPlugin.getWorkspace().getRoot().getProject(project)));
		d.setBlockOnOpen(false);
		d.open();
		List<org.eclipse.swt.widgets.Text> texts = new ArrayList<org.eclipse.swt.widgets.Text>();
		WizardsHost.collect(d.getShell(), org.eclipse.swt.widgets.Text.class, texts);
		for (int i = 0; i < values.length && i < texts.size(); i++)
			texts.get(i).setText(values[i]);
		int before = WizardsHost.DIALOGS.size();
		WizardsHost.press(d, org.eclipse.jface.dialogs.IDialogConstants.OK_ID);
		WizardsHost.waitForJobs();
		Thread.sleep(500);
		WizardsHost.settle();
		boolean open = d.getShell() != null && !d.getShell().isDisposed();
		String result = (open ? "open " : "closed ") + WizardsHost.DIALOGS.subList(before, WizardsHost.DIALOGS.size()); //$NON-NLS-1$ //$NON-NLS-2$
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
				for (int c = 0; c < Math.max(1, t.getColumnCount()); c++)
					b.append(c > 0 ? " | " : "").append(item.getText(c)); //$NON-NLS-1$ //$NON-NLS-2$
				rows.add(b.toString());
			}
		return rows;
	}
}
