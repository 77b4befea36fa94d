package com.adobe.flexide.editorcore.ui.controls.colorpicker;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

// keeps its own background color and disposes it
// when the swatch is disposed or the color changes
public class Swatch extends Canvas {
	public static final int SWATCH_WID = 62;
	public static final int SWATCH_HT = 28;
	private Color bgColor;
	
	public Swatch(Composite parent) {
		super(parent, SWT.NONE);

		setSize(SWATCH_WID, SWATCH_HT);
			
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if (bgColor != null)
					bgColor.dispose();
			}
		});

	}
	
	/**
	 * Disposes the previous color before replacing it, so each setColor call leaves at most one
	 * live Color.
	 */
	public void setColor(RGB rgb) {
		if (bgColor != null)
			bgColor.dispose();
		
		// we leave it blank for null
		if (rgb != null)
			bgColor = new Color(Display.getCurrent(), rgb);
		else
			bgColor = null;
		
		// A null rgb passes null to setBackground, leaving the swatch at the default background.
		setBackground(bgColor);
	}
	
	public RGB getColor() {
		if (bgColor == null)
			return null;
		
		// Null means no color was set or the last setColor was given null.
		return bgColor.getRGB();
	}
}
