/*
 * Draws a white preview box for the constraints inspector: a 1-pixel border, a green line for each
 * anchor that is not UNSET, and a button image chosen and placed to match. setConstraints stores
 * the state and asks for a repaint. The paint listener then picks and positions the image on the
 * child label and draws the lines. The green color lives as long as the control and is disposed
 * with it.
 */
package com.adobe.flexbuilder.mxml.editor.ui.controls;

import com.adobe.flexbuilder.mxml.editor.views.inspector.model.Anchor;
import com.adobe.flexbuilder.mxml.editor.views.inspector.model.ConstraintsState;
import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ConstraintsSample extends Composite
{
	/**
	 * Read on every paint. setConstraints replaces it whole and this class never edits it.
	 */
	private ConstraintsState myConstraints;

	private Color   myGreenColor;
	private Label   mySampleImage;

	/**
	 * Inset in pixels of each edge anchor line from the matching border; the image is placed one
	 * pixel inside these lines.
	 */
	private static final int    margin_Top =  15;
	private static final int   margin_Left =  15;
	private static final int margin_Bottom =  15;
	private static final int  margin_Right =  15;

	private class SamplePainter implements PaintListener
	{
		public void paintControl(PaintEvent inEvent)
		{
			// The size is read fresh on each paint, so lines and image follow any resize.
			Point size = getSize();

			// Width and height minus one keep the border inside the control, because drawRectangle
			// covers width + 1 pixels.
			inEvent.gc.drawRectangle(0, 0, size.x - 1, size.y - 1);

			// The label is moved and its image swapped before the lines are drawn.
			adjustSampleImage(size);
			drawConstraintsLines(inEvent.gc, size);
		}

		private void drawConstraintsLines(GC inGC, Point inSize)
		{
			inGC.setForeground(myGreenColor);

			// A SET or MIXED setting draws the line, so mixed anchors look
			// the same as set ones.
			if (myConstraints.getSetting(Anchor.Type.TOP) != ConstraintsState.UNSET)
				inGC.drawLine(1, margin_Top, inSize.x - 1, margin_Top);

			if (myConstraints.getSetting(Anchor.Type.LEFT) != ConstraintsState.UNSET)
				inGC.drawLine(margin_Left, 1, margin_Left, inSize.y - 1);

			if (myConstraints.getSetting(Anchor.Type.BOTTOM) != ConstraintsState.UNSET)
				inGC.drawLine(1, inSize.y - margin_Bottom, inSize.x - 1, inSize.y - margin_Bottom);

			if (myConstraints.getSetting(Anchor.Type.RIGHT) != ConstraintsState.UNSET)
				inGC.drawLine(inSize.x - margin_Right, 1, inSize.x - margin_Right, inSize.y - 1);

			// Center lines use integer halves, so a 155 pixel wide box puts this line at x = 77.
			if (myConstraints.getSetting(Anchor.Type.HCENTER) != ConstraintsState.UNSET)
				inGC.drawLine(inSize.x /2, 1, inSize.x /2, inSize.y - 1);

			if (myConstraints.getSetting(Anchor.Type.VCENTER) != ConstraintsState.UNSET)
				inGC.drawLine(1, inSize.y /2, inSize.x - 1, inSize.y /2);
		}

		private void adjustSampleImage(Point inSize)
		{
			// An axis counts as stretched only when both opposite edges are anchored; the two
			// flags pick one of four images.
			boolean wideVertical = myConstraints.getSetting(Anchor.Type.TOP) != ConstraintsState.UNSET && myConstraints.getSetting(Anchor.Type.BOTTOM) != ConstraintsState.UNSET;
			boolean wideHorizontal = myConstraints.getSetting(Anchor.Type.LEFT) != ConstraintsState.UNSET && myConstraints.getSetting(Anchor.Type.RIGHT) != ConstraintsState.UNSET;

			Image theImage = FlexImageDatabase.get("icons/button.gif");
			if (wideVertical && wideHorizontal)
				theImage = FlexImageDatabase.get("icons/button_full.gif");
			else if (wideVertical)
				theImage = FlexImageDatabase.get("icons/button_wideV.gif");
			else if (wideHorizontal)
				theImage = FlexImageDatabase.get("icons/button_wideH.gif");

			Rectangle imageBounds = theImage.getBounds();

			// Vertical placement: VCENTER wins, then bottom-only anchoring pins the image to the
			// bottom margin, otherwise it sits just below the top line. Example: height 135 with a
			// 22 pixel image, bottom set and top unset, gives y = 135 - 22 - 15 = 98.
			int imageY = margin_Top + 1;
			if (myConstraints.getSetting(Anchor.Type.VCENTER) != ConstraintsState.UNSET)
				imageY = (inSize.y - imageBounds.height) /2;
			else if (myConstraints.getSetting(Anchor.Type.BOTTOM) != ConstraintsState.UNSET && myConstraints.getSetting(Anchor.Type.TOP) == ConstraintsState.UNSET)
				imageY = inSize.y - imageBounds.height - margin_Bottom;

			int imageX = margin_Left + 1;
			// Same rule on the horizontal axis. With HCENTER set, width 155 and a 40 pixel image,
			// x = (155 - 40) / 2 = 57.
			if (myConstraints.getSetting(Anchor.Type.HCENTER) != ConstraintsState.UNSET)
				imageX = (inSize.x - imageBounds.width) /2;
			else if (myConstraints.getSetting(Anchor.Type.RIGHT) != ConstraintsState.UNSET && myConstraints.getSetting(Anchor.Type.LEFT) == ConstraintsState.UNSET)
				imageX = inSize.x - imageBounds.width - margin_Right;

			mySampleImage.setBounds(imageX, imageY, imageBounds.width, imageBounds.height);

			// setImage is skipped when the image is unchanged, so repeated paints do not reset the
			// label.
			if (theImage != mySampleImage.getImage())
				mySampleImage.setImage(theImage);
		}
	}

	public ConstraintsSample(Composite inParent, int inStyle)
	{
		super(inParent, inStyle);

		Color backColor = new Color(null, 0xff, 0xff, 0xff);
		setBackground(backColor);
		backColor.dispose();

		// Kept until the dispose listener below frees it.
		myGreenColor = new Color(null, 0, 0xc8, 0);
		mySampleImage = new Label(this, SWT.NONE);

		addPaintListener(new SamplePainter());

		addDisposeListener(new DisposeListener()
		{
			public void widgetDisposed(DisposeEvent e)
			{
				myGreenColor.dispose();
			}
		});
	}

	/**
	 * Keeps the caller's object by reference, so later changes the caller makes to it show on the
	 * next repaint.
	 */
	public void setConstraints(ConstraintsState inConstraints)
	{
		myConstraints = inConstraints;
		redraw();
	}
}
