/*
 * Draws a bordered swatch showing a horizontal blend between two colors, each with its own
 * opacity, over a checkerboard that makes the transparency visible. setGradient and setAlpha store
 * the stops and request a repaint. paintControl then computes each column's color and blends it
 * over alternating checker shades. The two stop Colors are SWT resources owned by this canvas,
 * freed when replaced or when the widget is disposed.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.controls;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * This canvas draws an opaque swatch showing a two stop gradient. Each stop
 * can be encoded with alpha.
 */
public class GradientPreview extends Canvas implements PaintListener
{
	private static final RGB CHECKER_1 = new RGB( 255, 255, 255 );
	private static final RGB CHECKER_2 = new RGB( 200, 200, 200 );
	/**
	 * Checker cells are 7 pixels wide and repeat every 14, so columns 0-6 use CHECKER_1 outside
	 * and columns 7-13 swap the shades.
	 */
	private static final int CHECKER_SIZE = 7;
	private static final int CHECKER_SIZE_x2 = 14;

	private Color color1;
	private Color color2;

	private float alpha1;
	private float alpha2;

	private Color borderOuter;
	private Color borderInner;

	public GradientPreview(Composite parent)
	{
		// With NO_BACKGROUND nothing clears the area before painting, so paintControl must cover
		// every pixel, either with gradient columns or with the background fill.
		super( parent, SWT.NO_BACKGROUND );
		addPaintListener( this );

        // System colors belong to the display, so disposeColors leaves these two alone.
        borderOuter = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
		borderInner = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

		alpha1 = 1f;
		alpha2 = 1f;

		addDisposeListener( new DisposeListener()
		    {
		        public void widgetDisposed( DisposeEvent e )
		        {
		            disposeColors();
		        }
		    });
	}

	private void disposeColors()
	{
        if (color1 != null)
		{
			color1.dispose();
		}

		if (color2 != null)
		{
			color2.dispose();
		}
	}

	public void setGradient( RGB color1, RGB color2 )
	{
		disposeColors();

		// Both stops are set or cleared together, which is why paintControl tests only color1.
		if (color1 == null || color2 == null)
		{
			this.color1 = null;
			this.color2 = null;
		}
		else
		{
            this.color1 = new Color( Display.getCurrent(), color1 );
            this.color2 = new Color( Display.getCurrent(), color2 );
		}

		redraw();
	}

	public void setAlpha( float alpha1, float alpha2 )
	{
		// Clamped to 0..1; e.g. 1.5 becomes 1 and -0.2 becomes 0.
		this.alpha1 = Math.max( Math.min( alpha1, 1f ), 0f );
		this.alpha2 = Math.max( Math.min( alpha2, 1f ), 0f );

		redraw();
	}

	public void paintControl(PaintEvent e)
	{
		Point p = getSize();

		// Disable antialiasing on mac
		e.gc.setAntialias( "macosx".equals( Platform.getOS() )?SWT.OFF:SWT.DEFAULT ); //$NON-NLS-1$

		e.gc.setForeground( borderOuter );
		e.gc.drawRectangle( 0, 0, p.x-1, p.y-1 );

		e.gc.setForeground( borderInner );
		e.gc.drawRectangle( 1, 1, p.x-3, p.y-3 );

		if ( color1 != null )
		{
			// The two-pixel borders on each side leave p.x-4 columns. With a 54-pixel width, x
			// runs from 0 to 49 and pt reaches 49/50, so the last column stops just short of
			// color2.
			float gradWid = p.x-4;

			RGB rgb1 = color1.getRGB();
			RGB rgb2 = color2.getRGB();

			for (int x = 0; x < gradWid; x++)
			{
				float pt = (float)x / gradWid;

				// Figure out desired gradient color (i.e, if we were opaque,
				//what would be desired?)
				RGB rgb    = interpolate(rgb1, rgb2, pt);
				float alpha = interpolate(alpha1, alpha2, pt);

				boolean odd = (x % CHECKER_SIZE_x2) < CHECKER_SIZE;

				// Interp checker and rgb top and bottom
				RGB outside = interpolate(odd?CHECKER_1:CHECKER_2, rgb, alpha);
				RGB inside =  interpolate(odd?CHECKER_2:CHECKER_1, rgb, alpha);

				// Draw border top
				final Color cOutside = new Color(Display.getCurrent(), outside.red, outside.green, outside.blue);
				e.gc.setForeground( cOutside );
				e.gc.drawLine(x+2, 2, x+2, 9 );

				// And now middle
				final Color cInside = new Color(Display.getCurrent(), inside.red, inside.green, inside.blue);
				e.gc.setForeground( cInside );
				e.gc.drawLine(x+2, 9, x+2, 16 );

				e.gc.setForeground( cOutside );
				e.gc.drawLine(x+2, 16, x+2, p.y-3 );

				cOutside.dispose();
				cInside.dispose();
			}
		}
		else
		{
			// Disabled state for swatch
			e.gc.setBackground( getBackground() );
			e.gc.fillRectangle( 2, 2, p.x-4, p.y-4 );
		}
	}

	/*
	 * Blend one rgb 'over' the other with a specified opacity
	 */
	private static RGB interpolate( RGB rgb1, RGB rgb2, float pt )
	{
	    // Linear mix: pt 0 returns the first argument and pt 1 returns the second.
	    float inv = 1.0f-pt;
		int red = (int)(rgb1.red*inv + rgb2.red*pt);
		int green = (int)(rgb1.green*inv + rgb2.green*pt);
		int blue = (int)(rgb1.blue*inv + rgb2.blue*pt);
		return new RGB( red, green, blue );
	}

	private static float interpolate( float f1, float f2, float pt)
	{
	    float inv = 1.0f-pt;
		return f1*inv + f2*pt;
	}
}
