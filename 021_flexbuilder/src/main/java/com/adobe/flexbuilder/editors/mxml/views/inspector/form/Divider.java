/*
 * Draws a full-width heading strip: the title text centered in black, with dark gray dotted lines
 * running from each edge toward it. The title's pixel extent is measured once in the constructor.
 * The inner layout uses it to size the strip to the parent's width and the text height plus 4. The
 * paint handler uses it to center the text and end the lines short of it.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

public class Divider extends Composite {

    /**
     * Only reports a size; its layout method positions nothing. If the parent cannot be queried,
     * computeSize falls back to the given hints.
     */
    private class HeadingLayout extends Layout {

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.swt.widgets.Layout#computeSize(org.eclipse.swt.widgets.Composite, int, int, boolean)
         */
        @Override
        protected Point computeSize(Composite inComposite, int inWHint, int inHHint, boolean inFlush) {

            try {
                // Fill the entire horizontal view.
                return new Point(inComposite.getParent().getSize().x, myTitleSize.y + 4);
            } catch (Exception e) {

            }

            return new Point(inWHint, inHHint);
        }

        /*
         * (non-Javadoc)
         * 
         * @see org.eclipse.swt.widgets.Layout#layout(org.eclipse.swt.widgets.Composite, boolean)
         */
        @Override
        protected void layout(Composite inComposite, boolean inFlush) {

        }

    }

    private String myTitle;
    private Point myTitleSize;

    public Divider(Composite parent, String title) {
        super(parent, SWT.NONE);
        myTitle = title;

        // A temporary GC measures the title before any paint or layout runs, since both read
        // myTitleSize; the GC is disposed right after measuring.
        GC theGC = new GC(this);
        myTitleSize = theGC.stringExtent(myTitle);
        theGC.dispose();

        addPaintListener(new PaintListener() {

            /*
             * (non-Javadoc)
             * 
             * @see org.eclipse.swt.events.PaintListener#paintControl(org.eclipse.swt.events.PaintEvent)
             */
            @Override
            public void paintControl(PaintEvent inEvent) {
                doPaintHeading(inEvent);
            }

        });

        setLayout(new HeadingLayout());
    }

    /**
     * @param inEvent the paint event
     */
    protected void doPaintHeading(PaintEvent inEvent) {
        Rectangle theBounds = getBounds();
        Color theBlack = new Color(this.getDisplay(), 0, 0, 0);
        Color theDarkGray = new Color(this.getDisplay(), 125, 125, 125);

        // Draw the text.
        inEvent.gc.setForeground(theBlack);
        // For a 200-pixel-wide strip and a 60-pixel title, titleStart is 100 - 30 = 70.
        int titleStart = ((theBounds.width / 2) - (myTitleSize.x / 2));
        inEvent.gc.drawText(myTitle, titleStart, 0, false);

        // Draw the dotted lines.
        inEvent.gc.setForeground(theDarkGray);
        inEvent.gc.setLineStyle(SWT.LINE_CUSTOM);
        inEvent.gc.setLineDash(new int[] { 1, 3 });
        // Line ends stay 6 pixels clear of the text and are rounded down to a multiple of 4, one
        // period of the 1-on 3-off dash; with titleStart 70 and a 60-pixel title, the left line
        // ends at 64 and the right line starts at 136.
        inEvent.gc.drawLine(0, theBounds.height / 2, (titleStart - 6) / 4 * 4, theBounds.height / 2);
        inEvent.gc.drawLine((titleStart + myTitleSize.x + 6) / 4 * 4, theBounds.height / 2, theBounds.width + theBounds.x,
                theBounds.height / 2);

        // Both colors are created on every paint, so they are disposed here to free their system
        // resources.
        theBlack.dispose();
        theDarkGray.dispose();
    }

}
