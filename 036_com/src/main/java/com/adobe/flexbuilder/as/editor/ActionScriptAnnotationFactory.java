/*
 * Creates an ActionScriptProblemAnnotation for each marker passed in, so those markers get
 * ActionScript problem annotations in the editor.
 */
package com.adobe.flexbuilder.as.editor;

import com.adobe.flexide.editorcore.editor.IFlexAnnotationFactory;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class ActionScriptAnnotationFactory implements IFlexAnnotationFactory 
{
	public MarkerAnnotation create(IMarker marker) 
	{
		return new ActionScriptProblemAnnotation(marker);
	}
}
