package com.adobe.flexbuilder.as.editor.ui.packageexplorer;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

/**
 * Creates and returns a Styler that will be used to style the text
 * of a FlexPackageExplorerElement
 */
public class FlexPackageExplorerStylerFactory 
{
	public static StyledString.Styler getStyler() 
	{
		return new StyledString.Styler() {
			@Override
			public void applyStyles(TextStyle textStyle) 
			{
				// Text is always drawn in the system black colour, whatever the theme.
				textStyle.foreground = Display.getDefault().getSystemColor(SWT.COLOR_BLACK);
			}
		};
	}
}
