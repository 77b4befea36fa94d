package com.adobe.flexbuilder.flexunit.inside;

import com.adobe.flexbuilder.flexunit.debug.contextMenu.FlexUnitUtil;
import com.adobe.flexbuilder.flexunitrunresults.data.ClientSocketsManager;
import com.adobe.flexbuilder.flexunitrunresults.ui.FlexUnitPlugin;
import com.adobe.flexbuilder.ui.inside.Steps;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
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
	 * J143, J144: opens the new-file wizard of the id on the project (File > New): the texts its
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
	 * J146: the project selected in the Project Explorer, the command that opens the test
	 * configuration dialog: its error with nothing chosen, the tests it offers, then its error
	 * and Finish with the first one chosen.
	 */
	public static List<String> configure(String projectName, String... testFiles) throws Exception
	{
		IProject project = Steps.flexProject(projectName);
		for (int i = 0; i < testFiles.length; i += 2)
			Steps.file(project, testFiles[i], testFiles[i + 1]);
		CommonNavigator explorer = (CommonNavigator) Steps.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
		explorer.selectReveal(new StructuredSelection(project));
		Steps.settle();
		List<String> seen = new ArrayList<String>();
		Steps.whenShellOpens(shell -> {
			WizardDialog dialog = (WizardDialog) shell.getData();
			IWizardPage page = dialog.getCurrentPage();
			seen.add(Steps.message(page));
			try
			{
				ContainerCheckedTreeViewer tree = (ContainerCheckedTreeViewer) Steps.field(page, "fMethodsTree"); //$NON-NLS-1$
				tree.expandAll();
				TreeItem[] items = tree.getTree().getItems();
				addRows(items, "", seen); //$NON-NLS-1$
				if (items.length > 0)
				{
					items[0].setChecked(true);
					Event check = new Event();
					check.item = items[0];
					check.detail = SWT.CHECK;
					tree.getTree().notifyListeners(SWT.Selection, check);
				}
			}
			catch (Exception e)
			{
				seen.add(e.toString());
			}
			seen.add(String.valueOf(Steps.message(page)));
			seen.add(String.valueOf(page.getWizard().canFinish()));
			dialog.close();
		});
		Steps.command("com.adobe.flexbuilder.flexunit.commands.launchDialog"); //$NON-NLS-1$
		return seen;
	}

	/**
	 * J145: running the project's tests as the user starts it: Run > Execute FlexUnit Tests of the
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
	 * J148: the unit-test preference page: a bad test application name, then a good one, and the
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

	/** J147: the texts the results view shows when opened. */
	public static List<String> resultsViewTexts() throws Exception
	{
		Steps.showView("com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitResultListView"); //$NON-NLS-1$
		return Steps.labels(Steps.shell());
	}

	/** J147: opens the results view; the port the test runner reports to. */
	public static String openResultsView() throws Exception
	{
		Steps.showView("com.adobe.flexbuilder.flexunitrunresults.ui.views.FlexUnitResultListView"); //$NON-NLS-1$
		ClientSocketsManager sockets = FlexUnitPlugin.getDefault().getClientsSocketsManager();
		return sockets.getPort() + " " + sockets.isActive() + " " + (sockets == ClientSocketsManager.getInstance()); //$NON-NLS-1$ //$NON-NLS-2$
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
