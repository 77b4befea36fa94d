package com.adobe.flexbuilder.editors.common.editor;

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

/**
 * FlexAnnotation to allow custom gutters
 * 
 */
public abstract class FlexAnnotation extends MarkerAnnotation implements IAnnotationPresentation 
{
	/**
	 * the Flex Annotation
	 * @param aMarker - use open marker editor
	 */
	public FlexAnnotation(IMarker aMarker)
	{
		super(aMarker);
	}

	/**
	 * Flex Annotation
	 * @param theType - type
	 * @param aMarker - open marker editor
	 */
	public FlexAnnotation(String theType, IMarker aMarker)
	{
		super(theType, aMarker);
	}


	/**
	 * get image
	 * (non-Javadoc)
	 * @param image - the image name
	 * @return the flex image if there is one, otherwise the named image
	 * @see org.eclipse.ui.texteditor.MarkerAnnotation#getImage(java.lang.String)
	 */
	@Override
	protected Image getImage(String image)
	{
		// The subclass is initialised on every call before its image is read.
		initializeFlexAnnotation();
		
		Image rv =  getFlexImage();
		if( rv != null )
		{
			// A non-null flex image always takes precedence over the named image.
			return rv;
		} else {
			return super.getImage(image);
		}
	}
	
	/**
	 * initialize the flex annotation
	 */
	protected abstract void initializeFlexAnnotation();
	/**
	 * get the flex image
	 * @return flex image
	 */
	protected abstract Image getFlexImage();
	// from IAnnotationPresentation interface

	/**
	 * paint
	 * (non-Javadoc)
	 * @param aGC - paint env
	 * @param aCanvas - canvas for the gutter
	 * @param aRect - rectangle to draw into
	 * @see org.eclipse.jface.text.source.IAnnotationPresentation#paint(org.eclipse.swt.graphics.GC, org.eclipse.swt.widgets.Canvas, org.eclipse.swt.graphics.Rectangle)
	 */
	public void paint(GC aGC, Canvas aCanvas, Rectangle aRect) 
	{
		initializeFlexAnnotation();
		Image img = getFlexImage();
		
		if( img != null )
		{
			// A flex image is drawn centred at the top of the rectangle; without one, the standard
			// marker painting is used.
			ImageUtilities.drawImage(img, aGC, aCanvas, aRect, SWT.CENTER, SWT.TOP);
		} else {
			super.paint(aGC, aCanvas, aRect);
		}
	}
	
	/**
	 * get the image
	 * (non-Javadoc)
	 * @param aDisplay - display area
	 * @return Image marker image
	 * @see org.eclipse.ui.texteditor.MarkerAnnotation#getImage(org.eclipse.swt.widgets.Display)
	 */
	@Override
	protected Image getImage(Display aDisplay)
	{
		return super.getImage(aDisplay);
	}
}
