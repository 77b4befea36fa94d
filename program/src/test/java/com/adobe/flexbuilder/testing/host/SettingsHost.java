package com.adobe.flexbuilder.testing.host;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.nebula.widgets.gallery.Gallery;
import org.eclipse.nebula.widgets.gallery.GalleryItem;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Runs inside the program's runtime, on the UI thread: works the controls of a preference or
 * property page (opened with WizardsHost.openPreferencePage / openPropertyPage) as a user does,
 * answers the dialogs its buttons open, reads the page's state and presses the dialog's OK.
 */
public final class SettingsHost
{
	private SettingsHost()
	{
	}

	private static <T> List<T> controls(Control root, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		WizardsHost.collect(root, type, found);
		return found;
	}

	private static Control root(Object page)
	{
		// The dialog's shell, not only the page, so dialogs the page opens can be matched by their
		// parent shell.
		return ((PreferencePage) page).getControl().getShell();
	}

	/** The texts of the page's combo boxes, each as "item|item|...=selected text". */
	public static List<String> combos(Object page)
	{
		List<String> result = new ArrayList<String>();
		for (Combo c : controls(((PreferencePage) page).getControl(), Combo.class))
			result.add(String.join("|", c.getItems()) + "=" + c.getText()); //$NON-NLS-1$ //$NON-NLS-2$
		return result;
	}

	/** The items of the page's gallery (the theme page's), each as "group/item". */
	public static List<String> gallery(Object page)
	{
		List<String> result = new ArrayList<String>();
		for (Gallery g : controls(((PreferencePage) page).getControl(), Gallery.class))
			for (GalleryItem group : g.getItems())
				for (GalleryItem item : group.getItems())
					result.add(group.getText() + "/" + item.getText()); //$NON-NLS-1$
		return result;
	}

	/** Clicks the gallery item of that text, as a user selects it; whether there was one. */
	public static boolean pick(Object page, String text)
	{
		for (Gallery g : controls(((PreferencePage) page).getControl(), Gallery.class))
			for (GalleryItem group : g.getItems())
				for (GalleryItem item : group.getItems())
					if (item.getText().equals(text))
					{
						g.setSelection(new GalleryItem[] { item });
						Event e = new Event();
						e.item = item;
						g.notifyListeners(SWT.Selection, e);
						return true;
					}
		return false;
	}

	/** Chooses the item of the page's n-th combo box, as a user picks it from the list. */
	public static void select(Object page, int combo, int item)
	{
		Combo c = controls(((PreferencePage) page).getControl(), Combo.class).get(combo);
		c.select(item);
		c.notifyListeners(SWT.Selection, new Event());
	}

	/** Types the text into the page's text field or editable combo box named (data "name") or n-th. */
	public static void type(Object page, Object field, String text)
	{
		List<Control> fields = new ArrayList<Control>();
		for (Control c : controls(((PreferencePage) page).getControl(), Control.class))
			if ((c instanceof Text || c instanceof Combo && (c.getStyle() & SWT.READ_ONLY) == 0)
					&& (field instanceof Integer || field.equals(c.getData("name")))) //$NON-NLS-1$
				fields.add(c);
		Control c = fields.get(field instanceof Integer ? (Integer) field : 0);
		if (c instanceof Text)
			((Text) c).setText(text);
		else
			((Combo) c).setText(text);
	}

	/** Clicks the page's button of that label (a check box toggles); whether there was one. */
	public static boolean click(Object page, String label)
	{
		for (Button b : controls(((PreferencePage) page).getControl(), Button.class))
			if (label.equals(b.getText()))
			{
				if ((b.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
					b.setSelection((b.getStyle() & SWT.RADIO) != 0 || !b.getSelection());
				// Notified at once, not later: a button that opens a modal dialog blocks here
				// until the dialog closes, which clickAndAnswer relies on.
				b.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		return false;
	}

	/**
	 * Clicks the page's button of that label, which opens a dialog; in it the texts are typed into
	 * its text fields in order (null: left as it is) and OK is pressed when enabled: "accepted".
	 * When OK is disabled or the dialog stays open: "refused: " and the texts of its visible labels
	 * (its error line), and the dialog is cancelled.
	 */
	public static String clickAndAnswer(Object page, String label, final String[] texts)
	{
		final Display display = Display.getCurrent();
		final Shell pageShell = (Shell) root(page);
		// Stays "no dialog" when the click opened none before it returned.
		final String[] result = { "no dialog" }; //$NON-NLS-1$
		final boolean[] done = { false };
		// Set before the click, as the click blocks in the dialog's own event loop; this timer
		// runs inside that loop and answers the dialog.
		display.timerExec(300, new Runnable()
		{
			public void run()
			{
				// Once the click has returned the polling stops, so no later dialog is answered.
				if (done[0])
					return;
				for (Shell shell : display.getShells())
					if (!shell.isDisposed() && shell.getParent() == pageShell && shell.isVisible() && shell.getData() instanceof Dialog)
					{
						Dialog d = (Dialog) shell.getData();
						List<Text> fields = controls(shell, Text.class);
						for (int i = 0; i < texts.length && i < fields.size(); i++)
							if (texts[i] != null)
								fields.get(i).setText(texts[i]);
						// Lets the dialog's listeners validate the new texts before OK's enabled
						// state is read.
						WizardsHost.settle();
						if (button(d, IDialogConstants.OK_ID).isEnabled())
							WizardsHost.press(d, IDialogConstants.OK_ID);
						// A disposed shell means OK closed the dialog; otherwise OK was disabled
						// or the dialog's checks kept it open.
						if (shell.isDisposed())
						{
							result[0] = "accepted"; //$NON-NLS-1$
							return;
						}
						List<String> shown = new ArrayList<String>();
						for (Control c : controls(shell, Control.class))
							if (c.isVisible() && c instanceof Label && !((Label) c).getText().isEmpty())
								shown.add(((Label) c).getText());
							else if (c.isVisible() && c instanceof CLabel && ((CLabel) c).getText() != null)
								shown.add(((CLabel) c).getText());
						result[0] = "refused: " + shown; //$NON-NLS-1$
						WizardsHost.press(d, IDialogConstants.CANCEL_ID);
						return;
					}
				// No dialog open yet: look again every 200 ms until the click returns.
				display.timerExec(200, this);
			}
		});
		click(page, label);
		done[0] = true;
		WizardsHost.settle();
		return result[0];
	}

	private static Button button(Dialog d, int id)
	{
		try
		{
			// getButton is protected in Dialog, so it is reached by reflection.
			java.lang.reflect.Method get = Dialog.class.getDeclaredMethod("getButton", int.class); //$NON-NLS-1$
			get.setAccessible(true);
			return (Button) get.invoke(d, id);
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The page's state as the dialog shows it: "valid|invalid, OK enabled|disabled: message". */
	public static String state(Object page)
	{
		PreferencePage p = (PreferencePage) page;
		boolean ok = button((PreferenceDialog) p.getContainer(), IDialogConstants.OK_ID).isEnabled();
		String message = p.getErrorMessage() != null ? p.getErrorMessage() : p.getMessage();
		return (p.isValid() ? "valid" : "invalid") + ", OK " + (ok ? "enabled" : "disabled") + ": " + message; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}

	/** Presses the Preferences/Properties dialog's OK, as the user does; whether the dialog closed. */
	public static boolean ok(Object page) throws Exception
	{
		PreferenceDialog d = (PreferenceDialog) ((PreferencePage) page).getContainer();
		WizardsHost.press(d, IDialogConstants.OK_ID);
		WizardsHost.waitForJobs();
		// A null shell means the dialog has already been closed.
		boolean closed = d.getShell() == null || d.getShell().isDisposed();
		if (!closed)
			d.close();
		return closed;
	}
}
