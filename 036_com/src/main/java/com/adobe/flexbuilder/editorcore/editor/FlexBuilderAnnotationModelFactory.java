/*
 * Supplies the file-buffer framework with FlexBuilderAnnotationModel instances built from a
 * location path, so each buffer created through it gets that model's marker filtering for
 * dummy-resource paths and hidden breakpoints.
 */
package com.adobe.flexbuilder.editorcore.editor;

import org.eclipse.core.filebuffers.IAnnotationModelFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.source.IAnnotationModel;

/**
 * Factory used to create <code>FlexBuilderAnnotationModel</code> instances.
 */
public class FlexBuilderAnnotationModelFactory implements IAnnotationModelFactory
{
    public FlexBuilderAnnotationModelFactory()
    { }
    
    // @see org.eclipse.core.filebuffers.IAnnotationModelFactory#createAnnotationModel(org.eclipse.core.runtime.IPath)
    public IAnnotationModel createAnnotationModel(IPath location)
    {
        return new FlexBuilderAnnotationModel(location);
    }
}
