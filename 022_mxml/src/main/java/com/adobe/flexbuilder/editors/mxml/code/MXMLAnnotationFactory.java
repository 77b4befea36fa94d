/*
 * Wraps each problem marker handed to it in an MXMLProblemAnnotation, so MXML editors show markers
 * with that annotation type.
 */
package com.adobe.flexbuilder.editors.mxml.code;

import com.adobe.flexbuilder.editors.common.editor.IFlexAnnotationFactory;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class MXMLAnnotationFactory implements IFlexAnnotationFactory {

	@Override
	public MarkerAnnotation create(IMarker marker) {
		return new MXMLProblemAnnotation(marker);
	}
}
