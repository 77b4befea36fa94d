package com.adobe.flexbuilder.editorcore.ui.pi.form.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;

/**
 * Simple composite that draws a dashed line with a centered title.
 */

public class Divider extends Composite 
{
   private String myTitle;
   private Point  myTitleSize;
   
   /**
    * Width follows the parent's current width and height is the title's text height plus 4 pixels;
    * if that fails (for example while no parent size is available), the hints are returned
    * unchanged.
    */
   private class HeadingLayout extends Layout {
      protected Point computeSize (Composite inComposite, int inWHint, int inHHint, boolean inFlush) {
         try {
            return new Point( inComposite.getParent().getSize().x,
                  myTitleSize.y+4);
         }
         catch ( Exception e ) {
            return new Point( inWHint, inHHint );
         }
      }
      
      /**
       * The divider has no children, so there is nothing to lay out.
       */
      protected void layout( Composite inComposite, boolean inFlush ) {
      }
   }
   
   public Divider( Composite parent, String title ) {
      super( parent, SWT.NONE );
      myTitle = title;
 
      // The title size is measured once, here, and later drawing uses it; changing the font or
      // text afterwards would not update it.
      GC theGC = new GC( this );
      myTitleSize = theGC.stringExtent( myTitle );
      theGC.dispose();
      
      addPaintListener( new PaintListener() {
         public void paintControl( PaintEvent inEvent ) {
            doPaintHeading( inEvent );
         }         
      } );
      
      this.setLayout( new HeadingLayout() );
   }
   
   protected void doPaintHeading ( PaintEvent inEvent ) {
      final Rectangle bounds = getBounds();
      final Color fg = getDisplay().getSystemColor( SWT.COLOR_BLACK );
      final Color toplineColor = getDisplay().getSystemColor(SWT.COLOR_GRAY);
      
      inEvent.gc.setForeground( fg );
      
      // Centers the title: with width 200 and a title 40 wide, textX is 100 - 20 = 80.
      int textX = bounds.width / 2 - myTitleSize.x / 2;
      inEvent.gc.drawText( myTitle, textX, 0, false );
      
      inEvent.gc.setForeground( toplineColor );
      inEvent.gc.setLineStyle( SWT.LINE_CUSTOM );
      inEvent.gc.setLineDash( new int[] {1,3} );
      
      // We partition the line so that lines on each side of the
      // text terminate as if they were automatically snapped to a texture
      // of dots 4 pixels wide. This avoids a random number of dots
      // on each side depending on whether the text size is less than the
      // bounds size by a multiple of 4.
      
      // On the left side
      inEvent.gc.drawLine( 0 , bounds.height/2, ((textX-6)/4)*4, bounds.height/2 );

      // On the right side
      inEvent.gc.drawLine( ((textX+myTitleSize.x+6)/4)*4,bounds.height/2,bounds.width+bounds.x,bounds.height/2);

}
}
