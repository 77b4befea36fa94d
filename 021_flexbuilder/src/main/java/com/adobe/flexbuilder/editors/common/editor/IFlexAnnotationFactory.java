/*
 * Turns a workspace marker into the MarkerAnnotation an editor shows.
 */
package com.adobe.flexbuilder.editors.common.editor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public interface IFlexAnnotationFactory {
    
    public MarkerAnnotation create (IMarker marker);
}
