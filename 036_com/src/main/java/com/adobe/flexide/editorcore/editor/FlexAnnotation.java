/*
 * Marker annotation whose icon comes from the subclass. getImage(String) and paint both call
 * initializeFlexAnnotation and then getFlexImage, and fall back to the MarkerAnnotation behaviour
 * when that image is null. The compiler problem id is read from the marker through
 * ProblemLocation.
 */
package com.adobe.flexide.editorcore.editor;

import com.adobe.flexide.editorcore.quickfix.IFlexAnnotation;
import com.adobe.flexide.editorcore.quickfix.ProblemLocation;

import org.apache.flex.compiler.problems.ProblemID;
import org.eclipse.core.resources.IMarker;
import org.eclipse.jface.text.source.IAnnotationPresentation;
import org.eclipse.jface.text.source.ImageUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public abstract class FlexAnnotation extends MarkerAnnotation implements IAnnotationPresentation, IFlexAnnotation {
    public FlexAnnotation(IMarker marker) {
        super(marker);
    }

    public FlexAnnotation(String annotationType, IMarker marker) {
        super(annotationType, marker);
    }
    
    /**
     * The subclass image wins whenever there is one; the file name is used only by the superclass
     * fallback.
     */
    protected Image getImage(String filename) {
        initializeFlexAnnotation();
        Image im = this.getFlexImage();
        if (im != null) {
            return im;
        } else {
            return super.getImage(filename);
        }
    }
    
    /**
     * Runs before each getFlexImage call in this class, including every paint, so it is invoked
     * repeatedly.
     */
    protected abstract void initializeFlexAnnotation();
    
    /**
     * The compiler problem recorded on the marker, or null.
     */
    public ProblemID getProblemId() {
        return ProblemLocation.getProblemId(getMarker());
    }
    
    
    /*
     * @see IAnnotationPresentation#paint(GC, Canvas, Rectangle)
     */
    public void paint(GC gc, Canvas canvas, Rectangle r) {
        initializeFlexAnnotation();
        Image im = this.getFlexImage();

        if (im != null) {
            // The image is centred horizontally and aligned to the top of the ruler rectangle.
            ImageUtilities.drawImage(im, gc, canvas, r, SWT.CENTER, SWT.TOP);
        } else {
            super.paint(gc, canvas, r);
        }
    }
    
    /**
     * Delegates to the superclass, so the display-based lookup does not consult getFlexImage.
     */
    protected Image getImage(Display display) {
        return super.getImage(display);
    }
    
    protected abstract Image getFlexImage();
}
