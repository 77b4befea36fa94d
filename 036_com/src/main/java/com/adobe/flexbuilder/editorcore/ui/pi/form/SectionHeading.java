/*
 * Paints the clickable title strip of a Section by itself rather than with child widgets: a
 * vertical gradient fill, an expanded or collapsed indicator image, and the title text. The
 * title's pixel extent is measured once at construction and sets both the preferred height and the
 * indicator position. Colours and images are held in static fields shared by every heading and
 * loaded when a heading is constructed; disposeResources releases only the two colours.
 */
package com.adobe.flexbuilder.editorcore.ui.pi.form;

import com.adobe.flexide.editorcore.ui.FlexImageDatabase;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Pattern;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * SectionHeading is the heading for the Section. It contains the
 * heading that is shown by the Properties View.
 * 
 */
public class SectionHeading extends Composite
{
    /**
     * Also returned by Section.getHeading.
     */
    String myTitle;
    /**
     * Pixel extent of the title in this control's font, measured once at construction.
     */
    Point myTitleSize;
    Image myIndicator;
    /**
     * The size comes from the expanded image and the position is set in the constructor.
     * setExpanded uses this rectangle as its repaint region.
     */
    Rectangle myIndicatorBounds;

    static Color ourGradiantTop;
    static Image ourExpandedImage;
    static Image ourCollapsedImage;
    static Color ourGradiantBottom;

    /**
     * Layout manager for the SectionHeading.
     */
    private class HeadingLayout extends Layout
    {
        /**
         * Returns the parent's full width and the title height plus 4 pixels, which leaves room
         * around the text drawn at y + 2. For example, a 15-pixel title gives 19. On any exception
         * the hints are returned.
         */
        protected Point computeSize(Composite inComposite, int inWHint, int inHHint, boolean inFlush)
        {
            try {
                return new Point(inComposite.getParent().getSize().x, myTitleSize.y+4);
            }
            catch(Exception e) {               
            }
            return new Point(inWHint, inHHint);
        }
    
        /**
         * Empty because the heading has no child controls to place; everything is painted by
         * doPaintHeading.
         */
        protected void layout(Composite inComposite, boolean inFlush) {
        }
    }

    public SectionHeading(Composite inParent, String inTitle)
    {
        super(inParent, SWT.NONE);

        // Must run before the indicator setup below, which reads the static images.
        loadResources();
        myTitle = inTitle;
        // The GC is created only to measure the title and is disposed right away.
        GC theGC = new GC(this);
        myTitleSize = theGC.stringExtent(myTitle);
        theGC.dispose();

        myIndicator = ourCollapsedImage;
        myIndicatorBounds = ourExpandedImage.getBounds();
        // Worked example of the y formula: half the title height minus a quarter of the image
        // height, so a 16-pixel title with an 8-pixel image gives 8 - 2 = 6.
        myIndicatorBounds.x = 2;
        myIndicatorBounds.y = (myTitleSize.y / 2) - (myIndicator.getBounds().height / 4);

        setLayout(new HeadingLayout());
        
        addPaintListener(new PaintListener()
        {
            public void paintControl(PaintEvent inEvent)
            {
                doPaintHeading(inEvent);
            }
        });
    }

    /**
     * Repaints only the indicator's rectangle, not the whole strip.
     */
    public void setExpanded(boolean inExpand)
    {
        if (inExpand)
        {
            myIndicator = ourExpandedImage;
        }
        else
        {
            myIndicator = ourCollapsedImage;
        }

        redraw(myIndicatorBounds.x, myIndicatorBounds.y, myIndicatorBounds.width, myIndicatorBounds.height, true);
    }

    void doPaintHeading(PaintEvent inEvent)
    {
        // draw background
        Rectangle theBounds = getClientArea();
        // The gradient runs from the top edge of the client area to its bottom edge.
        Pattern theGradiant = new Pattern(getDisplay(), theBounds.x,
                                                        theBounds.y, 
                                                        theBounds.x,
                                                        theBounds.y + theBounds.height, 
                                                        ourGradiantTop,
                                                        ourGradiantBottom);
        // The pattern is set, used for one fill, then cleared so the image and text drawing that
        // follows does not use it.
        inEvent.gc.setBackgroundPattern(theGradiant);
        inEvent.gc.fillRectangle(theBounds);
        inEvent.gc.setBackgroundPattern(null);

        // draw indicator
        inEvent.gc.drawImage(myIndicator, myIndicatorBounds.x, myIndicatorBounds.y);

        // draw text
        inEvent.gc.drawString(myTitle, myIndicatorBounds.x + myIndicatorBounds.width + 4, theBounds.y + 2, true);

        // round the corners by painting the corner points with the background
        // color
        Color theBackground = getBackground();
        inEvent.gc.setForeground(theBackground);
        inEvent.gc.drawPoint(theBounds.x, theBounds.y);
        inEvent.gc.drawPoint(theBounds.x, theBounds.y + theBounds.height - 1);
        inEvent.gc.drawPoint(theBounds.x + theBounds.width - 1, theBounds.y);
        inEvent.gc.drawPoint(theBounds.x + theBounds.width - 1, theBounds.y + theBounds.height - 1);

        // A new Pattern is created on every paint, so it is disposed once painting ends.
        theGradiant.dispose();
        theBackground.dispose();
    }

    /**
     * Each resource is created only while its static field is null, so later headings reuse the
     * resources made by the first one.
     */
    private void loadResources()
    {
        if (ourGradiantTop == null)
            ourGradiantTop = new Color(getDisplay(), 248, 248, 249);
        if (ourGradiantBottom == null)
            ourGradiantBottom = new Color(getDisplay(), 214, 213, 221);
        if (ourExpandedImage == null)
            ourExpandedImage = FlexImageDatabase.get("Expanded.gif");
        if (ourCollapsedImage == null)
            ourCollapsedImage = FlexImageDatabase.get("Collapsed.gif");
    }

    /**
     * Disposes and clears the two gradient colours, so the next heading constructed creates them
     * again. The images are left as they are.
     */
    public static void disposeResources()
    {
        ourGradiantTop.dispose();
        ourGradiantTop = null;
        ourGradiantBottom.dispose();
        ourGradiantBottom = null;
    }
}
