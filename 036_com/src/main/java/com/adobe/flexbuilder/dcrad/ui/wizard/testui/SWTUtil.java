/*
 * Supplies SWT layout helpers and colors for the wizard pages; three fixed colors are cached
 * lazily in static fields and freed together by dispose.
 */
package com.adobe.flexbuilder.dcrad.ui.wizard.testui;

import com.adobe.flexbuilder.dcrad.DCRADPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SWTUtil {

	/**
	 * Adds an empty composite whose grid hints and spans reserve space, so the parent needs a
	 * GridLayout.
	 */
	public static void createSeperator(Composite parent,int width, int height,int horizontalSpan, int verticalSpan) {
		Composite separator = new Composite(parent, SWT.NONE);
		GridData separatorLd = new GridData();
		separatorLd.heightHint = height;
		separatorLd.widthHint = width;
		separatorLd.horizontalSpan = horizontalSpan;
		separatorLd.verticalSpan = verticalSpan;
		separator.setLayoutData(separatorLd);
	}


	/**
	 * Returns a new Color on each call; under SWT the caller owns it and must dispose it, unlike
	 * the cached colors below.
	 */
	public static Color createColor(int r, int g, int b) {
		return new Color(DCRADPlugin.getShell().getDisplay(), r, g, b);
	}
	
	private static Color redColor = null;
	private static Color greenColor = null;
	private static Color blueColor = null;

	/**
	 * Created on the first call from the plugin shell's display and reused afterwards.
	 */
	public static Color getColorRed() {
		if (redColor == null) {
			redColor = new Color(DCRADPlugin.getShell().getDisplay(), 255, 0, 0);
		}
		return redColor;
	}

	public static Color getColorGreen() {
		if (greenColor == null) {
			greenColor = new Color(DCRADPlugin.getShell().getDisplay(), 0, 255, 0);
		}
		return greenColor;
	}

	public static Color getColorBlue() {
		if (blueColor == null) {
			blueColor = new Color(DCRADPlugin.getShell().getDisplay(), 0, 0, 255);
		}
		return blueColor;
	}

	public static Display getDisplay() {
		return PlatformUI.getWorkbench().getDisplay();		
	}

	public static Shell getShell() {
		// May be null when no shell of the display is active.
		return PlatformUI.getWorkbench().getDisplay().getActiveShell();		
	}

	public static GridData createIndentedGridData(int style) {
		GridData gd = new GridData(style);
		gd.horizontalIndent = 19;	
		return gd;
	}

	public static GridData createIndentedGridData() {
		GridData gd = new GridData();
		gd.horizontalIndent = 19;	
		return gd;
	}
	
	public static StyledText getStyledText(Composite parent) {
		StyledText widget = new StyledText(parent, SWT.WRAP | SWT.READ_ONLY);
		// Uses the system widget background so the read-only text matches surrounding controls.
		widget.setBackground(SWTUtil.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		return widget;
	}	

	/**
	 * Leaves the fields set, so call it only once the cached colors are no longer requested.
	 */
	public static void dispose() {
		if (redColor != null) {
			redColor.dispose();
		}
		if (greenColor != null) {
			greenColor.dispose();
		}
		if (blueColor != null) {
			blueColor.dispose();
		}
	}
}
