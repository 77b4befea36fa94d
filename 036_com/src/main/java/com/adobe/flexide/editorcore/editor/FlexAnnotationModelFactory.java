/*
 * File-buffer annotation model factory that builds a FlexAnnotationModel from the location path
 * alone.
 */
package com.adobe.flexide.editorcore.editor;

import org.eclipse.core.filebuffers.IAnnotationModelFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.source.IAnnotationModel;

public class FlexAnnotationModelFactory implements IAnnotationModelFactory {
    public IAnnotationModel createAnnotationModel(IPath location) {
        return new FlexAnnotationModel(location);
    }
}
