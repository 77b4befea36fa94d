/*
 * Draws a slider image on a canvas at a vertical offset that can move, and converts between the
 * canvas's y values and those of a strip beside it. setSliderY erases the image and redraws it at
 * once, paintControl redraws it at the stored offset, and disposing the widget also disposes the
 * image.
 */
package com.adobe.flexide.editorcore.ui.controls.colorpicker;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

public class SliderImage extends Canvas implements PaintListener {
	private int halfImgHt;
	private int sliderY;
	private Image image;
	
	public SliderImage(Composite parent, Image sliderImage, int rangeHt) {
		super(parent, 1048576);
		
		image = sliderImage;
		halfImgHt = sliderImage.getImageData().height / 2;
		// The canvas height is rangeHt plus twice the halved image height. An 11-pixel-high image
		// gives halfImgHt 5, so a range of 100 yields 110.
		setSize(sliderImage.getImageData().width, rangeHt + (halfImgHt * 2));
					
		addPaintListener(this);
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				image.dispose();
			}
		});

	}
	
	public void setSliderY(int newY) {
		GC tempGC = new GC(this);
		Color color = getBackground();
		tempGC.setBackground(color);
		// The old position must be erased before sliderY is reassigned, or the old image would
		// stay on screen.
		tempGC.fillRectangle(0, sliderY, 
								getSize().x, image.getImageData().height);
		color.dispose();
		sliderY = newY;
		
		tempGC.drawImage(image, 0, sliderY);
		tempGC.dispose();
	}
	
	// offsets a local y by half the slider image height so the arrows are centered
	public int localYToHueY(int localY) {
		return localY - halfImgHt; 
	}
	
	// aligns a hue strip y with the center of the slider image
	public int getAlignedY(int hueStripY) {
		return hueStripY - halfImgHt;
	}
			
	// paint a slider
	public void paintControl(PaintEvent e) {
		// Repaints reuse the last offset stored by setSliderY.
		e.gc.drawImage(image, 0, sliderY);
	}
}
