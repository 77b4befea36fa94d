/*
 * Builds an MXMLProblemAnnotation for each marker passed in, through the IFlexAnnotationFactory
 * create method.
 */
package com.adobe.flexbuilder.mxml.editor.code;

import com.adobe.flexide.editorcore.editor.IFlexAnnotationFactory;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.texteditor.MarkerAnnotation;

/**
 * Creates MXML problem annotations for markers.
 */
public class MXMLAnnotationFactory implements IFlexAnnotationFactory
{
	/*
	 * @see com.adobe.flexide.editorcore.editor.IFlexAnnotationFactory#create(org.eclipse.core.resources.IMarker)
	 */
	public MarkerAnnotation create(IMarker marker)
	{
		// A new annotation is made on every call, wrapping the given marker.
		return new MXMLProblemAnnotation( marker );
	}
}
