package com.adobe.flexbuilder.flexunit.inside;

import com.adobe.flexbuilder.codemodel.common.CMFactory;
import com.adobe.flexbuilder.codemodel.indices.IClassNameIndex;
import com.adobe.flexbuilder.debug.inside.DebugSteps;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitContextMenuRunActionDelegate;
import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunit.util.FlexUnitLibraryUtil;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
import com.adobe.flexbuilder.flexunitrunresults.data.TestResultHandler;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.IClassPathEntry;
import com.adobe.flexbuilder.project.actionscript.IActionScriptProject;
import com.adobe.flexbuilder.ui.inside.Steps;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * The unit-test jobs as the user does them in the running program (see InProgram).
 */
public final class UnitTestSteps
{
	private UnitTestSteps()
	{
	}

	/**
	 * Opens the new-file wizard of the id on the project (File > New): the texts its
	 * page shows and whether it can finish.
	 */
	public static List<String> newClass(String wizardId, String projectName) throws Exception
	{
		IProject project = Steps.flexProject(projectName);
		WizardDialog dialog = Steps.openWizard(wizardId, project);
		List<String> seen = Steps.labels((Composite) dialog.getCurrentPage().getControl());
		seen.add(String.valueOf(dialog.getCurrentPage().getWizard().canFinish()));
		dialog.close();
		return seen;
	}

	/**
	 * The project selected in the Project Explorer, the command that opens the test
	 * configuration dialog: its error with nothing chosen, the tests it offers, then with the given
	 * ones chosen its error, its count and whether it can finish; Finish (whether the dialog
	 * closed), then as after the run (see runProjectTests): the test application written and the
	 * launch configurations made.
	 */
	public static List<String> configure(String projectName, String... toChoose) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		select(project);
		int configurations = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations().length;
		List<String> seen = new ArrayList<String>();
		Steps.whenShellOpens(shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			IWizardPage page = dialog.getCurrentPage();
			seen.add(Steps.message(page) + " " + page.getWizard().canFinish()); //$NON-NLS-1$
			try
			{
				ContainerCheckedTreeViewer tree = (ContainerCheckedTreeViewer) Steps.field(page, "fMethodsTree"); //$NON-NLS-1$
				seen.add(rows(tree));
				check(tree, toChoose);
				seen.add(Steps.message(page) + " " + ((Label) Steps.field(page, "fSelectedMethodsLabel")).getText() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ page.getWizard().canFinish());
				seen.add(String.valueOf(Steps.finish(dialog)));
			}
			catch (Exception e)
			{
				seen.add(e.toString());
			}
			if (dialog.getShell() != null)
				dialog.close();
		});
		Steps.command("com.adobe.flexbuilder.flexunit.commands.launchDialog"); //$NON-NLS-1$
		awaitLaunch(new ArrayList<String>());
		IFile application = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(
				FlexUnitUtil.getFlexUnitDefaultApplicationLocation(FlexProjectManager.getActionScriptOrFlexProject(project)));
		seen.add(application.getProjectRelativePath().toString());
		seen.add(Steps.read(application));
		seen.add(String.valueOf(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations().length - configurations));
		return seen;
	}

	/** Waits while the launch goes on in the background, answering the player's prompts as the user does. */
	private static void awaitLaunch(List<String> prompts) throws Exception
	{
		long end = System.currentTimeMillis() + 120_000;
		do
		{
			DebugSteps.answerDialogs("Proceed|OK|No", prompts); //$NON-NLS-1$
			Steps.settle();
			Thread.sleep(100);
		}
		while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end);
	}

	/**
	 * Running the project's tests as the user starts it: Run > Execute FlexUnit Tests of the
	 * Project with the project selected in the Project Explorer: what the native message box said
	 * (answered OK), how many launch configurations were made, and whether the test application
	 * was written.
	 */
	public static List<String> runTests(String projectName, String... testFiles) throws Exception
	{
		IProject project = Steps.flexProject(projectName);
		for (int i = 0; i < testFiles.length; i += 2)
			Steps.file(project, testFiles[i], testFiles[i + 1]);
		List<String> seen = new ArrayList<String>();
		int configurations = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations().length;
		CommonNavigator explorer = (CommonNavigator) Steps.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		explorer.selectReveal(new StructuredSelection(project));
		Steps.settle();
		Display display = Display.getCurrent();
		display.timerExec(500, new Runnable()
		{
			private int tries;

			public void run()
			{
				// the message box is native: it is found as the display's modal dialog, answered OK
				try
				{
					Method modal = Display.class.getDeclaredMethod("getModalDialog"); //$NON-NLS-1$
					modal.setAccessible(true);
					Object box = modal.invoke(display);
					if (box instanceof MessageBox)
					{
						seen.add(((MessageBox) box).getText() + ": " + ((MessageBox) box).getMessage()); //$NON-NLS-1$
						Field handle = MessageBox.class.getDeclaredField("handle"); //$NON-NLS-1$
						handle.setAccessible(true);
						Class<?> os = Class.forName("org.eclipse.swt.internal.gtk.OS", true, Display.class.getClassLoader()); //$NON-NLS-1$
						os.getMethod("g_signal_emit_by_name", long.class, byte[].class).invoke(null, handle.get(box), //$NON-NLS-1$
								"close\0".getBytes()); //$NON-NLS-1$
					}
					else if (++tries < 60)
						display.timerExec(500, this);
				}
				catch (Exception e)
				{
					seen.add(e.toString());
				}
			}
		});
		Steps.command("com.adobe.flexbuilder.flexunit.commands.executeProject"); //$NON-NLS-1$
		seen.add(String.valueOf(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations().length - configurations));
		seen.add(String.valueOf(Steps.find(project, "FlexUnitApplication.mxml") != null)); //$NON-NLS-1$
		return seen;
	}

	/**
	 * The unit-test preference page: a bad test application name, then a good one, and the
	 * launch mode "run"; OK. What the page said and what the run commands then read.
	 */
	public static Map<String, String> setPreferences(String badApplication, String application) throws Exception
	{
		Map<String, String> seen = new LinkedHashMap<String, String>();
		PreferenceDialog dialog = Steps.openPreferences("com.adobe.flexbuilder.flexunit.preferences.FlexUnitPreferencePage"); //$NON-NLS-1$
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		List<?> fields = (List<?>) Steps.field(page, "fields"); //$NON-NLS-1$
		Combo mode = (Combo) Steps.field(fields.get(0), "fCombo"); //$NON-NLS-1$
		Text name = (Text) Steps.field(fields.get(1), "textField"); //$NON-NLS-1$
		name.setText(badApplication);
		name.notifyListeners(SWT.KeyUp, new Event());
		seen.put("badValid", String.valueOf(page.isValid())); //$NON-NLS-1$
		name.setText(application);
		name.notifyListeners(SWT.KeyUp, new Event());
		seen.put("goodValid", String.valueOf(page.isValid())); //$NON-NLS-1$
		mode.select(0);
		mode.notifyListeners(SWT.Selection, new Event());
		seen.put("closed", String.valueOf(Steps.ok(dialog))); //$NON-NLS-1$
		seen.put("mode", FlexUnitUtil.getPreferenceConfiguredFlexUnitLaunchMode()); //$NON-NLS-1$
		seen.put("application", FlexUnitUtil.getPreferenceConfiguredCustomApplicationQualifiedName()); //$NON-NLS-1$
		return seen;
	}

	/**
	 * A bad test application name, then the custom framework location switched on and set to
	 * the workspace folder, which exists: whether the page is then valid, and its error. Cancelled.
	 */
	public static String badNameThenFrameworkFolder(String badApplication) throws Exception
	{
		PreferenceDialog dialog = Steps.openPreferences("com.adobe.flexbuilder.flexunit.preferences.FlexUnitPreferencePage"); //$NON-NLS-1$
		PreferencePage page = (PreferencePage) dialog.getSelectedPage();
		Text name = (Text) Steps.field(((List<?>) Steps.field(page, "fields")).get(1), "textField"); //$NON-NLS-1$ //$NON-NLS-2$
		name.setText(badApplication);
		name.notifyListeners(SWT.KeyUp, new Event());
		Button custom = (Button) Steps.field(page, "useCustomFrameworkLocation"); //$NON-NLS-1$
		if (!custom.getSelection())
			Steps.click(custom);
		((Text) Steps.field(page, "textControl")).setText(ResourcesPlugin.getWorkspace().getRoot().getLocation().toOSString()); //$NON-NLS-1$
		Steps.settle();
		String seen = page.isValid() + " " + page.getErrorMessage(); //$NON-NLS-1$
		dialog.close();
		return seen;
	}

	/** The texts the results view shows when opened. */
	public static List<String> resultsViewTexts() throws Exception
	{
		Steps.showView("com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitResultListView"); //$NON-NLS-1$
		return Steps.labels(Steps.shell());
	}

	/** Opens the results view; the port the test runner reports to. */
	public static String openResultsView() throws Exception
	{
		Steps.showView("com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitResultListView"); //$NON-NLS-1$
		ClientSocketsManager sockets = FlexUnitPlugin.getDefault().getClientsSocketsManager();
		return sockets.getPort() + " " + sockets.isActive() + " " + (sockets == ClientSocketsManager.getInstance()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Writes the sources (path under the project's main source folder, text, ...) and waits until
	 * the code model knows each class they declare.
	 */
	public static void sources(String projectName, String... files) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IContainer root = FlexProjectManager.getActionScriptOrFlexProject(project).getMainSourceContainer();
		List<String> classes = new ArrayList<String>();
		for (int i = 0; i < files.length; i += 2)
		{
			Steps.file(project, root.getProjectRelativePath().append(files[i]).toString(), files[i + 1]);
			classes.add(files[i].replaceAll("\\.as$", "").replace('/', '.')); //$NON-NLS-1$ //$NON-NLS-2$
		}
		com.adobe.flexbuilder.codemodel.project.IProject model = FlexUnitLibraryUtil.loadProjectFor(project);
		long end = System.currentTimeMillis() + 60_000;
		for (String name : classes)
			while (true)
			{
				synchronized (CMFactory.getLockObject())
				{
					if (((IClassNameIndex) model.getIndex("className")).getByQualifiedName(name) != null) //$NON-NLS-1$
						break;
				}
				if (System.currentTimeMillis() > end)
					throw new IllegalStateException("the code model does not know " + name); //$NON-NLS-1$
				Steps.settle();
				Thread.sleep(100);
			}
	}

	/**
	 * The methods a rerun of only the failed tests runs (the results view's rerun), after the test
	 * runner's reports of a run of the project.
	 */
	public static List<String> failedMethods(String projectName, String... reports) throws Exception
	{
		TestResultHandler handler = new TestResultHandler();
		for (String report : reports)
			handler.processCurrentResult(report, 0);
		ArrayList<String> methods = new ArrayList<String>();
		handler.getMethodList(TestResultHandler.ONLY_FAILURES, methods, new ArrayList<String>(),
				FlexUnitLibraryUtil.loadProjectFor(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName)));
		return methods;
	}

	/** The resource of the path under the project's main source folder. */
	private static IResource source(String projectName, String path)
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		IContainer root = FlexProjectManager.getActionScriptOrFlexProject(project).getMainSourceContainer();
		return path.isEmpty() ? root : root.findMember(path);
	}

	/** Selects the resource in the Project Explorer, as the user does before a command or wizard. */
	private static void select(IResource resource) throws Exception
	{
		CommonNavigator explorer = (CommonNavigator) Steps.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		// the explorer shows a new resource once it has taken the workspace's change
		long end = System.currentTimeMillis() + 30_000;
		while (!explorer.getCommonViewer().getStructuredSelection().toList().equals(List.of(resource))
				&& System.currentTimeMillis() < end)
		{
			explorer.getCommonViewer().expandToLevel(resource.getParent(), 1);
			explorer.getCommonViewer().setSelection(new StructuredSelection(resource), true);
			Steps.settle();
			Thread.sleep(50);
		}
	}

	/** Calls the owner's own method of the given name, as the program calls it. */
	private static Object call(Object owner, String name, Object... args) throws Exception
	{
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
			for (Method m : c.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterCount() == args.length)
				{
					m.setAccessible(true);
					try
					{
						return m.invoke(owner, args);
					}
					catch (InvocationTargetException e)
					{
						throw (Exception) e.getCause();
					}
				}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Opens the new-file wizard of the id on the selected resource; its page's edition check
	 * refuses: the notice's text. The notice goes and the page's content with the Premium features
	 * is made in its place by the page's own method that follows the check.
	 */
	private static WizardDialog openBehindTheCheck(String wizardId, IResource selected, String method, List<String> seen) throws Exception
	{
		select(selected);
		WizardDialog dialog = Steps.openWizard(wizardId, selected);
		IWizardPage page = dialog.getCurrentPage();
		Composite content = (Composite) page.getControl();
		seen.add(String.join(" ", Steps.labels(content)).trim()); //$NON-NLS-1$
		for (Control c : content.getChildren())
			c.dispose();
		call(page, method, content, content.getParent());
		content.getParent().layout(true, true);
		dialog.updateButtons();
		Steps.settle();
		return dialog;
	}

	/** Checks the tree's items of the given texts as the user clicks their check boxes. */
	private static void check(ContainerCheckedTreeViewer tree, String... texts)
	{
		tree.expandAll();
		for (TreeItem item : items(tree.getTree().getItems(), new ArrayList<TreeItem>()))
			if (Arrays.asList(texts).contains(item.getText()))
			{
				item.setChecked(true);
				Event check = new Event();
				check.item = item;
				check.detail = SWT.CHECK;
				tree.getTree().notifyListeners(SWT.Selection, check);
			}
		Steps.settle();
	}

	private static List<TreeItem> items(TreeItem[] items, List<TreeItem> into)
	{
		for (TreeItem item : items)
		{
			into.add(item);
			items(item.getItems(), into);
		}
		return into;
	}

	/**
	 * Presses Finish; the new file is then opened in its Flex editor, which after the licence
	 * refusal opens empty, so revealing the caret in it fails: the dialog is closed. What went
	 * wrong, if anything.
	 */
	private static String finish(WizardDialog dialog)
	{
		String failed = "";
		try
		{
			Steps.finish(dialog);
		}
		catch (Exception e)
		{
			Throwable cause = e;
			while (cause.getCause() != null)
				cause = cause.getCause();
			failed = String.valueOf(cause);
		}
		if (dialog.getShell() != null)
			dialog.close();
		Steps.settle();
		return failed;
	}

	/**
	 * The new test case wizard on the class under test (its file selected). From behind its
	 * edition check: a class under test that does not exist (the page's message, whether Next is
	 * enabled), then the proposed class and test class name; Next: the methods offered, the given
	 * ones checked (the count shown); Finish; the test class written and the project's library
	 * path.
	 */
	public static List<String> newTestCase(String projectName, String classUnderTestFile, String missingClass, String[] methods)
			throws Exception
	{
		List<String> seen = new ArrayList<String>();
		WizardDialog dialog = openBehindTheCheck("com.adobe.flexbuilder.as.editor.flexUnitClassWizard.flex", //$NON-NLS-1$
				source(projectName, classUnderTestFile), "createTestCaseControls", seen); //$NON-NLS-1$
		IWizardPage page = dialog.getCurrentPage();
		Text classToTest = (Text) Steps.field(page, "fClassToTest"); //$NON-NLS-1$
		String proposed = classToTest.getText();
		classToTest.setText(missingClass);
		seen.add(Steps.message(page) + " " + page.canFlipToNextPage()); //$NON-NLS-1$
		classToTest.setText(proposed);
		seen.add(proposed + " " + ((Text) Steps.field(page, "fClassName")).getText() + " " + page.canFlipToNextPage()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Method next = WizardDialog.class.getDeclaredMethod("nextPressed"); //$NON-NLS-1$
		next.setAccessible(true);
		if (!page.canFlipToNextPage())
			return seen;
		next.invoke(dialog);
		Steps.settle();
		ContainerCheckedTreeViewer tree = (ContainerCheckedTreeViewer) Steps.field(dialog.getCurrentPage(), "fMethodsTree"); //$NON-NLS-1$
		seen.add(rows(tree));
		check(tree, methods);
		seen.add(((Label) Steps.field(dialog.getCurrentPage(), "fSelectedMethodsLabel")).getText()); //$NON-NLS-1$
		String testClass = ((Text) Steps.field(page, "fClassName")).getText(); //$NON-NLS-1$
		seen.add(finish(dialog));
		seen.add(Steps.read(source(projectName, classUnderTestFile).getParent().getFile(new Path(testClass + ".as")))); //$NON-NLS-1$
		seen.add(libraryPath(projectName));
		return seen;
	}

	/** The project's library path, its entries with " " between. */
	private static String libraryPath(String projectName)
	{
		StringBuilder path = new StringBuilder();
		for (IClassPathEntry entry : FlexProjectManager.getActionScriptOrFlexProject(ResourcesPlugin.getWorkspace().getRoot().getProject(projectName))
				.getProjectSettings().getLibraryPath())
			path.append(entry.getValue()).append(' ');
		return path.toString().trim();
	}

	/**
	 * The new test suite wizard on the tests' folder. From behind its edition check: the
	 * tests it offers; a suite name the page refuses (its message), then the given one; the given
	 * test cases checked; Finish; the suite written.
	 */
	public static List<String> newTestSuite(String projectName, String folder, String badName, String name, String[] testCases)
			throws Exception
	{
		List<String> seen = new ArrayList<String>();
		WizardDialog dialog = openBehindTheCheck("com.adobe.flexbuilder.as.editor.flexUnitTestSuiteClassWizard.flex", //$NON-NLS-1$
				source(projectName, folder), "createSuiteControls", seen); //$NON-NLS-1$
		IWizardPage page = dialog.getCurrentPage();
		ContainerCheckedTreeViewer tree = (ContainerCheckedTreeViewer) Steps.field(page, "fMethodsTree"); //$NON-NLS-1$
		seen.add(rows(tree));
		Text className = (Text) Steps.field(page, "fClassName"); //$NON-NLS-1$
		className.setText(badName);
		seen.add(Steps.message(page) + " " + page.getWizard().canFinish()); //$NON-NLS-1$
		className.setText(name);
		check(tree, testCases);
		seen.add(((Text) Steps.field(page, "fPackageName")).getText() + " " + page.getWizard().canFinish()); //$NON-NLS-1$ //$NON-NLS-2$
		seen.add(finish(dialog));
		seen.add(Steps.read(((IContainer) source(projectName, folder)).getFile(new Path(name + ".as")))); //$NON-NLS-1$
		return seen;
	}

	/**
	 * The run's results: opens the results view; its edition check refuses (the notice), then the
	 * view's content with the Premium features is made by the view's own method that follows the
	 * check. The port the results listener took the runner's reports on.
	 */
	public static List<String> openResultsViewBehindTheCheck() throws Exception
	{
		closeResultsView();
		IViewPart view = Steps.showView(FlexUnitUtil.RESULT_VIEW_ID);
		Composite parent = resultsParent(view);
		List<String> seen = new ArrayList<String>();
		seen.add(String.join(" ", Steps.labels(parent)).trim()); //$NON-NLS-1$
		for (Control c : parent.getChildren())
			c.dispose();
		parent.setLayout(new FillLayout());
		for (IContributionItem item : view.getViewSite().getActionBars().getToolBarManager().getItems())
			view.getViewSite().getActionBars().getToolBarManager().remove(item);
		call(view, "createResultControls", parent, parent.getDisplay().getSystemColor(SWT.COLOR_WHITE)); //$NON-NLS-1$
		parent.layout(true, true);
		Steps.settle();
		seen.add(String.valueOf(FlexUnitPlugin.getDefault().getClientsSocketsManager().getPort()));
		return seen;
	}

	/** The composite the view made its content in: the parent of its edition notice. */
	private static Composite resultsParent(IViewPart view)
	{
		MPart part = view.getSite().getService(MPart.class);
		return noticeParent((Composite) part.getWidget());
	}

	private static Composite noticeParent(Composite composite)
	{
		for (Control c : composite.getChildren())
			if (c instanceof Label && ((Label) c).getText().startsWith("This feature requires")) //$NON-NLS-1$
				return composite;
			else if (c instanceof Composite && noticeParent((Composite) c) != null)
				return noticeParent((Composite) c);
		return null;
	}

	/** Closes the results view (when open). */
	public static void closeResultsView() throws Exception
	{
		IViewPart view = Steps.page().findView(FlexUnitUtil.RESULT_VIEW_ID);
		if (view != null)
			Steps.page().hideView(view);
		Steps.settle();
	}

	/**
	 * Runs the tests of the selected project as the run command does, from behind its
	 * edition check (the command's run delegate on the project, the work after its check): the
	 * test application written, the project's applications, the launch configurations made.
	 */
	public static List<String> runProjectTests(String projectName) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		select(project);
		int configurations = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations().length;
		FlexUnitContextMenuRunActionDelegate delegate = new FlexUnitContextMenuRunActionDelegate();
		delegate.setSelection(new StructuredSelection(project));
		List<String> prompts = new ArrayList<String>();
		call(delegate, "runTests"); //$NON-NLS-1$
		awaitLaunch(prompts);
		List<String> seen = new ArrayList<String>();
		IActionScriptProject asProject = FlexProjectManager.getActionScriptOrFlexProject(project);
		IFile application = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(FlexUnitUtil.getFlexUnitDefaultApplicationLocation(asProject));
		seen.add(application.getProjectRelativePath().toString());
		seen.add(Steps.read(application));
		seen.add(Arrays.toString(asProject.getProjectSettings().getApplicationPaths()));
		seen.add(String.valueOf(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations().length - configurations));
		seen.add(String.valueOf(prompts));
		return seen;
	}

	/**
	 * Waits until the results view has shown the end of the run (or a minute passed): the
	 * view's run counts (runs, failures, errors), its tree's rows and the handler's counts.
	 */
	public static List<String> results() throws Exception
	{
		IViewPart view = Steps.page().findView(FlexUnitUtil.RESULT_VIEW_ID);
		TestResultHandler handler = (TestResultHandler) Steps.field(view, "currentResultDataHandler"); //$NON-NLS-1$
		long end = System.currentTimeMillis() + 60_000;
		while (handler.getTotalTestCount() == 0 || FlexUnitUtil.isTestRunning())
		{
			if (System.currentTimeMillis() > end)
				break;
			Steps.settle();
			Thread.sleep(50);
		}
		Steps.settle();
		List<String> seen = new ArrayList<String>();
		seen.add(((Label) Steps.field(view, "totalStatusInfoLabel")).getText() + " " //$NON-NLS-1$
				+ ((Label) Steps.field(view, "failiureStatusInfoLabel")).getText() + " " //$NON-NLS-1$ //$NON-NLS-2$
				+ ((Label) Steps.field(view, "errorStatusInfoLabel")).getText()); //$NON-NLS-1$
		seen.add(rows((TreeViewer) Steps.field(view, "testResultsTreeViewer"))); //$NON-NLS-1$
		seen.add(handler.getProjectName() + " " + handler.getTotalTestCount() + " " + handler.getTotalPasses() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ handler.getTotalFailures() + " " + handler.isIncomplete()); //$NON-NLS-1$
		// the first failure shown: its row selected, its trace in the failure pane
		TreeViewer tree = (TreeViewer) Steps.field(view, "testResultsTreeViewer"); //$NON-NLS-1$
		StringBuilder failure = new StringBuilder();
		for (TreeItem item : tree.getTree().getSelection())
			failure.append(item.getText());
		for (TableItem item : ((TableViewer) Steps.field(view, "resultDetailsTableViewer")).getTable().getItems()) //$NON-NLS-1$
			failure.append('|').append(item.getText());
		seen.add(failure.toString());
		return seen;
	}

	/** The rows of the tree, all expanded, children indented. */
	private static String rows(TreeViewer tree)
	{
		tree.expandAll();
		List<String> rows = new ArrayList<String>();
		addRows(tree.getTree().getItems(), "", rows); //$NON-NLS-1$
		return String.join("|", rows); //$NON-NLS-1$
	}

	private static void addRows(TreeItem[] items, String indent, List<String> rows)
	{
		for (TreeItem item : items)
		{
			rows.add(indent + item.getText());
			addRows(item.getItems(), indent + "  ", rows); //$NON-NLS-1$
		}
	}
}
