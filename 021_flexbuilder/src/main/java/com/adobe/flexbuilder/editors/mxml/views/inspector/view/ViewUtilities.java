/*
 * Holds shared drawing resources, column IDs and settings keys for the properties viewer, and
 * draws square color swatch images: an outlined box centered in the image, filled with the given
 * color or left as a gray outline when the color is null.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.view;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;

/**
 * Properties Viewer support
 *
 */
public final class ViewUtilities {
	
	public static Color ourGrayColor;
	
	public static void makeCommonResources() {
		// Must run before ourGrayColor is read; passing a null device makes SWT use the current
		// display.
		ourGrayColor = new Color(null, 128, 128, 128);
		}
	
	public static Image makeColorSwatchImage(RGB inColor, int swatchHeight, int boxSize) {
		// Centers the box in the square image, for example height 16 with box 10 gives an offset
		// of 3 on each side.
		int coord = (swatchHeight - boxSize) / 2;
		
		Image theSwatch = new Image(null, swatchHeight, swatchHeight);
		GC theGC = new GC(theSwatch);
		
		// draw the gray around the RGB if it's transparent
		if (inColor == null) {
			Color theColor = new Color(null, 128, 128, 128);
			theGC.setForeground(theColor);
			theColor.dispose();
		}
		// A width of boxSize - 1 makes the outline cover exactly boxSize pixels.
		theGC.drawRectangle(coord, coord, boxSize - 1, boxSize - 1);
		
		if (inColor != null) {
			Color theColor = new Color(null, inColor);
			theGC.setBackground(theColor);
			theColor.dispose();
			
			// The fill starts one pixel inside the outline and spans boxSize - 2, so the outline
			// stays visible around it.
			theGC.fillRectangle(coord + 1, coord + 1, boxSize - 2, boxSize - 2);
		}
		
		theGC.dispose();
		
		return theSwatch;
	}
	
	// column IDs
	public static final String column_name = "name";
	public static final String column_value = "value";
	
	// settings keys
	public static final String setting_ViewOption = "ViewOption";
	public static final String setting_CategoryNames = "CategoryNames";
	public static final String setting_CategoryExpanded = "CategoryExpanded";
	public static final String setting_AlphaCol0Width = "AlphaCol0Width";
	public static final String setting_AlphaCol1Width = "AlphaCol1Width";
	public static final String setting_AlphaTopIndex = "AlphaTopIndex";
}
