package com.adobe.flexbuilder.exportimport.flashcatalyst.inside;

import com.adobe.flexbuilder.as.editor.ui.packageexplorer.FlexPackageExplorer;
import com.adobe.flexbuilder.exportimport.flashcatalyst.CancelEditingCatalystProjectAction;
import com.adobe.flexbuilder.exportimport.flashcatalyst.EditProjectInFlashCatalystAction;
import com.adobe.flexbuilder.exportimport.flashcatalyst.ExportFlashCatalystAction;
import com.adobe.flexbuilder.exportimport.flashcatalyst.ImportFlashCatalystAction;
import com.adobe.flexbuilder.exportimport.flashcatalyst.OpenLockedProjectMessageDialog;
import com.adobe.flexbuilder.exportimport.flashcatalyst.ResumeWorkingOnCatalystProjectAction;
import com.adobe.flexbuilder.exportimport.flashcatalyst.ValidateCompatibilityAction;
import com.adobe.flexbuilder.project.ProjectLockUtility;
import com.adobe.flexbuilder.ui.inside.Steps;
import com.adobe.flexide.nativelibs.BridgeTalkInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.navigator.CommonNavigator;

/**
 * The design-tool jobs as the user starts them (see InProgram).
 */
public final class CatalystSteps
{
	private CatalystSteps()
	{
	}

	/**
	 * The Validate Compatibility command of the design-tool menu, on a plain project (not
	 * offered) and on the Flex project with the files: whether it is offered for each, what the
	 * dialog that opens says, and the problems it marks on the project.
	 */
	public static List<String> validate(String plainProjectName, String projectName, String... files) throws Exception
	{
		List<String> seen = new ArrayList<String>();
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject(plainProjectName);
		if (!plain.exists())
		{
			plain.create(null);
			plain.open(null);
		}
		IProject project = Steps.flexProject(projectName);
		for (int i = 0; i < files.length; i += 2)
			Steps.file(project, files[i], files[i + 1]);
		ValidateCompatibilityAction delegate = new ValidateCompatibilityAction();
		delegate.init(Steps.page().getWorkbenchWindow());
		Action action = new Action()
		{
		};
		delegate.selectionChanged(action, new StructuredSelection(plain));
		seen.add(String.valueOf(action.isEnabled()));
		delegate.selectionChanged(action, new StructuredSelection(project));
		seen.add(String.valueOf(action.isEnabled()));
		delegate.run(action);
		Display display = Display.getCurrent();
		List<Shell> before = Arrays.asList(display.getShells());
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && (!Job.getJobManager().isIdle() || display.readAndDispatch()))
			if (!display.readAndDispatch())
				Thread.sleep(50);
		for (int i = 0; i < 40; i++)
			if (!display.readAndDispatch())
				Thread.sleep(50);
		// the dialog the check opened when it found nothing to mark
		for (Shell shell : display.getShells())
			if (!before.contains(shell) && shell.isVisible())
			{
				seen.add("dialog " + shell.getText() + ": " + Steps.labels(shell)); //$NON-NLS-1$ //$NON-NLS-2$
				shell.close();
			}
		for (IMarker marker : project.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_INFINITE))
			seen.add(marker.getType() + " " + marker.getAttribute(IMarker.SEVERITY, -1) + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ marker.getAttribute(IMarker.MESSAGE, "")); //$NON-NLS-1$
		return seen;
	}

	/**
	 * Export Design Tool Project (design-tool menu), the Flex project with the files selected
	 * in the Project Explorer: whether it is offered, the page's message for a destination that is
	 * no archive name and for the archive, the questions of the export (answered Yes), whether the
	 * wizard closed, then the archive's entries.
	 */
	public static List<String> export(String projectName, String badArchive, String archive, String... files) throws Exception
	{
		IProject project = Steps.flexProject(projectName);
		for (int i = 0; i < files.length; i += 2)
			Steps.file(project, files[i], files[i + 1]);
		List<String> seen = new ArrayList<String>();
		seen.add(String.valueOf(offered(new ExportFlashCatalystAction(), project)));
		run(new ExportFlashCatalystAction(), project, seen, dialog -> {
			// the project chosen in the page's list of projects
			ComboViewer projects = (ComboViewer) field(dialog.getCurrentPage(), "fProjectCombo"); //$NON-NLS-1$
			seen.add(Arrays.toString(projects.getCombo().getItems()));
			projects.setSelection(new StructuredSelection(project), true);
			Text destination = (Text) field(dialog.getCurrentPage(), "fFileName"); //$NON-NLS-1$
			destination.setText(badArchive);
			seen.add(String.valueOf(Steps.message(dialog.getCurrentPage())));
			destination.setText(archive);
			seen.add(String.valueOf(Steps.message(dialog.getCurrentPage())));
		});
		if (!new java.io.File(archive).exists())
		{
			seen.add("no archive"); //$NON-NLS-1$
			return seen;
		}
		try (ZipFile zip = new ZipFile(archive))
		{
			List<String> entries = new ArrayList<String>();
			zip.stream().forEach(e -> entries.add(e.getName()));
			Collections.sort(entries);
			seen.add(entries.toString());
		}
		return seen;
	}

	/**
	 * Import Design Tool Project (design-tool menu) with the archive, the project of that name
	 * deleted first: the page's message for a file that does not exist, the questions of the
	 * import (answered Yes), whether the wizard closed, then the project's natures and files.
	 */
	public static List<String> importArchive(String projectName, String missingArchive, String archive) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project.exists())
			project.delete(true, true, null);
		List<String> seen = new ArrayList<String>();
		run(new ImportFlashCatalystAction(), null, seen, dialog -> {
			Text file = texts((Composite) dialog.getCurrentPage().getControl()).get(0);
			file.setText(missingArchive);
			seen.add(String.valueOf(Steps.message(dialog.getCurrentPage())));
			file.setText(archive);
			seen.add(String.valueOf(Steps.message(dialog.getCurrentPage())));
			for (int i = 0; i < 5 && !dialog.getCurrentPage().getWizard().canFinish() && dialog.getCurrentPage().canFlipToNextPage(); i++)
				press(dialog, IDialogConstants.NEXT_ID);
		});
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project.exists() && project.isOpen())
		{
			seen.addAll(Arrays.asList(project.getDescription().getNatureIds()));
			seen.add(String.valueOf(project.getFile("src/Main.mxml").exists())); //$NON-NLS-1$
		}
		return seen;
	}

	/**
	 * The design-tool menu's Edit, Import Changes and Resume, and Cancel Editing on the Flex
	 * project with the file (selected in the package explorer), the design tool answering through
	 * the bridge: what is offered before, the project after Edit (lock, open, the archive the tool
	 * took), whether the tool was sent it, what is offered then, opening the locked project (the
	 * question dismissed), the project after Resume with the archive the tool hands back (the
	 * entries, path and text pairs, put in), after a second Edit, then after Cancel chosen in the
	 * locked project's question, and the messages the tool got. Questions on the way: Yes or OK.
	 */
	public static List<String> editResumeCancel(String projectName, String file, String original, String[] handedBack) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		Steps.file(project, file, original);
		FlexPackageExplorer explorer = (FlexPackageExplorer) Steps.showView("com.adobe.flexbuilder.packageexplorer"); //$NON-NLS-1$
		IPath archive = ProjectLockUtility.getTemporaryProjectLocation(projectName);
		List<String> seen = new ArrayList<String>();
		boolean[] done = new boolean[1];
		answerQuestions(seen, done);
		try
		{
			seen.add("offered " + offered(new EditProjectInFlashCatalystAction(), project) + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ offered(new ResumeWorkingOnCatalystProjectAction(), project) + " " //$NON-NLS-1$
					+ offered(new CancelEditingCatalystProjectAction(), project));
			run(new EditProjectInFlashCatalystAction(), explorer, project, true);
			seen.add("edited " + state(project, archive, file)); //$NON-NLS-1$
			seen.add("sent " + (BridgeTalkInterface.GetDiagnostics().contains("flashcatalyst-1.5\tROUNDRIP_ID#=#") //$NON-NLS-1$ //$NON-NLS-2$
					&& sent("OPEN", archive))); //$NON-NLS-1$
			seen.add("offered " + offered(new EditProjectInFlashCatalystAction(), project) + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ offered(new ResumeWorkingOnCatalystProjectAction(), project) + " " //$NON-NLS-1$
					+ offered(new CancelEditingCatalystProjectAction(), project));
			seen.add("asked " + (openLocked(explorer, project, null) != null) + " " + state(project, archive, file)); //$NON-NLS-1$ //$NON-NLS-2$
			handBack(archive.toFile(), handedBack);
			run(new ResumeWorkingOnCatalystProjectAction(), explorer, project, false);
			project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			seen.add("resumed " + state(project, archive, file)); //$NON-NLS-1$
			run(new EditProjectInFlashCatalystAction(), explorer, project, true);
			seen.add("edited " + state(project, archive, file)); //$NON-NLS-1$
			openLocked(explorer, project, OpenLockedProjectMessageDialog.Option.CANCEL_EDIT);
			await(project, false);
			seen.add("cancelled " + state(project, archive, file)); //$NON-NLS-1$
			seen.add("sent " + sent("RESUME", archive) + " " + sent("CANCEL_EDIT", archive)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		}
		finally
		{
			done[0] = true;
		}
		return seen;
	}

	/** Whether the design tool got the command for the archive (see the bridge's diagnostics). */
	private static boolean sent(String command, IPath archive)
	{
		for (String line : BridgeTalkInterface.GetDiagnostics().split("\n")) //$NON-NLS-1$
			if (line.startsWith("flashcatalyst-") && line.contains("#COMMAND#=#" + command + "#@#") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					&& line.contains("#PROJECT_PATH#=#" + archive.toOSString() + "#@#")) //$NON-NLS-1$ //$NON-NLS-2$
				return true;
		return false;
	}

	/** Runs the design-tool menu's action with the project selected; waits until its lock is as wanted (a minute at most). */
	private static void run(IWorkbenchWindowActionDelegate delegate, FlexPackageExplorer explorer, IProject project, boolean locked)
			throws Exception
	{
		select(explorer, project);
		delegate.init(Steps.page().getWorkbenchWindow());
		IAction action = new Action()
		{
		};
		delegate.selectionChanged(action, new StructuredSelection(project));
		delegate.run(action);
		await(ResourcesPlugin.getWorkspace().getRoot().getProject(project.getName()), locked);
	}

	/** Lock state, whether the project is open, whether the archive is left, the file's text. */
	private static String state(IProject project, IPath archive, String file) throws Exception
	{
		return "locked " + ProjectLockUtility.isLocked(project) + " open " + project.isOpen() + " archive " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				+ archive.toFile().exists() + " " + (project.isOpen() ? Steps.read(project.getFile(file)) : null); //$NON-NLS-1$
	}

	/** Runs the UI until the project's lock is as wanted and no progress dialog is left (a minute at most). */
	private static void await(IProject project, boolean locked) throws Exception
	{
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end && (ProjectLockUtility.isLocked(project) != locked || progressShown(display)
				|| (!locked && !project.isOpen())))
			if (!display.readAndDispatch())
				Thread.sleep(20);
		Steps.settle();
	}

	private static boolean progressShown(Display display)
	{
		for (Shell s : display.getShells())
			if (!s.isDisposed() && s.isVisible() && s.getData() instanceof ProgressMonitorDialog)
				return true;
		return false;
	}

	/** Selects the project in the package explorer, as the user does before using the menu. */
	private static void select(FlexPackageExplorer explorer, IProject project) throws Exception
	{
		Steps.page().activate(explorer);
		explorer.getViewer().setSelection(new StructuredSelection(project), true);
		Steps.settle();
	}

	/**
	 * Double-clicks the locked project in the package explorer: the question that opens is
	 * answered with the option (null: dismissed); its title.
	 */
	private static String openLocked(FlexPackageExplorer explorer, IProject project, OpenLockedProjectMessageDialog.Option option)
			throws Exception
	{
		select(explorer, project);
		String[] title = new String[1];
		Steps.whenShellOpens(shell -> {
			title[0] = shell.getText();
			OpenLockedProjectMessageDialog dialog = (OpenLockedProjectMessageDialog) shell.getData();
			if (option == null)
			{
				press(dialog, 0);
				return;
			}
			for (Button b : buttons(shell))
				if ((b.getStyle() & SWT.RADIO) != 0)
					b.setSelection(false);
			for (Button b : buttons(shell))
				if ((b.getStyle() & SWT.RADIO) != 0 && b.getText().equals(option.getTitle()))
					Steps.click(b);
			press(dialog, 1);
		});
		Tree tree = explorer.getViewer().getTree();
		Event click = new Event();
		click.item = tree.getSelection()[0];
		tree.notifyListeners(SWT.DefaultSelection, click);
		return title[0];
	}

	/** Answers the questions that open until done (Yes, OK); their texts noted. */
	private static void answerQuestions(List<String> seen, boolean[] done)
	{
		Display display = Display.getCurrent();
		display.timerExec(300, new Runnable()
		{
			public void run()
			{
				if (done[0])
					return;
				for (Shell s : display.getShells())
					if (!s.isDisposed() && s.isVisible() && s.getData() instanceof MessageDialog
							&& !(s.getData() instanceof OpenLockedProjectMessageDialog))
					{
						seen.add("question " + s.getText() + ": " + Steps.labels(s)); //$NON-NLS-1$ //$NON-NLS-2$
						press((Dialog) s.getData(), 0);
					}
				display.timerExec(300, this);
			}
		});
	}

	/** Writes the archive again with the entries (path, text pairs) put in place of or beside its own. */
	private static void handBack(File archive, String... entries) throws Exception
	{
		File copy = new File(archive.getPath() + ".new"); //$NON-NLS-1$
		List<String> replaced = new ArrayList<String>();
		for (int i = 0; i < entries.length; i += 2)
			replaced.add(entries[i]);
		try (ZipFile zip = new ZipFile(archive); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(copy)))
		{
			for (ZipEntry e : Collections.list(zip.entries()))
				if (!replaced.contains(e.getName()))
				{
					out.putNextEntry(new ZipEntry(e.getName()));
					zip.getInputStream(e).transferTo(out);
					out.closeEntry();
				}
			for (int i = 0; i < entries.length; i += 2)
			{
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		Files.move(copy.toPath(), archive.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	private static List<Button> buttons(Composite composite)
	{
		List<Button> found = new ArrayList<Button>();
		for (Control c : composite.getChildren())
			if (c instanceof Button)
				found.add((Button) c);
			else if (c instanceof Composite)
				found.addAll(buttons((Composite) c));
		return found;
	}

	/** Whether the design-tool menu's action is offered on a plain project and on the project: "false/true". */
	private static String offered(IWorkbenchWindowActionDelegate delegate, IProject project) throws Exception
	{
		IProject plain = ResourcesPlugin.getWorkspace().getRoot().getProject(project.getName() + "Plain"); //$NON-NLS-1$
		if (!plain.exists())
		{
			plain.create(null);
			plain.open(null);
		}
		Action action = new Action()
		{
		};
		delegate.selectionChanged(action, new StructuredSelection(plain));
		String first = String.valueOf(action.isEnabled());
		delegate.selectionChanged(action, new StructuredSelection(project));
		return first + "/" + action.isEnabled(); //$NON-NLS-1$
	}

	/**
	 * Runs the design-tool menu's action with the project selected in the Project Explorer (none:
	 * nothing selected): the step fills the wizard it opens, Finish is pressed when it can finish;
	 * the questions asked on the way are answered Yes, their titles and texts noted, then whether
	 * the wizard can finish and whether it closed.
	 */
	private static void run(IWorkbenchWindowActionDelegate delegate, IProject project, List<String> seen, Consumer<WizardDialog> step)
			throws Exception
	{
		CommonNavigator explorer = (CommonNavigator) Steps.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		Steps.page().activate(explorer);
		explorer.selectReveal(project == null ? StructuredSelection.EMPTY : new StructuredSelection(project));
		Steps.settle();
		delegate.init(Steps.page().getWorkbenchWindow());
		IAction action = new Action()
		{
		};
		delegate.selectionChanged(action, project == null ? StructuredSelection.EMPTY : new StructuredSelection(project));
		Display display = Display.getCurrent();
		boolean[] done = new boolean[1];
		List<Shell> handled = new ArrayList<Shell>();
		display.timerExec(300, new Runnable()
		{
			public void run()
			{
				if (done[0])
					return;
				display.timerExec(300, this);
				for (Shell s : display.getShells())
					if (!s.isDisposed() && s.isVisible() && !handled.contains(s)
							&& (s.getData() instanceof MessageDialog || s.getData() instanceof ErrorDialog))
					{
						handled.add(s);
						seen.add((s.getData() instanceof ErrorDialog ? "error " : "question ") + s.getText() + ": " + Steps.labels(s)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						press((Dialog) s.getData(), 0);
					}
					else if (!s.isDisposed() && s.isVisible() && !handled.contains(s) && s.getData() instanceof WizardDialog)
					{
						handled.add(s);
						WizardDialog dialog = (WizardDialog) s.getData();
						seen.add(s.getText() + ": " + Steps.message(dialog.getCurrentPage())); //$NON-NLS-1$
						step.accept(dialog);
						boolean finish = dialog.getCurrentPage().getWizard().canFinish();
						seen.add(String.valueOf(finish));
						press(dialog, finish ? IDialogConstants.FINISH_ID : IDialogConstants.CANCEL_ID);
						seen.add("closed " + (dialog.getShell() == null || dialog.getShell().isDisposed())); //$NON-NLS-1$
					}
			}
		});
		try
		{
			delegate.run(action);
		}
		finally
		{
			done[0] = true;
		}
	}

	private static Object field(Object owner, String name)
	{
		try
		{
			return Steps.field(owner, name);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static void press(Dialog dialog, int buttonId)
	{
		try
		{
			Method pressed = Dialog.class.getDeclaredMethod("buttonPressed", int.class); //$NON-NLS-1$
			pressed.setAccessible(true);
			pressed.invoke(dialog, buttonId);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static List<Text> texts(Composite composite)
	{
		List<Text> found = new ArrayList<Text>();
		for (Control c : composite.getChildren())
			if (c instanceof Text && c.isVisible())
				found.add((Text) c);
			else if (c instanceof Composite)
				found.addAll(texts((Composite) c));
		return found;
	}
}
