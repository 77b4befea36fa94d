/*
 * Builds the editor's marker annotation for a given resource marker.
 */
package com.adobe.flexide.editorcore.editor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public interface IFlexAnnotationFactory {

    public MarkerAnnotation create(IMarker marker);
}
