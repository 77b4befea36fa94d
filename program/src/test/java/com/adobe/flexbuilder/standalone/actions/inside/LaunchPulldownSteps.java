package com.adobe.flexbuilder.standalone.actions.inside;

import com.adobe.flexbuilder.debug.inside.DebugSteps;
import com.adobe.flexbuilder.project.ApplicationList;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.ui.inside.Steps;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.internal.provisional.action.IToolBarContributionItem;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.SubContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.internal.WorkbenchWindow;
import org.eclipse.ui.navigator.CommonNavigator;
import org.osgi.framework.Bundle;

/**
 * The launch action set the Flash perspectives of the standalone application show (Run and
 * Debug pull-downs, the Run menu's items for the current file), used as the user uses them (see
 * InProgram).
 */
public final class LaunchPulldownSteps
{
	private static final String SET = "com.adobe.flexbuilder.standalone.launch"; //$NON-NLS-1$
	private static final String ACTIONS = "com.adobe.flexbuilder.standalone.actions."; //$NON-NLS-1$

	private LaunchPulldownSteps()
	{
	}

	/**
	 * The set shown as the perspective shows it; then, for each file selected in the Project
	 * Explorer: "file: Run enabled, Run Application enabled and its text, the Run pull-down's items".
	 * Last the Run Application item is run on the last file: the prompts of the launch (answered No
	 * or OK), whether the file is then an application of its project; last the launch
	 * configurations.
	 */
	public static List<String> useTheLaunchActions(String projectName, String otherProject, String newApplication) throws Exception
	{
		IWorkbenchPage page = Steps.page();
		// the standalone application runs with its plug-in started: the delegates follow the selection
		Platform.getBundle("com.adobe.flexbuilder.standalone").start(Bundle.START_TRANSIENT); //$NON-NLS-1$
		page.showActionSet(SET);
		Steps.settle();
		WorkbenchWindow window = (WorkbenchWindow) page.getWorkbenchWindow();
		IAction run = action(window.getCoolBarManager2(), ACTIONS + "Run"); //$NON-NLS-1$
		IAction runApplication = action(window.getMenuBarManager(), ACTIONS + "RunApplication"); //$NON-NLS-1$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IActionScriptProject flex = FlexProjectManager.getActionScriptOrFlexProject(project);
		IFile main = flex.getMainApplication();
		String application = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<s:Application xmlns:fx=\"http://ns.adobe.com/mxml/2009\" xmlns:s=\"library://ns.adobe.com/flex/spark\"/>\n"; //$NON-NLS-1$
		IFile second = Steps.file(project, main.getProjectRelativePath().removeLastSegments(1).append(newApplication).toString(), application);
		// made an application of the project as Project > Properties > Flex Applications > Add makes it
		ApplicationList.addApplication(flex, flex.getMainSourceRelativePath(second), false, null);
		IFile draft = Steps.file(project, main.getProjectRelativePath().removeLastSegments(1).append("Draft.mxml").toString(), application); //$NON-NLS-1$
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject(otherProject);
		if (!plain.exists())
		{
			plain.create(null);
			plain.open(null);
		}
		IFile notes = Steps.file(plain, "notes.txt", "plain"); //$NON-NLS-1$ //$NON-NLS-2$
		IFile style = Steps.file(project, "styles.css", "Button { color: red; }"); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> seen = new ArrayList<String>();
		for (IFile file : new IFile[] { notes, style, draft, second })
		{
			select(file);
			Menu menu = run.getMenuCreator().getMenu(window.getShell());
			menu.notifyListeners(SWT.Show, new Event());
			List<String> items = new ArrayList<String>();
			for (MenuItem item : menu.getItems())
				items.add(item.getText());
			// the delegate made with the menu reads the selection when it changes
			select(file);
			seen.add(file.getName() + ": " + run.isEnabled() + ", " + runApplication.isEnabled() + " " + runApplication.getText() + ", " + items); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		for (IFile file : new IFile[] { draft, second })
		{
			select(file);
			List<String> prompts = new ArrayList<String>();
			DebugSteps.answerDialogs("No|OK", prompts); //$NON-NLS-1$
			runApplication.runWithEvent(new Event());
			for (int i = 0; i < 20; i++)
			{
				Thread.sleep(100);
				Steps.settle();
			}
			seen.add(file.getName() + " prompts " + prompts + " application " + flex.isApplication(file)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		for (ILaunchConfiguration c : DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations())
			seen.add("configuration " + c.getName()); //$NON-NLS-1$
		return seen;
	}

	private static void select(IFile file) throws Exception
	{
		CommonNavigator explorer = (CommonNavigator) Steps.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		explorer.getSite().getPage().activate(explorer);
		explorer.getCommonViewer().setSelection(new StructuredSelection(file), true);
		Steps.settle();
	}

	/** The action of the given id among the items of the manager and of its menus and tool bars. */
	private static IAction action(IContributionManager manager, String id)
	{
		for (IContributionItem item : manager.getItems())
		{
			IContributionItem inner = item instanceof SubContributionItem ? ((SubContributionItem) item).getInnerItem() : item;
			if (inner instanceof ActionContributionItem && id.equals(inner.getId()))
				return ((ActionContributionItem) inner).getAction();
			IContributionManager sub = inner instanceof IMenuManager ? (IMenuManager) inner
					: inner instanceof IToolBarContributionItem ? ((IToolBarContributionItem) inner).getToolBarManager() : null;
			IAction found = sub == null ? null : action(sub, id);
			if (found != null)
				return found;
		}
		return null;
	}
}
