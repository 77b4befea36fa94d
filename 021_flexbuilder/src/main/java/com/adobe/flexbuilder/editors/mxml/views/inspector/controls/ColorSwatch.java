/*
 * Shows a clickable color swatch: an SWT label carrying the color-picker image, with its
 * background painted in the current color. A mouse-up opens the system color dialog. A confirmed
 * choice is stored through setSwatchColor and then sent to each registered IColorChangedListener
 * as a "#rrggbb" string built by toHexString. Owners can also call setSwatchColor directly, which
 * does not notify listeners.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.controls;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.ColorDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ColorSwatch
{
	Label fColorSwatch;
	private ArrayList fListeners = new ArrayList();
	int fWidth;
	/**
	 * The width and height hints come from the picker image's bounds, so the label is laid out at
	 * the image's size.
	 */
	int fHeight = FlexImageDatabase.get("inspector/colorpicker.gif").getBounds().height;
	private RGB fSwatchColor;
	/**
	 * Static and mutable: the constructor can replace it with the parent's background, so all
	 * swatches see the value written by the latest construction. Null colors fall back to it.
	 */
	public static RGB DEFAULT_COLOR = new RGB(224, 223, 227);
	
	public ColorSwatch(Composite parent)
	{
		fWidth = FlexImageDatabase.get("inspector/colorpicker.gif").getBounds().width;
		fColorSwatch = new Label(parent, SWT.NONE);
			//set DEFAULT_COLOR using the parent's background
			if (parent.getBackground().getRGB() != DEFAULT_COLOR)
				DEFAULT_COLOR = parent.getBackground().getRGB();
			setSwatchColor(DEFAULT_COLOR);
		fColorSwatch.addMouseListener(new MouseAdapter()
		{
			public void mouseUp(MouseEvent e) 
			{
				ColorDialog dlg = new ColorDialog(fColorSwatch.getShell());
				// This is a reference comparison, so a swatch that holds the default object opens
				// the dialog with no preset color.
				if (fSwatchColor != DEFAULT_COLOR)
					dlg.setRGB(fSwatchColor);
				RGB result;
				// A cancelled dialog returns null, which leaves the color and the listeners
				// untouched.
				if ((result = dlg.open()) != null)
				{
					setSwatchColor(result);
					sendColorChanged(result);	
				}
			}
		});

		GridData data = new GridData(SWT.LEFT, SWT.CENTER, false, false);
		data.widthHint = fWidth;
		data.heightHint = fHeight;
		fColorSwatch.setLayoutData(data);
		fColorSwatch.setImage(FlexImageDatabase.get("inspector/colorpicker.gif"));
	}
	
	/**
	 * Duplicates are not checked, so a listener added twice is notified twice.
	 */
	public void addColorChangedListener(IColorChangedListener listener)
	{
		fListeners.add(listener);
	}
	
	public void removeColorChangedListener(IColorChangedListener listener)
	{
		fListeners.remove(listener);
	}
	
	protected void sendColorChanged(RGB color) 
	{
		Iterator it = fListeners.iterator();
		while (it.hasNext()) {
			((IColorChangedListener) it.next()).colorChanged(toHexString(color));
		}
	}

	public void setToolTipText(String text)
	{
		fColorSwatch.setToolTipText(text);
	}
	
	public void setSwatchColor(RGB color)
	{
		if (color == null)
			color = DEFAULT_COLOR;
		// The color is recorded before the disposal check, so fSwatchColor stays current even when
		// the label can no longer be painted.
		fSwatchColor = color;
		//set new swatch color
		if (fColorSwatch.isDisposed() || fColorSwatch.getDisplay().isDisposed())
			return;
		Color swatchColor = new Color(fColorSwatch.getDisplay(), color);
		fColorSwatch.setBackground(swatchColor);
		swatchColor.dispose();
	}
	
	public void setLayoutData(Object data)
	{
		fColorSwatch.setLayoutData(data);	
	}
	
	public Point computeSize(int wHint, int hHint)
	{
		return fColorSwatch.computeSize(wHint, hHint);
	}
	
	public void setEnabled(boolean enabled)
	{
		fColorSwatch.setEnabled(enabled);
	}

	public boolean getEnabled()
	{
		return fColorSwatch.getEnabled();
	}

	public void dispose() 
	{
		if (fColorSwatch != null)
			fColorSwatch.dispose();
	}

	public boolean isDisposed()
	{
		return fColorSwatch.isDisposed();
	}

	/**
	 * Returns hex-representation (ie. #ffffff) of the given RGB color used by the color swatch.
	 * 
	 * @param color the RGB color to convert
	 */
	private String toHexString(RGB color) 
	{
	    // Each channel is 0 to 255 and gives one or two lowercase hex digits, and single digits
	    // are zero-padded. For example, RGB(224, 223, 227) gives "#e0dfe3" and RGB(5, 0, 255)
	    // gives "#0500ff".
	    String red = Integer.toHexString(color.red);
		String green = Integer.toHexString(color.green);
		String blue = Integer.toHexString(color.blue);
		if (red.length() == 1)
			red = new StringBuffer("0").append(red).toString();
		if (green.length() == 1)
			green = new StringBuffer("0").append(green).toString();
		if (blue.length() == 1)
			blue = new StringBuffer("0").append(blue).toString();
		
		return new StringBuffer("#").append(red).append(green).append(blue).toString();
	}

}
