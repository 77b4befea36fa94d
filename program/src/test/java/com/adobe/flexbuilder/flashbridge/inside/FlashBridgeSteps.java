package com.adobe.flexbuilder.flashbridge.inside;

import com.adobe.flexbuilder.flashbridge.FlashBridgePlugin;
import com.adobe.flexbuilder.flashbridge.FlashProApplicationLabelDecorator;
import com.adobe.flexbuilder.flashbridge.FlashProProjectUtils;
import com.adobe.flexbuilder.flashbridge.actions.AddFlashProNatureAction;
import com.adobe.flexbuilder.flashbridge.actions.DebugMovie;
import com.adobe.flexbuilder.flashbridge.actions.FlashAction;
import com.adobe.flexbuilder.flashbridge.actions.Publish;
import com.adobe.flexbuilder.flashbridge.actions.TestMovie;
import com.adobe.flexbuilder.project.actionscript.ActionScriptCore;
import com.adobe.flexbuilder.ui.inside.Steps;
import com.adobe.flexide.externaleditors.FlashLaunchAndEdit;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.navigator.CommonNavigator;
import org.osgi.service.prefs.Preferences;

/**
 * The authoring-tool jobs as the user starts them (see InProgram). The authoring tool is reached
 * over BridgeTalk, whose stand-in is a plain installed and running tool: it accepts the scripts,
 * answers the ones the IDE waits for, makes no movie, and tells what it received (its
 * diagnostics).
 */
public final class FlashBridgeSteps
{
	private static File flas;

	private FlashBridgeSteps()
	{
	}

	/** An ActionScript project (only the ActionScript nature). */
	public static IProject actionScriptProject(String name) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists())
			ActionScriptCore.createProject(ActionScriptCore.createProjectDescription(name, null, true), false, new NullProgressMonitor());
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** A document of the authoring tool, outside the workspace (a placeholder: the IDE never reads it). */
	public static File fla(String name) throws Exception
	{
		if (flas == null)
			flas = Files.createTempDirectory("flas").toFile();
		File fla = new File(flas, name);
		Files.write(fla.toPath(), "placeholder FLA".getBytes());
		return fla;
	}

	/** Runs the UI loop until the condition holds or the time is over; whether it holds. */
	public static boolean until(BooleanSupplier condition, long millis)
	{
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
			if (!display.readAndDispatch())
				display.timerExec(50, () -> {
				});
		return condition.getAsBoolean();
	}

	/** What the tool received from the given length of its diagnostics on. */
	private static String received(int from)
	{
		return BridgeTalkInterface.GetDiagnostics().substring(from);
	}

	/** The functions of the IDE's scripts in what the tool received, in order. */
	private static List<String> functions(String received)
	{
		List<String> names = new ArrayList<String>();
		Matcher m = Pattern.compile("fl\\.runScript\\('[^']*', '(\\w+)'").matcher(received); //$NON-NLS-1$
		while (m.find())
			names.add(m.group(1));
		return names;
	}

	/** Waits for the start-up of the bridge plug-in, which asks BridgeTalk whether the tool is installed. */
	private static void toolFound()
	{
		until(() -> FlashBridgePlugin.getDefault() != null && FlashBridgePlugin.getDefault().getFlashProInstalled(), 60_000);
	}

	/** Waits until no build and no movie export runs. */
	private static void idle()
	{
		until(() -> Job.getJobManager().find(ResourcesPlugin.FAMILY_AUTO_BUILD).length == 0
				&& !FlashBridgePlugin.getDefault().isInSWFExport(), 30_000);
	}

	/**
	 * The names of the project's target FLA files as its preferences hold them (absolute, or relative
	 * to the project once the tool's answer is handled), then the default index.
	 */
	private static String targetFiles(IProject project)
	{
		Preferences node = FlashProProjectUtils.getPreferences(project, FlashProProjectUtils.PREF_FLASHPROFILES, false);
		if (node == null)
			return "none"; //$NON-NLS-1$
		List<String> names = new ArrayList<String>();
		for (String path : node.get(FlashProProjectUtils.PREF_FLASHPROFILES_PATHS, "").split(";")) //$NON-NLS-1$ //$NON-NLS-2$
			names.add(new File(path).getName());
		return String.join(";", names) + " #" + node.get(FlashProProjectUtils.PREF_FLASHPROFILES_DEFAULTINDEX, ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/**
	 * The project's source folder for its FLA's folder (made on the tool's answer) once its FLA shows
	 * in it, and where it points.
	 */
	private static String linkedSource(IProject project, String fla)
	{
		org.eclipse.core.resources.IFolder folder = project.getFolder("src-" + project.getName()); //$NON-NLS-1$
		until(() -> folder.getFile(fla).exists(), 30_000);
		return folder.exists() ? folder.isLinked() + " " + folder.getLocation().toFile().equals(flas) : "no source folder"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** The message box watcher that is current: an earlier one stops. */
	private static Runnable watcher;

	/**
	 * Plays the user who reads and closes the next native message box (the program's check of a
	 * target FLA shows one); its message goes into seen. Gives up after 20 seconds, or when a later
	 * call starts to watch.
	 */
	private static void closeMessageBox(List<String> seen, File fla)
	{
		Display display = Display.getCurrent();
		display.timerExec(500, watcher = new Runnable()
		{
			private int tries;

			public void run()
			{
				if (watcher != this)
					return;
				try
				{
					Method modal = Display.class.getDeclaredMethod("getModalDialog"); //$NON-NLS-1$
					modal.setAccessible(true);
					Object box = modal.invoke(display);
					if (box instanceof MessageBox)
					{
						seen.add(((MessageBox) box).getMessage().replace(fla.getPath(), fla.getName()));
						java.lang.reflect.Field handle = MessageBox.class.getDeclaredField("handle"); //$NON-NLS-1$
						handle.setAccessible(true);
						Class<?> os = Class.forName("org.eclipse.swt.internal.gtk.OS", true, Display.class.getClassLoader()); //$NON-NLS-1$
						os.getMethod("g_signal_emit_by_name", long.class, byte[].class).invoke(null, handle.get(box), "close\0".getBytes()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else if (++tries < 40)
						display.timerExec(500, this);
				}
				catch (Exception e)
				{
					seen.add(e.toString());
				}
			}
		});
	}

	/**
	 * Plays the user who declines the program's question, after it made a project, whether to
	 * switch perspectives (a message dialog; the platform's "User Operation is Waiting" dialog is
	 * left to close itself). Gives up after a minute.
	 */
	private static void declinePerspectiveQuestion()
	{
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60_000;
		display.timerExec(300, new Runnable()
		{
			public void run()
			{
				for (Shell s : display.getShells())
					if (s.isVisible() && s.getData() instanceof MessageDialog)
					{
						s.close();
						return;
					}
				if (System.currentTimeMillis() < end)
					display.timerExec(300, this);
			}
		});
	}

	/**
	 * Hands the next wizard that opens to the step; a question that comes first (the program asks
	 * whether to switch perspectives after it made a project) is closed, as the user declines it;
	 * the program's progress dialogs are left to close themselves. Gives up after a minute.
	 */
	private static void whenWizardOpens(java.util.function.Consumer<Shell> step)
	{
		Display display = Display.getCurrent();
		List<Shell> before = Arrays.asList(display.getShells());
		long end = System.currentTimeMillis() + 60_000;
		display.timerExec(300, new Runnable()
		{
			public void run()
			{
				for (Shell s : display.getShells())
					if (!before.contains(s) && !s.isDisposed() && s.isVisible() && s.getData() instanceof WizardDialog)
					{
						step.accept(s);
						return;
					}
					else if (!before.contains(s) && !s.isDisposed() && s.isVisible() && s.getData() instanceof MessageDialog)
						s.close();
				if (System.currentTimeMillis() < end)
					display.timerExec(300, this);
			}
		});
	}

	/**
	 * File > New > the FLA project wizard: its message; a missing FLA typed (message, can
	 * finish); an existing FLA typed (can finish); Finish: the project's nature status, its target
	 * files, what the tool was asked, the source folder made on its answer.
	 */
	public static List<String> newFlaProject() throws Exception
	{
		toolFound();
		List<String> seen = new ArrayList<String>();
		File game = fla("Game.fla"); //$NON-NLS-1$
		WizardDialog dialog = Steps.openWizard("com.adobe.flexbuilder.flashbridge.FlashProProjectWizard", null); //$NON-NLS-1$
		seen.add(Steps.message(dialog.getCurrentPage()));
		Text target = (Text) Steps.field(dialog.getCurrentPage(), "targetFLAText"); //$NON-NLS-1$
		target.setText(new File(game.getParentFile(), "Missing.fla").getPath()); //$NON-NLS-1$
		seen.add(Steps.message(dialog.getCurrentPage()) + " " + dialog.getCurrentPage().getWizard().canFinish()); //$NON-NLS-1$
		target.setText(game.getPath());
		seen.add(dialog.getCurrentPage().getWizard().canFinish() + " " + Steps.message(dialog.getCurrentPage())); //$NON-NLS-1$
		int from = BridgeTalkInterface.GetDiagnostics().length();
		// the user finishes once the workspace's background work (refresh, builds) is done
		idle();
		declinePerspectiveQuestion();
		seen.add(String.valueOf(Steps.finish(dialog)));
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Game"); //$NON-NLS-1$
		seen.add(String.valueOf(FlashProProjectUtils.getFlashProNatureStatus(project)));
		seen.add(targetFiles(project));
		seen.add(functions(received(from)).toString());
		seen.add(linkedSource(project, "Game.fla")); //$NON-NLS-1$
		return seen;
	}

	/**
	 * The project's context menu command on a Flex project and on an ActionScript project
	 * (label and state); its wizard: a file that is no FLA typed (message), the FLA typed, Finish;
	 * then the nature status, what the tool was asked, the source folder, the command's new label.
	 */
	public static List<String> addNature(String asProjectName, String flexProjectName) throws Exception
	{
		toolFound();
		List<String> seen = new ArrayList<String>();
		File intro = fla("Intro.fla"); //$NON-NLS-1$
		File notes = fla("Intro.txt"); //$NON-NLS-1$
		AddFlashProNatureAction delegate = new AddFlashProNatureAction();
		Action action = new Action()
		{
		};
		delegate.setActivePart(action, Steps.page().getActivePart());
		delegate.selectionChanged(action, new StructuredSelection(Steps.flexProject(flexProjectName)));
		seen.add(String.valueOf(action.isEnabled()));
		IProject project = actionScriptProject(asProjectName);
		delegate.selectionChanged(action, new StructuredSelection(project));
		seen.add(action.getText() + " " + action.isEnabled()); //$NON-NLS-1$
		int from = BridgeTalkInterface.GetDiagnostics().length();
		Steps.whenShellOpens(shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			try
			{
				Text target = (Text) Steps.field(dialog.getCurrentPage(), "targetFLAText"); //$NON-NLS-1$
				target.setText(notes.getPath());
				seen.add(Steps.message(dialog.getCurrentPage()) + " " + dialog.getCurrentPage().getWizard().canFinish()); //$NON-NLS-1$
				target.setText(intro.getPath());
				seen.add(Steps.finish(dialog) + " " + Steps.message(dialog.getCurrentPage())); //$NON-NLS-1$
			}
			catch (Exception e)
			{
				seen.add(e.toString());
				dialog.close();
			}
		});
		delegate.run(action);
		seen.add(String.valueOf(FlashProProjectUtils.getFlashProNatureStatus(project)));
		seen.add(functions(received(from)).toString());
		seen.add(linkedSource(project, "Intro.fla")); //$NON-NLS-1$
		delegate.selectionChanged(action, new StructuredSelection(project));
		seen.add(action.getText());
		return seen;
	}

	/** A project linked to the two FLAs (the first the default), as the nature wizard links it. */
	private static IProject linkedProject(String name, File... targets) throws Exception
	{
		IProject project = actionScriptProject(name);
		String[] paths = new String[targets.length];
		for (int i = 0; i < targets.length; i++)
			paths[i] = targets[i].getPath();
		FlashProProjectUtils.addFlashProNatureToProject(ActionScriptCore.getProject(project), paths, 0, true);
		linkedSource(project, targets[0].getName());
		idle();
		return project;
	}

	/**
	 * The toolbar commands (Test Movie, Debug Movie, Publish) with a project selected that
	 * has no target FLA (state), then with a project linked to two FLAs: state, what the tool was
	 * asked, whether the export ended; then its main FLA deleted (the harmless mistake): Test Movie
	 * tells (a message box) and asks the tool nothing.
	 */
	public static List<String> movieCommands(String plainProjectName, String projectName) throws Exception
	{
		toolFound();
		List<String> seen = new ArrayList<String>();
		StructuredSelection plain = new StructuredSelection(actionScriptProject(plainProjectName));
		File reel = fla("Reel.fla"); //$NON-NLS-1$
		StructuredSelection linked = new StructuredSelection(linkedProject(projectName, reel, fla("Extra.fla"))); //$NON-NLS-1$
		for (FlashAction delegate : new FlashAction[] { new TestMovie(), new DebugMovie(), new Publish() })
		{
			Action action = new Action()
			{
			};
			((IWorkbenchWindowActionDelegate) delegate).init(Steps.page().getWorkbenchWindow());
			((IWorkbenchWindowActionDelegate) delegate).selectionChanged(action, plain);
			String state = delegate.getClass().getSimpleName() + " " + action.isEnabled(); //$NON-NLS-1$
			((IWorkbenchWindowActionDelegate) delegate).selectionChanged(action, linked);
			idle();
			int from = BridgeTalkInterface.GetDiagnostics().length();
			closeMessageBox(seen, reel);
			((IWorkbenchWindowActionDelegate) delegate).run(action);
			until(() -> received(from).contains("'" + projectName + "'"), 10_000); //$NON-NLS-1$ //$NON-NLS-2$
			idle();
			seen.add(state + " " + action.isEnabled() + " " + functions(received(from)) + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ FlashBridgePlugin.getDefault().isInSWFExport());
		}
		reel.delete();
		TestMovie test = new TestMovie();
		Action action = new Action()
		{
		};
		test.init(Steps.page().getWorkbenchWindow());
		test.selectionChanged(action, linked);
		int from = BridgeTalkInterface.GetDiagnostics().length();
		closeMessageBox(seen, reel);
		test.run(action);
		Steps.settle();
		seen.add(functions(received(from)).toString());
		return seen;
	}

	/**
	 * The tool's message that a class of an FLA is to be edited, delivered as the bridge
	 * delivers it (on its listening thread, through BridgeTalk.handleMessage): first one missing its
	 * parameters (the harmless mistake: nothing opens), then one for an FLA of no project: the
	 * wizard's target FLA and state; Finish; then the class wizard that opens on the new project
	 * (title and fields).
	 */
	public static List<String> editClass() throws Exception
	{
		toolFound();
		// the workbench page the user works in (the program's UI plug-in starts first, see Steps.page),
		// with the project the user works on selected in the Project Explorer: the class wizard
		// starts from the selected project (in the product's own perspective the program reveals
		// the new project's main file in its package explorer; the host workbench has none)
		Steps.page();
		StructuredSelection work = new StructuredSelection(actionScriptProject("Work")); //$NON-NLS-1$
		CommonNavigator explorer = (CommonNavigator) Steps.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		// (the host workbench gives the explorer no input, where the IDE's gives it the workspace)
		if (explorer.getCommonViewer().getInput() == null)
			explorer.getCommonViewer().setInput(ResourcesPlugin.getWorkspace().getRoot());
		until(() -> {
			explorer.selectReveal(work);
			return !explorer.getCommonViewer().getSelection().isEmpty();
		}, 10_000);
		List<String> seen = new ArrayList<String>();
		File level = fla("Level.fla"); //$NON-NLS-1$
		int shells = Display.getCurrent().getShells().length;
		toolSays("fb.editClass('" + level.getPath() + "', 'game.Hero')"); //$NON-NLS-1$ //$NON-NLS-2$
		until(() -> false, 2_000);
		seen.add(String.valueOf(Display.getCurrent().getShells().length - shells));
		Steps.whenShellOpens(shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			try
			{
				Object page = dialog.getCurrentPage();
				seen.add(page.getClass().getSimpleName() + " " //$NON-NLS-1$
						+ String.valueOf(page.getClass().getMethod("getTargetFLA").invoke(page)).equals(level.getPath()) + " " //$NON-NLS-1$ //$NON-NLS-2$
						+ dialog.getCurrentPage().getWizard().canFinish() + " " + Steps.message(page)); //$NON-NLS-1$
				whenWizardOpens(classShell -> {
					seen.add(classShell.getText() + " " + texts(classShell)); //$NON-NLS-1$
					classShell.close();
					declinePerspectiveQuestion();
				});
				seen.add(String.valueOf(pressFinish(dialog)));
			}
			catch (Exception e)
			{
				seen.add(e.toString());
				dialog.close();
			}
		});
		toolSays("fb.editClass('" + level.getPath() + "', 'game.Hero', 'flash.display.MovieClip', false)"); //$NON-NLS-1$ //$NON-NLS-2$
		until(() -> seen.size() >= 4, 60_000);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("Level"); //$NON-NLS-1$
		seen.add(project.exists() + " " + FlashProProjectUtils.getFlashProNatureStatus(project)); //$NON-NLS-1$
		return seen;
	}

	/**
	 * Presses Finish as the user does (when enabled) and returns to the wizard's event loop, which
	 * ends as the dialog closes; true when it closed. (Steps.finish runs the queued UI work inside
	 * that loop, while the program's edit-class job that opened the wizard still holds the
	 * workspace: the work Finish queued would wait on it for ever.)
	 */
	private static boolean pressFinish(WizardDialog dialog) throws Exception
	{
		if (!dialog.getCurrentPage().getWizard().canFinish())
			return false;
		Method finish = WizardDialog.class.getDeclaredMethod("finishPressed"); //$NON-NLS-1$
		finish.setAccessible(true);
		finish.invoke(dialog);
		return dialog.getShell() == null;
	}

	/**
	 * The tool's answer about a document handed to it (a plain answer, no call of the IDE's
	 * functions), delivered as the bridge delivers it to all its listeners, the bridge plug-in's
	 * first: what the listener of the document heard.
	 */
	public static List<String> documentAnswer(String document, String message) throws Exception
	{
		toolFound();
		java.lang.reflect.Field listeners = Class.forName("com.adobe.flexide.nativelibs.BridgeTalk", true, //$NON-NLS-1$
				BridgeTalkInterface.class.getClassLoader()).getDeclaredField("s_listeners"); //$NON-NLS-1$
		listeners.setAccessible(true);
		until(() -> {
			try
			{
				return listeners.get(null) != null && ((List<?>) listeners.get(null)).contains(FlashBridgePlugin.getDefault());
			}
			catch (IllegalAccessException e)
			{
				return false;
			}
		}, 30_000);
		List<String> heard = new ArrayList<String>();
		FlashLaunchAndEdit launcher = FlashLaunchAndEdit.getInstance();
		launcher.checkBridgeTalkInitedAndCorrectFlashVersionInstalled();
		launcher.registerFlashListener(document, (code, fla, cls, mxml) -> heard.add(code + " " + fla + " " + cls)); //$NON-NLS-1$ //$NON-NLS-2$
		toolSays(message);
		return heard;
	}

	/** A message of the tool, delivered on another thread as the bridge's listening thread delivers it. */
	private static void toolSays(String message) throws Exception
	{
		Method handle = Class.forName("com.adobe.flexide.nativelibs.BridgeTalk", true, BridgeTalkInterface.class.getClassLoader()) //$NON-NLS-1$
				.getDeclaredMethod("handleMessage", String.class, String.class); //$NON-NLS-1$
		handle.setAccessible(true);
		Thread bridge = new Thread(() -> {
			try
			{
				handle.invoke(null, "flash-11.5", message); //$NON-NLS-1$
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
		bridge.start();
		bridge.join();
	}

	/** The non-empty texts of the text fields of the composite and its children. */
	private static List<String> texts(Composite composite)
	{
		List<String> texts = new ArrayList<String>();
		for (Control c : composite.getChildren())
			if (c instanceof Text && ((Text) c).getText().length() > 0)
				texts.add(((Text) c).getText());
			else if (c instanceof Composite)
				texts.addAll(texts((Composite) c));
		return texts;
	}

	/**
	 * A project linked to two FLAs: the decorator on its FLA files and on another file; its
	 * property page (the FLAs listed), the second made the default, OK: the stored files; then a
	 * change of a plain text file (no build export: the harmless mistake) and of a class (the
	 * builder asks the tool to publish incrementally).
	 */
	public static List<String> flaProperties(String projectName) throws Exception
	{
		toolFound();
		List<String> seen = new ArrayList<String>();
		File main = fla("Main.fla"); //$NON-NLS-1$
		File other = fla("Other.fla"); //$NON-NLS-1$
		IProject project = linkedProject(projectName, main, other);
		FlashProApplicationLabelDecorator decorator = new FlashProApplicationLabelDecorator();
		Image plain = new Image(Display.getCurrent(), 16, 16);
		String folder = "src-" + projectName + "/"; //$NON-NLS-1$ //$NON-NLS-2$
		IFile notes = Steps.file(project, folder + "notes.txt", "notes"); //$NON-NLS-1$ //$NON-NLS-2$
		for (String name : new String[] { "Main.fla", "Other.fla", "notes.txt" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			seen.add(name + " " + (decorator.decorateImage(plain, project.getFile(folder + name)) != plain)); //$NON-NLS-1$
		plain.dispose();
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(Steps.shell(), project,
				"com.adobe.flexbuilder.flashbridge.FlashProPropertyPage", null, null); //$NON-NLS-1$
		dialog.setBlockOnOpen(false);
		dialog.open();
		Steps.settle();
		Object page = dialog.getSelectedPage();
		Tree tree = (Tree) Steps.field(page, "targetFLATree"); //$NON-NLS-1$
		seen.add(tree.getItemCount() + " " + tree.getItem(1).getText().endsWith(other.getName())); //$NON-NLS-1$
		tree.setSelection(tree.getItem(1));
		tree.notifyListeners(org.eclipse.swt.SWT.Selection, new org.eclipse.swt.widgets.Event());
		Steps.click((Button) Steps.field(page, "setDefaultButton")); //$NON-NLS-1$
		seen.add(String.valueOf(Steps.ok(dialog)));
		seen.add(targetFiles(project));
		// the tool answers the new paths; their handling runs on the UI thread
		until(() -> false, 1_500);
		idle();
		int from = BridgeTalkInterface.GetDiagnostics().length();
		Steps.file(project, notes.getProjectRelativePath().toString(), "more notes"); //$NON-NLS-1$
		until(() -> false, 1_000);
		idle();
		seen.add(functions(received(from)).toString());
		Steps.file(project, folder + "Hero.as", "package { public class Hero {} }"); //$NON-NLS-1$ //$NON-NLS-2$
		until(() -> received(from).contains("publishMovie"), 15_000); //$NON-NLS-1$
		idle();
		String publish = received(from);
		// the builder may run more than once for the change: the functions asked for, each once
		seen.add(new java.util.LinkedHashSet<String>(functions(publish)) + " " + publish.contains(", true, [\"file://")); //$NON-NLS-1$ //$NON-NLS-2$
		return seen;
	}
}
