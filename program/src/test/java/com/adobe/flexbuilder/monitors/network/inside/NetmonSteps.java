package com.adobe.flexbuilder.monitors.network.inside;

import com.adobe.flexbuilder.debug.inside.DebugSteps;
import com.adobe.flexbuilder.monitors.network.NetworkMonitor;
import com.adobe.flexbuilder.monitors.network.NetworkMonitorPlugin;
import com.adobe.flexbuilder.monitors.network.preferences.NetworkMonitorPreference;
import com.adobe.flexbuilder.monitors.network.store.records.IHTTPRecord;
import com.adobe.flexbuilder.monitors.network.store.records.INetmonRecord;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.PathVariableResolver;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.project.actionscript.IMutableActionScriptProjectSettings;
import com.adobe.flexbuilder.ui.UIPlugin;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchDelegate;
import com.adobe.flexide.launching.multiplatform.MultiPlatformLaunchManager;
import com.adobe.flexide.launching.multiplatform.launchhandlers.AbstractMultiPlatformLaunchHandler;
import com.adobe.flexide.launching.multiplatform.launchhandlers.IMultiPlatformLaunchHandler;
import com.adobe.flexide.project.multiplatform.IMultiPlatformActionScriptProject;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;

/**
 * The user's steps of the network monitor jobs, run inside the program (see ui.InProgram); they
 * hand back plain values. The view and the monitor's servers stay behind the edition check, which
 * refuses: the steps run the program's own code that follows the check.
 */
public final class NetmonSteps
{
	private static final String VIEW_ID = "com.adobe.flexbuilder.monitors.network.view.NetworkMonitorView"; //$NON-NLS-1$

	private NetmonSteps()
	{
	}

	/**
	 * Window > Show View > Network Monitor; the texts the view shows (the edition check's
	 * refusal). Then the view's content is made by the view's own code that follows the check (the
	 * table of records, the detail pane, the actions); "actions:" and the tool tips of its toolbar
	 * buttons follow the texts.
	 */
	public static List<String> openView() throws Exception
	{
		// the UI plug-in's start comes first, as in the program (its licence check and the first
		// layout of a new workspace, which hides this view)
		UIPlugin.getDefault();
		while (Display.getCurrent().readAndDispatch())
		{
			// its start's work on the UI thread
		}
		IViewPart view = DebugSteps.page().showView(VIEW_ID);
		List<String> result = new ArrayList<String>();
		Label refusal = texts(((Composite) view.getViewSite().getShell()).getChildren(), view, result);
		if (refusal != null && field(view, "tableViewer") == null) //$NON-NLS-1$
		{
			Composite parent = refusal.getParent();
			for (Control c : parent.getChildren())
				c.dispose();
			parent.setLayout(new FillLayout());
			Method content = view.getClass().getDeclaredMethod("createMonitorControls", Composite.class); //$NON-NLS-1$
			content.setAccessible(true);
			content.invoke(view, parent);
			parent.layout(true, true);
		}
		result.add("actions:"); //$NON-NLS-1$
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			if (item instanceof ActionContributionItem)
				result.add(((ActionContributionItem) item).getAction().getToolTipText());
		return result;
	}

	/** Closes the view (when open). */
	public static void closeView() throws Exception
	{
		IViewPart view = view();
		if (view != null)
			DebugSteps.page().hideView(view);
	}

	private static Label texts(Control[] controls, IViewPart view, List<String> into)
	{
		Label found = null;
		for (Control c : controls)
		{
			if (c instanceof Label && ((Label) c).getText().length() > 0 && c.isVisible())
			{
				into.add(((Label) c).getText());
				found = (Label) c;
			}
			if (c instanceof Composite)
			{
				Label inner = texts(((Composite) c).getChildren(), view, into);
				found = inner != null ? inner : found;
			}
		}
		return found;
	}

	private static Object field(Object target, String name) throws Exception
	{
		Field f = target.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(target);
	}

	private static IViewPart view() throws Exception
	{
		return DebugSteps.page().findView(VIEW_ID);
	}

	private static IActionScriptProject project(String name)
	{
		return FlexProjectManager.getActionScriptOrFlexProject(ResourcesPlugin.getWorkspace().getRoot().getProject(name));
	}

	/**
	 * What the launch of the project does for the monitor
	 * (FlexBuilderLaunchEvents.beforeLaunch): the project becomes the launched one; with the
	 * monitor library in its build the monitor's servers start, here by the monitor's code that
	 * follows its edition check (applicationLaunched), on the event and HTTP ports the preferences
	 * name; without it the view's actions are switched off. The monitor's status.
	 */
	public static String launch(String projectName, int eventPort, int httpPort) throws Exception
	{
		IPreferenceStore prefs = NetworkMonitorPlugin.getDefault().getPreferenceStore();
		prefs.setValue(NetworkMonitorPreference.EVENT_PORT.getName(), String.valueOf(eventPort));
		prefs.setValue(NetworkMonitorPreference.HTTP_PORT.getName(), String.valueOf(httpPort));
		prefs.setValue(NetworkMonitorPreference.SUSPEND_ON_START.getName(), false);
		NetworkMonitor monitor = NetworkMonitor.getInstance();
		IActionScriptProject project = project(projectName);
		monitor.setLaunchedProject(project);
		if (project.getProjectSettings().isIncludeNetmonSwc())
		{
			Method launched = NetworkMonitor.class.getDeclaredMethod("applicationLaunched", String.class); //$NON-NLS-1$
			launched.setAccessible(true);
			launched.invoke(monitor, "test1"); //$NON-NLS-1$
		}
		else
			monitor.disableActionButtons();
		return monitor.getStatus().getName();
	}

	/** Whether the project's build includes the monitor library; the suspend-on-start preference. */
	public static String settings(String projectName)
	{
		return project(projectName).getProjectSettings().isIncludeNetmonSwc() + " " //$NON-NLS-1$
				+ NetworkMonitorPlugin.getDefault().getPreferenceStore().getBoolean(NetworkMonitorPreference.SUSPEND_ON_START.getName());
	}

	/** The rows of the view's table, the texts of their columns with " | " between. */
	public static List<String> rows() throws Exception
	{
		Table table = ((org.eclipse.jface.viewers.TableViewer) field(view(), "tableViewer")).getTable(); //$NON-NLS-1$
		List<String> rows = new ArrayList<String>();
		for (TableItem item : table.getItems())
		{
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < table.getColumnCount(); i++)
				row.append(i == 0 ? "" : " | ").append(item.getText(i)); //$NON-NLS-1$ //$NON-NLS-2$
			rows.add(row.toString());
		}
		return rows;
	}

	/**
	 * The project's records in the monitor's store: ID, method, URL, service and operation,
	 * request status and its message, the response's body.
	 */
	public static List<String> records(String projectName)
	{
		List<String> result = new ArrayList<String>();
		Collection<INetmonRecord> records = NetworkMonitor.getInstance().getStore().getRecords(projectName);
		if (records != null)
			for (INetmonRecord r : records.toArray(new INetmonRecord[0]))
			{
				IHTTPRecord h = (IHTTPRecord) r;
				result.add(h.getID() + " " + h.getHTTPMethod() + " " + h.getURL() + " " + h.getService() + " " + h.getOperation() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
						+ " " + h.getRequestStatus().getType().getName() + " [" + h.getRequestStatus().getMessage() + "] " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ (h.getHTTPResponse() == null ? null : h.getHTTPResponse().getBodyString()));
			}
		return result;
	}

	/**
	 * A click on the table row whose text holds the given text; the detail pane's request and
	 * response trees, "request:" and "response:" before their "name=value" entries (children
	 * indented).
	 */
	public static List<String> details(String rowText) throws Exception
	{
		IViewPart view = view();
		Table table = ((org.eclipse.jface.viewers.TableViewer) field(view, "tableViewer")).getTable(); //$NON-NLS-1$
		for (TableItem item : table.getItems())
			for (int i = 0; i < table.getColumnCount(); i++)
				if (item.getText(i).contains(rowText))
				{
					table.setSelection(item);
					Event click = new Event();
					click.item = item;
					table.notifyListeners(SWT.Selection, click);
				}
		Object detail = field(view, "detailWidget"); //$NON-NLS-1$
		List<String> result = new ArrayList<String>();
		result.add("request:"); //$NON-NLS-1$
		tree(((TreeViewer) field(detail, "outboundRawTreeviewer")), result); //$NON-NLS-1$
		result.add("response:"); //$NON-NLS-1$
		tree(((TreeViewer) field(detail, "inboundRawTreeviewer")), result); //$NON-NLS-1$
		return result;
	}

	private static void tree(TreeViewer viewer, List<String> into)
	{
		viewer.expandAll();
		items(viewer.getTree().getItems(), "", into); //$NON-NLS-1$
	}

	private static void items(TreeItem[] items, String indent, List<String> into)
	{
		for (TreeItem item : items)
		{
			into.add(indent + item.getText(0) + "=" + item.getText(1)); //$NON-NLS-1$
			items(item.getItems(), indent + "  ", into); //$NON-NLS-1$
		}
	}

	/**
	 * A click on the view's toolbar action (field name: enableAction, suspendResumeAction,
	 * clearAction); the monitor's status, the action's tool tip, the view's status line.
	 */
	public static List<String> click(String action) throws Exception
	{
		IViewPart view = view();
		Action a = (Action) field(view, action);
		a.run();
		List<String> result = new ArrayList<String>();
		result.add(NetworkMonitor.getInstance().getStatus().getName());
		result.add(a.getToolTipText());
		result.add(((org.eclipse.ui.part.ViewPart) view).getContentDescription());
		return result;
	}

	/** The save action's work once its file dialog has named the file. */
	public static String save(String path)
	{
		NetworkMonitor.getInstance().applicationSaveToFile(new File(path));
		return NetworkMonitor.getInstance().getStatus().getName();
	}

	/**
	 * A library path naming a path variable, as the build of the project resolves it with
	 * the project's settings.
	 */
	public static String resolve(String projectName, String path)
	{
		return PathVariableResolver.resolvePath(new Path(path), project(projectName).getProjectSettings()).toString();
	}

	/** The project's additional compiler arguments, as the compiler property page saves them. */
	public static void compilerArguments(String projectName, String arguments) throws Exception
	{
		IMutableActionScriptProjectSettings settings = project(projectName).getProjectSettingsClone();
		settings.setAdditionalCompilerArgs(arguments);
		project(projectName).setProjectDescription(settings, new NullProgressMonitor());
	}

	/**
	 * A launch of the mobile project on the Android device or the desktop: the launch
	 * delegate's part for the monitor (addNetworkMonitorSupport, run before the launch's checks
	 * and its build); then, on the device, the packaging the launch method runs after the build
	 * (the build itself is refused with the licence), given the files of the package: the files
	 * it packages ("name: content" for the ones in the output folder). Last, whether the output
	 * folder holds the debug host file.
	 */
	public static List<String> mobileLaunch(String projectName, boolean onDevice, List<String> packaged) throws Exception
	{
		IActionScriptProject project = project(projectName);
		Method support = MultiPlatformLaunchDelegate.class.getDeclaredMethod("addNetworkMonitorSupport", //$NON-NLS-1$
				IActionScriptProject.class, boolean.class, IProgressMonitor.class);
		support.setAccessible(true);
		support.invoke(new MultiPlatformLaunchDelegate(), project, onDevice, new NullProgressMonitor());
		List<String> result = new ArrayList<String>();
		if (onDevice)
			for (IMultiPlatformLaunchHandler h : MultiPlatformLaunchManager.getManager()
					.getPlatformLaunchHandlers("com.adobe.flexide.multiplatform.android.platform")) //$NON-NLS-1$
				if (h.getId().equals("com.adobe.flexide.multiplatform.android.launching.AndroidOnDeviceLaunchHandler")) //$NON-NLS-1$
				{
					List<IFile> files = new ArrayList<IFile>();
					for (String name : packaged)
						files.add(project.getOutputContainer().getFile(new Path(name)));
					Method packaging = AbstractMultiPlatformLaunchHandler.class.getDeclaredMethod("getAllFilesToPackage", //$NON-NLS-1$
							IMultiPlatformActionScriptProject.class, IFile[].class, boolean.class);
					packaging.setAccessible(true);
					for (IFile f : (IFile[]) packaging.invoke(h, project, files.toArray(new IFile[0]), h.isLaunchOnDevice()))
						result.add(f.getName() + ": " + (f.exists() ? new String(Files.readAllBytes(f.getLocation().toFile().toPath()), //$NON-NLS-1$
								StandardCharsets.UTF_8) : "")); //$NON-NLS-1$
				}
		result.add("host file: " + project.getOutputContainer().getLocation().append("DebugHostInfo.xml").toFile().exists()); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}
}
