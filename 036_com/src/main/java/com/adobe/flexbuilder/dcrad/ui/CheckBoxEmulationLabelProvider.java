/*
 * Draws the checkbox images for column viewer cells by taking snapshots of real SWT check buttons
 * in four states and choosing among them from the subclass's isChecked and isEnabled answers. The
 * images are cached in the JFace image registry, which every instance shares, so only the first
 * constructor to run takes the snapshots. makeShot opens a temporary shell for each snapshot and
 * records it in _shells, and the constructor closes those shells once all four images exist.
 */
package com.adobe.flexbuilder.dcrad.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * The LabelProvider sets different images for the checked/unchecked and
 * enabled/disabled states of an emulated checkbox.
 * <p>
 * 
 */
public abstract class CheckBoxEmulationLabelProvider extends ColumnLabelProvider
{
	private static final String CHECKED_ENABLED_KEY = "CHECKED_ENABLED";
	private static final String CHECKED_DISABLED_KEY = "CHECKED_DISABLED";
	private static final String UNCHECK_ENABLED_KEY = "UNCHECKED_ENABLED";

	private static final String UNCHECK_DISABLED_KEY = "UNCHECKED_DISABLED";

	/**
	 * True on Mac OS X unless the window system is Carbon; makeShot then paints the snapshot
	 * background white instead of the other color.
	 */
	private static final boolean IS_COCOA = Platform.getOS().equals(Platform.OS_MACOSX) && !Platform.getWS().equals(Platform.WS_CARBON);

	private List<Shell> _shells;

	public CheckBoxEmulationLabelProvider(ColumnViewer viewer)
	{
		_shells = new ArrayList<Shell>();

		// Only this one key is checked because the four images are always put into the registry
		// together, so later instances reuse them and take no snapshots.
		if (JFaceResources.getImageRegistry().getDescriptor(CHECKED_ENABLED_KEY) == null)
		{
			JFaceResources.getImageRegistry().put(UNCHECK_ENABLED_KEY, makeShot(viewer.getControl(), false, true));
			JFaceResources.getImageRegistry().put(UNCHECK_DISABLED_KEY, makeShot(viewer.getControl(), false, false));
			JFaceResources.getImageRegistry().put(CHECKED_ENABLED_KEY, makeShot(viewer.getControl(), true, true));
			JFaceResources.getImageRegistry().put(CHECKED_DISABLED_KEY, makeShot(viewer.getControl(), true, false));

			// The shells stay open until all four snapshots are taken and are closed here; when
			// the images already exist the list is empty.
			for (Shell s : _shells)
			{
				s.close();
			}
		}
	}

	// Creates the image for the state of checkbox by taking a snapshot of a real checkbox
	private Image makeShot(Control control, boolean type, boolean enabled)
	{
		Color color = null;
		// This background color is later made transparent, so any checkbox pixel with exactly this
		// color becomes transparent too.
		if (IS_COCOA)
			color = new Color(control.getDisplay(), 255, 255, 255);
		else
			color = new Color(control.getDisplay(), 222, 223, 0);

		Shell shell = new Shell(control.getShell(), SWT.NO_TRIM | SWT.NO_BACKGROUND);
		shell.setBackground(color);

		Button button = new Button(shell, SWT.CHECK | SWT.NO_BACKGROUND);
		button.setEnabled(enabled);
		button.setBackground(color);

		button.setSelection(type);

		Point bsize = button.computeSize(-1, -1);
		// Makes the size square with the larger side, e.g. a computed 13x16 gives x = max(12, 15)
		// + 1 = 16, then y = max(15, 15) + 1 = 16.
		bsize.x = Math.max(bsize.x - 1, bsize.y - 1) + 1;
		bsize.y = Math.max(bsize.x - 1, bsize.y - 1) + 1;

		button.setSize(bsize);
		shell.setSize(bsize);

		// The shell is opened so the button is painted on screen before copyArea reads its pixels.
		shell.open();

		GC gc = new GC(shell);
		Image image = new Image(control.getDisplay(), bsize.x, bsize.y);
		gc.copyArea(image, 0, 0);
		gc.dispose();

		_shells.add(shell);

		// the background color becomes transparent
		ImageData imageData = image.getImageData();
		// Every pixel that matches the background color becomes transparent, which leaves only the
		// checkbox shape visible.
		imageData.transparentPixel = imageData.palette.getPixel(color.getRGB());
		color.dispose();

		return new Image(control.getDisplay(), imageData);
	}

	@Override
	public Image getImage(Object element)
	{
		// Unchecked and enabled is the case left over, so it is served by the final else.
		if (isChecked(element) && isEnabled(element))
		{
			return JFaceResources.getImageRegistry().get(CHECKED_ENABLED_KEY);

		}
		else if (isChecked(element) && !isEnabled(element))
		{
			return JFaceResources.getImageRegistry().get(CHECKED_DISABLED_KEY);

		}
		else if (!isChecked(element) && !isEnabled(element))
		{
			return JFaceResources.getImageRegistry().get(UNCHECK_DISABLED_KEY);

		}
		else
		{
			return JFaceResources.getImageRegistry().get(UNCHECK_ENABLED_KEY);
		}
	}

	/**
	 * Subclasses decide the enabled state for each element, and getImage uses it to pick the
	 * image.
	 */
	protected abstract boolean isEnabled(Object element);

	protected abstract boolean isChecked(Object element);
}
