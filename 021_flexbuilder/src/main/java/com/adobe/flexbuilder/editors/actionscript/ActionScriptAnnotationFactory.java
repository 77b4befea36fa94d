/*
 * Wraps a marker in an ActionScriptProblemAnnotation; ActionScriptDocumentProvider registers this
 * factory for project problem markers.
 */
package com.adobe.flexbuilder.editors.actionscript;

import com.adobe.flexbuilder.editors.common.editor.IFlexAnnotationFactory;

import org.eclipse.core.resources.IMarker;
import org.eclipse.ui.texteditor.MarkerAnnotation;

public class ActionScriptAnnotationFactory
    implements IFlexAnnotationFactory
{

    public MarkerAnnotation create(IMarker marker)
    {
        return new ActionScriptProblemAnnotation(marker);
    }
}
