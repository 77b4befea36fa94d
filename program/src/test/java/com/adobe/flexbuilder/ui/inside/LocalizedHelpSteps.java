package com.adobe.flexbuilder.ui.inside;

import com.adobe.flexbuilder.ui.LocalizedHelpDownloader;
import com.adobe.flexbuilder.ui.UIPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The localized help download the UI plug-in offers at start when the help plug-in holds no
 * doc.zip for the user's language, as the user answers it (see InProgram).
 */
public final class LocalizedHelpSteps
{
	private static final String CHOICE = "UIPlugin.DownloadLocalizedHelp"; //$NON-NLS-1$

	private LocalizedHelpSteps()
	{
	}

	/** Before the UI plug-in starts: the user's earlier "Do not ask again" is taken back; the plug-in's bundle state. */
	public static int forgetChoice() throws Exception
	{
		InstanceScope.INSTANCE.getNode("com.adobe.flexbuilder.ui").remove(CHOICE); //$NON-NLS-1$
		return Platform.getBundle("com.adobe.flexbuilder.ui").getState(); //$NON-NLS-1$
	}

	/** The folder of the help plug-in, where its doc.zip belongs. */
	public static String helpFolder() throws Exception
	{
		return new File(FileLocator.toFileURL(Platform.getBundle("com.adobe.flexbuilder.help").getEntry("/")).getPath()) //$NON-NLS-1$ //$NON-NLS-2$
				.getAbsolutePath();
	}

	/**
	 * The UI plug-in starts in the workbench (or, when started, the downloader runs again as the
	 * plug-in runs it) and its question is answered: "Do not ask again" ticked or not, then Yes or
	 * No; a failed download's question is answered OK (try again) the given number of times, then
	 * Cancel. What was seen: the dialogs' titles, then the help folder's files and the stored choice.
	 */
	public static List<String> answer(boolean doNotAsk, boolean yes, int retries) throws Exception
	{
		List<String> seen = new ArrayList<String>();
		Steps.whenShellOpens(s -> whenMade(s, yes ? "Yes" : "No", () -> { //$NON-NLS-1$ //$NON-NLS-2$
			seen.add(s.getText());
			if (doNotAsk)
				Steps.click(button(s, "Do not ask again")); //$NON-NLS-1$
			answerFailures(seen, retries);
			Steps.click(button(s, yes ? "Yes" : "No")); //$NON-NLS-1$ //$NON-NLS-2$
		}));
		if (Platform.getBundle("com.adobe.flexbuilder.ui").getState() == org.osgi.framework.Bundle.ACTIVE) //$NON-NLS-1$
			new LocalizedHelpDownloader().downloadHelp();
		else
			Steps.page();
		// the question comes, then the download job runs until it ends
		long end = System.currentTimeMillis() + 60_000;
		while (System.currentTimeMillis() < end && (seen.isEmpty() || downloading()))
		{
			Steps.settle();
			Thread.sleep(50);
		}
		String[] files = new File(helpFolder()).list();
		Arrays.sort(files);
		seen.addAll(Arrays.asList(files));
		seen.add(CHOICE + "=" + UIPlugin.getDefault().getPreferenceStore().getBoolean(CHOICE)); //$NON-NLS-1$
		return seen;
	}

	private static void answerFailures(List<String> seen, int retries)
	{
		Steps.whenShellOpens(s -> whenMade(s, "Cancel", () -> { //$NON-NLS-1$
			seen.add(s.getText());
			if (retries > 0)
				answerFailures(seen, retries - 1);
			Steps.click(button(s, retries > 0 ? "OK" : "Cancel")); //$NON-NLS-1$ //$NON-NLS-2$
		}));
	}

	/** Runs the steps once the dialog of the shell has made its buttons (the shell shows before). */
	private static void whenMade(Shell s, String label, Runnable steps)
	{
		if (s.isDisposed())
			return;
		if (find(s, label) == null)
			s.getDisplay().timerExec(300, () -> whenMade(s, label, steps));
		else
			steps.run();
	}

	private static boolean downloading()
	{
		for (Job job : Job.getJobManager().find(null))
			if (job.getClass().getName().startsWith(LocalizedHelpDownloader.class.getName()))
				return true;
		return false;
	}

	private static Button button(Composite parent, String label)
	{
		Button b = find(parent, label);
		if (b == null)
			throw new IllegalStateException("no button " + label + " in " + Steps.labels(parent)); //$NON-NLS-1$ //$NON-NLS-2$
		return b;
	}

	private static Button find(Composite parent, String label)
	{
		for (Control c : parent.getChildren())
		{
			if (c instanceof Button && label.equals(((Button) c).getText().replace("&", ""))) //$NON-NLS-1$ //$NON-NLS-2$
				return (Button) c;
			if (c instanceof Composite)
			{
				Button b = find((Composite) c, label);
				if (b != null)
					return b;
			}
		}
		return null;
	}
}
