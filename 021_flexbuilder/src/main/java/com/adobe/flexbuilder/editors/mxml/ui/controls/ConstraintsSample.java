package com.adobe.flexbuilder.editors.mxml.ui.controls;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.Anchor;
import com.adobe.flexbuilder.editors.mxml.views.inspector.model.ConstraintsState;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * This widget displays the current position constraints in the hierarchy editor.
 */

public class ConstraintsSample extends Composite
{

	private class SamplePainter implements PaintListener 
	{
		/**
		 * Constructor
		 */
		SamplePainter()
		{
			
		}
		
		/**
		 * Listener method for the paint event
		 */
		public void paintControl(PaintEvent inEvent)
		{
			// Every paint repositions the image first, then draws the lines on top.
			Point size = getSize();
			
			// draw boundary
			inEvent.gc.drawRectangle( 0, 0, size.x-1, size.y-1 );
			
			// adjust the image for correct graphic and positioning
			adjustSampleImage( size );
		
			// draw constraints lines
			drawConstraintsLines( inEvent.gc, size );

		}
		
		/**
		 * Draws the constraint lines
		 * @param inGC	the graphic context to draw with
		 * @param inSize	the current size of the constraints sample widget
		 */
		private void drawConstraintsLines (GC inGC, Point inSize) 
		{

			inGC.setForeground( myGreenColor );
			
			// A setting of 0 means the anchor is off; any other value draws its guide line.
			if (myConstraints.getSetting(Anchor.Type.TOP) != 0 )
			{
				inGC.drawLine(1, margin_Top, inSize.x-1, margin_Top);
			}
			
			if (myConstraints.getSetting(Anchor.Type.LEFT) != 0 )
			{
				inGC.drawLine(margin_Left, 1, margin_Left, inSize.y-1);
			}
			
			if (myConstraints.getSetting(Anchor.Type.BOTTOM) != 0 )
			{
				// The bottom line sits 15 pixels above the bottom edge, like the other margins.
				inGC.drawLine(1, inSize.y-margin_Bottom, inSize.x-1, inSize.y-margin_Bottom);
			}
			
			if (myConstraints.getSetting(Anchor.Type.RIGHT) != 0 )
			{
				inGC.drawLine(inSize.x-margin_Right, 1, inSize.x-margin_Right, inSize.y-1);
			}
			
			if (myConstraints.getSetting(Anchor.Type.HCENTER) != 0 )
			{
				// For a 120-pixel-wide sample, the horizontal-center line is drawn at x = 60.
				inGC.drawLine(inSize.x/2, 1, inSize.x/2, inSize.y-1);
			}
			
			if (myConstraints.getSetting(Anchor.Type.VCENTER) != 0 )
			{
				inGC.drawLine(1, inSize.y/2, inSize.x-1, inSize.y/2);
			}
		} // drawConstraintsLines()
		
		/**
		 * Adjust the sample image based on the specified constraints
		 * @param inSize
		 */
		private void adjustSampleImage(Point inSize)
		{
			// Anchoring both opposite edges stretches the sample image along that axis.
			boolean wideVertical = myConstraints.getSetting(Anchor.Type.TOP) != 0 
					&& myConstraints.getSetting(Anchor.Type.BOTTOM) != 0; 
			boolean wideHorizontal = myConstraints.getSetting(Anchor.Type.LEFT) != 0 
					&& myConstraints.getSetting(Anchor.Type.RIGHT) != 0;

			// pick the correct image graphic
			
			// default
			Image theImage = FlexImageDatabase.get("icons/button.gif"); 
			
			if ( wideVertical && wideHorizontal )
				theImage = FlexImageDatabase.get("icons/button_full.gif");
			else if ( wideVertical )
				theImage = FlexImageDatabase.get("icons/button_wideV.gif");
			else if ( wideHorizontal )
				theImage = FlexImageDatabase.get("icons/button_wideH.gif");
			
			Rectangle imageBounds = theImage.getBounds(); 
			
			// position and assign the image graphic
			int imageY = margin_Top+1;
			// Center takes priority; bottom alignment applies only when top is not also set.
			if ( myConstraints.getSetting(Anchor.Type.VCENTER) != 0 )
				imageY = ( inSize.y - imageBounds.height ) / 2;
			else if ( myConstraints.getSetting(Anchor.Type.BOTTOM) != 0 
					&& myConstraints.getSetting(Anchor.Type.TOP) == 0 )
				imageY = inSize.y - imageBounds.height - margin_Bottom;
			
			int imageX = margin_Left+1;
			if ( myConstraints.getSetting(Anchor.Type.HCENTER) != 0 )
				imageX = ( inSize.x - imageBounds.width ) / 2;
			else if ( myConstraints.getSetting(Anchor.Type.RIGHT) != 0 
					&& myConstraints.getSetting(Anchor.Type.LEFT) == 0 )
				imageX = inSize.x - imageBounds.width - margin_Right;
			
			mySampleImage.setBounds( imageX, imageY, imageBounds.width, imageBounds.height );
			
			// The image is swapped only when it changed, which avoids extra relayout on each
			// paint.
			if ( theImage != mySampleImage.getImage() )
				mySampleImage.setImage( theImage );

		} // adjustSampleImage()

	} // class SamplePainter
	
	/** the constraints to visualize */
	private ConstraintsState myConstraints;
	
	/** the green color for use in drawing the constraints lines */
	private Color myGreenColor;
	
	/** our sample image */
	private Label mySampleImage;
	
	// margin variables for this sample
	private static final int margin_Top = 15;
	private static final int margin_Left = 15;
	private static final int margin_Bottom = 15;
	private static final int margin_Right = 15;
	
	/**
	 * Constructor 
	 * @param inParent	A composite to act as a parent of the sample widget
	 * @param inStyle 	The original style of the Composite. Pass a style as
	 * 					as normal.
	 */
	public ConstraintsSample( Composite inParent, int inStyle)
	{
		super( inParent, inStyle );
		
		// set the background color to white
		Color backColor = new Color(null, 255, 255, 255);
		// The background color can be disposed right after it is set.
		setBackground( backColor );
		backColor.dispose();

		// create a green color for drawing the constraint lines
		myGreenColor = new Color(null, 0, 200, 0);

		// create our sample image
		mySampleImage = new Label( this, SWT.NONE );
		
		// add a paint listener to paint the constraint lines
		addPaintListener(new SamplePainter());
	}

	/**
	 * Dispose	override so that we can dispose of all we created in this class.
	 */
	public void dispose() {
		// The green color is created here, so it is released here.
		myGreenColor.dispose();
		
		// call superclass
		super.dispose();
	}

	/**
	 * Sets the constraints for this sample.
	 * @param inConstraints
	 */
	public void setConstraints( ConstraintsState inConstraints )
	{
		// myConstraints is used in every paint, so it must be set before the first paint.
		myConstraints = inConstraints;
		redraw();
	}

} // ConstraintsSample class
