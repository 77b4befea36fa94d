package com.adobe.flexbuilder.ui.inside;

import com.adobe.flexbuilder.project.FlexProjectManager;
import com.adobe.flexbuilder.project.FlexServerType;
import com.adobe.flexbuilder.ui.UIPlugin;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * What a user does in the workbench, run inside the program (see InProgram): projects and files,
 * wizards from the workbench's wizard registries, the pages' fields, Finish.
 */
public final class Steps
{
	private Steps()
	{
	}

	/**
	 * The page of the workbench window; the program's UI plug-in closes the window's perspectives
	 * when it starts in a host workbench, so one is opened as the user opens it.
	 */
	public static IWorkbenchPage page() throws Exception
	{
		// The plug-in is touched and events are settled first, so whatever it does to the window's
		// perspectives is finished before the active page is checked.
		UIPlugin.getDefault();
		settle();
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		if (window.getActivePage() == null)
			PlatformUI.getWorkbench().showPerspective("org.eclipse.ui.resourcePerspective", window); //$NON-NLS-1$
		// the window the user works in is the active one
		window.getShell().forceActive();
		settle();
		return window.getActivePage();
	}

	public static Shell shell()
	{
		// Falls back to the first window when no workbench window is active.
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null
				? PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()
				: PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell();
	}

	/** A Flex project of the program (made as its project wizard makes a simple one). */
	public static IProject flexProject(String name) throws Exception
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists())
			FlexProjectManager.createFlexProject(FlexProjectManager.createFlexProjectDescription(name, null, false, FlexServerType.NO_SERVER),
					false, new NullProgressMonitor());
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	public static IFile file(IProject project, String path, String contents) throws Exception
	{
		IFile file = project.getFile(path);
		// Creates the missing parent folders from the outermost inward. For "a/b/c.txt" (3
		// segments), i=2 gives "a" and i=1 gives "a/b".
		for (int i = file.getProjectRelativePath().segmentCount() - 1; i > 0; i--)
		{
			IFolder folder = project.getFolder(file.getProjectRelativePath().uptoSegment(file.getProjectRelativePath().segmentCount() - i));
			if (!folder.exists())
				folder.create(true, true, null);
		}
		ByteArrayInputStream in = new ByteArrayInputStream(contents.getBytes(StandardCharsets.UTF_8));
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	public static String read(IFile file) throws Exception
	{
		// The refresh picks up changes made outside the workspace before the file is read.
		file.refreshLocal(0, null);
		return file.exists() ? new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8) : null;
	}

	/** The text of the first file of that name in the project, or null. */
	public static String find(IProject project, String fileName) throws Exception
	{
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		IFile[] found = new IFile[1];
		project.accept(r -> {
			if (found[0] == null && r.getType() == IResource.FILE && r.getName().equals(fileName))
				found[0] = (IFile) r;
			// Returning false once a file is found stops the visitor descending, and the null
			// check keeps the first match.
			return found[0] == null;
		});
		return found[0] == null ? null : read(found[0]);
	}

	/** Opens the wizard of the given id (new, import or export registry) on the selection, not blocking. */
	public static WizardDialog openWizard(String id, Object selected) throws Exception
	{
		page();
		IWizardDescriptor descriptor = PlatformUI.getWorkbench().getNewWizardRegistry().findWizard(id);
		if (descriptor == null)
			descriptor = PlatformUI.getWorkbench().getImportWizardRegistry().findWizard(id);
		if (descriptor == null)
			descriptor = PlatformUI.getWorkbench().getExportWizardRegistry().findWizard(id);
		if (descriptor == null)
			throw new IllegalStateException("no wizard " + id); //$NON-NLS-1$
		IWorkbenchWizard wizard = descriptor.createWizard();
		IStructuredSelection selection = selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected);
		wizard.init(PlatformUI.getWorkbench(), selection);
		return open(wizard);
	}

	public static WizardDialog open(IWizard wizard)
	{
		WizardDialog dialog = new WizardDialog(shell(), wizard);
		// Opened without blocking, so the caller continues while the dialog stays open.
		dialog.setBlockOnOpen(false);
		dialog.open();
		settle();
		return dialog;
	}

	/** Presses Finish as the user does (when the button is enabled); true when the dialog closed. */
	public static boolean finish(WizardDialog dialog) throws Exception
	{
		// Checked here because finishPressed runs whether or not the Finish button is enabled.
		if (!dialog.getCurrentPage().getWizard().canFinish())
			return false;
		Method finish = WizardDialog.class.getDeclaredMethod("finishPressed"); //$NON-NLS-1$
		finish.setAccessible(true);
		finish.invoke(dialog);
		settle();
		return dialog.getShell() == null;
	}

	/** The message the page shows (its error first). */
	public static String message(Object page)
	{
		DialogPage p = (DialogPage) page;
		return p.getErrorMessage() != null ? p.getErrorMessage() : p.getMessage();
	}

	/** A field of the page (its own or inherited), as the user sees it. */
	public static Object field(Object owner, String name) throws Exception
	{
		// Searches from the runtime class upward; a field in a subclass hides a superclass field
		// of the same name.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				// on to the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Opens the Preferences dialog on the page of the given id, not blocking. */
	public static PreferenceDialog openPreferences(String pageId)
	{
		// Only this page is shown in the dialog's tree.
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shell(), pageId, new String[] { pageId }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		settle();
		return dialog;
	}

	/** Presses the OK button of the dialog (when enabled); true when the dialog closed. */
	public static boolean ok(Dialog dialog) throws Exception
	{
		Method button = Dialog.class.getDeclaredMethod("getButton", int.class); //$NON-NLS-1$
		button.setAccessible(true);
		// The dialog must have an OK button; without one, ok is null and isEnabled throws.
		Button ok = (Button) button.invoke(dialog, IDialogConstants.OK_ID);
		if (!ok.isEnabled())
			return false;
		click(ok);
		return dialog.getShell() == null;
	}

	/** Clicks the button (a check box changes its state first). */
	public static void click(Button button)
	{
		// notifyListeners does not change the selection, so a check box or radio button is toggled
		// by hand before the event, as a real click would do.
		if ((button.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
			button.setSelection(!button.getSelection());
		button.notifyListeners(SWT.Selection, new Event());
		settle();
	}

	/**
	 * Answers the next input dialog that opens (modal, over the active shell) with the text and OK,
	 * as the user types it.
	 */
	public static void answerNextInput(String text)
	{
		// Must be called on the UI thread, since Display.getCurrent is null on other threads.
		Display display = Display.getCurrent();
		// Tries every 300 ms, up to 30 times, about nine seconds.
		display.timerExec(300, new Runnable()
		{
			private int tries;

			public void run()
			{
				Shell active = display.getActiveShell();
				if (active != null && active.getData() instanceof InputDialog)
				{
					InputDialog input = (InputDialog) active.getData();
					try
					{
						((Text) field(input, "text")).setText(text); //$NON-NLS-1$
						ok(input);
					}
					catch (Exception e)
					{
						// If the answer fails, the dialog is still closed so that its blocked
						// opener returns.
						input.close();
					}
				}
				else if (++tries < 30)
					display.timerExec(300, this);
			}
		});
	}

	/** Opens a view of the workbench window. */
	public static IViewPart showView(String id) throws Exception
	{
		IViewPart view = page().showView(id);
		settle();
		return view;
	}

	/** Runs the command of the workbench window as its menu item does; what its handler returned. */
	public static Object command(String id) throws Exception
	{
		IHandlerService handlers = page().getWorkbenchWindow().getService(IHandlerService.class);
		Object result = handlers.executeCommand(id, null);
		settle();
		return result;
	}

	/** Closes every shell but the workbench windows' (dialogs left open); their titles. */
	public static List<String> closeDialogs()
	{
		List<String> closed = new ArrayList<String>();
		List<Shell> windows = new ArrayList<Shell>();
		for (IWorkbenchWindow w : PlatformUI.getWorkbench().getWorkbenchWindows())
			windows.add(w.getShell());
		// Only visible shells are closed; the workbench windows' shells are kept.
		for (Shell s : Display.getCurrent().getShells())
			if (!windows.contains(s) && !s.isDisposed() && s.isVisible())
			{
				closed.add(s.getText());
				System.err.println("closed a dialog left open: " + s.getText() + " " + labels(s)); //$NON-NLS-1$ //$NON-NLS-2$
				s.close();
			}
		return closed;
	}

	/**
	 * Hands the next shell that opens over the workbench window (a modal dialog, while its opener
	 * waits) to the user's step; gives up after about ten seconds.
	 */
	public static void whenShellOpens(Consumer<Shell> step)
	{
		Display display = Display.getCurrent();
		// Shells already open now are never handed to the step.
		List<Shell> before = new ArrayList<Shell>(Arrays.asList(display.getShells()));
		display.timerExec(300, new Runnable()
		{
			private int tries;

			public void run()
			{
				for (Shell s : display.getShells())
					if (!before.contains(s) && s.isVisible() && !s.isDisposed() && s.getData() instanceof ErrorDialog)
					{
						// an error the platform reports on its own (see the log): closed, the step goes on waiting
						System.err.println("closed an error dialog: " + labels(s)); //$NON-NLS-1$
						s.close();
					}
					else if (!before.contains(s) && s.isVisible() && !s.isDisposed())
					{
						step.accept(s);
						return;
					}
				// 30 tries every 300 ms comes to about nine seconds.
				if (++tries < 30)
					display.timerExec(300, this);
			}
		});
	}

	/** The texts of the labels of the composite and its children. */
	public static List<String> labels(Composite composite)
	{
		List<String> texts = new ArrayList<String>();
		for (Control c : composite.getChildren())
			if (c instanceof Label)
				texts.add(((Label) c).getText());
			else if (c instanceof Composite)
				texts.addAll(labels((Composite) c));
		return texts;
	}

	/** Runs what the UI thread has queued. */
	public static void settle()
	{
		Display display = Display.getCurrent();
		// readAndDispatch returns false once the queue is empty. The cap of 200 stops the loop if
		// events keep arriving.
		for (int i = 0; i < 200 && display.readAndDispatch(); i++)
		{
			// dispatch
		}
	}
}
