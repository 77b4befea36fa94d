package com.adobe.flexbuilder.debug.inside;

import com.adobe.flexbuilder.debug.breakpoints.FlexBreakpointConditionEvaluationException;
import com.adobe.flexbuilder.debug.breakpoints.FlexLineBreakpoint;
import com.adobe.flexide.launching.AbstractFlexLaunchDelegate;
import com.adobe.flexide.launching.FlexLaunchStatus;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.debug.core.model.IBreakpoint;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.actions.IToggleBreakpointsTarget;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * The user's steps of the debugger jobs, run inside the program (see ui.InProgram): they use the
 * workbench, the platform's debug UI and the program's contributions as a user reaches them, and
 * hand back plain values.
 */
public final class DebugSteps
{
	private DebugSteps()
	{
	}

	/** A workspace project holding the given files (project-relative path to text), made once. */
	public static IProject project(String name, Map<String, String> files) throws CoreException
	{
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists())
			project.create(null);
		project.open(null);
		for (Map.Entry<String, String> f : files.entrySet())
		{
			IFile file = project.getFile(f.getKey());
			for (IResource r = file.getParent(); r instanceof org.eclipse.core.resources.IFolder && !r.exists(); r = r.getParent())
				((org.eclipse.core.resources.IFolder) r).create(true, true, null);
			ByteArrayInputStream in = new ByteArrayInputStream(f.getValue().getBytes(StandardCharsets.UTF_8));
			if (file.exists())
				file.setContents(in, true, false, null);
			else
				file.create(in, true, null);
		}
		return project;
	}

	private static IWorkbenchWindow window()
	{
		return PlatformUI.getWorkbench().getWorkbenchWindows()[0];
	}

	/** Window > Perspective > Flash Debug; the perspective id and the views it shows. */
	public static List<String> openDebugPerspective() throws Exception
	{
		IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.adobe.flexbuilder.debug.ui.perspectives.debug", //$NON-NLS-1$
				window());
		List<String> result = new ArrayList<String>();
		result.add(page.getPerspective().getId());
		for (IViewReference view : page.getViewReferences())
			result.add(view.getId());
		return result;
	}

	/** The window's page; the debug perspective's when none is open yet. */
	public static IWorkbenchPage page() throws Exception
	{
		IWorkbenchPage page = window().getActivePage();
		return page != null ? page : PlatformUI.getWorkbench().showPerspective("com.adobe.flexbuilder.debug.ui.perspectives.debug", window()); //$NON-NLS-1$
	}

	/** The editor a user opens on the file (the plain text editor). */
	public static IEditorPart openEditor(IFile file) throws Exception
	{
		IEditorPart editor = IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor", true); //$NON-NLS-1$
		if (!(editor instanceof ITextEditor))
		{
			// the host workbench's plain window has no Edit menu: the first text editor's action
			// contributor fails on its missing "find.ext" group; opened again, the editor comes up
			page().closeEditor(editor, false);
			editor = IDE.openEditor(page(), file, "org.eclipse.ui.DefaultTextEditor", true); //$NON-NLS-1$
		}
		return editor;
	}

	/** A caret on the given line (1-based) of the editor. */
	public static TextSelection lineSelection(IEditorPart editor, int line) throws Exception
	{
		ITextEditor textEditor = (ITextEditor) editor;
		IDocument document = textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput());
		return new TextSelection(document, document.getLineOffset(line - 1), 0);
	}

	/**
	 * The ruler's Toggle Breakpoint on the given lines of the file, through the toggle target
	 * the debug UI finds for its editor; null when no target takes the editor.
	 */
	public static String toggle(IFile file, int... lines) throws Exception
	{
		IEditorPart editor = openEditor(file);
		TextSelection first = lineSelection(editor, lines[0]);
		IToggleBreakpointsTarget target = DebugUITools.getToggleBreakpointsTargetManager().getToggleBreakpointsTarget(editor, first);
		if (target == null || !target.canToggleLineBreakpoints(editor, first))
			return null;
		for (int line : lines)
			target.toggleLineBreakpoints(editor, lineSelection(editor, line));
		return target.getClass().getName();
	}

	/** The Flex breakpoints as "file:line condition-enabled condition", in order of line. */
	public static List<String> breakpoints() throws CoreException
	{
		List<String> result = new ArrayList<String>();
		for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.adobe.flexbuilder.debug")) //$NON-NLS-1$
		{
			IMarker m = b.getMarker();
			result.add(m.getResource().getName() + ":" + m.getAttribute(IMarker.LINE_NUMBER, -1) + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ m.getAttribute("com.adobe.flexbuilder.debug.flash.condition_enabled", false) + " " //$NON-NLS-1$ //$NON-NLS-2$
					+ m.getAttribute("com.adobe.flexbuilder.debug.flash.condition", "")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		result.sort(null);
		return result;
	}

	/**
	 * The condition typed for the breakpoint on the line (the properties page's condition
	 * field, enabled); how the breakpoint reads it: "condition", "assignment" or the parse error.
	 */
	public static String condition(IFile file, int line, String condition) throws CoreException
	{
		for (IBreakpoint b : DebugPlugin.getDefault().getBreakpointManager().getBreakpoints("com.adobe.flexbuilder.debug")) //$NON-NLS-1$
		{
			FlexLineBreakpoint bp = (FlexLineBreakpoint) b;
			if (file.equals(b.getMarker().getResource()) && bp.getLineNumber() == line)
			{
				bp.setCondition(condition);
				bp.setConditionEnabled(true);
				try
				{
					return bp.parseConditionExpression(condition).containsAssignment() ? "assignment" : "condition"; //$NON-NLS-1$ //$NON-NLS-2$
				}
				catch (FlexBreakpointConditionEvaluationException e)
				{
					return "error: " + e.getMessage(); //$NON-NLS-1$
				}
			}
		}
		return null;
	}

	/** Removes every breakpoint. */
	public static void removeBreakpoints() throws CoreException
	{
		IBreakpoint[] all = DebugPlugin.getDefault().getBreakpointManager().getBreakpoints();
		DebugPlugin.getDefault().getBreakpointManager().removeBreakpoints(all, true);
	}

	/**
	 * The launch code's prompt for one of its statuses (a FlexLaunchStatus constant), as
	 * the launch raises it; its dialog is answered with the button labelled answer. Returns what
	 * the prompt returned and the titles of the dialogs answered.
	 */
	public static List<String> prompt(String statusName, Object source, String answer) throws Exception
	{
		IStatus status = (IStatus) FlexLaunchStatus.class.getField(statusName).get(null);
		IStatusHandler prompter = DebugPlugin.getDefault().getStatusHandler(AbstractFlexLaunchDelegate.PROMPT_STATUS);
		List<String> titles = new ArrayList<String>();
		answerDialogs(answer, titles);
		List<String> result = new ArrayList<String>();
		result.add(String.valueOf(prompter.handleStatus(status, source)));
		result.addAll(titles);
		return result;
	}

	private static int answering;

	/** A file of a project. */
	public static IFile file(IProject project, String path)
	{
		return project.getFile(path);
	}

	/**
	 * Answers each dialog that opens from now on, for a while, by pressing its button labelled
	 * answer (labels separated by '|': the first the dialog has).
	 */
	public static void answerDialogs(final String answer, final List<String> titles)
	{
		final Display display = Display.getCurrent();
		final int generation = ++answering;
		display.timerExec(300, new Runnable()
		{
			private int tries;

			public void run()
			{
				if (generation != answering)
					return;
				for (Shell s : display.getShells())
				{
					Button b = null;
					for (String label : answer.split("\\|")) //$NON-NLS-1$
						if (b == null && s.isVisible() && s.getParent() != null)
							b = button(s, label);
					if (b != null)
					{
						titles.add(s.getText());
						b.notifyListeners(SWT.Selection, new Event());
						tries = 0;
					}
				}
				if (++tries < 20)
					display.timerExec(300, this);
			}
		});
	}

	private static Button button(Composite parent, String label)
	{
		for (Control c : parent.getChildren())
		{
			if (c instanceof Button && label.equals(((Button) c).getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
				return (Button) c;
			if (c instanceof Composite)
			{
				Button b = button((Composite) c, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static void controls(Composite parent, List<Control> into)
	{
		for (Control c : parent.getChildren())
		{
			into.add(c);
			if (c instanceof Composite)
				controls((Composite) c, into);
		}
	}

	/**
	 * Window > Preferences on the page: ticks the check boxes whose label starts with a
	 * key of checks (value true) or clears them, types the text into the page's first text field
	 * (when given), and presses OK. Returns whether OK could be pressed, and the page's message.
	 */
	public static List<String> preferencePage(String pageId, Map<String, Boolean> checks, String text) throws Exception
	{
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(window().getShell(), pageId, new String[] { pageId }, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		try
		{
			Composite page = (Composite) ((IPreferencePage) dialog.getSelectedPage()).getControl();
			List<Control> all = new ArrayList<Control>();
			controls(page, all);
			boolean typed = false;
			for (Control c : all)
			{
				if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0)
					for (Map.Entry<String, Boolean> e : checks.entrySet())
						if (((Button) c).getText().replace("&", "").startsWith(e.getKey())) //$NON-NLS-1$ //$NON-NLS-2$
						{
							((Button) c).setSelection(e.getValue());
							c.notifyListeners(SWT.Selection, new Event());
						}
				if (text != null && !typed && c instanceof Text)
				{
					((Text) c).setText(text);
					c.notifyListeners(SWT.KeyUp, new Event());
					c.notifyListeners(SWT.FocusOut, new Event());
					typed = true;
				}
			}
			Button ok = button(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
			if (ok == null)
				ok = button(dialog.getShell(), IDialogConstants.OK_LABEL.replace("&", "")); //$NON-NLS-1$ //$NON-NLS-2$
			List<String> result = new ArrayList<String>();
			result.add(String.valueOf(ok.isEnabled()));
			result.add(String.valueOf(((IPreferencePage) dialog.getSelectedPage()).getErrorMessage()));
			if (ok.isEnabled())
				ok.notifyListeners(SWT.Selection, new Event());
			return result;
		}
		finally
		{
			if (dialog.getShell() != null && !dialog.getShell().isDisposed())
				dialog.close();
		}
	}

	/** A preference of a plug-in, as stored. */
	public static String preference(String qualifier, String key)
	{
		return Platform.getPreferencesService().getString(qualifier, key, null, null);
	}
}
