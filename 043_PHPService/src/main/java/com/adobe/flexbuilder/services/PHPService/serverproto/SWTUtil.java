/*
 * Static SWT helpers: a blank spacer for grid layouts, the workbench display and active shell, and
 * read-only wrapping text.
 */
package com.adobe.flexbuilder.services.PHPService.serverproto;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SWTUtil
{
	/**
	 * The spacer is an empty composite whose size hints and spans only take effect when the parent
	 * uses a GridLayout.
	 */
	public static void createSeperator(Composite parent, int width, int height, int horizontalSpan, int verticalSpan)
	{
		final Composite separator = new Composite(parent, SWT.NONE);
        final GridData separatorLd = new GridData();
        separatorLd.heightHint = height;
        separatorLd.widthHint = width;
        separatorLd.horizontalSpan = horizontalSpan;
        separatorLd.verticalSpan = verticalSpan;
        separator.setLayoutData(separatorLd);
	}

	/**
	 * Returns the display on which to create the dialog.
	 * 
	 * @return the display
	 */
	public static Display getDisplay()
	{
		return PlatformUI.getWorkbench().getDisplay();
	}
	
	/**
	 * getActiveShell returns null when no shell of the display is active.
	 */
	public static Shell getShell()
	{
		return PlatformUI.getWorkbench().getDisplay().getActiveShell();
	}
    
    /**
     * Read-only, wrapping text painted with the widget background color, so it looks like a label.
     */
    public static StyledText getStyledText(Composite parent)
    {
        StyledText widget =  new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
        widget.setBackground(getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        return widget;
    }
}
