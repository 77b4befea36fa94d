package com.adobe.flexbuilder.flexunitrunresults.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * The progress bar of the test results view: filled in proportion to the tests done, green while
 * all passed, red once a test failed or erred, grey when the run was stopped.
 */
public class FlexUnitProgressBar extends Canvas
{
	private static final int DEFAULT_HEIGHT = 18;

	private int fTicksDone;
	private int fMaximum;
	private boolean fError;
	private boolean fStopped;

	public FlexUnitProgressBar(Composite parent)
	{
		super(parent, SWT.NONE);
		addPaintListener(new PaintListener()
		{
			public void paintControl(PaintEvent e)
			{
				paint(e.gc);
			}
		});
	}

	/**
	 * @param hasErrors whether a test failed or erred
	 * @param stopped whether the run ended before all tests were done
	 * @param ticksDone the number of tests done
	 * @param maximum the number of tests of the run
	 */
	public void reset(boolean hasErrors, boolean stopped, int ticksDone, int maximum)
	{
		fError = hasErrors;
		fStopped = stopped;
		fTicksDone = ticksDone;
		fMaximum = maximum;
		// reset may come after the widget was disposed, and redraw would then fail.
		if (!isDisposed())
			redraw();
	}

	private void paint(GC gc)
	{
		Rectangle area = getClientArea();
		Color border = getDisplay().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		gc.setForeground(border);
		// One less than the width and height, because drawRectangle covers width + 1 by height + 1
		// pixels.
		gc.drawRectangle(area.x, area.y, area.width - 1, area.height - 1);
		// Only the border is drawn when the run has no tests or none is done yet.
		if (fMaximum <= 0 || fTicksDone <= 0)
			return;
		// Clamped so that more done than announced never fills past the border.
		int done = Math.min(fTicksDone, fMaximum);
		// The inner width is 2 pixels less for the border. For example, a width of 102 with 3 of
		// 10 done fills 100 * 3 / 10 = 30 pixels.
		int width = (area.width - 2) * done / fMaximum;
		// A stopped run is grey even if a test failed.
		int color = fStopped ? SWT.COLOR_GRAY : (fError ? SWT.COLOR_RED : SWT.COLOR_DARK_GREEN);
		gc.setBackground(getDisplay().getSystemColor(color));
		gc.fillRectangle(area.x + 1, area.y + 1, width, area.height - 2);
	}

	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		checkWidget();
		return new Point(wHint == SWT.DEFAULT ? 100 : wHint, hHint == SWT.DEFAULT ? DEFAULT_HEIGHT : hHint);
	}
}
