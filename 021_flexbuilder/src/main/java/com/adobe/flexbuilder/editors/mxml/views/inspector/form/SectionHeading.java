/*
 * Draws a clickable-looking section header: a vertical gradient bar with an expand or collapse
 * arrow at the left and the title text after it. The constructor measures the title once and fixes
 * where the arrow sits, a private layout sizes the bar to the parent's width, and a paint listener
 * repaints everything through doPaintHeading. Colors and arrow images are static and shared by
 * every heading. They are created lazily by the first construction and released by
 * disposeResources.
 */
package com.adobe.flexbuilder.editors.mxml.views.inspector.form;

import com.adobe.flexbuilder.editors.common.ui.FlexImageDatabase;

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

public class SectionHeading extends Composite {
    String myTitle;
    Point myTitleSize;
    
    Image myIndicator;
    Rectangle myIndicatorBounds;
    
    /**
     * Shared by all headings and created on first construction; disposeResources disposes it and
     * sets it to null.
     */
    static Color ourGradiantTop;

    /**
     * Taken from FlexImageDatabase, and disposeResources never releases it.
     */
    static Image ourExpandedImage;
    static Image ourCollapsedImage;
    
    static Color ourGradiantBottom;
    
    private class HeadingLayout extends Layout {

        /**
         * Width follows the parent's current width and height is the title height plus 4, so a
         * 14-pixel title gives an 18-pixel bar. Any exception, such as a missing parent, falls
         * back to the caller's hints.
         */
        protected Point computeSize(Composite inComposite, int inWHint, int inHHint, boolean inFlush) {
            try {
                return new Point(inComposite.getParent().getSize().x, myTitleSize.y + 4);
            } catch ( Exception theEx ) {
                return new Point(inWHint, inHHint);
            }
        }

        /**
         * The heading has no child controls, so there is nothing to place.
         */
        protected void layout(Composite inComposite, boolean inFlush) {
        }

    }
    
    public SectionHeading(Composite inParent, String inTitle) {
        super(inParent, SWT.NONE);
        
        // Must run before the indicator fields below, which read the static images.
        loadResources();
        
        myTitle = inTitle;       
        // A temporary GC on this control measures the title in its font and is disposed at once
        // because GC holds a native resource.
        GC theGC = new GC(this);
        myTitleSize = theGC.stringExtent(myTitle);
        theGC.dispose();
        
        myIndicator = ourCollapsedImage;
        myIndicatorBounds= ourExpandedImage.getBounds();
        myIndicatorBounds.x = 2;
        // Centers the arrow roughly on the text; for a 14-pixel title and a 16-pixel image, y = 7
        // - 4 = 3.
        myIndicatorBounds.y = myTitleSize.y/2 - myIndicator.getBounds().height/4;
        
        setLayout(new HeadingLayout());
                
        addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent inEvent) {
    
                doPaintHeading(inEvent);
            }
        });
    }
    
    /**
     * Swaps the arrow image and repaints only its rectangle, leaving the gradient and text
     * untouched.
     */
    public void setExpanded(boolean inExpand) {
        if ( inExpand ) {
            myIndicator = ourExpandedImage;
        } else {
            myIndicator = ourCollapsedImage;
        }
        
        redraw(myIndicatorBounds.x, myIndicatorBounds.y, myIndicatorBounds.width, myIndicatorBounds.height, true);
    }
    
    void doPaintHeading(PaintEvent inEvent) {
        // getClientArea() is in this control's own coordinates, which painting also uses.
        Rectangle bounds = getClientArea();
        
        // Gradient runs from the top edge down to the bottom edge of the client area, from the
        // light top color to the darker bottom color.
        Pattern pattern = new Pattern(getDisplay(), bounds.x, bounds.y, bounds.x, bounds.y + bounds.height, ourGradiantTop, ourGradiantBottom);
        inEvent.gc.setBackgroundPattern(pattern);
        inEvent.gc.fillRectangle(bounds);
        // The pattern is cleared after the fill so later drawing does not inherit it.
        inEvent.gc.setBackgroundPattern(null);
        
        // draw the expand/collapse indicator
        inEvent.gc.drawImage(myIndicator, myIndicatorBounds.x, myIndicatorBounds.y);
        
        // draw the section heading text
        inEvent.gc.drawString(myTitle, myIndicatorBounds.x + myIndicatorBounds.width + 4, bounds.y + 2, true);
        
        // round the corners
        Color bgColor = getBackground();
        // Each corner pixel is overdrawn in the control's background color so the bar looks
        // rounded.
        inEvent.gc.setForeground(bgColor);
        inEvent.gc.drawPoint(bounds.x, bounds.y);
        inEvent.gc.drawPoint(bounds.x, bounds.y + bounds.height - 1);
        inEvent.gc.drawPoint(bounds.x + bounds.width - 1, bounds.y);
        inEvent.gc.drawPoint(bounds.x + bounds.width - 1, bounds.y + bounds.height - 1);
        
        pattern.dispose();
        bgColor.dispose();
    }
    
    /**
     * Each resource is created only while its static field is still null, so later headings reuse
     * the first instances.
     */
    private void loadResources() {
        if (ourGradiantTop == null) {
            ourGradiantTop = new Color(getDisplay(), 248, 248, 249);
        }
        if (ourGradiantBottom == null) {
            ourGradiantBottom = new Color(getDisplay(), 214, 213, 221);
        }
        
        if ( ourExpandedImage == null) {
            ourExpandedImage = FlexImageDatabase.get("inspector/Expanded.gif");
        }
        
        if ( ourCollapsedImage == null) {
            ourCollapsedImage = FlexImageDatabase.get("inspector/Collapsed.gif");
        }
    }
    
    /**
     * Only the two gradient colors are released; nulling them lets the next heading recreate them.
     */
    public static void disposeResources() {
        ourGradiantTop.dispose();
        ourGradiantTop = null;
        
        ourGradiantBottom.dispose();
        ourGradiantBottom = null;
    }
 
}
