package com.adobe.flexbuilder.testing.host;

import com.adobe.flexbuilder.ui.UIPlugin;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.wizards.IWizardDescriptor;

/**
 * Runs inside the program's runtime, on the UI thread: opens the program's wizards as the File
 * menu's New / Import / Export open them (from the workbench's wizard registries), types into
 * their pages and presses Finish; opens preference pages as the Preferences dialog does.
 */
public final class WizardsHost
{
	private WizardsHost()
	{
	}

	/** The open wizard dialog of the last {@link #openWizard} call. */
	private static WizardDialog dialog;

	/** Opens the registered new/import/export wizard on the selection (may be null); the wizard. */
	public static IWorkbenchWizard openWizard(String kind, String id, Object selected) throws Exception
	{
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWizardDescriptor d = "import".equals(kind) ? workbench.getImportWizardRegistry().findWizard(id)
				: "export".equals(kind) ? workbench.getExportWizardRegistry().findWizard(id)
				: workbench.getNewWizardRegistry().findWizard(id);
		if (d == null)
			throw new IllegalStateException("no wizard " + id); //$NON-NLS-1$
		IWorkbenchWizard wizard = d.createWizard();
		IStructuredSelection selection = selected == null ? StructuredSelection.EMPTY : new StructuredSelection(selected);
		wizard.init(workbench, selection);
		Shell shell = window().getShell();
		dialog = new WizardDialog(shell, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return wizard;
	}

	/** The workbench window, with a page open on the default perspective (as a user's window has). */
	public static IWorkbenchWindow window() throws Exception
	{
		// the program's UI plug-in closes the window's perspectives when it starts (refused licence)
		UIPlugin.getDefault();
		answerDialogs();
		settle();
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
		if (window == null)
			window = workbench.getWorkbenchWindows()[0];
		if (window.getActivePage() == null)
			workbench.showPerspective("org.eclipse.ui.resourcePerspective", window); //$NON-NLS-1$
		// the window has the focus, as on a desktop (the virtual display has no window manager)
		window.getShell().forceActive();
		settle();
		return window;
	}

	/** Titles of the message/error/input dialogs the program opened and that were answered or closed. */
	public static final List<String> DIALOGS = new ArrayList<String>();

	private static boolean answering;

	/** The titles of the dialogs closed so far (a copy). */
	public static List<String> dialogs()
	{
		return new ArrayList<String>(DIALOGS);
	}

	/** The messages of the message, error and input dialogs answered so far (as DIALOGS). */
	public static final List<String> MESSAGES = new ArrayList<String>();

	public static List<String> messages()
	{
		return new ArrayList<String>(MESSAGES);
	}

	private static String message(Window w)
	{
		try
		{
			Field f = (w instanceof InputDialog ? InputDialog.class : org.eclipse.jface.dialogs.IconAndMessageDialog.class)
					.getDeclaredField("message"); //$NON-NLS-1$
			f.setAccessible(true);
			String text = String.valueOf(f.get(w));
			if (w instanceof ErrorDialog)
			{
				// the error dialog's details: the messages of its status and of the status's children
				Field status = ErrorDialog.class.getDeclaredField("status"); //$NON-NLS-1$
				status.setAccessible(true);
				List<IStatus> all = new ArrayList<IStatus>(Arrays.asList((IStatus) status.get(w)));
				for (int i = 0; i < all.size(); i++)
				{
					text += " | " + all.get(i).getMessage(); //$NON-NLS-1$
					all.addAll(Arrays.asList(all.get(i).getChildren()));
				}
			}
			return text;
		}
		catch (Exception e)
		{
			return String.valueOf(e);
		}
	}

	/** The button index pressed in the program's message dialogs; -1: they are closed (No/Cancel). */
	private static int answer = -1;

	private static int upgradeAnswer = IDialogConstants.OK_ID;

	/** The button pressed in the SDK question of an upgraded project (IDialogConstants.OK_ID/CANCEL_ID). */
	public static void setUpgradeAnswer(int buttonId)
	{
		upgradeAnswer = buttonId;
	}

	public static void setAnswer(int buttonIndex)
	{
		answer = buttonIndex;
	}

	/** From now on, answers every message, error or input dialog the program opens (by default: closed, No/Cancel). */
	public static void answerDialogs()
	{
		if (answering)
			return;
		answering = true;
		final Display display = Display.getCurrent();
		display.timerExec(200, new Runnable()
		{
			public void run()
			{
				for (Shell s : display.getShells())
					if (!s.isDisposed() && s.isVisible() && s.getData() != null
							&& s.getData().getClass().getName().endsWith(".ProjectUpgradeDialog")) //$NON-NLS-1$
					{
						// the SDK choice of an upgraded project: the proposed SDK, OK (or Cancel)
						DIALOGS.add(s.getText());
						press((Dialog) s.getData(), upgradeAnswer);
					}
					else if (!s.isDisposed() && s.isVisible()
							&& (s.getData() instanceof MessageDialog || s.getData() instanceof ErrorDialog
									|| s.getData() instanceof InputDialog))
					{
						DIALOGS.add(s.getText());
						MESSAGES.add(message((Window) s.getData()));
						if (answer >= 0 && s.getData() instanceof MessageDialog)
							press((Dialog) s.getData(), answer);
						else
							dismiss((Window) s.getData());
					}
				display.timerExec(200, this);
			}
		});
	}

	/** Closes the dialog as its window's close box does: no button (-1), for an input dialog Cancel. */
	static void dismiss(Window w)
	{
		try
		{
			Method code = Window.class.getDeclaredMethod("setReturnCode", int.class); //$NON-NLS-1$
			code.setAccessible(true);
			code.invoke(w, w instanceof InputDialog ? Window.CANCEL : SWT.DEFAULT);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
		w.close();
	}

	static void press(Dialog d, int buttonId)
	{
		try
		{
			Method pressed = Dialog.class.getDeclaredMethod("buttonPressed", int.class); //$NON-NLS-1$
			pressed.setAccessible(true);
			pressed.invoke(d, buttonId);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Runs the UI events until the program's background jobs are done (at most 30 s). */
	public static void waitForJobs() throws InterruptedException
	{
		long end = System.currentTimeMillis() + 30000;
		do
		{
			settle();
			Thread.sleep(100);
			settle();
		}
		while (!Job.getJobManager().isIdle() && System.currentTimeMillis() < end);
	}

	/** Runs the pending UI events. */
	public static void settle()
	{
		Display display = Display.getCurrent();
		for (int i = 0; i < 500 && display.readAndDispatch(); i++)
		{
			// dispatch
		}
	}

	/** The text fields of the wizard's current page, in order. */
	public static Text[] texts()
	{
		List<Text> found = new ArrayList<Text>();
		collect(((IWizardPage) dialog.getCurrentPage()).getControl(), Text.class, found);
		return found.toArray(new Text[found.size()]);
	}

	/** Sets the n-th text field of the current page; the page's error message afterwards (null if none). */
	public static String type(int n, String value)
	{
		texts()[n].setText(value);
		IWizardPage page = dialog.getCurrentPage();
		if (page.getErrorMessage() == null && page instanceof IMessageProvider
				&& ((IMessageProvider) page).getMessageType() == IMessageProvider.ERROR)
			return ((IMessageProvider) page).getMessage();
		return page.getErrorMessage();
	}

	/** The current page: its class, message and text fields (for failure messages). */
	public static String pageState()
	{
		IWizardPage page = dialog.getCurrentPage();
		StringBuilder b = new StringBuilder("dialogs=" + DIALOGS + " ").append(page.getClass().getName()).append(" error=").append(page.getErrorMessage());
		if (page instanceof IMessageProvider)
			b.append(" message=").append(((IMessageProvider) page).getMessage()).append('/').append(((IMessageProvider) page).getMessageType());
		for (Text t : texts())
			b.append(" [").append(t.getText()).append(']');
		return b.toString();
	}

	/** Clicks the radio button or check box of the current page with that label; whether one was found. */
	public static boolean click(String label)
	{
		List<Button> buttons = new ArrayList<Button>();
		collect(((IWizardPage) dialog.getCurrentPage()).getControl(), Button.class, buttons);
		for (Button b : buttons)
			if (label.equals(b.getText()))
			{
				if ((b.getStyle() & SWT.RADIO) != 0)
					for (Button other : buttons)
						if (other != b && other.getParent() == b.getParent() && (other.getStyle() & SWT.RADIO) != 0)
							other.setSelection(false);
				b.setSelection((b.getStyle() & (SWT.RADIO)) != 0 || !b.getSelection());
				b.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		return false;
	}

	/** Ticks the check box of that label unless it is ticked already; false if there is none. */
	public static boolean tick(String label)
	{
		List<Button> buttons = new ArrayList<Button>();
		collect(((IWizardPage) dialog.getCurrentPage()).getControl(), Button.class, buttons);
		for (Button b : buttons)
			if (label.equals(b.getText()))
				return b.getSelection() || click(label);
		return false;
	}

	/** Whether Finish is enabled (the wizard's own canFinish). */
	public static boolean canFinish()
	{
		return dialog.getCurrentPage().getWizard().canFinish();
	}

	/** Presses Finish as the user does (the dialog's Finish button); whether the dialog closed. */
	public static boolean finish() throws Exception
	{
		Method pressed = Dialog.class.getDeclaredMethod("buttonPressed", int.class); //$NON-NLS-1$
		pressed.setAccessible(true);
		pressed.invoke(dialog, IDialogConstants.FINISH_ID);
		long end = System.currentTimeMillis() + 30000;
		while (dialog.getShell() != null && !dialog.getShell().isDisposed() && System.currentTimeMillis() < end)
		{
			settle();
			Thread.sleep(100);
		}
		return dialog.getShell() == null || dialog.getShell().isDisposed();
	}

	/** Presses Next (as the user does) until Finish is enabled or there is no next page; whether it is. */
	public static boolean nextUntilFinish() throws Exception
	{
		Method pressed = Dialog.class.getDeclaredMethod("buttonPressed", int.class); //$NON-NLS-1$
		pressed.setAccessible(true);
		for (int i = 0; i < 5 && !canFinish() && dialog.getCurrentPage().canFlipToNextPage(); i++)
		{
			pressed.invoke(dialog, IDialogConstants.NEXT_ID);
			settle();
		}
		return canFinish();
	}

	public static void cancel()
	{
		dialog.close();
	}

	/** The natures of the workspace project of that name, then "file:" + each top-level member (the other projects when it does not exist). */
	public static List<String> natures(String project) throws Exception
	{
		waitForJobs();
		IProject p = ResourcesPlugin.getWorkspace().getRoot().getProject(project);
		if (!p.exists())
		{
			List<String> none = new ArrayList<String>();
			for (IProject q : ResourcesPlugin.getWorkspace().getRoot().getProjects())
				none.add("other:" + q.getName() + "@" + q.getLocation()); //$NON-NLS-1$ //$NON-NLS-2$
			return none;
		}
		if (!p.isOpen())
			return Arrays.asList("closed:" + p.getLocation()); //$NON-NLS-1$
		List<String> ids = new ArrayList<String>(Arrays.asList(p.getDescription().getNatureIds()));
		for (IResource r : p.members())
			ids.add("file:" + r.getName()); //$NON-NLS-1$
		return ids;
	}

	/** Opens the Preferences dialog on the page; the page object. */
	public static Object openPreferencePage(String pageId) throws Exception
	{
		Shell shell = window().getShell();
		PreferenceDialog d = PreferencesUtil.createPreferenceDialogOn(shell, pageId, new String[] { pageId }, null);
		d.setBlockOnOpen(false);
		d.open();
		return d.getSelectedPage();
	}

	/** Opens the project's Properties dialog on the page (as Project > Properties does); the page object. */
	public static Object openPropertyPage(String project, String pageId) throws Exception
	{
		Shell shell = window().getShell();
		PreferenceDialog d = PreferencesUtil.createPropertyDialogOn(shell,
				ResourcesPlugin.getWorkspace().getRoot().getProject(project), pageId, new String[] { pageId }, null);
		d.setBlockOnOpen(false);
		d.open();
		return d.getSelectedPage();
	}

	/** Closes the Preferences dialog of the page, as OK does when ok (the page's performOk) or Cancel. */
	public static boolean closePreferencePage(Object page, boolean ok)
	{
		org.eclipse.jface.preference.PreferencePage p = (org.eclipse.jface.preference.PreferencePage) page;
		boolean done = ok ? p.performOk() : p.performCancel();
		p.getShell().close();
		return done;
	}

	@SuppressWarnings("unchecked")
	static <T> void collect(Control c, Class<T> type, List<T> found)
	{
		if (type.isInstance(c))
			found.add((T) c);
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				collect(child, type, found);
	}
}
